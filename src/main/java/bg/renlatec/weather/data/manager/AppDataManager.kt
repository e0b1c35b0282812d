package bg.renlatec.weather.data.manager

import bg.renlatec.weather.data.local.PreferencesHelper
import bg.renlatec.weather.data.remote.NetworkHelper

import javax.inject.Inject

/**
 * Hands each call on to the network or the preferences helper.
 */
class AppDataManager @Inject constructor(networkHelper: NetworkHelper, preferencesHelper: PreferencesHelper) :
    DataManager, NetworkHelper by networkHelper, PreferencesHelper by preferencesHelper
