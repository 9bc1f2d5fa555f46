/*
 * Gathers helpers for three jobs: reading a release note out of fetched page lines, comparing a
 * version with the built-in 4.5.11, and choosing between a permission guide dialog and an app-info
 * dialog. Page text comes from parse, which returns trimmed non-blank lines of the kind
 * parseVersionV2 takes. The permission methods share Boolean flags in the default shared
 * preferences, keyed by permission name. isRequestGranted sets a flag after a denial with no
 * rationale, and checkAndRequest reads the flag to pick a dialog, clearing it when a rationale is
 * shown again.
 */
package dradatra.library.tools

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import android.preference.PreferenceManager
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object HtmlParser {

    private val appUpdateCheckerLog = Log("AppUpdateChecker")
    private val htmlParserLog = Log("HtmlParser")
    private val permissionUtilsLog = Log("PermissionUtils")


    /**
     * ################ 앱 업데이트 확인 ################
     */

    // "새로운 기능" 영역에서 버전과 변경 내역(버전 줄 포함)을 추출합니다.
    fun parseVersionV2(lines: ArrayList<String>): Pair<String?, String?> {
        // Only the first line holding the marker is used, and its tag-stripped text is split on
        // line breaks below; with no such line both results are null.
        val text = lines.firstOrNull { it.contains("새로운 기능") }
            ?.let { removeHtmlTag(it) }
            ?: return Pair(null, null)
        var version: String? = null
        var note: String? = null
        var step = 0
        // Step 0 skips lines before the marker, step 1 takes the next line as the version, and
        // step 2 appends lines until the stop marker; marker, "v4.6.0", "Bug fixes", stop marker
        // gives ("4.6.0", "v4.6.0\nBug fixes").
        for (line in text.split("\n").filter { it.isNotEmpty() }) {
            if (line.contains("새로운 기능")) {
                step = 1
                continue
            }
            if (step == 1) {
                // Every "v" in the line is removed, not only a leading one.
                version = line.replace("v", "")
                step++
                note = line
                continue
            }
            // The stop check runs only after the version line is taken, so the line right after
            // the marker becomes the version even if it is the stop line.
            if (line.contains("부적절한 앱으로 신고")) break
            if (step == 2) {
                note = "$note\n$line"
            }
        }
        return Pair(version, note)
    }

    /**
     * The time shares the default preferences file with the permission flags below.
     */
    fun putCheckedTime(context: Context) {
        context.getSharedPreferences(
            PreferenceManager.getDefaultSharedPreferencesName(context),
            Context.MODE_PRIVATE
        ).edit {
            putLong("record_app_update_last_checked_time", kstCalendar.timeInMillis)
        }
    }

    // 전달된 버전이 현재 버전(4.5.11)보다 높으면 true를 반환합니다.
    fun shouldUpdate(version: String): Boolean {
        // Needs at least three dot-separated integer parts; fewer throw IndexOutOfBoundsException,
        // non-numeric parts throw NumberFormatException, and parts past the third are ignored.
        val latest = version.split(".")
        val latestMajor = latest[0].toInt()
        val latestMinor = latest[1].toInt()
        val latestPatch = latest[2].toInt()
        val current = "4.5.11".split(".")
        val currentMajor = current[0].toInt()
        val currentMinor = current[1].toInt()
        val currentPatch = current[2].toInt()
        // Parts compare as numbers, not text, so "4.5.12" gives true, "4.5.11" and "4.4.99" give
        // false, and "5.0.0" wins on major alone.
        return latestMajor > currentMajor ||
                latestMajor == currentMajor && latestMinor > currentMinor ||
                latestMajor == currentMajor && latestMinor == currentMinor && latestPatch > currentPatch
    }


    /**
     * ################ 권한 획득 ################
     */

    fun checkAndRequest(
        activity: FragmentActivity,
        ss: Array<String>,
        i: Int
    ): Int {
        return checkAndRequest(activity, activity.supportFragmentManager, ss, i)
    }

    fun checkAndRequest(
        fragment: Fragment,
        ss: Array<String>,
        i: Int
    ): Int {
        // Dialogs go to the child fragment manager; requireActivity throws if the fragment is not
        // attached.
        return checkAndRequest(fragment.requireActivity(), fragment.childFragmentManager, ss, i)
    }

    /**
     * The tags let checkAndRequest find a dialog already in the manager and reuse it instead of
     * stacking a copy; the keys name the guide dialog's arguments.
     */
    private const val KEY_PERMISSIONS = "KEY_PERMISSIONS"
    private const val KEY_MESSAGE = "KEY_MESSAGE"
    private const val FRAGMENT_TAG_GUIDE = "PermissionUtils\$GuideDialogFragment"
    private const val FRAGMENT_TAG_APP_INFO = "PermissionUtils\$LaunchAppInfoDialogFragment"

    // 0: 이미 허용됨, 1: 권한 요청 안내 표시, 2: 앱 정보창 안내 표시
    fun checkAndRequest(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        ss: Array<String>,
        i: Int
    ): Int {
        // When all permissions are granted, or none are passed, no flag is touched and no dialog
        // is shown.
        if (isGranted(activity, *ss)) return 0

        // 이 앱에서 요청한 권한이 거부되었을 경우 true를, ~을 요청한 적이 없거나 앱 정보창에서 사용자가 권한을 부여한 경우 false를 반환합니다.
        // 사용자가 권한 요청에 대해 "다시 묻지 않음"을 선택할 경우, false를 반환합니다.
        // 권한을 요청하기 전이면 false를 반환합니다.
        val rejected = ss.any { permission ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // A permission that shows a rationale can still be requested, so its flag is
                // cleared and it never counts as rejected.
                activity.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(activity),
                    Context.MODE_PRIVATE
                ).edit {
                    putBoolean(permission, false)
                }
                false
            } else {
                // Without a rationale the stored flag decides: true only after isRequestGranted
                // recorded a denial, false if never asked. any stops at the first true, so later
                // permissions are neither read nor cleared.
                activity.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(activity),
                    Context.MODE_PRIVATE
                ).getBoolean(permission, false)
            }
        }

        return if (rejected) {
            // 권한을 요청한 적이 있을 때(=사용자가 거부했을 때)
            (fragmentManager.findFragmentByTag(FRAGMENT_TAG_APP_INFO) as? DialogFragment
                ?: PermissionUtils.LaunchAppInfoDialogFragment()).run {
                // A reused dialog that is already added is not shown again, yet 2 is still
                // returned.
                if (!isAdded) {
                    show(
                        fragmentManager,
                        FRAGMENT_TAG_APP_INFO
                    )
                }
            }
            2
        } else {
            (fragmentManager.findFragmentByTag(FRAGMENT_TAG_GUIDE) as? DialogFragment
                ?: PermissionUtils.GuideDialogFragment().apply {
                    // Arguments are set only on a new instance, so a reused guide dialog keeps its
                    // earlier permissions and message.
                    arguments = Bundle().apply {
                        putStringArray(KEY_PERMISSIONS, ss)
                        putInt(KEY_MESSAGE, i)
                    }
                }).also {
                if (!it.isAdded) {
                    it.show(
                        fragmentManager,
                        FRAGMENT_TAG_GUIDE
                    )
                }
            }.run {
                1
            }
        }
    }

    fun isRequestGranted(
        activity: Activity,
        map: Map<String, @JvmSuppressWildcards Boolean>
    ): Boolean {
        // True only for a non-empty map whose values are all true; otherwise forEach flags each
        // denied permission with no rationale and run turns its Unit into false.
        return map.isNotEmpty() &&
                (map.all { (_, isGranted) -> isGranted } ||
                        map.forEach { (permission, isGranted) ->
                            // 이 앱에서 권한을 "다시 묻지 않음"으로 선택하지 않은 경우 앱 정보창을 표시하지 않습니다.
                            if (!isGranted && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                activity.getSharedPreferences(
                                    PreferenceManager.getDefaultSharedPreferencesName(activity),
                                    Context.MODE_PRIVATE
                                ).edit {
                                    // This flag makes the next checkAndRequest choose the app-info
                                    // dialog.
                                    putBoolean(permission, true)
                                }
                            }
                        }.run { false })
    }

    fun isGranted(
        context: Context,
        vararg permission: String
    ): Boolean {
        // Returns false at the first permission not granted.
        permission.forEach {
            if (ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }


    /**
     * ################ html 호출 ################
     */

    const val defaultTimeout = 2000

    fun parse(
        url: String,
        charset: String = "UTF-8",
        timeout: Int = defaultTimeout,
        init: ((HttpURLConnection) -> Unit)? = null,
        filter: (String) -> Boolean = { true }
    ): ArrayList<String> {
        // init runs after the cache and timeout settings, so it can override them; the same
        // millisecond timeout applies to connecting and reading.
        val connection = (URL(url).openConnection() as HttpURLConnection)
            .apply {
                useCaches = false
                connectTimeout = timeout
                readTimeout = timeout
                init?.invoke(this)
            }
        // Reading responseCode opens the connection; codes below 400, 3xx included, count as
        // success.
        val responseCode = connection.responseCode
        val ok = responseCode < 400
        val stringBuilder = arrayListOf<String>()
        // For an error the error stream is read instead; if it is null nothing is read and the
        // list stays empty.
        try {
            (if (ok) connection.inputStream else connection.errorStream)?.use {
                // An unknown charset name throws UnsupportedEncodingException.
                BufferedReader(InputStreamReader(it, charset)).use {
                    var line = it.readLine()
                    while (line != null) {
                        // Lines are trimmed and blank ones dropped, so the list never holds empty
                        // entries; of the rest only those passing filter are kept.
                        line.trim().also { trimmedLine ->
                            if (trimmedLine.isNotEmpty() && filter(trimmedLine)) {
                                stringBuilder.add(trimmedLine)
                            }
                        }
                        line = it.readLine()
                    }
                }
            }
        } finally {
            // Runs even when reading throws, and before the error below is raised.
            connection.disconnect()
        }
        // A 400+ response throws with its code and any body lines that passed the filter, so
        // callers never get an error page as data.
        if (!ok) throw IllegalStateException(
            "responseCode: $responseCode\n${stringBuilder.joinToString("\n")}"
        )
        return ArrayList(stringBuilder)
    }
}
