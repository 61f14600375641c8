/*
 * Fills the database and currentserId fields of a ChatRequestFragment, using the same two-Provider
 * scheme as the other messaging fragments. The constructor and create store the Providers
 * unchanged, and they are read only when injectMembers runs.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatRequestFragment_MembersInjector
    implements MembersInjector<ChatRequestFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<String> currentserIdProvider;

  public ChatRequestFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<String> currentserIdProvider) {
    this.databaseProvider = databaseProvider;
    this.currentserIdProvider = currentserIdProvider;
  }

  public static MembersInjector<ChatRequestFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<String> currentserIdProvider) {
    return new ChatRequestFragment_MembersInjector(databaseProvider, currentserIdProvider);
  }

  @Override
  public void injectMembers(ChatRequestFragment instance) {
    // Both values are fetched fresh from their Providers on each call.
    injectDatabase(instance, databaseProvider.get());
    injectCurrentserId(instance, currentserIdProvider.get());
  }

  public static void injectDatabase(ChatRequestFragment instance, FirebaseFirestore database) {
    // Writes the field directly with no null check, so a null value is stored as given.
    instance.database = database;
  }

  public static void injectCurrentserId(ChatRequestFragment instance, String currentserId) {
    instance.currentserId = currentserId;
  }
}
