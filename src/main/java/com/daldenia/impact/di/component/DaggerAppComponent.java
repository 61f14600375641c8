/*
 * Builds and wires the app's dependency graph: a Builder collects the modules, the component turns
 * them into providers, and the inject methods set Firebase auth and database handles on fragments.
 * A required AppModule supplies the Context, which is held as one cached instance, while the
 * FirebaseModule is called afresh on every injection. plusHomeComponent opens a child component
 * that shares the parent's FirebaseModule and auth provider and adds a current-user id. That id is
 * fetched once per child and reused for every fragment the child injects. Fragments must be passed
 * to inject before their injected fields are read.
 */
package com.daldenia.impact.di.component;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.daldenia.impact.di.module.AppModule;
import com.daldenia.impact.di.module.AppModule_ProvideContextFactory;
import com.daldenia.impact.di.module.FirebaseModule;
import com.daldenia.impact.di.module.FirebaseModule_ProvideAuthFactory;
import com.daldenia.impact.di.module.HomeModule;
import com.daldenia.impact.di.module.HomeModule_ProvideCurrentUserIdFactory;
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment;
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment_MembersInjector;
import com.daldenia.impact.ui.screens.authorization.profile.NewProfileFragment;
import com.daldenia.impact.ui.screens.authorization.profile.NewProfileFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.following.FollowingFragment;
import com.daldenia.impact.ui.screens.main.following.FollowingFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.impact.ImpactFragment;
import com.daldenia.impact.ui.screens.main.impact.ImpactFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.impact.TweetFragment;
import com.daldenia.impact.ui.screens.main.impact.TweetFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatFragment;
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatRequestFragment;
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatRequestFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.messaging.message.MessageFragment;
import com.daldenia.impact.ui.screens.main.messaging.message.MessageFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.myprofile.SettingProfile;
import com.daldenia.impact.ui.screens.main.myworld.MyWorldFragment;
import com.daldenia.impact.ui.screens.main.myworld.MyWorldFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.search.SearchFragment;
import com.daldenia.impact.ui.screens.main.search.SearchFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.sendtweet.SendTweetFragment;
import com.daldenia.impact.ui.screens.main.sendtweet.SendTweetFragment_MembersInjector;
import com.daldenia.impact.ui.screens.main.statistics.StatisticsFragment;
import com.daldenia.impact.ui.screens.main.statistics.StatisticsFragment_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in DoubleCheck, so AppModule's context method runs on the first get() only, and every
   * later call returns that same Context.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Kept so the inject methods, including those of HomeComponentImpl, can call its provide methods
   * directly; each call yields whatever the module returns at that moment, with no caching here.
   */
  private FirebaseModule firebaseModule;

  /**
   * Not wrapped in DoubleCheck, so every get() calls FirebaseModule.provideAuth again; its only
   * reader here is the child component's current-user id provider.
   */
  private Provider<FirebaseAuth> provideAuthProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Runs once from the constructor, after build() has filled in a default FirebaseModule, so
   * builder.firebaseModule is never null here.
   */
  private void initialize(final Builder builder) {
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    this.firebaseModule = builder.firebaseModule;
    this.provideAuthProvider = FirebaseModule_ProvideAuthFactory.create(builder.firebaseModule);
  }

  @Override
  public Context getContext() {
    // The first call triggers AppModule's context method; later calls return the cached Context.
    return provideContextProvider.get();
  }

  @Override
  public void inject(BaseAuthFragment fragment) {
    injectBaseAuthFragment(fragment);
  }

  @Override
  public void inject(NewProfileFragment fragment) {
    injectNewProfileFragment(fragment);
  }

  @Override
  public void inject(SearchFragment fragment) {
    injectSearchFragment(fragment);
  }

  @Override
  public void inject(SendTweetFragment fragment) {
    injectSendTweetFragment(fragment);
  }

  @Override
  public void inject(SettingProfile fragment) {
    // No members are injected into SettingProfile.
  }

  @Override
  public HomeComponent plusHomeComponent(HomeModule homeModule) {
    // Each call builds a new child with its own cached user id, so children created before and
    // after a sign-in change can hold different ids.
    return new HomeComponentImpl(homeModule);
  }

  /**
   * Each field gets a fresh result from the module; auth is checked first, so if provideAuth
   * returns null, checkNotNull throws NullPointerException and the database field is never set.
   */
  private BaseAuthFragment injectBaseAuthFragment(BaseAuthFragment instance) {
    BaseAuthFragment_MembersInjector.injectAuth(instance, Preconditions.checkNotNull(firebaseModule.provideAuth(), "Cannot return null from a non-@Nullable @Provides method"));
    BaseAuthFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  private NewProfileFragment injectNewProfileFragment(NewProfileFragment instance) {
    // Sets the same auth and database fields as injectBaseAuthFragment, through BaseAuthFragment's
    // injector, then adds storage; any change to the base fragment's injected fields must be
    // mirrored here.
    BaseAuthFragment_MembersInjector.injectAuth(instance, Preconditions.checkNotNull(firebaseModule.provideAuth(), "Cannot return null from a non-@Nullable @Provides method"));
    BaseAuthFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
    NewProfileFragment_MembersInjector.injectStorage(instance, Preconditions.checkNotNull(firebaseModule.provideStorage(), "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Same two handles as the auth fragments, but in database-then-auth order; a null from either
   * provide method throws before the remaining field is set.
   */
  private SearchFragment injectSearchFragment(SearchFragment instance) {
    SearchFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
    SearchFragment_MembersInjector.injectAuth(instance, Preconditions.checkNotNull(firebaseModule.provideAuth(), "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  private SendTweetFragment injectSendTweetFragment(SendTweetFragment instance) {
    // Same wiring as injectSearchFragment, done through SendTweetFragment's own injector.
    SendTweetFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
    SendTweetFragment_MembersInjector.injectAuth(instance, Preconditions.checkNotNull(firebaseModule.provideAuth(), "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Collects modules for build(); each setter rejects null at once with NullPointerException, so
   * leaving a setter uncalled is the only way to keep a module unset.
   */
  public static final class Builder {
    private AppModule appModule;

    private FirebaseModule firebaseModule;

    private Builder() {
    }

    public AppComponent build() {
      // AppModule has no default, so build() fails with IllegalStateException naming that class
      // when appModule(...) was never called.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (firebaseModule == null) {
        // FirebaseModule is built here with no arguments, so callers may leave it out.
        this.firebaseModule = new FirebaseModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder firebaseModule(FirebaseModule firebaseModule) {
      this.firebaseModule = Preconditions.checkNotNull(firebaseModule);
      return this;
    }
  }

  /**
   * Child component for the home screens; as an inner class it holds a reference to its parent and
   * reads the parent's firebaseModule and provideAuthProvider.
   */
  private final class HomeComponentImpl implements HomeComponent {
    private final HomeModule homeModule;

    /**
     * Cached through DoubleCheck: the id is computed from FirebaseAuth on the first injection
     * through this child and reused for all later ones, even if the signed-in user changes.
     */
    private Provider<String> provideCurrentUserIdProvider;

    private HomeComponentImpl(HomeModule homeModuleParam) {
      // A null HomeModule throws NullPointerException here, before any provider is built.
      this.homeModule = Preconditions.checkNotNull(homeModuleParam);
      initialize();
    }

    private void initialize() {
      // Because the id is cached, the parent's uncached auth provider is asked for a FirebaseAuth
      // only once per child, when the id is first needed.
      this.provideCurrentUserIdProvider = DoubleCheck.provider(HomeModule_ProvideCurrentUserIdFactory.create(homeModule, DaggerAppComponent.this.provideAuthProvider));
    }

    @Override
    public void inject(TweetFragment fragment) {
      injectTweetFragment(fragment);
    }

    @Override
    public void inject(StatisticsFragment fragment) {
      injectStatisticsFragment(fragment);
    }

    @Override
    public void inject(MyWorldFragment fragment) {
      injectMyWorldFragment(fragment);
    }

    @Override
    public void inject(FollowingFragment fragment) {
      injectFollowingFragment(fragment);
    }

    @Override
    public void inject(ChatFragment fragment) {
      injectChatFragment(fragment);
    }

    @Override
    public void inject(ChatRequestFragment fragment) {
      injectChatRequestFragment(fragment);
    }

    @Override
    public void inject(MessageFragment fragment) {
      injectMessageFragment(fragment);
    }

    @Override
    public void inject(ImpactFragment fragment) {
      injectImpactFragment(fragment);
    }

    private ImpactFragment injectImpactFragment(ImpactFragment instance) {
      ImpactFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(DaggerAppComponent.this.firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
      // Reads the cached id; on the first call this runs HomeModule.provideCurrentUserId, and a
      // null result throws NullPointerException after the database field has already been set.
      ImpactFragment_MembersInjector.injectCurrentserId(instance, provideCurrentUserIdProvider.get());
      return instance;
    }

    private MessageFragment injectMessageFragment(MessageFragment instance) {
      // Same two steps as injectImpactFragment: a fresh database handle, then the id shared across
      // this child.
      MessageFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(DaggerAppComponent.this.firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
      MessageFragment_MembersInjector.injectCurrentserId(instance, provideCurrentUserIdProvider.get());
      return instance;
    }

    private TweetFragment injectTweetFragment(TweetFragment instance) {
      TweetFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(DaggerAppComponent.this.firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
      TweetFragment_MembersInjector.injectCurrentserId(instance, provideCurrentUserIdProvider.get());
      return instance;
    }

    private StatisticsFragment injectStatisticsFragment(StatisticsFragment instance) {
      // The id shown here is the one cached by the first fragment this child injected, not a new
      // lookup.
      StatisticsFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(DaggerAppComponent.this.firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
      StatisticsFragment_MembersInjector.injectCurrentserId(instance, provideCurrentUserIdProvider.get());
      return instance;
    }

    private MyWorldFragment injectMyWorldFragment(MyWorldFragment instance) {
      MyWorldFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(DaggerAppComponent.this.firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
      MyWorldFragment_MembersInjector.injectCurrentserId(instance, provideCurrentUserIdProvider.get());
      return instance;
    }

    private FollowingFragment injectFollowingFragment(FollowingFragment instance) {
      // Same database-then-id order as the other home fragments; a null database throws before the
      // id is read.
      FollowingFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(DaggerAppComponent.this.firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
      FollowingFragment_MembersInjector.injectCurrentserId(instance, provideCurrentUserIdProvider.get());
      return instance;
    }

    private ChatFragment injectChatFragment(ChatFragment instance) {
      ChatFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(DaggerAppComponent.this.firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
      ChatFragment_MembersInjector.injectCurrentserId(instance, provideCurrentUserIdProvider.get());
      return instance;
    }

    private ChatRequestFragment injectChatRequestFragment(ChatRequestFragment instance) {
      // Shares the cached id with ChatFragment and the others injected through the same child.
      ChatRequestFragment_MembersInjector.injectDatabase(instance, Preconditions.checkNotNull(DaggerAppComponent.this.firebaseModule.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method"));
      ChatRequestFragment_MembersInjector.injectCurrentserId(instance, provideCurrentUserIdProvider.get());
      return instance;
    }
  }
}
