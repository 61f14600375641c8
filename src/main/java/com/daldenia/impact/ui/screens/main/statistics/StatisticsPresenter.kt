/*
 * Loads statistics for currentUserId as soon as the presenter is built and sends them to the view
 * through viewState. Three requests start in init: a one-shot Firestore lookup of the user
 * document, a live Realtime Database listener on counters/totalFollowers/<id>, and a one-shot
 * Firestore query for follower records dated from a week back. followersListener holds the live
 * listener so that onDestroy can detach it from the same path.
 */
package com.daldenia.impact.ui.screens.main.statistics

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import java.util.Calendar
import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class StatisticsPresenter(
        val currentUserId: String,
        val database: FirebaseFirestore
) : MvpPresenter<StatisticsView>() {

  private var user: User? = null

  private var followersListener: ValueEventListener? = null

  // One week ago
  val date: Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }


  init {
    database.collection(BRANCHES.USERS)
        .whereEqualTo("uid", currentUserId)
        .limit(1)
        .get().addOnSuccessListener {
          // If no document matches, the result is null and setUser is not called.
          val user = it.documents.firstOrNull()?.toObject(User::class.java)

          user?.let { viewState.setUser(it) }
        }

    followersListener = FirebaseDatabase.getInstance().reference
      .child("counters")
      .child("totalFollowers")
      .child(currentUserId)
      .addValueEventListener(object : ValueEventListener {
        override fun onDataChange(data: DataSnapshot) {
          // A missing counter reads as 0; otherwise the stored Long is narrowed to Int, so 42L
          // becomes 42.
          viewState.setFollowers(data.value?.let { it as Long }?.toInt() ?: 0)
        }

        override fun onCancelled(error: DatabaseError) {

        }
      })


    val newFollowersQuery = database.collection(BRANCHES.FOLLOWERS)
            .whereEqualTo("userId", currentUserId)

    newFollowersQuery
      .whereGreaterThanOrEqualTo("date", date.time)
      .get().addOnSuccessListener {
        // The count shown is the number of documents that match both the userId and the date
        // bound.
        viewState.setCountOfNewFollowers(it.documents.size.toString())
      }
  }

  override fun onDestroy() {
    FirebaseDatabase.getInstance().reference.child("counters").child("totalFollowers").child(currentUserId)
      .removeEventListener(followersListener!!)
    super.onDestroy()
  }
}
