/*
 * Declares the app-wide Dagger graph: AppModule supplies the Context and FirebaseModule the
 * Firebase bindings, and each inject method fills the @Inject fields of one screen type from them.
 * plusHomeComponent makes a child graph that sees all of these bindings plus HomeModule's.
 */
package com.daldenia.impact.di.component;

import android.content.Context;

import com.daldenia.impact.di.module.AppModule;
import com.daldenia.impact.di.module.FirebaseModule;
import com.daldenia.impact.di.module.HomeModule;
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment;
import com.daldenia.impact.ui.screens.authorization.profile.NewProfileFragment;
import com.daldenia.impact.ui.screens.main.myprofile.SettingProfile;
import com.daldenia.impact.ui.screens.main.search.SearchFragment;
import com.daldenia.impact.ui.screens.main.sendtweet.SendTweetFragment;

import javax.inject.Singleton;

import dagger.Component;

/**
 * App-wide graph, built once in ImpactApplication and reached through Injector.appComponent.
 */
@Singleton
@Component(modules = {AppModule.class, FirebaseModule.class})
public interface AppComponent {
  Context getContext();

  void inject(BaseAuthFragment fragment);

  void inject(NewProfileFragment fragment);

  void inject(SearchFragment fragment);

  void inject(SendTweetFragment fragment);

  void inject(SettingProfile fragment);

  // Each call builds a new child graph, which is why Injector keeps the one it made.
  HomeComponent plusHomeComponent(HomeModule homeModule);
}
