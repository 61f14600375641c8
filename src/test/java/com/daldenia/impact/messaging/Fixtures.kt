/*
 * Top-level helpers shared by the messaging tests. They seed chat documents, read Firestore and
 * the Realtime Database back synchronously, find started activities and dialogs, and click views.
 * Each read registers a listener and then idles, so the result is only filled if the listener
 * fired during that idle; a missing document and a read that never completed look the same.
 * RxClock swaps RxJava's computation scheduler for a clock the test advances by hand.
 */
package com.daldenia.impact.messaging

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import java.util.concurrent.TimeUnit

/** chats/[id] between [me] and [other], as the app writes it. */
internal fun chat(id: String, me: String, other: String, last: String, lastBy: String, pending: Boolean, date: Date = Date(), archived: Boolean = false) {
    // Sorting makes the stored ids independent of argument order: me "b" and other "a" give users
    // [a, b] and usersConcatenated "a-b".
    val users = listOf(me, other).sorted()
    db.document("chats/$id").set(mapOf("users" to users, "usersConcatenated" to users.joinToString("-"),
        "ownerId" to lastBy, "lastMessage" to last, "lastMessageUserId" to lastBy, "lastMessageDate" to date, "isArchived" to archived,
        "isPendingApproval" to pending, "isGroupChat" to false, "usersWhoHaveMuted" to listOf<String>()))
    idle()
}

/** The next activity [from] started of class [cls], skipping others it started before. */
internal fun started(from: Activity, cls: Class<*>): Intent =
    generateSequence { shadowOf(from).nextStartedActivity }.first { it.component!!.className == cls.name }

internal fun doc(path: String): Map<String, Any?> {
    var data: Map<String, Any?>? = null
    db.document(path).get().addOnSuccessListener { data = it.data }
    idle()
    // Empty map when the document doesn't exist (data is null) or when the read didn't finish
    // during idle.
    return data ?: emptyMap()
}

internal fun docs(collection: String): Map<String, Map<String, Any?>> {
    val result = LinkedHashMap<String, Map<String, Any?>>()
    // The LinkedHashMap keeps the documents in the order the query returned them.
    db.collection(collection).get().addOnSuccessListener { q -> q.documents.forEach { result[it.id] = it.data!! } }
    idle()
    return result
}

/**
 * Null when the path holds nothing, the read was cancelled, or the read didn't complete during
 * idle.
 */
internal fun rtdb(path: String): Any? {
    var value: Any? = null
    FirebaseDatabase.getInstance().reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value
}

/** The shown texts of each row of [list] that starts with [prefix]. */
internal fun rows(list: View, prefix: String = "@") = (0 until (list as RecyclerView).childCount)
    .flatMap { TestSupport.visibleTexts(list.getChildAt(it)) }.filter { it.startsWith(prefix) }

/**
 * A getter, so each use fetches the current Firestore instance.
 */
internal val db get() = FirebaseFirestore.getInstance()

internal fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

internal fun Activity.click(id: Int) = findViewById<View>(id).click()

internal fun Dialog.click(id: Int) = findViewById<View>(id).click()

/**
 * Searches inside the receiver view, not the activity.
 */
internal fun View.click(id: Int) = findViewById<View>(id).click()

internal fun View.click() {
    // Each click is followed by idle, so listeners and writes it starts have run before the next
    // line.
    performClick()
    idle()
}

/** Runs RxJava's timed operators (the search boxes' debounce) on a clock the test advances. */
class RxClock : ExternalResource() {
    val clock = TestScheduler()
    override fun before() = RxJavaPlugins.setComputationSchedulerHandler { clock }
    override fun after() = RxJavaPlugins.reset()

    /** Types [text] (if any) into [box] and lets the debounce pass. */
    fun type(box: EditText, text: String?) {
        // A null text skips setText but still advances the clock, which lets an earlier change's
        // debounce fire.
        text?.let { box.setText(it) }
        clock.advanceTimeBy(200, TimeUnit.MILLISECONDS)
        idle()
    }
}
