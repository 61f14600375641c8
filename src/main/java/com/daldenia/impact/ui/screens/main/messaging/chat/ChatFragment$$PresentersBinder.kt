/*
 * Tells Moxy how to fill ChatFragment's single presenter field: one PresenterField for the
 * property "presenter" of class ChatPresenter. Moxy gets the instance from the fragment's
 * providePresenter, and bind writes it back with a cast to ChatPresenter.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ChatFragment$$PresentersBinder` : moxy.PresenterBinder<ChatFragment>() {
    inner class PresenterBinder : PresenterField<ChatFragment>(
        "presenter",
        null,
        ChatPresenter::class.java
    ) {
        override fun bind(fragment: ChatFragment, presenter: MvpPresenter<*>) {
            fragment.presenter = presenter as ChatPresenter
        }

        override fun providePresenter(fragment: ChatFragment): MvpPresenter<*> {
            return fragment.providePresenter()
        }
    }

    override fun getPresenterFields(): MutableList<PresenterField<in ChatFragment>> {
        val presenterFields = ArrayList<PresenterField<in ChatFragment>>(1)
        presenterFields.add(PresenterBinder())
        return presenterFields
    }
}
