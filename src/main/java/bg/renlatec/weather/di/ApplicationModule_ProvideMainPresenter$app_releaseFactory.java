/*
 * Adapts the ApplicationModule's presenter method to a Dagger Factory. get() fetches a concrete
 * Presenter, hands it to the module, and returns what the module gives back as a
 * Contract.Presenter.
 */
package bg.renlatec.weather.di;

import bg.renlatec.weather.ui.Presenter;
import bg.renlatec.weather.ui.current.Contract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideMainPresenter$app_releaseFactory
    implements Factory<Contract.Presenter> {
  private final ApplicationModule module;

  private final Provider<Presenter> presenterProvider;

  public ApplicationModule_ProvideMainPresenter$app_releaseFactory(
      ApplicationModule module, Provider<Presenter> presenterProvider) {
    assert module != null;
    this.module = module;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public Contract.Presenter get() {
    // If the module method returns null, get() fails here at once with the given message, so
    // callers of get() never receive null.
    return Preconditions.checkNotNull(
        module.provideMainPresenter$app_release(presenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Contract.Presenter> create(
      ApplicationModule module, Provider<Presenter> presenterProvider) {
    return new ApplicationModule_ProvideMainPresenter$app_releaseFactory(
        module, presenterProvider);
  }
}
