package dradatra.weather.update.parser

import android.util.SparseArray
import java.util.Calendar
import java.util.Locale
import java.util.TreeMap
import dradatra.library.tools.Log
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getHourOfDay
import dradatra.library.tools.kstDateFormat
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.Week
import dradatra.weather.update.temp.KeyLoader
import dradatra.weather.util.getShiftItem

object SelfParser {
	private val log = Log("SelfParser")

	/**
	 * Only entries at -1 are filled; known probabilities stay. Codes 0-3 map to 0, 10, 20 and 30
	 * percent; any other code gets 60 if it is in rainCodes, else 10.
	 */
	fun correctRainfallProbability(jangList: List<Hour>) {
		val rainCodes by lazy { KeyLoader.rainCodes() }
		val log = ArrayList<String>()
		val nullProbability = jangList.filter { it.rainfallProbability == -1 }

		nullProbability.forEach {
			it.rainfallProbability = when (it.weatherConditions) {
				0    -> 0
				1    -> 10
				2    -> 20
				3    -> 30
				else -> if (it.weatherConditions in rainCodes) 60 else 10
			}
			log.add("${debugFormat.format(it.time.time)}${it.rainfallProbability}%")
		}
	}

	/**
	 * Sentinels for a missing value: Float.MIN_VALUE for wind chill, -1 for humidity and wind
	 * speed, null or empty for direction. When all four are present, obsGetter is never called.
	 */
	fun fillObs(now: Now, row: Int, obsGetter: () -> SparseArray<Now>) {
		if (now.windChill != Float.MIN_VALUE &&
		    now.humidity != -1 &&
		    now.windSpeed != -1f &&
		    now.windDirection?.isNotEmpty() == true) return

		// With no row in the filler source, now is left unchanged.
		val filler = obsGetter().get(row) ?: return

		val log = ArrayList<String>()
		if (now.windChill == Float.MIN_VALUE) {
			log.add("체감온도 ${filler.windChill}˚").also { now.windChill = filler.windChill }
		}
		if (now.humidity == -1) {
			log.add("습도 ${filler.humidity}%").also { now.humidity = filler.humidity }
		}
		if (now.windSpeed == -1f) {
			log.add("풍속 ${filler.windSpeed}m/s").also { now.windSpeed = filler.windSpeed }
		}
		if (now.windDirection.isNullOrEmpty()) {
			log.add("풍향 ${filler.windDirection}").also { now.windDirection = filler.windDirection }
		}
		if (log.isNotEmpty()) {
			log.add(0, "Filler")
		}
	}

	/**
	 * Both lists must be non-empty, because first() throws on an empty list.
	 */
	fun mergeHourWeek(hourList: List<Hour>, weekList: List<Week>): List<Week>? {
		val start = System.currentTimeMillis()
		val dateSet = HashSet<Calendar>()
		// HashSet.add is true only the first time a date is seen, so this keeps one hour per
		// distinct date.
		val dayList = hourList
				.filter { dateSet.add(it.time.copyUntilDate()) }
		val days = dayList.map { it.time.copyUntilDate() }
		val hour = hourList.first()
		// A 1 here keeps the first date; otherwise it is dropped. The last date is always dropped.
		// For dates [D1,D2,D3,D4] and 0, subList(1,3) gives [D2,D3].
		val daysHourIndexed = when {
			hour.time.getHourOfDay() == 0 -> 1
			hour.announcedTime.getHourOfDay().let { it >= 23 || it < 5 } -> 1
			else -> 0
		}
		val daysLast = days.subList(daysHourIndexed xor 1, days.size - 1)
		val days2 = HashMap<Calendar, WeekSource>()
		hourList.forEachIndexed { index, hour ->
			val day: Calendar? = hour.time.copyUntilDate().let { date -> daysLast.firstOrNull { date == it } }
			if (day != null) {
				val element = days2.getOrPut(day) { WeekSource(ArrayList(), ArrayList(), ArrayList()) }
				element.temperatures.add(hour.temperature.toInt())
				val shif = getShiftItem(index, hourList)
				// Hours 0-11 count as morning and the rest as afternoon; temperatures come from
				// all hours of the day.
				when (hour.time.getHourOfDay()) {
					in 0..11 -> element.am
					else     -> element.pm
				}.add(shif)
			}
		}
		val merged = ArrayList<Week>()
		val announcedTime = weekList.first().announcedTime
		// TreeMap orders the days by date, so merged is chronological, with AM before PM.
		val days3 = TreeMap<Calendar, WeekSource>(days2)
		days3.forEach { (key, value) ->
			val minTemp = value.temperatures.min()
			val maxTemp = value.temperatures.max()

			// Each day gives two rows with the same min and max: AM at the date key and PM at hour
			// 12.
			Week().apply { // AM
				this.announcedTime = announcedTime.copy()
				this.time = key.copy()
				findRepresentativeState(value.am).let {
					state = it.state
					weatherConditions = it.weatherConditions
				}
				this.temperatureMin = minTemp
				this.temperatureMax = maxTemp
				merged += this
			}
			Week().apply { // PM
				this.announcedTime = announcedTime.copy()
				this.time = key.copy()
				this.time.set(Calendar.HOUR_OF_DAY, 12)
				findRepresentativeState(value.pm).let {
					state = it.state
					weatherConditions = it.weatherConditions
				}
				this.temperatureMin = minTemp
				this.temperatureMax = maxTemp
				merged += this
			}
		}

		val duration = System.currentTimeMillis() - start
		log.v("$duration")

		// Weekly rows are appended only for dates after the last hourly-derived date, so no day
		// appears twice.
		var cutHour = merged.maxOf { it.time }

		cutHour = cutHour.copyUntilDate()

		weekList.filter { it.time.copyUntilDate() > cutHour }.forEach {
			merged += it
		}

		return merged
	}

	fun mergeObsAws(old: Now, aws: Now, merge: Boolean, merge2: Boolean) {
		// Without an AWS temperature, the whole merge is skipped.
		if (aws.temperature == Float.MIN_VALUE) return

		val log = ArrayList<String>()
		// Rainfall and snowfall are overwritten whenever AWS has a value other than -1.
		if (old.rainfall != aws.rainfall && aws.rainfall != -1f) {
			"${old.rainfall} → ${aws.rainfall}mm".let {
				mergeObsAwsLog(it)
				log.add(it)
			}
			old.rainfall = aws.rainfall
		}
		if (old.snowfall != aws.snowfall && aws.snowfall != -1f) {
			"${old.snowfall} → ${aws.snowfall}cm".let {
				mergeObsAwsLog(it)
				log.add(it)
			}
			old.snowfall = aws.snowfall
		}
		if (merge) {
			"${old.temperature} → ${aws.temperature}˚".let {
				mergeObsAwsLog(it)
				log.add(it)
			}
			old.announcedTime = aws.announcedTime.copy()
			old.updatedTime = aws.updatedTime.copy()
			old.temperature = aws.temperature
		}
		// Only fills missing fields; existing values are never replaced.
		if (merge2) {
			if (old.windChill == Float.MIN_VALUE) {
				"체감온도 ${aws.windChill}˚".let {
					mergeObsAwsLog(it)
					log.add(it)
				}
				old.windChill = aws.windChill
			}
			if (old.humidity == -1) {
				"습도 ${aws.humidity}%".let {
					mergeObsAwsLog(it)
					log.add(it)
				}
				old.humidity = aws.humidity
			}
			if (old.windSpeed == -1f) {
				"풍속 ${aws.windSpeed}m/s".let {
					mergeObsAwsLog(it)
					log.add(it)
				}
				old.windSpeed = aws.windSpeed
			}
			if (old.windDirection.isNullOrEmpty()) {
				"풍향 ${aws.windDirection}".let {
					mergeObsAwsLog(it)
					log.add(it)
				}
				old.windDirection = aws.windDirection
			}
		}

		if (log.isNotEmpty()) {
			log.add(0, "AWS")
		}
	}

	private fun mergeObsAwsLog(it: String) {
		log.v(it)
	}

	fun mergeObsShortTerm(old: Now, new: Now, merge: Boolean) {
		if (new.temperature == Float.MIN_VALUE) return

		old.apply {
			announcedTime = new.announcedTime.copy()
			updatedTime = new.updatedTime.copy()
			temperature = new.temperature
			// A higher condition code wins, so a more severe state is never replaced by a milder
			// one.
			if (old.weatherConditions < new.weatherConditions || old.state.isEmpty()) {
				state = new.state
				weatherConditions = new.weatherConditions
			}
			// Unlike mergeObsAws, this overwrites the fields even when old already has them.
			if (merge) {
				windChill = new.windChill
				humidity = new.humidity
				windSpeed = new.windSpeed
				windDirection = new.windDirection
			}
		}
	}

	fun to3h(xmlJang: List<Hour>): List<Hour>? {
		val mergedList = ArrayList<Hour>()
		val bufferList = ArrayList<Hour>()

		// 1. 1시간별 간격을 3시간별 간격으로 변경
		for (j in xmlJang) {
			// A row at a multiple of 3 closes the bucket, so 03 merges 01-03. Rows after the last
			// multiple of 3 are dropped.
			bufferList.add(j)

			// 3의 배수 시각마다 버퍼의 자료를 하나로 합칩니다.
			if (j.time.getHourOfDay() % 3 == 0) {
				// 버퍼에서 대표 날씨를 찾습니다.
				val representative = findRepresentativeState(bufferList)
				val representativeWeatherCode = representative.weatherConditions

				// 버퍼에서 대표 상태를 찾습니다.
				val stateList = bufferList.filter { it.weatherConditions == representativeWeatherCode }
				val state = if (representativeWeatherCode != 10 && stateList.isNotEmpty() && stateList.any { it.state.contains("낙뢰") }) {
					// 대표 날씨가 10이 아니고 해당 상태 중 낙뢰가 있으면, 상태 문자열 중 가장 큰 값을 대표로 지정한다.
					stateList.maxOf { it.state }
				} else representative.state

				val h = Hour()
				h.time = j.time.copy()
				h.state = state
				h.weatherConditions = representativeWeatherCode
				// Probability takes the maximum and amounts are summed, so 1.0, 0.5 and 0 become
				// 1.5.
				h.rainfallProbability = bufferList.maxOf { it.rainfallProbability }
				h.rainfall = bufferList.sumOf { it.rainfall.toDouble() }.toFloat()
				h.snowfall = bufferList.sumOf { it.snowfall.toDouble() }.toFloat()
				mergedList.add(h)

				// 버퍼를 비우고 다시 쌓기 시작합니다.
				bufferList.clear()
			}
		}

		// 2. 풍속 조정
		//    3시간 간격으로 변환하면서 풍속 자료를 조정합니다.
		//    이후 3개 자료의 평균 풍속이 더 크면 평균 풍속을 씁니다.
		val mergedList2 = ArrayList<Hour>()
		val log = ArrayList<String>()
		for ((index, jang) in xmlJang.withIndex()) {
			if (jang.time.getHourOfDay() % 3 != 0) continue

			val h = Hour()
			h.time = jang.time.copy()
			// The window is this row and the next two. The average can only raise speed: 2.0
			// followed by 4.0 and 6.0 gives 4.0.
			if (index + 3 < xmlJang.size && jang.windDirection != "-") {
				val avg = xmlJang.subList(index, index + 3)
				val average = avg.sumOf { it.windSpeed.toDouble() }.toFloat() / avg.size
				h.windSpeed = maxOf(jang.windSpeed, average)
				if (jang.windSpeed != h.windSpeed) log.add(
						"${debugFormat.format(jang.time.time)}${String.format(Locale.KOREA, "%.1f", h.windSpeed)} ← ${String.format(Locale.KOREA, "%.1f", jang.windSpeed)}m/s [${avg.joinToString(" ") { "${it.windSpeed}" }}]")
			} else {
				h.windSpeed = jang.windSpeed
			}
			mergedList2.add(h)
		}

		// 3. 3시간 간격 자료 합치기
		val jjangObsTemp = xmlJang.filter { it.time.getHourOfDay() % 3 == 0 }
		// Temperature, humidity and direction come from the single row, not from a bucket.
		val jjangTemp = jjangObsTemp.map { Hour().apply { time = it.time.copy(); temperature = it.temperature; humidity = it.humidity; windDirection = it.windDirection } }
		val mergedList3 = ArrayList<Hour>()
		// Matching uses Calendar equality, so every field depends on exactly equal times.
		xmlJang.filter { it.time.getHourOfDay() % 3 == 0 }.forEach { jang ->
			Hour().apply {
				announcedTime = jang.announcedTime.copy()
				time = jang.time.copy()
				// 같은 시각의 병합 자료가 있으면 상태와 강수 정보를 옮긴다.
				mergedList.find { it.time == jang.time }?.also {
					state = it.state
					weatherConditions = it.weatherConditions
					rainfallProbability = it.rainfallProbability
					rainfall = it.rainfall
					snowfall = it.snowfall
				}
				mergedList2.find { it.time == jang.time }?.also { windSpeed = it.windSpeed }
				jjangTemp.find { it.time == jang.time }?.also {
					temperature = it.temperature
					humidity = it.humidity
					windDirection = it.windDirection
				}

				mergedList3.add(this)
			}
		}

		// Rows whose buckets all had -1 get a probability from their weather code.
		correctRainfallProbability(mergedList3)
		return mergedList3
	}
}

private val debugFormat by lazy { kstDateFormat("d E HH'h' ") }

/**
 * Picks one condition and state text to stand for a group of hours. Higher condition values are
 * treated as more severe: any value of 4 or more wins outright, otherwise the most frequent value
 * wins. An empty list throws.
 */
private fun findRepresentativeState(hours: List<Hour>): Representative {
	val conditionList = hours.map { it.weatherConditions }
	// Returns the given condition if the list contains it, otherwise the list's first condition
	fun findWith(condition: Int) = conditionList.firstOrNull { it == condition } ?: conditionList.first()
	val conditionMax = conditionList.max()
	val zeroCount = conditionList.count { it == 0 }
	val twoCount = conditionList.count { it == 2 }
	val threeCount = conditionList.count { it == 3 }
	val mostCommon = when {
		// 날씨 조건 중 심각한 악조건이 있는지 우선 확인 (점수가 4 이상인 경우)
		conditionMax >= 4 -> findWith(conditionMax)
		// With exactly three hours, mixes of 0, 2 and 3 resolve to 2: {0,2,3}, {0,0,3} and {0,3,3}
		// all give 2. Neither of the last two contains a 2, so no hour matches later and the fixed
		// fallback text is returned. Only other mixes fall through to the frequency count.
		hours.size == 3 && (zeroCount == 1 && twoCount == 1 && threeCount == 1 ||
				zeroCount == 2 && threeCount == 1 || zeroCount == 1 && threeCount == 2) -> 2
		else -> {
			val counts = conditionList.groupingBy { it }.eachCount()
			val maxCount = counts.values.max()
			// A tie on frequency goes to the highest condition: {1,1,3,3} gives 3.
			findWith(counts.filterValues { it == maxCount }.keys.max())
		}
	}

	val filtered = hours.filter { it.weatherConditions == mostCommon }
	// Only reached when the chosen condition is absent from the hours, as in the three-hour cases
	// above.
	if (filtered.isEmpty()) return Representative("구름많음", mostCommon)

	// For conditions of 8 or more, the state with the strongest intensity word wins: the words are
	// tried in a fixed order and the first match wins; with none, the earliest hour is used.
	val selected = if (mostCommon >= 8) {
		listOf("매우", "강한", "많은", "보통", "약한").firstNotNullOfOrNull { word ->
			filtered.firstOrNull { it.state.contains(word) }
		} ?: filtered.first()
	} else filtered.first()
	return Representative(selected.state, selected.weatherConditions)
}
