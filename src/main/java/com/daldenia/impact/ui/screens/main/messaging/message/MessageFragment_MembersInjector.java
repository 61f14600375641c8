/*
 * Gives a MessageFragment its Firestore instance and currentserId string, read from two Providers
 * at the moment injectMembers is called. The static injectDatabase and injectCurrentserId each set
 * one field, so a caller can fill only part of the fragment or supply values without Providers.
 */
package com.daldenia.impact.ui.screens.main.messaging.message;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageFragment_MembersInjector implements MembersInjector<MessageFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<String> currentserIdProvider;

  public MessageFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<String> currentserIdProvider) {
    this.databaseProvider = databaseProvider;
    this.currentserIdProvider = currentserIdProvider;
  }

  public static MembersInjector<MessageFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<String> currentserIdProvider) {
    return new MessageFragment_MembersInjector(databaseProvider, currentserIdProvider);
  }

  @Override
  public void injectMembers(MessageFragment instance) {
    // The instance is not checked for null, so a null fragment fails on the first field write.
    injectDatabase(instance, databaseProvider.get());
    injectCurrentserId(instance, currentserIdProvider.get());
  }

  public static void injectDatabase(MessageFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectCurrentserId(MessageFragment instance, String currentserId) {
    instance.currentserId = currentserId;
  }
}
