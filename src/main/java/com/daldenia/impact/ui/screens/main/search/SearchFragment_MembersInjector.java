package com.daldenia.impact.ui.screens.main.search;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The second dependency is a FirebaseAuth instance, not a String, and it is stored in the field
 * named currentuserid.
 */
public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<FirebaseAuth> currentuseridProvider;

  public SearchFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<FirebaseAuth> currentuseridProvider) {
    this.databaseProvider = databaseProvider;
    this.currentuseridProvider = currentuseridProvider;
  }

  public static MembersInjector<SearchFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<FirebaseAuth> currentuseridProvider) {
    return new SearchFragment_MembersInjector(databaseProvider, currentuseridProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {
    // Each call takes one value from each provider, database first, and assigns them directly, so
    // SearchFragment's fields must stay non-private.
    injectDatabase(instance, databaseProvider.get());
    injectCurrentuserid(instance, currentuseridProvider.get());
  }

  public static void injectDatabase(SearchFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectCurrentuserid(SearchFragment instance, FirebaseAuth currentuserid) {
    instance.currentuserid = currentuserid;
  }
}
