/*
 * Stand-in for the weather services the app's workers fetch from (www.weather.go.kr,
 * apihub.kma.go.kr, www. and m.airkorea.or.kr, apis.data.go.kr, data.kma.go.kr) and the app's store
 * listing (play.google.com): servers that can't be had here. It is an https
 * proxy on a local port: it answers CONNECT, then speaks TLS with a certificate for those hosts
 * (made by keytool at build time, see pom.xml) and answers each GET (or plain http request through
 * the proxy) with a page rendered from a data file, in the form the app's parsers read. Only the
 * pages the app's default path requests first are served; a code the data file lacks gets 404,
 * and apihub, which needs a key the app does not hold, answers 401.
 *
 * The data file: one record a line, fields split by commas, '#' starts a comment. Times are
 * relative to the current hour in Korean time, so a file stays valid on any day.
 *   obs,<station id>,<state>,<temperature>,<1h rainfall>,<snow depth>
 *       the observation map (sfc_web_map.xml), announced at the current hour
 *   now,<town code>,<state>,<temperature>,<wind chill>,<humidity>,<wind direction>,<wind speed>,<1h rainfall>[,<area>]
 *       the town's current weather (current-weather.do), announced at the current hour, with the
 *       warnings in effect in its warning area (the warning records of that area, below)
 *   aws,<town code>,<place>,<temperature>,<wind chill>,<wind direction>,<wind speed>,<humidity>,<rainfall>,<snowfall>
 *       the nearest AWS (current-aws.do)
 *   hour,<town code>,<hours from now>,<state>,<temperature>,<rain probability>,<rainfall>,<snowfall>,<humidity>,<wind direction>,<wind speed>
 *   day,<town code>,<days from today>,<min>,<max>,<am state>[,<pm state>]
 *       the town's hourly and daily forecast (digital-forecast.do, hourly steps); a day with one
 *       state is a whole day
 *   explain,<mid-term station id>,<text>
 *       the mid-term forecast's explanation (mid-term.do)
 *   living,<town code>,<index code>,<value0>,<value1>,...
 *       the town's living indexes (area_life_new.json.jsp), announced at the current hour
 *   dust,<station name>,<TM x>,<TM y>,<PM10>,<PM2.5>,<O3>,<NO2>,<CO>,<SO2>
 *       an air-quality station at its TM coordinates (Bessel, origin 127°E 38°N, in metres) and
 *       its figures ('-' where it has none), announced at the current hour: m.airkorea.or.kr's
 *       town page (main/townInfo) shows the station nearest to the requested tmX/tmY; a place
 *       farther than 5 km from every station in the file is one whose station the data lacks
 *       (404). apis.data.go.kr, whose ServiceKey the app does not hold, gives the gateway's
 *       answer to an unregistered key.
 *   dustmodel,<pm10|pm25>,<announcement hours from now>,<frame colour RRGGBB>,...
 *       the fine-dust model on its forecast page (m.airkorea.or.kr/air/forecast/pm10|pm25): the
 *       announcement and the address of its GIF, an animation of one solid colour a frame (the
 *       model's renderer is not rebuilt)
 * airkorea's dust forecast pages (www.airkorea.or.kr, m.airkorea.or.kr; pages keyed by host and
 * path) are announced at the latest of 05, 11, 17 and 23 o'clock passed, their days
 * counted from that announcement's day; the weekly one at the latest 17:30 passed.
 *   airforecast,<PM or O3>,<days>,<text>
 *   aircause,<PM or O3>,<days>,<text>
 *   airgrade,<PM10, PM25 or O3>,<days>,<19 grades: 서울, 인천, 경기북부, 경기남부, 영서, 영동, 대전,
 *       세종, 충남, 충북, 광주, 전북, 전남, 부산, 대구, 울산, 경북, 경남, 제주>
 *       a day's forecast text, its cause and each region's grade: PM on the PC page
 *       (dustForecast?pMENU_NO=113), O3 on the mobile page (air/forecast/o3)
 *   weeklyforecast,<text>
 *   weeklygrade,<days from today>,<19 grades as above>
 *       the weekly forecast (dustForecastWeek?pMENU_NO=193)
 *   warning,<area>,<kind>,<주의보, 경보 or 예비특보>,<hours from now>
 *       a warning in an area: in effect since that hour, or a preliminary warning for that hour.
 *       The warnings page (warning.do) lists them by kind (and time), announced at the latest
 *       hour a warning took effect (the current hour where none is in effect; "o 없음" where a
 *       list is empty); its two maps (the warnings in effect, the preliminary ones) are plain
 *       PNGs of one band an area in its level's colour, grey where there is none
 *   typhoon,<number>,<title>,<announcement hours from now>,<track colour RRGGBB>,<information item>,...
 *   typhoonpoint,<number>,<hours from the announcement>,<intensity or ->,<pressure>,<wind speed>,<movement speed>
 *       a typhoon (a title without 태풍 is a tropical depression) on the typhoon report
 *       (hazard/typhoon/report.do, a tab a typhoon, tIdx from 0 in the file's order), its track
 *       image a plain PNG of its colour, and the table of its present (0) and forecast positions
 *   store,<app id>,<listed version>,<change-log line>,...
 *       the app's store listing (play.google.com/store/apps/details?id=): its "새로운 기능" section,
 *       the version and the change log a line each
 * Radar and satellite frames are timed in minutes before the latest five-minute mark passed; each
 * frame is a PNG of one solid colour (the services' renderer is not rebuilt).
 *   radar,<SFC-HSR or LNG>,<minutes ago>,<colour RRGGBB>
 *       a radar frame of that scope: the frame list (radar.do?scope=, JSON [{url, tm}]) and its
 *       image, which data.kma.go.kr's cmmn/mapUtl/initMap9.do also gives for fileNo=<its address>
 *   radarqpf,<minutes ago>,<frame colour RRGGBB>,...
 *       the short-term prediction (wnuri-img/rest/radar/qpf/ani-images.do, JSON [{url, tm}]) at
 *       that time, its GIF frames 10 minutes apart from an hour before it
 *   satellite,<ko020lc, ea020lc or fd020ge>,<minutes ago>,<colour RRGGBB>
 *       a satellite frame of that area (wnuri-img/rest/sat/images/gk2a.do?area=, JSON [{url, tm}],
 *       the same frames for data=true and ir105) and its image
 *
 * Run: java -cp stubs/server/target/classes stubs.weather.WeatherServer <data file> <port>; it prints
 * its port, then each request with the status it got.
 */
package stubs.weather;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class WeatherServer {

    private static final ZoneId KST = ZoneId.of("Asia/Seoul");

    private final List<String[]> records = new ArrayList<>();
    private final Map<String, Function<Map<String, String>, String>> pages = new HashMap<>();
    // Binary answers (images), by host and path.
    private final Map<String, Function<Map<String, String>, byte[]>> files = new HashMap<>();
    private final SSLContext tls;
    private ServerSocket serverSocket;

    public WeatherServer(Path dataFile) throws Exception {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) records.add(line.split(",", -1));
        }
        pages.put("/repositary/xml/weather/sfc_web_map.xml", query -> observations());
        pages.put("/w/wnuri-fct2021/main/current-weather.do", query -> currentWeather(query.get("code")));
        pages.put("/w/wnuri-fct2021/main/current-aws.do", query -> aws(query.get("code")));
        pages.put("/w/wnuri-fct2021/main/digital-forecast.do", query -> "Y".equals(query.get("hr1")) ? forecast(query.get("code")) : null);
        pages.put("/w/forecast/overall/mid-term.do", query -> midTerm(query.get("stnId1")));
        pages.put("/w/resources/jsp/life/area_life_new.json.jsp", query -> livingIndexes(query.get("area")));
        pages.put("m.airkorea.or.kr/main/townInfo", query -> dustStation(query.get("tmX"), query.get("tmY")));
        for (String substance : new String[] {"pm10", "pm25"}) {
            pages.put("m.airkorea.or.kr/air/forecast/" + substance, query -> dustModelPage(substance));
            files.put("m.airkorea.or.kr/air/forecast/model/" + substance + ".gif", query -> dustModelGif(substance));
        }
        pages.put("www.airkorea.or.kr/web/dustForecast", query -> "113".equals(query.get("pMENU_NO")) ? dustForecast() : null);
        pages.put("www.airkorea.or.kr/web/dustForecastWeek", query -> "193".equals(query.get("pMENU_NO")) ? dustForecastWeek() : null);
        pages.put("m.airkorea.or.kr/air/forecast/o3", query -> ozoneForecast());
        // Warnings and typhoons, with their map and track images.
        pages.put("/w/wnuri-fct2021/weather/warning.do", query -> warnings());
        files.put("www.weather.go.kr/w/repositary/image/wrn/img/warning.png", query -> warningMap(false));
        files.put("www.weather.go.kr/w/repositary/image/wrn/img/preliminary.png", query -> warningMap(true));
        pages.put("/w/hazard/typhoon/report.do", query -> typhoonReport(query.getOrDefault("tIdx", "0")));
        files.put("www.weather.go.kr/w/repositary/image/typ/img/track.png", query -> typhoonTrack(query.get("num")));
        radarAndSatellite();
        pages.put("play.google.com/store/apps/details", query -> storeListing(query.get("id")));

        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = WeatherServer.class.getResourceAsStream("server.p12")) {
            key.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(key, "changeit".toCharArray());
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
    }

    /** Listens on the loopback port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread connection = new Thread(() -> serve(socket), "WeatherServer connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "WeatherServer");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket raw = socket) {
            String[] connect = readHead(raw.getInputStream()).split(" ");
            OutputStream rawOut = raw.getOutputStream();
            String host;
            String target;
            Socket ssl = raw;
            if (connect[0].equals("CONNECT")) {
                host = connect[1].split(":")[0];
                rawOut.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                rawOut.flush();
                ssl = tls.getSocketFactory().createSocket(raw, host, raw.getPort(), true);
                ((SSLSocket) ssl).setUseClientMode(false);
                target = readHead(ssl.getInputStream()).split(" ")[1];
            } else {
                // A plain http request through the proxy names its whole address.
                java.net.URI uri = java.net.URI.create(connect[1]);
                host = uri.getHost();
                target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            }
            int status = 200;
            String body;
            byte[] file = null;
            if (host.equals("apihub.kma.go.kr")) {
                status = 401;
                body = "{\"result\":{\"status\":401,\"message\":\"authKey is missing\"}}";
            } else if (host.equals("apis.data.go.kr")) {
                body = "<OpenAPI_ServiceResponse>\n<cmmMsgHeader>\n<errMsg>SERVICE ERROR</errMsg>\n"
                        + "<returnAuthMsg>SERVICE_KEY_IS_NOT_REGISTERED_ERROR</returnAuthMsg>\n<returnReasonCode>30</returnReasonCode>\n"
                        + "</cmmMsgHeader>\n</OpenAPI_ServiceResponse>\n";
            } else {
                String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
                Function<Map<String, String>, String> page = pages.get(host.equals("www.weather.go.kr") ? path : host + path);
                body = page == null ? null : page.apply(query(target));
                Function<Map<String, String>, byte[]> image = files.get(host + path);
                file = image == null ? null : image.apply(query(target));
                if (body == null && file == null) {
                    status = 404;
                    body = "<html><body><h1>404 Not Found</h1></body></html>";
                }
            }
            byte[] bytes = file != null ? file : body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = ssl.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + (file != null ? (bytes[1] == 'P' ? "image/png" : "image/gif") : "text/html; charset=UTF-8") + "\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
            synchronized (System.out) {
                System.out.println(status + " " + host + target);
                System.out.flush();
            }
            ssl.close();
        } catch (IOException | RuntimeException failed) {
            // The client gave up or spoke no TLS; its request ends here.
        }
    }

    /** The request line of a head that ends with an empty line, read byte by byte. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String text = head.toString(StandardCharsets.US_ASCII);
            if (text.endsWith("\r\n\r\n")) return text.substring(0, text.indexOf("\r\n"));
        }
        throw new IOException("Closed before the head ended.");
    }

    private static Map<String, String> query(String target) {
        Map<String, String> query = new HashMap<>();
        if (!target.contains("?")) return query;
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? java.net.URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private List<String[]> rows(String kind, String code) {
        List<String[]> rows = new ArrayList<>();
        for (String[] record : records) {
            if (record[0].equals(kind) && (code == null || record[1].equals(code))) rows.add(record);
        }
        return rows;
    }

    private static ZonedDateTime currentHour() {
        return ZonedDateTime.now(KST).truncatedTo(ChronoUnit.HOURS);
    }

    private static String format(ZonedDateTime time, String pattern) {
        return time.format(DateTimeFormatter.ofPattern(pattern));
    }

    private String observations() {
        ZonedDateTime hour = currentHour();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<current>\n")
                .append(format(hour, "'<weather year=\"'yyyy'\" month=\"'MM'\" day=\"'dd'\" hour=\"'HH'\">'")).append('\n');
        for (String[] obs : rows("obs", null)) {
            xml.append("<local stn_id=\"").append(obs[1]).append("\" desc=\"").append(obs[2]).append("\" ta=\"").append(obs[3])
                    .append("\" rn_hr1=\"").append(obs[4]).append("\" sd_tot=\"").append(obs[5]).append("\">").append(obs[1]).append("</local>\n");
        }
        return xml.append("</weather>\n</current>\n").toString();
    }

    private String currentWeather(String town) {
        List<String[]> rows = rows("now", town);
        if (rows.isEmpty()) return null;
        String[] now = rows.get(0);
        StringBuilder warnings = new StringBuilder();
        for (String[] row : warningRows(false)) {
            if (now.length > 9 && row[1].equals(now[9])) warnings.append(warnings.length() == 0 ? "" : ", ").append("해당지역에 ").append(row[2]).append(row[3]).append(" 특보");
        }
        return "<div class=\"cmp-cur-weather\">\n"
                + (warnings.length() == 0 ? "" : "<li class=\"active\">" + warnings + "</li>\n")
                + "<span class=\"updated-at\"><span>" + format(currentHour(), "MM.dd. HH:mm") + "</span> 발표</span>\n"
                + "<span class=\"hid\">날씨:</span> " + now[2] + "\n"
                + "<span class=\"tmp\">" + now[3] + "<small>℃</small></span>\n"
                + "<span class=\"chill\">체감(" + now[4] + "℃)</span>\n"
                + "<li><span class=\"lbl ic-hm\">습도</span><span class=\"val\">" + now[5] + " <small class=\"unit\">%</small></span></li>\n"
                + "<li><span class=\"lbl ic-wind\">바람</span><span class=\"val\">" + now[6] + " " + now[7] + " <small class=\"unit\">m/s</small></span></li>\n"
                + "<li><span class=\"lbl rn-hr1 ic-rn\">1시간강수량</span><span class=\"val\">" + now[8] + " <small class=\"unit\">mm</small></span></li>\n"
                + "</div>\n";
    }

    private String storeListing(String app) {
        List<String[]> rows = rows("store", app);
        if (rows.isEmpty()) return null;
        String[] listing = rows.get(0);
        StringBuilder section = new StringBuilder("<section><h2>새로운 기능</h2>");
        for (int i = 2; i < listing.length; i++) section.append("<br>").append(listing[i]);
        return "<html><body>\n" + section.append("<br><a>부적절한 앱으로 신고</a></section>\n</body></html>\n");
    }

    private String aws(String town) {
        List<String[]> rows = rows("aws", town);
        if (rows.isEmpty()) return null;
        String[] aws = rows.get(0);
        return "<p>" + aws[2] + "</p>\n"
                + "<strong>" + format(currentHour(), "MM.dd. HH:mm") + " 현재</strong>\n"
                + "<table>\n"
                + "<td>" + aws[3] + "℃(" + aws[4] + "℃)</td>\n"
                + "<td>" + aws[5] + " " + aws[6] + "m/s</td>\n"
                + "<td>" + aws[7] + "%</td>\n"
                + "<td>" + aws[8] + "mm</td>\n"
                + "<td>" + aws[9] + "cm</td>\n"
                + "</table>\n";
    }

    private String forecast(String town) {
        List<String[]> days = rows("day", town);
        List<String[]> hours = rows("hour", town);
        if (days.isEmpty() && hours.isEmpty()) return null;
        ZonedDateTime hour = currentHour();
        StringBuilder page = new StringBuilder();
        for (String[] day : days) {
            page.append("<div class=\"daily\" data-date=\"").append(format(hour.plusDays(Long.parseLong(day[2])), "yyyy-MM-dd")).append("\">\n");
            if (day.length > 6) {
                page.append("<span class=\"daily-weather-am\">오전</span>\n<i class=\"wic\">").append(day[5]).append("</i>\n")
                        .append("<span class=\"daily-weather-pm\">오후</span>\n<i class=\"wic\">").append(day[6]).append("</i>\n");
            } else {
                page.append("<span class=\"daily-weather-allday\">종일 ").append(day[5]).append("</span>\n");
            }
            page.append("<span class=\"hid\">최저기온:</span>").append(day[3]).append("℃\n")
                    .append("<span class=\"hid\">최고기온:</span>").append(day[4]).append("℃\n</div>\n");
        }
        page.append("<h4>갱신시각</h4>\n")
                .append("<strong>시간별예보<span>").append(format(hour, "MM.dd. HH:mm")).append("</span></strong>\n")
                .append("<strong>중기예보<span>").append(format(hour, "MM.dd. HH:mm")).append("</span></strong>\n");
        StringBuilder temperature = new StringBuilder(), probability = new StringBuilder(), rainfall = new StringBuilder(),
                snowfall = new StringBuilder(), humidity = new StringBuilder(), windSpeed = new StringBuilder(), windDirection = new StringBuilder();
        for (String[] row : hours) {
            ZonedDateTime time = hour.plusHours(Long.parseLong(row[2]));
            page.append("<div class=\"item\"\n").append(format(time, "'data-date=\"'yyyy-MM-dd'\"'")).append('\n')
                    .append(format(time, "'data-time=\"'HH:mm'\"'")).append("\n>\n")
                    .append("<span class=\"hid\">날씨:</span>").append(row[3]).append("\n</div>\n");
            String comma = temperature.length() == 0 ? "" : ",";
            temperature.append(comma).append(row[4]);
            probability.append(comma).append(row[5]);
            rainfall.append(comma).append(row[6]);
            snowfall.append(comma).append(row[7]);
            humidity.append(comma).append(row[8]);
            windDirection.append(comma).append("&#034;").append(row[9]).append("&#034;");
            windSpeed.append(comma).append(row[10]);
        }
        page.append("<div class=\"dfs-slider-border\"></div>\n");
        String[][] charts = {{"tchart", temperature.toString()}, {"ptychart", probability.toString()}, {"rainchart", rainfall.toString()},
                {"snowchart", snowfall.toString()}, {"hmchart", humidity.toString()}};
        for (String[] chart : charts) {
            page.append("<div class=\"").append(chart[0]).append("\" data-data=\"[[").append(chart[1]).append("]]\"></div>\n");
        }
        return page.append("<div class=\"windchart\" data-data=\"[[").append(windSpeed).append("],[").append(windDirection).append("]]\"></div>\n").toString();
    }

    private String midTerm(String station) {
        List<String[]> rows = rows("explain", station);
        if (rows.isEmpty()) return null;
        String text = String.join(",", java.util.Arrays.copyOfRange(rows.get(0), 2, rows.get(0).length));
        return "<ul class=\"txt\">\n<li>" + text + "</li>\n</ul>\n";
    }

    private String livingIndexes(String town) {
        List<String[]> rows = rows("living", town);
        if (rows.isEmpty()) return null;
        StringBuilder json = new StringBuilder("{\"data_json\":[");
        for (String[] row : rows) {
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"code\":\"").append(row[2]).append("\",\"TF\":\"T\",\"filetime\":\"").append(format(currentHour(), "yyyyMMddHH")).append('"');
            for (int i = 3; i < row.length; i++) json.append(",\"value").append(i - 3).append("\":\"").append(row[i]).append('"');
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private String dustStation(String tmX, String tmY) {
        String[] nearest = null;
        double nearestDistance = 5000;
        for (String[] station : rows("dust", null)) {
            double distance = Math.hypot(Double.parseDouble(station[2]) - Double.parseDouble(tmX), Double.parseDouble(station[3]) - Double.parseDouble(tmY));
            if (distance <= nearestDistance) {
                nearest = station;
                nearestDistance = distance;
            }
        }
        if (nearest == null) return null;
        StringBuilder page = new StringBuilder("<p class=\"header-sub-title\">(").append(nearest[1]).append("측정소)</p>\n");
        String[] names = {"미세먼지", "초미세먼지", "오존", "이산화질소", "일산화탄소", "아황산가스"};
        for (int i = 0; i < names.length; i++) {
            if (i < 2) {
                page.append("<p class=\"fs-36\">").append(names[i]).append("</p>\n<p class=\"val\">").append(nearest[4 + i]).append(" ㎍/m³</p>\n");
            } else {
                page.append("<p class=\"name\">").append(names[i]).append("</p>\n<p><span style=\"color:black;\">").append(nearest[4 + i]).append("</span> ppm</p>\n");
            }
        }
        return page.append("<script>var dataTime = '").append(format(currentHour(), "yyyy-MM-dd HH:mm")).append("'; if (!dataTime) return '';</script>\n").toString();
    }

    private String dustModelPage(String substance) {
        List<String[]> rows = rows("dustmodel", substance);
        if (rows.isEmpty()) return null;
        ZonedDateTime announced = currentHour().plusHours(Long.parseLong(rows.get(0)[2]));
        return "<div class=\"imgAir-box\">\n"
                + "<p class=\"imgAir-time\">국립환경과학원 " + format(announced, "yyyy.MM.dd HH시") + " 발표 <a href=\"#img_0\">확대</a></p>\n"
                + "<img id=\"img_0\" class=\"imgAir\" src=\"/air/forecast/model/" + substance + ".gif_0.gif\" alt=\"예측 모델\">\n"
                + "</div>\n";
    }

    private byte[] dustModelGif(String substance) {
        List<String[]> rows = rows("dustmodel", substance);
        if (rows.isEmpty()) return null;
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 3; i < rows.get(0).length; i++) {
                BufferedImage frame = new BufferedImage(200, 240, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = frame.createGraphics();
                graphics.setColor(new Color(Integer.parseInt(rows.get(0)[i], 16)));
                graphics.fillRect(0, 0, frame.getWidth(), frame.getHeight());
                graphics.dispose();
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return gif.toByteArray();
    }

    private static final String[] AIR_AREAS = {"서울", "인천", "경기", "강원", "대전", "세종", "충남", "충북", "광주", "전북", "전남",
            "부산", "대구", "울산", "경북", "경남", "제주"};
    private static final String[] AIR_REGIONS = {"서울", "인천", "경기북부", "경기남부", "영서", "영동", "대전", "세종", "충남", "충북",
            "광주", "전북", "전남", "부산", "대구", "울산", "경북", "경남", "제주"};

    /** The latest dust forecast announcement passed: 05, 11, 17 or 23 o'clock. */
    private static ZonedDateTime airAnnounced() {
        ZonedDateTime hour = currentHour();
        while (hour.getHour() % 6 != 5) hour = hour.minusHours(1);
        return hour;
    }

    /** The text of the record of this kind, substance and day (joined from its field 3 on), or null. */
    private String airText(String kind, String substance, String day) {
        for (String[] record : rows(kind, substance)) {
            if (record[2].equals(day)) return String.join(",", java.util.Arrays.copyOfRange(record, 3, record.length));
        }
        return null;
    }

    private String dustForecast() {
        List<String[]> forecasts = rows("airforecast", "PM");
        if (forecasts.isEmpty()) return null;
        ZonedDateTime announced = airAnnounced();
        StringBuilder page = new StringBuilder("<p class=\"tit\">").append(format(announced, "yyyy년 MM월 dd일 HH시 발표")).append("</p>\n");
        for (String[] forecast : forecasts) {
            String cause = airText("aircause", "PM", forecast[2]);
            page.append("<span>").append(format(announced.plusDays(Long.parseLong(forecast[2])), "M월 d일")).append("</span>\n")
                    .append("<dt>예보개황</dt>\n<dd>").append(String.join(",", java.util.Arrays.copyOfRange(forecast, 3, forecast.length)))
                    .append("</dd>\n<div class=\"end\"></div>\n");
            if (cause != null) page.append("<dt>원인분석</dt>\n<dd>").append(cause).append("</dd>\n<div class=\"end\"></div>\n");
            page.append("<table>\n<tr>\n<th rowspan=\"2\">구분</th>\n");
            for (String area : AIR_AREAS) page.append("<th>").append(area).append("</th>\n");
            page.append("</tr>\n");
            for (String[] substance : new String[][]{{"PM10", "PM10"}, {"PM25", "PM2.5"}}) {
                for (String[] grade : rows("airgrade", substance[0])) {
                    if (!grade[2].equals(forecast[2])) continue;
                    page.append("<tr>\n<th>").append(substance[1]).append("</th>\n");
                    for (int i = 3; i < grade.length; i++) page.append("<td>").append(grade[i]).append("</td>\n");
                    page.append("</tr>\n");
                }
            }
            page.append("</table>\n");
        }
        return page.toString();
    }

    private String dustForecastWeek() {
        List<String[]> texts = rows("weeklyforecast", null);
        if (texts.isEmpty()) return null;
        ZonedDateTime announced = ZonedDateTime.now(KST).minusHours(17).minusMinutes(30).truncatedTo(ChronoUnit.DAYS).plusHours(17).plusMinutes(30);
        StringBuilder page = new StringBuilder("<p class=\"tit\">").append(format(announced, "yyyy년 MM월 dd일 HH시 mm분 발표")).append("</p>\n")
                .append("<div class=\"barTitleMoreList\">\n<ul>\n<li>").append(String.join(",", java.util.Arrays.copyOfRange(texts.get(0), 1, texts.get(0).length)))
                .append("</li>\n</ul>\n</div>\n<table>\n<thead>\n<tr>\n<th rowspan=\"2\">신뢰도</th>\n");
        for (String region : AIR_REGIONS) page.append("<th>").append(region).append("</th>\n");
        page.append("</tr>\n</thead>\n<tbody>\n");
        for (String[] grade : rows("weeklygrade", null)) {
            ZonedDateTime day = ZonedDateTime.now(KST).plusDays(Long.parseLong(grade[1]));
            page.append("<tr>\n<th>").append(day.format(DateTimeFormatter.ofPattern("M월 d일(E)", java.util.Locale.KOREAN))).append("</th>\n");
            for (int i = 2; i < grade.length; i++) page.append("<td>").append(grade[i]).append("</td>\n");
            page.append("</tr>\n");
        }
        return page.append("</tbody>\n</table>\n").toString();
    }

    private String ozoneForecast() {
        List<String[]> forecasts = rows("airforecast", "O3");
        if (forecasts.isEmpty()) return null;
        ZonedDateTime announced = airAnnounced();
        StringBuilder page = new StringBuilder("<p class=\"time\">").append(format(announced, "yyyy.MM.dd HH시 발표")).append(" 국립환경과학원</p>\n");
        String[] titles = {"오늘", "내일", "모레"};
        for (String[] forecast : forecasts) {
            String cause = airText("aircause", "O3", forecast[2]);
            page.append("<h3 class=\"mTitle2\">").append(titles[Integer.parseInt(forecast[2])]).append(" 대기질 예보</h3>\n")
                    .append("<li>\n<strong>예보등급</strong>\n").append(String.join(",", java.util.Arrays.copyOfRange(forecast, 3, forecast.length))).append("\n</li>\n");
            if (cause != null) page.append("<li>\n<strong>원인분석</strong>\n").append(cause).append("\n</li>\n");
            for (String[] grade : rows("airgrade", "O3")) {
                if (!grade[2].equals(forecast[2])) continue;
                for (int i = 3; i < grade.length; i++) page.append("<span>").append(AIR_REGIONS[i - 3]).append("<em>").append(grade[i]).append("</em></span>\n");
            }
        }
        return page.toString();
    }

    private static final Map<String, Integer> WARNING_COLOURS = Map.of("주의보", 0xFFC107, "경보", 0xE53935, "예비특보", 0x7E57C2);

    /** The warnings in effect (level 주의보 or 경보) or, when [preliminary], the preliminary ones. */
    private List<String[]> warningRows(boolean preliminary) {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : rows("warning", null)) {
            if (row[3].equals("예비특보") == preliminary) rows.add(row);
        }
        return rows;
    }

    private String warnings() {
        ZonedDateTime announced = null;
        for (String[] row : warningRows(false)) {
            ZonedDateTime since = currentHour().plusHours(Long.parseLong(row[4]));
            if (announced == null || since.isAfter(announced)) announced = since;
        }
        String time = format(announced == null ? currentHour() : announced, "yyyy년 M월 d일 HH:mm");
        StringBuilder page = new StringBuilder("<div class=\"cmp-warn-map\">\n");
        for (String map : new String[] {"warning", "preliminary"}) {
            page.append("<img alt=\"특보 현황도\"\nsrc=\"/w/repositary/image/wrn/img/").append(map).append(".png\"\n/>\n");
        }
        page.append("</div>\n<strong>발효시각 : ").append(time).append("</strong>\n<span>적용 : ").append(time).append(" 이후</span>\n");
        for (boolean preliminary : new boolean[] {false, true}) {
            // One line a kind (and, for preliminary warnings, a time), its areas in the file's order.
            Map<String, List<String>> areas = new java.util.LinkedHashMap<>();
            for (String[] row : warningRows(preliminary)) {
                String key = preliminary ? row[2] + " 예비특보 : " + format(currentHour().plusHours(Long.parseLong(row[4])), "M월 d일 HH시") : row[2] + row[3];
                areas.computeIfAbsent(key, k -> new ArrayList<>()).add(row[1]);
            }
            page.append("<h4>").append(preliminary ? "예비특보 내용" : "특보 내용").append("</h4>\n<p>\n");
            int number = 0;
            for (Map.Entry<String, List<String>> kind : areas.entrySet()) {
                page.append(preliminary ? "(" + ++number + ") " : "o ").append(kind.getKey()).append(" : ").append(String.join(", ", kind.getValue())).append("<br />\n");
            }
            if (areas.isEmpty()) page.append("o 없음<br />\n");
            page.append("</p>\n<a class=\"cmp-weather-cmt\" href=\"#\">기상정보</a>\n");
        }
        return page.toString();
    }

    /** A band a warning area, in its level's colour (grey where there is none). */
    private byte[] warningMap(boolean preliminary) {
        List<String[]> rows = warningRows(preliminary);
        int[] colours = rows.isEmpty() ? new int[] {0xDDDDDD} : rows.stream().mapToInt(row -> WARNING_COLOURS.get(row[3])).toArray();
        return png(colours);
    }

    /** Vertical bands of these colours, 240 pixels wide and high. */
    private static byte[] png(int... colours) {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        for (int i = 0; i < colours.length; i++) {
            graphics.setColor(new Color(colours[i]));
            graphics.fillRect(i * 240 / colours.length, 0, 240 / colours.length + 1, 240);
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** The typhoon report: a tab a typhoon (tIdx from 0, in the file's order), the selected one's table. */
    private String typhoonReport(String index) {
        List<String[]> typhoons = rows("typhoon", null);
        if (typhoons.isEmpty()) return "<p class=\"typ-none\">현재 발생한 태풍이 없습니다.</p>\n<footer class=\"footer\">\n";
        int selected = Integer.parseInt(index);
        if (selected < 0 || selected >= typhoons.size()) return null;
        StringBuilder page = new StringBuilder("<ul class=\"tab\">\n");
        for (int i = 0; i < typhoons.size(); i++) {
            page.append("<li><a href=\"/w/hazard/typhoon/report.do?tIdx=").append(i).append("\"\n").append(i == selected ? "class=\"on\"" : "")
                    .append(">제").append(typhoons.get(i)[1]).append("호 ").append(typhoons.get(i)[2]).append("</a></li>\n");
        }
        String[] typhoon = typhoons.get(selected);
        String title = "제" + typhoon[1] + "호 " + typhoon[2];
        ZonedDateTime announced = currentHour().plusHours(Long.parseLong(typhoon[3]));
        page.append("</ul>\n<div class=\"title\"><strong>").append(title).append("</strong> ").append(format(announced, "yyyy.MM.dd. HH:mm")).append(" 발표</div>\n")
                .append("<img src=\"https://www.weather.go.kr/w/repositary/image/typ/img/track.png?num=").append(typhoon[1]).append("\" alt=\"").append(title).append(" 발생 경로\">\n")
                .append("<table>\n<thead>\n<tr>\n");
        for (String header : new String[] {"일시", "중심기압(hPa)", "최대풍속(m/s)", "강도", "이동속도(km/h)"}) {
            page.append("<th scope=\"col\" span col=\"1\">").append(header).append("</th>\n");
        }
        page.append("</tr>\n</thead>\n<tbody>\n");
        for (String[] point : rows("typhoonpoint", typhoon[1])) {
            long hours = Long.parseLong(point[2]);
            page.append("<tr>\n<td>").append(format(announced.plusHours(hours), "d일 HH시")).append(hours == 0 ? " 현재" : " 예상").append("</td>\n");
            for (int i : new int[] {4, 5, 3, 6}) page.append("<td>").append(point[i]).append("</td>\n");
            page.append("</tr>\n");
        }
        page.append("</tbody>\n</table>\n<ul class=\"list\">");
        for (int i = 5; i < typhoon.length; i++) page.append("<li><span>").append(typhoon[i]).append("</span></li>");
        return page.append("</ul>\n<footer class=\"footer\">\n").toString();
    }

    /** The typhoon's track image: one solid colour. */
    private byte[] typhoonTrack(String number) {
        List<String[]> rows = number == null ? List.of() : rows("typhoon", number);
        return rows.isEmpty() ? null : png(Integer.parseInt(rows.get(0)[4], 16));
    }

    // Radar and satellite frames (radar, radarqpf and satellite records).

    private void radarAndSatellite() {
        pages.put("/w/weather/radar.do", query -> frameList("radar", query.get("scope"), "/w/repositary/image/rdr/img/"));
        pages.put("/w/wnuri-img/rest/sat/images/gk2a.do", query -> frameList("satellite", query.get("area"), "/w/repositary/image/sat/gk2a/"));
        for (String[] frame : rows("radar", null)) {
            files.put("www.weather.go.kr/w/repositary/image/rdr/img/" + frame[1] + "_" + frame[2] + ".png", query -> png(frame[3]));
        }
        for (String[] frame : rows("satellite", null)) {
            files.put("www.weather.go.kr/w/repositary/image/sat/gk2a/" + frame[1] + "_" + frame[2] + ".png", query -> png(frame[3]));
        }
        // The image named by its whole address.
        files.put("data.kma.go.kr/cmmn/mapUtl/initMap9.do", query -> {
            java.net.URI image = java.net.URI.create(query.getOrDefault("fileNo", ""));
            Function<Map<String, String>, byte[]> file = files.get(image.getHost() + image.getPath());
            return file == null ? null : file.apply(query);
        });
        pages.put("/w/wnuri-img/rest/radar/qpf/ani-images.do", query -> prediction() == null ? null
                : "[{\"url\":\"/w/repositary/image/rdr/qpf/ani.gif\",\"tm\":\"" + format(frameTime(prediction()[1]), "yyyyMMddHHmm") + "\"}]");
        files.put("www.weather.go.kr/w/repositary/image/rdr/qpf/ani.gif",
                query -> prediction() == null ? null : gif(java.util.Arrays.copyOfRange(prediction(), 2, prediction().length)));
    }

    /** The short-term prediction's record, or null. */
    private String[] prediction() {
        List<String[]> rows = rows("radarqpf", null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A time [minutes] (negative: later) before the latest five-minute mark passed. */
    private static ZonedDateTime frameTime(String minutes) {
        ZonedDateTime now = ZonedDateTime.now(KST).truncatedTo(ChronoUnit.MINUTES);
        return now.minusMinutes(now.getMinute() % 5 + Long.parseLong(minutes));
    }

    /** The frames of this kind and scope as [{url, tm}], oldest first; a scope the data lacks gets 404. */
    private String frameList(String kind, String scope, String directory) {
        List<String[]> frames = scope == null ? List.of() : rows(kind, scope);
        if (frames.isEmpty()) return null;
        frames.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
        StringBuilder json = new StringBuilder("[");
        for (String[] frame : frames) {
            if (json.length() > 1) json.append(',');
            json.append("{\"url\":\"").append(directory).append(scope).append('_').append(frame[2]).append(".png\",\"tm\":\"")
                    .append(format(frameTime(frame[2]), "yyyyMMddHHmm")).append("\"}");
        }
        return json.append(']').toString();
    }

    private static BufferedImage solid(String colour) {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Integer.parseInt(colour, 16)));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        return image;
    }

    private static byte[] png(String colour) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(solid(colour), "png", png);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private static byte[] gif(String[] colours) {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (String colour : colours) writer.writeToSequence(new IIOImage(solid(colour), null, null), null);
            writer.endWriteSequence();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return gif.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        WeatherServer server = new WeatherServer(Paths.get(args[0]));
        System.out.println("Weather services' stand-in on port " + server.start(Integer.parseInt(args[1])));
        System.out.flush();
        Thread.currentThread().join();
    }
}
