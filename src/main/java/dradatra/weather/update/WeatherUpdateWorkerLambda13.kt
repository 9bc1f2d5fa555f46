package dradatra.weather.update

import android.util.SparseArray
import dradatra.weather.database.weather.Dust
import kotlin.math.roundToInt

/**
 * Kind 1 averages a map of Dust readings.
 */
class WeatherUpdateWorkerLambda13 private constructor(private val kind: Int, private val source: Any) : () -> Any {

    constructor(worker: DustFigureUpdateWorker, map: Map<String, Dust>) : this(1, map)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        return when (kind) {
            else -> {
                val map = source as Map<String, Dust>

                var countPm10 = 0
                var countPm25 = 0
                var countO3 = 0
                var countNo2 = 0
                var countCo = 0
                var countSo2 = 0

                var totalPm10 = 0
                var totalPm25 = 0
                var totalO3 = 0f
                var totalNo2 = 0f
                var totalCo = 0f
                var totalSo2 = 0f

                // A value of -1 marks a missing reading. It is left out of both the total and the
                // count, so it never drags the average down.
                map.values.forEach {
                    if (it.pm10 != -1) {
                        totalPm10 += it.pm10
                        countPm10++
                    }
                    if (it.pm25 != -1) {
                        totalPm25 += it.pm25
                        countPm25++
                    }
                    if (it.o3 != -1f) {
                        totalO3 += it.o3
                        countO3++
                    }
                    if (it.no2 != -1f) {
                        totalNo2 += it.no2
                        countNo2++
                    }
                    if (it.co != -1f) {
                        totalCo += it.co
                        countCo++
                    }
                    if (it.so2 != -1f) {
                        totalSo2 += it.so2
                        countSo2++
                    }
                }

                // The keys 0 to 5 are PM10, PM2.5, O3, NO2, CO and SO2. Any key with no valid
                // reading holds -1 or -1f.
                SparseArray<Any>().apply {
                    // Integer division truncates. For example, PM10 values 20, 2 and -1 give 22 /
                    // 2 = 11.
                    put(0, if (countPm10 == 0) -1 else totalPm10 / countPm10)
                    put(1, if (countPm25 == 0) -1 else totalPm25 / countPm25)
                    put(2, if (countO3 == 0) -1f else totalO3 / countO3)
                    put(3, if (countNo2 == 0) -1f else totalNo2 / countNo2)
                    // CO is rounded to one decimal. For example, 0.44 and 0.51 average to 0.475,
                    // then 4.75 rounds to 5, which gives 0.5.
                    put(4, if (countCo == 0) -1f else (totalCo / countCo * 10).roundToInt() / 10f)
                    put(5, if (countSo2 == 0) -1f else totalSo2 / countSo2)
                }
            }
        }
    }
}
