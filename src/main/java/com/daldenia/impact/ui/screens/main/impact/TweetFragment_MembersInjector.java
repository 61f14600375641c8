/*
 * Fills a TweetFragment's database and currentserId fields from two providers. The constructor or
 * create stores them, and injectMembers asks each provider for a value and assigns it through the
 * static helpers. Those helpers write the fields directly, so the fields must be visible within
 * this package.
 */
package com.daldenia.impact.ui.screens.main.impact;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TweetFragment_MembersInjector implements MembersInjector<TweetFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<String> currentserIdProvider;

  public TweetFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<String> currentserIdProvider) {
    this.databaseProvider = databaseProvider;
    this.currentserIdProvider = currentserIdProvider;
  }

  public static MembersInjector<TweetFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<String> currentserIdProvider) {
    return new TweetFragment_MembersInjector(databaseProvider, currentserIdProvider);
  }

  @Override
  public void injectMembers(TweetFragment instance) {
    // Each injection asks both providers again, in a fixed order: database first, then the current
    // user id.
    injectDatabase(instance, databaseProvider.get());
    injectCurrentserId(instance, currentserIdProvider.get());
  }

  public static void injectDatabase(TweetFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectCurrentserId(TweetFragment instance, String currentserId) {
    instance.currentserId = currentserId;
  }
}
