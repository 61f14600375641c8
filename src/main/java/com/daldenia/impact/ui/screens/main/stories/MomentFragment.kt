/*
 * Shows one user's story moments by building a view per moment and handing the list to Momentz,
 * which runs the sequence and calls back into this fragment. The moment list, viewing rights and
 * header data arrive as arguments from newInstance, and the views are built only once the page has
 * been both shown to the user and given a view, whichever comes last. As Momentz advances,
 * onNextMoment records the viewer in Firestore and fills the view counter, report button and age
 * label, while onNextCalled streams video moments through the single ExoPlayer held in player.
 * Lifecycle callbacks pause, resume and release that player, and reportMoment and deleteMoment
 * write to Firestore and, on success, dismiss the given Dialog and resume Momentz.
 */
package com.daldenia.impact.ui.screens.main.stories

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.R
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.Moment
import com.daldenia.impact.model.MyCustomEvent
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils
import com.daldenia.impact.ui.screens.main.stories.cameraStories.file.FileUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus

/**
 * Acts as the MomentzCallback for the Momentz it creates in showStories, and implements
 * VideoRendererEventListener with empty bodies, so video renderer events change nothing here.
 */
@Suppress("PrivatePropertyName", "DEPRECATION", "SpellCheckingInspection")
class MomentFragment : Fragment(), MomentzCallback, VideoRendererEventListener {
    var realDurationMillis: Long = 0
    /**
     * One player serves every video moment on this page. initializePlayer creates it when it is
     * null, releasePlayer frees it and sets it back to null, and pausePlayer and resumePlayer do
     * nothing while it is null.
     */
    var player: SimpleExoPlayer? = null
    /**
     * Reset to false each time buildMediaSource prepares a source and set to true on the first
     * STATE_READY after that, so a video's length is passed to Momentz only once per prepared
     * source.
     */
    var durationSet: Boolean = false
    var onDownloadComplete: BroadcastReceiver? = null
    var downloadID: Long? = null
    var isVisited: Boolean = false
    private var duration: Int = 0
    internal var downloadId: Int = 0
    /**
     * Assigned only in onNextMoment. reportMoment and deleteMoment call momentz.resume() on
     * success, so calling them before the first onNextMoment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var momentz: Momentz
    private var videoUri: Uri? = null
    private var mainVideoView: VideoView? = null
    private var playBtn: ImageView? = null
    private var isPlaying: Boolean = false
    private var currentProgress: ProgressBar? = null
    private var bufferProgress: ProgressBar? = null
    private var currentTimer: TextView? = null

    /**
     * mUserSeen and mViewCreated are the two gates for tryViewCreatedFirstSight. Moments are built
     * only when both are true, and onDestroyView clears both.
     */
    private var mUserSeen: Boolean = false
    private var mViewCreated: Boolean = false
    private var page: Int = 0
    private var title: String? = null
    private var mContext: Context? = null
    private var dirPath: String? = null
    /**
     * Refilled from the MOMENTS argument on every build. onNextMoment finds entries here by
     * idMoment and sets hasBeenSeen on them.
     */
    private var currentMoments: ArrayList<Moment> = ArrayList()
    private var listOfViews: MutableList<MomentzView> = ArrayList()
    /**
     * urlOfView, idMoment and idCreator describe the moment on screen. onNextMoment sets them, and
     * reportMoment and deleteMoment read them, so they must be set before either of those runs.
     */
    lateinit var urlOfView: String
    lateinit var idMoment: String
    lateinit var idCreator: String
    /**
     * Holds the Momentz created by the latest showStories call. A rebuild replaces it.
     */
    var momtz: Momentz? = null

    /**
     * A true flag resumes the Momentz that was passed in. A false flag does nothing.
     */
    override fun onstopMomentZCalled(isStoped: Boolean, momentz: Momentz) {
        if (isStoped) {
            momentz.resume();
        }
    }

    override fun onDroppedFrames(count: Int, elapsedMs: Long) {
    }

    override fun onVideoEnabled(counters: DecoderCounters) {
    }

    override fun onVideoSizeChanged(
        videoSize: VideoSize
    ) {
    }

    override fun onVideoInputFormatChanged(format: Format) {
    }

    override fun onVideoDisabled(counters: DecoderCounters) {
    }

    override fun onRenderedFirstFrame(output: Any, renderTimeMs: Long) {
    }

    override fun onVideoDecoderInitialized(
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
    }

    /**
     * Moves the host activity to the next story. If mContext is null after onDetach, or the host
     * is not a MomentsDispalyActivity, the cast throws and the exception is only printed.
     */
    override fun done(view: View) {
        try {
            (mContext as MomentsDispalyActivity).nextStory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The first true hint sets mUserSeen, which happens only once until onDestroyView clears it,
     * and attempts the build. Every call, true or false, is passed on to onUserVisibleChanged.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true
            onUserFirstSight()
            tryViewCreatedFirstSight()
        }
        onUserVisibleChanged(isVisibleToUser)
    }

    /**
     * Runs once, on the first visible hint, just before the build attempt.
     */
    protected fun onUserFirstSight() {

    }

    protected fun onViewCreatedFirstSight(view: View) {

    }

    protected fun onUserVisibleChanged(visible: Boolean) {

    }

    /**
     * Either this method or the first visible hint can come second, and whichever does triggers
     * the build. For example, if the hint arrives before the view exists, tryViewCreatedFirstSight
     * returns at once, and the later call here does the work.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewCreated = true
        tryViewCreatedFirstSight()
    }

    /**
     * The player goes with the view, and a rebuilt view's first video makes a new one. Clearing
     * both flags lets tryViewCreatedFirstSight build again for a recreated view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayer()
        mViewCreated = false
        mUserSeen = false
    }

    // Builds one story view per moment once the fragment is both visible and laid out.
    // Private moments are replaced by a placeholder view unless the viewer may see them.
    private fun tryViewCreatedFirstSight() {
        // Both gates must be open. Otherwise nothing is built and no Momentz is created.
        if (mUserSeen && mViewCreated) {
            currentMoments.clear()
            // The list is replaced with a new one rather than cleared, so a rebuild starts from an
            // empty list.
            listOfViews = ArrayList()
            var currentUsername = MainActivity.CurrentUser.username
            // arguments!! throws if the fragment was not created with an arguments Bundle, as
            // newInstance creates it.
            val mtotalMomentsSee = arguments!!.getInt(TotalMomentsSee)
            val canSee = arguments!!.getBoolean(CanSee)
            var myStoriesToShow = false
            // myStoriesToShow is true only when the signed-in username equals the username this page
            // was created with.
            if (currentUsername == arguments!!.getString(USERNAME)) {
                myStoriesToShow = true
            }
            // This line runs before the try below. A missing MOMENTS list makes the cast throw out
            // of this method instead of being caught.
            currentMoments = arguments!!.getParcelableArrayList<Moment>(MOMENTS) as ArrayList<Moment>
            // This is the local root folder from FileUtils. Image moments with a uri get a path
            // under it.
            dirPath = FileUtils.getRootDirPath(context)
            // Every exception raised while building views or starting Momentz lands in the empty
            // catch below. Nothing is shown and nothing is logged.
            try {
                // iter counts the moments that produced a view, and size is the number of moments.
                // They are compared after each moment to decide when to start Momentz.
                var iter = 0
                var size = currentMoments.size
                var viewMomentz: MomentzView? = null
                for (moment in currentMoments) {
                    Log.i("MtHasSeen", "" + moment.hasBeenSeen)
                    var path: String = ""
                    // Without a uri the local path stays empty. Video entries always pass an empty
                    // path and are streamed from urlOfView instead.
                    if (moment.uri != null) {
                        path = dirPath + "/" + moment.uri.toString()
                    }
                    // There are three cases. Private moments the viewer may see get real image or
                    // video views, private moments the viewer may not see get the custom_view
                    // placeholder, and public moments get real views. Images pass 5 in the
                    // argument after the user id, while real video views pass 35.
                    when (moment.isPrivate) {
                        true -> {
                            when (canSee) {
                                true -> {
                                    // type!! throws on a null type, and the empty catch swallows
                                    // it, so no stories are shown. The public branch uses equals
                                    // instead, so a null type there just produces no view.
                                    if (moment.type!! == "image") {
                                        viewMomentz = MomentzView(
                                            moment.idMoment,
                                            ImageView(context),
                                            "image",
                                            moment.idUser,
                                            5,
                                            moment.url.toString(),
                                            path,
                                            "Private",
                                            moment.date,
                                            moment.hasBeenSeen,
                                            moment.seenBy,
                                            myStoriesToShow,
                                            canSee,
                                            moment.ads,
                                            moment.adsUrl,
                                            moment.unityAndroidId
                                        )
                                        listOfViews.add(viewMomentz)
                                        iter++
                                    } else if (moment.type!! == "video") {
                                        // Video moments get a PlayerView. onNextCalled recognises
                                        // that view type when it starts playback.
                                        viewMomentz = MomentzView(
                                            moment.idMoment,
                                            PlayerView(context!!),
                                            "video",
                                            moment.idUser,
                                            35,
                                            moment.url.toString(),
                                            "",
                                            "Private",
                                            moment.date,
                                            moment.hasBeenSeen,
                                            moment.seenBy,
                                            myStoriesToShow,
                                            canSee,
                                            moment.ads,
                                            moment.adsUrl,
                                            moment.unityAndroidId
                                        )
                                        listOfViews.add(viewMomentz)
                                        iter++
                                    }


                                }
                                false -> {
                                    if (moment.type!! == "image") {
                                        // The placeholder is inflated without a parent. It stands
                                        // in for the media, and the moment's url and path are
                                        // still passed along.
                                        val viewCustom: View =
                                            LayoutInflater.from(context)
                                                .inflate(R.layout.custom_view, null)
                                        var textViewEdits = viewCustom.findViewById<TextView>(
                                            R.id.privateText
                                        )

                                        viewMomentz = MomentzView(
                                            moment.idMoment,
                                            viewCustom,
                                            "image",
                                            moment.idUser,
                                            5,
                                            moment.url.toString(),
                                            path,
                                            "Private",
                                            moment.date,
                                            moment.hasBeenSeen,
                                            moment.seenBy,
                                            myStoriesToShow,
                                            canSee,
                                            moment.ads,
                                            moment.adsUrl,
                                            moment.unityAndroidId
                                        )
                                        listOfViews.add(viewMomentz)
                                        iter++
                                    } else if (moment.type!! == "video") {
                                        // This placeholder keeps the type "video" but is not a
                                        // PlayerView, so onNextCalled starts no player for it. It
                                        // passes 5 rather than the 35 used for real video views.
                                        val viewCustom: View =
                                            LayoutInflater.from(context)
                                                .inflate(R.layout.custom_view, null)
                                        var textViewEdits = viewCustom.findViewById<TextView>(
                                            R.id.privateText
                                        )
                                        viewMomentz = MomentzView(
                                            moment.idMoment,
                                            viewCustom,
                                            "video",
                                            moment.idUser,
                                            5,
                                            moment.url.toString(),
                                            "",
                                            "Private",
                                            moment.date,

                                            moment.hasBeenSeen,
                                            moment.seenBy,
                                            myStoriesToShow,
                                            canSee,
                                            moment.ads,
                                            moment.adsUrl,
                                            moment.unityAndroidId
                                        )
                                        listOfViews.add(viewMomentz)
                                        iter++
                                    }
                                }
                            }
                        }
                        false -> {
                            // equals on the nullable type returns false for null, so a public
                            // moment with no type or an unknown type adds no view and does not
                            // increase iter.
                            if (moment.type.equals("image")) {
                                viewMomentz = MomentzView(
                                    moment.idMoment,
                                    ImageView(context),
                                    "image",
                                    moment.idUser,
                                    5,
                                    moment.url.toString(),
                                    path,
                                    "Public",
                                    moment.date,
                                    moment.hasBeenSeen,
                                    moment.seenBy,
                                    myStoriesToShow,
                                    canSee,
                                    moment.ads,
                                    moment.adsUrl,
                                    moment.unityAndroidId
                                )
                                listOfViews.add(viewMomentz)
                                iter++
                            } else if (moment.type.equals("video")) {
                                viewMomentz = MomentzView(
                                    moment.idMoment,
                                    PlayerView(context!!),
                                    "video",
                                    moment.idUser,
                                    35,
                                    moment.url.toString(),
                                    "",
                                    "Public",
                                    moment.date,
                                    moment.hasBeenSeen,
                                    moment.seenBy,
                                    myStoriesToShow,
                                    canSee,
                                    moment.ads,
                                    moment.adsUrl,
                                    moment.unityAndroidId
                                )
                                listOfViews.add(viewMomentz)
                                iter++
                            }
                        }
                    }

                    // showStories runs only when every moment so far has produced a view. With
                    // types image, video, image and size 3, iter reaches 3 on the last moment and
                    // Momentz starts once. With image, video and an unknown type, iter ends at 2
                    // and no stories are shown.
                    if (iter == size) {
                        // mContext is set only between onAttach and onDetach. A null value here
                        // throws and is caught above.
                        showStories(
                            mContext!!,
                            listOfViews,
                            mtotalMomentsSee
                        )
                    }

                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Playback starts only for PlayerView moments. The old player is released first, so
     * initializePlayer finds player null and builds a fresh one for this video.
     * momentz.pause(true) runs before the new source is prepared.
     */
    override fun onNextCalled(view: View, momentz: Momentz, index: Int, urlOfView: String) {

        if (view is PlayerView) {
            releasePlayer()
            momentz.pause(true)
            initializePlayer(view, urlOfView, momentz, index)
        }
    }

    /**
     * Streams the uri as a progressive (non-adaptive) source through a default data source. The
     * method prepares the player, starts playback as soon as it is ready and registers a listener
     * that passes the real length to Momentz and toggles the loader.
     */
    private fun buildMediaSource(videoUri: Uri, momentz: Momentz, index: Int) {

        var bandwidthMeter = DefaultBandwidthMeter()
        var dataSourceFactory = DefaultDataSourceFactory(
            context!!,
            Util.getUserAgent(context!!, ""),
            bandwidthMeter
        )
        //MediaSource
        var videoSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri)
        //Prepare Player
        player!!.prepare(videoSource)
        durationSet = false
        //Play When Ready
        player!!.setPlayWhenReady(true)
        player!!.addListener(object : Player.EventListener {

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            override fun onLoadingChanged(isLoading: Boolean) {

            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The story duration follows the real video length once it is known
                if (playbackState == Player.STATE_READY && !durationSet) {
                    // For example, a clip of 12,480 ms gives getDuration().toInt() / 1000 = 12.
                    // That value is passed with this moment's index, and the integer division
                    // drops the remaining 480 ms.
                    momentz.editDurationAndResume(
                        index,
                        player!!.getDuration().toInt() / 1000
                    )
                    durationSet = true
                }
                when (playbackState) {
                    // The loader is looked up inside the Momentz view. It shows while the player
                    // buffers and hides once it is ready. Other states, such as ENDED or IDLE,
                    // leave it as it was.
                    Player.STATE_BUFFERING -> {

                        val loaderProgress = momentz
                            .findViewById<ProgressBar>(R.id.loaderProgress)

                        loaderProgress.setVisibility(View.VISIBLE)
                    }
                    Player.STATE_READY -> {
                        val loaderProgress = momentz
                            .findViewById<ProgressBar>(R.id.loaderProgress)
                        loaderProgress.setVisibility(View.GONE)
                    }
                    else -> {
                    }
                }

            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            // The body is empty, so a playback error leaves the loader and story state as they
            // were.
            override fun onPlayerError(error: ExoPlaybackException) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onSeekProcessed() {
            }
        })
    }

    /**
     * The null check makes repeated calls harmless. Setting player to null makes the next
     * initializePlayer build a new instance.
     */
    private fun releasePlayer() {
        if (player != null) {
            player!!.release();
            player = null;
        }
    }

    /**
     * Clearing playWhenReady pauses the player but keeps the prepared media, so resumePlayer can
     * continue from the same position. Both this method and resumePlayer are reached from onPause
     * and onResume as well as through MomentzCallback.
     */
    override fun pausePlayer() {
        if (player != null) {
            player!!.setPlayWhenReady(false);
            player!!.getPlaybackState();
        }
    }

    override fun resumePlayer() {
        if (player != null) {
            player!!.setPlayWhenReady(true);
            player!!.getPlaybackState();
        }
    }

    /**
     * Buffer settings are in milliseconds: a minimum of 32 × 1024 = 32,768 ms, a maximum of 65,536
     * ms, and 1,024 ms buffered before playback starts and again after a rebuffer. Adaptive track
     * selection is used with a default bandwidth meter.
     */
    private fun initializePlayer(
        simpleExoPlayerView: PlayerView,
        urlOfView: String,
        momentz: Momentz,
        index: Int
    ) {
        if (player == null) {
            val loadControl: LoadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(32 * 1024, 64 * 1024, 1024, 1024)
                .createDefaultLoadControl()
            val bandwidthMeter: BandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory: ExoTrackSelection.Factory =
                AdaptiveTrackSelection.Factory()
            val trackSelector: TrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            // Without a context, for example after detach, no player is built and nothing is
            // prepared. editDurationAndResume is then never called for this index.
            if (this.context != null) {
                player =
                    SimpleExoPlayer.Builder(
                        this.context!!,
                        DefaultRenderersFactory(this.context!!)
                    ).setTrackSelector(trackSelector)
                        .setLoadControl(loadControl).build()

                simpleExoPlayerView.setPlayer(player)
                // Turning the controller off hides the PlayerView's built-in playback controls.
                simpleExoPlayerView.setUseController(false)
                val videoUri: Uri = Uri.parse(urlOfView)
                buildMediaSource(videoUri, momentz, index)
            }
        } else {
            val videoUri: Uri = Uri.parse(urlOfView)
            buildMediaSource(videoUri, momentz, index)
        }

    }

    /**
     * Called as each moment comes on screen. It records that the viewer has seen the moment, sets
     * up the owner's view counter or the report button, and writes the age label. It also stores
     * the ids and url that reportMoment and deleteMoment need later.
     */
    override fun onNextMoment(
        idMoment: String,
        idCreator: String,
        momentz: Momentz,
        createdDate: Date,
        isSeen: Boolean,
        momentStatusRef: DocumentReference,
        myStoriesToShow: Boolean,
        type: String,
        urlOfView: String,
        uriOfView: String,
        mode: String,
        canSee: Boolean
    ) {

        this.idCreator = idCreator
        this.idMoment = idMoment
        this.urlOfView = urlOfView
        this.momentz = momentz
        Log.i("isSeen", "" + isSeen)
        Log.i("uriOfView", "" + uriOfView)
        // Only unseen moments on another user's stories are counted. Public ones always are, and
        // private ones only when canSee is true. arrayUnion adds the uid to seenBy at most once,
        // while totalSeenCounter goes up by one on every call that reaches this point.
        if (isSeen == false && !myStoriesToShow) {
            if(mode!="Private"){
                momentStatusRef.update("seenBy", FieldValue.arrayUnion(MainActivity.CurrentUser.uid.toString()))
                momentStatusRef.update("totalSeenCounter", FieldValue.increment(1))
                var moment = currentMoments?.find {
                    it.idMoment == idMoment
                }
                moment?.hasBeenSeen = true
            }else if (canSee) {
                momentStatusRef.update(
                    "seenBy",
                    FieldValue.arrayUnion(MainActivity.CurrentUser.uid.toString())
                )
                momentStatusRef.update("totalSeenCounter", FieldValue.increment(1))
                var moment = currentMoments?.find {
                    it.idMoment == idMoment
                }
                // The non-null assertion throws if idMoment is not in currentMoments. The public
                // branch uses a safe call instead.
                moment!!.hasBeenSeen = true
            }

        }
        run {
            // On the owner's own stories, the uid is added to seenBy but totalSeenCounter is not
            // incremented. The view counter becomes visible, and the report button opens the
            // "DELETEMOMENT" dialog.
            if (myStoriesToShow) {
                momentStatusRef.update(
                    "seenBy",
                    FieldValue.arrayUnion(MainActivity.CurrentUser.uid.toString())
                )

                var moment = currentMoments?.find {
                    it.idMoment == idMoment
                }
                moment!!.hasBeenSeen = true
                if (view != null) {
                    var vueLayout: RelativeLayout =
                        view!!.findViewById<RelativeLayout>(R.id.vue_story_layout)
                    vueLayout.setVisibility(View.VISIBLE)
                    momentStatusRef.get()
                        .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                            override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                                // The counter document is read asynchronously, so the view is
                                // checked again when the result arrives. A count of 1 shows "1 "
                                // plus R.string.vue_story, a count of 4 shows "4 " plus
                                // R.string.vues_story, and 0 or less shows
                                // R.string.aucun_vue_story.
                                if ((documentSnapshot?.get("totalSeenCounter") as Number).toInt() == 1) {
                                    if (view != null) {
                                        view!!.findViewById<TextView>(R.id.vue_story_txt)
                                            .setText(
                                                (documentSnapshot?.get("totalSeenCounter") as Number).toInt()
                                                    .toString() + " " + getString(R.string.vue_story)
                                            )
                                    }

                                } else if ((documentSnapshot?.get("totalSeenCounter") as Number).toInt() > 1) {
                                    if (view != null) {
                                        view!!.findViewById<TextView>(R.id.vue_story_txt)
                                            .setText(
                                                (documentSnapshot?.get("totalSeenCounter") as Number).toInt()
                                                    .toString() + " " + getString(R.string.vues_story)
                                            )
                                    }

                                } else {
                                    if (view != null) {

                                        view!!.findViewById<TextView>(R.id.vue_story_txt)
                                            .setText(getString(R.string.aucun_vue_story))
                                    }

                                }
                            }
                        }).addOnFailureListener(object : OnFailureListener {
                            // If the read fails, the same text as for a zero count is shown.
                            override fun onFailure(e: Exception) {
                                if (view != null) {
                                    view!!.findViewById<TextView>(R.id.vue_story_txt)
                                        .setText(getString(R.string.aucun_vue_story))
                                }
                            }
                        })
                    var reportLayout: LinearLayout =
                        view!!.findViewById<LinearLayout>(R.id.report_story_layout)
                    reportLayout.setVisibility(View.VISIBLE)
                    view!!.findViewById<AppCompatImageView>(R.id.report_story)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // Momentz is paused while the dialog is open. reportMoment and
                                // deleteMoment resume it after a successful write.
                                momentz.pause(false)
                                AlertDialogUtils().displayDialog(
                                    "DELETEMOMENT",
                                    this@MomentFragment,
                                    null,
                                    null,
                                    null
                                )
                            }

                        })

                }
            } else {
                // On another user's stories the view counter is hidden, and the same report button
                // opens the "REPORTMOMENT" dialog.
                if (view != null) {
                    var vueLayout: RelativeLayout =
                        view!!.findViewById<RelativeLayout>(R.id.vue_story_layout)
                    vueLayout.setVisibility(View.GONE)
                    var reportLayout: LinearLayout =
                        view!!.findViewById<LinearLayout>(R.id.report_story_layout)
                    reportLayout.setVisibility(View.VISIBLE)
                    view!!.findViewById<AppCompatImageView>(R.id.report_story)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                momentz.pause(false)
                                AlertDialogUtils().displayDialog(
                                    "REPORTMOMENT",
                                    this@MomentFragment,
                                    null,
                                    null,
                                    null
                                )
                            }

                        })

                }

            }

        }

        // Worked example for a moment created 26 h 30 min ago. The difference is 95,400,000 ms, so
        // minutes = 1,590 and hours = 26, and the label reads "26 h". Under one hour the minutes
        // are shown, e.g. "45m".
        var createdTime = createdDate.time
        Log.i("createdDateMoment", "" + createdTime)
        // The current time is read from the device clock. If createdDate is 5 minutes in the
        // future, difference is -300,000 ms, so hours is 0, minutes is -5, and the label reads
        // "-5m".
        val currentDate = Calendar.getInstance().time.time
        Log.i("currentDate", "" + currentDate)
        var difference = currentDate - createdTime
        val minutesDifference = difference / (60 * 1000)
        var differenceDays = difference / (1000 * 60 * 60 * 24)
        Log.i("differenceDays", "" + differenceDays)

        var differenceHours = difference / (60 * 60 * 1000)
        Log.i("differenceHours", "" + differenceHours)

        if (differenceHours.toString().isNotEmpty() && view != null) {
            if (differenceHours < 1) {
                // Anything under a full minute, such as 30,000 ms giving 0 minutes, shows
                // R.string.instant instead of "0m".
                if (minutesDifference.toInt() == 0) {
                    view!!.findViewById<TextView>(R.id.moment_time_txt).setText(
                        getResources().getString(R.string.instant)
                    )
                } else {
                    view!!.findViewById<TextView>(R.id.moment_time_txt).setText(
                        minutesDifference.toString() + "m"
                    )
                }

            } else {
                // Hours are not capped or turned into days, so a moment 50 hours old reads "50 h".
                view!!.findViewById<TextView>(R.id.moment_time_txt).setText(
                    differenceHours.toString() + " h"
                )
            }
        }
    }

    /**
     * Adds one document to moments-reported with the time, the given message, the creator and
     * moment ids, the moment url and the reporter's uid. Only success dismisses the dialog, shows
     * a toast and resumes Momentz. On failure the dialog stays open and Momentz stays paused.
     */
    public fun reportMoment(message: String, dialog: Dialog) {
        var db = FirebaseFirestore.getInstance()
        var collectionRepo = db.collection("moments-reported")

        val cal = Calendar.getInstance()
        val date = cal.getTime()
        var rObj: MutableMap<String, Any> = LinkedHashMap()
        rObj.put("date", date)
        rObj.put("message", message)
        rObj.put("momentCreatorId", idCreator)
        rObj.put("momentReportedId", idMoment)
        rObj.put("momentURL", urlOfView.toString())
        rObj.put("reporterId", MainActivity.CurrentUser.uid.toString())
        collectionRepo.add(rObj)
            .addOnSuccessListener(object : OnSuccessListener<DocumentReference> {
                override fun onSuccess(documentReference: DocumentReference?) {
                    dialog.dismiss()
                    Toast.makeText(
                        context,
                        resources.getString(R.string.report_moment_sended),
                        Toast.LENGTH_SHORT
                    ).show()
                    momentz.resume()
                }
            }).addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {

                    e.localizedMessage

                }
            })
    }

    /**
     * Deletes moments/{idCreator}/moments/{idMoment} for the moment currently shown. On success it
     * dismisses the dialog, shows a toast, resumes Momentz and then posts "finished" followed by
     * "refreshStories" on the default EventBus. No failure listener is attached.
     */
    public fun deleteMoment(dialog: Dialog) {
        var db = FirebaseFirestore.getInstance()
        var collection = db.collection("moments").document(idCreator).collection("moments")
        collection.document(idMoment).delete().addOnSuccessListener(object : OnSuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                dialog.dismiss()
                Toast.makeText(
                    context,
                    resources.getString(R.string.report_moment_deleted),
                    Toast.LENGTH_SHORT
                ).show()
                momentz.resume()
                EventBus.getDefault().post(MyCustomEvent("finished"))
                EventBus.getDefault().post(MyCustomEvent("refreshStories"))
            }
        })
    }

    /**
     * This keeps the shared player in step with the fragment. It pauses here and resumes in
     * onResume, and does nothing when no video player exists.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        resumePlayer()
    }

    /**
     * Builds only the header, with the username and an avatar loaded as a circle. A null avatar
     * becomes an empty string with the placeholder drawable. Moment views are created later in
     * tryViewCreatedFirstSight.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_moment, container, false)


        val avatar = arguments!!.getString(AVATAR)
        val username = arguments!!.getString(USERNAME)


        val usernamecardview = view.findViewById<TextView>(R.id.user_txt)
        usernamecardview.text = username


        val avatarImageView = view.findViewById<AppCompatImageView>(R.id.story_avatar_imageview)
        avatarImageView.loadCircleImage(avatar ?: "", R.drawable.ic_placeholder_avatar)

        return view
    }

    /**
     * These are the argument keys that newInstance writes and that onCreateView and
     * tryViewCreatedFirstSight read back.
     */
    companion object {
        private const val IDSTORY = "IDSTORY"
        private var AVATAR = "AVATAR"
        private var USERNAME = "USERNAME"
        private var MOMENTS = "MOMENTS"
        private var CanSee = "CanSee"
        private var TotalMomentsSee = "TotalMomentsSee"

        /**
         * Stores the avatar, username, moments, canSee and totalMomentsSee in the arguments
         * Bundle. The stored username is later compared with the signed-in username to decide
         * whether these are the viewer's own stories.
         */
        fun newInstance(
            isStory: String,
            avatar: String,
            uid: String,
            username: String,
            selectedMoments: ArrayList<Moment>,
            canSee: Boolean,
            totalMomentsSee: Int
        ): MomentFragment {
            val args = Bundle()
            val fragment = MomentFragment()
            args.putString(AVATAR, avatar)
            args.putString(USERNAME, username)
            args.putParcelableArrayList(MOMENTS, selectedMoments)
            args.putBoolean(CanSee, canSee)
            args.putInt(TotalMomentsSee, totalMomentsSee)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The attached context is kept in mContext for done() and showStories, and onDetach clears it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
    }

    /**
     * Needs the fragment's view to contain container1, so it must run after onCreateView. Its only
     * caller here runs after onViewCreated. It creates a new Momentz over the built views and the
     * total-seen count, with this fragment as the callback, and starts it.
     */
    fun showStories(
        context: Context,
        listOfViewsSelectedUser: List<MomentzView>,
        mtotalMomentsSee: Int
    ) {

        val root = view!!.findViewById<RelativeLayout>(R.id.container1)


        momtz = Momentz(context, listOfViewsSelectedUser, mtotalMomentsSee, root, this)

        momtz!!.start()
    }
}
