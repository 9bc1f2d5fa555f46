package dradatra.weather.update.data;

import java.util.ArrayList;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FavoriteId;

public class WeatherData {
	private static final String TAG = WeatherData.class.getSimpleName();

	//업데이트 정보
	public String updateTime;				//마지막 업데이트 시간

	//레이다 정보
	public String radarAnnounceTime;		//레이다 발표 시간

	//주의보 정보
	public String warningAnnounceTime;	//주의보 발표 시간

	//위성 정보
	public String satelliteAnnounceTime;	//위성 발표 시간

	//즐겨찾기 날씨 정보
	public final List<WeatherFavoriteData> favorite = new ArrayList<>();

	//전국 날씨 정보
	public WeatherWholeCountryData wholeCountry = new WeatherWholeCountryData();


	/**
	 * Overwrites f.id, so the id a caller sets beforehand is replaced. Duplicate ids are kept as
	 * separate entries.
	 */
	public void add(WeatherFavoriteData f, @FavoriteId int favoriteId) {
		wLog.d(TAG, "add() - favoriteId: " + favoriteId);
		f.id = favoriteId;
		favorite.add(f);
	}


	/**
	 * The last entry with a matching id wins. With no match, index stays 0 and the first entry is
	 * returned. An empty list returns null.
	 */
	public WeatherFavoriteData get(@FavoriteId int favoriteId) {
		WeatherFavoriteData f = null;
		int index = 0;

		//favoriteId 값을 사용하여 data 리스트의 index 를 찾는다
		final int ARRAY_SIZE = favorite.size();
		WeatherFavoriteData it;
		for(int i = 0; i < ARRAY_SIZE; ++i) {
			it = favorite.get(i);
			if(favoriteId == it.id) index = i;
		}

		try {
			f = favorite.get(index);
		} catch(IndexOutOfBoundsException e) {
			wLog.e(TAG, e.toString());
			if(favorite.size() != 0) f = favorite.get(0);    //index 값에 문제가 생길 경우 0 값을 사용함
		}

		return f;
	}


}
