/*
 * Shows the signed-in user's followers from the Firestore followers collection in a paged list,
 * beside a horizontal strip of the user's groups, and lets the user search followers, create,
 * rename and delete groups, and add or remove group members. onCreate sets up the Firestore
 * instance and the user uid before initView wires a debounced username search, LiveData observers
 * and the first page load. selectedGroupId is the shared switch: while it is empty the
 * all-subscribers list is active, otherwise views and writes target the chosen group from
 * listGroupFinal. Group loading, searching and group edits go through SubscriberController, which
 * is handed this activity along with the Firestore instance.
 */
package com.daldenia.impact.ui.screens.main.subscriber

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.jakewharton.rxbinding2.widget.RxTextView
import com.daldenia.impact.R
import com.daldenia.impact.closeKeyboard
import com.daldenia.impact.getStringWithTrim
import com.daldenia.impact.helper.CustomLinearLayoutManager
import com.daldenia.impact.helper.PaginationScrollListener
import com.daldenia.impact.model.Follow
import com.daldenia.impact.model.Group
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.daldenia.impact.ui.screens.main.subscriber.adapter.GroupMembersAdapter
import com.daldenia.impact.ui.screens.main.subscriber.adapter.GroupsAdapter
import com.daldenia.impact.ui.screens.main.subscriber.adapter.SubscribersAdapter

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Named

import kotlinx.android.synthetic.main.activity_subscribers.*

class SubscribersActivity : AppCompatActivity() {


    lateinit var fragmentController: MainFragmentController
    // The PaginationScrollListener reads isLoading; it is set true before each page request and
    // reset in both the success and failure callbacks, so scrolling cannot start a second request
    // while one is in flight.
    var isLoading = false
    var isLastPage = false

    var adapterGroups: GroupsAdapter? = null
    var adapterMembersGroup : GroupMembersAdapter? = null

    // Built by initAllSubscriberAdapter or setSearchResult; loadMoreSubscribers pushes pages into
    // it while selectedGroupId is empty.
    lateinit var adapterAllSubscribers: AllSubscribersAdapter

    // Looked up again each time an all-subscribers adapter is built; initView always assigns it
    // because selectedGroupId is still empty there, and refreshSubscribersAdapter and
    // initSubscribersAdapter dereference it with !!.
    private var all_subscribers_recyclerview : RecyclerView? = null
    lateinit var adapterSubscribers: SubscribersAdapter
    lateinit var layoutManagerAllSubscribers: CustomLinearLayoutManager
    lateinit var layoutManagerSubscribers : CustomLinearLayoutManager
    lateinit var layoutManagerGroups: LinearLayoutManager
    lateinit var layoutManagerMembersGroup : CustomLinearLayoutManager
    lateinit var parentLayout: View
    lateinit var firebaseDatabase: FirebaseFirestore

    // Accumulates every loaded page; after the first success subscribersList points to this same
    // ArrayList, and its last element's date is the cursor for the next page.
    var listSubscribers = ArrayList<Follow>()
    // Taken from MainActivity.CurrentUser in onCreate and used as the userId filter for every
    // followers query here.
    lateinit var uidResult: String
    private var listGroupFinal = ArrayList<Group>()
    @Inject
    @field:Named("CurrentUserId")
    lateinit var currentserId: String
    lateinit var subscriberController: SubscriberController
    lateinit var pgsBar: ProgressBar
    // An empty title selects the default subscribers title; "Private" and other names choose
    // between the add and edit toolbar buttons in changeToolBarView.
    var toolbarTitle = MutableLiveData<String>()
    var subscribersList = ArrayList<Follow>()
    // Members of the selected group as Follow rows; replaced only by a non-empty list in
    // refreshSubscribersAdapter and cleared whenever the empty state is shown.
    var listMembersofGroup = ArrayList<Follow>()
    var listMembersDetails = ArrayList<User>()
    var firstView = true
    // Mirrored into selectedGroupId by the observer registered in initView.
    var groupPositionId = MutableLiveData<String>()
   // Empty string means no group is selected and the all-subscribers view is active.
   var selectedGroupId = ""
    var showEmptyViewListGroup = MutableLiveData<Boolean>()
    @Inject
    @field:Named("Database")
    lateinit var database : FirebaseFirestore


    // Read-only views of the mutable LiveData fields, used for observing.
    val mutableLiveDataPosition: LiveData<String>
        get() = groupPositionId

    val mutableLiveDataTitle: LiveData<String>
        get() = toolbarTitle

    val mutableLiveDataShowEmptyView: LiveData<Boolean>
        get() = showEmptyViewListGroup




    // setContentView must run before the view lookups, and uidResult must be set before initView,
    // because initView immediately queries followers with it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribers)
        parentLayout = findViewById(android.R.id.content)
        firebaseDatabase = FirebaseFirestore.getInstance()
        uidResult = MainActivity.CurrentUser.uid
        pgsBar = findViewById(R.id.pBar)
        initView()


    }


    // The progress bar shown first is hidden when the first followers page or its error arrives.
    fun initView(){
        showProgressBar()
        subscriberController = SubscriberController()
        // Searches only after 100 ms without further typing and with at least two characters, so
        // typing "ab" quickly fires one search for "ab"; clearSearchForNewSearch runs first to
        // reset the previous search.
        RxTextView.textChanges(my_world_username_edittext)
                .debounce(100,  TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if(my_world_username_edittext.text!!.length >= 2){
                        clearSearchForNewSearch()
                        subscriberController.getSubscriberByUsername(this, firebaseDatabase, it.toString().trim(), uidResult)
                    }
                }

        my_world_clear_image.setOnClickListener{
            removeUsernameButtonClick()

        }

        // postValue is delivered later, and LiveData only notifies once the activity is started,
        // so the observer below does not change selectedGroupId during onCreate.
        groupPositionId.postValue("")
        mutableLiveDataPosition.observe(this, Observer {
            selectedGroupId = it.toString()
        })

        // selectedGroupId still holds its initial empty string here, so the all-subscribers list
        // is built on every creation.
        if (selectedGroupId == "")
        initAllSubscriberAdapter()








        // Each groups emission rebuilds the group strip with the first group picked.
        subscriberController.getGroupsFromFirebase(this, firebaseDatabase, uidResult, firstView)
        subscriberController.getMutableLiveDataGroups().observe(this, Observer {
            Log.i("GroupsList", ""+it)

            initGroupsAdapter(it, 0)


         })

        toolbarTitle.postValue("")
        mutableLiveDataTitle.observe(this, Observer {
            changeToolBarView(it)
        })

        toolbar_back_imageview.setOnClickListener {
            closeKeyboard(this)
            finish()
        }


        // Called with no ids, so true and false both end in a branch that shows the empty block
        // and clears the members.
        mutableLiveDataShowEmptyView.observe(this, Observer {

            showEmptyViewListGroup(it ,null, 0)
        })
        // Starts with only the all-subscribers list visible; the group-filtered list and empty
        // block are hidden.
        empty_list_block.visibility = View.GONE
        subscribers_recyclerview.visibility = View.GONE

    }


    // Builds a fresh adapter and layout manager; the accumulated listSubscribers is kept, so the
    // next loadMoreSubscribers call fetches the page after the last loaded item and refills the
    // new adapter with all pages.
    fun initAllSubscriberAdapter() {
        all_subscribers_recyclerview = findViewById<RecyclerView>(R.id.all_subscribers_recyclerview)
        subscribers_recyclerview.visibility = View.GONE
        all_subscribers_recyclerview!!.visibility = View.VISIBLE
        adapterAllSubscribers = AllSubscribersAdapter(this)
        layoutManagerAllSubscribers = CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        all_subscribers_recyclerview!!.adapter = adapterAllSubscribers
        all_subscribers_recyclerview!!.layoutManager = layoutManagerAllSubscribers

        loadMoreSubscribers(firebaseDatabase, uidResult)
        // Removing old listeners first keeps repeated calls from stacking listeners that would
        // each request a page.
        all_subscribers_recyclerview!!.clearOnScrollListeners()
        all_subscribers_recyclerview!!.addOnScrollListener(object : PaginationScrollListener(layoutManagerAllSubscribers) {
            override fun loadMoreItems() {
                isLoading = true
                loadMoreSubscribers(firebaseDatabase, uidResult)

            }

            override fun isLastPage(): Boolean {
                return isLastPage

            }

            override fun isLoading(): Boolean {
                return isLoading

            }

        })

    }

    // Queries the user's followers newest first, ten per page; the first page has no cursor, later
    // pages start after the date of the last loaded follow.
    fun loadMoreSubscribers(database: FirebaseFirestore, currentUserId: String){
        var ref = database.collection(BRANCHES.FOLLOWERS).
                whereEqualTo("userId", currentUserId).orderBy("date", Query.Direction.DESCENDING)

        if (subscribersList.size != 0) {
            ref = database.collection(BRANCHES.FOLLOWERS).
                    whereEqualTo("userId", currentUserId).orderBy("date", Query.Direction.DESCENDING)
                    .startAfter(subscribersList[subscribersList.size -1].date)
        }


        ref.limit(10L)
            .get().addOnSuccessListener { result ->
                    val list = ArrayList<Follow>()

                    for (doc in result) {
                        val follow = doc.toObject(Follow::class.java)

                        // Drops every follow in the new page whose name equals the name of the
                        // last loaded follow, which removes a repeat at the page boundary but not
                        // duplicates elsewhere.
                        if(listSubscribers.isNotEmpty()){
                            if (listSubscribers.last().name != follow.name){
                                list.add(follow)

                            }

                        } else
                            list.add(follow)


                    }


                    // Removes at most one entry, the first in which the current user follows
                    // themself.
                    val found = list.firstOrNull { it.followerId == currentUserId }
                    found?.let {list.remove(it)}
                  // Only follows with a non-empty name are appended; a page of 10 holding one
                  // self-follow and one nameless follow adds 8 rows.
                  val namedFollows = list.filter { it.name !=null && it.name != ""  }
                    listSubscribers.addAll(namedFollows)
                    // Aliases subscribersList to listSubscribers, so later appends to either are
                    // seen by both.
                    subscribersList = listSubscribers
                    hideProgressBar()
                    // The target adapter depends on whether a group is selected.
                    if (selectedGroupId == ""){
                        adapterAllSubscribers.setAll(subscribersList)
                    } else adapterSubscribers.setAll(subscribersList)

                    isLoading = false

                }.addOnFailureListener {
                    hideProgressBar()
                    isLoading = false
                    showSnackBar(parentLayout, it.localizedMessage)
                }


    }

    // An empty name restores the subscribers title with the add button; "Private" also gets the
    // add button, and any other group name gets the edit button.
    fun changeToolBarView(name: String) {
       if (name == ""){
           toolbarTitleViewTitle.text = getString(R.string.subscribers)
           displayCreateGroupButton()
           empty_list_block.visibility = View.GONE
       } else {
           toolbarTitleViewTitle.text = name
           if (name == "Private")
               displayCreateGroupButton()
           else
           displayEditGroupButton()

       }
    }

    fun showProgressBar(){
        pgsBar.visibility = View.VISIBLE
    }
    fun hideProgressBar(){
        pgsBar.visibility = View.GONE

    }

    // Only show == false with a non-empty id list starts a network fetch of members; show == true,
    // a null list or an empty list all show the empty block and reset the member rows. For
    // example, ids [a, b] with show false fetches two user documents.
    fun showEmptyViewListGroup(show: Boolean, usersIds: ArrayList<String>?, position: Int) {
        val usersId  = usersIds
        if (show){
            empty_list_block.visibility = View.VISIBLE
            groupMembers_recyclerview.visibility = View.GONE
            separatorList.visibility = View.GONE
            listMembersofGroup.clear()
            // Passing null leaves the member strip untouched but still switches to the
            // group-filtered subscribers list.
            refreshSubscribersAdapter(null)


        } else if (usersId != null && usersId.size > 0){
            empty_list_block.visibility = View.GONE
            groupMembers_recyclerview.visibility = View.VISIBLE
            separatorList.visibility = View.VISIBLE
            getMembersGroupList(usersId, position)


        } else  {
            empty_list_block.visibility = View.VISIBLE
            groupMembers_recyclerview.visibility = View.GONE
            separatorList.visibility = View.GONE
            listMembersofGroup.clear()
            refreshSubscribersAdapter(null)

        }
    }


    // The title is read when the button is clicked, so the dialog is prefilled with the group name
    // shown at that moment.
    fun displayEditGroupButton() {
        toolbar_statistics_imageview.setImageResource(R.drawable.edit)
        toolbar_statistics_imageview.setOnClickListener { v ->
            editOrDeleteGroupDialog(toolbarTitleViewTitle.text.toString())
        }
    }

    fun displayCreateGroupButton() {
        toolbar_statistics_imageview.setImageResource(R.drawable.add)
        toolbar_statistics_imageview.setOnClickListener(View.OnClickListener { createGroupDialog() })
    }



    // A null-safe call, because the group strip may not exist yet.
    fun initSubscribersAdapter(subscribers: ArrayList<Follow>, position: Int) {

        hideProgressBar()
        if (subscribers.size == 0){
            adapterGroups?.setNumberOfSubscribers(0)
        }

        // Only position 0 changes the lists, returning to the all-subscribers view with the given
        // rows.
        if (position == 0){
            hideProgressBar()
            subscribers_recyclerview.visibility = View.GONE
            all_subscribers_recyclerview!!.visibility = View.VISIBLE
            adapterAllSubscribers.setAll(subscribers)
        }

    }



    // Inserts a "Private" pseudo-group with uid "private" at index 1 unless a group with that name
    // already exists, so ["All", "Work"] becomes ["All", "Private", "Work"]. The insert mutates
    // the caller's list, and add(1, ...) throws IndexOutOfBoundsException on an empty list, so at
    // least one group must arrive.
    fun initGroupsAdapter(groups: ArrayList<Group>, position: Int){
        // Every groups refresh also empties the search box.
        setEmptyUsername()
        val group = Group("private", null, null, "Private", null, null)
        var count = 0

        for (i in 0 until groups.size){
            if (groups[i].name == "Private"){
                count++
            }
        }

        if (count == 0)
            groups.add(1, group)

        adapterGroups = GroupsAdapter(this)
        layoutManagerGroups = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        groups_recyclerview.adapter = adapterGroups
        groups_recyclerview.layoutManager = layoutManagerGroups
        // Clearing empties the previous list object, then listGroupFinal becomes the incoming
        // list, the one holding the inserted group.
        listGroupFinal.clear()
        listGroupFinal = groups
        adapterGroups!!.setAll(groups)
        adapterGroups!!.updatePickedGroup(position)
        groups_recyclerview.smoothScrollToPosition(position)

        // The subscriber count is fetched again on each rebuild and pushed into the new group
        // adapter when it arrives.
        subscriberController.getNumberOfSubscribers(uidResult)
        subscriberController.getMutableLiveDataNumberOfSubscribers().observe(this, Observer {

            adapterGroups!!.setNumberOfSubscribers(it)
        })


    }

    // A blank trimmed name keeps the dialog open with a snackbar inside it; a valid name closes
    // the dialog before the controller creates the group.
    private fun createGroupDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_enter_name, null, false)
        builder.setView(view)
        val nameEditText = view.findViewById<TextInputEditText>(R.id.dialog_create_group_edittext)
        val cancelGroupImageview = view.findViewById<ImageView>(R.id.dialog_cancel_create_group_button)
        val createGroupButton = view.findViewById<AppCompatButton>(R.id.dialog_create_group_button)
        val dialog = builder.create()
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        createGroupButton.setOnClickListener {
            closeKeyboard(this)
            if (getStringWithTrim(nameEditText).isEmpty()) {
                showSnackBar(view, "Enter valid name")
            } else {
                dialog.dismiss()

                subscriberController.createGroup(this, getStringWithTrim(nameEditText), firebaseDatabase, uidResult)


            }
        }
        cancelGroupImageview.setOnClickListener {
            closeKeyboard(this)
            dialog.dismiss()
        }
    }

    // A null view makes this a no-op.
    fun showSnackBar(view: View?, message: String) {
        if (view != null){

            val snackBar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)

            snackBar.show()
        }

    }


    // groupName is the name at open time and is what the controller receives to identify the group
    // for both rename and delete.
    private fun editOrDeleteGroupDialog(groupName: String) {
        val builder = AlertDialog.Builder(this)
        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_edit_group, null, false)
        builder.setView(view)
        val nameEditText = view.findViewById<TextInputEditText>(R.id.dialog_create_group_edittext)
        val cancelGroupImageview = view.findViewById<ImageView>(R.id.dialog_cancel_create_group_button)
        val editGroupButton = view.findViewById<AppCompatButton>(R.id.dialog_edit_group_button)
        val deleteGroupButton = view.findViewById<AppCompatButton>(R.id.dialog_delete_group_button)
        nameEditText.setText(groupName)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        editGroupButton.setOnClickListener {
            closeKeyboard(this)
            if (getStringWithTrim(nameEditText).isEmpty()) {
                showSnackBar(view, "Enter valid name")
            } else {
                subscriberController.editGroup(this, groupName, getStringWithTrim(nameEditText), firebaseDatabase )
                dialog.dismiss()
            }
        }

        // Deleting asks for confirmation in a second dialog; both answers close both dialogs, and
        // only the positive one deletes.
        deleteGroupButton.setOnClickListener {
            closeKeyboard(this)
            val dialogClickListener =
                    DialogInterface.OnClickListener { dialogInterface, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                dialogInterface.dismiss()

                                subscriberController.deleteGroup(this, groupName, firebaseDatabase)
                                dialog.dismiss()
                            }

                            DialogInterface.BUTTON_NEGATIVE -> {
                                dialogInterface.dismiss()
                                dialog.dismiss()
                            }
                        }
                    }

            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.delete_group)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.no), dialogClickListener).show()
        }
        cancelGroupImageview.setOnClickListener {
            closeKeyboard(this)
            dialog.dismiss()
        }
    }

    // Treats the last entry of listGroupFinal as the group to select: with three groups, index 2
    // becomes selected, titled and has its members loaded. The entry's uid and usersId must be
    // non-null, or the !! and the cast throw.
    fun updatedSelectedGroup(){
        if (adapterGroups != null) {
            hideProgressBar()

            selectedGroupId = listGroupFinal[listGroupFinal.size - 1].uid!!
            adapterGroups!!.updatePickedGroup(listGroupFinal.size - 1)
            val name = listGroupFinal[listGroupFinal.size - 1].name
            changeToolBarView(name)
            showEmptyViewListGroup(false, listGroupFinal[listGroupFinal.size - 1].usersId as ArrayList<String>, listGroupFinal.size - 1)
            groups_recyclerview.smoothScrollToPosition(listGroupFinal.size)



        }
    }


    // Firestore's arrayUnion adds the id to the stored array only if it is not already there; with
    // no group selected nothing is written.
    fun addUserToGroup(followerId: String){
        showProgressBar()
        if (!selectedGroupId.isNullOrEmpty()) {
            val updatedGroup = listGroupFinal.firstOrNull { it.uid == selectedGroupId }

            updatedGroup?.let {
                firebaseDatabase.collection(BRANCHES.USER_GROUPS).document(updatedGroup.uid!!)
                        .update("usersId", FieldValue.arrayUnion(followerId))
                        .addOnSuccessListener {

                            updatedGroup.usersId!!.add(followerId)
                            showEmptyViewListGroup(false, updatedGroup.usersId as ArrayList<String>, 1)

                            // The member count shown comes from the local usersId size after the
                            // append.
                            adapterGroups!!.setNumberOfMembersGroup(updatedGroup.usersId!!.size)


                        }
            }



        }




    }


    // Confirmation is handed to AlertDialogUtils with the "UNSUBSCRIBE" type, the current user and
    // the follower.
    fun forceUnfollowUserDialog(follower: Follow, currentUserId: String){
    AlertDialogUtils().displayDialog("UNSUBSCRIBE", null, this, MainActivity.CurrentUser, follower)

    }

    // The follower's followerId must be non-null, or the !! throws before the controller is
    // called.
    fun forceUnfollowUser(follower: Follow, currentUserId: String){
        showProgressBar()
        subscriberController.forceUnfollow(this, firebaseDatabase, follower!!.followerId!!, currentUserId)
    }

    // Removes the first matching id from the local list and then writes the whole array back, so
    // the stored array becomes exactly the local copy: [a, b, c] minus b is written as [a, c]. An
    // id not in the group writes nothing.
    fun deleteMemberFromGroup(followerId: String){
        showProgressBar()
        if (selectedGroupId.isNullOrEmpty())
            return

            val updatedGroup = listGroupFinal.firstOrNull { it.uid == selectedGroupId }

        updatedGroup?.let {
            if (it.usersId!!.size > 0){
                val removeItem = it.usersId!!.firstOrNull() {it == followerId }
                removeItem?.let {
                    val indexItem = updatedGroup.usersId!!.indexOf(removeItem)
                    updatedGroup!!.usersId!!.removeAt(indexItem)

                    firebaseDatabase.collection(BRANCHES.USER_GROUPS).document(updatedGroup.uid!!)
                            .update("usersId", updatedGroup?.usersId)
                            .addOnSuccessListener {

                                // The selected group is looked up again on success before the
                                // member view and count are refreshed.
                                val group = listGroupFinal.firstOrNull { it.uid == selectedGroupId }
                                group?.let{

                                    hideProgressBar()

                                    showEmptyViewListGroup(false, updatedGroup.usersId as ArrayList<String>, listGroupFinal.size - 1)
                                    adapterGroups!!.setNumberOfMembersGroup(updatedGroup.usersId!!.size)

                                }



                            }
                            .addOnFailureListener {

                                hideProgressBar()

                            }


                }
            }


        }
    }


    // Opens HomeProfile with the uid under the "userId" extra; any exception from starting it is
    // only printed.
    fun showProfile(uid: String) {
        try {
            val intent = Intent(this, HomeProfile::class.java)
            intent.putExtra("userId", uid)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    // Setting the text emits on the search stream, but an empty box is under two characters, so no
    // search runs.
    fun setEmptyUsername() {
        my_world_username_edittext.setText("")
    }

    // Restores whichever base list was active: all subscribers, or the group view with the current
    // members.
    fun removeUsernameButtonClick() {
        setEmptyUsername()
        clearSearchForNewSearch()
        if (selectedGroupId == "")
            initAllSubscriberAdapter()
        else refreshSubscribersAdapter(listMembersofGroup)
    }

    // The base list is rebuilt only at exactly two characters, the moment a new search starts:
    // typing "a", "ab", "abc" rebuilds once, at "ab". The controller's previous results are
    // emptied every time.
    fun clearSearchForNewSearch() {
        if (my_world_username_edittext.text!!.length == 2){
            if (selectedGroupId == "")
                initAllSubscriberAdapter()
            else refreshSubscribersAdapter(listMembersofGroup)



        }

        subscriberController.listSearch.clear()
    }


    // listSearch must be an ArrayList at runtime for the casts below. A non-empty result replaces
    // the visible list with only the matches; an empty result falls back to the full list of the
    // active mode.
    fun setSearchResult(listSearch: List<Follow>){

        Log.i("search result", ""+listSearch)

        hideProgressBar()



        if (selectedGroupId == "") {
            if (listSearch.size > 0) {
                val search = listSearch as ArrayList<Follow>

                // A fresh adapter holds only the matches; the accumulated pages stay in
                // listSubscribers for when the search is cleared.
                all_subscribers_recyclerview = findViewById<RecyclerView>(R.id.all_subscribers_recyclerview)
                subscribers_recyclerview.visibility = View.GONE
                all_subscribers_recyclerview!!.visibility = View.VISIBLE
                adapterAllSubscribers = AllSubscribersAdapter(this)
                layoutManagerAllSubscribers = CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false)
                all_subscribers_recyclerview!!.adapter = adapterAllSubscribers
                all_subscribers_recyclerview!!.layoutManager = layoutManagerAllSubscribers
                adapterAllSubscribers.setAll(search)



            } else
                initAllSubscriberAdapter()








        } else {
            if (listSearch.size > 0) {
                val search = listSearch as ArrayList<Follow>


                subscribers_recyclerview.visibility = View.VISIBLE
                all_subscribers_recyclerview!!.visibility = View.GONE
                all_subscribers_recyclerview!!.visibility = View.GONE
                subscribers_recyclerview.visibility = View.VISIBLE

                // In group mode the matches are shown together with the current group members.
                adapterSubscribers = SubscribersAdapter(this, search, listMembersofGroup)
                layoutManagerSubscribers = CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false)
                subscribers_recyclerview.adapter= adapterSubscribers
                subscribers_recyclerview.layoutManager = layoutManagerSubscribers
            } else {

                refreshSubscribersAdapter(listMembersofGroup)
            }




        }



    }






    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }




    // Loads one user document per id in parallel. Responses can finish in any order, so usersList
    // follows completion order, not the order of usersIds. The list is built only in the callback
    // whose count reaches usersIds.size. With three ids, the third counted response triggers the
    // build.
    fun getMembersGroupList(usersIds: List<String>, position: Int) {
        // Each call creates its own followersList, and every callback closes over this call's
        // lists and counter.
        val followersList = ArrayList<Follow>()
        followersList.clear()
        val usersList = ArrayList<User>()

        listMembersDetails.clear()
        // Firestore delivers these listeners on the main thread, so the shared counter is not
        // updated concurrently.
        var usersIdCount = 0
        for (i in 0 until usersIds.size) {

            firebaseDatabase.collection(BRANCHES.USERS)
                    .document(usersIds.get(i))
                    .get()
                    .addOnCompleteListener {
                        val user = if (it.isSuccessful) it.result!!.toObject(User::class.java) else null
                        // Every response advances the count; a failed fetch or a missing document
                        // just adds no member.
                        usersIdCount ++
                        user?.let {
                            usersList.add(user)

                        }


                        if (usersIdCount == usersIds.size){
                            // keep only one entry per user uid
                            listMembersDetails = usersList.distinctBy { it.uid } as ArrayList<User>
                            for (i in listMembersDetails.indices) {
                                val userDetails = listMembersDetails[i]
                                userDetails?.let{

                                    // Each fetched user becomes a Follow row with type 2, built
                                    // from the uid, username, name, thumbnail and certification
                                    // flag.
                                    val member = Follow("", userDetails.uid,"", userDetails.username, userDetails.name, userDetails.avatarThumbnail, userDetails.isCertified)
                                    member.type = 2

                                    followersList.add(member)



                                }



                            }



                           // if all follower details from final list of usersIds successfully download and add to followersList before showing members of group
                            if (followersList.size == (listMembersDetails.size)){
                                hideProgressBar()

                                refreshSubscribersAdapter(followersList)



                            } else hideProgressBar()



                        }




                    }


        }


    }






    // A non-empty list replaces listMembersofGroup and rebuilds the member strip; null or empty
    // leaves the strip as it was. In every case it then switches to the group-filtered list,
    // rebuilt with all loaded subscribers and the given member list, which may be null.
    // all_subscribers_recyclerview must already be set.
    fun refreshSubscribersAdapter(listMembersDetails: ArrayList<Follow>?){
        if (listMembersDetails != null && listMembersDetails.size > 0){
           listMembersofGroup = listMembersDetails
           adapterMembersGroup = GroupMembersAdapter(this)
           layoutManagerMembersGroup = CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false)
            groupMembers_recyclerview.adapter = adapterMembersGroup
            groupMembers_recyclerview.layoutManager = layoutManagerMembersGroup
            adapterMembersGroup!!.setAll(listMembersDetails)
        }

        all_subscribers_recyclerview!!.visibility = View.GONE
        subscribers_recyclerview.visibility = View.VISIBLE
            adapterSubscribers = SubscribersAdapter(this, subscribersList, listMembersDetails)
            layoutManagerSubscribers = CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false)
            subscribers_recyclerview.adapter = adapterSubscribers
            subscribers_recyclerview.layoutManager = layoutManagerSubscribers



    }


    fun removeUser(followerId: String) {

    }
}
