package com.daldenia.impact.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.daldenia.impact.TestSupport.idle
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Helpers of the profile tests: clicks, stored documents, worker threads. */
object Profiles {

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The class name of the activity [activity] started last. */
    fun next(activity: Activity): String = shadowOf(activity).nextStartedActivity.component!!.className

    fun visibility(activity: Activity, vararg ids: Int) = ids.map { activity.findViewById<View>(it).visibility }

    fun document(path: String): Map<String, Any?> {
        val task = FirebaseFirestore.getInstance().document(path).get()
        idle()
        return task.result!!.data!!
    }

    fun documents(collection: String): List<Map<String, Any?>> {
        val task = FirebaseFirestore.getInstance().collection(collection).get()
        idle()
        return task.result!!.documents.map { it.data!! }
    }

    /** A red PNG image in the app's files dir, as a picture a user has. */
    fun redPng(name: String, width: Int, height: Int): File {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Runs [action], waits for the worker threads it starts (card drawing, image picking), then returns the next started activity. */
    fun afterWorkerThreads(activity: Activity, action: () -> Unit): Intent? {
        val before = Thread.getAllStackTraces().keys
        action()
        Thread.getAllStackTraces().keys.filter { it !in before && it.name.startsWith("Thread-") }.forEach { it.join(20_000) }
        idle()
        return shadowOf(activity).nextStartedActivity
    }
}
