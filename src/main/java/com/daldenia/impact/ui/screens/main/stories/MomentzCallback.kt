/*
 * Callbacks that a Momentz story player uses to tell its host about playback: finishing, advancing
 * by index, stopping, and moving to the next moment, plus pause and resume of the player. Many
 * onNextMoment parameters share names with MomentzView fields, but it carries no duration or ad
 * fields.
 */
package com.daldenia.impact.ui.screens.main.stories

import android.view.View

import com.google.firebase.firestore.DocumentReference

import java.util.Date

interface MomentzCallback {

    fun done(view: View)
    fun onNextCalled(view: View, momentz: Momentz, index: Int, urlOfView: String)
    fun onstopMomentZCalled(isStoped: Boolean, momentz: Momentz)
    /**
     * momentStatusRef is the moment's non-null MomentzView.momentStatusRef.
     */
    fun onNextMoment(
        idMoment: String,
        idCreator: String,
        momentz: Momentz,
        createdDate: Date,
        isSeen: Boolean,
        momentStatusRef: DocumentReference,
        myStoriesToShow: Boolean,
        type: String,
        urlOfView: String,
        uriOfView: String,
        mode: String,
        canSee: Boolean
    )

    fun resumePlayer()

    fun pausePlayer()

}
