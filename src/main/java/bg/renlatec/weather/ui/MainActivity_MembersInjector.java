/*
 * Injects only the presenter field and leaves the rest of the activity untouched. Whether two
 * activities share a presenter is decided by the provider, not here.
 */
package bg.renlatec.weather.ui;

import bg.renlatec.weather.ui.current.Contract;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets MainActivity's @Inject presenter field from the provider on each injectMembers() call.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Contract.Presenter> presenterProvider;

  public MainActivity_MembersInjector(Provider<Contract.Presenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<Contract.Presenter> presenterProvider) {
    return new MainActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity fails at once, before the provider is asked, so no presenter is built for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is overwritten on every call, so injecting twice replaces the first presenter.
    instance.presenter = presenterProvider.get();
  }
}
