package dradatra.weather.update;

import android.content.Context;
import android.content.Intent;

import dradatra.library.util.wLog;
import dradatra.weather.dust.DustUpdate;
import dradatra.weather.update.data.UrlData;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.util.preference.WeatherUtils;
import dradatra.weather.util.preference.YesterdayUtils;
import dradatra.weather.warning.WarningUpdate;

public class WeatherUpdateThread extends Thread {
	private static final String TAG = WeatherUpdateThread.class.getSimpleName();
	
	private final Context mContext;
	private final boolean mDustUpdate;
	
	
	/**
	 * @param dustUpdate 미세먼지 업데이트 여부
	 * */
	public WeatherUpdateThread(Context context, boolean dustUpdate) {
		wLog.d(TAG, "WeatherUpdateThread()");
		mContext = context;
		mDustUpdate = dustUpdate;
	}
	
	
	@Override
	public void run() {
		wLog.d(TAG, "run()");
		
		//업데이트 시작
		mContext.sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_START"));
		
		//주의보, 특보와 위성 데이터의 자동 업데이트
		if(SettingUtils.isSatelliteAndWarningAutoUpdate(mContext)) {
			//위성 업데이트 체크를 한 번 해주고
			SatelliteImageUpdate.update(mContext, false);
			
			//주의보 업데이트 체크를 한 번 해준다
			//알리미 설정이 2가 아닐 경우에만 관련 작업 수행
			final boolean ALARM_WORK = SettingUtils.getWarningAlarm(mContext) != 2;
			// Warning alarm work is skipped only when the setting is 2.
			WarningUpdate.update(mContext, false, ALARM_WORK);
		}
		
		//미세먼지 업데이트 체크를 한 번 해준다
		if(mDustUpdate) DustUpdate.update(mContext, false);
		
		//날씨 데이터 업데이트
		final boolean USE_HTML_NOW_PAGE = SettingUtils.isUseHtmlNowPage(mContext);
		WeatherData w = new WeatherData();
		// Whole-country data is fetched once per run, even when there are no favorites.
		w.wholeCountry = USE_HTML_NOW_PAGE ? WeatherPageParser.parseWholeCountryHtml() : WeatherPageParser.parseWholeCountryXml();
		
		//즐겨찾기 정보는 즐겨찾기에 실제로 존재하는 항목만 처리한다
		WeatherFavoriteData f;
		UrlData url;
		// Favorites are added in FAVORITE_IDS order, and WeatherData.get falls back to the first
		// one added.
		for(final int FAVORITE_ID : dradatra.weather.data.constant.Number.FAVORITE_IDS) {
			if(FavoriteUtils.exists(mContext, FAVORITE_ID)) {	//즐겨찾기 정보가 있을 경우에만 업데이트
				//업데이트 대상 URL 지정후 데이터 업데이트
				url = FavoriteUtils.getUpdateUrl(mContext, FAVORITE_ID);
				
				f = new WeatherFavoriteData();
				f.now = USE_HTML_NOW_PAGE ? WeatherPageParser.parseNowHtml(url.htmlNow) : WeatherPageParser.parseNowXml(url);
				f.hour = WeatherPageParser.parseHourRss(url.town);
				f.week = WeatherPageParser.parseWeekRss(url.weekExplain, url.weekRssCity);
				
				// Must run after both the hour and week parses, because it fills week from hour.
				WeatherPageParser.parseWeekFromHourWeather(f.hour, f.week);	//시간대별 날씨 데이터에서 주간 날씨를 추출한다
				
				w.add(f, FAVORITE_ID);	//즐겨찾기 id 를 함께 저장
			}
		}
		
		w.updateTime = CommonUtils.getCurrentTime();
		
		//업데이트 파싱 오류 발생 여부에 따라 실패 또는 성공 메시지를 보내줌
		if(CommonUtils.detectError(w)) {
			mContext.sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_FAIL"));
			Intent i = new Intent(mContext, WeatherUpdateService.class);
			i.setAction("dradatra.weather.SHOW_TOAST_WEATHER_UPDATE_FAIL");
			mContext.startService(i);
		} else {
			WeatherUtils.save(mContext, w);
			
			//즐겨찾기(id 1)의 시간대별 발표시각이 23시일 경우 어제 날씨 데이터 저장
			final String ANNOUNCE_TIME_HOUR = w.get(1).hour.announceTime.substring(8, 10);	//announceTime 구조는 "yyyyMMddHHmmss"
			if("23".equals(ANNOUNCE_TIME_HOUR)) YesterdayUtils.save(mContext);
			
			mContext.sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_SUCCESS"));
		}
	}
	
}
