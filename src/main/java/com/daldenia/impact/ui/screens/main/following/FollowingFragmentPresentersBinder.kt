/*
 * Tells Moxy that the fragment has one presenter field, named presenter, with no tag and of type
 * FollowingPresenter, and supplies both how to create it and how to assign it.
 */
package com.daldenia.impact.ui.screens.main.following

import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Binds the Moxy presenter field of FollowingFragment
class `FollowingFragment$$PresentersBinder` : moxy.PresenterBinder<FollowingFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in FollowingFragment>> {
        val presenters = ArrayList<PresenterField<in FollowingFragment>>(1)

        presenters.add(PresenterBinder())

        return presenters
    }

    inner class PresenterBinder : PresenterField<FollowingFragment>("presenter", null, FollowingPresenter::class.java) {

        override fun bind(target: FollowingFragment, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter below returns the fragment's
            // FollowingPresenter.
            target.presenter = presenter as FollowingPresenter
        }

        override fun providePresenter(target: FollowingFragment): MvpPresenter<*> = target.providePresenter()
    }

}
