/*
 * Fetches hourly air-quality readings from the Airkorea OpenAPI for every saved favorite location
 * and stores each favorite's PM10 value and announce time. update() broadcasts a start intent and
 * runs parsePage(). If that yields nothing, it falls back to AirkoreaUpdate.parsePage(). It then
 * broadcasts a success, partial or failure result, and may ask WeatherUpdateService to show a
 * toast. parsePage() groups favorites by their first address word via getTargetLocation(),
 * requests one XML page per group, and pull-parses it into parallel per-element lists. It matches
 * rows to favorites by city name, fills gaps with group averages, and saves through DustUtils.
 */
package dradatra.weather.dust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.update.WeatherUpdateService;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.DustUtils;

public class DustUpdate {

    private static final String TAG = DustUpdate.class.getSimpleName();

    /**
     * Query prefix for the province-wide measurement list: hourly data, page 1, up to 1000 rows.
     * The province name is appended as-is after the trailing "sidoName=".
     */
    private static final String AIRKOREA_OPEN_API_URL
            = "http://openapi.airkorea.or.kr/openapi/services/rest/ArpltnInforInqireSvc/getCtprvnMesureSidoLIst?"
            + "&ServiceKey=YOUR_SERVICE_KEY"
            + "&searchCondition=HOUR&pageNo=1&numOfRows=1000&sidoName=";

    /**
     * Static-only holder; throwing here also blocks instantiation through reflection.
     */
    private DustUpdate() {
        throw new AssertionError();
    }

    /**
     * With async true the whole update runs on a new plain Thread and this call returns at once.
     * Otherwise it blocks the caller, including the network reads, until the result broadcast is
     * sent.
     */
    public static void update(final Context context, final boolean async) {
        if (async) {
            new Thread() {
                @Override
                public void run() {
                    update(context);
                }
            }.start();
        } else {
            update(context);
        }
    }

    /**
     * Airkorea OpenAPI에서 미세먼지 정보를 받아옴
     */
    private static void update(Context context) {
        wLog.d(TAG, "update()");

        // Sent before any network work so listeners know an update is in progress; exactly one
        // RESULT_DUST_UPDATE_* broadcast follows below.
        context.sendBroadcast(new Intent("dradatra.weather.RESULT_DUST_UPDATE_START"));

        // The return value is the count DustUtils.save reports, or 0 when some province yielded no
        // parsed rows.
        int updated = parsePage(context);

        // The fallback only runs when the first source produced nothing. A partial result from
        // parsePage is kept as it is.
        if (updated == 0) {
            updated = AirkoreaUpdate.parsePage(context);
        }

        String result = null;
        String toast = null;

        final int favorite_count = FavoriteUtils.getCount(context);
        // Equality is tested before zero, so with no favorites at all (0 updated, 0 favorites) the
        // result is SUCCESS with no toast. For example, 3 favorites and 2 updated gives
        // PART_SUCCESS plus its toast.
        if (updated == favorite_count) {
            result = "dradatra.weather.RESULT_DUST_UPDATE_SUCCESS";
        } else if (updated == 0) {
            result = "dradatra.weather.RESULT_DUST_UPDATE_FAIL";
            toast = "dradatra.weather.SHOW_TOAST_DUST_UPDATE_FAIL";
        } else {
            result = "dradatra.weather.RESULT_DUST_UPDATE_PART_SUCCESS";
            toast = "dradatra.weather.SHOW_TOAST_DUST_UPDATE_PART_SUCCESS";
        }

        // 미세먼지 갱신처리를 마쳤음을 알림
        context.sendBroadcast(new Intent(result));

        // The toast is requested by starting WeatherUpdateService with the toast action, so only
        // failure and partial success reach it.
        if (toast != null) {
            Intent intent = new Intent(context, WeatherUpdateService.class);
            intent.setAction(toast);
            context.startService(intent);
        }
    }

    /**
     * Returns how many favorites were saved. The eight lists are filled so that index i in each
     * refers to the same <item> row, which later matching depends on.
     */
    private static int parsePage(Context context) {
        wLog.d(TAG, "parsePage()");

        List<String> AnnounceTime = new ArrayList<>();
        List<String> CityName = new ArrayList<>();
        List<String> So2Value = new ArrayList<>();
        List<String> CoValue = new ArrayList<>();
        List<String> O3Value = new ArrayList<>();
        List<String> No2Value = new ArrayList<>();
        List<String> Pm10Value = new ArrayList<>();
        List<String> Pm25Value = new ArrayList<>();

        Map<String, List<LocationData>> targetLocation = getTargetLocation(context);
        // One HTTP request and parse per province key. Each LocationData in the group is filled
        // from that province's rows only.
        for (String loc1 : targetLocation.keySet()) {

            // The lists are reused across provinces, so they must be emptied or rows from the
            // previous province would be matched and averaged here.
            AnnounceTime.clear();
            CityName.clear();
            So2Value.clear();
            CoValue.clear();
            O3Value.clear();
            No2Value.clear();
            Pm10Value.clear();
            Pm25Value.clear();

            // Each flag marks "the next TEXT event belongs to this element". It is raised by
            // START_TAG and lowered by TEXT or END_TAG.
            boolean resultCode = false;
            boolean resultMsg = false;
            boolean dataTime = false;
            boolean cityName = false;
            boolean so2Value = false;
            boolean coValue = false;
            boolean o3Value = false;
            boolean no2Value = false;
            boolean pm10Value = false;
            boolean pm25Value = false;

            InputStream in = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();

                // The province name (e.g. "경남") is concatenated directly onto the query string.
                URL url = new URL(AIRKOREA_OPEN_API_URL + loc1);

                in = url.openStream();
                parser.setInput(in, "UTF-8");
                int parserEvent = parser.getEventType();
                // 문서의 끝(END_DOCUMENT)이 있을때까지
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG: // 현재 노드가 시작 태그일 때
                            // Only tag names matter, so the enclosing item/body elements are
                            // passed over. Their whitespace TEXT events are ignored because no
                            // flag is raised.
                            String parserName = parser.getName();
                            if (parserName.equals("resultCode")) {
                                resultCode = true;
                            } else if (parserName.equals("resultMsg")) {
                                resultMsg = true;
                            } else if (parserName.equals("dataTime")) {
                                dataTime = true;
                            } else if (parserName.equals("cityName")) {
                                cityName = true;
                            } else if (parserName.equals("so2Value")) {
                                so2Value = true;
                            } else if (parserName.equals("coValue")) {
                                coValue = true;
                            } else if (parserName.equals("o3Value")) {
                                o3Value = true;
                            } else if (parserName.equals("no2Value")) {
                                no2Value = true;
                            } else if (parserName.equals("pm10Value")) {
                                pm10Value = true;
                            } else if (parserName.equals("pm25Value")) {
                                pm25Value = true;
                            }
                            break;
                        case XmlPullParser.TEXT: // 현재 노드가 TEXT 일 때
                            // At most one branch consumes a TEXT event, and its flag is cleared so
                            // later whitespace text is not added to the same list.
                            if (resultCode) {
                                String text = parser.getText();
                                // resultCode and resultMsg are only logged. A non-success code
                                // does not stop parsing, so an error response simply yields empty
                                // lists.
                                wLog.w(TAG, "resultCode: " + text);
                                resultCode = false;
                            } else if (resultMsg) {
                                String text = parser.getText();
                                wLog.w(TAG, "resultMsg: " + text);
                                resultMsg = false;
                            } else if (dataTime) {
                                // Dashes in the timestamp become slashes, so a value of the form
                                // "YYYY-MM-DD HH:mm" is stored as "YYYY/MM/DD HH:mm".
                                String text = parser.getText().replaceAll("-", "/");

                                AnnounceTime.add(text);

                                dataTime = false;
                            } else if (cityName) {
                                String text = parser.getText();
                                CityName.add(text);

                                cityName = false;
                            } else if (so2Value) {
                                String text = parser.getText();
                                So2Value.add(text);

                                so2Value = false;
                            } else if (coValue) {
                                String text = parser.getText();
                                CoValue.add(text);

                                coValue = false;
                            } else if (o3Value) {
                                String text = parser.getText();
                                O3Value.add(text);

                                o3Value = false;
                            } else if (no2Value) {
                                String text = parser.getText();
                                No2Value.add(text);

                                no2Value = false;
                            } else if (pm10Value) {
                                String text = parser.getText();
                                Pm10Value.add(text);

                                pm10Value = false;
                            } else if (pm25Value) {
                                String text = parser.getText();
                                Pm25Value.add(text);

                                pm25Value = false;
                            }
                            break;
                        case XmlPullParser.END_TAG: // An element closed with no text still adds one entry
                            if (dataTime) {
                                AnnounceTime.add("");
                            } else if (cityName) {
                                // Unlike the other lists, an empty city gets null. The matching
                                // loop skips null names, so such a row can never be assigned to a
                                // favorite.
                                CityName.add(null);
                            } else if (so2Value) {
                                So2Value.add("");
                            } else if (coValue) {
                                CoValue.add("");
                            } else if (o3Value) {
                                O3Value.add("");
                            } else if (no2Value) {
                                No2Value.add("");
                            } else if (pm10Value) {
                                Pm10Value.add("");
                            } else if (pm25Value) {
                                Pm25Value.add("");
                            }
                            // All flags are cleared on every end tag, not just the one that was
                            // set. A flag left over from a text-less element therefore cannot
                            // capture text from a later element.
                            resultCode = false;
                            resultMsg = false;
                            dataTime = false;
                            cityName = false;
                            so2Value = false;
                            coValue = false;
                            o3Value = false;
                            no2Value = false;
                            pm10Value = false;
                            pm25Value = false;
                            break;
                    } // the end of 'switch (parserEvent)'

                    // 다음 노드로
                    parserEvent = parser.next();

                } // the end of while

            } catch (XmlPullParserException | IOException e) {
                // On a network or parse error, whatever was collected before the failure is
                // discarded, so no misaligned rows are used below.
                e.printStackTrace();
                AnnounceTime.clear();
                CityName.clear();
                So2Value.clear();
                CoValue.clear();
                O3Value.clear();
                No2Value.clear();
                Pm10Value.clear();
                Pm25Value.clear();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            wLog.d(TAG, "parsePage() - Check each array size. loc1: " + loc1
                    + ", announceTime: " + AnnounceTime.size()
                    + " / cityName: " + CityName.size()
                    + " / so2: " + So2Value.size()
                    + " / co: " + CoValue.size()
                    + " / o3: " + O3Value.size()
                    + " / no2: " + No2Value.size()
                    + " / pm10: " + Pm10Value.size()
                    + " / pm25: " + Pm25Value.size()
            );

            // Elements 개수가 모두 0이면 parse를 하지 못했으므로 0을 반환
            if (AnnounceTime.size() == 0 && CityName.size() == 0 && So2Value.size() == 0
                    && CoValue.size() == 0 && O3Value.size() == 0 && No2Value.size() == 0
                    && Pm10Value.size() == 0 && Pm25Value.size() == 0) {
                // This returns 0 from the whole method, not just this province. Provinces not yet
                // processed are skipped and DustUtils.save is never called.
                wLog.w(TAG, "Nothing in parsed result.");
                return 0;
            }

            // 평균값
            String so2Average = getAverageDouble(So2Value);
            // Averages cover only the entries that parse as numbers. "-" or "" entries are
            // skipped, so ["0.004","-","0.006"] gives 0.010/2 = "0.005".
            String coAverage = getAverageDouble(CoValue);
            String o3Average = getAverageDouble(O3Value);
            String no2Average = getAverageDouble(No2Value);
            // PM values are parsed as integers and the mean is rounded. ["31","-","40"] gives 71/2
            // = 35.5, which becomes "36".
            String pm10Average = getAverageInt(Pm10Value);
            String pm25Average = getAverageInt(Pm25Value);

            // AnnounceTime sets the row count. Every other list is indexed with the same i, so
            // each must have at least this many entries, which the END_TAG placeholders provide
            // for well-formed items.
            int size = AnnounceTime.size();
            for (int i = 0; i < size; i++) {
                List<LocationData> list = targetLocation.get(loc1);
                // Every row is compared against every favorite in the province. When several rows
                // match one favorite, the last matching row wins because its values overwrite
                // earlier ones.
                for (LocationData locationData : list) {
                    String cityNameStr = CityName.get(i);
                    // A match is an exact name or a favorite name containing the row's city. For
                    // example, a row city "수원" matches loc2 "수원시".
                    if (cityNameStr != null
                            && (cityNameStr.equals(locationData.loc2)
                            || locationData.loc2.contains(cityNameStr))
                            ) {

                        locationData.announceTime = AnnounceTime.get(i);

                        locationData.so2 = So2Value.get(i);
                        // A reading of "-", "" or null is replaced by the province average. The
                        // same rule is repeated for each pollutant below.
                        if (locationData.so2 == null
                                || locationData.so2.equals("-")
                                || locationData.so2.equals("")
                                ) {
                            wLog.w(TAG, "Use average value to so2. - " + loc1 + " " + locationData.loc2);
                            locationData.so2 = so2Average;
                        }

                        locationData.co = CoValue.get(i);
                        if (locationData.co == null
                                || locationData.co.equals("-")
                                || locationData.co.equals("")
                                ) {
                            wLog.w(TAG, "Use average value to co. - " + loc1 + " " + locationData.loc2);
                            locationData.co = coAverage;
                        }

                        locationData.o3 = O3Value.get(i);
                        if (locationData.o3 == null
                                || locationData.o3.equals("-")
                                || locationData.o3.equals("")
                                ) {
                            wLog.w(TAG, "Use average value to o3. - " + loc1 + " " + locationData.loc2);
                            locationData.o3 = o3Average;
                        }

                        locationData.no2 = No2Value.get(i);
                        if (locationData.no2 == null
                                || locationData.no2.equals("-")
                                || locationData.no2.equals("")
                                ) {
                            wLog.w(TAG, "Use average value to no2. - " + loc1 + " " + locationData.loc2);
                            locationData.no2 = no2Average;
                        }

                        locationData.pm10 = Pm10Value.get(i);
                        if (locationData.pm10 == null
                                || locationData.pm10.equals("-")
                                || locationData.pm10.equals("")
                                ) {
                            wLog.w(TAG, "Use average value to pm10. - " + loc1 + " " + locationData.loc2);
                            locationData.pm10 = pm10Average;
                        }

                        locationData.pm25 = Pm25Value.get(i);
                        if (locationData.pm25 == null
                                || locationData.pm25.equals("-")
                                || locationData.pm25.equals("")
                                ) {
                            wLog.w(TAG, "Use average value to pm25. - " + loc1 + " " + locationData.loc2);
                            locationData.pm25 = pm25Average;
                        }
                    }
                }
            }

            // A favorite still has all fields null only if no row matched it, since
            // getTargetLocation creates fresh LocationData with null fields on every call.
            for (LocationData locationData : targetLocation.get(loc1)) {
                if (locationData.announceTime == null
                        && locationData.so2 == null
                        && locationData.co == null
                        && locationData.o3 == null
                        && locationData.no2 == null
                        && locationData.pm10 == null
                        && locationData.pm25 == null) {
                    wLog.w(TAG, "Not existed in parsed list this location. - " + loc1 + " " + locationData.loc2);
                    // The first row's time is used when there is at least one row. With no
                    // rows, the current time is used, with dots turned into slashes.
                    locationData.announceTime = AnnounceTime.size() > 0
                            ? AnnounceTime.get(0)
                            : CommonUtils.getCurrentTime().replace(".", "/");
                    locationData.so2 = so2Average;
                    locationData.co = coAverage;
                    locationData.o3 = o3Average;
                    locationData.no2 = no2Average;
                    locationData.pm10 = pm10Average;
                    locationData.pm25 = pm25Average;
                }
            }
        }

        // Three parallel lists: index k holds the PM10 value, favorite id and announce time of the
        // same favorite. HashMap iteration order does not matter as long as they stay aligned.
        List<String> pm10List = new ArrayList<>();
        List<Integer> favoriteIdList = new ArrayList<>();
        List<String> announceTimeList = new ArrayList<>();

        for (String loc1 : targetLocation.keySet()) {
            for (LocationData locationData : targetLocation.get(loc1)) {
                wLog.d(TAG, "parsePage() - favoriteId: " + locationData.favoriteId
                        + " / loc1: " + loc1
                        + " / loc2: " + locationData.loc2
                        + " / announceTime: " + locationData.announceTime
                        + " / so2: " + locationData.so2
                        + " / co: " + locationData.co
                        + " /" + " o3: " + locationData.o3
                        + " / no2: " + locationData.no2
                        + " / " + "pm10: " + locationData.pm10
                        + " / pm25: " + locationData.pm25
                );
                pm10List.add(locationData.pm10);
                favoriteIdList.add(locationData.favoriteId);
                announceTimeList.add(locationData.announceTime);
            }
        }

        // Only PM10 is passed on. SO2, CO, O3, NO2 and PM2.5 are computed above but used here only
        // in the log.
        int updated = DustUtils.save(context, pm10List, favoriteIdList, announceTimeList);

        return updated;
    }

    /**
     * Builds province to favorites groups from every id in FAVORITE_IDS that exists. The map and
     * its LocationData objects are new on each call, so no state carries over between updates.
     */
    private static Map<String, List<LocationData>> getTargetLocation(Context context) {
        Map<String, List<LocationData>> locations = new HashMap<>();

        for (int favoriteId : dradatra.weather.data.constant.Number.FAVORITE_IDS) {
            if (FavoriteUtils.exists(context, favoriteId)) {
                String name = FavoriteUtils.getName(context, favoriteId, true);
                // The favorite name must contain at least two space-separated words. The first is
                // the province and the second is the city or district matched against cityName.
                String loc1 = name.split(" ")[0];
                String loc2 = name.split(" ")[1];
                loc1 = getConvertedLoc1(loc1);
                // For 세종, the district part of the name is replaced by "세종시", so matching compares
                // against that value.
                if ("세종".equals(loc1)) {
                    loc2 = "세종시";
                }

                LocationData locationData = new LocationData();
                locationData.favoriteId = favoriteId;
                locationData.loc2 = loc2;

                // Favorites in the same province share one list and therefore one API request.
                if (!locations.containsKey(loc1)) {
                    locations.put(loc1, new ArrayList<LocationData>());
                }

                locations.get(loc1).add(locationData);

                wLog.d(TAG, "getTargetLocation() - favoriteId: " + favoriteId
                        + ", loc1: " + loc1 + ", loc2: " + loc2);
            }
        }

        wLog.d(TAG, "getTargetLocation() - targetLocation.size(): " + locations.size());

        return locations;
    }

    /**
     * Shortens a full province name to the form used as sidoName. "경상남도" loses 도 to give "경상남",
     * then 상 to give "경남". "서울특별시" loses 시, then 특별, giving "서울". "세종특별자치시" becomes "세종".
     */
    private static String getConvertedLoc1(String loc) {
        // 도 is checked first, so a name containing both characters only has every 도 removed.
        // replaceAll removes every occurrence, not just the suffix.
        if (loc.contains("도")) {
            loc = loc.replaceAll("도", "");
        } else if (loc.contains("시")) {
            loc = loc.replaceAll("시", "");
        }

        if (loc.contains("특별자치")) {
            loc = loc.replaceAll("특별자치", "");
        } else if (loc.contains("광역")) {
            loc = loc.replaceAll("광역", "");
        } else if (loc.contains("특별")) {
            loc = loc.replaceAll("특별", "");
        } else if (loc.startsWith("경상")) {
            loc = loc.replaceAll("상", "");
        } else if (loc.startsWith("전라")) {
            loc = loc.replaceAll("라", "");
        } else if (loc.startsWith("충청")) {
            loc = loc.replaceAll("청", "");
        }

        wLog.d(TAG, "getConvertedLoc1() - " + loc);

        return loc;
    }

    /**
     * Returns the mean of the parsable values with three decimals; unparsable entries are logged
     * and left out of both the sum and the count.
     */
    @SuppressLint("DefaultLocale")
    private static String getAverageDouble(List<String> list) {
        int size = 0;
        double sum = 0.0;

        for (String s : list) {
            try {
                sum += Double.parseDouble(s);
                size++;
            } catch (NumberFormatException e) {
                wLog.e(TAG, e.toString());
            }
        }

        // With no parsable entries this is 0.0/0, which is NaN, and the formatted result is "NaN".
        return String.format("%.3f", sum / size);
    }

    /**
     * Same scheme as getAverageDouble, but values must be whole numbers; "12.5" is rejected and
     * skipped.
     */
    private static String getAverageInt(List<String> list) {
        int size = 0;
        double sum = 0.0;

        for (String s : list) {
            try {
                sum += Integer.parseInt(s);
                size++;
            } catch (NumberFormatException e) {
                wLog.e(TAG, e.toString());
            }
        }

        // With no parsable entries, sum/size is NaN and Math.round turns it into 0, so the result
        // is "0".
        return String.valueOf(Math.round(sum / size));
    }

    /**
     * Per-favorite working record. favoriteId and loc2 are set by getTargetLocation, and the
     * reading fields remain null until a parsed row or an average fills them.
     */
    private static class LocationData {
        @FavoriteId
        int favoriteId = 1;
        String loc2;
        /**
         * The readings are kept as the raw strings from the response, or the formatted averages,
         * and are not converted to numbers.
         */
        String announceTime;
        String so2;
        String co;
        String o3;
        String no2;
        String pm10;
        String pm25;
    }
}
