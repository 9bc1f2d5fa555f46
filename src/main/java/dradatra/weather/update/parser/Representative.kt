/*
 * State text and condition code picked to stand for several hours.
 */
package dradatra.weather.update.parser

data class Representative(val state: String,
                          val weatherConditions: Int)
