/*
 * Scrapes air-quality data from the AirKorea mobile site and its OpenAPI, and turns it into
 * DustForecast, DustForecastLevel, Dust and Image records. The forecast parsers read the page line
 * by line or the JSON items in order, and track the current section with local flags. Other
 * entries handle station readings: one collects sido-wide values for several pollutants, and
 * another reads a single station page. The image path fetches a GIF, crops each frame and gives
 * each frame an hourly time after the announced time. It skips the work when stored image start
 * times show the site is still serving yesterday's data.
 */
package dradatra.weather.update.parser.airkorea

import android.content.Context
import android.graphics.Bitmap

import java.util.Calendar
import java.util.regex.Pattern

import org.json.JSONObject

import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.DustForecast
import dradatra.weather.database.weather.DustForecastLevel
import dradatra.weather.database.weather.pojo.Image
import dradatra.weather.util.TimeChecker
import dradatra.weather.util.parseGif

/**
 * 에어코리아 대기오염 측정정보, 예보 및 예보 이미지 파서
 */
abstract class DustImageParser {
    /**
     * Every parser is a stateless companion function that shares only these three loggers, so the
     * functions can be called in any order.
     */
    companion object {
        val log = Log("DustImageParser")
        val figureLog = Log("DustFigureParser")
        val forecastLog = Log("DustForecastParser")

        /**
         * 에어코리아 모바일로 대기오염 예보 확보.
         * 하단의 '주간예보' 항목이 있으면 주간예보 데이터 부분을 찾음.
         * @param airPollutionSubstance 대기오염 물질 0:미세먼지 1:초미세먼지 2:오존
         * @return 예보 목록, 지역별 예보 등급 목록
         */
        fun mobile(airPollutionSubstance: Int):
                Pair<ArrayList<DustForecast>, ArrayList<DustForecastLevel>>? {

            // Holds System.currentTimeMillis in milliseconds, despite its name, and is passed to
            // Log.timeAndMemory to time the whole parse.
            val startTimeNano = System.currentTimeMillis()

            // Any substance code other than 0, 1 or 2 throws IllegalStateException through
            // error().
            val url = when (airPollutionSubstance) {
                0 -> "https://m.airkorea.or.kr/air/forecast/pm10"
                1 -> "https://m.airkorea.or.kr/air/forecast/pm25"
                2 -> "https://m.airkorea.or.kr/air/forecast/o3"
                else -> error("Wrong substance.")
            }

            // This is set only by a line containing 국립환경과학원, so any forecast title or content that
            // appears before that line makes item creation throw
            // UninitializedPropertyAccessException.
            var announcedTime: Calendar? = null
            val forecastList = ArrayList<DustForecast>()
            val levelList = ArrayList<DustForecastLevel>()
            // Collects the dates of the weekly-forecast entries in page order; they later date the
            // weekly level items and the final weekly forecast.
            val infromDateList = ArrayList<Calendar>()

            val lines = HtmlParser.parse(url) { it.contains("'class': 'mTitle2',") }

            // These flags form a small state machine. The weekly flags switch on at the weekly
            // title, and isLevel/isCause mark that the following lines belong to the grade or
            // cause body until a closing tag.
            var isWeeklyForecast = false
            var isWeeklyContent = false
            var weeklyContent = ""

            var isLevel = false
            var isCause = false

            // Each line is handled only by the first branch that matches, so the order of the
            // branches matters. For example, a line with ※ inside a grade body is appended as
            // content and never reaches the note branch.
            lines.forEach { line ->
                if (line.contains("국립환경과학원")) {
                    //고시시간 찾기
                    announcedTime = line.numberOnly().toCalendar()
                } else if (line.containsAll("mTitle2", "대기질", "예보") && !line.contains("오늘")) {
                    //대기질 제목 있는 곳
                    //오늘을 제외한 대기질 예보 제목 (내일/모레)

                    val item = DustForecast()
                    item.airPollutionSubstance = airPollutionSubstance
                    item.announcedTime = announcedTime ?: throw UninitializedPropertyAccessException("announcedTime")

                    // Example: with announcement on day 10 at 17:00, a 내일 title yields day 11 at
                    // 00:00:00, and any other non-today title yields day 12.
                    var betweenDays = 2 //(모레 등급)
                    if (line.contains("내일")) {
                        betweenDays = 1 //(내일 등급)
                    }

                    val date = announcedTime!!.copyUntilDate() //00시 00분 00초부터
                    date.add(Calendar.DAY_OF_MONTH, betweenDays)
                    item.date = date

                    forecastList.add(item)
                } else if (line.containsAny(">예보등급<", ">예보 등급<")) {
                    //등급 태그 있는 곳
                    isLevel = true
                } else if (line.containsAny(">원인분석<", ">원인 분석<")) {
                    //원인 태그 있는 곳
                    isCause = true
                } else if (isLevel || isCause) {
                    //원인/내용
                    val content = line.removeHtmlTag().trimForecast()

                    // If grade or cause text appears before any tomorrow/day-after title, the text
                    // belongs to today's forecast, so an item dated at the announced date's
                    // midnight is created first.
                    if (content.isNotEmpty()) {
                        if (forecastList.isEmpty()) {
                            val item = DustForecast()
                            item.airPollutionSubstance = airPollutionSubstance
                            item.announcedTime = announcedTime ?: throw UninitializedPropertyAccessException("announcedTime")
                            item.date = announcedTime!!.copyUntilDate()
                            forecastList.add(item)
                        }

                        // Content carrying a note marker is joined on a new line so the note stays
                        // on its own line; ordinary content is joined with a space.
                        val spacingForReadable = if (content.containsAny("※", "*", "＊")) {
                            "\n"
                        } else{
                            " "
                        }

                        if (isLevel) {
                            forecastList.last().forecast = if (forecastList.last().forecast.isEmpty()) content
                            else "${forecastList.last().forecast}$spacingForReadable$content"
                        } else if (isCause) {
                            // cause is nullable; the check is true when it is null or empty, so
                            // the first piece replaces it rather than being appended to "null".
                            forecastList.last().cause = if (forecastList.last().cause?.isEmpty() != false) content
                            else "${forecastList.last().cause}$spacingForReadable$content"
                        }
                    }

                    // The closing tag ends whichever section is open. Text on this same line was
                    // already appended above, so resetting here does not drop it.
                    if (line.containsAny("<div", "</li>")) {
                        //등급/원인 끝
                        if (isLevel) {
                            isLevel = false
                        }
                        if (isCause) {
                            isCause = false
                        }
                    }
                } else if (line.startsWith("※") && !line.containsAll("조기", "제공")) {
                    //첨부 주석 (원인이 있으면 원인에, 없으면 예보에 추가)
                    val content = "\n" + line.removeHtmlTag().trimForecast()
                    // A note goes to the cause when one exists, otherwise to the forecast.
                    // forecastList.last() throws NoSuchElementException if no forecast exists yet.
                    if (forecastList.last().cause.isNullOrEmpty()) {
                        forecastList.last().forecast = "${forecastList.last().forecast}$content"
                    } else {
                        forecastList.last().cause = "${forecastList.last().cause}$content"
                    }
                } else if (line.contains("</em></span>")) {
                    //지역별 예보 등급
                    val list = line.split("<em>").map { it.removeHtmlTag().trim() }
                    // The text before the first <em> is the region, and the text after the last
                    // one is the grade.
                    val location = list.first()
                    val level = list.last()

                    //예외처리로 출력된 문장에 숫자가 있다면 등급이 아님.
                    if (location.numberOnly().isEmpty() && level.numberOnly().isEmpty()) {

                        // Weekly grades take the most recent weekly date. Other grades take the
                        // date of the latest tomorrow/day-after forecast.
                        val date = if (isWeeklyForecast) {
                            infromDateList.last()
                        } else {
                            forecastList.last().date
                        }

                        val item = DustForecastLevel()
                        // Weekly grades are always stored with substance 1, whatever substance was
                        // requested.
                        item.airPollutionSubstance = if (isWeeklyForecast) 1 else airPollutionSubstance
                        item.date = date.copy().apply {
                            //주간예보 등급은 1초로 구분
                            if (isWeeklyForecast) {
                                // A seconds value of 1 marks a weekly grade, so it does not
                                // collide with the daily grade of the same day, which stays at
                                // second 0.
                                this.set(Calendar.SECOND, 1)
                            }
                        }
                        item.location = location
                        item.state = level
                        levelList.add(item)
                    }
                } else if (isWeeklyContent) {
                    //주간예보 본문 (</p>까지 모아서 하나의 예보로 추가)
                    weeklyContent += if (weeklyContent.isEmpty()) line else "\n\n$line"

                    // Weekly body lines are joined with blank lines until a line with </p>. The
                    // item gets no announcedTime or date here; those come from the weekly date
                    // lines and the final step.
                    if (line.contains("</p>")) {
                        val item = DustForecast()
                        item.airPollutionSubstance = 1
                        item.forecast = weeklyContent.removeHtmlTag().trimForecastWeekly()
                        forecastList.add(item)
                        isWeeklyContent = false
                    }
                } else if (line.contains("주간예보")) {
                    //주간예보 날짜

                    if (!line.contains("mTitle2")) {
                        // The last space-separated token holds the date; its digits are turned
                        // into a Calendar.
                        val dateString = line.split(" ").last()
                        val date = dateString.numberOnly().toCalendar()

                        if (infromDateList.isEmpty()) {
                            //첫 주간예보 날짜 기준 3일 전 17시 30분을 마지막 예보의 고시시간으로 설정
                            val item = forecastList.last()
                            val prevDate = date.copy()
                            // Example: if the first weekly date is day 20, the latest forecast
                            // (normally the weekly one just added) gets an announced time of day
                            // 17 at 17:30.
                            prevDate.add(Calendar.DAY_OF_MONTH, -3)
                            prevDate.set(Calendar.HOUR_OF_DAY, 17)
                            prevDate.set(Calendar.MINUTE, 30)
                            item.announcedTime = prevDate
                        }

                        infromDateList.add(date)
                    } else {
                        //주간예보 돌입
                        isWeeklyContent = true
                        isWeeklyForecast = true
                    }
                }
            }

            //부분 데이터
            forecastList.removeAll { it.forecast.length < 2 }

            //주간예보 날짜 중 가장 늦은 날짜를 마지막 예보의 날짜로 적용
            if (infromDateList.isNotEmpty()) {
                // Finds the latest weekly date. The page order is not relied on.
                var maxInformDate = infromDateList.first()
                infromDateList.forEach { informDate ->
                    if (maxInformDate < informDate) {
                        maxInformDate = informDate
                    }
                }

                //초를 1로 설정
                val date = maxInformDate.copy()
                date.set(Calendar.SECOND, 1)
                // This overwrites the date of whatever item is last after the filter above. It
                // throws if every forecast was removed.
                forecastList.last().date = date
            }

            Log.timeAndMemory(forecastLog, startTimeNano, "mobile finished (${hashCode()})")
            return Pair(forecastList, levelList)
        }

        /**
         * 에어코리아 모바일 페이지의 예보 이미지를 시간별 이미지로 확보.
         * @param mobileImageUrl 예보 이미지가 있는 에어코리아 모바일 페이지 url
         * @return 시간별 예보 이미지 (지연된 자료라면 null)
         */
        fun mobileEach(context: Context, mobileImageUrl: String):
                ArrayList<Image>? {

            val startTimeNano = System.currentTimeMillis()

            var announcedTime: Calendar? = null
            var finalImageUrl = ""

            // The labelled run lets the loop stop at the first air-quality image line; a return of
            // null inside leaves the whole function.
            run parsing@{
                HtmlParser.parse(mobileImageUrl) { it.containsAll("img_0", "imgAir") }.forEach {
                    if (it.contains("국립환경과학원")) {
                        //고시시간
                        announcedTime = it.numberOnly().toCalendar()

                        // When the data is judged delayed, no image is fetched and the caller
                        // receives null.
                        if (isDelayedData(context, announcedTime!!)) {
                            return null
                        }
                    } else if (it.containsAll("img_0", "imgAir")) {
                        //대기질 이미지
                        finalImageUrl = it.toGifUrl()
                        // A relative src is made absolute on the mobile host; a src already on the
                        // site is kept as it is.
                        if (!finalImageUrl.contains("airkorea.or.kr")) {
                            finalImageUrl = "https://m.airkorea.or.kr$finalImageUrl"
                        }
                        return@parsing
                    }
                }
            }

            // Frames are decoded and cropped first, then limited by time. If no image line was
            // seen, finalImageUrl is still empty when it is passed here.
            val imageList = parseCroppedGif(context, finalImageUrl)
            // Throws when the page had no announced-time line.
            val items = imageList.toImages(announcedTime ?: throw UninitializedPropertyAccessException("announcedTime"))

            Log.timeAndMemory(log, startTimeNano, "mobileEach finished (${hashCode()})")
            return items
        }

        /**
         * 에어코리아 OpenAPI로 대기오염 예보 확보.
         * 첫 고시시간의 예보만 사용함.
         * @param airPollutionSubstance 대기오염 변수 (0: 미세먼지, 1: 초미세먼지)
         * @return 예보 목록, 지역별 예보 등급 목록
         */
        fun openApi(airPollutionSubstance: Int):
                Pair<ArrayList<DustForecast>, ArrayList<DustForecastLevel>>? {

            val startTimeNano = System.currentTimeMillis()
            // The request URL comes from DustForecastParser.Url for the given substance.
            val url = DustForecastParser.Url.openApi(airPollutionSubstance)

            val lines = HtmlParser.parse(url)
            // The joined response must contain response.body.items; a missing key makes org.json
            // throw JSONException.
            val array = JSONObject(lines.joinToString("\n"))
                .getJSONObject("response").getJSONObject("body")
                .getJSONArray("items")

            val forecastList = ArrayList<DustForecast>()
            val levelList = ArrayList<DustForecastLevel>()
            var announcedTime: Calendar? = null

            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)

                val cause = item.getString("informCause")

                //원인이 "null"로 반환되는 항목 (잘못된 정보)
                if (cause == "null") {
                    continue //필터링
                }

                val currentAnnouncedTime = item.getString("dataTime").numberOnly().toCalendar()
                // Only items sharing the first kept item's dataTime are used. The loop stops at
                // the first differing time, so any later matching items are dropped too.
                if (announcedTime != null && announcedTime != currentAnnouncedTime) {
                    break //다른 고시시간부터는 버림.
                } else if (announcedTime == null) {
                    announcedTime = currentAnnouncedTime
                }

                val informDate = item.getString("informData").numberOnly().toCalendar()
                // The overall text and the cause are normalised with trimForecast, the same as the
                // mobile page.
                val forecast = item.getString("informOverall").trimForecast()

                forecastList.add(DustForecast().apply {
                    this.airPollutionSubstance = airPollutionSubstance
                    this.announcedTime = currentAnnouncedTime
                    this.date = informDate
                    this.forecast = forecast
                    this.cause = cause.trimForecast()
                    return@apply
                })

                //전 지역 예보등급
                val informGrade = item.getString("informGrade")

                //지역별 (콤마 기준 파싱)
                informGrade.split(",").forEach { location ->
                    //등급 (콜론 기준 앞 뒤 파싱)
                    val obj = location.split(":")
                    val locationName = obj.first().trim()
                    val state = obj.last().trim()

                    val levelItem = DustForecastLevel().apply {
                        this.airPollutionSubstance = airPollutionSubstance
                        this.date = informDate
                        this.location = locationName
                        this.state = state
                        return@apply
                    }

                    levelList.add(levelItem)
                }
            }

            // Throws IllegalStateException when nothing usable was found, instead of returning
            // empty lists.
            if (forecastList.isEmpty() || levelList.isEmpty()) {
                error("Empty open api forecast.")
            }

            Log.timeAndMemory(forecastLog, startTimeNano, "openApi finished (${hashCode()})")
            return Pair(forecastList, levelList)
        }

        /**
         * 에어코리아 모바일 시도별 측정소 대기오염 측정정보 확보.
         * @param sidoPath 에어코리아 모바일 경로 (대기오염 물질명 앞까지)
         * @return 측정소명-대기오염 측정정보
         */
        fun sido(sidoPath: String): HashMap<String, Dust> {

            val startTimeNano = System.currentTimeMillis()

            // The six pages are fetched one after another. The suffixes are appended exactly as
            // written, with mixed case.
            val url = "https://m.airkorea.or.kr" + sidoPath
            val pm10Data = sidoEach(url + "PM10")
            val pm25Data = sidoEach(url + "PM25")
            val o3Data = sidoEach(url + "o3")
            val no2Data = sidoEach(url + "no2")
            val coData = sidoEach(url + "co")
            val so2Data = sidoEach(url + "so2")

            val stationNameDustHashMap = HashMap<String, Dust>() //해당 측정소의 대기오염 측정 정보

            // Stations come only from the PM10 map, so a station missing from the PM10 page is
            // left out even if other pollutants list it.
            pm10Data.keys.forEach stationName@ { stationName ->
                if ("KEY_ANNOUNCED_TIME" == stationName) {
                    return@stationName
                }

                stationNameDustHashMap[stationName] = Dust().apply {
                    // Every station takes the PM10 page's announced time. The !! throws if that
                    // page had no time line.
                    announcedTime = pm10Data["KEY_ANNOUNCED_TIME"]!!.toCalendar()
                    // Values that do not parse leave the Dust field at its default.
                    pm10Data[stationName]?.toIntOrNull()?.let { pm10 = it }
                    pm25Data[stationName]?.toIntOrNull()?.let { pm25 = it }
                    o3Data[stationName]?.toFloatIfValid()?.let { o3 = it }
                    no2Data[stationName]?.toFloatIfValid()?.let { no2 = it }
                    coData[stationName]?.toFloatIfValid()?.let { co = it }
                    so2Data[stationName]?.toFloatIfValid()?.let { so2 = it }
                }
            }

            Log.timeAndMemory(figureLog, startTimeNano, "sidoTag finished (${hashCode()})")
            return stationNameDustHashMap
        }

        /**
         * 에어코리아 모바일 지역별 측정소 대기오염 측정정보.
         * @return 측정소명-측정치 (고시시간은 KEY_ANNOUNCED_TIME)
         */
        fun sidoEach(modeUrl: String): HashMap<String, String> {

            val startTimeNano = System.currentTimeMillis()

            val stationNameValueHashMap = HashMap<String, String>() //측정소명-측정치 Hash Map

            // Only station-marker lines and the announced-time span are passed to the loop.
            HtmlParser.parse(modeUrl) { it.contains("<a href=\"###\" class=\"ico2\" style=\"top:") || it.contains("<span class=\"rt\">") }.forEach { line ->
                if (line.contains("<a href=\"###\" class=\"ico2\" style=\"top:")) {
                    val obj = line.removeHtmlTag().split(" ")
                    // Only lines that split into exactly two tokens, station name and value, are
                    // kept; a name containing a space is skipped.
                    if (obj.size == 2) {
                        stationNameValueHashMap[obj[0]] = obj[1] //측정소명-측정치를 HashMap에 삽입
                    }
                } else if (line.contains("<span class=\"rt\">")) { //고시시간
                    // The announced time is stored under a reserved key alongside the stations,
                    // which is why sido skips that key.
                    stationNameValueHashMap["KEY_ANNOUNCED_TIME"] = line.numberOnly()
                }
            }

            // Throws when neither a station nor a time was found, so callers never see an empty
            // map.
            if (stationNameValueHashMap.isEmpty()) {
                error("Empty every parsed result.")
            }

            Log.timeAndMemory(figureLog, startTimeNano, "sidoTagEach finished (${hashCode()})")
            return stationNameValueHashMap
        }

        /**
         * 에어코리아 모바일 측정소 대기오염 측정정보.
         * @return 측정정보, 측정소 이름
         */
        fun station(stationPath: String, tmX: Int, tmY: Int): Pair<Dust, String> {

            val startTimeNano = System.currentTimeMillis()

            // The coordinates are sent as tmY then tmX, from the arguments.
            val url = "https://m.airkorea.or.kr$stationPath?tmY=$tmY&tmX=$tmX"

            val item = Dust()
            var address: String? = null

            var isPm10 = false
            var isPm25 = false
            var isO3 = false
            var isNo2 = false
            var isCo = false
            var isSo2 = false

            // Parsing stops at the announced-time script line, so any header or value that appears
            // after it is ignored.
            run parsing@{
                HtmlParser.parse(url).forEach { line ->
                    if (line.contains("header-sub-title")) {
                        // Parentheses are removed and a space is put before 측정소 to form the
                        // station name returned with the data.
                        address = line.removeHtmlTag().replace("(", "").replace(")", "").replace("측정소", " 측정소").trim()
                    }
                    else if (line.containsAll("if (!", ") return '';")) { //고시시간
                        item.announcedTime = line.numberOnly().toCalendar()
                        return@parsing
                    }
                    else if (line.containsAll(">미세먼지</p>", "fs-36")) {
                        // Each pollutant uses two steps: a heading line raises its flag, and the
                        // next line with the matching unit supplies the value and lowers the flag.
                        isPm10 = true
                    }
                    else if (line.containsAll(">초미세먼지</p>", "fs-36")) {
                        isPm25 = true
                    }
                    else if (line.contains("오존") && !line.contains("행동요령")) {
                        isO3 = true
                    }
                    else if (line.contains("이산화질소")) {
                        isNo2 = true
                    }
                    else if (line.contains("일산화탄소")) {
                        isCo = true
                    }
                    else if (line.contains("아황산가스")) {
                        isSo2 = true
                    }
                    else if (isPm10 && line.contains("㎍/m³")) {
                        isPm10 = false
                        line.numberOnly().toIntOrNull()?.let {
                            item.pm10 = it
                        }
                    }
                    else if (isPm25 && line.contains("㎍/m³")) {
                        isPm25 = false
                        line.numberOnly().toIntOrNull()?.let {
                            item.pm25 = it
                        }
                    }
                    else if (isO3 && line.contains("ppm")) {
                        isO3 = false
                        // The gas value is the text between the style attribute's closing ;"> and
                        // </span>.
                        line.substring(";\">", "</span>").toFloatIfValid()?.let {
                            item.o3 = it
                        }
                    }
                    else if (isNo2 && line.contains("ppm")) {
                        isNo2 = false
                        line.substring(";\">", "</span>").toFloatIfValid()?.let {
                            item.no2 = it
                        }
                    }
                    else if (isCo && line.contains("ppm")) {
                        isCo = false
                        line.substring(";\">", "</span>").toFloatIfValid()?.let {
                            item.co = it
                        }
                    }
                    else if (isSo2 && line.contains("ppm")) {
                        isSo2 = false
                        line.substring(";\">", "</span>").toFloatIfValid()?.let {
                            item.so2 = it
                        }
                    }
                }
            }

            Log.timeAndMemory(figureLog, startTimeNano, "station finished (${hashCode()})")
            // Throws when no header-sub-title line came before the announced time.
            return Pair(item, address ?: throw UninitializedPropertyAccessException("station"))
        }

        /**
         * Decodes the GIF through parseGif under the "dust_image" name and crops every frame by
         * the same ratios, keeping frame order.
         */
        fun parseCroppedGif(context: Context, gifUrl: String): ArrayList<Bitmap> {
            val parsedImages = parseGif(context, gifUrl, "dust_image")
            val croppedImages = ArrayList<Bitmap>(parsedImages.size)

            parsedImages.forEachIndexed { _, image ->
                val width: Int = image.width
                val height: Int = image.height

                //가로 82%, 세로 97% 크기로 잘라냄
                val croppedWidth = (width * 0.82).toInt()
                val croppedHeight = (height * 0.97).toInt()
                val x = ((width - croppedWidth) / 2.18).toInt()
                val y = (height - croppedHeight) / 3

                croppedImages.add(Bitmap.createBitmap(image, x, y, croppedWidth, croppedHeight))
            }

            return croppedImages
        }

        /**
         * 예보 이미지들을 고시시간 이후 1시간 간격의 시간으로 변환하여 전달함.
         * @param announcedTime 현재(최신) 고시시간
         */
        fun List<Bitmap>.toImages(announcedTime: Calendar): ArrayList<Image> {

            //17시 이전 고시는 이틀 뒤, 17시 이후 고시는 사흘 뒤 00시 전까지만 사용
            val limitHour = announcedTime.get(Calendar.HOUR_OF_DAY)
            // Example: an announcement on day 10 at 11:00 limits frames to before day 12 00:00;
            // one at 17:00 allows frames up to before day 13 00:00.
            val limitDate = announcedTime.copyUntilDate().apply {
                if (limitHour < 17) {
                    add(Calendar.DAY_OF_MONTH, 2)
                } else {
                    add(Calendar.DAY_OF_MONTH, 3)
                }
            }

            val results = ArrayList<Image>()
            this.forEachIndexed { index, image ->
                val date = announcedTime.copy().apply { add(Calendar.HOUR_OF_DAY, index + 1) }
                // Frames at or after the limit are dropped, so the result can be shorter than the
                // frame list.
                if (date < limitDate) {
                    results.add(Image(image, date))
                }
            }

            return results
        }

        /**
         * 17시 이후인데 고시시간이 17시 이전이고, 저장된 이미지 시작 날짜들과 같은 날이면 지연된 자료로 판단함.
         */
        fun isDelayedData(context: Context, announcedTime: Calendar): Boolean {
            // These are the start times stored for the PM10 (0) and PM2.5 (1) images. If either is
            // missing, the data is never treated as delayed.
            val pm10Before = TimeChecker.getDustImageStartTime(context, 0)
            val pm25Before = TimeChecker.getDustImageStartTime(context, 1)
            val kstCalendar = getKstCalendar()

            // Example: it is now 18:00 KST, the page still shows an 11:00 announcement, and both
            // stored images start on that same date; this returns true.
            return (pm10Before != null
                    && pm25Before != null
                    && kstCalendar.get(Calendar.HOUR_OF_DAY) >= 17
                    && (announcedTime.copyUntilDate() == pm10Before.copyUntilDate() && announcedTime.copyUntilDate() == pm25Before.copyUntilDate())
                    && announcedTime.get(Calendar.HOUR_OF_DAY) < 17)
        }

        /**
         * 이미지 태그에서 GIF 주소 추출
         */
        fun String.toGifUrl(): String {
            // Takes the text between src=" and " alt= and removes every .gif_0 in it.
            return substring("src=\"", "\" alt=").replace(".gif_0", "")
        }

        /**
         * Example: "○ 전국 보통 ※ 참고" becomes "전국 보통\n※ 참고". Whitespace is collapsed first, and then
         * line breaks are put back only before note markers.
         */
        fun String.trimForecast() = this.replace("○", "")
                .replace("ㅇ", "")
                .replace(Pattern.compile("\\s+").toRegex(), " ")
                .replace("\r", "")
                .replace("\n", " ")
                .replace(" ※", "\n※")
                .replace(" *", "\n*")
                .replace(" ＊", "\n＊")
                .trim()

        /**
         * Inserts blank lines after sentence endings. The 다만 replacement runs after those breaks
         * and pulls a 다만 clause back onto the preceding line. Only runs of spaces and tabs are
         * collapsed, so the inserted breaks survive.
         */
        fun String.trimForecastWeekly(): String {
            return this.replace("예상되며, ", "예상되며,\n\n")
                    .replace("예상되고, ", "예상되고,\n\n")
                    .replace("예상됨. ", "예상됨.\n\n")
                    .replace("예상됩니다. ", "예상됩니다.\n\n")
                    .replace("다. (", "다.\n\n(")
                    .replace("\n\n다만,", " 다만,")
                    .replace("', [", "',\n\n[")
                    .replace("○", "")
                    .replace("ㅇ", "")
                    .replace("[ \\t]{2,}".toRegex(), " ")
                    .trim()
        }

        /**
         * 기준 날짜로부터 해당 월(receiver)과 일로 설정한 날짜. 기준 월보다 앞선 월이면 다음 해로 설정함.
         */
        fun Int.setMonthDate(date: Int, fromCalendar: Calendar): Calendar {
            // The receiver is compared with Calendar.MONTH, so it must be zero-based. Example:
            // from December (11), receiver 0 gives January of the next year; a later month stays
            // in the same year.
            val currentMonth = fromCalendar.get(Calendar.MONTH)
            return if (currentMonth == this) {
                fromCalendar.copy().apply {
                    set(Calendar.DAY_OF_MONTH, date)
                }
            }
            else {
                fromCalendar.copy().apply {
                    add(Calendar.YEAR, if (currentMonth > this@setMonthDate) 1 else 0)
                    set(Calendar.MONTH, this@setMonthDate)
                    set(Calendar.DAY_OF_MONTH, date)
                }
            }
        }
    }
}
