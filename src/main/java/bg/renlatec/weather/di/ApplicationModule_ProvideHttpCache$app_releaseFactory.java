/*
 * Supplies the OkHttp Cache. Each get fetches the Application from applicationProvider and passes
 * it to the module, which places a 10 MiB cache in that application's cache directory.
 */
package bg.renlatec.weather.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

/**
 * Builds the HTTP cache in the application's cache directory.
 */
public final class ApplicationModule_ProvideHttpCache$app_releaseFactory implements Factory<Cache> {
  private final ApplicationModule module;

  /**
   * The cache directory is taken from this Application, so the provider must return the running
   * app.
   */
  private final Provider<Application> applicationProvider;

  public ApplicationModule_ProvideHttpCache$app_releaseFactory(
      ApplicationModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Cache get() {
    // Each call builds a new Cache object unless a scope outside this factory reuses the result.
    return Preconditions.checkNotNull(
        module.provideHttpCache$app_release(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache> create(
      ApplicationModule module, Provider<Application> applicationProvider) {
    return new ApplicationModule_ProvideHttpCache$app_releaseFactory(
        module, applicationProvider);
  }
}
