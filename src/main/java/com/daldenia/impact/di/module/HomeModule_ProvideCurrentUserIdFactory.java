/*
 * Dagger factory for the current user id: get() takes a FirebaseAuth from authProvider, passes it
 * to HomeModule.provideCurrentUserId, and returns the string, throwing NullPointerException if it
 * is null.
 */
package com.daldenia.impact.di.module;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HomeModule_ProvideCurrentUserIdFactory implements Factory<String> {
  private final HomeModule module;

  private final Provider<FirebaseAuth> authProvider;

  public HomeModule_ProvideCurrentUserIdFactory(HomeModule module,
      Provider<FirebaseAuth> authProvider) {
    this.module = module;
    this.authProvider = authProvider;
  }

  @Override
  public String get() {
    // Nothing is cached here; DaggerAppComponent's home child wraps this factory in DoubleCheck,
    // so the lookup runs once per child.
    return Preconditions.checkNotNull(module.provideCurrentUserId(authProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(HomeModule module, Provider<FirebaseAuth> authProvider) {
    return new HomeModule_ProvideCurrentUserIdFactory(module, authProvider);
  }
}
