/*
 * Wraps FirebaseModule.provideDatabase as a Dagger factory: each get() calls the module again,
 * keeps no cached result, and throws NullPointerException with a fixed message if the module
 * returns null.
 */
package com.daldenia.impact.di.module;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseModule_ProvideDatabaseFactory implements Factory<FirebaseFirestore> {
  private final FirebaseModule module;

  public FirebaseModule_ProvideDatabaseFactory(FirebaseModule module) {
    this.module = module;
  }

  @Override
  public FirebaseFirestore get() {
    return Preconditions.checkNotNull(module.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseFirestore> create(FirebaseModule module) {
    return new FirebaseModule_ProvideDatabaseFactory(module);
  }
}
