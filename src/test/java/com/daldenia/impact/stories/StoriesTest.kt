package com.daldenia.impact.stories

import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.stories.StoriesFixture.doc
import com.daldenia.impact.stories.StoriesFixture.docs
import com.daldenia.impact.stories.StoriesFixture.frame
import com.daldenia.impact.stories.StoriesFixture.moment
import com.daldenia.impact.stories.StoriesFixture.page
import com.daldenia.impact.stories.StoriesFixture.story
import com.daldenia.impact.ui.screens.main.activity.Singleton
import com.daldenia.impact.ui.screens.main.stories.Monetize
import com.daldenia.impact.ui.screens.main.stories.cameraStories.CameraActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.PicturePreviewActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.file.FileUtils
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 11: the stories row, watching, reporting and deleting, posting, the ads moment. */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {

    /** Job 1: my story first, then those I may see, unseen ones ringed; a tap downloads the images and opens the viewer. */
    @Test
    fun rowListsStoriesAndATapOpensTheViewer() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val bo = TestSupport.signUp("bo@mail.io", "bo")
        val cy = TestSupport.signUp("cy@mail.io", "cy")
        val me = TestSupport.signUp("me@mail.io", "me")
        story(ana, "ana", ana, me); moment(ana, minutesAgo = 30)
        story(bo, "bo", bo); moment(bo)
        story(cy, "cy", cy, me); moment(cy, seenBy = listOf(me))
        story(me, "me", me); moment(me)
        val main = StoriesFixture.main().get()
        val list = main.findViewById<RecyclerView>(R.id.stories_list)
        val rings = (0 until list.childCount).associate {
            TestSupport.visibleTexts(list.getChildAt(it)).single() to list.getChildAt(it).findViewById<View>(R.id.animationView).isShown
        }
        assertEquals("me", TestSupport.visibleTexts(list.getChildAt(0)).single())
        assertEquals(mapOf("me" to true, "ana" to true, "cy" to false), rings)

        val viewer = StoriesFixture.openViewer(main, "ana")
        val index = viewer.intent.getIntExtra("index", -1)
        assertEquals(listOf("ana"), StoriesFixture.rows(main)[index])
        assertEquals(StoriesFixture.rows(main).map { it.single() }, Singleton.storiesItems.map { it.username })
        val image = Singleton.storiesItems[index].momentzs.single().uri
        assertTrue(File(FileUtils.getRootDirPath(main), image).length() > 0)
    }

    /** Job 2: pages of moments; another's moment is marked seen, mine shows its views; the end moves on, then closes. */
    @Test
    fun viewerPlaysMomentsMarksThemSeenAndMovesOn() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val me = TestSupport.signUp("me@mail.io", "me")
        story(ana, "ana", ana, me); val (_, anaStatus) = moment(ana, minutesAgo = 30)
        story(me, "me", me); val (_, myStatus) = moment(me, seenBy = listOf(ana), counter = 2)
        val main = StoriesFixture.main().get()
        val viewer = StoriesFixture.openViewer(main, "me")
        assertEquals(listOf("me", "Just now", "2 views", "Options"), TestSupport.visibleTexts(page(viewer).view!!))

        StoriesFixture.play(5)
        assertEquals(1, viewer.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(listOf("ana", "30m", "Options"), TestSupport.visibleTexts(page(viewer).view!!))
        assertEquals(listOf(me), doc(anaStatus)!!["seenBy"])
        assertEquals(1L, (doc(anaStatus)!!["totalSeenCounter"] as Number).toLong())
        assertEquals(listOf(ana, me), doc(myStatus)!!["seenBy"])
        assertEquals(2L, (doc(myStatus)!!["totalSeenCounter"] as Number).toLong())

        StoriesFixture.play(5)
        assertTrue(viewer.isFinishing)
    }

    /** Job 3: another's moment is reported with a message; my own is deleted, the viewer closes and the row refreshes. */
    @Test
    fun reportAnothersMomentAndDeleteMine() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val me = TestSupport.signUp("me@mail.io", "me")
        story(ana, "ana", ana, me); val (anaMoment, _) = moment(ana)
        story(me, "me", me); val (myMoment, _) = moment(me)
        val home = StoriesFixture.main()
        val viewer = StoriesFixture.openViewer(home.get(), "ana")
        page(viewer).view!!.findViewById<View>(R.id.report_story).performClick()
        val report = ShadowDialog.getLatestDialog()
        report.findViewById<EditText>(R.id.dialog_inputEdittext1).setText("Spam")
        report.findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        frame()
        assertFalse(report.isShowing)
        assertEquals("Report sent", ShadowToast.getTextOfLatestToast())
        val sent = docs("moments-reported").single()
        assertEquals(listOf("Spam", ana, anaMoment.substringAfterLast('/'), me),
            listOf(sent["message"], sent["momentCreatorId"], sent["momentReportedId"], sent["reporterId"]))
        assertTrue(sent["momentURL"].toString().endsWith(".jpeg"))

        val mine = StoriesFixture.openViewer(home.get(), "me")
        page(mine).view!!.findViewById<View>(R.id.report_story).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        ShadowChoreographer.setPaused(false) // the main screen is recreated: let its frames be drawn
        frame()
        assertEquals("Moment deleted", ShadowToast.getTextOfLatestToast())
        assertNull(doc(myMoment))
        assertTrue(mine.isFinishing)
        assertEquals(listOf(listOf("ana")), StoriesFixture.rows(home.get()))
    }

    /**
     * Job 4: the add button opens the camera; its photo is previewed, made public and added: a moments-status
     * document, the Storage object, the moment with its URL, and my story listing my followers.
     */
    @Test
    fun postACameraPhoto() {
        val fan = TestSupport.signUp("fan@mail.io", "fan")
        val avatar = FirebaseStorage.getInstance().getReference("avatars/me.jpeg").apply { putBytes(StoriesFixture.jpeg()); idle() }
        val me = TestSupport.signUp("me@mail.io", "me", "avatarThumbnail" to avatar.downloadUrl.also { idle() }.result.toString())
        StoriesFixture.db.collection("followers").add(mapOf("userId" to me, "followerId" to fan)); idle()
        val controller = StoriesFixture.main()
        val home = controller.get()
        home.findViewById<View>(R.id.add_moment_layout).performClick()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        camera.findViewById<View>(R.id.capturePicture).performClick()
        StoriesFixture.takePicture(camera, StoriesFixture.jpeg())
        val preview = Robolectric.buildActivity(PicturePreviewActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        StoriesFixture.waitFor { preview.findViewById<View>(R.id.public_button).hasOnClickListeners() }
        assertNotNull(preview.findViewById<ImageView>(R.id.imageCamera).drawable)
        assertFalse(preview.findViewById<View>(R.id.add_button).isEnabled)
        preview.findViewById<View>(R.id.public_button).performClick()
        preview.findViewById<View>(R.id.add_button).performClick()
        assertTrue(camera.isFinishing && preview.isFinishing)

        StoriesFixture.waitFor { docs("moments/$me/moments").isNotEmpty() && doc("moments/$me") != null }
        val moment = docs("moments/$me/moments").single()
        val status = moment["seenBy"] as DocumentReference
        assertEquals(listOf("image", false), listOf(moment["type"], moment["isPrivate"]))
        assertEquals(listOf(listOf<String>(), 0), doc(status.path)!!.let { listOf(it["seenBy"], (it["totalSeenCounter"] as Number).toInt()) })
        val stored = FirebaseStorage.getInstance().getReference("stories/image-${status.id}.jpeg").downloadUrl.also { frame() }
        assertEquals(stored.result.toString(), moment["url"])
        assertEquals(listOf(fan, me), doc("moments/$me")!!["usersId"])
        assertEquals("Moment added", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(listOf("me")), StoriesFixture.rows(home))

        // Issue 16: the main screen's refresh (recreate) empties the app's download folder, not the stored objects.
        controller.recreate(); idle()
        val viewer = StoriesFixture.openViewer(controller.get(), "me")
        assertTrue(images(page(viewer).view!!).any { it.javaClass == ImageView::class.java && it.drawable != null })
        assertTrue(avatar.downloadUrl.also { frame() }.isSuccessful)
    }

    /** Job 5: a long press on my story opens Monetize, whose Add puts an ads moment into my story. */
    @Test
    fun addAnAdsMomentToMyStory() {
        val me = TestSupport.signUp("me@mail.io", "me", "unityAndroidId" to "and-1", "unityIosId" to "ios-1")
        story(me, "me", me); moment(me)
        val home = StoriesFixture.main().get()
        home.findViewById<RecyclerView>(R.id.stories_list).getChildAt(0).performLongClick()
        val monetize = Robolectric.buildActivity(Monetize::class.java, shadowOf(home).nextStartedActivity).setup().get()
        monetize.findViewById<View>(R.id.addMonetize).performClick()
        assertTrue(monetize.isFinishing)

        StoriesFixture.waitFor { docs("moments/$me/moments").size == 2 }
        val ad = docs("moments/$me/moments").single { it["ads"] == true }
        assertEquals(listOf("image", false, "and-1", "ios-1"), listOf(ad["type"], ad["isPrivate"], ad["unityAndroidId"], ad["unityIosId"]))
        assertTrue(ad["adsUrl"].toString().contains("ads.jpg") && ad["seenBy"] is DocumentReference)
        assertEquals("Moment added", ShadowToast.getTextOfLatestToast())
    }

    /** Issue 21: a seen story whose image can no longer be downloaded stops its loader instead of spinning on. */
    @Test
    fun aFailedImageDownloadStopsTheLoader() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val me = TestSupport.signUp("me@mail.io", "me")
        story(ana, "ana", ana, me); val (_, status) = moment(ana, seenBy = listOf(me))
        FirebaseStorage.getInstance().getReference("stories/image-${status.substringAfterLast('/')}.jpeg").delete(); idle()
        val main = StoriesFixture.main().get()
        val row = main.findViewById<RecyclerView>(R.id.stories_list).getChildAt(0)
        row.performClick()
        val loader = row.findViewById<View>(R.id.animationViewWhiteLoader)
        assertTrue(loader.isShown)
        StoriesFixture.waitFor { !loader.isShown }
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    /** Issue 21: a camera photo that cannot be saved (a file stands where its folder goes) is reported and cannot be added. */
    @Test
    fun aPhotoThatCannotBeSavedIsNotPosted() {
        val me = TestSupport.signUp("me@mail.io", "me")
        File(Environment.getExternalStorageDirectory(), "impactCameraFiles/PhotosFromCamera").apply { parentFile!!.mkdirs(); writeText("") }
        val home = StoriesFixture.main().get()
        home.findViewById<View>(R.id.add_moment_layout).performClick()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        camera.findViewById<View>(R.id.capturePicture).performClick()
        StoriesFixture.takePicture(camera, StoriesFixture.jpeg())
        val preview = Robolectric.buildActivity(PicturePreviewActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        val publicButton = preview.findViewById<View>(R.id.public_button)
        StoriesFixture.waitFor { publicButton.hasOnClickListeners() || ShadowToast.getTextOfLatestToast() != null }
        publicButton.performClick()
        preview.findViewById<View>(R.id.add_button).performClick()
        frame()
        assertFalse(preview.isFinishing)
        assertEquals("The moment could not be uploaded", ShadowToast.getTextOfLatestToast())
        assertTrue(docs("moments/$me/moments").isEmpty())
    }

    private fun images(view: View): List<ImageView> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { images(view.getChildAt(it)) } else listOfNotNull(view as? ImageView)
}
