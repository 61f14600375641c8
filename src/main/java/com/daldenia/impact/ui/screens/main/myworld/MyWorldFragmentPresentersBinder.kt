/*
 * Binds MyWorldFragment's single presenter field for Moxy: it reports one field named "presenter"
 * with no tag, builds the presenter through the fragment's providePresenter, and assigns it back
 * with a cast.
 */
package com.daldenia.impact.ui.screens.main.myworld

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `MyWorldFragment$$PresentersBinder` : moxy.PresenterBinder<MyWorldFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in MyWorldFragment>> {
        val presenterFields = java.util.ArrayList<PresenterField<in MyWorldFragment>>(1)
        presenterFields.add(PresenterBinder())
        return presenterFields
    }

    inner class PresenterBinder : PresenterField<MyWorldFragment>("presenter", null, MyWorldPresenter::class.java) {

        public override fun bind(target: MyWorldFragment, presenter: MvpPresenter<*>?) {
            // A presenter of any other type fails this cast with an exception.
            target.presenter = presenter as MyWorldPresenter
        }

        public override fun providePresenter(delegated: MyWorldFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }

}
