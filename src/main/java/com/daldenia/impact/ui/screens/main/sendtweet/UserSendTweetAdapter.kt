/*
 * A RecyclerView adapter shows a mixed list of Group and Follow items as tweet recipients and
 * tracks which ones are picked. Group uids and follower ids share one selection list, which sets
 * each row's picked or normal background. The view type comes from each item's class and position,
 * and binding casts items by that type. Clicks only pass ids to the listener; the selection
 * changes only through changeTypeOfUsers, changeTypeOfUser and unPickedAll, which edit the list
 * and notify just the rows whose look depends on it.
 */
package com.daldenia.impact.ui.screens.main.sendtweet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.Follow
import com.daldenia.impact.model.Group

class UserSendTweetAdapter(val listener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_GROUP_ALL = 0
        private const val TYPE_GROUP = 1
        private const val TYPE_USER = 2
    }

    /**
     * Holds group uids and follower ids together; every add path checks contains first, so an id
     * appears at most once.
     */
    private val listOfUsersId = mutableListOf<String>()
    private val items = mutableListOf<Any>()

    override fun getItemViewType(position: Int): Int {
        return when {
            // Only index 0 can be the all row; a Follow at index 0 still gets TYPE_USER.
            items[position] is Group && position == 0 -> TYPE_GROUP_ALL
            items[position] is Group -> TYPE_GROUP
            else -> TYPE_USER
        }
    }

    /**
     * Toggles a group and its members. For example, with items [all, G1(usersId a,b), F(a), F(b),
     * F(c)], picking G1 adds G1's uid, then a and b, redrawing rows 2 and 3 and then row 1.
     * Unpicking G1 removes a and b again, even if they were picked one by one or through another
     * group.
     */
    fun changeTypeOfUsers(groupId: String) {
        val position = items.indexOfFirst { it is Group && it.uid == groupId }

        if (position != -1) {
            val group = items[position] as Group

            if (listOfUsersId.contains(groupId)) {
                listOfUsersId.remove(groupId)

                // Index 0 is the all row, so unpicking it clears every follower id in the list
                // rather than a usersId list.
                if (position == 0) {
                    val follows = items.filterIsInstance<Follow>()
                    for (follow in follows) {
                        val followerId = follow.followerId
                        // remove returns true only if the id was present, so only rows whose state
                        // changed are redrawn.
                        if (listOfUsersId.remove(followerId)) {
                            val followIndex = items.indexOfFirst { it is Follow && it.followerId == followerId }
                            if (followIndex != -1) {
                                notifyItemChanged(followIndex)
                            }
                        }
                    }
                } else {
                    // A null usersId toggles only the group's own uid.
                    group.usersId?.forEach { userId ->
                        val userIndex = items.indexOfFirst { it is Follow && it.followerId == userId }
                        if (userIndex != -1) {
                            if (listOfUsersId.remove(userId)) {
                                notifyItemChanged(userIndex)
                            }
                        }
                    }
                }
            } else {
                listOfUsersId.add(groupId)

                if (position == 0) {
                    val follows = items.filterIsInstance<Follow>()
                    for (follow in follows) {
                        val followerId = follow.followerId
                        if (!listOfUsersId.contains(followerId)) {
                            listOfUsersId.add(followerId)
                            // The follow came from items, so this lookup always finds a row.
                            val followIndex = items.indexOfFirst { it is Follow && it.followerId == followerId }
                            notifyItemChanged(followIndex)
                        }
                    }
                } else {
                    group.usersId?.forEach { userId ->
                        val userIndex = items.indexOfFirst { it is Follow && it.followerId == userId }
                        // Member ids with no Follow row in items are not added.
                        if (userIndex != -1 && !listOfUsersId.contains(userId)) {
                            listOfUsersId.add(userId)
                            notifyItemChanged(userIndex)
                        }
                    }
                }
            }

            // The group row is redrawn last, after its member rows.
            notifyItemChanged(position)
        }
    }

    /**
     * Toggles one follower id without touching group uids, so a group row stays picked after its
     * members are unpicked one by one.
     */
    fun changeTypeOfUser(userId: String) {
        val position = items.indexOfFirst { it is Follow && it.followerId == userId }
        if (position != -1) {
            val follow = items[position] as Follow
            if (listOfUsersId.remove(follow.followerId).not()) {
                listOfUsersId.add(follow.followerId)
            }
            notifyItemChanged(position)
        }
    }

    /**
     * Clears groups and users alike and redraws every row.
     */
    fun unPickedAll() {
        listOfUsersId.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the rows with Follows only, so there is no all row; the selection list is kept.
     */
    fun setUsers(users: List<Follow>) {
        items.clear()
        items.addAll(users)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GroupAllSendTweetViewHolder -> {
                holder.itemView.setOnClickListener { listener.onGroupAllClick() }

                // Reads items[0] instead of position, which matches because TYPE_GROUP_ALL is only
                // assigned at index 0.
                if (listOfUsersId.contains((items[0] as Group).uid)) {
                    holder.itemView.setBackgroundResource(R.drawable.background_sent_tweet_group_picked)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.background_sent_tweet_group_normal_border)
                }
            }

            is GroupSendTweetViewHolder -> {
                holder.itemView.findViewById<AppCompatTextView>(R.id.item_sent_tweet_group_name).text =
                    (items[position] as Group).name

                // The lambda reads items at click time using the position captured when the row
                // was bound.
                holder.itemView.setOnClickListener { listener.onGroupClick((items[position] as Group).uid) }

                if (listOfUsersId.contains((items[position] as Group).uid)) {
                    holder.itemView.setBackgroundResource(R.drawable.background_sent_tweet_group_picked)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.background_sent_tweet_group_normal_border)
                }
            }

            is UserSendTweetViewHolder -> {
                holder.itemView.findViewById<AppCompatTextView>(R.id.item_sent_tweet_user_username).text =
                    (items[position] as Follow).username

                // User rows show the picked state on the status image, not on the whole row as
                // group rows do.
                if (listOfUsersId.contains((items[position] as Follow).followerId)) {
                    holder.itemView.findViewById<AppCompatImageView>(R.id.item_sent_tweet_user_status)
                        .setBackgroundResource(R.drawable.background_sent_tweet_group_picked)
                } else {
                    holder.itemView.findViewById<AppCompatImageView>(R.id.item_sent_tweet_user_status)
                        .setBackgroundResource(R.drawable.background_sent_tweet_group_normal)
                }

                holder.itemView.findViewById<AppCompatImageView>(R.id.item_sent_tweet_user_avatar)
                    .loadCircleImage(
                        imageUrl = (items[position] as Follow).avatarThumbnail,
                        resWidth = 100,
                        resHeight = 100,
                        placeholder = R.drawable.ic_placeholder_avatar
                    )

                holder.itemView.setOnClickListener { listener.onUserClick((items[position] as Follow).followerId) }
            }
        }

    }

    /**
     * Any view type other than the two group types inflates the user layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == TYPE_GROUP_ALL) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_send_tweet_all, parent, false)

            holder = GroupAllSendTweetViewHolder(view)
        } else if (viewType == TYPE_GROUP) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_send_tweet_group, parent, false)

            holder = GroupSendTweetViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_send_tweet_user, parent, false)

            holder = UserSendTweetViewHolder(view)
        }

        return holder
    }

    /**
     * Entries must be Group or Follow: any non-Group item is typed as a user row, and binding
     * casts it to Follow. A Group meant as the all row must come first.
     */
    fun setAll(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class GroupAllSendTweetViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class GroupSendTweetViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class UserSendTweetViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Receives ids only; the adapter's picked state does not change until one of its toggle
     * methods is called.
     */
    interface OnItemClickListener {
        fun onGroupAllClick()

        fun onGroupClick(groupId: String)

        fun onUserClick(userId: String)
    }

}
