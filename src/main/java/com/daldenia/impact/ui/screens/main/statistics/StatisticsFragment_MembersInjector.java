/*
 * Copies one value from each provider into StatisticsFragment's database and currentserId fields.
 * injectMembers asks each provider once, database first, and passes the values to the static
 * setters, which callers can also use to set one field without a provider.
 */
package com.daldenia.impact.ui.screens.main.statistics;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatisticsFragment_MembersInjector implements MembersInjector<StatisticsFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<String> currentserIdProvider;

  public StatisticsFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<String> currentserIdProvider) {
    this.databaseProvider = databaseProvider;
    this.currentserIdProvider = currentserIdProvider;
  }

  public static MembersInjector<StatisticsFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<String> currentserIdProvider) {
    return new StatisticsFragment_MembersInjector(databaseProvider, currentserIdProvider);
  }

  @Override
  public void injectMembers(StatisticsFragment instance) {
    injectDatabase(instance, databaseProvider.get());
    injectCurrentserId(instance, currentserIdProvider.get());
  }

  public static void injectDatabase(StatisticsFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  /**
   * Assigns the field directly, so the fragment's currentserId field must not be private.
   */
  public static void injectCurrentserId(StatisticsFragment instance, String currentserId) {
    instance.currentserId = currentserId;
  }
}
