package com.daldenia.impact.ui.screens.main.stories.cameraStories.trimVideos

import android.content.Context
import android.graphics.Color
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.daldenia.impact.ui.screens.main.stories.cameraStories.trimVideos.interfaces.VideoTrimmingListener

import java.io.File
import java.nio.ByteBuffer
import java.util.Locale

/**
 * Plays a video and cuts from it a clip of at most maxDurationInMs, starting where the seek bar
 * points. The button writes the clip to the destination file and reports it to the listener.
 */
class VideoTrimmerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val videoView = VideoView(context)
    private val videoInformation = TextView(context)
    private val startSeekBar = SeekBar(context)
    private val trimButton = Button(context)

    private var listener: VideoTrimmingListener? = null
    private var destinationFile: File? = null
    private var videoUri: Uri? = null
    private var maxDurationInMs = 0
    private var durationInMs = 0
    private var startInMs = 0

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.addView(videoView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        column.addView(videoInformation, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        column.addView(startSeekBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        column.addView(trimButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(column, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        videoInformation.setTextColor(Color.WHITE)
        videoInformation.visibility = GONE
        trimButton.setText(android.R.string.ok)
        trimButton.setOnClickListener { initiateTrimming() }

        startSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                startInMs = progress
                if (fromUser) videoView.seekTo(progress)
                showVideoInformation()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        videoView.setOnPreparedListener { mediaPlayer ->
            durationInMs = mediaPlayer.duration
            // The clip can start anywhere that still leaves it its full length.
            startSeekBar.max = Math.max(0, durationInMs - clipLengthInMs())
            showVideoInformation()
            mediaPlayer.isLooping = true
            videoView.start()
            listener?.onVideoPrepared()
        }
        videoView.setOnErrorListener { _, what, extra ->
            listener?.onErrorWhileViewingVideo(what, extra)
            true
        }
    }

    fun setMaxDurationInMs(maxDurationInMs: Int) {
        this.maxDurationInMs = maxDurationInMs
    }

    fun setOnK4LVideoListener(listener: VideoTrimmingListener) {
        this.listener = listener
    }

    fun setDestinationFile(destinationFile: File) {
        this.destinationFile = destinationFile
    }

    fun setVideoURI(videoUri: Uri) {
        this.videoUri = videoUri
        videoView.setVideoURI(videoUri)
    }

    fun setVideoInformationVisibility(visible: Boolean) {
        videoInformation.visibility = if (visible) VISIBLE else GONE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        trimButton.isEnabled = enabled
        startSeekBar.isEnabled = enabled
    }

    private fun clipLengthInMs(): Int =
        if (maxDurationInMs > 0) Math.min(durationInMs, maxDurationInMs) else durationInMs

    /**
     * The chosen clip as "start - end", in minutes and seconds.
     */
    private fun showVideoInformation() {
        videoInformation.text = String.format(
            Locale.US, "%d:%02d - %d:%02d",
            startInMs / 60000, startInMs / 1000 % 60,
            (startInMs + clipLengthInMs()) / 60000, (startInMs + clipLengthInMs()) / 1000 % 60
        )
    }

    /**
     * Writes the chosen clip off the main thread, then reports the written file, or null when it
     * could not be written, on the main thread.
     */
    private fun initiateTrimming() {
        val source = videoUri ?: return
        val destination = destinationFile ?: return
        videoView.pause()
        listener?.onTrimStarted()
        val startUs = startInMs * 1000L
        val endUs = (startInMs + clipLengthInMs()) * 1000L
        Thread {
            val written = try {
                trim(source, destination, startUs, endUs)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            post { listener?.onFinishedTrimming(if (written) Uri.parse(destination.path) else null) }
        }.start()
    }

    /**
     * Copies the audio and video samples between startUs and endUs, from the key frame before
     * startUs, into an MP4 file without re-encoding them.
     */
    private fun trim(source: Uri, destination: File, startUs: Long, endUs: Long) {
        val extractor = MediaExtractor()
        extractor.setDataSource(context, source, null)
        val muxer = MediaMuxer(destination.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            val muxerTracks = HashMap<Int, Int>()
            var bufferSize = 1024 * 1024
            for (track in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(track)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    extractor.selectTrack(track)
                    muxerTracks[track] = muxer.addTrack(format)
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    }
                }
            }
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(context, source)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.let {
                muxer.setOrientationHint(it.toInt())
            }
            retriever.release()

            muxer.start()
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            while (true) {
                info.offset = 0
                info.size = extractor.readSampleData(buffer, 0)
                if (info.size < 0) break
                info.presentationTimeUs = extractor.sampleTime
                if (info.presentationTimeUs > endUs) break
                info.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                muxer.writeSampleData(muxerTracks[extractor.sampleTrackIndex]!!, buffer, info)
                extractor.advance()
            }
            muxer.stop()
        } finally {
            muxer.release()
            extractor.release()
        }
    }
}
