/*
 * Dagger members injector that fills a BaseAuthFragment's auth and database fields from two
 * providers. injectMembers calls get on each provider at injection time, auth first and then
 * database. The two static inject methods assign the fields directly, so those fields must be
 * visible from this package. Other injectors can call them for subclasses.
 */
package com.daldenia.impact.ui.screens.authorization.base;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseAuthFragment_MembersInjector implements MembersInjector<BaseAuthFragment> {
  private final Provider<FirebaseAuth> authProvider;

  private final Provider<FirebaseFirestore> databaseProvider;

  public BaseAuthFragment_MembersInjector(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> databaseProvider) {
    this.authProvider = authProvider;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<BaseAuthFragment> create(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> databaseProvider) {
    return new BaseAuthFragment_MembersInjector(authProvider, databaseProvider);
  }

  @Override
  public void injectMembers(BaseAuthFragment instance) {
    // Values are fetched from the providers on each injectMembers call. Whether the same instance
    // comes back each time depends on how the provider is scoped.
    injectAuth(instance, authProvider.get());
    injectDatabase(instance, databaseProvider.get());
  }

  /**
   * Static so a subclass's injector can set the inherited field without creating this injector.
   */
  public static void injectAuth(BaseAuthFragment instance, FirebaseAuth auth) {
    instance.auth = auth;
  }

  public static void injectDatabase(BaseAuthFragment instance, FirebaseFirestore database) {
    instance.database = database;
  }
}
