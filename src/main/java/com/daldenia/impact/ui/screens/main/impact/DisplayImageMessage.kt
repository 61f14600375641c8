/*
 * Shows a chat image full screen. The "image" extra is a path inside the "chat-images" folder of
 * Firebase Storage. That object's download URL is requested asynchronously, and Glide loads the
 * image only after the request succeeds. A missing or empty extra, the back icon or the back
 * button closes the activity.
 */
package com.daldenia.impact.ui.screens.main.impact

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.daldenia.impact.R

class DisplayImageMessage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_image)

        val imageView = findViewById<ImageView>(R.id.imageView_share)
        val back = findViewById<ImageView>(R.id.fragmentHomeBack)
        val url = intent.getStringExtra("image")

        if (!url.isNullOrEmpty()){
            val storage = FirebaseStorage.getInstance().getReference("chat-images")
            // The extra is resolved relative to the folder, so a value such as "a.jpg" points to
            // chat-images/a.jpg.
            val storageRef: StorageReference = storage.child(url)
            // Glide has no loader for a StorageReference, so it is given the object's download URL.
            storageRef.downloadUrl.addOnSuccessListener { uri ->
                Glide.with(this)
                    .load(uri)
                    .into(imageView)
            }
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
