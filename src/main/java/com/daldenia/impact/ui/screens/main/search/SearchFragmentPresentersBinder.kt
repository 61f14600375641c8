/*
 * Lets Moxy fill SearchFragment's presenter field: the single PresenterField gets a
 * SearchPresenter from the fragment's providePresenter, and bind assigns it to the fragment.
 */
package com.daldenia.impact.ui.screens.main.search

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `SearchFragment$$PresentersBinder` : moxy.PresenterBinder<SearchFragment>() {
  override fun getPresenterFields(): List<PresenterField<in SearchFragment>> {
    val presenters = ArrayList<PresenterField<in SearchFragment>>(1)
    presenters.add(PresenterBinder())
    return presenters
  }
  
  open inner class PresenterBinder : PresenterField<SearchFragment>("presenter", null, SearchPresenter::class.java) {
    override fun bind(target: SearchFragment, presenter: MvpPresenter<*>) {
      // The cast holds because the field was declared with SearchPresenter's class.
      target.presenter = presenter as SearchPresenter
    }
    
    override fun providePresenter(target: SearchFragment): MvpPresenter<*> {
      return target.providePresenter()
    }
  }
}
