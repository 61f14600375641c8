/*
 * Dagger members injector for NewProfileFragment that sets the two inherited auth fields plus a
 * StorageReference. injectMembers passes the fragment to BaseAuthFragment_MembersInjector's static
 * methods, which accept a BaseAuthFragment. That means NewProfileFragment must be a subtype of it.
 * The order is auth, then database, then storage. Each value is taken from its provider at
 * injection time and assigned directly to a field visible from this package.
 */
package com.daldenia.impact.ui.screens.authorization.profile;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageReference;
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewProfileFragment_MembersInjector implements MembersInjector<NewProfileFragment> {
  private final Provider<FirebaseAuth> authProvider;

  private final Provider<FirebaseFirestore> databaseProvider;

  /**
   * Kept as a provider so the StorageReference is resolved only when injectMembers runs, not when
   * this injector is built.
   */
  private final Provider<StorageReference> storageProvider;

  public NewProfileFragment_MembersInjector(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> databaseProvider, Provider<StorageReference> storageProvider) {
    this.authProvider = authProvider;
    this.databaseProvider = databaseProvider;
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<NewProfileFragment> create(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> databaseProvider, Provider<StorageReference> storageProvider) {
    return new NewProfileFragment_MembersInjector(authProvider, databaseProvider, storageProvider);
  }

  @Override
  public void injectMembers(NewProfileFragment instance) {
    // Reuses the base class's static injectors so the inherited fields are set the same way as for
    // a plain BaseAuthFragment.
    BaseAuthFragment_MembersInjector.injectAuth(instance, authProvider.get());
    BaseAuthFragment_MembersInjector.injectDatabase(instance, databaseProvider.get());
    // Set last, after the inherited fields are in place.
    injectStorage(instance, storageProvider.get());
  }

  /**
   * Static so it can be called for a NewProfileFragment without an injector instance.
   */
  public static void injectStorage(NewProfileFragment instance, StorageReference storage) {
    instance.storage = storage;
  }
}
