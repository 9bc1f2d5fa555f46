/*
 * One day's hourly temperatures, giving its minimum and maximum, plus its hours split at noon.
 */
package dradatra.weather.update.parser

import dradatra.weather.database.weather.Hour

data class WeekSource(val temperatures: ArrayList<Int>,
                      val am: ArrayList<Hour>,
                      val pm: ArrayList<Hour>)
