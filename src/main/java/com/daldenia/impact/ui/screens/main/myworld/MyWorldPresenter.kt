/*
 * Shows the current user's followers and the groups they own, keeping local lists in step with
 * Firestore and pushing each change to the view. Followers load in pages of ten, newest follow
 * first, and each follow is turned into a user document before it is added to listUsers. A
 * snapshot listener on the owner's groups applies added, removed and modified groups to
 * listGroups, where index 0 holds a local "all" group. currentGroup indexes listGroups and decides
 * which users are filtered, added, removed or deleted. The listener is detached in onDestroy.
 */
package com.daldenia.impact.ui.screens.main.myworld

import android.os.Handler
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.daldenia.impact.model.Follow
import com.daldenia.impact.model.Group
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import moxy.InjectViewState
import moxy.MvpPresenter
import java.util.Date

@InjectViewState
class MyWorldPresenter(
    val currentUserId: String,
    val database: FirebaseFirestore
) : MvpPresenter<MyWorldView>() {

    /**
     * Index into listGroups of the selected group; 0 selects the local "all" group.
     */
    private var currentGroup = 0
    val handler by lazy { Handler() }
    private val listUsers = mutableListOf<User>()
    /**
     * The "all" entry is never written to Firestore; its usersId gets one empty string per loaded
     * user, so only its size carries meaning.
     */
    private val listGroups = arrayListOf(Group("all", false, "", "", Date(), null))
    private val groupListener: ListenerRegistration
    // date of the last follow read: the cursor of the next page of the date-ordered query
    private var lastFollowDate: Any? = null

    init {
        // The view gets the "all" group before any follower page has loaded.
        viewState.updateAllUsersGroup(listGroups[0])

        getFollowers()

        // The registration is kept so onDestroy can detach it.
        groupListener = database.collection(BRANCHES.USER_GROUPS)
            .whereEqualTo("ownerId", currentUserId)
            .addSnapshotListener { value, error ->
                if (error != null) {
                    // A failed snapshot is skipped, so the value!! below only runs when no error
                    // came with it.
                    return@addSnapshotListener
                }

                // Firestore's first snapshot reports every existing group as ADDED, so the initial
                // group load also passes through here.
                val listAdded = value!!.documentChanges
                    .filter { it.type == DocumentChange.Type.ADDED }
                    .map { it.document.toObject(Group::class.java) }
                val listRemoved = value.documentChanges
                    .filter { it.type == DocumentChange.Type.REMOVED }
                    .map { it.document.toObject(Group::class.java).uid }
                val listModified = value.documentChanges
                    .filter { it.type == DocumentChange.Type.MODIFIED }
                    .map { it.document.toObject(Group::class.java) }

                // New groups are appended after "all", so existing indexes and currentGroup stay
                // valid.
                listGroups.addAll(listAdded)
                viewState.addGroups(listAdded)

                // Example: with [all, A, B, C] and C selected (3), removing A at index 1 lowers
                // currentGroup to 2, which still points at C.
                listRemoved.forEach { uid ->
                    val index = listGroups.indexOfFirst { it.uid == uid }
                    if (index != -1) {
                        listGroups.removeAt(index)
                        // The selection keeps to its group: it moves down one place when an earlier
                        // group goes, and falls back to "all" when the selected group itself goes.
                        if (index < currentGroup) {
                            currentGroup--
                            viewState.updatePickedGroup(currentGroup)
                        } else if (index == currentGroup) {
                            // onGroupClick on "all" sets currentGroup to 0 and shows every loaded
                            // user.
                            onGroupClick(listGroups[0].uid)
                        }
                        viewState.removeGroup(uid)
                    }
                }

                listModified.forEach { group ->
                    val index = listGroups.indexOfFirst { it.uid == group.uid }
                    // A modified group not yet held locally is appended as if it were added.
                    if (index == -1) {
                        listGroups.add(group)
                        viewState.addGroups(listOf(group))
                    } else {
                        listGroups[index] = group
                        // Selecting the group again rebuilds the shown member list from its new
                        // usersId.
                        if (currentGroup == index) {
                            onGroupClick(group.uid)
                        }
                        viewState.updateGroup(listGroups[index])
                    }
                }
            }
    }

    /**
     * Fetches the next page of up to ten follows after lastFollowDate, loads each follower's user
     * document, and appends the users once all fetches are done.
     */
    fun getFollowers() {
        val query = database.collection(BRANCHES.FOLLOWERS)
            .whereEqualTo("userId", currentUserId)
            .orderBy("date", Query.Direction.DESCENDING)

        val nextQuery = if (lastFollowDate != null) {
            query.startAfter(lastFollowDate)
        } else {
            query
        }
        nextQuery.limit(10)
            .get().addOnSuccessListener { snapshots ->
            snapshots.documents.lastOrNull()?.let { lastFollowDate = it.get("date") }
            // For a one-time get, every returned document appears as ADDED, so this maps the whole
            // page.
            val userTasks = snapshots.documentChanges
                .filter { it.type == DocumentChange.Type.ADDED }
                .map { database.collection(BRANCHES.USERS).document(it.document.toObject(Follow::class.java).followerId).get() }

            // whenAll fails if any single user fetch fails, and then no user from this page is
            // added; an empty task list completes at once.
            Tasks.whenAll(userTasks).addOnSuccessListener {
                val list = mutableListOf<User>()
                userTasks.forEach {
                    // A user document that does not exist gives null here and is skipped, so a
                    // page can give fewer than ten users.
                    it.result!!.toObject(User::class.java)?.let { user ->
                        list.add(user)
                    }
                }
                listUsers.addAll(list)
                viewState.setLoadingToFalse()
                viewState.addUsers(list)

                // update group all
                listGroups[0].usersId?.clear()
                // Example: after two full pages listUsers has 20 users, so "all" gets 20
                // placeholder entries.
                listGroups[0].usersId = mutableListOf()
                for (i in 0 until listUsers.size) {
                    listGroups[0].usersId?.add("")
                }
                viewState.updateAllUsersGroup(listGroups[0])
            }.addOnFailureListener {
                viewState.setLoadingToFalse()
                viewState.showError(it.localizedMessage)
            }
        }.addOnFailureListener {
            viewState.setLoadingToFalse()
            viewState.showError(it.localizedMessage)
        }

    }

    /**
     * Runs the same paged follower load as getFollowers and shares lastFollowDate, so a call to
     * either advances the page for both.
     */
    fun getUserInGroup(idGroup: String) {
        val query = database.collection(BRANCHES.FOLLOWERS)
            .whereEqualTo("userId", currentUserId)
            .orderBy("date", Query.Direction.DESCENDING)

        val nextQuery = if (lastFollowDate != null) {
            query.startAfter(lastFollowDate)
        } else {
            query
        }
        nextQuery.limit(10)
            .get().addOnSuccessListener { snapshots ->
            snapshots.documents.lastOrNull()?.let { lastFollowDate = it.get("date") }
            val userTasks = snapshots.documentChanges
                .filter { it.type == DocumentChange.Type.ADDED }
                .map { database.collection(BRANCHES.USERS).document(it.document.toObject(Follow::class.java).followerId).get() }

            Tasks.whenAll(userTasks).addOnSuccessListener {
                val list = mutableListOf<User>()
                userTasks.forEach {
                    it.result!!.toObject(User::class.java)?.let { user ->
                        list.add(user)
                    }
                }
                listUsers.addAll(list)
                viewState.setLoadingToFalse()
                viewState.addUsers(list)

                // update group all
                listGroups[0].usersId?.clear()
                listGroups[0].usersId = mutableListOf()
                for (i in 0 until listUsers.size) {
                    listGroups[0].usersId?.add("")
                }
                viewState.updateAllUsersGroup(listGroups[0])
            }.addOnFailureListener {
                viewState.setLoadingToFalse()
                viewState.showError(it.localizedMessage)
            }
        }.addOnFailureListener {
            viewState.setLoadingToFalse()
            viewState.showError(it.localizedMessage)
        }
    }


    fun onBackIconPressed() {
        viewState.popFragment()
    }

    fun onStatisticsIconPressed() {
        viewState.showStatisticsFragment()
    }

    /**
     * The page argument is not used; the whole loaded list is sent again.
     */
    fun getAllUsers(page: Int) {
        viewState.addUsers(listUsers)
    }

    /**
     * Resets the selection to "all" and sends every known group.
     */
    fun getGroups() {
        currentGroup = 0
        viewState.addGroups(listGroups)
        viewState.updatePickedGroup(currentGroup)
    }

    /**
     * The group listener is removed before the presenter is torn down, so it no longer calls into
     * the view state.
     */
    override fun onDestroy() {
        groupListener.remove()
        super.onDestroy()
    }

    /**
     * Matches are case-insensitive substrings, so "an" finds "Anna"; outside "all", a user must
     * also be listed in the selected group's usersId.
     */
    fun getListUsersOfCurrentGroup(username: String) {
        if (username.isNotEmpty()) {
            if (currentGroup == 0) {
                viewState.setUsers(listUsers.filter { it.username.contains(username, true) })
            } else {
                viewState.setUsers(listUsers.filter { it.username.contains(username, true) }.filter { user ->
                    listGroups[currentGroup].usersId?.contains(user.uid) ?: false
                })
            }
        } else {
            if (currentGroup == 0) {
                viewState.setUsers(listUsers)
            } else {
                viewState.setUsers(listUsers.filter { user -> listGroups[currentGroup].usersId?.contains(user.uid) ?: false })
            }
        }
    }

    fun removeUsernameButtonClick() {
        viewState.setEmptyUsername()
    }

    /**
     * For another group, members are listed in usersId order, and ids with no loaded user are
     * skipped; an unknown groupId changes nothing.
     */
    fun onGroupClick(groupId: String) {
        if (groupId == listGroups[0].uid) {
            viewState.setUsers(listUsers)
            currentGroup = 0
            viewState.updatePickedGroup(currentGroup)
        } else {
            val listUsersOfGroup = mutableListOf<User>()
            // Both lookups use the same predicate, so indexOfGroup is the position of the group
            // handled below.
            val indexOfGroup = listGroups.indexOfFirst { it.uid == groupId }
            listGroups.firstOrNull { it.uid == groupId }?.let { group ->
                group.usersId?.forEach { uid ->
                    listUsers.firstOrNull { it.uid == uid }?.let {
                        listUsersOfGroup.add(it)
                    }
                }
                currentGroup = indexOfGroup
                viewState.updatePickedGroup(currentGroup)
                viewState.setUsers(listUsersOfGroup)
            }
        }
    }

    /**
     * A user may sit in at most one group: every group is checked first, and if the user is found,
     * the add action is enabled again after two seconds.
     */
    fun addUserToGroup(userId: String, indexOfGroup: Int) {
        if (indexOfGroup != 0) {
            var isUserExists = false
            for (i in listGroups.indices) {
                isUserExists = listGroups[i].usersId?.contains(userId) ?: false
                if (isUserExists) {
                    break
                }
            }
            if (isUserExists) {
                viewState.showError("Remove user from another group!")
                handler.postDelayed({ viewState.activateAddUserToGroup() }, 2000)
            } else {
                val group = listGroups[indexOfGroup]
                if (group.usersId == null) {
                    group.usersId = mutableListOf()
                }
                // The local list changes before the write, and the view re-enables the add action
                // only when the write succeeds.
                group.usersId!!.add(userId)
                database.collection(BRANCHES.USER_GROUPS)
                    .document(group.uid)
                    .update("usersId", group.usersId)
                    .addOnSuccessListener {
                        viewState.activateAddUserToGroup()
                    }
            }
        } else {
            viewState.activateAddUserToGroup()
        }
    }

    /**
     * Works on the selected group; the delete action is enabled again when the write completes,
     * whether or not it succeeded.
     */
    fun removeUser(userId: String) {
        val group = listGroups[currentGroup]
        val memberId = group.usersId?.firstOrNull { it == userId }
        if (memberId != null) {
            val usersId = group.usersId!!
            usersId.remove(userId)

            database.collection(BRANCHES.USER_GROUPS)
                .document(group.uid)
                .update("usersId", usersId)
                .addOnCompleteListener {
                    viewState.activateDeleteUserFromGroup()
                }
        } else {
            // If the user is not in the group, the member list is shown again.
            onGroupClick(group.uid)
            viewState.activateDeleteUserFromGroup()
        }
    }

    fun createGroup(nameOfGroup: String) {
        // document() with no path makes a new random id locally, so the group's uid matches its
        // document id.
        val uid = database.collection(BRANCHES.USER_GROUPS).document().id
        val group = Group(uid, false, currentUserId, nameOfGroup, Date(), null)

        database.collection(BRANCHES.USER_GROUPS)
            .document(uid)
            .set(group)
            .addOnSuccessListener {
                // The new group reaches listGroups through the snapshot listener, not here.
                viewState.showError("Group is created!")
            }
            .addOnFailureListener {
                viewState.showError("Couldn't create group, try later")
            }
    }

    /**
     * Nothing happens while "all" is selected; the listener also receives the deletion and drops
     * the group from listGroups.
     */
    fun deleteGroup() {
        if (currentGroup != 0) {
            viewState.showProgress()
            database.collection(BRANCHES.USER_GROUPS)
                .document(listGroups[currentGroup].uid)
                .delete()
                .addOnSuccessListener {
                    // Returning to "all" resets currentGroup to 0.
                    onGroupClick(listGroups[0].uid)
                    viewState.updatePickedGroup(0)
                    viewState.hideProgress()
                }.addOnFailureListener {
                    viewState.hideProgress()
                    viewState.showError(it.localizedMessage)
                }
        }
    }
}
