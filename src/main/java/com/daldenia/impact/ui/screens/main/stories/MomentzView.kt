/*
 * Holds one story moment for playback: its identity and owner, the View that shows it, its media
 * location and duration, seen and visibility flags, a Firestore status reference, and ad settings.
 */
package com.daldenia.impact.ui.screens.main.stories

import android.view.View

import com.google.firebase.firestore.DocumentReference

import java.util.Date

/**
 * view, durationInSeconds and uriOfView are var. Because this is a data class, equals and hashCode
 * include them, so changing one changes equality.
 */
data class MomentzView(val idMoment: String,
                            var view: View,
                            val type: String,
                            val ownerId: String,
                            var durationInSeconds: Int,
                            val urlOfView: String,
                            var uriOfView: String,
                            val  mode: String,
                            val createdDate: Date,
                       val     isSeenValue: Boolean,
                       val     momentStatusRef: DocumentReference,
                       val    myStoriesToShow: Boolean,  val  canSee : Boolean, val ads: Boolean, val adsUrl : String, val unityAndroidId:String)
