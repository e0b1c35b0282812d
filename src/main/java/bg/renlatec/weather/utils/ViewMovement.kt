/*
 * Enum naming the movement directions a view can take.
 */
package bg.renlatec.weather.utils

enum class ViewMovement {
    VERTICAL, HORIZONTAL, STATIC
}
