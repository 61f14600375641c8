/*
 * Shows a screen with two buttons. Cancel closes it. Add asks the shared createMomentInstance held
 * by MainActivity to create an ads moment for the current user's uid, then closes the screen.
 */
package com.daldenia.impact.ui.screens.main.stories

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.daldenia.impact.R
import com.daldenia.impact.ui.screens.main.activity.MainActivity

class Monetize : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_monetize)
        val cancelBtn = findViewById<AppCompatButton>(R.id.cancelMonetize)
        val addMBtn   = findViewById<AppCompatButton>(R.id.addMonetize)

        cancelBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        addMBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The uid is read from MainActivity's shared CurrentUser. finish() runs as soon as
                // createAdsMoment returns.
                MainActivity.createMomentInstance.createAdsMoment(
                    MainActivity.CurrentUser.uid
                )
                finish()
            }
        })
    }

}
