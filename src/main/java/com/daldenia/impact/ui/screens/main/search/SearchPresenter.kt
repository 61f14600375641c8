package com.daldenia.impact.ui.screens.main.search

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BasePresenter
import moxy.InjectViewState

/**
 * Looks people up by the start of their username for SearchFragment. The signed-in user is left
 * out of the results.
 */
@InjectViewState
class SearchPresenter(
    auth: FirebaseAuth,
    database: FirebaseFirestore
) : BasePresenter<SearchView>(auth, database) {

    override fun onBackPressed() {
        viewState.popFragment()
    }

    /**
     * Users whose username starts with the given text, at most SIZE_OF_PAGE of them, in username
     * order ("\uf8ff" closes the prefix range).
     */
    fun getListOfUsers(username: String) {
        viewState.loaderIn()
        database.collection(BRANCHES.USERS)
            .orderBy("username")
            .startAt(username)
            .endAt(username + "\uf8ff")
            .limit(SIZE_OF_PAGE)
            .get()
            .addOnSuccessListener { snapshot ->
                val users = snapshot.toObjects(User::class.java).filter { it.uid != auth.currentUser?.uid }
                viewState.loaderOut()
                viewState.setUsers(users)
            }
            .addOnFailureListener { exception ->
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)
                viewState.loaderOut()
            }
    }

    /**
     * The list is emptied before a new search starts from a two-letter prefix.
     */
    fun clearSearchForNewSearch() {
        viewState.dropSearchList()
    }

    fun clearSearchField() {
        viewState.clearSearchViewAndDropSearch()
        viewState.dropSearchList()
    }

    companion object {
        private const val SIZE_OF_PAGE = 30L
    }
}
