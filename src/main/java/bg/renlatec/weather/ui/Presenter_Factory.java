/*
 * Creates a fresh Presenter on each get() call, passing it the DataManager that its single
 * provider returns at that moment.
 */
package bg.renlatec.weather.ui;

import bg.renlatec.weather.data.manager.DataManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Presenter_Factory implements Factory<Presenter> {
  private final Provider<DataManager> dataManagerProvider;

  public Presenter_Factory(Provider<DataManager> dataManagerProvider) {
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public Presenter get() {
    // Any caching belongs to the provider passed in, because this factory builds anew every time.
    return new Presenter(
        dataManagerProvider.get());
  }

  public static Factory<Presenter> create(Provider<DataManager> dataManagerProvider) {
    return new Presenter_Factory(dataManagerProvider);
  }
}
