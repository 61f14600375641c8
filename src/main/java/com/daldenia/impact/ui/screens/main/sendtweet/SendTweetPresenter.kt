/*
 * Builds the screen for sending a tweet to chosen followers. On creation it loads the sender's
 * profile, then their groups, then their followers newest first, and pushes one mixed list to the
 * view: the "all" entry, the sender, groups, then followers. The click handlers toggle ids in two
 * pick lists, and sendTweet stores the user pick list as the tweet's recipients. Each load starts
 * inside the previous one's success listener, so the list appears only when all three reads
 * succeed.
 */
package com.daldenia.impact.ui.screens.main.sendtweet

import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.daldenia.impact.model.Follow
import com.daldenia.impact.model.Group
import com.daldenia.impact.model.Tweet
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BasePresenter
import java.util.Date
import moxy.InjectViewState

@InjectViewState
class SendTweetPresenter(
    auth: FirebaseAuth,
    database: FirebaseFirestore
) : BasePresenter<SendTweetView>(auth, database) {

    // Pseudo-group that picks every follower at once
    private val firstGroup = Group("all", false, "", "", Date(), null)

    /**
     * Throws if nobody is signed in, so the presenter must be created after sign-in.
     */
    private val currentUserId: String = auth.currentUser!!.uid

    private val listGroup = mutableListOf<Group>()
    private val listFirstUsers = mutableListOf<Follow>()
    /**
     * Ids of picked groups, including firstGroup.uid while "all" is on.
     */
    private val listGroupPick = mutableListOf<String>()
    /**
     * Recipient user ids, filled by the click handlers and sent with the tweet.
     */
    val listUsersPick = mutableListOf<String>()
    private val listUsers = mutableListOf<Follow>()

    lateinit var user: User

    init {
        FirebaseCrashlytics.getInstance().log(currentUserId)

        database.collection(BRANCHES.USERS).document(currentUserId).get()
            .addOnSuccessListener {
                if (it.exists()) {
                    FirebaseCrashlytics.getInstance().log("Display SendTweetPresenter User")
                    user = it.toObject(User::class.java)!!
                    user?.let {
                        viewState.setUser(it)
                    }

                    val task = database.collection(BRANCHES.USER_GROUPS)
                        .whereEqualTo("ownerId", currentUserId)
                        .get()

                    // whenAll over a single task just waits for it, so task.result is ready in the
                    // listener.
                    Tasks.whenAll(task)
                        .addOnSuccessListener {
                            // Groups with null or empty usersId are dropped, so every listed group
                            // adds at least one id when picked.
                            listGroup.addAll(task.result!!.toObjects(Group::class.java).filter { it.usersId != null && it.usersId!!.isNotEmpty() })

                            database.collection(BRANCHES.FOLLOWERS)
                                .whereEqualTo("userId", currentUserId)
                                .orderBy("date", Query.Direction.DESCENDING)
                                .get()
                                .addOnSuccessListener {
                                    it.forEach {
                                        it.toObject(Follow::class.java).let { listUsers.add(it) }
                                    }

                                    // Wraps the sender as a Follow so they fit the same list as
                                    // the followers.
                                    val firstFollow = Follow("", user.uid, "", user.username, user.name, user.avatarThumbnail, user.isCertified)
                                    listFirstUsers.add(firstFollow)

                                    val listAll = mutableListOf<Any>()
                                    listAll.add(firstGroup)
                                    val list = mutableListOf<Any>()
                                    list.addAll(listAll)
                                    list.addAll(listFirstUsers)
                                    list.addAll(listGroup)
                                    list.addAll(listUsers)
                                    viewState.setListGroupAndUsers(list)
                                }
                        }
                }
            }
    }

    override fun onBackPressed() {
        viewState.popFragment()
    }

    private var tweet = ""

    fun setTweet(tweet: String) {
        this.tweet = tweet
        // Example: a 100-character text shows 23; a 125-character one shows "-2".
        viewState.setCountFreeSymbols((MAX_LENGHT_TWEET - tweet.length).toString())
    }

    fun sendTweet(message: String, link: String, imageUrl: String) {
        // An empty message is reported before an empty recipient list.
        if (message.isEmpty()) {
            viewState.showError("Enter a message, please")
            return
        }

        if (listUsersPick.isEmpty()) {
            viewState.showError("Pick follower(s), please")
            return
        }

        viewState.showAnimation()

        // Empty link or image strings are stored as null.
        database.collection(BRANCHES.TWEETS)
            .add(
                Tweet(
                    Date(),
                    currentUserId,
                    message,
                    if (link.isEmpty()) null else link,
                    if (imageUrl.isEmpty()) null else imageUrl,
                    listUsersPick
                )
            ).addOnCompleteListener {
                // Runs on both outcomes; a failure without an exception shows no error.
                viewState.hideProgress()

                if (it.isSuccessful) {
                    viewState.playMusic()
                    viewState.vibratePhone()
                    viewState.clearEnterFields()
                    viewState.displayToastAndClose()
                } else {
                    it.exception?.let {
                        viewState.showError(it.localizedMessage)
                    }
                }
            }
    }

    /**
     * Does nothing until followers have loaded. Turning "all" off clears every picked user,
     * including those picked by group or by hand, but leaves other group ids in listGroupPick.
     */
    fun onGroupAllClick() {
        if (listUsers.isNotEmpty()) {
            if (listGroupPick.remove(firstGroup.uid)) {
                listUsersPick.clear()
                viewState.changeUsersType(firstGroup.uid)
            } else {
                listGroupPick.add(firstGroup.uid)

                listUsersPick.clear()
                // Turning "all" on picks the sender plus every follower's followerId.
                listUsersPick.add(currentUserId)
                listUsersPick.addAll(listUsers.map { it.followerId })
                viewState.changeUsersType(firstGroup.uid)
            }
        }
    }

    fun onGroupClick(groupId: String) {
        // Unpicking removes each member even if another group also has it: groups A {u1,u2} and B
        // {u2,u3} picked give [u1,u2,u3]; unpicking A leaves [u3].
        if (listGroupPick.remove(groupId)) {
            listGroup.find { it.uid == groupId }?.usersId?.forEach { listUsersPick.remove(it) }
            viewState.changeUsersType(groupId)
        } else {
            listGroupPick.add(groupId)
            listGroup.find { it.uid == groupId }?.usersId?.forEach {
                // The contains check keeps overlapping groups from adding an id twice.
                if (!listUsersPick.contains(it)) listUsersPick.add(it)
            }
            viewState.changeUsersType(groupId)
        }
    }

    fun onUserClick(userId: String) {
        // remove returns whether the id was present, so one call both tests and toggles it off.
        if (listUsersPick.remove(userId)) {
            viewState.changeUserType(userId)
        } else {
            listUsersPick.add(userId)
            viewState.changeUserType(userId)
        }
    }

    fun filterUsers(userName: String) {
        if (userName.isNotEmpty()) {
            // Case-insensitive substring match on followers alone; "all", the sender and the
            // groups are hidden while searching.
            val listSearch = listUsers.filter { it.username.contains(userName, true) }

            viewState.setListGroupAndUsers(listSearch)
        } else {
            // An empty query shows the full list again: "all", the sender, groups, followers.
            val list = mutableListOf<Any>()
            list.add(firstGroup)
            list.addAll(listFirstUsers)
            list.addAll(listGroup)
            list.addAll(listUsers)

            viewState.setListGroupAndUsers(list)
        }
    }

    /**
     * Clears both group and user picks so no stale group stays marked.
     */
    fun unPickAll() {
        listUsersPick.clear()
        listGroupPick.clear()

        viewState.unPickAllUsers()
    }

    companion object {

        /**
         * Drives the remaining-character count in setTweet.
         */
        const val MAX_LENGHT_TWEET = 123

    }
}
