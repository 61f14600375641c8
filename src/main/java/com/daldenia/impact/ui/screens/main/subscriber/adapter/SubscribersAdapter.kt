/*
 * Shows Follow records as rows of one layout (avatar, "@username", display name, add button) and
 * sends row actions to SubscribersActivity. Pressing the add button hides it and asks the activity
 * to add that follower to the group, and tapping the row asks it to show that follower's profile.
 * setAll, addAll, addAllToStart and removeAll change subscribersList in place. That is the list
 * passed to the constructor, so the caller's list changes too. Each of these methods sends the
 * matching change notice so the RecyclerView redraws.
 */
package com.daldenia.impact.ui.screens.main.subscriber.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.Follow
import com.daldenia.impact.ui.screens.main.subscriber.SubscribersActivity
import kotlinx.android.synthetic.main.item_subscriber.view.*

class SubscribersAdapter(
    val subscriberActivity: SubscribersActivity,
    var subscribersList: ArrayList<Follow>,
    val listMembersDetails: ArrayList<Follow>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var hideAddButtonPosition = -1

    inner class FollowerViewHolder(view: View) : RecyclerView.ViewHolder(
        view
    )

    // Every viewType gets the same layout and holder, so the type from getItemViewType only splits
    // rows into separate recycling pools.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_subscriber,
            parent,
            false
        )
            return FollowerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return subscribersList.size
    }

    override fun getItemViewType(position: Int): Int {
        return subscribersList[position].type
    }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is FollowerViewHolder) populateItemRows(holder, position)
    }

    private fun populateItemRows(holder: FollowerViewHolder, position: Int) {
        holder.itemView.findViewById<View>(R.id.subscribe_separator).visibility = View.GONE
        loadCircleImage(holder.itemView.world_avatar, subscribersList[position].avatarThumbnail, R.drawable.ic_placeholder_avatar)
        holder.itemView.world_name.text = "@" + subscribersList[position].username
        holder.itemView.world_displayname.text = subscribersList[position].name
        subscriberActivity.hideKeyboard()
        // The add button is hidden when this row's followerId appears in listMembersDetails. A
        // null or empty list shows it. It is shown first, as a recycled row keeps its last state.
        holder.itemView.subscribe_add.visibility = View.VISIBLE
        if(listMembersDetails != null && listMembersDetails.size > 0) {
            for(item in listMembersDetails) {
                // There is no early exit: a match anywhere in the list hides the button, and later
                // non-matching items never show it again.
                if(item.followerId == subscribersList[position].followerId) {
                    holder.itemView.subscribe_add.visibility = View.GONE
                }
            }
        } else {
            holder.itemView.subscribe_add.visibility = View.VISIBLE
        }

        // Listeners are set again on every bind and read holder.layoutPosition when clicked, not
        // the bound position, so a tap still reaches the row's current item after addAllToStart
        // shifts the rows.
        holder.itemView.subscribe_add.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                holder.itemView.subscribe_add.visibility = View.GONE
                subscriberActivity.hideKeyboard()
                subscriberActivity.addUserToGroup(subscribersList[holder.layoutPosition].followerId)
            }
        })

        holder.itemView.item_container.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                subscriberActivity.showProfile(subscribersList[holder.layoutPosition].followerId)
            }
        })

    }



    fun setAll(users: List<Follow>) {
        subscribersList.clear()
        subscribersList.addAll(users)
        notifyDataSetChanged()
    }

    fun addAll(users: List<Follow>) {
        // New rows go after the old end: with 10 rows and 5 new users, rows 10 to 14 are reported
        // as inserted.
        val previousEnd = subscribersList.size
        subscribersList.addAll(users)
        notifyItemRangeInserted(previousEnd, users.size)
    }

    fun addAllToStart(users: List<Follow>) {
        // All existing rows move down by users.size, and only the new block at 0 is reported;
        // RecyclerView shifts the rest itself.
        subscribersList.addAll(0, users)
        notifyItemRangeInserted(0, users.size)
    }

    fun removeAll() {
        subscribersList.clear()
        notifyDataSetChanged()
    }

}
