/*
 * Gson fills these response classes. Every parameter has a default, so a field absent from the
 * JSON stays null, or empty for name.
 */
package bg.renlatec.weather.data.model.current

/**
 * The current weather of one city, as the weather service sends it.
 */
class ApiWeather(
    val id: Long? = null,
    val name: String = "",
    val dt: Long? = null,
    val main: Main? = null,
    val weather: List<Weather>? = null,
    val sys: Sys? = null
)

class Main(val temp: Double? = null)

class Weather(val main: String? = null, val description: String? = null)

class Sys(val sunrise: Long? = null, val sunset: Long? = null)
