/*
 * Turns one location fix into a stored address id and its text, and passes both to the suspend
 * callback. start() asks for a single high-accuracy update on the main looper. locationCallback
 * handles it in the activity's lifecycle scope. It first tries reverse geocoding with a database
 * id lookup. It falls back to the nearest stored coordinate when that id is not positive or any
 * step throws. A lifecycle observer calls stop() on destroy, so the location request ends with the
 * activity.
 */
package dradatra.weather.activity.address

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.LinkedList
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.weather.database.favorite.Address
import dradatra.weather.database.favorite.FavoriteDatabase

/**
 * The callback runs inside activity.lifecycleScope, so it is cancelled with the activity and may
 * call other suspend functions.
 */
class AddressFinder(private val activity: FragmentActivity, private val callback: suspend (addressId: Int, address: String) -> Unit) {
    private val log = Log(AddressFinder::class.java.simpleName)

    init {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            // Removing updates here means no further location result can launch work for an
            // activity that is going away.
            override fun onDestroy(owner: LifecycleOwner) {
                stop()
            }
        })
    }

    /**
     * Only lastLocation, the newest fix in the batch, is used. A null fix is logged and dropped,
     * so the callback is never invoked for it.
     */
    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val location = locationResult.lastLocation
            if (location == null) {
                log.e { "onLocationResult() - null location." }
                return
            }

            val context = activity.applicationContext

            log.d { "onLocationResult() - ${location.latitude}, ${location.longitude}" }

            activity.lifecycleScope.launch {
                val addressPair = try {
                    val addressPair = withGeocoder(context, location)
                    // An id of zero or below counts as no match and triggers the coordinate
                    // fallback.
                    when (addressPair.first > 0) {
                        true -> addressPair
                        else -> withCoordinate(context, location)
                    }
                } catch (e: Exception) {
                    // Any failure in the geocoder path ends up here, including the two-second
                    // timeout, an empty result list or an address with too few words. The
                    // nearest-coordinate lookup is used instead.
                    log.e { "onLocationResult() - $e" }

                    withCoordinate(context, location)
                }

                callback(addressPair.first, addressPair.second)
            }
        }
    }

    fun start() {
        // An interval of 0 with setMaxUpdates(1) delivers one fix and then ends the request.
        // setWaitForAccurateLocation holds that fix back until an accurate one is available.
        val locationRequest = LocationRequest.Builder(0L).
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).
                setWaitForAccurateLocation(true).
                setMaxUpdates(1).build()
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    fun stop() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * The lazy initializer is unsynchronized, so start() and stop() are expected to be called from
     * one thread.
     */
    val fusedLocationClient: FusedLocationProviderClient by lazy(LazyThreadSafetyMode.NONE) {
        LocationServices.getFusedLocationProviderClient(activity)
    }

    private suspend fun withGeocoder(context: Context, location: Location) = withContext(Dispatchers.IO) {
        // first() throws on an empty list. Only the first address line of that first result is
        // split.
        val address = getAddresses(context, location.latitude, location.longitude).first().getAddressLine(0)

        val splitAddress = LinkedList<String>()
        splitAddress.addAll(address.split(" "))
        // Dropping the first and last words keeps the middle ones. For example, "w1 w2 w3 w4 w5"
        // becomes [w2, w3, w4].
        splitAddress.removeFirst()
        splitAddress.removeLast()

        val dao = FavoriteDatabase.getInstance(context).addressDao()
        var isTwoWordLoc2 = false
        for (twoWordLoc2 in dao.getTwoWordLoc2s()) {
            // This is a substring test of the stored entry against the second remaining word. With
            // the example above it checks whether any stored entry contains "w3".
            if (twoWordLoc2.contains(splitAddress[1])) {
                isTwoWordLoc2 = true
                break
            }
        }

        // Build loc1, loc2 and loc3; loc2 may span two words.
        val addressList = arrayListOf<String>()
        // The two-word case needs at least four remaining words and the other case needs three.
        // Otherwise indexing throws and the caller falls back.
        if (isTwoWordLoc2) {
            addressList.add(splitAddress[0])
            addressList.add(splitAddress[1] + " " + splitAddress[2])
            addressList.add(splitAddress[3])
        } else {
            addressList.add(splitAddress[0])
            addressList.add(splitAddress[1])
            addressList.add(splitAddress[2])
        }

        val addressId = dao.getId(addressList[0], addressList[1], addressList[2])
        val addr = addressList.joinToString(" ")
        log.d { "withGeocoder() - address: $addr, addressId: $addressId, isTwoWordLoc2: $isTwoWordLoc2" }

        return@withContext Pair(addressId, addr)
    }

    /**
     * Scans every stored address and keeps the one with the smallest distanceTo in metres. Because
     * the comparison is strict, the first of equally distant candidates wins.
     */
    private suspend fun withCoordinate(context: Context, location: Location) = withContext(Dispatchers.Default) {
        val start = System.currentTimeMillis()

        // Find the stored address nearest to the given coordinates.
        lateinit var nearest: Address
        var minDistance = Float.MAX_VALUE

        for (candidate in FavoriteDatabase.getInstance(context).addressDao().getAll()) {
            // Only latitude and longitude are set, which is all distanceTo reads.
            val coordinate = Location(String())
            coordinate.latitude = candidate.latitude.toDouble()
            coordinate.longitude = candidate.longitude.toDouble()

            val distance = location.distanceTo(coordinate)
            if (distance < minDistance) {
                minDistance = distance
                nearest = candidate
            }
        }

        val addressText = nearest.loc1 + " " + nearest.loc2 + " " + nearest.loc3
        log.d { "withCoordinate() - address: $addressText, ${start.consumeTime()}" }

        return@withContext Pair(nearest.id, addressText)
    }

    @Suppress("DEPRECATION")
    private suspend fun getAddresses(context: Context, latitude: Double, longitude: Double) = withTimeout(2_000L) {
        suspendCancellableCoroutine<List<android.location.Address>> {
            val geocoder = Geocoder(context, Locale.KOREA)
            // From API 33 the listener delivers results asynchronously. Older versions use the
            // blocking call, which runs on the IO thread chosen by withGeocoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                geocoder.getFromLocation(latitude, longitude, 1, object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: MutableList<android.location.Address>) {
                        it.resume(addresses)
                    }
                })
            } else {
                // A null list is turned into an exception so the caller's catch switches to the
                // coordinate fallback.
                val addresses = geocoder.getFromLocation(latitude, longitude, 1) ?: throw IllegalStateException("Null list.")
                it.resume(addresses)
            }
        }
    }
}
