/*
 * Previews a chosen image before it is sent and reports the user's decision to the caller. The
 * "originalPath" extra is shown with Glide. The ok button returns RESULT_OK with that path and the
 * incoming "queryUri" extra. The back icon, the back button or a missing path finish without
 * calling setResult, so the caller receives RESULT_CANCELED.
 */
package com.daldenia.impact.ui.screens.main.impact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.daldenia.impact.R

class DisplayImageMessageConfirmation : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_image_confirmation)

        val imageView = findViewById<ImageView>(R.id.imageView_share)
        val back = findViewById<ImageView>(R.id.fragmentHomeBack)
        val ok = findViewById<RelativeLayout>(R.id.ok)
        val path = intent.getStringExtra("originalPath")

        if (!path.isNullOrEmpty()){
            Glide.with(this)
                .load(path)
                .into(imageView)
        } else {
            finish()
        }

        back.setOnClickListener {
            finish()
        }

        // Both values are copied into a new Intent under the same keys the caller used. This lets
        // the caller read the result with the names it already sent, and queryUri is passed back
        // unchanged even when it is null.
        ok.setOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra("originalPath", path)
            resultIntent.putExtra("queryUri", intent.getStringExtra("queryUri"))
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }
}
