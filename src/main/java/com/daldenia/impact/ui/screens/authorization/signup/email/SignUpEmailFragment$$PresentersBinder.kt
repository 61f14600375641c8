/*
 * Lets Moxy create and attach SignUpEmailFragment's presenter. Moxy gets the instance from the
 * fragment's providePresenter, and bind then stores it in the fragment's presenter property.
 */
package com.daldenia.impact.ui.screens.authorization.signup.email

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `SignUpEmailFragment$$PresentersBinder` : moxy.PresenterBinder<SignUpEmailFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in SignUpEmailFragment>> {
        // There is one entry, matching the fragment's single @InjectPresenter field.
        return arrayListOf<PresenterField<in SignUpEmailFragment>>(PresenterBinder())
    }

    inner class PresenterBinder : PresenterField<SignUpEmailFragment>("presenter", null,
        SignUpEmailPresenter::class.java) {
        override fun bind(fragment: SignUpEmailFragment, presenter: MvpPresenter<*>) {
            fragment.presenter = presenter as SignUpEmailPresenter
        }

        override fun providePresenter(fragment: SignUpEmailFragment): MvpPresenter<*> {
            return fragment.providePresenter()
        }
    }
}
