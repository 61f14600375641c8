/*
 * Lists group members from Follow records and sends each row's actions to SubscribersActivity. The
 * delete control calls deleteMemberFromGroup, while the container and the avatar open the member's
 * profile. setAll swaps in a new list with a full refresh, and addAll appends with a range insert
 * notice. Both change items, which every bind and click reads.
 */
package com.daldenia.impact.ui.screens.main.subscriber.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.daldenia.impact.R
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.Follow
import com.daldenia.impact.ui.screens.main.subscriber.SubscribersActivity

class GroupMembersAdapter(val subscriberActivity: SubscribersActivity) : RecyclerView.Adapter<GroupMembersAdapter.MemberViewHolder>() {
    /**
     * Backing list for all rows; bind and click handlers index into it by position.
     */
    val items: MutableList<Follow> = mutableListOf()

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
       val v = LayoutInflater.from(parent.context).inflate(R.layout.item_group_member, parent, false)
       return MemberViewHolder(v)
   }
   override fun getItemCount(): Int {
       return items.size
   }


   override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
       populateItemRows(holder, position)
   }

   inner class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
   }

   //Populate item rows
   private fun populateItemRows(holder: MemberViewHolder, position: Int) {
      // The delete control is made visible on each bind since recycled views keep their earlier
      // state.
      holder.itemView.findViewById<LinearLayout>(R.id.item_member_delete).visibility = View.VISIBLE
      holder.itemView.findViewById<AppCompatImageView>(R.id.item_world_avatar).loadCircleImage(
           items[position].avatarThumbnail, R.drawable.ic_placeholder_avatar)
      holder.itemView.findViewById<AppCompatTextView>(R.id.item_world_name).text = "@" + items[position].username
      holder.itemView.findViewById<AppCompatTextView>(R.id.item_world_displayname).text = items[position].name
      holder.itemView.findViewById<LinearLayout>(R.id.item_member_delete).setOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View?) {
                  // position is fixed at bind time while items is read at click, so the click acts
                  // on whatever Follow sits at that index when it happens.
                  subscriberActivity.deleteMemberFromGroup(items[position].followerId)
              }
          })

      holder.itemView.findViewById<RelativeLayout>(R.id.delete_container).setOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View?) {
                  subscriberActivity.showProfile(items[position].followerId)
              }
          })

      holder.itemView.findViewById<AppCompatImageView>(R.id.item_world_avatar).setOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View?) {
                  subscriberActivity.showProfile(items[position].followerId)
              }
          })

   }


    fun setAll(users: List<Follow>) {
        this.items.clear()
        this.items.addAll(users)
        // Whole-list refresh, since the new list may differ in size and order from the old one.
        notifyDataSetChanged()
    }

    fun addAll(users: List<Follow>) {
        val startingLength = this.items.size
        this.items.addAll(users)
        // The range starts at the old size: with 2 members and 4 new ones, positions 2 to 5 are
        // announced.
        notifyItemRangeInserted(startingLength, users.size)
    }
}
