/*
 * Feeds a RecyclerView list of groups on the subscribers screen and turns a tap on a row into
 * state changes on SubscribersActivity. The uid picks the row kind: "all" gets the all-users
 * layout, while "private" and every other uid share the user-group layout but bind through
 * different holders. One highlighted position, currentPickedGroup, is moved by updatePickedGroup,
 * which refreshes the old and new rows so onBindViewHolder redraws their backgrounds. The mutators
 * change items and then send the matching notify call, so the list and the RecyclerView stay in
 * step.
 */
package com.daldenia.impact.ui.screens.main.subscriber.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.daldenia.impact.R
import com.daldenia.impact.model.Group
import com.daldenia.impact.ui.screens.main.subscriber.SubscribersActivity

class GroupsAdapter(val subscriberActivity: SubscribersActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list shown in order; getItems returns this same mutable list, not a copy.
     */
    private val items = mutableListOf<Group>()
    /**
     * Adapter position of the highlighted row; it starts at 0, the slot that updateAllUsersGroup
     * fills.
     */
    private var currentPickedGroup = 0
    /**
     * Count last put in a group row's badge; onBindViewHolder overwrites it with the size of the
     * bound group's usersId.
     */
    private var numberOfMembers = 0
    /**
     * Count shown in the all-users row as "(n)"; it changes only through setNumberOfSubscribers.
     */
    private var numberOfSubscribers = 0

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        const val TYPE_ALL_USERS_GROUP = 0
        const val TYPE_PRIVATE_USERS_GROUP = 1
        const val TYPE_GROUP = 2
    }


    /**
     * Replaces the whole list and redraws every row; currentPickedGroup keeps its index, so the
     * highlight stays on the same slot.
     */
    fun setAll(groups: List<Group>) {
        items.clear()
        items.addAll(groups)
        notifyDataSetChanged()
    }

    fun getItems(): List<Group> {
        return items
    }

    /**
     * The old position is notified before it is overwritten so both rows rebind, e.g. moving from
     * 0 to 3 redraws row 0 with the plain background and row 3 with the picked one.
     */
    fun updatePickedGroup(position: Int) {
        notifyItemChanged(currentPickedGroup)
        currentPickedGroup = position
        notifyItemChanged(position)
    }

    /**
     * Only the row is rebound; the passed group is used just for its uid and is not stored, so the
     * row redraws from the item already in the list.
     */
    fun updateItem(group: Group) {
        val position = items.indexOfFirst { it.uid == group.uid }
        notifyItemChanged(position)
    }

    fun addAll(groups: List<Group>) {
        // The size before adding is where the new range begins, e.g. 4 items plus 2 new ones
        // notify an insertion at 4 with count 2.
        val index = items.size
        items.addAll(groups)
        notifyItemRangeInserted(index, groups.size)
    }

    /**
     * Inserts in front; currentPickedGroup is not shifted, so the highlight stays on the same
     * index.
     */
    fun addAllToStart(groups: List<Group>) {
        items.addAll(0, groups)
        notifyItemRangeInserted(0, groups.size)
    }

    fun removeAll() {
        items.clear()

        notifyDataSetChanged()
    }

    /**
     * Slot 0 holds the all-users group: an existing first item is replaced in place, and an empty
     * list gets it inserted.
     */
    fun updateAllUsersGroup(group: Group) {
        if (items.isNotEmpty()) {
            items[0] = group
            notifyItemChanged(0)
        } else {
            items.add(0, group)
            notifyItemInserted(0)
        }
    }

    fun remove(groupId: String) {
        // An unknown id returns early, so nothing is removed or notified.
        val position = items.indexOfFirst { it.uid == groupId }
        if (position == -1) {
            return
        }
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * The uid decides the type: "all" gives 0, "private" gives 1, anything else gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items[position].uid == "all" -> TYPE_ALL_USERS_GROUP
            items[position].uid == "private" -> TYPE_PRIVATE_USERS_GROUP
            else -> TYPE_GROUP
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ALL_USERS_GROUP -> {
                AllUsersWorldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_all_users_group, parent, false))
            }
            TYPE_PRIVATE_USERS_GROUP -> {
                // The private group reuses the ordinary group layout; only its holder class and
                // click handling differ.
                PrivateUsersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_group, parent, false))
            }
            else -> {
                GroupWorldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_group, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The background is set first for every type, so a recycled view never keeps the highlight
        // of the row it showed before.
        when(currentPickedGroup == position) {
            true -> {
                holder.itemView.setBackgroundResource(R.drawable.background_group_picked)
            }
            false -> {
                holder.itemView.setBackgroundResource(R.drawable.background_group)
            }
        }

        when(holder) {
            is AllUsersWorldViewHolder -> {
                val group = items[position]
                holder.itemView.findViewById<AppCompatTextView>(R.id.item_all_users_count).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(R.id.item_all_users_count).text =  "(${numberOfSubscribers})"
                holder.itemView.setOnClickListener {
                    // layoutPosition is read at click time instead of the bound position, because
                    // rows may have moved since binding.
                    val position = holder.layoutPosition
                    updatePickedGroup(position)
                    // Choosing all users clears the group selection (empty title, group id and
                    // selectedGroupId), then reloads the subscriber list and the group adapter
                    // with mode 0.
                    subscriberActivity.showEmptyViewListGroup(false, null, 0)
                    subscriberActivity.toolbarTitle.postValue("")
                    subscriberActivity.groupPositionId.postValue("")
                    subscriberActivity.selectedGroupId = ""
                    subscriberActivity.initAllSubscriberAdapter()
                    subscriberActivity.initGroupsAdapter(items as ArrayList<Group>, 0)
                }
            }
            is PrivateUsersViewHolder -> {
                val group = items[position]
                // A null or empty usersId shows "(0)"; otherwise the badge shows the member count,
                // e.g. three ids give "(3)".
                if (items[position].usersId == null || items[position].usersId?.size == 0) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count).visibility = View.VISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count).text = "(0)"
                }  else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count).visibility = View.VISIBLE
                    numberOfMembers = items[position].usersId!!.size
                    holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count).text =  "(${numberOfMembers})"
                }
                holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_name).text = group.name
                holder.itemView.setOnClickListener {
                    val position = holder.layoutPosition
                    updatePickedGroup(position)
                    // selectedGroupId is the fixed string "Private" here, while ordinary groups
                    // store their name.
                    subscriberActivity.selectedGroupId = "Private"
                    subscriberActivity.groupPositionId.postValue(items[position].uid)
                    subscriberActivity.toolbarTitle.postValue(items[position].name)
                    // A missing or empty member list passes true with no ids and 1 as the third
                    // argument; a non-empty list passes false with the ids and the row position.
                    if (items[position].usersId != null) {
                        if (items[position].usersId?.size == 0) {
                            subscriberActivity.showEmptyViewListGroup(true, null, 1)
                        } else {
                            subscriberActivity.showEmptyViewListGroup(false, items[position].usersId as ArrayList<String>?, position)
                        }
                    } else {
                        subscriberActivity.showEmptyViewListGroup(true, null, 1)
                    }
                    // Re-initialises the group adapter with mode 1; the ordinary group click does
                    // not make this call.
                    subscriberActivity.initGroupsAdapter(items as ArrayList<Group>, 1)
                }
            }
            is GroupWorldViewHolder -> {
                val group = items[position]
                if (items[position].usersId == null || items[position].usersId?.size == 0) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count).visibility = View.VISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count).text = "(0)"
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count).visibility = View.VISIBLE
                    numberOfMembers = items[position].usersId!!.size
                    holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_count).text =  "(${numberOfMembers})"
                }
                holder.itemView.findViewById<AppCompatTextView>(R.id.item_group_name).text = group.name
                holder.itemView.setOnClickListener {
                    val position = holder.layoutPosition
                    updatePickedGroup(position)
                    // The name must be non-null here, or the !! throws when the row is tapped.
                    subscriberActivity.selectedGroupId = items[position].name!!
                    subscriberActivity.groupPositionId.postValue(items[position].uid)
                    // Same empty/non-empty split as the private row, but the row position is
                    // passed in every branch.
                    if (items[position].usersId != null) {
                        if (items[position].usersId?.size == 0) {
                            subscriberActivity.showEmptyViewListGroup(true, null, position)
                        } else {
                            subscriberActivity.showEmptyViewListGroup(false, items[position].usersId as ArrayList<String>?, position)
                        }
                    } else {
                        subscriberActivity.showEmptyViewListGroup(true, null, position)
                    }
                    subscriberActivity.toolbarTitle.postValue(items[position].name)
                }
            }
        }
    }

     /**
      * The holders carry no fields; views are looked up with findViewById on every bind.
      */
     inner class GroupWorldViewHolder(view: View) : RecyclerView.ViewHolder(view)
     inner class AllUsersWorldViewHolder(view: View) : RecyclerView.ViewHolder(view)
     inner class PrivateUsersViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Redraws all rows, because only the all-users row shows this count and no position is kept
     * for it.
     */
    fun setNumberOfSubscribers(count: Int) {
        numberOfSubscribers = count
        notifyDataSetChanged()
    }

    /**
     * Stores the count and redraws; group rows then replace numberOfMembers with their own usersId
     * size while binding.
     */
    fun setNumberOfMembersGroup(count: Int) {
        numberOfMembers = count
        notifyDataSetChanged()
    }


}
