/*
 * Holds one city's weather details as text. Every field has a default, so it can be built with no
 * arguments, and it is Serializable.
 */
package bg.renlatec.weather.ui.current

import java.io.Serializable

data class CityInfo(
    val city: String = "City",
    val date: String = "",
    val temperature: String = "",
    val desc: String? = "",
    val state: String? = "",
    val sunSet: String? = "",
    val sunRise: String? = "",
    val currentTime: String? = ""
) : Serializable
