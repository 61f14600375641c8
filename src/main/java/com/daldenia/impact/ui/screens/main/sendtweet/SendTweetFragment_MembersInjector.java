package com.daldenia.impact.ui.screens.main.sendtweet;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Copies one value from each provider into the fragment's database and auth fields. Each
 * injectMembers call asks each provider for a value once.
 */
public final class SendTweetFragment_MembersInjector implements MembersInjector<SendTweetFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<FirebaseAuth> authProvider;

  public SendTweetFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<FirebaseAuth> authProvider) {
    this.databaseProvider = databaseProvider;
    this.authProvider = authProvider;
  }

  public static MembersInjector<SendTweetFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<FirebaseAuth> authProvider) {
    return new SendTweetFragment_MembersInjector(databaseProvider, authProvider);
  }

  @Override
  public void injectMembers(SendTweetFragment instance) {
    injectDatabase(instance, databaseProvider.get());
    injectAuth(instance, authProvider.get());
  }

  /**
   * Assigns the field directly, so the fragment's database and auth fields must not be
   * private. These setters also let one field be set without going through a provider.
   */
  public static void injectDatabase(SendTweetFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectAuth(SendTweetFragment instance, FirebaseAuth auth) {
    instance.auth = auth;
  }
}
