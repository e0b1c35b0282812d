/*
 * Joins the network and preferences interfaces, so callers need only one object.
 */
package bg.renlatec.weather.data.manager

import bg.renlatec.weather.data.local.PreferencesHelper
import bg.renlatec.weather.data.remote.NetworkHelper

interface DataManager : NetworkHelper, PreferencesHelper
