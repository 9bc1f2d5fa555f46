package dradatra.weather

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import dradatra.weather.activity.MainActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.tools.migrate.AddressUpdater
import java.io.Closeable
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the weather services' stand-in (stubs/server) in its own JVM on the port that the build
 * points this JVM's https proxy at, answering from the data file [data] (a path, or a name in
 * stubs/server/data); [requests] collects
 * what it answered ("200 www.weather.go.kr/...").
 */
class WeatherServices(data: String) : Closeable {
    private val server = System.getProperty("weather.server")
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", "$server/target/classes",
        "stubs.weather.WeatherServer", File(data).takeIf { it.isFile }?.path ?: "$server/data/$data", System.getProperty("https.proxyPort")).redirectErrorStream(true).start()
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    init {
        val output = process.inputStream.bufferedReader()
        check(output.readLine()?.contains("stand-in") == true) { "The weather services' stand-in did not start." }
        Thread { output.lineSequence().forEach { requests += it } }.apply { isDaemon = true }.start()
        // A first request of its own to each host, so that the two JVMs' first, slow TLS
        // handshakes are not the app's (whose parsers give up after 1 or 2 s).
        for (host in listOf("www.weather.go.kr", "www.airkorea.or.kr", "m.airkorea.or.kr", "data.kma.go.kr")) {
            (URL("https://$host/").openConnection() as HttpURLConnection).run {
                connectTimeout = 30_000
                readTimeout = 30_000
                responseCode
                disconnect()
            }
        }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

/**
 * Runs the app's enqueued work as a device on Wi-Fi would: WorkManager's network callbacks hear of
 * a connected network and the main looper runs, until [done] (30 s at most).
 */
fun runWork(context: Context, done: () -> Boolean) {
    val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
    val capabilities = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        for (capability in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_FOREGROUND)) shadowOf(it).addCapability(capability)
    }
    val network = context.getSystemService(ConnectivityManager::class.java).activeNetwork
    repeat(1500) {
        connectivity.networkCallbacks.toList().forEach { callback ->
            callback.onAvailable(network!!)
            callback.onCapabilitiesChanged(network, capabilities)
        }
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("The work did not end.")
}

/**
 * A WorkManager of the test's own, with an executor of its own, so that enqueued work really runs
 * (WorkManager.initialize keeps the first instance any test class made in this JVM). The screens'
 * view models, too, are made with this test's Application: AndroidViewModelFactory keeps the first
 * one it was given in a static, whose weather.db (an earlier test's) the view models would open.
 */
fun runningWorkManager(context: Context) {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().setExecutor(Executors.newFixedThreadPool(4)).build()))
}

/**
 * [runningWorkManager], with the notice read, the app-update check (a store page) just done and the
 * bundled address rows loaded, as the worker tests' main screens start.
 */
fun runningWorkManagerWithAddresses(context: Context) {
    runningWorkManager(context)
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("record_notice_version", 88)
        .putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
    runBlocking(Dispatchers.IO) { AddressUpdater.update(context) }
}

/**
 * After such a test: its work cancelled and ended (a worker still running would open this test's
 * weather.db again for the next test), and WorkManager and the database singletons let go.
 */
fun releaseWorkAndDatabases(context: Context) {
    val workManager = WorkManagerImpl.getInstance(context)
    workManager.cancelAllWork().result.get()
    (workManager.configuration.executor as ExecutorService).run {
        shutdown()
        awaitTermination(60, TimeUnit.SECONDS)
    }
    WorkManagerImpl.setDelegate(null)
    FavoriteDatabase.INSTANCE?.close()
    FavoriteDatabase.INSTANCE = null
    WeatherDatabase.INSTANCE?.close()
    WeatherDatabase.INSTANCE = null
}

/**
 * The main screen as the launcher starts it, once its start-up body has set up the favorite and
 * bottom buttons (it may first load the address data on the IO dispatcher): a tap before that is
 * lost.
 */
fun startMainActivity(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (activity.bottomButtons.size() == 4) return activity
        Thread.sleep(25)
    }
    error("The main screen did not finish its start.")
}
