/*
 * Binds the Firebase entry points for AppComponent. Firestore is bound as Database, and
 * TweetsDatabase and UsersDatabase take that binding and return it unchanged, so all three names
 * give the same object. None of the methods is scoped, so each injection calls getInstance again.
 */
package com.daldenia.impact.di.module;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;

/**
 * Firebase entry points. Each getInstance() returns the same default-app instance, so no caching
 * is needed here.
 */
@Module
public class FirebaseModule {

  @Provides
  @Named("Auth")
  public FirebaseAuth provideAuth() {
    return FirebaseAuth.getInstance();
  }

  @Provides
  @Named("Database")
  public FirebaseFirestore provideDatabase() {
    return FirebaseFirestore.getInstance();
  }

  /**
   * The only unnamed binding here: the root reference of the default storage bucket.
   */
  @Provides
  public StorageReference provideStorage() {
    return FirebaseStorage.getInstance().getReference();
  }

  @Provides
  @Named("TweetsDatabase")
  public FirebaseFirestore provideTweetsDatabase(@Named("Database") FirebaseFirestore database) {
    return database;
  }

  @Provides
  @Named("UsersDatabase")
  public FirebaseFirestore provideUsersDatabase(@Named("Database") FirebaseFirestore database) {
    return database;
  }
}
