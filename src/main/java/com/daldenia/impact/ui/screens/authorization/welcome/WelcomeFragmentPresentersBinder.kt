/*
 * Tells Moxy how to give WelcomeFragment its presenter: the single field binder creates a
 * WelcomePresenter when one is needed and writes the presenter Moxy supplies into the fragment's
 * presenter field.
 */
package com.daldenia.impact.ui.screens.authorization.welcome

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `WelcomeFragment$$PresentersBinder` : moxy.PresenterBinder<WelcomeFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in WelcomeFragment>> {
        val presenterFields: MutableList<PresenterField<in WelcomeFragment>> = ArrayList(1)
        presenterFields.add(PresenterBinder())
        return presenterFields
    }

    inner class PresenterBinder : PresenterField<WelcomeFragment>(
            "presenter",
            null,
            WelcomePresenter::class.java
    ) {

        override fun bind(fragment: WelcomeFragment, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter creates only WelcomePresenter instances.
            fragment.presenter = presenter as WelcomePresenter
        }

        override fun providePresenter(fragment: WelcomeFragment): MvpPresenter<*> {
            return WelcomePresenter()
        }
    }
}
