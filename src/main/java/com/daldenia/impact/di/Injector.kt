package com.daldenia.impact.di

import com.daldenia.impact.di.component.AppComponent
import com.daldenia.impact.di.component.HomeComponent
import com.daldenia.impact.di.module.HomeModule

/**
 * Holds the app graph and the signed-in user's graph. The user's graph is created on first use and
 * shared by the screens until one of them clears it.
 */
object Injector {

    lateinit var appComponent: AppComponent

    private var homeComponent: HomeComponent? = null

    fun plusTweetComponent(): HomeComponent {
        if (homeComponent == null) {
            homeComponent = appComponent.plusHomeComponent(HomeModule())
        }
        return homeComponent!!
    }

    fun clearTweetComponent() {
        homeComponent = null
    }
}
