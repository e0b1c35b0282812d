/*
 * Enum of weather conditions that loadWeatherState returns.
 */
package bg.renlatec.weather.utils

enum class WeatherState {
    STORM, SNOWY, SUNNY, NIGHT, CLOUDY, RAIN, MIST
}
