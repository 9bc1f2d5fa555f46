/*
 * Downloads weather feeds and pages and turns them into the app's data holders: a fourteen-slot
 * nationwide summary, current conditions for one place, an hourly forecast and a weekly forecast.
 * The XML and RSS methods read the HTTP stream directly with an XmlPullParser. The HTML methods
 * get a parser from CommonUtils.getXmlParserFromHtmlCleaner and walk its events with boolean
 * flags: a marker tag sets a flag, and a later text event consumes and clears it. Each parse
 * method catches XmlPullParserException and IOException, logs them, and returns whatever it had
 * filled so far. parseWeekFromHourWeather takes the results of parseHourRss and parseWeekRss and
 * puts tomorrow and the day after at the front of the week lists.
 */
package dradatra.weather.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import dradatra.library.util.wLog;
import dradatra.weather.update.data.UrlData;
import dradatra.weather.update.data.WeatherHourData;
import dradatra.weather.update.data.WeatherNowData;
import dradatra.weather.update.data.WeatherWeekData;
import dradatra.weather.update.data.WeatherWholeCountryData;
import dradatra.weather.util.CommonUtils;

/**
 * 기상 정보 Page 를 parsing 하는 class
 */
class WeatherPageParser {
    /** TAG for debug */
    private static final String TAG = WeatherPageParser.class.getSimpleName();

    /** no constructor */
    private WeatherPageParser() {
        // Throwing here means the class cannot be instantiated, not even through reflection; every
        // member is static.
        throw new AssertionError();
    }

    /**
     * Fills the fourteen-slot state and temperature lists from the station map XML, choosing the
     * slot by each local element's stn_id attribute.
     */
    static WeatherWholeCountryData parseWholeCountryXml() {
        String wholeCountryUrl = "http://www.kma.go.kr/repositary/xml/weather/sfc_web_map.xml";
        wLog.d(TAG, "parseWholeCountryXml() - " + wholeCountryUrl);

        WeatherWholeCountryData wc = new WeatherWholeCountryData();
        // The lists must already hold fourteen entries because the loop below uses set(index),
        // which throws IndexOutOfBoundsException on an empty ArrayList. Any slot whose station
        // never appears keeps "-".
        final int earlyCapacity = 14;
        for (int i = 0; i < earlyCapacity; i++) {
            wc.state.add("-");
            wc.temperature.add("-");
        }

        // try-with-resources closes the stream even when parsing throws, so a failed download
        // still returns the "-"-filled object.
        try (InputStream inputStream = new URL(wholeCountryUrl).openStream()) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");

            final String targetNodeName = "local";
            for (int eventType = xmlPullParser.getEventType();
                    eventType != XmlPullParser.END_DOCUMENT;
                    eventType = xmlPullParser.next()) {

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // getName is only checked on START_TAG events, where it is never null.
                    if (xmlPullParser.getName().equals(targetNodeName)) {
                        String stnId = xmlPullParser.getAttributeValue(null, "stn_id");
                        // stn_id "99" fills only temperature slot 0, while state slot 0 is written
                        // by the "108" branch, so slot 0 combines two stations. A missing
                        // attribute makes getAttributeValue return null, and that null replaces
                        // the "-".
                        if ("99".equals(stnId)) {
                            wc.temperature.set(0, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("112".equals(stnId)) { // 인천
                            wc.state.set(1, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(1, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("108".equals(stnId)) { // 서울
                            // The same desc value goes into state slot 0 and slot 2.
                            wc.state.set(0, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.state.set(2, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(2, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("101".equals(stnId)) { // 춘천
                            wc.state.set(3, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(3, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("119".equals(stnId)) { // 수원
                            wc.state.set(4, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(4, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("104".equals(stnId)) { // 강릉
                            wc.state.set(5, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(5, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("115".equals(stnId)) { // 울릉도
                            wc.state.set(6, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(6, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("133".equals(stnId)) { // 대전
                            wc.state.set(7, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(7, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("131".equals(stnId)) { // 청주
                            wc.state.set(8, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(8, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("143".equals(stnId)) { // 대구
                            wc.state.set(9, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(9, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("156".equals(stnId)) { // 광주
                            wc.state.set(10, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(10, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("146".equals(stnId)) { // 전주
                            wc.state.set(11, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(11, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("159".equals(stnId)) { // 부산
                            wc.state.set(12, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(12, xmlPullParser.getAttributeValue(null, "ta"));
                        } else if ("184".equals(stnId)) { // 제주
                            wc.state.set(13, xmlPullParser.getAttributeValue(null, "desc"));
                            wc.temperature.set(13, xmlPullParser.getAttributeValue(null, "ta"));
                        }
                    }
                    break;
                default:
                    break;
                } // end of switch
            }
        } catch (XmlPullParserException | IOException e) {
            // No rethrow happens here, so callers cannot tell a failed fetch from a page without
            // the listed stations except by the "-" values left in the slots.
            wLog.e(TAG, e.toString());
        }

        return wc;
    }

    /**
     * Scrapes the HTML page into the same fourteen-slot layout as parseWholeCountryXml, so callers
     * can use either source.
     */
    static WeatherWholeCountryData parseWholeCountryHtml() {
        String wholeCountryUrl = "http://www.kma.go.kr/weather/index-now-weather_all.jsp?gubun=1";
        wLog.d(TAG, "parseWholeCountryHtml() - " + wholeCountryUrl);

        WeatherWholeCountryData wc = new WeatherWholeCountryData();
        final int cityCount = 14;
        for (int i = 0; i < cityCount; i++) {
            wc.state.add("-");
            wc.temperature.add("-");
        }

        // clear
        wc.state.set(0, "");
        // Slot 0 of both lists is emptied because this HTML path never writes it; locationIndex 0
        // means an unrecognised city and is skipped below.
        wc.temperature.set(0, "");

        // locationIndex carries over between events. Once a city name sets it, the following icon
        // and temperature events write into that slot until the next dt resolves a new name.
        int locationIndex = 0; // index of wc array
        boolean locationTag = false;
        boolean stateFlag = false;
        boolean temperatureFlag = false;

        try {
            XmlPullParser xmlPullParser =
                    CommonUtils.getXmlParserFromHtmlCleaner(wholeCountryUrl, "euc-kr");
            // next() yields only START_TAG, END_TAG and TEXT events. On TEXT, getName is null and
            // getAttributeCount is -1. On START_TAG, getText is null. The conditions below use
            // these facts to tell the event kinds apart.
            while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

                String tagName = xmlPullParser.getName();
                String tagText = xmlPullParser.getText();
                int attributeCount = xmlPullParser.getAttributeCount();

                // This block handles the first text event after a dt tag, which holds the city
                // name. A name not in the list resets the index to 0, so data for that city is
                // dropped instead of overwriting the previous city's slot.
                if (locationTag && tagName == null && attributeCount == -1) {
                    if ("인천".equals(tagText)) {
                        locationIndex = 1;
                    } else if ("서울".equals(tagText)) {
                        locationIndex = 2;
                    } else if ("춘천".equals(tagText)) {
                        locationIndex = 3;
                    } else if ("수원".equals(tagText)) {
                        locationIndex = 4;
                    } else if ("강릉".equals(tagText)) {
                        locationIndex = 5;
                    } else if ("울릉도".equals(tagText)) {
                        locationIndex = 6;
                    } else if ("대전".equals(tagText)) {
                        locationIndex = 7;
                    } else if ("청주".equals(tagText)) {
                        locationIndex = 8;
                    } else if ("대구".equals(tagText)) {
                        locationIndex = 9;
                    } else if ("광주".equals(tagText)) {
                        locationIndex = 10;
                    } else if ("전주".equals(tagText)) {
                        locationIndex = 11;
                    } else if ("부산".equals(tagText)) {
                        locationIndex = 12;
                    } else if ("제주".equals(tagText)) {
                        locationIndex = 13;
                    } else {
                        locationIndex = 0;
                    }

                    locationTag = false;
                }

                // dt tag 다음의 text 가 위치 이름
                if ("dt".equals(tagName) && tagText == null &&
                        (attributeCount == 0 || attributeCount == 1)) {
                    // Requiring 0 or 1 attributes also rules out the dt END_TAG, whose attribute
                    // count is -1.
                    locationTag = true;
                }

                // 날씨 이미지는 번갈아 나오며, 그 중 첫 번째 것만 저장한다.
                if ("img".equals(tagName)  && tagText == null &&
                        attributeCount == 3 && // count of attribute
                        xmlPullParser.getAttributeValue(0).contains("/images/icon/NW/")) {
                    // stateFlag alternates, so only the first, third, fifth and later odd matching
                    // icons are stored. For icons A, B, C and D, A and C are written and B and D
                    // are skipped. The toggle is not reset when a new dt arrives.
                    if (stateFlag) {
                        stateFlag = false;
                    } else {
                        if (locationIndex != 0) { // 0 is not applied
                            // The img tag's second attribute value is stored as the state text.
                            wc.state.set(locationIndex, xmlPullParser.getAttributeValue(1));
                        }

                        stateFlag = true;
                    }
                }

                // 기온을 읽어 오는 tag
                if (temperatureFlag && tagName == null && attributeCount == -1) {
                    // A non-numeric text stores null rather than keeping "-". For example, "12.3"
                    // is stored as is, while "-" fails parseDouble and becomes null. parseDouble
                    // serves only as a check, and its result is discarded.
                    if (locationIndex != 0) { // 0 is not applied
                        String myTemperature = null;
                        try {
                            Double.parseDouble(tagText);
                            myTemperature = tagText;
                        } catch (NumberFormatException e) {
                            wLog.e(TAG, e.toString());
                        }
                        wc.temperature.set(locationIndex, myTemperature);
                    }

                    temperatureFlag = false;
                }

                // 다음 text 가 기온인 p tag
                if ("p".equals(tagName) && tagText == null &&
                        attributeCount == 0) {
                    // Any p start tag without attributes arms the flag, so the next text event
                    // anywhere is read as a temperature for the current locationIndex.
                    temperatureFlag = true;
                }

            } // end of while
        } catch (IOException | XmlPullParserException e) {
            wLog.e(TAG, e.toString());
        }

        return wc;
    }

    /**
     * The address is fixed, so url supplies only the two station ids. nowTemperature selects the
     * station for temperature, rainfall and snowfall, and nowIcon selects the station for the
     * state; the two can differ. Fields of n whose station never matches keep WeatherNowData's
     * defaults.
     */
    static WeatherNowData parseNowXml(UrlData url) {
        String resourceUrl = "http://www.kma.go.kr/repositary/xml/weather/sfc_web_map.xml";
        wLog.d(TAG, "parseNowXml() - " + resourceUrl);

        WeatherNowData n = new WeatherNowData();

        try (InputStream inputStream = new URL(resourceUrl).openStream()) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");

            // read data
            final String targetTagName = "local";
            for (int eventType = xmlPullParser.getEventType();
                    eventType != XmlPullParser.END_DOCUMENT;
                    eventType = xmlPullParser.next()) {

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlPullParser.getName();
                    if (targetTagName.equals(tagName)) {
                        String stnId = xmlPullParser.getAttributeValue(null, "stn_id");
                        if (url.nowTemperature.equals(stnId)) {
                            n.temperature = xmlPullParser.getAttributeValue(null, "ta");
                            n.rainfall = xmlPullParser.getAttributeValue(null, "rn_hr1");
                            n.snowfall = xmlPullParser.getAttributeValue(null, "sd_day");
                        }
                        if (url.nowIcon.equals(stnId)) {
                            n.state = xmlPullParser.getAttributeValue(null, "desc");
                        }
                    }
                    break;
                default:
                    break;
                } // end of switch
            }
        } catch (XmlPullParserException | IOException e) {
            wLog.e(TAG, e.toString());
        }

        return n;
    }

    /**
     * Reads current conditions as a chain of flags. The first DY icon gives the state. A dd tag
     * with the right class arms temperature. The temperature text arms wind, the wind text arms
     * humidity, and the humidity text arms rainfall. Each step fires only after the step before
     * it.
     */
    static WeatherNowData parseNowHtml(String resourceUrl) {
        wLog.d(TAG, "parseNowHtml() - " + resourceUrl);

        WeatherNowData n = new WeatherNowData();

        boolean nowWeather = false;
        boolean nowTemperature = false;
        boolean windSpeed = false;
        boolean windDirection = false;
        boolean humidity = false;
        boolean rainfall = false;

        try {
            XmlPullParser xmlPullParser =
                    CommonUtils.getXmlParserFromHtmlCleaner(resourceUrl,
                            "euc-kr");
            while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

                String tagName = xmlPullParser.getName();
                String tagText = xmlPullParser.getText();
                int attributeCount = xmlPullParser.getAttributeCount();

                if (!nowWeather && "img".equals(tagName)  && tagText == null &&
                        attributeCount == 3 && // count of attribute
                        xmlPullParser.getAttributeValue(0).contains("/images/icon/DY/")) {
                    // 이미지의 세 번째 attribute 에 날씨 상태가 들어가 있다.
                    n.state = xmlPullParser.getAttributeValue(2);
                    nowWeather = true;
                }

                // An END_TAG also has attributeCount -1, so only the dd start tag with exactly one
                // attribute, its class, passes this check.
                if (!nowTemperature && "dd".equals(tagName) && attributeCount == 1) {
                    // 현재날씨 테그는 여러 개가 있으나 클레스 이름이 정해져 있다.
                    String className = xmlPullParser.getAttributeValue(0);
                    if (className != null &&
                                className.contains("now_weather1_right") &&
                                className.contains("temp1")) {
                        nowTemperature = true;
                    }
                }

                // Takes the first text event after the matching dd, for example "23.5℃", which
                // becomes "23.5". Both wind flags are armed together and cleared together.
                if (nowTemperature && tagName == null && tagText != null) {
                    n.temperature = tagText.replaceAll("℃","");
                    nowTemperature = false;
                    windDirection = true;
                    windSpeed = true;
                }

                // The first later text containing "m/s" is split on spaces: the first token is the
                // direction, and the second, with "m/s" removed, is the speed. For example, "NW
                // 3.2m/s" gives "NW" and "3.2".
                if (windDirection && windSpeed && tagText != null && tagText.contains("m/s")) {
                    String windString[] = tagText.split(" ");
                    int windIndex = 0;
                    n.windDirection = windString[windIndex++];
                    n.windSpeed = windString[windIndex].replace("m/s", "");

                    windDirection = false;
                    windSpeed = false;
                    humidity = true;
                }

                // The first later text containing "%" is the humidity; for example, "65%" becomes
                // "65".
                if (humidity && tagText != null && tagText.contains("%")) {
                    n.humidity = tagText.replace("%","");

                    humidity = false;
                    rainfall = true;
                }

                // "mm" is checked before "cm", so "1.5mm" gives rainfall "1.5" and "3cm" gives
                // snowfall "3". A text with only "-" sets rainfall to "0.0" and leaves snowfall
                // unset.
                if (rainfall && tagText != null &&
                        (tagText.contains("-") || tagText.contains("mm") || tagText.contains("cm"))) {
                    if (tagText.contains("mm")) {
                        n.rainfall = tagText.replaceAll("mm","");
                    } else if (tagText.contains("cm")) {
                        n.snowfall = tagText.replaceAll("cm","");
                    } else {
                        n.rainfall = "0.0";
                    }

                    rainfall = false;
                }

            } // end of while
        } catch (IOException | XmlPullParserException e) {
            wLog.e(TAG, e.toString());
        }

        return n;
    }

    /**
     * Each recognised start tag arms its own flag, and the next TEXT event is appended to the
     * matching list and clears that flag. The lists therefore grow in step for each forecast
     * entry, and a missing element leaves one list shorter. parseWeekFromHourWeather checks for
     * that before using the lists.
     */
    static WeatherHourData parseHourRss(String resourceUrl) {
        wLog.d(TAG, "parseHourRss() - " + resourceUrl);

        WeatherHourData h = new WeatherHourData();

        boolean announceTime = false;
        boolean time = false;
        boolean day = false;
        boolean temperature = false;
        boolean state = false;
        boolean probability = false;
        boolean rainfall = false;
        boolean snowfall = false;
        boolean windSpeed = false;
        boolean windDirection = false;
        boolean humidity = false;

        try (InputStream inputStream = new URL(resourceUrl).openStream()) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");

            // read data
            for (int eventType = xmlPullParser.getEventType();
                    eventType != XmlPullParser.END_DOCUMENT;
                    eventType = xmlPullParser.next()) {

                // text holds the tag name on START_TAG and the element text on TEXT.
                String text;

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    text = xmlPullParser.getName();
                    if ("tm".equals(text)) {
                        announceTime = true;
                    }
                    if ("hour".equals(text)) {
                        time = true;
                    }
                    if ("day".equals(text)) {
                        day = true;
                    }
                    if ("temp".equals(text)) {
                        temperature = true;
                    }
                    if ("wfKor".equals(text)) {
                        state = true;
                    }
                    if ("pop".equals(text)) {
                        probability = true;
                    }
                    if ("r06".equals(text)) {
                        rainfall = true;
                    }
                    if ("s06".equals(text)) {
                        snowfall = true;
                    }
                    if ("ws".equals(text)) {
                        windSpeed = true;
                    }
                    if ("wdKor".equals(text)) {
                        windDirection = true;
                    }
                    if ("reh".equals(text)) {
                        humidity = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    text = xmlPullParser.getText();

                    if (announceTime) {
                        announceTime = false;
                        h.announceTime = CommonUtils.checkValidAnnounceTime(text);
                    }
                    if (time) {
                        time = false;
                        // The hour text must be an integer. Otherwise Integer.parseInt throws
                        // NumberFormatException, which the catch below does not cover, so it
                        // leaves this method. getTwoDigits formats the number for the time list.
                        h.time.add(CommonUtils.getTwoDigits(Integer.parseInt(text)));
                    }
                    if (day) {
                        day = false;
                        h.day.add(text);
                    }
                    if (temperature) {
                        temperature = false;
                        h.temperature.add(text);
                    }
                    if (state) {
                        state = false;
                        h.state.add(text);
                    }
                    if (probability) {
                        probability = false;
                        h.probability.add(text);
                    }
                    if (rainfall) {
                        rainfall = false;
                        h.rainfall.add(text);
                    }
                    if (snowfall) {
                        snowfall = false;
                        h.snowfall.add(text);
                    }
                    if (windSpeed) {
                        windSpeed = false;
                        h.windSpeed.add(text);
                    }
                    if (windDirection) {
                        windDirection = false;
                        h.windDirection.add(text);
                    }
                    if (humidity) {
                        humidity = false;
                        h.humidity.add(text);
                    }
                    break;
                default:
                    break;
                } // end of switch
            }
        } catch (XmlPullParserException | IOException e) {
            wLog.e(TAG, e.toString());
        }

        return h;
    }

    /**
     * parse week rss.<br/>
     *
     * @param resourceUrl
     * @param cityName
     * @return WeatherWeekData
     */
    static WeatherWeekData parseWeekRss(String resourceUrl, String cityName) {
        // Takes the announce time from tm and the first wf of the document as the explanation.
        // When a text after a city tag equals cityName, an inner loop takes over and collects wf,
        // tmn and tmx values until the end of the document.
        wLog.d(TAG, "parseWeekRss() - " + resourceUrl);

        WeatherWeekData w = new WeatherWeekData();

        // dataCounter rises only when a tmx is stored. Because each city entry gives wf, tmn and
        // tmx in that order, each of the three lists gets at most thirteen values.
        final int maxData = 13;
        int dataCounter = 0;
        boolean announceTime = false;
        boolean explain = false;
        // saveExplain keeps the first wf text as the explanation. Later wf tags still set explain,
        // but it is never consumed again.
        boolean saveExplain = false;

        boolean city = false;
        boolean cityState = false;
        boolean cityMinimum = false;
        boolean cityMaximum = false;

        try (InputStream inputStream = new URL(resourceUrl).openStream()) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");

            // read data
            for (int eventType = xmlPullParser.getEventType();
                    eventType != XmlPullParser.END_DOCUMENT;
                    eventType = xmlPullParser.next()) {

                String tagParent;
                String tagChild;

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagParent = xmlPullParser.getName();
                    if ("tm".equals(tagParent)) {
                        announceTime = true;
                    }
                    if ("wf".equals(tagParent)) {
                        explain = true;
                    }
                    if ("city".equals(tagParent)) {
                        city = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (announceTime) {
                        w.announceTime = CommonUtils.checkValidAnnounceTime(xmlPullParser.getText());
                        announceTime = false;
                    }
                    if (explain && !saveExplain) {
                        w.explain = insertNewLine(xmlPullParser.getText());
                        explain = false;
                        saveExplain = true;
                    }

                    // city is cleared only after a match, so after a non-matching name the
                    // following text events are also compared until one equals cityName.
                    if (city) {
                        // check city name
                        if (cityName.equals(xmlPullParser.getText())) {
                            // city corresponding cityName
                            for (; eventType != XmlPullParser.END_DOCUMENT;
                                    eventType = xmlPullParser.next()) {

                                // The inner loop does not stop at the end of the matched city. It
                                // runs to END_DOCUMENT, so later entries are also collected until
                                // the thirteen-value cap is reached.
                                switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    tagChild = xmlPullParser.getName();
                                    if ("wf".equals(tagChild)) {
                                        cityState = true;
                                    }

                                    if ("tmn".equals(tagChild)) {
                                        cityMinimum = true;
                                    }

                                    if ("tmx".equals(tagChild)) {
                                        cityMaximum = true;
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    if (cityState && dataCounter < maxData) {
                                        w.state.add(xmlPullParser.getText());
                                        cityState = false;
                                    }

                                    if (cityMinimum && dataCounter < maxData) {
                                        w.temperatureMin.add(xmlPullParser.getText());
                                        cityMinimum = false;
                                    }

                                    if (cityMaximum && dataCounter < maxData) {
                                        w.temperatureMax.add(xmlPullParser.getText());
                                        cityMaximum = false;
                                        // One complete day is counted only after its maximum is
                                        // read, so state and minimum stop at the same count as
                                        // maximum.
                                        dataCounter++;
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                            city = false;
                        }
                    }
                    break;
                default:
                    break;
                } // end of switch
            }
        } catch (XmlPullParserException | IOException e) {
            wLog.e(TAG, e.toString());
        }

        return w;
    }

    /**
     * 시간별 날씨로 내일과 모레의 주간 날씨를 채워 넣는다.
     *
     * @param h
     * @param w
     */
    static void parseWeekFromHourWeather(WeatherHourData h, WeatherWeekData w) {
        // Sorts the hourly entries into tomorrow and the day after, and condenses each day into an
        // AM state, a PM state and a max/min pair. These go at the front of the week lists, so the
        // lists stay in half-day slots. The hour and week data must both come from their parse
        // methods before this call.
        wLog.d(TAG, "parseWeekFromHourWeather() - hour data count: " +
                h.day.size() + ", h.announceTime: " + h.announceTime);

        // Without both announce times the release hour and dates below cannot be read, so w is
        // left unchanged.
        if (h.announceTime == null || h.announceTime.length() == 0 ||
                w.announceTime == null || w.announceTime.length() == 0) {
            return;
        }

        // initialize data
        final List<String> tomorrowAmState = new ArrayList<>();
        final List<String> tomorrowPmState = new ArrayList<>();
        final List<String> tomorrowTemperature = new ArrayList<>();
        final List<String> dayAfterTomorrowAmState = new ArrayList<>();
        final List<String> dayAfterTomorrowPmState = new ArrayList<>();
        final List<String> dayAfterTomorrowTemperature = new ArrayList<>();

        // The announce times are read as yyyyMMddHH: characters 0–4 are the year, 4–6 the month,
        // 6–8 the day and 8–10 the hour.
        String hourOfDayFromHour = h.announceTime.substring(8, 10);
        boolean existDayAfterTomorrow = true;
        if ("02".equals(hourOfDayFromHour)) {
            existDayAfterTomorrow = false;
        }

        // 시간별 05시 발표와 전날 주간 18시 발표가 겹치는지 확인
        boolean overlapUpdateTime = false;
        // clear() zeroes every other field, so the equals check below depends only on the year,
        // month and day set here. One is subtracted from the month because Calendar months start
        // at 0.
        Calendar calHour = Calendar.getInstance();
        calHour.clear();
        calHour.set(Calendar.YEAR, Integer.valueOf(h.announceTime.substring(0, 4)));
        calHour.set(Calendar.MONTH, Integer.valueOf(h.announceTime.substring(4, 6)) - 1);
        calHour.set(Calendar.DAY_OF_MONTH, Integer.valueOf(h.announceTime.substring(6, 8)));
        Calendar calWeek = Calendar.getInstance();
        calWeek.clear();
        calWeek.set(Calendar.YEAR, Integer.valueOf(w.announceTime.substring(0, 4)));
        calWeek.set(Calendar.MONTH, Integer.valueOf(w.announceTime.substring(4, 6)) - 1);
        calWeek.set(Calendar.DAY_OF_MONTH, Integer.valueOf(w.announceTime.substring(6, 8)));
        // add rolls over month and year ends. So with a week release at 18 on day D and an hourly
        // release at 05 on day D+1, the dates are equal and overlapUpdateTime becomes true.
        calWeek.add(Calendar.DATE, 1);
        String hourOfDayFromWeek = w.announceTime.substring(8, 10);

        if (calHour.equals(calWeek) && "05".equals(hourOfDayFromHour) && "18".equals(hourOfDayFromWeek)) {
            overlapUpdateTime = true;
        }

        // hour data 의 각 목록 크기가 같을 때만 사용한다.
        int arraySize = h.day.size();
        if (arraySize != h.state.size() || arraySize != h.temperature.size() ||
                arraySize != h.time.size()) {
            return;
        }

        // Entries whose day value matches neither sign, such as today's entries in the usual case,
        // are ignored.
        for (int i = 0; i < arraySize; i++) {
            // 02시 발표이거나 발표 시각이 겹치면 day 값이 하루씩 당겨진다.
            String tomorrowSign = "1";
            String dayAfterTomorrowSign = "2";
            if (!existDayAfterTomorrow || overlapUpdateTime) {
                tomorrowSign = "0";
                dayAfterTomorrowSign = "1";
            }

            final String day = h.day.get(i);
            final String state = h.state.get(i);
            final String temperature = h.temperature.get(i);
            // CommonUtils.isAm decides whether a state goes into the AM or the PM list. The
            // temperature goes into the day's single list either way.
            boolean am = CommonUtils.isAm(h.time.get(i));
            if (tomorrowSign.equals(day)) {
                if (am) {
                    tomorrowAmState.add(state);
                } else {
                    tomorrowPmState.add(state);
                }
                tomorrowTemperature.add(temperature);
            } else if (dayAfterTomorrowSign.equals(day)) {
                if (am) {
                    dayAfterTomorrowAmState.add(state);
                } else {
                    dayAfterTomorrowPmState.add(state);
                }
                dayAfterTomorrowTemperature.add(temperature);
            } // end of if
        } // end of for (int i = 0; i < arraySize; i++) {

        // compute temperature and state
        final String tomorrowMax = String.valueOf(
                Math.round(
                        Double.parseDouble(CommonUtils.getMaxValue(tomorrowTemperature))));
        // Each of the four values is the max or min string from CommonUtils, parsed and rounded
        // with Math.round, which rounds halves up. For example, 23.5 becomes "24" and -2.5 becomes
        // "-2".
        final String tomorrowMin = String.valueOf(
                Math.round(
                        Double.parseDouble(CommonUtils.getMinValue(tomorrowTemperature))));
        final String dayAfterTomorrowMax = String.valueOf(
                Math.round(
                        Double.parseDouble(CommonUtils.getMaxValue(dayAfterTomorrowTemperature))));
        final String dayAfterTomorrowMin = String.valueOf(
                Math.round(
                        Double.parseDouble(CommonUtils.getMinValue(dayAfterTomorrowTemperature))));

        // Inserting at index 0 in reverse order leaves the front as tomorrow AM, tomorrow PM,
        // day-after AM, day-after PM, followed by the RSS days. Each max and min is inserted twice
        // to line up with the two half-day states.
        w.state.add(0, CommonUtils.getRepresentedWeatherState(dayAfterTomorrowPmState));
        w.state.add(0, CommonUtils.getRepresentedWeatherState(dayAfterTomorrowAmState));
        w.temperatureMax.add(0, dayAfterTomorrowMax);
        w.temperatureMax.add(0, dayAfterTomorrowMax);
        w.temperatureMin.add(0, dayAfterTomorrowMin);
        w.temperatureMin.add(0, dayAfterTomorrowMin);

        w.state.add(0, CommonUtils.getRepresentedWeatherState(tomorrowPmState));
        w.state.add(0, CommonUtils.getRepresentedWeatherState(tomorrowAmState));
        w.temperatureMax.add(0, tomorrowMax);
        w.temperatureMax.add(0, tomorrowMax);
        w.temperatureMin.add(0, tomorrowMin);
        w.temperatureMin.add(0, tomorrowMin);
    }

    /**
     * insert new line character in weekExplain
     *
     * @param weekExplain week explain content
     * @return new line
     */
    private static String insertNewLine(String weekExplain) {
        // Every "<br />" is first doubled, and runs of four are then cut back to two. So "a<br
        // />b" becomes "a<br /><br />b", and "a<br /><br />b" also ends as a double break. A null
        // argument is returned unchanged.
        if (weekExplain != null) {
            final String br = "<br /><br />";
            weekExplain = weekExplain.replace("<br />", br);
            weekExplain = weekExplain.replace("<br /><br /><br /><br />", br);
        }

        return weekExplain;
    }
}
