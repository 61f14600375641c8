package com.daldenia.impact.ui.screens.authorization.profile

import com.daldenia.impact.ui.screens.main.profile.NewProfilePresenter
import moxy.MvpPresenter
import moxy.presenter.PresenterField

/**
 * Moxy binder for this fragment: it lists the single presenter field to inject.
 */
class `NewProfileFragment$$PresentersBinder` : moxy.PresenterBinder<NewProfileFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in NewProfileFragment>> {
        return arrayListOf<PresenterField<in NewProfileFragment>>(PresenterBinder())
    }

    /**
     * "presenter" must match the field name in NewProfileFragment.
     */
    inner class PresenterBinder : PresenterField<NewProfileFragment>("presenter", null,
        NewProfilePresenter::class.java) {
        override fun bind(fragment: NewProfileFragment, presenter: MvpPresenter<*>) {
            fragment.presenter = presenter as NewProfilePresenter
        }

        override fun providePresenter(fragment: NewProfileFragment): MvpPresenter<*> {
            return fragment.providePresenter()
        }
    }
}
