/*
 * Holds the integer IDs the app hands to Android, one group for notifications and one for
 * PendingIntent request codes; within each group every value is distinct, so no two entries reuse
 * one ID.
 */
package dradatra.weather.data.constant;

public class UniqueId {

	// NotificationId
	public static final int NOTIFICATION_NOW_WEATHER = -1;
	
	public static final int[] NOTIFICATION_ALARM = { 0, 1, 2, 3, 4 };
	public static final int NOTIFICATION_WARNING = 1100;
	public static final int[] NOTIFICATION_DUST_ALARM = { 1000, 1001, 1002, 1003, 1004 };

	// PendingIntentRequestCode
	public static final int REQUEST_CODE_WEATHER_UPDATE = 0;
	public static final int REQUEST_CODE_ALARM = 11;
	public static final int[] REQUEST_CODE_YESTERDAY = { 1, 2, 3 };
	public static final int REQUEST_CODE_DUST_ALARM = 100;
	public static final int REQUEST_CODE_WIDGET_CLOCK = 200;
	public static final int REQUEST_CODE_WARNING = 300;
}
