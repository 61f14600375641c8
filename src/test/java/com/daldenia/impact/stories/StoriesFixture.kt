package com.daldenia.impact.stories

import android.graphics.Bitmap
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.stories.MomentsDispalyActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.CameraActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowPausedLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Date

/** The stories tests' data and waits: story documents with their moments, and the viewer opened from the row. */
object StoriesFixture {

    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /** A JPEG the test makes, standing in for a photo. */
    fun jpeg(): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    /** moments/{uid} listing who may see the story. */
    fun story(uid: String, username: String, vararg usersId: String) {
        db.collection("moments").document(uid).set(mapOf("avatar" to "", "uid" to uid, "username" to username, "usersId" to usersId.toList()))
        idle()
    }

    /** One moment of [uid], its file in Storage (a video's bytes need not play), its moments-status document; returns their paths. */
    fun moment(uid: String, isPrivate: Boolean = false, minutesAgo: Long = 0, seenBy: List<String> = listOf(), counter: Int = 0,
               type: String = "image"): Pair<String, String> {
        val status = db.collection("moments-status").document()
        status.set(mapOf("seenBy" to seenBy, "totalSeenCounter" to counter))
        val ref = FirebaseStorage.getInstance().getReference(if (type == "image") "stories/image-${status.id}.jpeg" else "stories/video-${status.id}.mp4")
        ref.putBytes(jpeg())
        idle()
        val url = ref.downloadUrl.also { idle() }.result.toString()
        val moment = db.collection("moments").document(uid).collection("moments").document()
        moment.set(mapOf("date" to Date(System.currentTimeMillis() - minutesAgo * 60_000), "isPrivate" to isPrivate,
            "seenBy" to status, "type" to type, "url" to url))
        idle()
        return moment.path to status.path
    }

    fun doc(path: String): Map<String, Any?>? = db.document(path).get().also { frame() }.result!!.data

    fun docs(path: String): List<Map<String, Any?>> = db.collection(path).get().also { frame() }.result!!.documents.map { it.data!! }

    /** Idles the main looper until [done], waiting for worker threads (downloads, decoding) to post back. */
    fun waitFor(done: () -> Boolean) {
        val looper = Shadow.extract<ShadowPausedLooper>(Looper.getMainLooper())
        for (i in 0 until 100) {
            frame()
            if (done()) return
            looper.poll(100)
        }
        throw AssertionError("timed out")
    }

    /** The main screen; its controller, since deleting a moment recreates it. */
    fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    fun rows(main: MainActivity): List<List<String>> {
        val list = main.findViewById<RecyclerView>(R.id.stories_list)
        return (0 until list.childCount).map { TestSupport.visibleTexts(list.getChildAt(it)) }
    }

    /** Taps [username]'s row of the stories row and opens the viewer the tap starts, once its images are downloaded. */
    fun openViewer(main: MainActivity, username: String): MomentsDispalyActivity {
        main.findViewById<RecyclerView>(R.id.stories_list).getChildAt(rows(main).indexOf(listOf(username))).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        // Moments then advance only as the test moves the clock (idleFor), not at once on idle().
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(MomentsDispalyActivity::class.java, intent).setup().get().also { frame() }
    }

    /**
     * Lets a few frames be drawn: with the Choreographer paused, a pending layout holds back the main looper's
     * other messages (Firebase callbacks) until the next frame.
     */
    fun frame() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** The host's camera gives no picture: hands the CameraView one, as the camera does once a shot is taken. */
    fun takePicture(camera: CameraActivity, jpeg: ByteArray) {
        val stub = stub(PictureResult.Stub::class.java)
        stub.size = Size(40, 60); stub.data = jpeg; stub.format = PictureFormat.JPEG; stub.facing = Facing.BACK
        dispatch(camera, "dispatchOnPictureTaken", stub)
    }

    /** As [takePicture], for a video recorded into [file]. */
    fun takeVideo(camera: CameraActivity, file: File) {
        val stub = stub(VideoResult.Stub::class.java)
        stub.size = Size(720, 1280); stub.file = file; stub.facing = Facing.BACK
        dispatch(camera, "dispatchOnVideoTaken", stub)
    }

    private fun <T> stub(type: Class<T>): T = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    private fun dispatch(camera: CameraActivity, method: String, stub: Any) {
        val view = camera.findViewById<CameraView>(R.id.camera)
        val callbacks = CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }.get(view)
        callbacks.javaClass.getMethod(method, stub.javaClass).apply { isAccessible = true }.invoke(callbacks, stub)
        idle()
    }

    /**
     * Plays the viewer on for [seconds] and a little more, in 100 ms steps: a moment's progress starts at the frame
     * after it shows, which the paused Choreographer draws only as the clock moves.
     */
    fun play(seconds: Int) = repeat(seconds * 10 + 3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /** The page in view. */
    fun page(viewer: MomentsDispalyActivity): Fragment = viewer.supportFragmentManager.fragments.single { it.userVisibleHint }
}
