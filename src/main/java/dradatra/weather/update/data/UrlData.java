package dradatra.weather.update.data;

import dradatra.library.util.wLog;

public class UrlData {
	private static final String TAG = UrlData.class.getSimpleName();

	
	//whole country
	public static final String WHOLE_COUNTRY_HTML = "http://www.kma.go.kr/weather/index-now-weather_all.jsp?gubun=1";


	//radar, warning
	public static final String RADAR = "http://www.kma.go.kr/weather/images/rader_integrate.jsp";
	@SuppressWarnings("SpellCheckingInspection")
	public static final String WARNING = "http://www.kma.go.kr/weather/warning/status.jsp";


	//satellite
	public static final String KMA = "http://www.kma.go.kr";
	public static final String SATELLITE_KOREAN_PENINSULA = KMA + "/weather/images/satellite_basic03.jsp";
	/**
	 * Same page as the peninsula image, with the satellite and area picked by query parameters.
	 */
	public static final String SATELLITE_ASIA = SATELLITE_KOREAN_PENINSULA + "?prevSat=le1b&area=a";
	public static final String SATELLITE_EARTH = SATELLITE_KOREAN_PENINSULA + "?prevSat=le1b&area=cf";


	//now xml
	public static final String NOW_XML = KMA + "/repositary/xml/weather/sfc_web_map.xml";
	
	
	//favorite
	public final String nowTemperature;	//현재 온도 xml url
	public final String nowIcon;	//현재 하늘 상태 아이콘 normal url
	public final String htmlNow;	//now html url
	public final String town;	//시간대별 날씨 url
	public final String weekExplain;	//주간 날씨 특이사항 url
	public final String weekRssCity;	//주간 날씨 도시들 url
	

	/**
	 * Raw location codes. UrlData turns some of them into full URLs.
	 */
	public static class UrlCode {
		public String nowTemperature;	//현재 온도 xml code
		public String nowIcon;	//현재 하늘 상태 아이콘 code
		public String town;	//읍면동세분류 code
		public String weekExplain;	//주간 날씨 특이사항 code
		public String weekRssCity;
	}


	
	/**
	 * Both htmlNow and town are built from code.town. nowTemperature, nowIcon and weekRssCity are
	 * stored as given. A null code becomes the text "null" in the URL.
	 */
	public UrlData(UrlCode code) {
		wLog.d(TAG, "UrlData()");
		nowTemperature = code.nowTemperature;
		nowIcon = code.nowIcon;
		htmlNow = KMA + "/weather/forecast/timeseries.jsp?searchType=INTEREST&dongCode=" + code.town;
		town = KMA + "/wid/queryDFSRSS.jsp?zone=" + code.town;
		weekExplain = KMA + "/weather/forecast/mid-term-rss3.jsp?stnId=" + code.weekExplain;
		weekRssCity = code.weekRssCity;
	}
	
}
