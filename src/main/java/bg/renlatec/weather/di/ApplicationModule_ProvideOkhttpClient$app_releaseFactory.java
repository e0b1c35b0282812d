/*
 * Supplies the OkHttpClient: each get fetches the Cache from cacheProvider and has the module
 * build a client that stores HTTP responses in it.
 */
package bg.renlatec.weather.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp client around the shared cache.
 */
public final class ApplicationModule_ProvideOkhttpClient$app_releaseFactory
    implements Factory<OkHttpClient> {
  private final ApplicationModule module;

  /**
   * Clients share one cache only if this provider returns the same Cache each time.
   */
  private final Provider<Cache> cacheProvider;

  public ApplicationModule_ProvideOkhttpClient$app_releaseFactory(
      ApplicationModule module, Provider<Cache> cacheProvider) {
    assert module != null;
    this.module = module;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Cache is fetched first and the module then builds the client; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideOkhttpClient$app_release(cacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      ApplicationModule module, Provider<Cache> cacheProvider) {
    return new ApplicationModule_ProvideOkhttpClient$app_releaseFactory(
        module, cacheProvider);
  }
}
