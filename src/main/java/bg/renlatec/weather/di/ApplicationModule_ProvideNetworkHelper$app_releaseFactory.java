/*
 * Supplies NetworkHelper: each get takes an AppNetworkHelper from its provider and returns it
 * through the module, typed as the interface.
 */
package bg.renlatec.weather.di;

import bg.renlatec.weather.data.remote.AppNetworkHelper;
import bg.renlatec.weather.data.remote.NetworkHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts an AppNetworkHelper into a provider of the NetworkHelper interface.
 */
public final class ApplicationModule_ProvideNetworkHelper$app_releaseFactory
    implements Factory<NetworkHelper> {
  private final ApplicationModule module;

  /**
   * Building an AppNetworkHelper needs the Retrofit and apiKey bindings, so one get here can also
   * build the whole HTTP stack behind it.
   */
  private final Provider<AppNetworkHelper> appNetworkHelperProvider;

  public ApplicationModule_ProvideNetworkHelper$app_releaseFactory(
      ApplicationModule module, Provider<AppNetworkHelper> appNetworkHelperProvider) {
    assert module != null;
    this.module = module;
    // These asserts are skipped unless the JVM enables assertions.
    assert appNetworkHelperProvider != null;
    this.appNetworkHelperProvider = appNetworkHelperProvider;
  }

  @Override
  public NetworkHelper get() {
    // The dependency is resolved before the module call, and a null result throws with this
    // message.
    return Preconditions.checkNotNull(
        module.provideNetworkHelper$app_release(appNetworkHelperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkHelper> create(
      ApplicationModule module, Provider<AppNetworkHelper> appNetworkHelperProvider) {
    return new ApplicationModule_ProvideNetworkHelper$app_releaseFactory(
        module, appNetworkHelperProvider);
  }
}
