/*
 * Runs a walkthrough on the profile screen once the layout has been measured. It highlights the
 * edit-profile button with a rounded rectangle and the report view with a circle, each with its
 * own inflated overlay layout. The Spotlight library shows the targets in list order and lets an
 * outside touch close it. When the walkthrough ends, SpotlightEndListener records it in shared
 * preferences.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import com.daldenia.impact.R
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.RoundedRectangle
import com.takusemba.spotlight.target.CustomTarget

class LaunchSpotlightListener(val profile: HomeProfile) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first so the walkthrough starts on only one layout pass; global layout callbacks
        // fire again on later passes.
        profile.btneditprofile!!.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val overlay1 = FrameLayout(profile)
        val inflater = LayoutInflater.from(profile)
        val targets: MutableList<CustomTarget> =
            ArrayList<CustomTarget>()
        val layout1 = inflater.inflate(R.layout.spotlight_profile, overlay1)

        // Built inside the layout callback because the button's height and width are only non-zero
        // after layout; they size the rectangle, with corner radius 25.
        val target1 = CustomTarget.Builder(profile)
            .setPoint(profile.btneditprofile!!)
            .setShape(
                RoundedRectangle(
                    profile.btneditprofile!!.height.toFloat(),
                    profile.btneditprofile!!.width.toFloat(),
                    25f
                )
            )
            .setOverlay(layout1)
            .build()

        val overlay2 = FrameLayout(profile)
        val layout2 = inflater.inflate(R.layout.spotlight_profile_share, overlay2)
        val target2 = CustomTarget.Builder(profile)
            .setPoint(profile.findViewById<ImageView>(R.id.fragmentReport))
            .setShape(Circle(70f))
            .setOverlay(layout2)
            .build()

        // target1 is added first, so the edit button is highlighted before the report view.
        targets.add(target1);
        targets.add(target2);
        // A 1 ms duration with no animation makes moving between targets effectively instant.
        Spotlight.with(profile)
            .setOverlayColor(R.color.background)
            .setDuration(1L)
            .setAnimation(null)
            .setTargets(targets)
            .setClosedOnTouchedOutside(true)
            .setOnSpotlightStateListener(SpotlightEndListener(this))
            .start()
    }
}
