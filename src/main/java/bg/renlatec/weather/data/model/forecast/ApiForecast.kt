/*
 * Here List is the forecast step class, not Kotlin's List.
 */
package bg.renlatec.weather.data.model.forecast

/**
 * The 5-day forecast of one city in 3-hour steps.
 */
class ApiForecast(val list: kotlin.collections.List<List>? = null, val city: City? = null)

class City(val id: Long? = null)
