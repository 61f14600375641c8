/*
 * Tells Moxy how to create and attach an ImpactFragment's TweetPresenter. The single field binder
 * asks the fragment's providePresenter for an instance and then writes it into the fragment's
 * presenter property.
 */
package com.daldenia.impact.ui.screens.main.impact

import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Moxy resolves this binder by its class name, so the name must stay as is.
class `ImpactFragment$$PresentersBinder` : moxy.PresenterBinder<ImpactFragment>() {
    /**
     * "presenter" names the target field, and the null tag is passed on unchanged. The cast in
     * bind relies on Moxy handing back the object that providePresenter created.
     */
    inner class PresenterBinder : PresenterField<ImpactFragment>("presenter", null, TweetPresenter::class.java) {
        override fun bind(baseFragment: ImpactFragment, presenter: MvpPresenter<*>) {
            baseFragment.presenter = presenter as TweetPresenter
        }
        override fun providePresenter(delegated: ImpactFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
    override fun getPresenterFields(): MutableList<PresenterField<in ImpactFragment>> {
        val presenterBinders = ArrayList<PresenterField<in ImpactFragment>>(1)
        presenterBinders.add(PresenterBinder())
        return presenterBinders
    }
}
