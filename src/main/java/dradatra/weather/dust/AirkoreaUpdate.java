/*
 * Fetches the current fine-dust figure for each saved favorite location from the airkorea mobile
 * page and stores it through DustUtils. parsePage first groups favorites by their converted
 * province name in a LocationData, then getAnnounceTime streams the page, filling that object's
 * per-province figures while returning the announcement time, and finally one figure per favorite
 * is saved with its id. The LocationData instance is the shared state: getLocationData fills its
 * lists, getAnnounceTime writes its defaultFigure map, and parsePage reads both. Further helpers
 * shift announcement times, build per-province chart URLs and pick per-city values out of chart
 * JSON.
 */
package dradatra.weather.dust;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.DustUtils;

class AirkoreaUpdate {
    private static final String TAG = AirkoreaUpdate.class.getSimpleName();
    private static final String URL_MOBILE = "http://m.airkorea.or.kr/sub_new/sub21.jsp";
    private static final String URL_JSON = "http://www.airkorea.or.kr/web/pollution/getSidoChart_2";

    /**
     * Holds static helpers only; the constructor throws, so even a reflective call cannot create
     * an instance.
     */
    private AirkoreaUpdate() {
        throw new AssertionError();
    }

    /**
     * Returns whatever DustUtils.save returns, or 0 when no announcement time was found on the
     * page, in which case nothing is saved. locData is built from the favorites first and then
     * receives the page figures, so both are ready before the lists are assembled.
     */
    static int parsePage(Context context) {
        wLog.d(TAG, "parsePage()");
        LocationData locData = getLocationData(context);
        String announceTime = getAnnounceTime(locData);
        if (announceTime == null) return 0;

        // figures and favoriteIds are parallel lists: index i of each belongs to the same
        // favorite, so they must always be appended together.
        List<String> figures = new ArrayList<>();
        List<Integer> favoriteIds = new ArrayList<>();

        for (String loc1 : locData.targetLoc1) {
            List<DetailLocationData> detailLocDatas = locData.detailLocationData.get(loc1);
            for (DetailLocationData d : detailLocDatas) {
                // Every favorite in a province gets that province's page figure; a province
                // missing from the page adds a null entry instead of shifting the lists. Example:
                // two favorites in 경기 with a page figure of 45 add "45" twice.
                Integer figure = locData.defaultFigure.get(loc1);
                figures.add(figure == null ? null : String.valueOf(figure));
                favoriteIds.add(d.favoriteId);
            }
        }

        return DustUtils.save(context, figures, favoriteIds, announceTime);
    }

    /**
     * Streams the page as pull-parser events and drives a small state machine with three flags. A
     * table whose first attribute contains detail(' arms the search. The next td tag means the
     * following text event is the province name. A td whose first attribute sets a background
     * image means the following text event is that province's figure. Returns the last
     * announcement time seen, or null if none was found or parsing stopped early; figures parsed
     * before a failure stay in locData.
     */
    private static String getAnnounceTime(LocationData locData) {
        String announceTime = null;
        String loc1 = null;
        // Number of leading characters dropped from a figure's text before it is parsed as an
        // integer.
        int startLoc1Length = 1;
        Integer defaultFigure;

        boolean findLocNameStartPosition = false;
        boolean findTagBeforeLocName = false;
        boolean findTagBeforeFigure = false;

        try {
            XmlPullParser parser = CommonUtils.getXmlParserFromHtmlCleaner(URL_MOBILE, "UTF-8");

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                String text = parser.getText();
                if (text != null) {
                    // Text carrying the unit suffix holds the announcement time: the suffix is
                    // cut, dashes become dots and the hour marker 시 becomes :00, giving the dotted
                    // form that the other helpers slice by fixed positions.
                    String signDong = " (㎍/㎥)";
                    if (text.contains(signDong)) {
                        announceTime = text.replace(signDong, "");
                        announceTime = announceTime.replace("-", ".");
                        announceTime = announceTime.replace("시", ":00");
                    }
                }

                // Text events have no name, so a null tag marks the text event that an armed flag
                // is waiting for.
                String tag = parser.getName();

                String attribute = null;
                // getAttributeCount is -1 outside start tags, so attribute stays null for end tags
                // and text.
                if (parser.getAttributeCount() > 0) {
                    attribute = parser.getAttributeValue(0);
                }
                if (tag != null && "table".equals(tag) && attribute != null) {
                    if (attribute.contains("detail('")) {
                        findLocNameStartPosition = true;
                    }
                }
                if (findLocNameStartPosition) {
                    if ("td".equals(tag)) {
                        findLocNameStartPosition = false;
                        findTagBeforeLocName = true;
                    }
                }
                if (findTagBeforeLocName) {
                    if (tag == null) {
                        // The province name is kept until the next one appears, and each later
                        // figure is stored under it.
                        loc1 = text;
                        findTagBeforeLocName = false;
                    }
                }

                if (tag != null && "td".equals(tag) && attribute != null) {
                    if (attribute.contains("background-image: url")) {
                        findTagBeforeFigure = true;
                    }
                }
                if (findTagBeforeFigure) {
                    if (tag == null) {
                        try {
                            // Drops the first character before parsing; text that is null or not a
                            // number after that is logged and leaves that province without a
                            // default figure. The flag is cleared either way, so one bad cell
                            // cannot capture later text.
                            text = text.substring(startLoc1Length, text.length());
                            defaultFigure = Integer.valueOf(text);
                            locData.defaultFigure.put(loc1, defaultFigure);
                        } catch (NumberFormatException | NullPointerException e) {
                            wLog.e(TAG, "getAnnounceTime() - " + loc1 + ": " + e.toString());
                        }
                        findTagBeforeFigure = false;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            wLog.e(TAG, "getAnnounceTime() - " + e.toString());
        }

        wLog.d(TAG, "getAnnounceTime() - " + announceTime + ", default figure count: " + locData.defaultFigure.size());
        return announceTime;
    }

    /**
     * Reads the dotted time by fixed character positions (year 0-3, month 5-6, day 8-9, hour
     * 11-12, minute 14-15) and adds hourOfDay hours, letting Calendar roll over days, months and
     * years; hour 23 plus 2 gives hour 01 of the next day, and negative values move backward. A
     * shorter or non-numeric string throws.
     */
    private static String addDayOnAnnounceTime(String announceTime, int hourOfDay) {
        wLog.d(TAG, "addDayOnAnnounceTime() - " + announceTime + ", hourOfDay: " + hourOfDay);
        Calendar cal = Calendar.getInstance();
        // clear() resets every field, so seconds and milliseconds of the current time do not leak
        // into the result.
        cal.clear();
        cal.set(Calendar.YEAR, Integer.parseInt(announceTime.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(announceTime.substring(5, 7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(announceTime.substring(8, 10)));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(announceTime.substring(11, 13)));
        cal.set(Calendar.MINUTE, Integer.parseInt(announceTime.substring(14, 16)));
        cal.add(Calendar.HOUR_OF_DAY, hourOfDay);

        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = CommonUtils.getTwoDigits(cal.get(Calendar.MONTH) + 1);
        String day = CommonUtils.getTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        String hour = CommonUtils.getTwoDigits(cal.get(Calendar.HOUR_OF_DAY));
        String minute = CommonUtils.getTwoDigits(cal.get(Calendar.MINUTE));

        return (year + "." + month + "." + day + " " + hour + ":" + minute);
    }

    /**
     * Groups the existing favorites by converted province, keeping each province once, in
     * first-seen order, in targetLoc1. Each favorite name must hold at least two space-separated
     * words: the first is the province, the second is stored as loc2.
     */
    private static LocationData getLocationData(Context context) {
        LocationData data = new LocationData();
        FavoriteUtils.ExistFavoriteList existFavoriteList = FavoriteUtils.getExistFavoriteList(context);
        int arraySize = existFavoriteList.id.length;
        for (int i = 0; i < arraySize; i++) {
            String[] names = existFavoriteList.name[i].split(" ");

            String loc1 = getConvertedLoc1(names[0]);
            if (!data.targetLoc1.contains(loc1)) data.targetLoc1.add(loc1);

            if (data.detailLocationData.get(loc1) == null) {
                data.detailLocationData.put(loc1, new ArrayList<DetailLocationData>());
            }
            DetailLocationData detailLoc = new DetailLocationData();
            detailLoc.loc2 = names[1];
            detailLoc.favoriteId = existFavoriteList.id[i];
            data.detailLocationData.get(loc1).add(detailLoc);
        }
        return data;
    }

    /**
     * Builds the chart JSON URL for a province; minusHour may only be 0 or 1, and the requested
     * hour is the announced hour minus one minus minusHour. Example: hour 14 with minusHour 1 asks
     * for +12. Month and day are not zero-padded. Returns null when the time cannot be sliced or
     * parsed.
     */
    private static String getJsonDataPageUrl(String loc1, String announceTime, int minusHour) {
        if (minusHour != 0 && minusHour != 1) throw new IllegalArgumentException("Wrong minus value!");
        String url = null;
        try {
            String announceDate = announceTime.substring(0, announceTime.indexOf(" ")).replace(".", "-");

            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(Calendar.YEAR, Integer.parseInt(announceTime.substring(0, 4)));
            cal.set(Calendar.MONTH, Integer.parseInt(announceTime.substring(5, 7)) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(announceTime.substring(8, 10)));

            String hourString = announceTime.substring(announceTime.indexOf(" ") + 1, announceTime.indexOf(":"));
            int hour = Integer.parseInt(hourString);
            // Midnight counts as hour 24 of the previous day, so the date steps back one day; with
            // minusHour 0 the request then asks for +23.
            if (hour == 0) {
                hour = 24;
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }

            String year = String.valueOf(cal.get(Calendar.YEAR));
            String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
            String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            String date = year + "-" + month + "-" + day;
            hour--;

            url = URL_JSON + "?areaCode=" + getAreaCode(loc1) + "&ymd=" + date + "+" + (hour - minusHour);

        } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
            wLog.e(TAG, "getJsonDataPageUrl() - " + e.toString());
        }

        wLog.d(TAG, "getJsonDataPageUrl() - " + url);
        return url;
    }

    /**
     * Returns the length of the charts array, or 0 when the JSON cannot be parsed or lacks that
     * array.
     */
    private static int getJsonArrayCount(String json) {
        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("charts");
            count = array.length();
        } catch (JSONException e) {
            wLog.e(TAG, "getJsonArrayCount() - " + e.toString());
        }
        wLog.d(TAG, "getJsonArrayCount() - " + count);
        return count;
    }

    /**
     * Copies each chart entry's I10007_VALUE onto every favorite whose loc2 equals its CITY_NAME,
     * skipping the literal text null, and returns true only if at least one favorite got a value
     * this way. Favorites still without a figure then take defaultFigure, or, lacking it, the
     * integer mean of all numeric values; example: 30, 50 and null give 80/2 = 40. With no numeric
     * value and no default, figure stays null. A missing key ends the loop, but the fallback still
     * runs.
     */
    private static boolean parseFigureFromJson(String json, List<DetailLocationData> detailLocationData, Integer defaultFigure) {
        boolean parse = false;
        int average = 0;
        int count = 0;

        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.getJSONArray("charts");
                int arraySize = array.length();
                for (int i = 0; i < arraySize; i++) {
                    JSONObject o = array.getJSONObject(i);
                    String cityName = o.getString("CITY_NAME");
                    String value = o.getString("I10007_VALUE");
                    try {
                        // Every numeric city value feeds the mean, matched or not.
                        average += Integer.parseInt(value);
                        count++;
                    } catch (NumberFormatException | NullPointerException e) {
                        wLog.e(TAG, "parseFigureFromJson() - " + e.toString());
                    }

                    int loc2ArraySize = detailLocationData.size();
                    for (int j = 0; j < loc2ArraySize; j++) {
                        if (cityName != null && cityName.equals(detailLocationData.get(j).loc2)) {
                            if (value != null && !value.equals("null")) {
                                detailLocationData.get(j).figure = value;
                                parse = true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                wLog.e(TAG, "parseFigureFromJson() - " + e.toString());
            }
        }

        int arraySize = detailLocationData.size();
        for (int i = 0; i < arraySize; i++) {
            if (detailLocationData.get(i).figure == null) {
                if (defaultFigure != null) {
                    detailLocationData.get(i).figure = String.valueOf(defaultFigure);
                } else {
                    if (count != 0) {
                        detailLocationData.get(i).figure = String.valueOf(average / count);
                    }
                }
            }
        }

        wLog.d(TAG, "parseFigureFromJson() - " + parse);
        return parse;
    }

    /**
     * Reduces a full province name to the short form that getAreaCode matches. The first step
     * removes every 도, or else every 시; the second removes one administrative marker or a middle
     * syllable. Examples: 경상북도 becomes 경상북 then 경북; 부산광역시 becomes 부산광역 then 부산; 제주특별자치도 becomes
     * 제주. 세종특별자치시 maps straight to 충남.
     */
    private static String getConvertedLoc1(String loc1) {
        if ("세종특별자치시".equals(loc1)) {
            loc1 = "충남";
        } else {
            if (loc1.contains("도")) {
                loc1 = loc1.replaceAll("도", "");
            } else if (loc1.contains("시")) {
                loc1 = loc1.replaceAll("시", "");
            }
            if (loc1.contains("특별자치")) {
                loc1 = loc1.replaceAll("특별자치", "");
            } else if (loc1.contains("광역")) {
                loc1 = loc1.replaceAll("광역", "");
            } else if (loc1.contains("특별")) {
                loc1 = loc1.replaceAll("특별", "");
            } else if (loc1.startsWith("경상")) {
                loc1 = loc1.replaceAll("상", "");
            } else if (loc1.startsWith("전라")) {
                loc1 = loc1.replaceAll("라", "");
            } else if (loc1.startsWith("충청")) {
                loc1 = loc1.replaceAll("청", "");
            }
        }
        wLog.d(TAG, "getConvertedLoc1() - " + loc1);
        return loc1;
    }

    /**
     * Any name not listed, including 서울 or an unconverted name, falls back to 02.
     */
    private static String getAreaCode(String loc1) {
        String areaCode = "02";
        if ("부산".equals(loc1)) {
            areaCode = "051";
        } else if ("대구".equals(loc1)) {
            areaCode = "053";
        } else if ("인천".equals(loc1)) {
            areaCode = "032";
        } else if ("광주".equals(loc1)) {
            areaCode = "062";
        } else if ("대전".equals(loc1)) {
            areaCode = "042";
        } else if ("울산".equals(loc1)) {
            areaCode = "052";
        } else if ("경기".equals(loc1)) {
            areaCode = "031";
        } else if ("강원".equals(loc1)) {
            areaCode = "033";
        } else if ("충북".equals(loc1)) {
            areaCode = "043";
        } else if ("충남".equals(loc1)) {
            areaCode = "041";
        } else if ("전북".equals(loc1)) {
            areaCode = "063";
        } else if ("전남".equals(loc1)) {
            areaCode = "061";
        } else if ("경북".equals(loc1)) {
            areaCode = "054";
        } else if ("경남".equals(loc1)) {
            areaCode = "055";
        } else if ("제주".equals(loc1)) {
            areaCode = "064";
        }

        wLog.d(TAG, "getAreaCode() - " + areaCode);
        return areaCode;
    }

    /**
     * State of one update run: targetLoc1 lists provinces without duplicates, defaultFigure holds
     * the page figure per province, and detailLocationData holds the favorites per province.
     */
    private static class LocationData {
        final List<String> targetLoc1 = new ArrayList<>();
        final Map<String, Integer> defaultFigure = new HashMap<>();
        final Map<String, List<DetailLocationData>> detailLocationData = new HashMap<>();
    }

    /**
     * One favorite: its id, the second word of its name (matched against chart city names), and
     * the figure set by parseFigureFromJson.
     */
    private static class DetailLocationData {
        @FavoriteId
        int favoriteId;
        String loc2;
        String figure;
    }
}
