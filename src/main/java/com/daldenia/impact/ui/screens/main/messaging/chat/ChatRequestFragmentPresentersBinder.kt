/*
 * Tells Moxy how to fill the fragment's single presenter field. providePresenter hands the work to
 * the fragment's own providePresenter, and bind casts the result and stores it in
 * target.presenter.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ChatRequestFragment$$PresentersBinder` : moxy.PresenterBinder<ChatRequestFragment>() {

    inner class PresenterBinder : PresenterField<ChatRequestFragment>("presenter", null, ChatRequestPresenter::class.java) {
        override fun bind(target: ChatRequestFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as ChatRequestPresenter
        }

        override fun providePresenter(target: ChatRequestFragment): MvpPresenter<*> {
            return target.providePresenter()
        }
    }

    override fun getPresenterFields(): MutableList<PresenterField<in ChatRequestFragment>>
            = arrayListOf(PresenterBinder())
}
