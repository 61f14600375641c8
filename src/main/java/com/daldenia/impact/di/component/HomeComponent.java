/*
 * Child graph of AppComponent, created by plusHomeComponent: each inject method fills one screen's
 * fields from the parent's Firebase bindings plus the CurrentUserId string of HomeModule. Neither
 * this graph nor that binding has a scope, so the id is read from FirebaseAuth at every injection,
 * and with nobody signed in the injection throws NullPointerException.
 */
package com.daldenia.impact.di.component;

import com.daldenia.impact.di.module.HomeModule;
import com.daldenia.impact.ui.screens.main.following.FollowingFragment;
import com.daldenia.impact.ui.screens.main.impact.ImpactFragment;
import com.daldenia.impact.ui.screens.main.impact.TweetFragment;
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatFragment;
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatRequestFragment;
import com.daldenia.impact.ui.screens.main.messaging.message.MessageFragment;
import com.daldenia.impact.ui.screens.main.myworld.MyWorldFragment;
import com.daldenia.impact.ui.screens.main.statistics.StatisticsFragment;

import dagger.Subcomponent;

/**
 * Graph for the screens of a signed-in user: adds the current user id to the app-wide bindings.
 */
@Subcomponent(modules = HomeModule.class)
public interface HomeComponent {
  void inject(TweetFragment fragment);

  void inject(StatisticsFragment fragment);

  void inject(MyWorldFragment fragment);

  void inject(FollowingFragment fragment);

  void inject(ChatFragment fragment);

  void inject(ChatRequestFragment fragment);

  void inject(MessageFragment fragment);

  void inject(ImpactFragment fragment);
}
