package com.daldenia.impact.ui.screens.main.search

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `SearchFragment$$PresentersBinder` : moxy.PresenterBinder<com.daldenia.impact.ui.screens.main.search.SearchFragment>() {
  override fun getPresenterFields(): List<PresenterField<in com.daldenia.impact.ui.screens.main.search.SearchFragment>> {
    val presenters = ArrayList<PresenterField<in com.daldenia.impact.ui.screens.main.search.SearchFragment>>(1)
    presenters.add(PresenterBinder())
    return presenters
  }
  
  /**
   * Binds the field named "presenter" with a null tag, for the SearchPresenter type.
   */
  open inner class PresenterBinder : PresenterField<com.daldenia.impact.ui.screens.main.search.SearchFragment>("presenter", null, SearchPresenter::class.java) {
    override fun bind(`object`: com.daldenia.impact.ui.screens.main.search.SearchFragment, presenter: MvpPresenter<*>) {
      // Moxy passes the created or retained presenter here, and it is assigned to the fragment
      // field.
      `object`.presenter = presenter as SearchPresenter
    }
    
    /**
     * The presenter is built through the fragment's providePresenter, so it receives the injected
     * auth and database.
     */
    override fun providePresenter(`object`: com.daldenia.impact.ui.screens.main.search.SearchFragment): MvpPresenter<*> {
      return `object`.providePresenter()
    }
  }
}
