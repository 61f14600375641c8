/*
 * On start-up, publishes itself as instance, starts Firebase, and builds the app's dependency
 * graph, which it stores in Injector for the rest of the app.
 */
package com.daldenia.impact

import android.app.Application
import com.daldenia.impact.di.Injector
import com.daldenia.impact.di.component.DaggerAppComponent
import com.daldenia.impact.di.module.AppModule
import com.google.firebase.FirebaseApp

class ImpactApplication : Application() {

    companion object {
        /**
         * Unset until onCreate runs, so reading it earlier throws.
         */
        lateinit var instance: ImpactApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Firebase first: the graph's modules hand out its instances.
        FirebaseApp.initializeApp(this)
        Injector.appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }
}
