/*
 * Supplies the Application binding by delegating every get to the module's
 * provideApplication$app_release.
 */
package bg.renlatec.weather.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Hands out the application the module was built with.
 */
public final class ApplicationModule_ProvideApplication$app_releaseFactory
    implements Factory<Application> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplication$app_releaseFactory(ApplicationModule module) {
    // This assert runs only when the JVM has assertions enabled; otherwise a null module first
    // fails at get.
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    // Never returns null: a null from the module throws here with the message below.
    return Preconditions.checkNotNull(
        module.provideApplication$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(ApplicationModule module) {
    return new ApplicationModule_ProvideApplication$app_releaseFactory(module);
  }
}
