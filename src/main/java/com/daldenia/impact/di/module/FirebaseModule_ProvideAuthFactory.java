package com.daldenia.impact.di.module;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() calls provideAuth again. No result is cached, and a null result throws
 * NullPointerException.
 */
public final class FirebaseModule_ProvideAuthFactory implements Factory<FirebaseAuth> {
  private final FirebaseModule module;

  public FirebaseModule_ProvideAuthFactory(FirebaseModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAuth get() {
    return Preconditions.checkNotNull(module.provideAuth(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseAuth> create(FirebaseModule module) {
    return new FirebaseModule_ProvideAuthFactory(module);
  }
}
