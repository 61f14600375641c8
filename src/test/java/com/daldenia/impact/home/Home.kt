package com.daldenia.impact.home

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.di.Injector
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** What the home screen tests share: RxBinding's debounce on a test clock, stored documents, a list's rows, Glide's request. */
object Home {

    /** The computation scheduler (RxBinding's debounce) runs on this clock; [typed] moves it on. */
    val rxClock = TestScheduler()

    /** Around each test: the signed-in user's graph is built afresh, and the debounce runs on [rxClock] until the end. */
    class Fresh : ExternalResource() {
        override fun before() {
            Injector.clearTweetComponent()
            RxJavaPlugins.setComputationSchedulerHandler { rxClock }
        }

        override fun after() = RxJavaPlugins.reset()
    }

    /** The main screen, started as after sign-in, with its first reads done. */
    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Lets a debounced text change through to the main looper and runs it. */
    fun typed(millis: Long = 500) {
        rxClock.advanceTimeBy(millis, TimeUnit.MILLISECONDS)
        idle()
    }

    fun docs(collection: String): List<Map<String, Any?>> {
        val task = FirebaseFirestore.getInstance().collection(collection).get()
        idle()
        return task.result!!.documents.map { it.data!! }
    }

    fun rows(list: RecyclerView) = (0 until list.childCount).map { TestSupport.visibleTexts(list.getChildAt(it)) }

    /** [from] started [activity], with [userId] as its "userId" extra. */
    fun assertStarted(from: Activity, activity: Class<*>, userId: String? = null) {
        val started = shadowOf(from).nextStartedActivity
        assertEquals(listOf(activity.name, userId), listOf(started.component!!.className, started.getStringExtra("userId")))
    }

    /** The Glide request started on [image]: "...[model=<what it loads>, ...". */
    fun glideRequest(image: View) = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString()
}
