/*
 * Shows the my-world screen: a vertical, paginated list of users filtered by a debounced username
 * field, and a horizontal list of groups that is hidden while the soft keyboard is up. The
 * fragment wires views and forwards input to MyWorldPresenter, which calls back through the
 * MyWorldView methods to fill, update or trim the two adapters. Dependencies are injected in the
 * init block, before Moxy asks providePresenter to build the presenter from the injected user id
 * and database. setUp must run before any view callback arrives, since it creates both adapters
 * that those callbacks write to.
 */
package com.daldenia.impact.ui.screens.main.myworld

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.jakewharton.rxbinding2.widget.RxTextView
import com.daldenia.impact.R
import com.daldenia.impact.di.Injector
import com.daldenia.impact.getStringWithTrim
import com.daldenia.impact.helper.CustomLinearLayoutManager
import com.daldenia.impact.helper.PaginationScrollListener
import com.daldenia.impact.hideGONE
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.model.Group
import com.daldenia.impact.model.User
import com.daldenia.impact.show
import com.daldenia.impact.showKeyboard
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.DialogInterface
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import kotlinx.android.synthetic.main.fragment_my_world.*
import kotlinx.android.synthetic.main.fragment_my_world.view.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class MyWorldFragment : BaseFragment(), MyWorldView {

    /**
     * The id and the Firestore instance are read only by providePresenter, to build the presenter.
     */
    @Inject @Named("CurrentUserId") lateinit var currentserId: String
    @Inject @Named("Database") lateinit var database: FirebaseFirestore
    @InjectPresenter lateinit var presenter: MyWorldPresenter

    /**
     * Set only by newInstance; if it is never set, the navigation methods below catch the access
     * exception and report it instead of crashing.
     */
    lateinit var fragmentController: MainFragmentController

    lateinit var adapterUsers: UserWorldAdapter
    lateinit var adapterGroups: GroupWorldAdapter

    lateinit var layoutManagerUsers: CustomLinearLayoutManager
    lateinit var layoutManagerGroup: LinearLayoutManager

    /**
     * Last keyboard state seen by the layout listener, so the show and hide handlers run only on a
     * change.
     */
    private var keyboardVisible = false
    private var isNeedShowBucket = false

    /**
     * Pagination flags read by the scroll listener; isLoading goes true when a page is requested
     * and back to false only when the presenter calls setLoadingToFalse, so no second page is
     * asked for until the presenter answers.
     */
    var isLoading = false
    var isLastPage = false

    private var sizeOfActionButton = 0f

    private var isDeletingUser = false
    private var isAddedUserToGroup = false
    private var enableDragAndDropToGroup = true

    companion object {
        const val TAG = "MY_WORLD_FRAGMENT"

        fun newInstance(fragmentController: MainFragmentController): MyWorldFragment {
            val fragment = MyWorldFragment()
            fragment.fragmentController = fragmentController
            return fragment
        }
    }

    /**
     * Built on first use; the click listeners that first touch it run on the main thread, so
     * delayed posts run there too.
     */
    val handler: Handler by lazy {  Handler()  }




    override fun setLoadingToFalse() {isLoading=false}
    override fun activateDeleteUserFromGroup() {isDeletingUser=false}
    override fun updateGroup(group: Group) { adapterGroups.updateItem(group) }
    override fun activateAddUserToGroup() { isAddedUserToGroup=false }
    override fun updatePickedGroup(position: Int) { adapterGroups.updatePickedGroup(position) }
    override fun updateAllUsersGroup(group: Group) {adapterGroups.updateAllUsersGroup(group) }
    /**
     * Each group goes through updateItem, the same path as a single group update.
     */
    override fun addGroups(list: List<Group>) {list.forEach { adapterGroups.updateItem(it) }}
    override fun removeGroup(groupId: String) {adapterGroups.remove(groupId)}
    override fun setEmptyUsername() { my_world_username_edittext.setText("") }
    override fun addToStartUsers(users: List<User>) {adapterUsers.addAllToStart(users)}
    override fun updateView() {}
    override fun removeUser(userId: String) {adapterUsers.remove(userId)}

    override fun addUsers(users: List<User>) {
        adapterUsers.addAll(users)
    }

    override fun needProgress() = true
    override fun getLayoutId() = R.layout.fragment_my_world

    /**
     * Replaces the whole list, unlike addUsers, which appends a page, and addToStartUsers, which
     * prepends.
     */
    override fun setUsers(users: List<User>) {
        adapterUsers.setAll(users)
    }

    /**
     * Wires the toolbar, search field, both lists and the clear button, then asks the presenter
     * for the first page of users and for the groups; the adapters already exist by the time those
     * loads answer.
     */
    override fun setUp(view: View) {

        view.toolbar_back_imageview.setOnClickListener { presenter.onBackIconPressed() }
        // The statistics icon opens the create-group dialog, not the statistics screen.
        view.toolbar_statistics_imageview.setOnClickListener { createDialog() }

        // Each change waits for 200 ms without typing before the trimmed text goes to the
        // presenter, so typing "anna" quickly sends one query rather than four.
        RxTextView.textChanges(view.my_world_username_edittext)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { presenter.getListUsersOfCurrentGroup(it.toString().trim()) }

        initUsersRecyclerView(view)
        initGroupRecyclerView(view)

        view.my_world_clear_image.setOnClickListener{
            presenter.removeUsernameButtonClick()
        }

        sizeOfActionButton = resources.getDimension(R.dimen.size_of_action_buttons)
        // Index 0 asks for the first page; later pages come through getMoreItems.
        presenter.getAllUsers(0)
        presenter.getGroups()

    }

    private fun showDeleteGroupDialog(){
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    presenter.deleteGroup()
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }
            }
        }
        AlertDialog.Builder(context!!)
                .setMessage("Do you really want to delete this group?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show()
    }

    /**
     * Builds a dialog with a transparent background from dialog_enter_name, raises the keyboard
     * for it, and sends a trimmed, non-empty name to presenter.createGroup.
     */
    private fun createDialog() {
        val builder = AlertDialog.Builder(context!!)
        val inflater = LayoutInflater.from(context)
        val viewInflated = inflater.inflate(R.layout.dialog_enter_name, null, false)
        builder.setView(viewInflated)

        val edittext: TextInputEditText = viewInflated.findViewById(R.id.dialog_create_group_edittext)
        val btnCancel: View = viewInflated.findViewById(R.id.dialog_cancel_create_group_button)
        val btnSubmit: AppCompatButton = viewInflated.findViewById(R.id.dialog_create_group_button)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        btnSubmit.setOnClickListener {
            // Input of only spaces trims to empty and is rejected with an error; the dialog stays
            // open so the user can retry.
            if(edittext.getStringWithTrim().isEmpty()){
                showError("Enter valid name")
            } else {
                presenter.createGroup(edittext.getStringWithTrim())
                dialog.dismiss()
                // Hiding the keyboard is posted 150 ms later, so it runs after the dismiss instead
                // of in the same click.
                handler.postDelayed({ hideKeyboard(this) }, 150)
            }
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
            handler.postDelayed({ hideKeyboard(this) }, 150)
        }

        showKeyboard(this)

    }

    /**
     * The layout listener is attached only while the fragment is resumed, so keyboard detection
     * and the group-list toggling stop while it is paused.
     */
    override fun onResume() {
        super.onResume()
        view?.viewTreeObserver?.addOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener)
    }

    override fun onPause() {
        super.onPause()
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener)
    }

    // The keyboard counts as shown when it covers more than 15% of the root view height.
    private val mLayoutKeyboardVisibilityListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        view?.getWindowVisibleDisplayFrame(rect)
        // Example: with a root height of 2000 and a visible-frame bottom of 1200, the difference
        // is 800, which exceeds 300, so the keyboard counts as shown; a bottom of 1950 gives 50,
        // which counts as hidden. With no view, both values are 0 and the keyboard counts as
        // hidden.
        val heightDiff = view?.rootView?.height?.minus(rect.bottom) ?: 0
        val screenHeight = view?.rootView?.height ?: 0
        val isKeyboardVisible = heightDiff > screenHeight * 0.15

        // The handlers fire only on a transition, not on every layout pass.
        if (keyboardVisible != isKeyboardVisible) {
            if (isKeyboardVisible) onKeyboardShown() else onKeyboardHidden()
        }
        keyboardVisible = isKeyboardVisible
    }

    private fun onKeyboardShown() {
        my_world_group_recyclerview.hideGONE()
    }

    private fun onKeyboardHidden() {
        my_world_group_recyclerview?.show()
    }

    /**
     * The pagination listener gets the same CustomLinearLayoutManager as the list, so it reads
     * scroll position from the manager that lays out these rows.
     */
    private fun initUsersRecyclerView(view: View) {
        adapterUsers = UserWorldAdapter(this)
        layoutManagerUsers = CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.my_world_user_recyclerview)
        recyclerView.adapter = adapterUsers
        recyclerView.layoutManager = layoutManagerUsers

        view.findViewById<RecyclerView>(R.id.my_world_user_recyclerview)
                .addOnScrollListener(object : PaginationScrollListener(layoutManagerUsers) {
                    override fun isLastPage() = isLastPage
                    override fun isLoading() = isLoading
                    // isLoading is set before the request, so further scroll events ask for
                    // nothing more until setLoadingToFalse is called.
                    override fun loadMoreItems() {
                        isLoading = true
                        getMoreItems()
                    }
                })
    }

    /**
     * The next page comes from presenter.getFollowers, which takes no page index.
     */
    fun getMoreItems(){
        presenter.getFollowers()
    }


    private fun initGroupRecyclerView(view: View) {
        // Taps on a group go straight to presenter.onGroupClick with the clicked item.
        adapterGroups = GroupWorldAdapter().apply { onGroupClickListener = {presenter.onGroupClick(it)}}
        layoutManagerGroup = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.my_world_group_recyclerview)
        recyclerView.adapter = adapterGroups
        recyclerView.layoutManager = layoutManagerGroup
    }

    /**
     * Navigation failures, including a fragmentController that was never set, are printed and sent
     * to Crashlytics instead of being thrown.
     */
    fun showProfile(uid: String){
        try{
            fragmentController.showProfileFragment(uid)
        }catch (e: Exception){
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Runs at construction, before Moxy calls providePresenter, so currentserId and database are
     * already set when they are read there.
     */
    init {
        Injector.plusTweetComponent().inject(this)
    }

    override fun popFragment() {
        try{
            fragmentController.popFragment()
        }catch (e: Exception){
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    @ProvidePresenter
    fun providePresenter(): MyWorldPresenter {
        return MyWorldPresenter(currentserId, database)
    }

    /**
     * Releases the component opened by plusTweetComponent in init.
     */
    override fun clearComponent() { Injector.clearTweetComponent() }

    override fun showStatisticsFragment() {
        try{ fragmentController.showStatisticsFragment()
        }catch (e: Exception){
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
