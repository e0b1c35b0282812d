/*
 * Supplies the @Named prefFileName string, which AppPreferencesHelper uses as its
 * SharedPreferences file name.
 */
package bg.renlatec.weather.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Reads the preferences file name from the module on every get().
 */
public final class ApplicationModule_ProvidePrefFileNameFactory implements Factory<String> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePrefFileNameFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    // The module returns a constant, so every get yields an equal string; a null would throw here.
    return Preconditions.checkNotNull(
        module.providePrefFileName(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(ApplicationModule module) {
    return new ApplicationModule_ProvidePrefFileNameFactory(module);
  }
}
