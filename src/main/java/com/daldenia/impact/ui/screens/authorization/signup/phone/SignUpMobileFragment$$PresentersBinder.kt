/*
 * Tells Moxy how to fill the fragment's presenter field. It lists one field binding, which builds
 * the presenter through the fragment's own factory method and writes the instance back into the
 * field.
 */
package com.daldenia.impact.ui.screens.authorization.signup.phone

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `SignUpMobileFragment$$PresentersBinder` : moxy.PresenterBinder<SignUpMobileFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in SignUpMobileFragment>> {
        return mutableListOf(PresenterBinder())
    }

    inner class PresenterBinder : PresenterField<SignUpMobileFragment>(
        "presenter",
        null,
        SignUpMobilePresenter::class.java
    ) {
        override fun bind(fragment: SignUpMobileFragment, presenter: MvpPresenter<*>) {
            // Moxy passes in the presenter it created or kept alive, and the cast assumes it is a
            // SignUpMobilePresenter.
            fragment.presenter = presenter as SignUpMobilePresenter
        }

        override fun providePresenter(fragment: SignUpMobileFragment): MvpPresenter<*> {
            return fragment.providePresenter()
        }
    }
}
