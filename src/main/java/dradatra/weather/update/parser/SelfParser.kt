package dradatra.weather.update.parser

import android.content.Context
import android.preference.PreferenceManager
import android.util.SparseArray
import androidx.core.content.edit
import java.util.Calendar
import java.util.Locale
import java.util.TreeMap
import java.util.regex.Pattern
import org.json.JSONObject
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.containsAll
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getHourOfDay
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toDebug
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.activity.main.tools.debug.DebugWeatherSource
import dradatra.weather.activity.main.tools.debug.WarningAlertRecorder
import dradatra.weather.database.AddressConverter
import dradatra.weather.database.favorite.pojo.UpdateInfo
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.Week
import dradatra.weather.update.parser.kma.RadarParser
import dradatra.weather.update.temp.ApiHubParser
import dradatra.weather.update.temp.KeyLoader
import dradatra.weather.util.getShiftItem
import dradatra.weather.util.toWeatherConditions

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
	fun mergeHourWeek(hourList: List<Hour>, weekList: List<Week>): List<Week> {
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

	/**
	 * The 1h, 3h and v2 loaders turn any failure or empty result into null.
	 */
	fun shortTerm1h(context: Context, info: UpdateInfo, id: Int): Pair<ArrayList<Hour>, ArrayList<Week>>? =
		try {
			RadarParser.v3HourWeek(2, info.town)?.also { weekPair ->
				if (weekPair.first.isEmpty() || weekPair.second.isEmpty()) throw IllegalStateException("Empty v3Hour1hWeek.")
			}
		} catch (e: Exception) {
			null
		}

	fun shortTerm3h(context: Context, info: UpdateInfo, id: Int): Pair<ArrayList<Hour>, ArrayList<Week>>? =
		try {
			RadarParser.v3HourWeek(0, info.town)?.also { weekPair ->
				if (weekPair.first.isEmpty() || weekPair.second.isEmpty()) throw IllegalStateException("Empty v3Hour3hWeek.")
				// The rainfall correction applies only to the 3h pair, and only after both
				// lists pass the emptiness check.
				correctRainfallProbability(weekPair.first)
			}
		} catch (e: Exception) {
			null
		}

	fun shortTermV2(context: Context, info: UpdateInfo, id: Int): List<Hour>? =
		try {
			RadarParser.v2RssHour(info.town).also { if (it.isNullOrEmpty()) throw IllegalStateException("Empty v2Hour1h.") }
		} catch (e: IllegalAccessException) {
			e.message?.toLong()?.toCalendar()
			null
		} catch (e: Exception) {
			null
		}

	/**
	 * Lines of the mid-term page of the station chosen by the code for loc1.
	 */
	fun midTerm(context: Context, info: UpdateInfo): List<String> {
		val locationCode1 = AddressConverter.Week.toCode(info.loc1)
		val parseURL = "https://www.weather.go.kr/w/forecast/overall/mid-term.do?stnId1=$locationCode1"
		return HtmlParser.parse(parseURL)
	}

	/**
	 * The hours come from the 1h pair, then the v2 list, then the 3h pair; the days after them from
	 * the mid-term page lines, in the row of the region.
	 */
	fun v3Week(info: UpdateInfo, hourList: List<String>, weekPair: Pair<ArrayList<Hour>, ArrayList<Week>>?, weekPairFallback: Pair<ArrayList<Hour>, ArrayList<Week>>?, weekListSource: List<Hour>?, code: Int): List<Week> {
		// The week list comes from the first source that yields one: the pair source, then the
		// list source, then the fallback pair. The sources are tried in that order, and a later
		// one is only called when the earlier ones give null. If all three give null, this
		// throws.
		var weekList = weekPair?.first ?:
			weekListSource ?:
			weekPairFallback?.first ?:
			error("Failed to parse all weeks.")
		// Region name used as row key in the mid-term forecast table of the station
		val loc3 = AddressConverter.Week.toCity(code, info.loc1, info.loc2, info.loc3)
		// The last three header columns are whole days, and the rest are split into morning and
		// noon. With 8 headers, hourCount is 5, and dateList gets 5 × 2 + 3 = 13 entries.
		val hourCount = hourList
			.count { it.containsAll("<th scope=\"col\" colspan=", "(", ")") }
			.minus(3)
		val dateList = mutableListOf<Calendar>()
		val weatherList = mutableListOf<String>()
		val temperatureList = mutableListOf<Pair<Int, Int>>()
		val pairList = hashMapOf<String, List<Week>>()
		var stationKey = ""
		lateinit var announcedTime: Calendar
		// announcedTime is set by the announcement line. That line must come before any row end,
		// or reading announcedTime throws.
		hourList.forEach { hourData: String ->
			when {
				hourData.containsAll("발표시각", "년", "월", "일") -> {
					announcedTime = toCalendar(hourData.numberOnly())
					// This is the day of month of the first column. It is matched against 1 to 10
					// days after the announcement date, so month ends are handled.
					val dateDateOfMonth = hourList
						.first { it.containsAll("<th scope=\"col\" colspan=", "(", ")") }
						.numberOnly().toInt()
					var daysPlus = 1
					while (daysPlus < 11) {
						val testDate: Calendar = announcedTime.copyUntilDate().also { it.add(Calendar.DATE, daysPlus) }
						if (testDate.get(Calendar.DATE) == dateDateOfMonth) break
						daysPlus ++
					}
					// No matching day within ten days: count from the announcement date
					if (daysPlus >= 11) daysPlus = 0
					val halfDaysEnd = daysPlus + hourCount
					for (day in daysPlus until halfDaysEnd) {
						dateList += announcedTime.copyUntilDate().also { it.add(Calendar.DATE, day) }
						// Each half-day date gets a second entry at 12 o'clock.
						dateList += announcedTime.copyUntilDate().also { it.add(Calendar.DATE, day); it[Calendar.HOUR_OF_DAY] = 12 }
					}
					for (day in halfDaysEnd until halfDaysEnd + 3) {
						dateList += announcedTime.copyUntilDate().also { it.add(Calendar.DATE, day) }
					}
				}
				"wic large N" in hourData ->
					weatherList += hourData.substring("title=\"", "\">")
				"midterm-city" in hourData -> {
					// A new station row starts here. Its weather and temperatures replace the previous row's.
					stationKey = hourData.removeHtmlTag()
					weatherList.clear()
					temperatureList.clear()
				}
				hourData.containsAll("tmn", "tmx") -> {
					val temperature = hourData.removeHtmlTag().split("/").let { it.first().trim().toInt() to it.last().trim().toInt() }
					// Half-day columns share one min/max line, so it is added twice, to match the
					// morning and noon dates. With hourCount 5, the first five lines give 10
					// entries and the next three give 13.
					if (temperatureList.size < hourCount * 2) temperatureList += temperature
					temperatureList += temperature
				}
				"</tr>" in hourData && stationKey.isNotEmpty() ->
					pairList[stationKey] = dateList.mapIndexed { index: Int, date: Calendar -> Week(announcedTime, date, weatherList[index], weatherList[index].toWeatherConditions(), temperatureList[index].first, temperatureList[index].second) }
			}
		}
		// If no row matches loc3, a row from HashMap order is used, which is arbitrary. An empty
		// map throws here.
		val resultWeeks = pairList[loc3] ?: pairList.run { values.first() }
		return mergeHourWeek(weekList, resultWeeks)
	}

	/**
	 * The explanation is the last line inside the <ul class="txt"> list of the mid-term page.
	 */
	fun weekExplain(lines: List<String>): String {
		// If no line falls inside the list, this is never assigned and reading it at the
		// end throws UninitializedPropertyAccessException.
		lateinit var explain: String
		var inList = false

		// <ul class="txt"> 안의 줄만 설명으로 사용한다.
		for (line in lines) {
			if (line.contains("<ul class=\"txt\">")) {
				inList = true
				continue
			}
			// The closing tag only counts after the opening one, so an earlier "</ul>"
			// elsewhere on the page does not stop the scan.
			if (inList && line.contains("</ul>")) {
				break
			}
			if (inList) {
				// Every line inside the list overwrites the previous one, so only the last
				// line before "</ul>" is kept.
				explain = line.replace("<br />○", "\n\n○").replace("<br /> ○", "\n\n○").replace("○", "●")
					.replace(Pattern.compile("[ \\t]{2,}").toRegex(), "")
					.replace(",<br />", ", ").replace(".<br />", ". ").replace("<br />", "")
					.replace(" *", "\n\n*").replace(" ※", "\n\n※")
					.replace("<li>", "").replace("</li>", "")
					.trim()
			}
		}
		return explain
	}

	/**
	 * The current weather of the short-term forecast. Without a current state, the first hourly
	 * forecast supplies it.
	 */
	fun shortTermNow(info: UpdateInfo, source: DebugWeatherSource, shortTerm1h: Pair<ArrayList<Hour>, ArrayList<Week>>?): Now {
		val shortTermNow = source.shortTermNow
		// Both are lazy, so only the source chosen below is computed. The fallback never
		// runs when the primary succeeds.
		val nowLazy = lazy { currentWeather(info) }
		val fallbackNowLazy = lazy { RadarParser.v2NowHour(info.town).first }
		val now: Now = when (shortTermNow) {
			// Source 0 tries the primary and falls back on any Exception. Sources 1 and 2
			// use only one of them and let failures propagate.
			0 -> try {
				nowLazy.value
			} catch (e: Exception) {
				fallbackNowLazy.value
			}
			1 -> nowLazy.value
			2 -> fallbackNowLazy.value
			3 -> {
				val latitude = info.latitude
				val longitude = info.longitude
				System.currentTimeMillis()
				val json = KeyLoader.parse(url = ApiHubParser.Url.shortTermNow(latitude, longitude)).joinToString("\n")
				// A missing response, body, items or item key throws.
				val items = JSONObject(json).getJSONObject("response")
					.getJSONObject("body").getJSONObject("items").getJSONArray("item")
				val result = Now()
				for (index in 0 until items.length()) {
					val item = items.getJSONObject(index)
					// Unknown categories are ignored. A PTY value that maps to null leaves
					// the state empty.
					when (item.getString("category")) {
						"PTY" -> ApiHubParser.toShortTermPtyState(item.getInt("obsrValue"))?.let { state ->
							result.state = state
							result.weatherConditions = state.toWeatherConditions()
						}
						"REH" -> result.humidity = item.getInt("obsrValue")
						"T1H" -> {
							result.temperature = item.getDouble("obsrValue").toFloat()
							// baseDate and baseTime are joined into one string before
							// being parsed as the announced time.
							result.announcedTime = (item.getString("baseDate") + item.getString("baseTime")).toCalendar()
							result.updatedTime = kstCalendar
						}
						"VEC" -> result.windDirection = ApiHubParser.toWindDirection(item.getInt("obsrValue"))
						"WSD" -> result.windSpeed = item.getDouble("obsrValue").toFloat()
					}
				}
				result
			}
			else -> error("Wrong source for short term now.")
		}
		// Without a current state, the first hourly forecast supplies it.
		if (now.state.isEmpty()) {
			// This throws if the hourly list is empty.
			val hour = shortTermHour(info, source, shortTerm1h).first()
			now.state = hour.state
			now.weatherConditions = hour.weatherConditions
		}
		return now
	}

	private fun shortTermHour(info: UpdateInfo, source: DebugWeatherSource, shortTerm1h: Pair<ArrayList<Hour>, ArrayList<Week>>?): List<Hour> {
		val shortTermHour = source.shortTermHour
		val hourLazy = lazy { RadarParser.v2NowHour(info.town).second }
		return when (shortTermHour) {
			// The first value of shortTerm1h is used when present. A null pair or a null
			// first value falls back to hourLazy.
			0 -> shortTerm1h?.first ?: hourLazy.value
			1 -> hourLazy.value
			2 -> ApiHubParser.shortTermHour(info.latitude, info.longitude)
			else -> error("Wrong source for short term hour.")
		}
	}

	/**
	 * The current-weather page of the town. Kinds 3 and 4 of the old loader each call v2NowHour
	 * separately and take the first or second value of its result.
	 */
	private fun currentWeather(info: UpdateInfo): Now {
		val town = info.town
		val url = "https://www.weather.go.kr/w/wnuri-fct2021/main/current-weather.do?unit=m%2Fs&aws=N&code=${town}"
		val now = Now()

		val list = HtmlParser.parse(url, timeout = 1000)

		/** 특보 알림 설정이 켜져 있으면 현재 지역의 특보를 저장한다. */
		try {
			val contextRef = WarningAlertRecorder.contextRef
			if (contextRef != null) {
				val context = contextRef.get()
				if (context != null) {
					val favoriteId = WarningAlertRecorder.favoriteId
					if (favoriteId != null) {
						val key = "warning_alert_$favoriteId"
						// The warning is stored under "warning_alert_<favoriteId>". It is
						// removed whenever the setting is off or no warning is active.
						val prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
						if (context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).getBoolean("setting_lab_main_alert", false)) {
							val target = list.find {
								it.contains("class=\"active\"")
							}
							if (target == null) {
								prefs.edit { remove(key) }
							} else {
								removeHtmlTag(target).split(",")
										.filter {
											it.contains("특보")
										}
										.map {
											it.replace("해당지역에", "").drop(1).substring(end = "특보").trim()
										}
										.distinct()
										.also {
											prefs.edit {
												if (it.isNotEmpty()) {
													// joinToString uses ", ", so two warnings become "A,
													// B 특보".
													putString(key, it.joinToString() + " 특보")
												} else {
													remove(key)
												}
											}
										}
							}
						} else {
							prefs.edit { remove(key) }
						}
					}
				}
			}
		} catch (e: Exception) {
			// 특보 기록은 실패해도 현재 날씨 갱신을 계속한다.
		}

		for (line in list) {
			if (line.contains("updated-at")) {
				// Only the digits of the line are appended to the current KST year before
				// conversion.
				now.announcedTime = toCalendar(kstCalendar.get(Calendar.YEAR).toString() + numberOnly(line))
				now.updatedTime = kstCalendar
			} else if (line.contains("날씨:")) {
				now.state = removeHtmlTag(line).replace("날씨:", "").trim()
				now.weatherConditions = now.state.toWeatherConditions()
			} else if (line.contains("<span class=\"tmp\">")) {
				line.substring("<span class=\"tmp\">", "<small>").toFloatIfValid()?.let {
					now.temperature = it.toFloat()
				}
			} else if (line.contains("<span class=\"chill\">")) {
				line.substring("(", "℃").toFloatIfValid()?.let {
					now.windChill = it.toFloat()
				}
			} else if (line.contains("<span class=\"lbl ic-hm\">")) {
				/** HM 은 습도이다. */
				line.substring("<span class=\"val\">", "<small class=\"unit\">").trim().toIntOrNull()?.let {
					now.humidity = it
				}
			} else if (line.contains("<span class=\"lbl ic-wind\">")) {
				if (line.contains("unit")) {
					// The first token is the direction and the last is the speed. For
					// example, "북서 3.2" gives 북서 and 3.2. A single token is used for both.
					line.substring("<span class=\"val\">", "<small class=\"unit\">").trim().split(" ").apply {
						firstOrNull()?.let {
							now.windDirection = it
						}
						lastOrNull()?.let { it.toFloatIfValid() }?.let {
							now.windSpeed = it.toFloat()
						}
					}
				} else {
					// A wind line without a unit is stored as direction "-" and speed 0.
					now.windDirection = "-"
					now.windSpeed = 0f
				}
			} else if (line.contains("1시간")) {
				line.substring("<span class=\"val\">", "<small class=\"unit\">").toFloatIfValid()?.let {
					it.toFloat().let {
					   // "cm" is checked before "mm", so a snowfall line is never stored
					   // as rainfall.
					   if (line.contains("cm")) {
						   now.snowfall = it
					   } else if (line.contains("mm")) {
						   now.rainfall = it
					   }
					}
				}
				// The first "1시간" line ends the scan. Fields that appear after it on the
				// page are never read.
				break
			}
		}

		/** 발표 시간이 3시간보다 오래된 자료는 사용하지 않는다. */
		kotlin.run {
			val announcedTime = now.announcedTime
			// 1000 * 60 * 60 * 3 = 10,800,000 ms. Older data makes error() throw
			// IllegalStateException instead of returning a stale Now.
			if (kstCalendar.timeInMillis - announcedTime.timeInMillis > 1000 * 60 * 60 * 3) {
				error("This data is out of date so should make sure it's a valid address. announcedTime: ${announcedTime.toDebug()}")
			}
		}
		return now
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
