package bg.renlatec.weather.data.model.forecast

import bg.renlatec.weather.data.model.current.Main
import bg.renlatec.weather.data.model.current.Weather

/**
 * One 3-hour step of a forecast.
 */
class List(val dt: Long? = null, val main: Main? = null, val weather: kotlin.collections.List<Weather>? = null)
