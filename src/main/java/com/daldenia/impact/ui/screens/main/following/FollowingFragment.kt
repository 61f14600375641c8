/*
 * Shows a searchable, paginated list of users and forwards user actions to FollowingPresenter,
 * which sends results back through the FollowingView callbacks that update UserFollowingAdapter.
 * setUp builds a progress dialog, wires a debounced username search, the list and its scroll
 * pagination, and then requests the first users. Loading state is shared with the scroll listener:
 * loadMoreItems sets isLoading, and the presenter clears it through setLoadingToFalse. Navigation
 * goes through a MainFragmentController that must be assigned through newInstance.
 */
package com.daldenia.impact.ui.screens.main.following

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.jakewharton.rxbinding2.widget.RxTextView
import com.daldenia.impact.R
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.di.Injector
import com.daldenia.impact.helper.CustomLinearLayoutManager
import com.daldenia.impact.helper.PaginationScrollListener
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Named

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class FollowingFragment : BaseFragment(), FollowingView {

    companion object {
        const val TAG = "FOLLOWING_FRAGMENT"

        /**
         * Sets the controller on the new instance; a fragment built any other way leaves it
         * unassigned, and the navigation methods below then catch and log the resulting error.
         */
        fun newInstance(fragmentController: MainFragmentController) = FollowingFragment().apply {
            this.fragmentController = fragmentController
        }
    }


    @Inject
    @Named("CurrentUserId")
    lateinit var currentserId: String

    @Inject
    @Named("Database")
    lateinit var database: FirebaseFirestore

    @InjectPresenter
    lateinit var presenter: FollowingPresenter

    lateinit var adapterUsers: UserFollowingAdapter
    lateinit var layoutManagerUsers: CustomLinearLayoutManager
    lateinit var dialog: AlertDialog
    lateinit var fragmentController: MainFragmentController
    /**
     * Injecting during construction ensures currentserId and database are set before Moxy calls
     * providePresenter; clearComponent releases the same component.
     */
    init {
        Injector.plusTweetComponent().inject(this)
    }

    /**
     * Paging flags read by the scroll listener in initUsersRecyclerView; isLoading becomes true
     * when more items are requested and becomes false again only when the presenter calls
     * setLoadingToFalse.
     */
    var isLoading = false
    var isLastPage = false

    override fun getLayoutId() = R.layout.fragment_following

    override fun loaderIn() {
        dialog.show()
    }

    override fun loaderOut() {
        // Exceptions from hiding the dialog are only printed, so a failed hide never reaches the
        // presenter.
        try {
            dialog.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setEmptyUsername() {
        // view!! requires the fragment's view to exist; clearing the text also feeds the debounced
        // search in setUp, so once 200 ms pass without further typing the presenter receives an
        // empty query.
        val editText = view!!.findViewById<TextInputEditText>(R.id.following_username_edittext)
        editText.run { setText("") }
    }

    override fun addToStartUsers(users: List<User>) {
        adapterUsers.addAllToStart(users)
    }

    override fun removeUser(userId: String) {
        adapterUsers.remove(userId)
    }

    override fun addUsers(users: List<User>) {
        adapterUsers.addAll(users)
    }

    override fun setUsers(users: List<User>) {
        adapterUsers.setAll(users)
    }

    override fun showStatisticsFragment() {
        // Navigation failures, including an unassigned fragmentController, are printed and
        // reported to Crashlytics instead of crashing.
        try {
            fragmentController.showStatisticsFragment()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun setLoadingToFalse() {
        isLoading = false
    }

    override fun updateView() {

    }

    override fun popFragment() {
        try {
            fragmentController.popFragment()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    override fun needProgress(): Boolean {
        return true
    }

    override fun clearComponent() {
        Injector.clearTweetComponent()
    }

    /**
     * Moxy calls this through the generated binder to create the presenter with the injected user
     * id and database.
     */
    @ProvidePresenter
    fun providePresenter() = FollowingPresenter(currentserId, database)

    override fun setUp(view: View) {
        val toolbarBackButton = view.findViewById<AppCompatImageView>(R.id.toolbar_back_imageview)
        toolbarBackButton.setOnClickListener {
            hideKeyboard(this)
            presenter.onBackIconPressed(context!!)
        }
        view.findViewById<View>(R.id.toolbar_statistics_imageview).setOnClickListener {
            presenter.onStatisticsIconPressed()
        }
        // loaderIn and loaderOut dereference dialog, so it is built before any presenter request
        // in this method.
        val dialogBuilder = AlertDialog.Builder(context!!)
        dialogBuilder.setView(LayoutInflater.from(context!!).inflate(R.layout.dialog_progress, null, false))
        dialog = dialogBuilder.create()
        with(dialog.window!!) {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.show()

        // Each text change restarts a 200 ms timer, and only the last text reaches getListUsers,
        // trimmed and on the main thread. For example, typing "ann " quickly sends one query,
        // "ann".
        RxTextView.textChanges(view.findViewById<TextInputEditText>(R.id.following_username_edittext))
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { username ->
                presenter.getListUsers(username.toString().trim())
            }
        initUsersRecyclerView(view)
        val clearImage = view.findViewById<AppCompatImageView>(R.id.following_clear_image)
        clearImage.setOnClickListener {
            presenter.removeUsernameButtonClick()
        }
        sizeOfActionButton = resources.getDimension(R.dimen.size_of_action_buttons)
        // Runs last, so the adapter already exists when results arrive through setUsers or
        // addUsers.
        presenter.getAllUsers(0)
    }




    private var keyboardVisible = false
    private val handler by lazy { Handler() }
    private var sizeOfActionButton = 0f
    /**
     * The keyboard listener is added here and removed in onPause, so it only runs while the
     * fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        view?.viewTreeObserver?.addOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener)
    }

    override fun onPause() {
        super.onPause()
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener)
    }

    // Treats the keyboard as visible when it covers more than 15% of the root view height
    private val mLayoutKeyboardVisibilityListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Example: a root height of 2000 px and a visible frame bottom of 1400 px give
        // keypadHeight 600, which is above 300, so the keyboard counts as visible. A null view
        // leaves both values at 0 and yields false.
        val rect = Rect()
        view?.getWindowVisibleDisplayFrame(rect)
        val screenHeight: Int = view?.rootView?.height ?: 0
        val keypadHeight = screenHeight - rect.bottom
        keyboardVisible = keypadHeight > screenHeight * 0.15
    }

    private fun initUsersRecyclerView(view: View) {
        // The adapter holds this fragment, which exposes removeFollowing and showProfile as public
        // methods.
        adapterUsers = UserFollowingAdapter(this@FollowingFragment)
        layoutManagerUsers = CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.following_user_recyclerview).run {
            adapter = adapterUsers
            layoutManager = layoutManagerUsers
        }

        adapterUsers.onClickUnfollow =
            View.OnClickListener {

            }


        // The overrides read the fragment's fields directly, so the listener always sees the
        // current isLoading and isLastPage values.
        view.findViewById<RecyclerView>(R.id.following_user_recyclerview).addOnScrollListener(object : PaginationScrollListener(
            layoutManagerUsers
        ) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                isLoading = true
                getMoreItems()
            }
        })
    }

    fun getMoreItems() {
        presenter.getFollowing()
    }

    fun removeFollowing(userId: String) {
        presenter.removeFollowing(userId)
    }

    /**
     * Opens the profile for uid through the controller, with the same error handling as the other
     * navigation methods.
     */
    fun showProfile(uid: String){
        try {
            fragmentController.showProfileFragment(uid)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
