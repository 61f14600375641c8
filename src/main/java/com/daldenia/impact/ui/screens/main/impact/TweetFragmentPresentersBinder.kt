/*
 * Connects TweetFragment's presenter field to Moxy: it reports one presenter field, creates the
 * presenter through the fragment, and assigns it back.
 */
package com.daldenia.impact.ui.screens.main.impact

import java.util.ArrayList

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `TweetFragment$$PresentersBinder` : moxy.PresenterBinder<TweetFragment>() {

	override fun getPresenterFields(): List<PresenterField<in TweetFragment>> {
		val fields: MutableList<PresenterField<in TweetFragment>> = ArrayList(1)
		fields.add(PresenterBinder())
		return fields
	}

	 inner class PresenterBinder : PresenterField<TweetFragment>(
		"presenter",
		null,
		TweetPresenter::class.java
	) {

		/**
		 * The cast relies on Moxy passing the presenter made by providePresenter below, which is a
		 * TweetPresenter.
		 */
		override fun bind(
			target: TweetFragment,
			presenter: MvpPresenter<*>
		) { target.presenter = presenter as TweetPresenter }

		override fun providePresenter(delegated: TweetFragment): MvpPresenter<*> {
			return delegated.providePresenter()
		}

	}

}
