/*
 * Supplies Retrofit: each get fetches Gson and the OkHttpClient from their providers and has the
 * module build a Retrofit with the base URL property, the Gson converter and the RxJava2 call
 * adapter.
 */
package bg.renlatec.weather.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds Retrofit from the shared Gson and OkHttp client.
 */
public final class ApplicationModule_ProvideRetrofit$app_releaseFactory
    implements Factory<Retrofit> {
  private final ApplicationModule module;

  private final Provider<Gson> gsonProvider;

  /**
   * This client carries the HTTP cache, so every WeatherApi call goes through that cache.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApplicationModule_ProvideRetrofit$app_releaseFactory(
      ApplicationModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Gson is fetched before the client, in argument order, and a null Retrofit throws
    // NullPointerException with the message.
    return Preconditions.checkNotNull(
        module.provideRetrofit$app_release(gsonProvider.get(), okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      ApplicationModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new ApplicationModule_ProvideRetrofit$app_releaseFactory(
        module, gsonProvider, okHttpClientProvider);
  }
}
