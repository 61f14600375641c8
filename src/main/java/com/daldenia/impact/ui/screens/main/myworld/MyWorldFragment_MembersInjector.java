/*
 * Assigns a MyWorldFragment's database and currentserId fields from two Providers kept in final
 * fields. create is a static factory that does the same as the constructor. injectMembers calls
 * get on each Provider and hands the results to the static setters, which can also be called on
 * their own.
 */
package com.daldenia.impact.ui.screens.main.myworld;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyWorldFragment_MembersInjector implements MembersInjector<MyWorldFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<String> currentserIdProvider;

  public MyWorldFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<String> currentserIdProvider) {
    this.databaseProvider = databaseProvider;
    this.currentserIdProvider = currentserIdProvider;
  }

  public static MembersInjector<MyWorldFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<String> currentserIdProvider) {
    return new MyWorldFragment_MembersInjector(databaseProvider, currentserIdProvider);
  }

  @Override
  public void injectMembers(MyWorldFragment instance) {
    // Database is set first, then currentserId, so a Provider that throws in get leaves the later
    // field unset.
    injectDatabase(instance, databaseProvider.get());
    injectCurrentserId(instance, currentserIdProvider.get());
  }

  public static void injectDatabase(MyWorldFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectCurrentserId(MyWorldFragment instance, String currentserId) {
    instance.currentserId = currentserId;
  }
}
