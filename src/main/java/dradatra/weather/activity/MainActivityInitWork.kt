package dradatra.weather.activity

import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.TAG
import dradatra.library.tools.HtmlParser
import dradatra.weather.database.favorite.FavoriteDatabase

@Suppress("BooleanMethodIsAlwaysInverted")
internal fun FragmentActivity.hasAlarm(): Boolean {
	val dbHelper = FavoriteDatabase.getInstance(this)
	return dbHelper.alarmDao().hasAlarm()
}

// 제약 조건이 바뀌면 로그를 남김
internal fun WorkSpec.onConstraintsChanged(): suspend (ConstraintsState) -> Unit = {
	Logger.get().debug(TAG, "Constraints changed for $this")
}
