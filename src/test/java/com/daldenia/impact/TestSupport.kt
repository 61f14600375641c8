package com.daldenia.impact

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** What the app's tests share: the main looper, accounts and documents in the Firebase stand-in, the screen's texts. */
object TestSupport {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Creates an account through the Auth stand-in, leaves it signed in and returns its uid; users/{uid} holds [fields]. */
    fun signUp(email: String, username: String, vararg fields: Pair<String, Any>): String {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(email, "secret123")
        idle()
        val uid = auth.currentUser!!.uid
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("uid" to uid, "username" to username, *fields))
        idle()
        return uid
    }

    /** Every shown TextView's text under [view], in layout order. */
    fun visibleTexts(view: View): List<String> =
        if (!view.isShown) emptyList()
        else if (view is ViewGroup) (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString())
        else emptyList()

    fun screenTexts(activity: Activity) = visibleTexts(activity.window.decorView)

    /** Draws the activity's window into a PNG file. */
    fun savePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
