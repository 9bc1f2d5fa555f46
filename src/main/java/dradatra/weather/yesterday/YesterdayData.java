/*
 * Builds a one-day weather summary from hourly favorite-location data. The constructor keeps the
 * hourly rows whose day marker is "1", then uses CommonUtils to reduce their temperatures to a max
 * and min and their rainfall and wind speed to maxima. Any exception is logged and sets error, and
 * fields assigned before it keep their values.
 */
package dradatra.weather.yesterday;

import java.util.ArrayList;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.util.CommonUtils;

public class YesterdayData {

	private static final String TAG = YesterdayData.class.getSimpleName();

    public String date;
    public String day;
	public String temperatureMax;
	public String temperatureMin;
	public String rainfall;
	public String windSpeed;
    public boolean error = false;

	public YesterdayData() {

    }

    public YesterdayData(WeatherFavoriteData data) {

        try {
            List<String> temperature = new ArrayList<String>();
            List<String> rainfall = new ArrayList<String>();
            List<String> windSpeed = new ArrayList<String>();

            // day, temperature, rainfall and windSpeed are read at the same index, so each of the
            // other lists must be at least as long as day.
            for (int i = 0, size = data.hour.day.size(); i < size; i++) {
                if ("1".equals(data.hour.day.get(i))) {
                    temperature.add(data.hour.temperature.get(i));
                    rainfall.add(data.hour.rainfall.get(i));
                    windSpeed.add(data.hour.windSpeed.get(i));
                }
            }

            this.date = CommonUtils.getDateOfMonth(data.hour.announceTime, 1);
            this.day = "(" + CommonUtils.getDayOfWeek(data.hour.announceTime, 1) + ")";
            this.temperatureMax = CommonUtils.getMaxValue(temperature);
            this.temperatureMin = CommonUtils.getMinValue(temperature);
            // The local lists shadow the fields of the same name, so the fields must be written
            // through this.
            this.rainfall = CommonUtils.getMaxValue(rainfall);
            this.windSpeed = CommonUtils.getMaxValue(windSpeed);

        } catch (Exception e) {
            wLog.e(TAG, e.toString());
            error = true;
        }
    }
}
