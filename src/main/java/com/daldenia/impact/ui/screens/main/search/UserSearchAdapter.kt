package com.daldenia.impact.ui.screens.main.search

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import kotlinx.android.synthetic.main.item_following_user.view.*

class UserSearchAdapter(val searchFragment: SearchFragment) : RecyclerView.Adapter<UserSearchAdapter.UserSearchViewHolder>() {
    // Created on first use, so the Handler is bound to the looper of the thread that first calls
    // updateUser; the delayed follow toggles run there.
    private val handler: Handler by lazy { Handler() }
    // Backs every position the adapter reports; setAll, addAll and removeAll change it and then
    // send the matching notify call, so the list and the RecyclerView's item count stay in step.
    private val items: MutableList<User> = mutableListOf()

    private val mapOfShowingUsernames = mutableMapOf<Int, Any>()

    // The type is read from the follow flag each time, so after updateUser flips follow and
    // notifies, the row rebinds as the other type: follow true gives 1, false gives 0.
    override fun getItemViewType(position: Int) = if (items[position].follow) TYPE_FOLLOWED_USER else TYPE_COMMON_USER

    // All three branches inflate the same item_following_user layout, so the view type decides
    // only which branch of onBindViewHolder fills the row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserSearchViewHolder = when (viewType) {
        TYPE_COMMON_USER -> {
            UserSearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_following_user, parent, false))
        }
        TYPE_FOLLOWED_USER -> {
            UserSearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_following_user, parent, false))
        }
        else -> {
            UserSearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_following_user, parent, false))
        }
    }

    override fun getItemCount() = items.size

    // The user is read by position at bind time, and the click listeners capture that user object,
    // so a tap acts on the user shown when the row was last bound.
    override fun onBindViewHolder(holder: UserSearchViewHolder, position: Int) {
        val user = items[position]

        when (holder.itemViewType) {
            TYPE_COMMON_USER -> {
                holder.itemView.setOnClickListener {
                    // In messaging mode a tap tries to contact the user, or shows the fragment's
                    // toast if the user refuses messages; outside messaging mode the tap opens the
                    // profile.
                    if (MainActivity.isMessaging) {
                        if (!user.refusesMessages) {
                            searchFragment.tryToContact(user.uid)
                        } else {
                            searchFragment.showToast()
                        }

                    } else {
                        searchFragment.showProfile(user.uid)
                    }
                }
                holder.itemView.item_following_avatar.loadCircleImage(user.avatarThumbnail, R.drawable.ic_placeholder_avatar)
                // The handle gets an "@" prefix, so a username of ana shows as @ana.
                holder.itemView.item_following_name.text = "@" + user.username
                holder.itemView.item_following_displayname.text = user.name
                // Both visibilities are set on every bind because recycled holders would otherwise
                // keep the badge state of the user shown before.
                if (user.isCertified) {
                    holder.itemView.item_search_certified.visibility = View.VISIBLE
                } else {
                    holder.itemView.item_search_certified.visibility = View.GONE
                }

                // unfollow selector

                holder.itemView.item_following_unfollow.visibility = View.GONE

                // The chat button is hidden in messaging mode, where a row tap already tries to
                // contact the user, and for users who refuse messages.
                if (MainActivity.isMessaging || user.refusesMessages) {
                    holder.itemView.item_chat.visibility = View.GONE
                } else {
                    holder.itemView.item_chat.visibility = View.VISIBLE
                }

                // chat
                holder.itemView.item_chat.setOnClickListener {
                    searchFragment.tryToContact(user.uid)
                }
            }
            // Binds with the same steps as the common branch; only the view type number differs.
            TYPE_FOLLOWED_USER -> {
                holder.itemView.setOnClickListener {
                    if (MainActivity.isMessaging) {
                        if (!user.refusesMessages) {
                            searchFragment.tryToContact(user.uid)
                        } else {
                            searchFragment.showToast()
                        }

                    } else {
                        searchFragment.showProfile(user.uid)
                    }
                }
                holder.itemView.item_following_avatar.loadCircleImage(user.avatarThumbnail, R.drawable.ic_placeholder_avatar)
                holder.itemView.item_following_name.text = "@" + user.username
                holder.itemView.item_following_displayname.text = user.name
                if (user.isCertified) {
                    holder.itemView.item_search_certified.visibility = View.VISIBLE
                } else {
                    holder.itemView.item_search_certified.visibility = View.GONE
                }

                // unfollow selector

                holder.itemView.item_following_unfollow.visibility = View.GONE

                if (MainActivity.isMessaging || user.refusesMessages) {
                    holder.itemView.item_chat.visibility = View.GONE
                } else {
                    holder.itemView.item_chat.visibility = View.VISIBLE
                }

                // chat
                holder.itemView.item_chat.setOnClickListener {
                    searchFragment.tryToContact(user.uid)
                }
            }
        }
    }

    // Replaces the whole list, so old and new positions don't correspond and a full data set
    // change is reported.
    fun setAll(users: List<User>) {
        items.clear()
        items.addAll(users)
        notifyDataSetChanged()
    }

    fun addAll(users: List<User>) {
        // The size before appending is the first new position: with 10 items and 5 new users,
        // positions 10 to 14 are reported as inserted.
        val oldIndex = items.size

        items.addAll(users)

        notifyItemRangeInserted(oldIndex, users.size)
    }

    fun removeAll() {
        items.clear()
        mapOfShowingUsernames.clear()

        notifyDataSetChanged()
    }

    // Toggles the follow flag of the first user with this uid after 300 ms; the index is looked up
    // when the delayed block runs, so removals or resets made during the delay are taken into
    // account.
    fun updateUser(userId: String) {
        handler.postDelayed({
            val userIndex = items.indexOfFirst { it.uid == userId }

            // A uid no longer in the list, for example after removeAll, is ignored.
            if (userIndex == -1) return@postDelayed

            // Flips the flag on the User object held in the list, which getItemViewType reads on
            // the next bind.
            items[userIndex].follow = !items[userIndex].follow

            notifyItemChanged(userIndex)
        }, 300)
    }

    // Holds no fields; binding reaches the row's views through itemView.
    inner class UserSearchViewHolder(view: View) : RecyclerView.ViewHolder(view)
    companion object {
        /**
         * Values returned by getItemViewType: 0 for users not followed, 1 for followed ones.
         */
        const val TYPE_COMMON_USER = 0
        const val TYPE_FOLLOWED_USER = 1
    }
}
