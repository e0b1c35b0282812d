/*
 * Supplies the @Named apiKey string by calling provideApiKey on the module it was built with.
 */
package bg.renlatec.weather.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Reads the API key from the module on every get().
 */
public final class ApplicationModule_ProvideApiKeyFactory implements Factory<String> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApiKeyFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    // If the module returns null, this throws NullPointerException with the message below; nothing
    // is kept between calls.
    return Preconditions.checkNotNull(
        module.provideApiKey(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(ApplicationModule module) {
    return new ApplicationModule_ProvideApiKeyFactory(module);
  }
}
