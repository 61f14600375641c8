/*
 * Runs the people search screen: text typed into the username field is debounced and sent to
 * SearchPresenter, which answers through the SearchView callbacks that fill or change
 * UserSearchAdapter. The adapter and the text subscription are created in setUp, so presenter
 * callbacks that touch the adapter must not arrive before setUp has run. showProfile and
 * tryToContact take a user id and start HomeProfile or MessageActivity. tryToContact opens the
 * chat only after two Firestore queries on the blocked-users collection both come back empty. The
 * Firestore and Auth instances are injected in init, and providePresenter then hands them to the
 * presenter.
 */
package com.daldenia.impact.ui.screens.main.search

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.jakewharton.rxbinding2.widget.RxTextView
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.showKeyboard
import com.daldenia.impact.R
import com.daldenia.impact.di.Injector
import com.daldenia.impact.helper.CustomLinearLayoutManager
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Named

import kotlinx.android.synthetic.main.fragment_search_people.view.*

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class SearchFragment : BaseFragment(), SearchView {
    @Inject
    @field:Named("Database")
    lateinit var database: FirebaseFirestore

    @Inject
    @field:Named("Auth")
    lateinit var auth: FirebaseAuth

    @InjectPresenter
    lateinit var presenter: SearchPresenter

    lateinit var layoutManagerUsers: CustomLinearLayoutManager
    /**
     * Only newInstance sets this field, so a fragment built any other way throws when popFragment
     * reads it, and popFragment catches that and reports it.
     */
    lateinit var fragmentController: MainFragmentController

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_people
    }

    override fun needProgress(): Boolean {
        return false
    }

    /**
     * Assigned in initRecyclerView, which setUp calls.
     */
    lateinit var adapterSearch: UserSearchAdapter

    override fun updateView() {
    }

    /**
     * Both this callback and updateCommonUser refresh the adapter row that matches the given id.
     */
    override fun updateFollowUser(userId: String) {
        adapterSearch.updateUser(userId)
    }

    override fun updateCommonUser(userId: String) {
        adapterSearch.updateUser(userId)
    }

    override fun addUsers(users: List<User>) {
        adapterSearch.addAll(users)
    }

    override fun dropSearchList() {
        adapterSearch.removeAll()
    }

    /**
     * Sorting by isCertified puts false first, and reversing then puts certified users on top. For
     * [A(false), B(true), C(false)], the stable sort gives [A, C, B] and the reversal gives [B, C,
     * A], so the order inside each group is also flipped.
     */
    override fun setUsers(users: List<User>) {
        val list = users
            .sortedWith(compareBy({ it.isCertified }))
            .reversed()
        adapterSearch.setAll(list)
    }

    override fun popFragment() {
        try {
            this.fragmentController.popFragment()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun clearSearchViewAndDropSearch() {
        // The empty text this emits reaches the debounced subscriber with length 0, which matches
        // neither branch, so no query is sent.
        view!!.search_username_edittext.setText("")
    }

    @ProvidePresenter
    fun providePresenter(): SearchPresenter {
        // Uses the fields set by the injection in init.
        return SearchPresenter(auth, database)
    }

    lateinit var dialog: AlertDialog

    override fun setUp(view: View) {
        view.apply {
            toolbar_back_imageview.setOnClickListener { popFragment() }
            if (MainActivity.isMessaging) {
                toolbarTitleViewT.text = getString(R.string.chat)
            } else {
                toolbarTitleViewT.text = getString(R.string.search)
            }
            search_clear_image.setOnClickListener {
                presenter.clearSearchField()
            }
        }
        initRecyclerView(view)
        view.search_username_edittext.requestFocus()
        showKeyboard()
        // Searches once typing pauses; a query of exactly two characters restarts the search
        RxTextView.textChanges(view.search_username_edittext)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The length check uses the untrimmed text, but the query is trimmed. For "ab "
                // (length 3), the query sent is "ab". Lengths 0 and 1 send nothing and leave the
                // current list as it is.
                if (view.search_username_edittext.text!!.length > 2) {
                    presenter.getListOfUsers(it.toString().trim())
                } else if (view.search_username_edittext.text!!.length == 2) {
                    presenter.clearSearchForNewSearch()
                    presenter.getListOfUsers(it.toString().trim())
                }
            }
    }

    private fun initRecyclerView(view: View) {
        adapterSearch = UserSearchAdapter(this@SearchFragment)
        layoutManagerUsers = CustomLinearLayoutManager(
            context,
            RecyclerView.VERTICAL, false
        )
        view.search_recyclerview.run {
            adapter = adapterSearch
            layoutManager = layoutManagerUsers
        }
    }

    override fun loaderIn() {
        // Each call builds a new dialog and replaces the field. loaderOut hides whichever dialog
        // was stored last, and it needs loaderIn to have run first because the field is lateinit.
        dialog = AlertDialog.Builder(context!!)
            .setView(
                LayoutInflater.from(context!!).inflate(R.layout.dialog_progress, null, false)
            ).create()
        // Makes the window clear so only the inflated progress layout shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    override fun loaderOut() {
        dialog.hide()
    }

    fun showToast() {
        val toastCenter =
            Toast.makeText(context, getString(R.string.cannot_be_contacted), Toast.LENGTH_SHORT)
        toastCenter.setGravity(Gravity.CENTER, 0, 0)
        toastCenter.show()
    }

    // Opens the chat only if neither user has blocked the other
    fun tryToContact(uidContacted: String) {
        // Builds a key for the pair that does not depend on who starts the contact. The ids are
        // sorted and joined with dashes, so "b7" and "a3" give "a3-b7-" and then "a3-b7".
        val users = arrayListOf<String>()
        users.add(uidContacted)
        users.add(auth.uid!!)
        users.sort()
        var usersConcatenated = ""
        users.forEach {
            usersConcatenated += "$it-"
        }
        if (usersConcatenated.endsWith("-")) {
            usersConcatenated = usersConcatenated.substring(0, usersConcatenated.length - 1)
        }
        // The first query finds records for this pair where the current user is in usersBlocked.
        // The second query, run only if the first is empty, finds records where the contacted user
        // is. A hit in either one shows the toast.
        database
            .collection(BRANCHES.USER_BLOCKED)
            .whereEqualTo("usersConcatenated", usersConcatenated)
            .whereArrayContains("usersBlocked", auth.uid!!)
            .get()
            .addOnSuccessListener {
                if (it.isEmpty)
                    database
                        .collection(BRANCHES.USER_BLOCKED)
                        .whereEqualTo("usersConcatenated", usersConcatenated)
                        .whereArrayContains("usersBlocked", uidContacted)
                        .get()
                        .addOnSuccessListener {
                            if (it.isEmpty) {
                                val intent = Intent(context, MessageActivity::class.java)
                                intent.putExtra("userId", uidContacted)
                                startActivity(intent)
                            } else {
                                showToast()
                            }
                        }
                else showToast()
            }
    }

    override fun onBackPressed(): Boolean {
        // Hides the keyboard before the base class handles the back press.
        hideKeyboard()
        return super.onBackPressed()
    }

    private fun calculateNoOfColumns(sizeOfViewInDp: Float): Int {
        val displayMetrics = context?.resources?.displayMetrics ?: return 1
        // The density cancels out, so the result is widthPixels / sizeOfViewInDp, truncated. For
        // example, 1080 and 120 give 9. A detached fragment gets 1.
        val noOfColumns = displayMetrics.widthPixels.toFloat() / displayMetrics.density / (sizeOfViewInDp / displayMetrics.density)
        return noOfColumns.toInt()
    }

    fun showProfile(uid: String) {
        val intent = Intent(context, HomeProfile::class.java)
        intent.putExtra("userId", uid)
        startActivity(intent)
    }

    companion object {
        const val TAG: String = "SEARCH_FRAGMENT"
        /**
         * Sets fragmentController before the fragment is added, so popFragment can use it.
         */
        fun newInstance(fragmentController: MainFragmentController) = SearchFragment().apply {
            this.fragmentController = fragmentController
        }
    }

    /**
     * Injection runs at construction, so database and auth are set before Moxy calls
     * providePresenter.
     */
    init {
        Injector.appComponent.inject(this)
    }
}
