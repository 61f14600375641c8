/*
 * Backs a RecyclerView of followed users with a mutable list, telling the RecyclerView the exact
 * inserted or removed range where it can and doing a full refresh otherwise. Binding fills each
 * row from a User and wires two clicks back to the owning FollowingFragment: the row opens a
 * profile, and the unfollow control opens a bottom confirmation dialog whose confirm button asks
 * the fragment to remove the follow. The adapter does not drop the row on confirm; rows leave only
 * through remove or the reset methods.
 */
package com.daldenia.impact.ui.screens.main.following

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.User

class UserFollowingAdapter(
    val followingFragment: FollowingFragment
) : RecyclerView.Adapter<UserFollowingAdapter.UserFollowingViewHolder>() {
    
    /**
     * Order matches adapter positions; each change to it must be followed by the matching notify
     * call or the list and the rows drift apart.
     */
    val items: MutableList<User> = mutableListOf()
    lateinit var onClickUnfollow: View.OnClickListener
    
    fun setAll(users: List<User>) {
        items.clear()
        items.addAll(users)
        notifyDataSetChanged()
    }
    
    fun addAll(users: List<User>) {
        // Position is read before addAll; reading it after would point past the new rows. Example:
        // 10 items plus 5 users notifies positions 10 to 14.
        val insertPosition = items.size
        items.addAll(users)
        notifyItemRangeInserted(insertPosition, users.size)
    }
    
    fun addAllToStart(users: List<User>) {
        // Every existing row shifts down by users.size; an empty list notifies a zero-length
        // range.
        items.addAll(0, users)
        notifyItemRangeInserted(0, users.size)
    }
    
    fun removeAll() {
        items.clear()
        
        notifyDataSetChanged()
    }
    
    fun remove(userId: String) {
        // Matches on uid; with duplicate uids only the first is removed, and an unknown id leaves
        // list and rows untouched.
        val index = items.indexOfFirst { user ->
            user.uid == userId
        }
        
        if (index == -1) return
        
        items.removeAt(index)
        
        notifyItemRemoved(index)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserFollowingViewHolder {
        return UserFollowingViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_following_user, parent, false)
        )
    }
    
    override fun getItemCount(): Int = items.size
    
    override fun onBindViewHolder(holder: UserFollowingViewHolder, position: Int) {
        val user = items[position]
        
        // Any exception while binding is printed and swallowed, so a row can be left partly filled
        // instead of crashing.
        try {
            holder.itemView.findViewById<AppCompatImageView>(R.id.item_following_avatar).loadCircleImage(user.avatarThumbnail, R.drawable.ic_placeholder_avatar)
            holder.itemView.findViewById<AppCompatTextView>(R.id.item_following_name).text = "@" + user.username
            // The certified badge is hidden on every row of this list.
            holder.itemView.findViewById<AppCompatImageView>(R.id.item_search_certified).visibility = View.GONE
            holder.itemView.findViewById<AppCompatTextView>(R.id.item_following_displayname).text = user.name
            
            // Listeners are set again on each bind so a recycled holder acts on the user now at
            // its position.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    followingFragment.showProfile(user.uid)
                }
            })
            
            
            holder.itemView.findViewById<LinearLayout>(R.id.item_following_unfollow).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This handler runs later, outside the try block above, so an exception here
                    // is not caught by it.
                    val builder = AlertDialog.Builder(holder.itemView.context)
                    
                    val dialogView = LayoutInflater.from(holder.itemView.context).inflate(R.layout.dialog_unfollow, null, false)
                    builder.setView(dialogView)
                    
                    val imageView = dialogView.findViewById<AppCompatImageView>(R.id.dialog_avatar)
                    imageView.loadCircleImage(user.avatarThumbnail, R.drawable.ic_placeholder_avatar)
                    
                    val textView = dialogView.findViewById<AppCompatTextView>(R.id.dialog_text_button)
                    textView.text = followingFragment.getString(R.string.unfollow) + user.username + " ?"
                    
                    val btnCancel = dialogView.findViewById<AppCompatButton>(R.id.dialog_cancel_button)
                    val btnUnfollow = dialogView.findViewById<AppCompatButton>(R.id.dialog_unfollow_button)
                    
                    val dialog = builder.create()
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val attributes = dialog.window!!.attributes
                    attributes.gravity = Gravity.BOTTOM
                    // Clears only the dim-behind bit by AND-ing with its inverse, leaving the
                    // other window flags unchanged.
                    attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
                    dialog.window!!.attributes = attributes
                    dialog.show()
                    
                    // Confirm dismisses first, then passes the uid to the fragment; the row stays
                    // until remove is called with that uid.
                    btnUnfollow.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                            followingFragment.removeFollowing(user.uid)
                        }
                    })
                    
                    btnCancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                        }
                    })
                }
            })
            
            
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * Holds only the inflated row; lookups and listeners are all done in onBindViewHolder.
     */
    inner class UserFollowingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var normalScale = 1.00f
        private var pickedScale = 1.05f
        private val DURATION_OF_ANIMATION = 200L
    }
}
