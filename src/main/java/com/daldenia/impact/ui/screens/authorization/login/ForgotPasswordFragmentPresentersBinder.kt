/*
 * Tells Moxy which presenter field the fragment has: a single field named presenter, of type
 * ForgotPasswordPresenter. Moxy calls providePresenter to create the instance through the
 * fragment's @ProvidePresenter method, and calls bind to store it in the fragment.
 */
package com.daldenia.impact.ui.screens.authorization.login

import moxy.MvpPresenter
import moxy.presenter.PresenterField
import java.util.ArrayList

class `ForgotPasswordFragment$$PresentersBinder` : moxy.PresenterBinder<ForgotPasswordFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ForgotPasswordFragment>> {
        val presenters = ArrayList<PresenterField<in ForgotPasswordFragment>>(1)

        run {
            val presenter = PresenterBinder()
            presenters.add(presenter)
        }

        return presenters
    }

    inner class PresenterBinder : PresenterField<ForgotPasswordFragment>(
            "presenter",
            null,
            ForgotPasswordPresenter::class.java
    ) {
        override fun bind(fragment: ForgotPasswordFragment, presenter: MvpPresenter<*>) {
            // The cast relies on providePresenter returning a ForgotPasswordPresenter, as the
            // fragment's method does.
            fragment.presenter = presenter as ForgotPasswordPresenter
        }

        override fun providePresenter(fragment: ForgotPasswordFragment): MvpPresenter<*> {
            return fragment.providePresenter()
        }
    }
}
