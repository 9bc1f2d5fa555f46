package kr.lorlaza.coordinate

import android.content.Context
import androidx.lifecycle.ViewModelLazy
import androidx.preference.PreferenceManager
import androidx.room.Room
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.NetworkRequestCompat
import com.google.android.gms.internal.measurement.zzre
import com.google.android.gms.internal.measurement.zzrg
import com.google.android.gms.measurement.internal.zzbn
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRegistrar
import dradatra.library.tools.Log
import dradatra.weather.R
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.update.DustFigureUpdateWorker
import dradatra.weather.update.LivingIndexUpdateWorker
import dradatra.weather.update.WeatherUpdateWorker
import java.nio.charset.StandardCharsets

class CoordPoint(@JvmField var x: Double, @JvmField var y: Double)
{
    @JvmField var m_imode = 0.0
    @JvmField var m_ds = 0.0
    @JvmField var m_kappa = 0.0
    @JvmField var m_phi = 0.0
    @JvmField var m_omega = 0.0
    @JvmField var m_dz = 0.0
    @JvmField var m_dy = 0.0
    @JvmField var m_dx = 0.0

    init {
        // Region bounds; the instances are not kept
        CoordRect(112500.0, -50000.0, 33500.0, 53000.0)
        CoordRect(146000.0, -50000.0, 54000.0, 58600.0)
        CoordRect(130000.0, 44000.0, 15000.0, 14000.0)
        CoordRect(532500.0, 437500.0, 25000.0, 25000.0)
        CoordRect(625000.0, 412500.0, 25000.0, 25000.0)
        CoordRect(-12500.0, 462500.0, 17500.0, 50000.0)
        CoordRect(112500.0, -50000.0, 33500.0, 53000.0)
        CoordRect(146000.0, -50000.0, 54000.0, 58600.0)
        CoordRect(130000.0, 44000.0, 15000.0, 14000.0)
        CoordRect(532500.0, 437500.0, 25000.0, 25000.0)
        CoordRect(625000.0, 412500.0, 25000.0, 25000.0)
        CoordRect(-12500.0, 462500.0, 17500.0, 50000.0)
    }

    /**
     * Holds no state of its own; the four-number constructor discards its arguments.
     */
    class CoordRect() : zzbn<Any>, ComponentFactory<Any>
    {
        constructor(x: Double, y: Double, dx: Double, dy: Double) : this()

        override fun create(lazy: ViewModelLazy<*>): Any {
            return AnalyticsConnectorRegistrar.zza(lazy)
        }

        /**
         * The unlocked read is the fast path once the database exists.
         */
        fun getInstance(context: Context): WeatherDatabase {
            val database = WeatherDatabase.INSTANCE
            if (database == null) {
                var database1: WeatherDatabase?
                synchronized(this) {
                    // Read again under the lock so two threads that both saw null build the
                    // database only once.
                    database1 = WeatherDatabase.INSTANCE
                    if (database1 == null) {
                        database1 = buildDatabase(context)
                        WeatherDatabase.INSTANCE = database1
                    }
                }
                // Non-null here, because another thread set it or it was just built.
                return database1!!
            }
            return database
        }

        /**
         * Copies into a new list, so changes to the result leave the registrar's components
         * untouched.
         */
        fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
            val list = ArrayList<Component<*>>()
            for (component in registrar.components) {
                list.add(component)
            }
            return list
        }

        override fun zza(): Any {
            zzre.zza.zzb.instance as zzrg
            val booleanValue = zzrg.zza.zzd() as Boolean
            return booleanValue
        }

        companion object {
            @JvmField
            val factory = CoordRect()
            @JvmField
            val secondFactory = CoordRect()

            /**
             * Binary search over newline-separated sorted entries in [bytes] for the
             * dot-joined [labels] starting at [labelIndex]; returns the matching entry or null.
             */
            @JvmStatic
            fun binarySearch(bytes: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
                // low and high are byte offsets, not line numbers; each probe widens to the whole
                // line around the midpoint.
                var low = 0
                var high = bytes.size
                while (low < high) {
                    var lineStartSearch = (low + high) / 2
                    // Walk back to the newline before the probe, or to -1 at the buffer start, so
                    // lineStart is always the first byte of a line.
                    while (lineStartSearch > -1 && bytes[lineStartSearch] != 10.toByte()) {
                        lineStartSearch--
                    }
                    val lineStart = lineStartSearch + 1
                    var lineEndOffset = 1
                    var lineEnd: Int
                    while (true) {
                        // Requires bytes to end with a newline and every line to hold at least one
                        // byte; otherwise this scan runs past the array.
                        lineEnd = lineStart + lineEndOffset
                        if (bytes[lineEnd] == 10.toByte()) {
                            break
                        }
                        lineEndOffset++
                    }
                    val lineLength = lineEnd - lineStart

                    // Labels are compared as if joined with dots, starting at labelIndex; for
                    // labels ["b","c"] the bytes b, '.', c are matched against the line.
                    var currentLabel = labelIndex
                    var expectDot = false
                    var labelByteIndex = 0
                    var byteIndex = 0
                    var compareResult: Int
                    while (true) {
                        val labelByte: Int
                        if (expectDot) {
                            labelByte = 46
                            expectDot = false
                        } else {
                            // Bytes are compared as unsigned values, so bytes above 0x7F sort
                            // after ASCII, as in a byte-wise sorted file.
                            labelByte = labels[currentLabel][labelByteIndex].toInt() and 0xff
                        }
                        compareResult = labelByte - (bytes[lineStart + byteIndex].toInt() and 0xff)
                        if (compareResult != 0) {
                            break
                        }
                        byteIndex++
                        labelByteIndex++
                        if (byteIndex == lineLength) {
                            break
                        }
                        if (labels[currentLabel].size != labelByteIndex) {
                            continue
                        }
                        // The last label is used up; any bytes left in the line are handled by the
                        // length check below.
                        if (currentLabel == labels.size - 1) {
                            break
                        }
                        // labelByteIndex goes to -1 so the dot step's increment leaves it at 0 for
                        // the next label's first byte.
                        currentLabel++
                        labelByteIndex = -1
                        expectDot = true
                    }
                    if (compareResult >= 0) {
                        // The key sorts after this line, so the search resumes just past its
                        // newline.
                        if (compareResult > 0) {
                            low = lineEnd + 1
                            continue
                        }
                        // All compared bytes matched, so the shorter of line and key sorts first.
                        // Example: line "b.c" against labels ["b","c","d"] leaves one key byte
                        // over, so the search moves right.
                        val lineBytesLeft = lineLength - byteIndex
                        var labelBytesLeft = labels[currentLabel].size - labelByteIndex
                        for (index in currentLabel + 1 until labels.size) {
                            labelBytesLeft += labels[index].size
                        }
                        if (labelBytesLeft >= lineBytesLeft) {
                            if (labelBytesLeft <= lineBytesLeft) {
                                // Equal lengths with equal bytes: the whole line is the match,
                                // decoded as UTF-8.
                                return String(bytes, lineStart, lineLength, StandardCharsets.UTF_8)
                            }
                            low = lineEnd + 1
                            continue
                        }
                    }
                    // The key sorts before this line, or the line is longer; the range now ends at
                    // the newline before it.
                    high = lineStartSearch
                }
                // The range is empty, so no entry matches.
                return null
            }

            @JvmStatic
            fun getLog(): Log {
                return WeatherDatabase.`log$delegate`.value as Log
            }

            @JvmStatic
            fun beginUnique(favoriteId: Int, context: Context) {
                // Every request built here waits for a connected network before it runs.
                val constraints = Constraints(
                        NetworkRequestCompat(null),
                        NetworkType.CONNECTED,
                        false,
                        false,
                        false,
                        false,
                        -1L,
                        -1L,
                        LinkedHashSet<Constraints.ContentUriTrigger>().toSet()
                )
                val pairs = arrayOf<Pair<String, Any?>>(
                        Pair("KEY_FAVORITE_ID", favoriteId),
                        Pair("KEY_UPDATE_SOURCE", 0)
                )
                val builder = Data.Builder()
                for (pair in pairs) {
                    builder.put(pair.first, pair.second)
                }
                val data = builder.build()
                // The one-time dust work uses the fixed name without an id, so it stays apart from
                // the per-favorite periodic names.
                val builder1 = OneTimeWorkRequest.Builder(DustFigureUpdateWorker::class.java)
                builder1.workSpec.constraints = constraints
                builder1.workSpec.input = data
                val request = builder1.build()
                // KEEP: while work under this name is still pending, this request is dropped and
                // its favoriteId is ignored.
                WorkManagerImpl.getInstance(
                        context
                )
                        .beginUniqueWork(
                                "DustFigureUpdateWorker",
                                ExistingWorkPolicy.KEEP,
                                request
                        )
                        .enqueue()
            }

            @JvmStatic
            fun beginUnique(context: Context, dustUpdateCondition: Int, favoriteId: Int = -1) {
                val constraints = Constraints(
                        NetworkRequestCompat(null),
                        NetworkType.CONNECTED,
                        false,
                        false,
                        false,
                        false,
                        -1L,
                        -1L,
                        LinkedHashSet<Constraints.ContentUriTrigger>().toSet()
                )
                val pairs = arrayOf<Pair<String, Any?>>(
                        Pair("KEY_FAVORITE_ID", favoriteId),
                        Pair("KEY_DUST_UPDATE_CONDITION", dustUpdateCondition),
                        Pair("KEY_UPDATE_SOURCE", null)
                )
                val builder = Data.Builder()
                for (pair in pairs) {
                    builder.put(pair.first, pair.second)
                }
                val data = builder.build()
                val builder1 = OneTimeWorkRequest.Builder(WeatherUpdateWorker::class.java)
                builder1.workSpec.constraints = constraints
                builder1.workSpec.input = data
                val request = builder1.build()
                // REPLACE cancels any pending weather run under this name so the new inputs take
                // effect.
                WorkManagerImpl.getInstance(
                        context
                )
                        .beginUniqueWork(
                                WeatherUpdateWorker.ONE_TIME_WORK_NAME,
                                ExistingWorkPolicy.REPLACE,
                                request
                        )
                        .enqueue()
            }

            @JvmStatic
            fun buildDatabase(context: Context): WeatherDatabase {
                // applicationContext keeps the database from holding on to an Activity or other
                // short-lived context.
                val connector = Room.databaseBuilder(
                        context.applicationContext,
                        WeatherDatabase::class.java,
                        "weather.db"
                )
                // These steps chain versions 1 through 6; a step left out leaves Room no upgrade
                // path for a database at that version.
                connector.addMigrations(WeatherDatabase.MIGRATION_1_2)
                connector.addMigrations(WeatherDatabase.MIGRATION_2_3)
                connector.addMigrations(WeatherDatabase.MIGRATION_3_4)
                connector.addMigrations(WeatherDatabase.MIGRATION_4_5)
                connector.addMigrations(WeatherDatabase.MIGRATION_5_6)
                return connector.build()
            }

            @JvmStatic
            fun cancelPeriodic(favoriteId: Int, context: Context) {
                // Must match the name built in enqueuePeriodic(favoriteId, context); for
                // favoriteId 7 both use "DustFigureUpdateWorker7".
                val discrepancy = "DustFigureUpdateWorker" + favoriteId
                WorkManagerImpl.getInstance(
                        context
                )
                        .cancelUniqueWork(
                                discrepancy
                        )
            }

            @JvmStatic
            fun enqueuePeriodic(favoriteId: Int, context: Context) {
                // One unique periodic job per favorite, keyed by its id.
                val pendingName = "DustFigureUpdateWorker" + favoriteId
                val constraints = Constraints(
                        NetworkRequestCompat(null),
                        NetworkType.CONNECTED,
                        false,
                        false,
                        false,
                        false,
                        -1L,
                        -1L,
                        LinkedHashSet<Constraints.ContentUriTrigger>().toSet()
                )
                val pairs = arrayOf<Pair<String, Any?>>(
                        Pair("KEY_FAVORITE_ID", favoriteId)
                )
                val builder = Data.Builder()
                for (pair in pairs) {
                    builder.put(pair.first, pair.second)
                }
                val data = builder.build()
                val builder1 = PeriodicWorkRequest.Builder(DustFigureUpdateWorker::class.java, 150L)
                builder1.workSpec.constraints = constraints
                builder1.workSpec.input = data
                val worker = builder1.build()
                WorkManagerImpl.getInstance(
                        context
                )
                        .enqueueUniquePeriodicWork(
                                pendingName,
                                worker
                        )
            }

            @JvmStatic
            fun enqueuePeriodic(context: Context) {
                // The preference is stored as a string index; a missing value falls back to "2".
                val key = context.getString(R.string.update_interval_key)
                val defaultSharedPreferencesName = PreferenceManager.getDefaultSharedPreferencesName(context)
                val interval = context.getSharedPreferences(defaultSharedPreferencesName, Context.MODE_PRIVATE)
                        .getString(key, 2.toString())

                // A non-numeric stored string makes toInt throw, and only "0" through "5" pass the
                // table. Example: "3" gives 180.
                val minute = when (interval?.toInt() ?: 2)
                {
                    0 -> 0

                    1 -> 30
                    2 -> 60
                    3 -> 180
                    4 -> 360
                    5 -> 720
                    else -> throw IllegalStateException("Wrong interval.")
                }

                // Index 0 schedules no periodic work; it runs a single weather update instead.
                if (minute == 0)
                {
                    // favoriteId -1 and dust condition 1, the same inputs the periodic request
                    // below uses.
                    beginUnique(context, 1, -1)
                    return
                }

                val constraints = Constraints(
                        NetworkRequestCompat(null),
                        NetworkType.CONNECTED,
                        false,
                        false,
                        false,
                        false,
                        -1L,
                        -1L,
                        LinkedHashSet<Constraints.ContentUriTrigger>().toSet()
                )
                val pairs = arrayOf<Pair<String, Any?>>(
                        Pair("KEY_FAVORITE_ID", -1),
                        Pair("KEY_DUST_UPDATE_CONDITION", 1)
                )
                val builder = Data.Builder()
                for (pair in pairs) {
                    builder.put(pair.first, pair.second)
                }
                val data = builder.build()
                // The value mapped from the table above is the repeat interval; for example, index
                // 2 gives 60.
                val builder1 = PeriodicWorkRequest.Builder(WeatherUpdateWorker::class.java, minute.toLong())
                builder1.workSpec.constraints = constraints
                builder1.workSpec.input = data
                val worker = builder1.build()
                WorkManagerImpl.getInstance(
                        context
                )
                        .enqueueUniquePeriodicWork(
                                "WeatherUpdateWorker",
                                worker
                        )
            }

            @JvmStatic
            fun beginUnique(context: Context) {
                val constraints = Constraints(
                        NetworkRequestCompat(null),
                        NetworkType.CONNECTED,
                        false,
                        false,
                        false,
                        false,
                        -1L,
                        -1L,
                        LinkedHashSet<Constraints.ContentUriTrigger>().toSet()
                )
                val pairs = arrayOf<Pair<String, Any?>>(
                        Pair("KEY_FAVORITE_ID", -1)
                )
                val builder = Data.Builder()
                for (pair in pairs) {
                    builder.put(pair.first, pair.second)
                }
                val data = builder.build()
                val builder1 = OneTimeWorkRequest.Builder(LivingIndexUpdateWorker::class.java)
                builder1.workSpec.constraints = constraints
                builder1.workSpec.input = data
                val request = builder1.build()
                // REPLACE restarts the living-index update with this latest request.
                WorkManagerImpl.getInstance(
                        context
                )
                        .beginUniqueWork(
                                "LivingIndexUpdateWorker",
                                ExistingWorkPolicy.REPLACE,
                                request
                        )
                        .enqueue()
            }
        }
    }

    /**
     * Only x and y are copied; the m_ fields start at 0.0 in the copy.
     */
    fun clone(): Any {
        return CoordPoint(x, y)
    }
}
