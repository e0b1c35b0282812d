/*
 * Supplies PreferencesHelper: each get takes an AppPreferencesHelper from its provider and returns
 * it through the module, typed as the interface.
 */
package bg.renlatec.weather.di;

import bg.renlatec.weather.data.local.AppPreferencesHelper;
import bg.renlatec.weather.data.local.PreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts an AppPreferencesHelper into a provider of the PreferencesHelper interface.
 */
public final class ApplicationModule_ProvidePreferencesHelper$app_releaseFactory
    implements Factory<PreferencesHelper> {
  private final ApplicationModule module;

  /**
   * Building an AppPreferencesHelper needs the Context and the prefFileName string, and this
   * provider's own dependencies resolve both.
   */
  private final Provider<AppPreferencesHelper> appPreferencesHelperProvider;

  public ApplicationModule_ProvidePreferencesHelper$app_releaseFactory(
      ApplicationModule module, Provider<AppPreferencesHelper> appPreferencesHelperProvider) {
    assert module != null;
    this.module = module;
    // This assert runs only with JVM assertions enabled.
    assert appPreferencesHelperProvider != null;
    this.appPreferencesHelperProvider = appPreferencesHelperProvider;
  }

  @Override
  public PreferencesHelper get() {
    // Resolving the provider builds a helper that opens the named preferences file in its
    // constructor; the module then returns that same object, and a null would throw.
    return Preconditions.checkNotNull(
        module.providePreferencesHelper$app_release(appPreferencesHelperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PreferencesHelper> create(
      ApplicationModule module, Provider<AppPreferencesHelper> appPreferencesHelperProvider) {
    return new ApplicationModule_ProvidePreferencesHelper$app_releaseFactory(
        module, appPreferencesHelperProvider);
  }
}
