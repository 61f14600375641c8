/*
 * Shows an image whose uri arrives as the string extra "uri", loading it with Glide, and lets the
 * user share that same uri through a chooser. If the extra is missing or empty, the activity
 * finishes. The back and download handlers each call finish. savefile copies a file-path uri into
 * the public Pictures directory.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.daldenia.impact.R
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class DisplayImageAndShare : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_image_and_share)


        val imageView = findViewById<ImageView>(R.id.imageView_share)
        val share_image = findViewById<ImageView>(R.id.share)
        val back = findViewById<ImageView>(R.id.fragmentHomeBack)
        val downloadinmage = findViewById<ImageView>(R.id.download)
        val uri = intent.getStringExtra("uri")
        // finish only schedules closing, so onCreate carries on and the listeners below are still
        // attached.
        if (uri.isNullOrEmpty()) {
            finish()
        } else {
            Glide.with(this).load(Uri.parse(uri)).into(imageView)
        }
        share_image.setOnClickListener {
            // Reuses the uri string captured in onCreate, so the shared stream is the one Glide
            // displayed.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/jpeg"
            intent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.parse(uri)
            )
            // The FileProvider uri is readable by the receiving app only with this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, "Share"))
        }
        back.setOnClickListener {
            finish()
        }
        downloadinmage.setOnClickListener {
            finish()
            Toast.makeText(applicationContext, "Picture downloaded", Toast.LENGTH_SHORT).show()
        }
    }

    fun savefile(sourceuri: Uri) {
        // Only the uri's path is used, so the source must be a readable file path; a null path
        // throws at the !! below, which the IOException handler does not catch.
        var sourceFilename = sourceuri.path
        val destinationFilename: String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsoluteFile()
                .toString() + File.separatorChar + "impact-share.jpg"
        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null
        try {
            bis = BufferedInputStream(FileInputStream(sourceFilename!!))
            bos = BufferedOutputStream(
                FileOutputStream(destinationFilename, false)
            )
            val buf = ByteArray(1024)
            // copy only the bytes actually read in each chunk
            var len = bis.read(buf)
            while (len != -1) {
                bos.write(buf, 0, len)
                len = bis.read(buf)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bis?.close()
                bos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }
}
