/*
 * Suspend extensions on FragmentActivity that run a database helper on Dispatchers.IO and suspend
 * until it returns. Three of them then act on the helper's Boolean result back in the caller's
 * coroutine context.
 */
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
	// Any value the helper returns is discarded here.
	withContext(Dispatchers.IO) {
		copyFromAssets(this@createDatabaseUtils)
	}
}

internal suspend fun FragmentActivity.createBuckDatabaseUtils() {
	val check = withContext(Dispatchers.IO) {
		copyBuckDatabase(this@createBuckDatabaseUtils)
	}
	// Only a true result calls beginUnique, and only after withContext has returned.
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
	// A false result shows a short toast instead of calling FavoriteUtils.beginUpdate.
	if (check) FavoriteUtils.beginUpdate(this)
	else Toast.makeText(this, R.string.this_is_the_latest_data, Toast.LENGTH_SHORT).show()
}
