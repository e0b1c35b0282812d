/*
 * Wires the app's object graph from a single ApplicationModule: the Builder takes the module, the
 * constructor runs initialize() once, and initialize() links each provider field to the providers
 * it depends on. Providers wrapped in DoubleCheck.provider call their factory at most once and
 * then return the same instance. Gson, the HTTP cache, the OkHttp client, Retrofit, the network
 * and preferences helpers, the DataManager and the main presenter are therefore shared for the
 * component's lifetime. The accessors and inject() only read these fields, so nothing is built
 * until it is first requested.
 */
package bg.renlatec.weather.di;

import android.app.Application;
import android.content.Context;

import bg.renlatec.weather.data.local.AppPreferencesHelper;
import bg.renlatec.weather.data.local.AppPreferencesHelper_Factory;
import bg.renlatec.weather.data.local.PreferencesHelper;
import bg.renlatec.weather.data.manager.AppDataManager;
import bg.renlatec.weather.data.manager.AppDataManager_Factory;
import bg.renlatec.weather.data.manager.DataManager;
import bg.renlatec.weather.data.remote.AppNetworkHelper;
import bg.renlatec.weather.data.remote.AppNetworkHelper_Factory;
import bg.renlatec.weather.data.remote.NetworkHelper;
import bg.renlatec.weather.ui.MainActivity;
import bg.renlatec.weather.ui.MainActivity_MembersInjector;
import bg.renlatec.weather.ui.Presenter;
import bg.renlatec.weather.ui.Presenter_Factory;
import bg.renlatec.weather.ui.current.Contract;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Each field is set once in initialize() and never reassigned.
   */
  private Provider<Gson> provideGson$app_releaseProvider;

  private Provider<Application> provideApplication$app_releaseProvider;

  private Provider<Cache> provideHttpCache$app_releaseProvider;

  private Provider<OkHttpClient> provideOkhttpClient$app_releaseProvider;

  private Provider<Retrofit> provideRetrofit$app_releaseProvider;

  private Provider<String> provideApiKeyProvider;

  private Provider<AppNetworkHelper> appNetworkHelperProvider;

  private Provider<NetworkHelper> provideNetworkHelper$app_releaseProvider;

  private Provider<Context> provideContext$app_releaseProvider;

  private Provider<String> providePrefFileNameProvider;

  private Provider<AppPreferencesHelper> appPreferencesHelperProvider;

  private Provider<PreferencesHelper> providePreferencesHelper$app_releaseProvider;

  private Provider<AppDataManager> appDataManagerProvider;

  private Provider<DataManager> provideDataManager$app_releaseProvider;

  private Provider<Presenter> presenterProvider;

  private Provider<Contract.Presenter> provideMainPresenter$app_releaseProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned in dependency order, because each create() call receives the current value
   * of earlier fields. Moving a line above the one that sets a field it uses would hand that
   * factory a null provider.
   */
  private void initialize(final Builder builder) {
    this.provideGson$app_releaseProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideGson$app_releaseFactory.create(builder.applicationModule));
    // The Application and Context providers are not wrapped in DoubleCheck, so each get() calls
    // the module method again.
    this.provideApplication$app_releaseProvider =
        ApplicationModule_ProvideApplication$app_releaseFactory.create(builder.applicationModule);
    this.provideHttpCache$app_releaseProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideHttpCache$app_releaseFactory.create(
                builder.applicationModule, provideApplication$app_releaseProvider));
    this.provideOkhttpClient$app_releaseProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideOkhttpClient$app_releaseFactory.create(
                builder.applicationModule, provideHttpCache$app_releaseProvider));
    this.provideRetrofit$app_releaseProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideRetrofit$app_releaseFactory.create(
                builder.applicationModule,
                provideGson$app_releaseProvider,
                provideOkhttpClient$app_releaseProvider));
    this.provideApiKeyProvider =
        ApplicationModule_ProvideApiKeyFactory.create(builder.applicationModule);
    // This factory is not memoized and would build a new AppNetworkHelper on every get(). It is
    // read only by the DoubleCheck-wrapped NetworkHelper provider below, which keeps the first
    // result.
    this.appNetworkHelperProvider =
        AppNetworkHelper_Factory.create(provideRetrofit$app_releaseProvider, provideApiKeyProvider);
    this.provideNetworkHelper$app_releaseProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideNetworkHelper$app_releaseFactory.create(
                builder.applicationModule, appNetworkHelperProvider));
    this.provideContext$app_releaseProvider =
        ApplicationModule_ProvideContext$app_releaseFactory.create(builder.applicationModule);
    this.providePrefFileNameProvider =
        ApplicationModule_ProvidePrefFileNameFactory.create(builder.applicationModule);
    this.appPreferencesHelperProvider =
        AppPreferencesHelper_Factory.create(
            provideContext$app_releaseProvider, providePrefFileNameProvider);
    this.providePreferencesHelper$app_releaseProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvidePreferencesHelper$app_releaseFactory.create(
                builder.applicationModule, appPreferencesHelperProvider));
    // Receives the memoized network and preferences providers, so any AppDataManager built here
    // shares the same two helpers.
    this.appDataManagerProvider =
        AppDataManager_Factory.create(
            provideNetworkHelper$app_releaseProvider, providePreferencesHelper$app_releaseProvider);
    this.provideDataManager$app_releaseProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideDataManager$app_releaseFactory.create(
                builder.applicationModule, appDataManagerProvider));
    // Presenter_Factory is not memoized itself; the DoubleCheck around the module method below
    // makes the Contract.Presenter a single shared instance.
    this.presenterProvider = Presenter_Factory.create(provideDataManager$app_releaseProvider);
    this.provideMainPresenter$app_releaseProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideMainPresenter$app_releaseFactory.create(
                builder.applicationModule, presenterProvider));
    // The injector is handed the memoized presenter provider, so repeated inject() calls draw from
    // one cached Contract.Presenter.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(provideMainPresenter$app_releaseProvider);
  }

  @Override
  public DataManager getDataManager() {
    return provideDataManager$app_releaseProvider.get();
  }

  @Override
  public MainActivity inject(MainActivity activity) {
    mainActivityMembersInjector.injectMembers(activity);
    return activity;
  }

  @Override
  public Context context() {
    return provideContext$app_releaseProvider.get();
  }

  @Override
  public Application application() {
    return provideApplication$app_releaseProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // Building without first calling applicationModule() fails here with IllegalStateException,
      // not later with a null module inside initialize().
      if (applicationModule == null) {
        throw new IllegalStateException(
            ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // checkNotNull rejects a null module at once, so build() can only find the field unset,
      // never explicitly null.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
