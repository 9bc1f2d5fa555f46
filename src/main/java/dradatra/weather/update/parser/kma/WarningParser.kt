/*
 * Scrapes the weather.go.kr warning page into one Warning. The first map image found goes to image
 * and the second to imagePreliminary. The announced and take-effect times are parsed from their
 * labelled lines. Two flags switch line collection on after each "특보 내용" header: the first block
 * fills content and the second fills contentPreliminary. A cmp-weather-cmt link line ends the
 * first block and ends the whole scan in the second. Lines are joined without separators, with "@"
 * standing for a line break, and trimContent then turns that text into readable paragraphs.
 */
package dradatra.weather.update.parser.kma

import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URL
import java.util.Calendar
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.Warning

object WarningParser {
    private val log = Log(WarningParser::class.java.simpleName)

    @Throws(IOException::class)
    fun v3(): Warning {
        val url = "https://www.weather.go.kr/w/wnuri-fct2021/weather/warning.do"
        val timeStart = System.currentTimeMillis()
        log.d { "v3() - url: $url" }
        val lines = HtmlParser.parse(url)
        val warning = Warning()
        var extractContent = false
        var extractContentPreliminary = false // 예비특보
        for (line in lines) {
            if (line.contains("/w/repositary/image/wrn/img")) {
                // The src is a site path, so the host is prefixed.
                val imgUrl = "https://www.weather.go.kr${line.substring("src=\"").replace("\"", "")}"
                val bitmap = URL(imgUrl).openStream().use { BitmapFactory.decodeStream(it) }
                // A third or later image is downloaded and decoded but then dropped.
                if (warning.image == null) warning.image = bitmap
                else if (warning.imagePreliminary == null) warning.imagePreliminary = bitmap
            } else if (line.contains("<strong>발효시각")) { // 발효시각
                // updatedTime is set to kstCalendar at the moment the announced time is read.
                warning.announcedTime = parseCalendar(line.removeHtmlTag().substring(":").trim())
                warning.updatedTime = kstCalendar
            } else if (line.contains("이후</span>")) {
                warning.takeEffectTime = parseCalendar(line.removeHtmlTag().substring(":").trim())
            } else if (line.contains("특보 내용")) {
                // When both blocks are already filled, a further header sets neither flag.
                if (warning.content.isEmpty()) extractContent = true
                else if (warning.contentPreliminary.isEmpty()) extractContentPreliminary = true
                continue
            } else if ((extractContent || extractContentPreliminary) && line.containsAll("cmp-weather-cmt", "</a>")) {
                when {
                    extractContent -> extractContent = false
                    // Ending the preliminary block stops the loop, so later lines are never read.
                    extractContentPreliminary -> break // 마지막
                }
                continue
            } else if (extractContent && !line.contains("bu-hyphen")) {
                warning.content = warning.content + trimLine(line)
                continue
            } else if (extractContentPreliminary && !line.contains("bu-hyphen")) {
                warning.contentPreliminary = warning.contentPreliminary + trimLine(line)
                continue
            }
        }
        warning.content = trimContent(warning.content)
        warning.contentPreliminary = trimContent(warning.contentPreliminary)
        log.d { "v3() - ${consumeTime(timeStart)}\n$warning" }
        return warning
    }

    /**
     * Expects at least four space-separated tokens, such as a month token "3월" padded to "03".
     * Fewer tokens throw IndexOutOfBoundsException, and a month or day without digits throws
     * NumberFormatException.
     */
    private fun parseCalendar(line: String): Calendar {
        val ary = line.split(" ")
        val date = ary[0].numberOnly()
        val month = "%02d".format(ary[1].numberOnly().toInt())
        val day = "%02d".format(ary[2].numberOnly().toInt())
        val time = ary[3].numberOnly()
        return "$date$month$day$time".toCalendar()
    }

    /**
     * Turns <br /> into the "@" marker. It escapes the <유의 사항> heading before tag removal so that
     * the heading text survives.
     */
    private fun trimLine(line: String): String { // 한줄에 있는 내용을 정리한다.
        return line.replace("<br />", "@")
            .replace("<유의", "&lt;유의")
            .replace("사항>", "사항&gt;").removeHtmlTag()
    }

    /**
     * Runs its steps in order: markers become newlines, a blank line goes before "(", runs of
     * three or four newlines collapse to two, and the headings are spaced.
     */
    private fun trimContent(content: String): String { // 전체 내용을 정리한다.
        // 개행 없이 들어온다.
        var replacedContent = content.replace("없 음", "없음")
            .replace("\n", "").replace("o", "-").replace("○", "-")
            .replace("@@@", "@@").replace("@", "\n").replace("\n(", "\n\n(")
            .replace("\n\n\n\n", "\n\n").replace("\n\n\n", "\n\n")
            // '특정관리해역' 또는 '<' 을 채운다.
        if (replacedContent.contains("특정관리해역") && !replacedContent.contains("\n\n<특정관리해역")) {
            // Gives <특정관리해역 a blank line before it when it does not already have one.
            replacedContent = replacedContent.replace("\n<특정관리해역", "<특정관리해역")
                .replace("<특정관리해역", "\n\n<특정관리해역")
        }
        if (replacedContent.contains("<참고사항>")) {
            // Each pass adds one newline; "x<참고사항>" becomes "x\n<참고사항>" and then "x\n\n<참고사항>".
            if (!replacedContent.contains("\n\n<참고사항>")) replacedContent = replacedContent.replace("<참고사항", "\n<참고사항")
            if (!replacedContent.contains("\n\n<참고사항>")) replacedContent = replacedContent.replace("<참고사항", "\n<참고사항")
            if (!replacedContent.contains("<참고사항>\n")) replacedContent = replacedContent.replace("참고사항>", "참고사항>\n")
            replacedContent = replacedContent.replace("참고사항>\n\n(", "참고사항>\n(")
        }
        // 주의보/경보 항목 앞에서 줄을 바꾼다.
        val replacedContentLines = replacedContent.split("\n")
        // For each line after the first that holds "-", ":" and 주의보 or 경보, the text before ":"
        // gets a newline before every occurrence of it in the whole content.
        for ((index, eachLine) in replacedContentLines.withIndex()) {
            if (index > 0 && eachLine.containsAll("-", ":") && eachLine.containsAny("주의보", "경보")) {
                val middleline = eachLine.substring(null, ":")
                replacedContent = replacedContent.replace(middleline, "\n$middleline")
            }
        }
        replacedContent = replacedContent.trim()
        return replacedContent
    }
}
