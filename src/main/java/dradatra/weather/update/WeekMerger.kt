package dradatra.weather.update

import java.util.Calendar
import okio.`Buffer$$ExternalSyntheticBUOutline4`
import dradatra.library.tools.containsAll
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.removeLast
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.weather.database.LocationLookup
import dradatra.weather.database.favorite.pojo.UpdateInfo
import dradatra.weather.database.weather.Week
import dradatra.weather.update.parser.SelfParser
import dradatra.weather.util.toWeatherConditions

class WeekMerger(
    private val weekPairSource: () -> Pair<*, *>?,
    private val weekListSource: () -> List<*>?,
    private val weekPairFallback: () -> Pair<*, *>?,
    private val info: UpdateInfo,
    private val hourListSource: () -> List<String>,
    private val codeLazy: Lazy<Number>,
) : () -> Any? {
    override fun invoke(): Any? {
        // The week list comes from the first source that yields one: the pair source, then the
        // list source, then the fallback pair. The sources are tried in that order, and a later
        // one is only called when the earlier ones give null. If all three give null, the failure
        // is logged and null is returned.
        var weekList = weekPairSource()?.first as List<*>? ?:
            weekListSource() ?:
            weekPairFallback()?.first as List<*>? ?:
            return null.also { `Buffer$$ExternalSyntheticBUOutline4`.m("Failed to parse all weeks.") }
        val code = codeLazy.value.toInt()
        val loc1 = info.loc1
        val loc2 = info.loc2
        var loc3 = info.loc3
        // Both lookups are lazy, so they only run when a branch of the station switch reads them.
        val loc1TableLazy = lazy(LocationLookup(loc1, 0))
        val loc2TableLazy = lazy(LocationLookup(loc2, 2))
        // Region name used as row key in the mid-term forecast table of the station
        loc3 = when (code) {
            105 ->
                if (loc3 == "대관령면") removeLast(loc3)
                else removeLast(loc2TableLazy.value)
            109 ->
                if (loc2TableLazy.value == "강화군") removeLast(loc2TableLazy.value)
                else if (loc3 == "백령면") "백령도"
                else if (loc1TableLazy.value in listOf("서울", "인천")) loc1TableLazy.value
                else removeLast(loc2TableLazy.value)
            131 ->
                if (loc3 == "추풍령면") removeLast(loc3)
                else removeLast(loc2TableLazy.value)
            133 ->
                if (loc1TableLazy.value in listOf("대전", "세종")) loc1TableLazy.value
                else removeLast(loc2TableLazy.value)
            143 ->
                if (loc2TableLazy.value == "군위군") removeLast(loc2TableLazy.value)
                else if (loc1TableLazy.value == "대구") loc1TableLazy.value
                else if (loc3 == "독도") loc3
                else if (loc2TableLazy.value == "울릉군") "울릉도"
                else removeLast(loc2TableLazy.value)
            146 ->
                removeLast(loc2TableLazy.value)
            156 ->
                if (loc1TableLazy.value == "광주") loc1TableLazy.value
                else if (loc3 == "흑산면") "흑산도"
                else removeLast(loc2TableLazy.value)
            159 ->
                if (loc1TableLazy.value in listOf("부산", "울산")) loc1TableLazy.value
                else removeLast(loc2TableLazy.value)
            184 ->
                if (loc2TableLazy.value == "이어도") loc2TableLazy.value
                else if (loc3 == "성산읍") removeLast(loc3)
                else if (loc3 == "추자면") "추자도"
                else removeLast(loc2TableLazy.value)
            else -> return null.also { `Buffer$$ExternalSyntheticBUOutline4`.m("Wrong week code.") }
        }
        val hourList = hourListSource()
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
                    // A new station row starts here. Its temperatures replace the previous row's.
                    stationKey = hourData.removeHtmlTag()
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
                    pairList[stationKey] = dateList.mapIndexed { index: Int, date: Calendar -> Week(announcedTime, date, weatherList[index], weatherList[index].toWeatherConditions(), temperatureList[index].first, temperatureList[index].second, 3) }
            }
        }
        // If no row matches loc3, a row from HashMap order is used, which is arbitrary. An empty
        // map throws here.
        val resultWeeks = pairList[loc3] ?: pairList.run { values.first() }
        return SelfParser.mergeHourWeek(weekList, resultWeeks)
    }
}
