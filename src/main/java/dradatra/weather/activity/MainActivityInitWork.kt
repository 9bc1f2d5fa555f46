package dradatra.weather.activity

import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.TAG
import com.github.mikephil.charting.data.Entry
import java.util.Calendar
import kotlin.math.abs
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.pojo.YesterdayUi
import dradatra.weather.viewmodel.WeatherViewModel

@Suppress("BooleanMethodIsAlwaysInverted")
internal fun FragmentActivity.hasAlarm(): Boolean {
	val dbHelper = FavoriteDatabase.getInstance(this)
	return dbHelper.alarmDao().hasAlarm()
}

// 제약 조건이 바뀌면 로그를 남김
internal fun WorkSpec.onConstraintsChanged(): suspend (ConstraintsState) -> Unit = {
	Logger.get().debug(TAG, "Constraints changed for $this")
}

suspend fun WeatherViewModel.getYesterdayUi(): YesterdayUi? {
	val context = application.applicationContext
	val title = context.getString(R.string.yesterday)
	val emptyUi by lazy { YesterdayUi(ArrayList(), ArrayList(), title) }

	val id = favoriteId.value ?: return emptyUi
	val hourList = hours.value ?: return emptyUi

	val now = getKstCalendar()
	val today = now.copyUntilDate()
	val startDate = today.copy().apply { add(Calendar.DATE, -1) }
	val baseTime = today.copy().apply {
		set(Calendar.HOUR_OF_DAY, 6)
		set(Calendar.MINUTE, 30)
	}
	// 기준 시각이 지났으면 다음 날까지 포함
	val isAfterBaseTime = now > baseTime
	// At 07:00 on the 10th the range runs from the 9th to the 11th; at 06:00 it ends on the 10th.
	val endDate = today.copy().apply { if (isAfterBaseTime) add(Calendar.DATE, 1) }

	val yesterdays = WeatherDatabase.getInstance(context).yesterdayDao().getYesterdays(id, startDate, endDate)

	val entries = ArrayList<Entry>()
	val labels = ArrayList<String?>()
	var hasNearTime = false
	hourList.forEachIndexed { index, hour ->
		val date = hour.time.copyUntilDate()
		if (date >= startDate && date <= endDate) {
			// 하루 전 같은 시각의 기온을 찾음
			val yesterday = yesterdays.firstOrNull {
				// A stored row counts as yesterday's value for this hour only when its time, moved
				// one day forward, equals the hour's time exactly.
				hour.time == it.time.copy().apply { add(Calendar.DATE, 1) }
			}
			if (yesterday != null) {
				val temperature = yesterday.temperature
				entries.add(Entry(index.toFloat(), temperature))
				labels.add("${temperature.toInt()}\u02da")
				// 현재 시각에서 5시간 이내의 값이 있을 때만 표시
				if (!hasNearTime && abs(now.timeInMillis - hour.time.timeInMillis) < 18_000_000L) {
					hasNearTime = true
				}
			} else {
				// A null label keeps labels index-aligned with hourList, so each entry's x value
				// matches its label.
				labels.add(null)
			}
		} else {
			labels.add(null)
		}
	}

	var text = title
	// Only rows dated yesterday count toward the highest and lowest values.
	val yesterdayItems = yesterdays.filter { it.time.copyUntilDate() == startDate }
	if (yesterdayItems.isNotEmpty()) {
		val latest = yesterdayItems.maxOf { it.time }.timeInMillis
		val earliest = yesterdayItems.minOf { it.time }
		// 18시간 이상의 자료가 있을 때 최고/최저 기온을 덧붙임
		if (latest - earliest.timeInMillis >= 64_800_000L) {
			val temperatures = yesterdayItems.map { it.temperature }
			val highest = "${context.getString(R.string.highest)} ${temperatures.max().toInt()}\u02da"
			val lowest = "${context.getString(R.string.lowest)} ${temperatures.min().toInt()}\u02da"
			text = "$text\n$highest\n$lowest"
		}
	}

	// Without a matched point near the current time, the chart gets no points at all.
	return if (hasNearTime) YesterdayUi(entries, labels, text) else emptyUi
}
