package dradatra.weather.activity

import android.content.Intent
import android.os.Build
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function2
import dradatra.library.tools.HtmlParser
import dradatra.weather.R
import dradatra.weather.activity.address.AddressListActivity
import dradatra.weather.activity.main.dialog.FavoriteNicknameDialogFragment

/**
 * classId 0 treats target as MainActivity and handles a favorite menu item (classes 1 and 2, the
 * radar and satellite scope changes, stand in RadarFragment and SatelliteFragment).
 */
class MainActivityExternalSyntheticLambda3 private constructor(
    @JvmField val classId: Int,
    @JvmField val activity: FragmentActivity,
    @JvmField val target: Any
) : Function2<Any?, Any?, Any?> {

    constructor(activity: FragmentActivity, mainActivity: MainActivity) : this(0, activity, mainActivity)

    override fun invoke(o: Any?, o1: Any?): Any? {
        val activity = this.activity
        when (this.classId) {
            0 -> {
                val mainActivity = this.target as MainActivity
                // o must be the favorite id and o1 the clicked item; other types fail these casts.
                val intValue = o as Int
                val item = o1 as MenuItem
                val itemId = item.itemId
                // Returns true when the item id matched one of the favorite menu entries, false
                // otherwise.
                var z = true
                if (itemId == R.id.favorite_menu_delete) {
                    // The coroutine runs in the activity's lifecycle scope, so it is cancelled
                    // when the activity is destroyed.
                    activity.lifecycleScope.launch {
                        FavoriteNicknameDialogFragment.confirmDelete(activity, intValue)
                    }
                } else if (itemId == R.id.favorite_menu_change) {
                    val intent = Intent(activity, AddressListActivity::class.java)
                    intent.putExtra("KEY_FAVORITE_ID", intValue)
                    mainActivity.startAddressForResult.launch(intent)
                } else if (itemId == R.id.favorite_menu_set_nickname) {
                    activity.lifecycleScope.launch {
                        FavoriteNicknameDialogFragment.showDialog(activity, intValue)
                    }
                } else if (itemId == R.id.favorite_menu_weather_alarm) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (HtmlParser.checkAndRequest(
                                mainActivity,
                                arrayOf("android.permission.POST_NOTIFICATIONS"),
                                R.string.required_to_display_weather_alarm
                            ) == 0
                        ) {
                            MainActivity.startAlarmActivity(activity, intValue)
                        } else {
                            // On a nonzero result the id is kept on mainActivity instead of
                            // starting the alarm.
                            mainActivity.alarmFavoriteId = intValue
                        }
                    } else {
                        MainActivity.startAlarmActivity(activity, intValue)
                    }
                } else if (itemId == R.id.favorite_menu_now_weather_notify) {
                    // Same pattern as the alarm item, with its own message and stored id field.
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (HtmlParser.checkAndRequest(
                                mainActivity,
                                arrayOf("android.permission.POST_NOTIFICATIONS"),
                                R.string.required_to_display_weather_in_status_bar
                            ) == 0
                        ) {
                            MainActivity.setNowWeatherNotify(activity, intValue)
                        } else {
                            mainActivity.nowWeatherNotifyFavoriteId = intValue
                        }
                    } else {
                        MainActivity.setNowWeatherNotify(activity, intValue)
                    }
                } else {
                    z = false
                }
                return z
            }
        }
    }
}
