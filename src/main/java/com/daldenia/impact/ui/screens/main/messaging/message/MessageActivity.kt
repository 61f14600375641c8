/*
 * Hosts one MessageFragment in a container layout. It copies the chat, user and owner ids and the
 * coming-from-chat flag from the launching intent into the fragment's arguments, then routes
 * image-picker results back into that same fragment instance.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.giphy.sdk.ui.Giphy
import com.kbeanie.multipicker.api.Picker
import com.daldenia.impact.R
import com.daldenia.impact.replaceFragment

class MessageActivity : AppCompatActivity() {

    private lateinit var messageFragment: MessageFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        val chatId = intent.getStringExtra("chatId")
        val userId = intent.getStringExtra("userId")
        val ownerId = intent.getStringExtra("ownerId")
        // Defaults to true when the launcher sends no flag.
        val isComingFromChat = intent.getBooleanExtra("iscomingFromChat", true)
        val bundle = Bundle()

        // Missing or empty ids are left out of the bundle, so the fragment sees them as absent
        // rather than blank.
        if (chatId != null && chatId != "") bundle.putString("chatId", chatId)
        if (userId != null && userId != "") bundle.putString("userId", userId)
        if (ownerId != null && ownerId != "") bundle.putString("ownerId", ownerId)
        bundle.putBoolean("iscomingFromChat", isComingFromChat)

        Giphy.configure(this, "GIPHY_API_KEY_PLACEHOLDER")

        messageFragment = MessageFragment()
        messageFragment.arguments = bundle
        replaceFragment(this, messageFragment, R.id.frame_container, "MESSAGE_FRAGMENT")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED) {

        } else {
            when (requestCode) {
                10 -> {
                    // Request code 10 must return both extras, because the non-null assertions
                    // throw if either one is missing.
                    val queryUri = data!!.getStringExtra("queryUri")!!
                    val originalPath = data.getStringExtra("originalPath")!!
                    messageFragment.storeImage(queryUri, originalPath)
                }
                Picker.PICK_IMAGE_DEVICE -> messageFragment.image(data)
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Back finishes the whole activity instead of popping the fragment.
     */
    override fun onBackPressed() {
        finish()
    }

}
