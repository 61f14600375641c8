/*
 * Lets the user trim a video passed in by Uri, with a 32-second cap, then re-encodes the trimmed
 * clip with FFmpeg and opens the result in VideoPreviewGalleryActivity. onCreate loads the FFmpeg
 * binary, creates the output folder and configures the trimmer view with an input Uri and a
 * destination file. When the trimmer calls onFinishedTrimming, the clip's size and duration decide
 * the scaling arguments. execFFmpegBinary then runs the command and drives a progress bar from
 * ffmpeg's time= output. The folder field must be set in onCreate before any trim finishes, and
 * the binary must be loaded for execute to succeed.
 */
package com.daldenia.impact.ui.screens.main.stories.cameraStories

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException
import com.daldenia.impact.R
import com.daldenia.impact.ui.screens.main.stories.cameraStories.trimVideos.interfaces.VideoTrimmingListener
import kotlinx.android.synthetic.main.activity_trimmer.*

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

class TrimmerActivity : AppCompatActivity(), VideoTrimmingListener {

    /**
     * Created on first load. execFFmpegBinary calls it with a safe call, so while it is null no
     * command is started.
     */
    internal var ffmpeg: FFmpeg? = null
    /**
     * Holds the compressed outputs. onFinishedTrimming dereferences it with !!, which relies on
     * onCreate having set it first.
     */
    private var folder: File? = null
    /**
     * Rebuilt on every finished trim. It only holds the most recent argument list.
     */
    var commandCompressVideo: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trimmer)

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // mkdirs also creates any missing parent directories.
        folder = File(Environment.getExternalStorageDirectory().toString() + "/impactCameraFiles/videosFomGallery/")

        if(!folder!!.exists()) folder!!.mkdirs()

        // Loading is asynchronous. Its success or failure is only logged, so later code does not
        // wait for it.
        loadFFMpegBinary()

        val bar = findViewById<ProgressBar>(R.id.progressBar)
        val mcolor = getColor(R.color.compressColor)
        bar.progressDrawable.setColorFilter(mcolor, PorterDuff.Mode.SRC_IN)

        val compressText = findViewById<TextView>(R.id.compressionText)


        // Without an input Uri there is nothing to trim, so the screen closes before the trimmer
        // view is touched.
        val inputPath: Uri? = intent?.getParcelableExtra("EXTRA_INPUT_URI")
        if (inputPath == null) {
            finish()
            return
        }

        // 32 * 1000 = 32000 ms is the longest clip the trimmer allows.
        videoTrimmerView.setMaxDurationInMs(32 * 1000)

        // Routes onFinishedTrimming and the other VideoTrimmingListener callbacks to this
        // activity.
        videoTrimmerView.setOnK4LVideoListener(this)

        val externalFilesDir = getExternalFilesDir(null)!!
        externalFilesDir.mkdirs()

        // The millisecond timestamp gives each trim its own file name.
        val outputFile =
            File(externalFilesDir, "trimmedVideo_${System.currentTimeMillis()}.mp4")
        videoTrimmerView.setDestinationFile(outputFile)
        videoTrimmerView.setVideoURI(inputPath)
        videoTrimmerView.setVideoInformationVisibility(true)

    }

    /**
     * The trimmer calls this once the clip is written. A null Uri is ignored, leaving the screen
     * as it is.
     */
    override fun onFinishedTrimming(uri: Uri?) {
        if (uri != null) {
            val downloadsDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            downloadsDirectory.absolutePath

            val pathFile = uri.path
            val videoFile = File(pathFile)
            val rootPath = folder!!.absolutePath
            val compressedVideoFile =
                File(rootPath, "${System.currentTimeMillis()}${".mp4"}")

            // Metadata is read from the trimmed file itself. Width, height and duration are forced
            // non-null with !!, and the duration is in milliseconds.
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoFile.absolutePath)

            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)

            val widthInt = width!!.toInt()
            val heightInt = height!!.toInt()
            val durationInt = duration!!.toInt()
            duration.toInt()

            // Videos larger than 1280 on their longer side are scaled down to 1280x720
            if (widthInt > heightInt && widthInt > 1280) {
                // Landscape sources wider than 1280 px are scaled, for example 1920x1080 becomes
                // 1280:720. Video is encoded with libx264 using the ultrafast preset, and audio is
                // copied.
                commandCompressVideo = arrayOf(
                    "-i", uri.path!!, "-s",
                    "1280:720", "-c:v", "libx264", "-q:v", "5", "-c:a", "copy", "-ab", "128K", "-ar",
                    "44100", "-preset:v", "ultrafast", compressedVideoFile.path
                )
            } else if (heightInt > widthInt && heightInt > 1280) {
                // Portrait sources taller than 1280 px are scaled the other way, for example
                // 1080x1920 becomes 720:1280.
                commandCompressVideo = arrayOf(
                    "-i", uri.path!!, "-s",
                    "720:1280", "-c:v", "libx264", "-q:v", "5", "-c:a", "copy", "-ab", "128K", "-ar",
                    "44100", "-preset:v", "ultrafast", compressedVideoFile.path
                )
            } else {
                // The source keeps its size when neither side exceeds 1280 px, for example
                // 720x1280, because 1280 is not greater than 1280.
                commandCompressVideo = arrayOf(
                    "-i",  uri.path!!, "-c:v", "libx264", "-q:v",
                    "5", "-c:a", "copy", "-ab", "128K", "-ar",
                    "44100", "-preset:v", "ultrafast", compressedVideoFile.path
                )
            }

            if (commandCompressVideo != null) {
                execFFmpegBinary(commandCompressVideo!!, compressedVideoFile.absoluteFile, durationInt)
            }
        }
    }

    private fun loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d("", "ffmpeg : null")

                ffmpeg = FFmpeg.getInstance(this)
            }

            ffmpeg!!.loadBinary(object : LoadBinaryResponseHandler() {
                override fun onFailure() {}

                override fun onSuccess() {
                    Log.d("", "ffmpeg : correct Loaded")
                }
            })
        } catch (e: FFmpegNotSupportedException) {
        } catch (e: Exception) {
            Log.d("", "EXception not supported : $e")
        }
    }

    /**
     * Shows the progress bar and disables the trimmer for the length of the encode. The FFmpeg
     * callbacks then update the bar and decide whether to open the preview or re-enable the
     * trimmer.
     */
    private fun execFFmpegBinary(command: Array<String>, absoluteFile: File, durationVideo : Int) {
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        bar.visibility = View.VISIBLE
        // The maximum is the clip duration in milliseconds, the same unit the progress updates
        // use.
        bar.max = durationVideo
        videoTrimmerView.isEnabled = false

        try {
            ffmpeg?.execute(command, object : ExecuteBinaryResponseHandler() {
                override fun onSuccess(s: String?) {
                    Log.d("", "SUCCESS with output : ${s!!}")
                }

                override fun onProgress(message: String?) {

                    message?.let { mes ->

                        val startKeyword = "time="
                        val endKeyword = "bitrate"
                        // ffmpeg progress lines look like "time=00:00:05.00 bitrate=...". Both
                        // keywords must be present before the text between them is cut out.
                        val startIndex = mes.indexOf(startKeyword)
                        val endIndex = mes.indexOf(endKeyword)

                        if (startIndex != -1 && endIndex != -1) {
                            val string = mes.substring(startIndex + startKeyword.length, endIndex)

                            if (string != "") {
                                try {
                                    // Elapsed ffmpeg time parsed as an offset from the epoch in UTC
                                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                                    sdf.timeZone = TimeZone.getTimeZone("UTC")

                                    // Prefixing the epoch date turns the elapsed time into an
                                    // instant whose millisecond value is the elapsed time. For
                                    // example, "00:00:05.00" parses to 5000, and against a 20000
                                    // ms duration the bar shows a quarter.
                                    val elapsed = sdf.parse("1970-01-01 $string")
                                    bar.progress = elapsed.time.toInt()
                                } catch (e: ParseException) {
                                    // Unparseable fragments leave the bar at its last value.
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }

                override fun onStart() {
                    // The compression label is visible only while a command runs.
                    compressionText.visibility = View.VISIBLE
                    Log.d("", "Started command : ffmpeg $command")
                }

                override fun onFinish() {
                    compressionText.visibility = View.INVISIBLE
                    // onFinish also follows a failure, which has removed any partial output:
                    // without a compressed file the trimmer stays open and usable.
                    if (!absoluteFile.exists()) {
                        videoTrimmerView.isEnabled = true
                        return
                    }
                    // The output is handed over as a file Uri string under "capturedVideo".
                    // finish() removes this screen so back does not return to it.
                    val uri = Uri.fromFile(absoluteFile)
                    val intent = Intent(this@TrimmerActivity, VideoPreviewGalleryActivity::class.java)
                    intent.putExtra("capturedVideo", uri.toString())
                    startActivity(intent)

                    Log.d("", "Finished command : ffmpeg $command")
                    finish()
                }

                override fun onFailure(s: String?) {
                    Log.d("", "FAILED with output : ${s!!}")
                    // Deleting the output makes the following onFinish take the no-file path.
                    absoluteFile.delete()
                }
            })
        } catch (e: FFmpegCommandAlreadyRunningException) {
        }
    }

    /**
     * These remaining VideoTrimmingListener callbacks need no handling here, so they are left
     * empty.
     */
    override fun onVideoPrepared() {

    }

    override fun onTrimStarted() {

    }

    override fun onErrorWhileViewingVideo(what: Int, extra: Int) {
    }
}
