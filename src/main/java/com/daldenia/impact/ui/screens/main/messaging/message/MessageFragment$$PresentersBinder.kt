package com.daldenia.impact.ui.screens.main.messaging.message

import moxy.MvpPresenter
import moxy.presenter.PresenterField

/**
 * Moxy binder that creates the fragment's presenter and assigns it to the presenter field.
 */
class `MessageFragment$$PresentersBinder` : moxy.PresenterBinder<MessageFragment>() {
    inner class PresenterBinder : PresenterField<MessageFragment>(
        "presenter",
        null,
        MessagePresenter::class.java
    ) {
        override fun bind(fragment: MessageFragment, presenter: MvpPresenter<*>) {
            fragment.presenter = presenter as MessagePresenter
        }

        override fun providePresenter(fragment: MessageFragment): MvpPresenter<*> {
            return fragment.providePresenter()
        }
    }

    override fun getPresenterFields(): MutableList<PresenterField<in MessageFragment>> {
        // The capacity is 1 because the fragment has a single presenter field.
        val presenterFields = ArrayList<PresenterField<in MessageFragment>>(1)
        presenterFields.add(PresenterBinder())
        return presenterFields
    }
}
