/*
 * Holds helpers for a weather app and a per-id value lookup. Each ComponentMonitor carries an
 * integer classId, and its zza() uses that id to choose which configuration value to read and
 * cast. The companion object provides fifteen pre-built instances with ids 1 to 15, a factory that
 * validates calendar-item style attributes, and HTTP helpers that drop a response body or test a
 * header name. It also builds the Room database, which getInstance caches in
 * WeatherDatabase.INSTANCE behind a lock so that only one copy is built.
 */
package com.google.firebase.tracing

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LineHeightSpan
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.room.Room
import com.google.android.gms.internal.measurement.zzpc
import com.google.android.gms.internal.measurement.zzpe
import com.google.android.gms.internal.measurement.zzqd
import com.google.android.gms.internal.measurement.zzqf
import com.google.android.gms.internal.measurement.zzqm
import com.google.android.gms.internal.measurement.zzqo
import com.google.android.gms.internal.measurement.zzqp
import com.google.android.gms.internal.measurement.zzqr
import com.google.android.gms.internal.measurement.zzrb
import com.google.android.gms.internal.measurement.zzrd
import com.google.android.gms.internal.measurement.zzrq
import com.google.android.gms.internal.measurement.zzrs
import com.google.android.gms.measurement.internal.zzbn
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.material.R.styleable
import com.google.android.material.resources.MaterialResources
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import kotlin.LazyThreadSafetyMode
import okhttp3.Response
import dradatra.library.tools.Log
import dradatra.weather.R
import dradatra.weather.activity.main.LivingIndexFragment
import dradatra.weather.database.weather.WeatherDatabase

/**
 * The classId is fixed at construction and is the only state zza() reads, so two instances with
 * the same id return values from the same source.
 */
class ComponentMonitor(
    @JvmField val classId: Int
) : zzbn {

    companion object {

        /**
         * Reads through the lazy delegate, so the first call runs its initializer and later calls
         * reuse the same object; the cast throws if the delegate holds something other than a Log.
         */
        @JvmStatic
        fun getLog(): Log = WeatherDatabase.`log$delegate`.value as Log

        @JvmStatic
        fun stripBody(response: Response?): Response? {
            var result = response
            // A null response returns null, and a response without a body comes back as the same
            // instance; only one with a body is rebuilt as a body-less copy through newBuilder.
            if (result?.body != null) {
                result = result.newBuilder().body(null).build()
            }
            return result
        }

        @JvmStatic
        fun create(@StyleRes styleResId: Int, context: Context): ComponentMonitor {
            // A zero resource id can name no style, so it fails with IllegalArgumentException
            // before any attributes are read.
            require(styleResId != 0) {
                "Cannot create a CalendarItemStyle with a styleResId of 0"
            }

            // The TypedArray must be recycled after its last read, which is why recycle sits after
            // the shape lookups and before the checks that may throw.
            val array: TypedArray = context.obtainStyledAttributes(
                styleResId,
                styleable.MaterialCalendarItem
            )

            // Each missing inset attribute defaults to 0, so a style that sets only insetLeft=4px
            // gives Rect(4, 0, 0, 0).
            val left = array.getDimensionPixelOffset(
                styleable.MaterialCalendarItem_android_insetLeft, 0
            )

            val top = array.getDimensionPixelOffset(
                styleable.MaterialCalendarItem_android_insetTop, 0
            )

            val right = array.getDimensionPixelOffset(
                styleable.MaterialCalendarItem_android_insetRight, 0
            )

            val bottom = array.getDimensionPixelOffset(
                styleable.MaterialCalendarItem_android_insetBottom, 0
            )

            val insets = Rect(left, top, right, bottom)

            MaterialResources.getColorStateList(
                context, array,
                styleable.MaterialCalendarItem_itemFillColor
            )

            MaterialResources.getColorStateList(
                context, array,
                styleable.MaterialCalendarItem_itemTextColor
            )

            MaterialResources.getColorStateList(
                context, array,
                styleable.MaterialCalendarItem_itemStrokeColor
            )

            val strokeWidth = array.getDimensionPixelSize(
                styleable.MaterialCalendarItem_itemStrokeWidth, 0
            )

            val shapeAppearanceModel: ShapeAppearanceModel = ShapeAppearanceModel.builder(
                context,
                array.getResourceId(styleable.MaterialCalendarItem_itemShapeAppearance, 0),
                array.getResourceId(
                    styleable.MaterialCalendarItem_itemShapeAppearanceOverlay,
                    0
                )
            ).build()

            array.recycle()

            // Id 16 matches no numbered branch in zza(), so this instance reads the else case.
            val result = ComponentMonitor(16)
            // A negative inset fails with IllegalArgumentException here, after the array has
            // already been recycled.
            require(insets.left >= 0)
            require(insets.top >= 0)
            require(insets.right >= 0)
            require(insets.bottom >= 0)

            return result
        }

        @JvmStatic
        fun isEndToEnd(header: String): Boolean {
            // Matching is case-insensitive across eight hop-by-hop names, so "transfer-encoding"
            // gives false, while "Content-Type" or an empty string gives true.
            return !"Connection".equals(header, ignoreCase = true) &&
                    !"Keep-Alive".equals(header, ignoreCase = true) &&
                    !"Proxy-Authenticate".equals(header, ignoreCase = true) &&
                    !"Proxy-Authorization".equals(header, ignoreCase = true) &&
                    !"TE".equals(header, ignoreCase = true) &&
                    !"Trailers".equals(header, ignoreCase = true) &&
                    !"Transfer-Encoding".equals(header, ignoreCase = true) &&
                    !"Upgrade".equals(header, ignoreCase = true)
        }

        @JvmStatic
        fun buildDatabase(context: Context): WeatherDatabase {
            // Using applicationContext keeps the database from holding a shorter-lived Activity
            // context.
            return Room.databaseBuilder(
                context.applicationContext,
                WeatherDatabase::class.java,
                "weather.db"
            )
                .addMigrations(WeatherDatabase.MIGRATION_1_2)
                .addMigrations(WeatherDatabase.MIGRATION_2_3)
                .addMigrations(WeatherDatabase.MIGRATION_3_4)
                .addMigrations(WeatherDatabase.MIGRATION_4_5)
                .addMigrations(WeatherDatabase.MIGRATION_5_6)
                .build()
        }

        /**
         * These fifteen instances carry ids 1 to 15; zza through `zza$13` match branches 1 to 14
         * of zza(), and `zza$14` (id 15) falls to the else case.
         */
        @JvmField
        val zza = ComponentMonitor(1)

        @JvmField
        val `zza$1` = ComponentMonitor(2)

        @JvmField
        val `zza$2` = ComponentMonitor(3)

        @JvmField
        val `zza$3` = ComponentMonitor(4)

        @JvmField
        val `zza$4` = ComponentMonitor(5)

        @JvmField
        val `zza$5` = ComponentMonitor(6)

        @JvmField
        val `zza$6` = ComponentMonitor(7)

        @JvmField
        val `zza$7` = ComponentMonitor(8)

        @JvmField
        val `zza$8` = ComponentMonitor(9)

        @JvmField
        val `zza$9` = ComponentMonitor(10)

        @JvmField
        val `zza$10` = ComponentMonitor(11)

        @JvmField
        val `zza$11` = ComponentMonitor(12)

        @JvmField
        val `zza$12` = ComponentMonitor(13)

        @JvmField
        val `zza$13` = ComponentMonitor(14)

        @JvmField
        val `zza$14` = ComponentMonitor(15)

    }

    fun getInstance(context: Context): WeatherDatabase {
        // The first null check skips the lock once the database exists; the second check, inside
        // the lock, stops two threads that both saw null from each building a database.
        return WeatherDatabase.INSTANCE ?: synchronized(WeatherDatabase::class.java) {
            WeatherDatabase.INSTANCE ?: buildDatabase(context).also {
                // Storing the result inside the synchronized block makes later callers find it at
                // the first check.
                WeatherDatabase.INSTANCE = it
            }
        }
    }

    fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
        // Copying into a fresh list keeps changes made by the caller out of the registrar's own
        // list; order is kept, and a registrar with no components yields an empty list.
        val components: MutableList<Component<*>> = ArrayList()
        for (component in registrar.components) {
            components.add(component)
        }

        return components
    }

    override fun zza(): Any? {
        // Each branch first reads the listed objects and then returns one value cast to its type:
        // ids 1, 3 and 5 give Long; 2, 4, 7 and 9 narrow a Long to Int, keeping its low 32 bits; 6
        // gives a nullable String; and 8 and 10 to 14 give Boolean. A value of another type makes
        // the cast throw.
        return when (classId) {
            1 -> {
                zzfy.zzbl
                zzqm.zza.get()
                zzqo.zze.zzd() as Long
            }

            2 -> {
                zzfy.zzbl
                zzpc.zza.get()
                (zzpe.zzs.zzd() as Long).toInt()
            }

            3 -> {
                zzfy.zzbl
                zzpc.zza.get()
                zzpe.zzad.zzd() as Long
            }

            4 -> {
                zzfy.zzbl
                zzpc.zza.get()
                (zzpe.zzp.zzd() as Long).toInt()
            }

            5 -> {
                zzfy.zzbl
                zzpc.zza.get()
                zzpe.zzj.zzd() as Long
            }

            6 -> {
                zzfy.zzbl
                zzpc.zza.get()
                zzpe.zzab.zzd() as String?
            }

            7 -> {
                zzfy.zzbl
                zzpc.zza.get()
                (zzpe.zzX.zzd() as Long).toInt()
            }

            8 -> {
                zzfy.zzbl
                zzpc.zza.get()
                zzpe.zzC.zzd() as Boolean
            }

            9 -> {
                zzfy.zzbl
                zzpc.zza.get()
                (zzpe.zzai.zzd() as Long).toInt()
            }

            10 -> {
                zzfy.zzbl
                zzrq.zza.zzb.instance
                zzrs.zza.zzd() as Boolean
            }

            11 -> {
                zzfy.zzbl
                zzrb.zza.zzb.instance
                zzrd.zza.zzd() as Boolean
            }

            12 -> {
                zzfy.zzbl
                zzqp.zza.get()
                zzqr.zza.zzd() as Boolean
            }

            13 -> {
                zzfy.zzbl
                zzqp.zza.get()
                zzqr.zze.zzd() as Boolean
            }

            14 -> {
                zzfy.zzbl
                zzqp.zza.get()
                zzqr.zzd.zzd() as Boolean
            }

            else -> {
                // Any id outside 1 to 14 reaches this case, including 15, the 16 from create, and
                // negative ids, and it returns a Boolean.
                zzqd.zza.zzb.instance
                zzqf.zza.zzd() as Boolean
            }
        }
    }
}
