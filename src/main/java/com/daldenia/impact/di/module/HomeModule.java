package com.daldenia.impact.di.module;

import com.google.firebase.auth.FirebaseAuth;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;

/**
 * Binds the signed-in user's id. Building the id needs a signed-in user, or getCurrentUser()
 * returns null and this throws NullPointerException.
 */
@Module
public class HomeModule {

  @Provides
  @Named("CurrentUserId")
  public String provideCurrentUserId(@Named("Auth") FirebaseAuth auth) {
    return auth.getCurrentUser().getUid();
  }
}
