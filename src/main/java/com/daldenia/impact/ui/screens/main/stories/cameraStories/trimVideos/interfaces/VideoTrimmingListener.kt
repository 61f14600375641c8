package com.daldenia.impact.ui.screens.main.stories.cameraStories.trimVideos.interfaces

import android.net.Uri

/**
 * Events of the video trimmer view.
 */
interface VideoTrimmingListener {
    /** The chosen video is loaded and can be played. */
    fun onVideoPrepared()

    /** The trim button was pressed; the clip is being written. */
    fun onTrimStarted()

    /** The trimmed clip is written; null when it could not be written. */
    fun onFinishedTrimming(uri: Uri?)

    /** The video view could not play the chosen video. */
    fun onErrorWhileViewingVideo(what: Int, extra: Int)
}
