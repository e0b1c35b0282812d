/*
 * Supplies DataManager by taking an AppDataManager from its provider and passing it through the
 * module's provideDataManager$app_release, which returns its argument typed as the interface.
 */
package bg.renlatec.weather.di;

import bg.renlatec.weather.data.manager.AppDataManager;
import bg.renlatec.weather.data.manager.DataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts an AppDataManager into a provider of the DataManager interface.
 */
public final class ApplicationModule_ProvideDataManager$app_releaseFactory
    implements Factory<DataManager> {
  private final ApplicationModule module;

  /**
   * Whether each get sees a new AppDataManager is decided by this provider; the factory caches
   * nothing.
   */
  private final Provider<AppDataManager> appDataManagerProvider;

  public ApplicationModule_ProvideDataManager$app_releaseFactory(
      ApplicationModule module, Provider<AppDataManager> appDataManagerProvider) {
    // These asserts run only with JVM assertions enabled, so a null argument can otherwise go
    // unnoticed until get dereferences it.
    assert module != null;
    this.module = module;
    assert appDataManagerProvider != null;
    this.appDataManagerProvider = appDataManagerProvider;
  }

  @Override
  public DataManager get() {
    // The provider is read before the module is called, and a null result throws
    // NullPointerException with the message.
    return Preconditions.checkNotNull(
        module.provideDataManager$app_release(appDataManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataManager> create(
      ApplicationModule module, Provider<AppDataManager> appDataManagerProvider) {
    return new ApplicationModule_ProvideDataManager$app_releaseFactory(
        module, appDataManagerProvider);
  }
}
