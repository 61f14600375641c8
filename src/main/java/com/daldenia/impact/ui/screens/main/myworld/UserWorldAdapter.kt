/*
 * Holds an in-memory list of users for a RecyclerView. Its methods replace, append, prepend or
 * remove entries and send the matching change notification, so only the affected rows rebind. Each
 * row shows the avatar, @username and name. Tapping the avatar asks the owning MyWorldFragment to
 * show that user's profile. The view holders react to item-touch selection by scaling the row up
 * and back.
 */
package com.daldenia.impact.ui.screens.main.myworld

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.helper.draganddrop.ItemTouchHelperViewHolder
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.User

class UserWorldAdapter(val myWorldFragment: MyWorldFragment) : RecyclerView.Adapter<UserWorldAdapter.UserWorldViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder. Change it only through the methods
     * below, or the adapter's notifications will not match its contents.
     */
    val items: MutableList<User> = mutableListOf()

    interface DragAndDropFingerListener {

        fun onDragAndDrop(userId: String, fingerX: Float, fingerY: Float)

    }

    interface DragAndDropEventListener {

        fun onStartedDrag()

        fun onStoppedDrag()

    }

    /**
     * Rebinds the given user's row 200 ms later. The position is looked up when the delay ends, so
     * moves or removals in between are respected, and nothing happens if the user is gone.
     * Handler() binds to the calling thread's Looper, so call this from a thread that has one,
     * such as the main thread.
     */
    fun stopDragUser(userId: String) {
        Handler().postDelayed({
            val pos = items.indexOfFirst { it.uid == userId }
            if (pos != -1)
                notifyItemChanged(pos)
        }, 200)
    }

    fun setAll(users: List<User>) {
        items.clear()
        items.addAll(users)
        notifyDataSetChanged()
    }

    /**
     * The old size is captured first so the notified range starts at the first new row. For
     * example, 5 items plus 3 reports insertions at positions 5 to 7.
     */
    fun addAll(users: List<User>) {
        val count = items.size
        items.addAll(users)
        notifyItemRangeInserted(count, users.size)
    }

    /**
     * Existing rows shift down by users.size. An empty list inserts nothing.
     */
    fun addAllToStart(users: List<User>) {
        items.addAll(0, users)
        notifyItemRangeInserted(0, users.size)
    }

    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Removes only the first row with this uid. An unknown id returns without any notification.
     */
    fun remove(userId: String) {
        val pos = items.indexOfFirst { it.uid == userId }
        if (pos == -1) return

        items.removeAt(pos)
        notifyItemRemoved(pos)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserWorldViewHolder {
        return UserWorldViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_world_user,
                parent,
                false
            )
        )
    }

    override fun getItemCount() = items.count()

    override fun onBindViewHolder(holder: UserWorldViewHolder, position: Int) {
        val user = items[position]

        holder.itemView.findViewById<AppCompatImageView>(R.id.item_world_avatar).loadCircleImage(
            user.avatarThumbnail,
            R.drawable.ic_placeholder_avatar
        )
        holder.itemView.findViewById<AppCompatTextView>(R.id.item_world_name).text = "@${user.username}"
        holder.itemView.findViewById<AppCompatTextView>(R.id.item_world_displayname).text = user.name

        // The listener is reset on every bind, so a recycled holder opens the profile of the user
        // it now shows, not the one it held before.
        holder.itemView.findViewById<AppCompatImageView>(R.id.item_world_avatar).setOnClickListener {
            myWorldFragment.showProfile(user.uid)
        }
    }

    /**
     * Selection scales the row to 1.05 over 200 ms, and clearing scales it back to 1. Both animate
     * from whatever scale the row currently has.
     */
    inner class UserWorldViewHolder(view: View) : RecyclerView.ViewHolder(view),
        ItemTouchHelperViewHolder {

        private val DURATION_OF_ANIMATION = 200L
        private var normalScale = 1f
        private var pickedScale = 1.05f

        override fun onItemSelected() {
            itemView.animate()
                .scaleX(pickedScale)
                .scaleY(pickedScale)
                .setDuration(DURATION_OF_ANIMATION)
                .start()
        }

        override fun onItemClear() {
            itemView.animate()
                .scaleX(normalScale)
                .scaleY(normalScale)
                .setDuration(DURATION_OF_ANIMATION)
                .start()
        }

    }

}
