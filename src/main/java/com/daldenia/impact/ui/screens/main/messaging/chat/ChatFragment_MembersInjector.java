/*
 * Sets the database and currentserId fields of a ChatFragment from two Providers held since
 * construction. injectMembers asks each Provider for a value on every call, so a binding that is
 * not a singleton can give each fragment its own instance, and the static inject methods let
 * callers set a single field directly.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<String> currentserIdProvider;

  public ChatFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<String> currentserIdProvider) {
    this.databaseProvider = databaseProvider;
    this.currentserIdProvider = currentserIdProvider;
  }

  public static MembersInjector<ChatFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<String> currentserIdProvider) {
    return new ChatFragment_MembersInjector(databaseProvider, currentserIdProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {
    // Each get happens here, when injection runs, not when the injector is created.
    injectDatabase(instance, databaseProvider.get());
    injectCurrentserId(instance, currentserIdProvider.get());
  }

  public static void injectDatabase(ChatFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectCurrentserId(ChatFragment instance, String currentserId) {
    instance.currentserId = currentserId;
  }
}
