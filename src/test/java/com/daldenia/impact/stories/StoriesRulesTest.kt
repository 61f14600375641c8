/*
 * Tests the stories rules under Robolectric, on data seeded by StoriesFixture: a story document
 * listing its viewers, and moments that each have a Storage file and a moments-status document
 * that seenBy points to. Viewer tests tap a row of MainActivity's stories list and open
 * MomentsDispalyActivity with the Choreographer paused, so moments advance only while play or
 * frame moves the clock. Posting tests go from CameraActivity through a preview activity to its
 * add button, then poll Firestore with waitFor, since uploads answer on worker threads. The status
 * document's id also names the Storage file, which is how each posted moment is matched to its own
 * file.
 */
package com.daldenia.impact.stories

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.stories.StoriesFixture.doc
import com.daldenia.impact.stories.StoriesFixture.docs
import com.daldenia.impact.stories.StoriesFixture.moment
import com.daldenia.impact.stories.StoriesFixture.page
import com.daldenia.impact.stories.StoriesFixture.story
import com.daldenia.impact.ui.screens.main.stories.MomentsDispalyActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.CameraActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.PicturePreviewGalleryActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.VideoPreviewActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.VideoPreviewGalleryActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.firestore.DocumentReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 11: the rules the stories jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class StoriesRulesTest {

    /** Another's private moment shows only to members of the owner's private group, and only then counts as seen. */
    @Test
    fun privateMomentsShowOnlyToTheOwnersPrivateGroup() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val bo = TestSupport.signUp("bo@mail.io", "bo")
        val me = TestSupport.signUp("me@mail.io", "me")
        // The visitor is listed on both stories, so only the private-group rule can tell them
        // apart.
        story(ana, "ana", ana, me); val (_, anaStatus) = moment(ana, isPrivate = true)
        story(bo, "bo", bo, me); val (_, boStatus) = moment(bo, isPrivate = true)
        // Only the first owner's private group includes the visitor.
        StoriesFixture.db.collection("user-groups").add(mapOf("ownerId" to ana, "isPrivate" to true, "usersId" to listOf(me)))
        idle()
        // MainActivity is built after seeding, so its row reads both stories.
        val home = StoriesFixture.main().get()

        val anaPage = page(StoriesFixture.openViewer(home, "ana")).view!!
        assertTrue(anaPage.findViewById<ViewGroup>(R.id.currentlyDisplayedView).getChildAt(0) is ImageView)
        // Viewing a shown moment adds the visitor to its status document's seenBy.
        assertEquals(listOf(me), doc(anaStatus)!!["seenBy"])

        val boPage = page(StoriesFixture.openViewer(home, "bo")).view!!
        assertTrue(TestSupport.visibleTexts(boPage).contains("This moment is private"))
        // A hidden moment is not counted: seenBy stays empty.
        assertEquals(listOf<String>(), doc(boStatus)!!["seenBy"])
    }

    /** My story: only the last 24 h, oldest first, each with its age and its view count. */
    @Test
    fun myStoryShowsTheLastDayWithAgesAndViews() {
        val me = TestSupport.signUp("me@mail.io", "me")
        story(me, "me", me)
        // Ages 25 h, 3 h and 45 min; the first is past 24 h and must be left out, and the second
        // carries one view.
        moment(me, minutesAgo = 25 * 60); moment(me, minutesAgo = 180, counter = 1); moment(me, minutesAgo = 45)
        val viewer = StoriesFixture.openViewer(StoriesFixture.main().get(), "me")
        // One progress bar per moment shown: 2.
        assertEquals(2, viewer.findViewById<ViewGroup>(R.id.linearProgressIndicatorLay).childCount)
        // The second text is the age, then the view count taken from totalSeenCounter.
        assertEquals(listOf("me", "3 h", "1 view", "Options"), TestSupport.visibleTexts(page(viewer).view!!))
        // play(5) runs 53 steps of 100 ms, about 5.3 s; the test expects the first moment to have
        // ended by then.
        StoriesFixture.play(5)
        assertEquals(listOf("me", "45m", "No views yet", "Options"), TestSupport.visibleTexts(page(viewer).view!!))
        StoriesFixture.play(5)
        // After the last moment the viewer closes itself.
        assertTrue(viewer.isFinishing)
    }

    /** Holding a moment pauses it until released; a tap on the left goes back, on the right goes on. */
    @Test
    fun holdPausesAndTapsStep() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val me = TestSupport.signUp("me@mail.io", "me")
        story(ana, "ana", ana, me); moment(ana, minutesAgo = 120); moment(ana, minutesAgo = 60)
        val viewer = StoriesFixture.openViewer(StoriesFixture.main().get(), "ana")
        // The age is the second visible text, after the username.
        fun age() = TestSupport.visibleTexts(page(viewer).view!!)[1]
        val right = viewer.findViewById<View>(R.id.rightLay)
        val left = viewer.findViewById<View>(R.id.leftLay)
        // play(20) advances about 20.3 s, yet the first moment stays while the finger is down.
        touch(right, MotionEvent.ACTION_DOWN); StoriesFixture.play(20)
        assertEquals("2 h", age())
        touch(right, MotionEvent.ACTION_UP); StoriesFixture.play(5)
        assertEquals("1 h", age())
        // frame() moves only 150 ms, so the change comes from the tap and not the timer.
        touch(left, MotionEvent.ACTION_DOWN); touch(left, MotionEvent.ACTION_UP); StoriesFixture.frame()
        assertEquals("2 h", age())
        touch(right, MotionEvent.ACTION_DOWN); touch(right, MotionEvent.ACTION_UP); StoriesFixture.frame()
        assertEquals("1 h", age())
    }

    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        // Down and event times are equal, at (1, 1) inside the view, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
    }

    /** A video moment plays in ExoPlayer from its URL; the moment waits, loader shown, until the player is ready. */
    @Test
    fun videoMomentWaitsForItsPlayer() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val me = TestSupport.signUp("me@mail.io", "me")
        story(ana, "ana", ana, me); val (video, _) = moment(ana, type = "video")
        val viewer = StoriesFixture.openViewer(StoriesFixture.main().get(), "ana")
        // A video moment's first child is a PlayerView, not an ImageView.
        val player = (page(viewer).view!!.findViewById<ViewGroup>(R.id.currentlyDisplayedView).getChildAt(0) as PlayerView).player!!
        // The player loads the URL stored in the moment document.
        assertEquals(doc(video)!!["url"], player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.loaderProgress).visibility)
        StoriesFixture.play(5)
        // After about 5.3 s the viewer is still open, so the moment has not run its timer without
        // the player.
        assertFalse(viewer.isFinishing)
        // Released here so the player does not outlive the test.
        player.release()
    }

    /**
     * The other ways to post: a gallery picture (private), a camera video and a trimmed gallery video go up under
     * their own type and Storage name, the later ones into the story the first one made.
     */
    @Test
    fun galleryPictureAndVideosGoUpAsTheirType() {
        val me = TestSupport.signUp("me@mail.io", "me")
        val home = StoriesFixture.main().get()
        // Adding a moment opens the camera, which the test builds from the intent MainActivity
        // started.
        home.findViewById<View>(R.id.add_moment_layout).performClick()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        camera.findViewById<View>(R.id.openGallery).performClick()
        val picked = File(camera.cacheDir, "picked.jpg").apply { writeBytes(StoriesFixture.jpeg()) }
        // Answers the gallery pick with a file URI, as a picker would.
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        post(Robolectric.buildActivity(PicturePreviewGalleryActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get(), R.id.private_button)
        // The first post also has to create the story document itself.
        StoriesFixture.waitFor { docs("moments/$me/moments").size == 1 && doc("moments/$me") != null }

        home.findViewById<View>(R.id.add_moment_layout).performClick()
        val camera2 = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // 64 zero bytes are enough, since nothing plays the clip.
        StoriesFixture.takeVideo(camera2, File(camera2.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) })
        post(Robolectric.buildActivity(VideoPreviewActivity::class.java, shadowOf(camera2).nextStartedActivity).setup().get(), R.id.public_button)
        StoriesFixture.waitFor { docs("moments/$me/moments").size == 2 }

        // The trimmer's FFmpeg cannot run here; its last step hands the compressed file on like this.
        val trimmed = File(camera2.cacheDir, "trimmed.mp4").apply { writeBytes(ByteArray(64)) }
        // Passes the trimmed file to the gallery-video preview through the capturedVideo extra.
        post(Robolectric.buildActivity(VideoPreviewGalleryActivity::class.java,
            Intent().putExtra("capturedVideo", Uri.fromFile(trimmed).toString())).setup().get(), R.id.public_button)
        StoriesFixture.waitFor { docs("moments/$me/moments").size == 3 }

        // Firestore returns documents in id order, not in posting order, so they are sorted by
        // date.
        val posted = docs("moments/$me/moments").sortedBy { (it["date"] as com.google.firebase.Timestamp).toDate() }
        assertEquals(listOf("image" to true, "video" to false, "video" to false), posted.map { it["type"] to it["isPrivate"] })
        posted.forEach {
            // The Storage name is the type prefix plus the status document's id, for example
            // image- followed by that id.
            val name = (if (it["type"] == "image") "image-" else "video-") + (it["seenBy"] as DocumentReference).id
            assertTrue(it["url"].toString(), it["url"].toString().contains(name))
        }
        // Later posts reuse the first post's story; usersId lists only the poster once.
        assertEquals(listOf(me), doc("moments/$me")!!["usersId"])
    }

    /** Issue 21: leaving the viewer releases the video moment's player (its volume receiver goes with it). */
    @Test
    fun leavingTheViewerReleasesTheVideoPlayer() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val me = TestSupport.signUp("me@mail.io", "me")
        story(ana, "ana", ana, me); moment(ana, type = "video")
        val home = StoriesFixture.main().get()
        // Opens the viewer by hand instead of through openViewer, so the controller is kept for
        // destroy.
        home.findViewById<RecyclerView>(R.id.stories_list).getChildAt(0).performClick()
        StoriesFixture.waitFor { shadowOf(home).peekNextStartedActivity() != null }
        ShadowChoreographer.setPaused(true)
        val viewer = Robolectric.buildActivity(MomentsDispalyActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        StoriesFixture.frame()
        // Each live player registers one volume-change receiver, so counting receivers counts
        // players.
        fun players() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .count { it.intentFilter.hasAction("android.media.VOLUME_CHANGED_ACTION") }
        assertEquals(1, players())
        viewer.pause().stop().destroy()
        assertEquals(0, players())
    }

    /**
     * Issue 21: the user is back in the camera before the first moment's upload answers, and posts a
     * second picture; each moment keeps its own file, the first is not posted twice.
     */
    @Test
    fun aSecondMomentPostedBeforeTheFirstIsSavedKeepsItsOwnFile() {
        val me = TestSupport.signUp("me@mail.io", "me")
        // The controller is kept to stop and restart MainActivity around the second post.
        val controller = StoriesFixture.main()
        val home = controller.get()
        home.findViewById<View>(R.id.add_moment_layout).performClick()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        post(gallery(camera, "one.jpg"), R.id.public_button)
        val upload = home.findViewById<View>(R.id.animationLottieRefresh)
        // Runs the main looper one task at a time, at most 500, stopping once the upload view
        // shows, so the first upload is still pending.
        repeat(500) { if (upload.visibility != View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(View.VISIBLE, upload.visibility)
        // Stopping MainActivity stands for the user being back in the camera.
        controller.pause().stop(); idle()
        // The second post starts while the first has not been saved.
        post(gallery(camera, "two.jpg"), R.id.public_button); idle()
        controller.restart().resume()
        StoriesFixture.waitFor { docs("moments/$me/moments").size == 2 }
        StoriesFixture.frame()
        val posted = docs("moments/$me/moments")
        // 2 and not 3: the first moment was not posted again.
        assertEquals(2, posted.size)
        // Each URL names its own status id, so the files were not swapped between moments.
        posted.forEach { assertTrue(it["url"].toString(), it["url"].toString().contains("image-" + (it["seenBy"] as DocumentReference).id)) }
    }

    /**
     * Issue 21: a gallery preview recreated (e.g. after a configuration change) still posts its picture;
     * a picture or clip whose file is gone when it goes up is reported, the upload view hidden, nothing posted.
     */
    @Test
    fun recreatedPreviewStillPostsAndFailedUploadsAreReported() {
        val me = TestSupport.signUp("me@mail.io", "me")
        val home = StoriesFixture.main().get()
        home.findViewById<View>(R.id.add_moment_layout).performClick()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The preview is built straight from an intent, with no camera round trip.
        val preview = Robolectric.buildActivity(PicturePreviewGalleryActivity::class.java, galleryIntent(camera, "picked.jpg")).setup()
        // recreate destroys and rebuilds the preview, which must still hold the picked picture.
        preview.recreate()
        post(preview.get(), R.id.public_button)
        StoriesFixture.waitFor { ShadowToast.getTextOfLatestToast() == "Moment added" }

        val upload = home.findViewById<View>(R.id.animationLottieRefresh)
        fun fails(preview: Activity) {
            // Counting toasts lets waitFor wait for a new one, even if its text matches an earlier
            // toast.
            val shown = ShadowToast.shownToastCount()
            post(preview, R.id.public_button)
            StoriesFixture.waitFor { ShadowToast.shownToastCount() > shown }
            assertEquals("The moment could not be uploaded", ShadowToast.getTextOfLatestToast())
            // On failure the upload view is hidden again.
            assertEquals(View.INVISIBLE, upload.visibility)
        }
        val picture = gallery(camera, "second.jpg")
        // Empties the folder this test expects the preview's picture copies in, so the file is
        // gone when the upload starts.
        File(Environment.getExternalStorageDirectory(), "impactCameraFiles/PhotosFomGallery").listFiles()!!.forEach { it.delete() }
        fails(picture)
        // This clip's file never existed.
        fails(Robolectric.buildActivity(VideoPreviewGalleryActivity::class.java,
            Intent().putExtra("capturedVideo", Uri.fromFile(File(camera.cacheDir, "gone.mp4")).toString())).setup().get())
        StoriesFixture.frame()
        // Only the recreated preview's moment was saved.
        assertEquals(1, docs("moments/$me/moments").size)
    }

    private fun galleryIntent(camera: Activity, name: String) =
        Intent().putExtra("capturedImage", Uri.fromFile(File(camera.cacheDir, name).apply { writeBytes(StoriesFixture.jpeg()) }).toString())

    private fun gallery(camera: Activity, name: String): Activity =
        Robolectric.buildActivity(PicturePreviewGalleryActivity::class.java, galleryIntent(camera, name)).setup().get()

    private fun post(preview: Activity, choice: Int) {
        preview.findViewById<View>(choice).performClick()
        // Picks privacy first, then posts; the preview must finish at once, without waiting for
        // the upload.
        preview.findViewById<View>(R.id.add_button).performClick()
        assertTrue(preview.isFinishing)
    }
}
