/*
 * Lets Moxy manage the fragment's presenter field. getPresenterFields returns a single
 * PresenterField named "presenter". Its providePresenter asks the fragment to build
 * StatisticsPresenter, and its bind stores the result in the fragment's lateinit field.
 */
package com.daldenia.impact.ui.screens.main.statistics

import moxy.MvpPresenter
import moxy.presenter.PresenterField
import java.util.ArrayList

class `StatisticsFragment$$PresentersBinder` : moxy.PresenterBinder<StatisticsFragment>() {

  override fun getPresenterFields(): MutableList<PresenterField<in StatisticsFragment>> {
    val result = ArrayList<PresenterField<in StatisticsFragment>>(1)
    result.add(PresenterBinder())
    return result
  }

  inner class PresenterBinder :
    PresenterField<StatisticsFragment>("presenter", null, StatisticsPresenter::class.java) {
    override fun bind(target: StatisticsFragment, presenter: MvpPresenter<*>) {
      target.presenter = presenter as StatisticsPresenter
    }

    override fun providePresenter(delegated: StatisticsFragment): MvpPresenter<*> {
      return delegated.providePresenter()
    }
  }
}
