/*
 * Dagger factory for the users database: get() obtains a FirebaseFirestore from databaseProvider,
 * passes it to FirebaseModule.provideUsersDatabase, and returns the result, throwing
 * NullPointerException if that is null.
 */
package com.daldenia.impact.di.module;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FirebaseModule_ProvideUsersDatabaseFactory implements Factory<FirebaseFirestore> {
  private final FirebaseModule module;

  private final Provider<FirebaseFirestore> databaseProvider;

  public FirebaseModule_ProvideUsersDatabaseFactory(FirebaseModule module,
      Provider<FirebaseFirestore> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FirebaseFirestore get() {
    // Both the provider and the module run on every call; any reuse of one instance depends on the
    // provider given to create.
    return Preconditions.checkNotNull(module.provideUsersDatabase(databaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseFirestore> create(FirebaseModule module,
      Provider<FirebaseFirestore> databaseProvider) {
    return new FirebaseModule_ProvideUsersDatabaseFactory(module, databaseProvider);
  }
}
