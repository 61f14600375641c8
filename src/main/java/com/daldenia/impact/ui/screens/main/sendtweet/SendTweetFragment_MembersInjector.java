package com.daldenia.impact.ui.screens.main.sendtweet;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Copies one value from each provider into the fragment's database and currentuserid fields. Each
 * injectMembers call asks each provider for a value once.
 */
public final class SendTweetFragment_MembersInjector implements MembersInjector<SendTweetFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<FirebaseAuth> currentuseridProvider;

  public SendTweetFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<FirebaseAuth> currentuseridProvider) {
    this.databaseProvider = databaseProvider;
    this.currentuseridProvider = currentuseridProvider;
  }

  public static MembersInjector<SendTweetFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<FirebaseAuth> currentuseridProvider) {
    return new SendTweetFragment_MembersInjector(databaseProvider, currentuseridProvider);
  }

  @Override
  public void injectMembers(SendTweetFragment instance) {
    injectDatabase(instance, databaseProvider.get());
    injectCurrentuserid(instance, currentuseridProvider.get());
  }

  /**
   * Assigns the field directly, so the fragment's database and currentuserid fields must not be
   * private. These setters also let one field be set without going through a provider.
   */
  public static void injectDatabase(SendTweetFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectCurrentuserid(SendTweetFragment instance, FirebaseAuth currentuserid) {
    instance.currentuserid = currentuserid;
  }
}
