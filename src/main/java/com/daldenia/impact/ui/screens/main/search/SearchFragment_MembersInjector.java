/*
 * Supplies a SearchFragment with its Firestore and FirebaseAuth references, taken from Providers
 * when injectMembers runs rather than when the injector is built. The constructor and create only
 * store the Providers, and the static injectDatabase and injectAuth each write one field and can
 * be used without a Provider.
 */
package com.daldenia.impact.ui.screens.main.search;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The second dependency is a FirebaseAuth instance, not a String, and it is stored in the field
 * named auth.
 */
public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
  private final Provider<FirebaseFirestore> databaseProvider;

  private final Provider<FirebaseAuth> authProvider;

  public SearchFragment_MembersInjector(Provider<FirebaseFirestore> databaseProvider,
      Provider<FirebaseAuth> authProvider) {
    this.databaseProvider = databaseProvider;
    this.authProvider = authProvider;
  }

  public static MembersInjector<SearchFragment> create(
      Provider<FirebaseFirestore> databaseProvider, Provider<FirebaseAuth> authProvider) {
    return new SearchFragment_MembersInjector(databaseProvider, authProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {
    injectDatabase(instance, databaseProvider.get());
    // If get on the auth Provider throws, database has already been set, so the fragment is left
    // half injected.
    injectAuth(instance, authProvider.get());
  }

  public static void injectDatabase(SearchFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }

  public static void injectAuth(SearchFragment instance, FirebaseAuth auth) {
    instance.auth = auth;
  }
}
