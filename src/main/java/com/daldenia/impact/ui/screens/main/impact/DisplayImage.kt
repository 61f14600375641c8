/*
 * Shows one image full screen. The "image" extra is loaded into the view with Glide. The activity
 * closes itself when that extra is missing or empty, when the back icon is tapped, or when the
 * system back button is pressed.
 */
package com.daldenia.impact.ui.screens.main.impact

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.daldenia.impact.R

class DisplayImage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_image)

        val imageView = findViewById<ImageView>(R.id.imageView_share)
        val back = findViewById<ImageView>(R.id.fragmentHomeBack)
        val url = intent.getStringExtra("image")

        // A null or empty extra leaves nothing to load, so the activity finishes at once.
        if (!url.isNullOrEmpty()){
            Glide.with(this)
                .load(url)
                .into(imageView)
        } else {
            finish()
        }

        back.setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }
}
