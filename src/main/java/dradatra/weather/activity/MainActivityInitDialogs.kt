package dradatra.weather.activity

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.AppUpdateDialogFragment
import dradatra.library.tools.HtmlParser
import dradatra.weather.R
import dradatra.weather.util.database.FavoriteUtils

internal suspend fun FragmentActivity.createDatabaseUtils() {
	// The copy runs on the IO dispatcher so the caller's thread is not blocked.
	withContext(Dispatchers.IO) {
		copyFromAssets(this@createDatabaseUtils)
	}
}

internal suspend fun FragmentActivity.createBuckDatabaseUtils() {
	val check = withContext(Dispatchers.IO) {
		copyBuckDatabase(this@createBuckDatabaseUtils)
	}
	// The work is started only when the copy returns true.
	if (check) beginUnique(this, true)
}

internal suspend fun FragmentActivity.createOpenKmaDatabaseUtils() {
	val check = withContext(Dispatchers.IO) {
		copyOpenKmaDatabase(this@createOpenKmaDatabaseUtils)
	}
	if (check) beginUnique(this, true)
}

internal suspend fun FragmentActivity.createSeoulAdministrationDatabaseUtils() {
	val check = withContext(Dispatchers.IO) {
		copySeoulAdministrationDatabase(this@createSeoulAdministrationDatabaseUtils)
	}
	// A false result shows the latest-data toast instead of starting an update.
	if (check) FavoriteUtils.beginUpdate(this)
	else Toast.makeText(this, R.string.this_is_the_latest_data, Toast.LENGTH_SHORT).show()
}

internal suspend fun FragmentActivity.showBuckReverseGeocodeDialogFragment() {
	try {
		// 버전과 변경로그를 파싱해 옴
		val nowEpochMilliseconds = System.currentTimeMillis()
		val url = "https://play.google.com/store/apps/details?id=$packageName&hl=ko"
		val versionInfo = withContext(Dispatchers.IO) { parseVersionInfo(url) }

		if (versionInfo != null) {
			val (strVersionParsed, changeLog) = versionInfo

			// 새로운 버전이 업데이트되었는지 확인
			val isNumber = strVersionParsed.all { ch ->
				ch.isDigit() || ch == '.'
			}

			// Only strings made of digits and dots reach shouldUpdate; anything else shows no
			// dialog.
			val isUpdatable = isNumber && HtmlParser.shouldUpdate(strVersionParsed)
			if (isUpdatable) {
				val title = getString(R.string.there_is_a_new_version)
				val tag = "AppUpdateDialogFragment"
				// Reusing the fragment found by tag avoids a second dialog; arguments are set only
				// on a new instance.
				var dialogFragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
				if (dialogFragment == null) {
					dialogFragment = AppUpdateDialogFragment()
					val bundle = Bundle()
					bundle.putString("KEY_TITLE", title)
					bundle.putString("KEY_MESSAGE", changeLog)
					dialogFragment.arguments = bundle
				}
				if (!dialogFragment.isAdded) dialogFragment.show(supportFragmentManager, tag)
			}
		}
	} catch (e: Exception) {
		// 확인에 실패해도 무시
	} finally {
		// This runs on success, on failure and when no dialog is shown, so the check time is
		// recorded every time.
		HtmlParser.putCheckedTime(this@showBuckReverseGeocodeDialogFragment)
	}
}
