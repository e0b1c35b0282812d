/*
 * Creates a new AppDataManager each time get() is called, combining a NetworkHelper and a
 * PreferencesHelper taken from its two providers. Whether managers share those two parts depends
 * on the providers passed in, not on this factory.
 */
package bg.renlatec.weather.data.manager;

import bg.renlatec.weather.data.local.PreferencesHelper;
import bg.renlatec.weather.data.remote.NetworkHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppDataManager_Factory implements Factory<AppDataManager> {
  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public AppDataManager_Factory(
      Provider<NetworkHelper> networkHelperProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    assert networkHelperProvider != null;
    this.networkHelperProvider = networkHelperProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public AppDataManager get() {
    // The providers are asked in argument order, network first and then preferences, and neither
    // result is cached here.
    return new AppDataManager(
        networkHelperProvider.get(), preferencesHelperProvider.get());
  }

  public static Factory<AppDataManager> create(
      Provider<NetworkHelper> networkHelperProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new AppDataManager_Factory(networkHelperProvider, preferencesHelperProvider);
  }
}
