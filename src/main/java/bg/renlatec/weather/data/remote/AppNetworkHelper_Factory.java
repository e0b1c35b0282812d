/*
 * Supplies AppNetworkHelper instances, each built from the Retrofit instance and the API key
 * string that its providers return at the moment get() runs.
 */
package bg.renlatec.weather.data.remote;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppNetworkHelper_Factory implements Factory<AppNetworkHelper> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<String> apiKeyProvider;

  public AppNetworkHelper_Factory(
      Provider<Retrofit> retrofitProvider, Provider<String> apiKeyProvider) {
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert apiKeyProvider != null;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public AppNetworkHelper get() {
    // Nothing is cached here, so two get() calls give two helpers, which may still share one
    // Retrofit if its provider memoizes.
    return new AppNetworkHelper(
        retrofitProvider.get(), apiKeyProvider.get());
  }

  public static Factory<AppNetworkHelper> create(
      Provider<Retrofit> retrofitProvider, Provider<String> apiKeyProvider) {
    return new AppNetworkHelper_Factory(retrofitProvider, apiKeyProvider);
  }
}
