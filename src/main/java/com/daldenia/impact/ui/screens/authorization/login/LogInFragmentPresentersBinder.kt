/*
 * Moxy binder for LogInFragment. It declares one presenter field of type LoginPresenter, gets the
 * instance through the fragment's @ProvidePresenter method, and assigns it back to the fragment's
 * presenter property.
 */
package com.daldenia.impact.ui.screens.authorization.login

import moxy.MvpPresenter
import moxy.presenter.PresenterField
import java.util.ArrayList

class `LogInFragment$$PresentersBinder` : moxy.PresenterBinder<LogInFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in LogInFragment>> {
        val presenters = ArrayList<PresenterField<in LogInFragment>>(1)

        run {
            val presenter = PresenterBinder()
            presenters.add(presenter)
        }

        return presenters
    }

    inner class PresenterBinder : PresenterField<LogInFragment>(
            "presenter",
            null,
            LoginPresenter::class.java
    ) {
        override fun bind(fragment: LogInFragment, presenter: MvpPresenter<*>) {
            // The cast relies on providePresenter returning a LoginPresenter, as the fragment's
            // method does.
            fragment.presenter = presenter as LoginPresenter
        }

        override fun providePresenter(fragment: LogInFragment): MvpPresenter<*> {
            return fragment.providePresenter()
        }
    }
}
