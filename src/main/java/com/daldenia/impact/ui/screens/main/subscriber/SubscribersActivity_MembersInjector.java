/*
 * Supplies a SubscribersActivity with its Firestore database and its current user id string by
 * taking one value from each provider and writing it straight into the activity's fields. Callers
 * build it through create and then call injectMembers for each activity instance. The static
 * inject methods also let each field be set on its own.
 */
package com.daldenia.impact.ui.screens.main.subscriber;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscribersActivity_MembersInjector implements MembersInjector<SubscribersActivity> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<String> currentserIdProvider;

  public SubscribersActivity_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<String> currentserIdProvider) {
    this.databaseProvider = databaseProvider;
    this.currentserIdProvider = currentserIdProvider;
  }

  public static MembersInjector<SubscribersActivity> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<String> currentserIdProvider) {
    return new SubscribersActivity_MembersInjector(databaseProvider, currentserIdProvider);
  }

  @Override
  public void injectMembers(SubscribersActivity instance) {
    // Each call asks the provider again, so the provider's own scoping decides whether activities
    // share one value.
    injectDatabase(instance, databaseProvider.get());
    injectCurrentserId(instance, currentserIdProvider.get());
  }

  public static void injectDatabase(SubscribersActivity instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectCurrentserId(SubscribersActivity instance, String currentserId) {
    instance.currentserId = currentserId;
  }
}
