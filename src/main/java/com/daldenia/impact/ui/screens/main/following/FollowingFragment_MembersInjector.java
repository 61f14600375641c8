/*
 * Dagger members injector that gives a FollowingFragment its Firestore instance and a String held
 * in the field named currentserId. injectMembers first fetches the database from its provider and
 * then fetches the string. Each value is assigned straight to a field visible from this package.
 * Both values are read once per injection, so the fragment keeps what the providers returned at
 * that moment.
 */
package com.daldenia.impact.ui.screens.main.following;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FollowingFragment_MembersInjector implements MembersInjector<FollowingFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  /**
   * The current-user value comes from a Provider of String, so Dagger needs a qualified or
   * distinct binding for it.
   */
  private final Provider<String> currentserIdProvider;

  public FollowingFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<String> currentserIdProvider) {
    this.databaseProvider = databaseProvider;
    this.currentserIdProvider = currentserIdProvider;
  }

  public static MembersInjector<FollowingFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<String> currentserIdProvider) {
    return new FollowingFragment_MembersInjector(databaseProvider, currentserIdProvider);
  }

  @Override
  public void injectMembers(FollowingFragment instance) {
    injectDatabase(instance, databaseProvider.get());
    // The string is copied into the field at this point, so a later change in what the provider
    // would return does not reach the fragment.
    injectCurrentserId(instance, currentserIdProvider.get());
  }

  public static void injectDatabase(FollowingFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  /**
   * Static so it can be called to set the field directly without building an injector.
   */
  public static void injectCurrentserId(FollowingFragment instance, String currentserId) {
    instance.currentserId = currentserId;
  }
}
