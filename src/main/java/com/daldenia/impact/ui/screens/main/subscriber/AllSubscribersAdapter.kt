/*
 * Shows a list of Follow records as subscriber rows in a RecyclerView and sends row clicks back to
 * the SubscribersActivity it was built with. The items list is the only data source. setAll,
 * addAll, addAllToStart, remove, clear and removeAll change it, and each then sends the matching
 * RecyclerView change notice so the rows stay in step with the list. Each bind fills the avatar,
 * username and display name from one Follow. It also attaches listeners that open the profile or
 * start the force-unfollow dialog.
 */
package com.daldenia.impact.ui.screens.main.subscriber

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.daldenia.impact.R
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.Follow

class AllSubscribersAdapter(val subscriberActivity: SubscribersActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private var isLoaderVisible = false
  /**
   * Backing list read by every bind and click; changes should go through this adapter's methods so
   * a notify call follows each one.
   */
  val items: MutableList<Follow> = ArrayList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val v = LayoutInflater.from(parent.context).inflate(R.layout.item_all_subscribers, parent, false)
      return FollowerViewHolder(v)
  }

  override fun getItemCount(): Int {
      return items.size
  }


  override fun getItemViewType(position: Int): Int {
      // Returns the Follow's own type value; onCreateViewHolder does not look at it, so every type
      // gets the same row layout.
      return items[position].type
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder is FollowerViewHolder) {
          populateItemRows(holder, position)
      }
  }

  fun clear() {
      items.clear()
      notifyDataSetChanged()
  }

  inner class FollowerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  }

  //Populate item rows
  private fun populateItemRows(holder: FollowerViewHolder, position: Int) {
      // Visibility is set back to VISIBLE on each bind because recycled row views keep whatever
      // state they last had.
      holder.itemView.findViewById<ImageView>(R.id.item_subscribe_force_unfollow).visibility = View.VISIBLE
      holder.itemView.visibility = View.VISIBLE
      holder.itemView.findViewById<AppCompatImageView>(R.id.item_avatar).loadCircleImage(
              items[position].avatarThumbnail, com.daldenia.impact.R.drawable.ic_placeholder_avatar)
      holder.itemView.findViewById<TextView>(R.id.item_name).text = "@" + items[position].username
      holder.itemView.findViewById<TextView>(R.id.item_displayname).text = items[position].name
      holder.itemView.findViewById<AppCompatImageView>(R.id.item_avatar).setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
              subscriberActivity.hideKeyboard()
              // layoutPosition is read at click time, so the listener finds the Follow now in that
              // row even after inserts or removals have shifted it.
              subscriberActivity.showProfile(items[holder.layoutPosition].followerId)
          }
      })
      holder.itemView.findViewById<ImageView>(R.id.item_subscribe_force_unfollow).setOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View?) {
                  subscriberActivity.forceUnfollowUserDialog(items[holder.layoutPosition],items[holder.layoutPosition].userId)
              }
          })

      holder.itemView.findViewById<RelativeLayout>(R.id.allSubscribers_container).setOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View?) {
                  subscriberActivity.showProfile(items[holder.layoutPosition].followerId)
              }
          })

  }

  fun setAll(users: List<Follow>) {
      this.items.clear()
      this.items.addAll(users)
      notifyDataSetChanged()
  }


    fun remove(index: Int) {
        // An index of -1, as indexOf gives for a missing item, is ignored; any other out-of-range
        // index throws.
        if(index==-1)return
        items.removeAt(index)
        notifyItemRemoved(index)

    }

    fun addAll(users: List<Follow>) {
        val startingLength = this.items.size
        this.items.addAll(users)
        // The inserted range starts at the old size: with 5 rows and 3 new users, positions 5 to 7
        // are announced.
        notifyItemRangeInserted(startingLength, users.size)
    }

    fun addAllToStart(users: List<Follow>) {
        // Existing rows shift down by users.size, so with 4 rows and 2 new users the old first row
        // moves to position 2.
        this.items.addAll(0, users)
        notifyItemRangeInserted(0, users.size)
    }

    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

  internal fun getItem(position: Int): Follow {
      return items[position]
  }
}
