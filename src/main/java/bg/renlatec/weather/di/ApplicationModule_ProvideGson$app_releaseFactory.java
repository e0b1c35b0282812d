/*
 * Supplies the Gson that Retrofit's converter uses; the module creates a new Gson on every call.
 */
package bg.renlatec.weather.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls the module's provideGson$app_release method on every get(); the component caches it.
 */
public final class ApplicationModule_ProvideGson$app_releaseFactory implements Factory<Gson> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideGson$app_releaseFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    // A null result throws NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideGson$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static entry point that wraps the module, equivalent to calling the constructor.
   */
  public static Factory<Gson> create(ApplicationModule module) {
    return new ApplicationModule_ProvideGson$app_releaseFactory(module);
  }
}
