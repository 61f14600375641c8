/*
 * Shows a list of groups in a RecyclerView, where the row whose uid is "all" uses its own layout
 * and every other row also shows a group name. Callers change the shared items list only through
 * the mutating methods, and each one sends the matching notify call so that just the affected rows
 * are rebound. One position is tracked as picked and drawn with a highlighted background. Taps are
 * forwarded by uid to onGroupClickListener.
 */
package com.daldenia.impact.ui.screens.main.myworld

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.model.Group

class GroupWorldAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_ALL_USERS_GROUP = 0
        const val TYPE_GROUP = 1
    }

    val items: MutableList<Group> = arrayListOf()

    /**
     * This is a position, not a uid. It starts at 0, so the first row is highlighted until
     * updatePickedGroup runs, and it is not shifted when rows are inserted or removed.
     */
    private var currentPickedGroup: Int = 0

    fun setAll(groups: List<Group>) {
        items.clear()
        items.addAll(groups)

        notifyDataSetChanged()
    }

    fun updatePickedGroup(pickedGroupPosition: Int) {
        // Rebinds the old picked row so it loses its highlight. For example, moving from 2 to 5
        // rebinds positions 2 and 5, and onBindViewHolder chooses each background from
        // currentPickedGroup.
        notifyItemChanged(currentPickedGroup)
        currentPickedGroup = pickedGroupPosition
        notifyItemChanged(pickedGroupPosition)
    }

    fun updateItem(group: Group) {
        // Matches on uid: an unknown group is appended at the end, and a known one is replaced in
        // place.
        val itemIndex = items.indexOfFirst { it.uid == group.uid }

        if (itemIndex == -1) {
            items.add(group)
            notifyItemInserted(items.size - 1)
        } else {
            items[itemIndex] = group
            notifyItemChanged(itemIndex)
        }
    }

    fun addAll(groups: List<Group>) {
        // Read before addAll because it is the position of the first new row; with 4 items and 3
        // new groups the inserted range covers positions 4 to 6.
        val insertionIndex = items.size

        items.addAll(groups)
        notifyItemRangeInserted(insertionIndex, groups.size)
    }

    fun addAllToStart(groups: List<Group>) {
        items.addAll(0, groups)
        notifyItemRangeInserted(0, groups.size)
    }

    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

    fun updateAllUsersGroup(group: Group) {
        // Overwrites slot 0 as the all-users row when the list is non-empty, and inserts it when
        // the list is empty.
        if (items.isNotEmpty()) {
            items[0] = group
            notifyItemChanged(0)
        } else {
            items.add(0, group)
            notifyItemInserted(0)
        }
    }

    fun remove(groupId: String) {
        val itemIndex = items.indexOfFirst { it.uid == groupId }

        // An id that is not in the list is ignored.
        if (itemIndex == -1)
            return

        items.removeAt(itemIndex)

        notifyItemRemoved(itemIndex)
    }

    /**
     * The uid "all" selects the all-users layout at any position; every other uid uses the group
     * layout.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position].uid == "all")
            TYPE_ALL_USERS_GROUP
        else
            TYPE_GROUP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_ALL_USERS_GROUP -> AllUsersWorldViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_all_users_group, parent, false)
            )
            else -> GroupWorldViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_user_group, parent, false)
            )
        }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The background is set on every bind because holders are recycled and would otherwise
        // keep an earlier row's highlight.
        if (currentPickedGroup == position) {
            holder.itemView.setBackgroundResource(R.drawable.background_group_picked)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.background_group)
        }

        when (holder) {
            is AllUsersWorldViewHolder -> {
                val groupItem = items[position]

                val itemCount = holder.itemView.findViewById<AppCompatTextView>(R.id.item_all_users_count)

                val itemUsers = groupItem.usersId

                // A null or empty usersId hides the count; otherwise the count shows the size in
                // brackets, e.g. "(3)".
                if (itemUsers == null || itemUsers.size == 0) {
                    itemCount.visibility = View.GONE
                } else {
                    itemCount.visibility = View.VISIBLE
                    itemCount.text = "(${itemUsers.size})"
                }

                holder.itemView.setOnClickListener { onGroupClickListener(groupItem.uid) }
            }
            is GroupWorldViewHolder -> {
                val groupItem = items[position]

                val itemCount = holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count)

                val itemUsers = groupItem.usersId

                if (itemUsers == null || itemUsers.size == 0) {
                    itemCount.visibility = View.GONE
                } else {
                    itemCount.visibility = View.VISIBLE
                    itemCount.text = "(${itemUsers.size})"
                }

                val itemTitle = holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_name)

                itemTitle.text = groupItem.name

                holder.itemView.setOnClickListener { onGroupClickListener(groupItem.uid) }
            }
        }
    }

    inner class AllUsersWorldViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class GroupWorldViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnGroupClickListener {
        fun onGroupClick(groupId: String)
    }

    /**
     * Receives the tapped group's uid. The click lambdas read it only at tap time, so it must be
     * assigned before the first tap or lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var onGroupClickListener: (groupId: String) -> Unit
}
