/*
 * Binds SendTweetFragment's presenter for Moxy. It declares one field named "presenter" of type
 * SendTweetPresenter. The instance comes from the fragment's providePresenter and is assigned back
 * to the fragment's field.
 */
package com.daldenia.impact.ui.screens.main.sendtweet

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `SendTweetFragment$$PresentersBinder` : moxy.PresenterBinder<SendTweetFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in SendTweetFragment>> {
        val delegates: MutableList<PresenterField<in SendTweetFragment>> =
                ArrayList<PresenterField<in SendTweetFragment>>(1)
        delegates.add(PresenterBinder())
        return delegates
    }

    inner class PresenterBinder : PresenterField<SendTweetFragment>("presenter", null,
            SendTweetPresenter::class.java) {

        override fun bind(target: SendTweetFragment, presenter: MvpPresenter<*>) {
            // The cast matches the field's declared type and the class that providePresenter
            // returns.
            target.presenter = presenter as SendTweetPresenter
        }

        override fun providePresenter(delegated: SendTweetFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
