/*
 * Merges a weather warning, a typhoon list, living indexes and dust readings into one ordered list
 * of alerts for display. Each input is a LiveData source of a MediatorLiveData. When any one of
 * them emits, createUi runs with the new value and the latest values of the others. createUi first
 * writes string codes into numbered slots of alertSources, then reads the slots back in slot order
 * to build Alert objects, keeping only those that pass level thresholds. Living indexes and dust
 * are loaded per favourite, so they only flow once favoriteId is set, and slots persist between
 * calls.
 */
package dradatra.weather.lab

import android.app.Application
import android.util.SparseArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import dradatra.library.tools.Log
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getHourOfDay
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.numberOnly
import dradatra.weather.R
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.LivingIndex
import dradatra.weather.database.weather.Typhoon
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.util.toAirPollutionState

class MainAlertViewModel(application: Application) : AndroidViewModel(application) {
    val log = Log("MainAlertViewModel")

    // Slots: 0 warning, 1 typhoon, 2-4 pollen, 5 ultraviolet, 6-8 dust
    val alertSources = SparseArray<String>()
    /**
     * Holds the rebuilt alert list; each rebuild replaces the whole value.
     */
    val _alerts: MediatorLiveData<List<Alert>>

    /**
     * Id passed to the living-index and dust queries; changing it swaps both queries through
     * switchMap.
     */
    val favoriteId = MutableLiveData<Int>()
    /**
     * Text for slot 0; setting null removes the warning alert on the next rebuild.
     */
    val warningAlert = MutableLiveData<String?>()
    /**
     * Minimum level for PM10 and PM2.5 alerts, also passed to Dust.updateLevel; while it is null
     * no dust or ozone alerts are built.
     */
    val fineDustStandard = MutableLiveData<Int>()

    init {
        val database = WeatherDatabase.getInstance(application)

        val typhoons = database.typhoonDao().getAll()

        val livingIndexes = favoriteId.switchMap {
            database.livingIndexDaoDao().getAll(it)
        }

        val dust = favoriteId.switchMap {
            database.dustDao().getDust(it)
        }

        // Each handler passes its fresh value in its own position and reads the rest from .value,
        // which stays null until that source first emits.
        _alerts = MediatorLiveData<List<Alert>>().also { mediator ->
            mediator.addSource(warningAlert) {
                createUi(mediator, this, it, typhoons.value, livingIndexes.value, dust.value, fineDustStandard.value)
            }

            mediator.addSource(typhoons) {
                createUi(mediator, this, warningAlert.value, it, livingIndexes.value, dust.value, fineDustStandard.value)
            }

            mediator.addSource(livingIndexes) {
                createUi(mediator, this, warningAlert.value, typhoons.value, it, dust.value, fineDustStandard.value)
            }

            mediator.addSource(dust) {
                createUi(mediator, this, warningAlert.value, typhoons.value, livingIndexes.value, it, fineDustStandard.value)
            }

            mediator.addSource(fineDustStandard) {
                createUi(mediator, this, warningAlert.value, typhoons.value, livingIndexes.value, dust.value, it)
            }
        }
    }

    /**
     * These values match Alert.levelBackground, where 0 to 3 get their own drawable and every
     * other level gets purple.
     */
    private companion object {
        // Alert levels, lowest first
        const val LEVEL_VERY_LOW = 0
        const val LEVEL_LOW = 1
        const val LEVEL_NORMAL = 2
        const val LEVEL_HIGH = 3
        const val LEVEL_VERY_HIGH = 4
        const val LEVEL_DANGER = 5

        fun createUi(
            liveData: MutableLiveData<List<Alert>>,
            viewModel: MainAlertViewModel,
            warningAlert: String?,
            typhoons: List<Typhoon>?,
            livingIndexes: List<LivingIndex>?,
            dust: Dust?,
            standard: Int?
        ) {
            // Slots are removed before being refilled so an input that now yields nothing drops
            // its old alert; slot 0 is cleared on every call, the others only when their input is
            // non-null, so a null input keeps its earlier slots.
            viewModel.alertSources.run {
                remove(0)
                warningAlert?.let { put(0, it) }

                typhoons?.let {
                    remove(1)
                    if (it.isNotEmpty()) {
                        // Duplicate names collapse to one and are sorted, so the joined numbers
                        // come out in a stable order.
                        val names = it.distinctBy { typhoon -> typhoon.name }.map { typhoon -> typhoon.name }.sorted()

                        // Names without the depression marker count as typhoons, and only their
                        // first space-separated word goes to numberOnly.
                        val typhoonNumbers = names.filterNot { name -> name.contains("열대저압부") }
                            .map { name ->
                                name.split(" ").first()
                                    .numberOnly()
                            }

                        // Depression names go to numberOnly whole.
                        val depressionNumbers = names.filter { name -> name.contains("열대저압부") }
                            .map { name -> name.numberOnly() }

                        val texts = ArrayList<String>()
                        if (typhoonNumbers.isNotEmpty()) {
                            texts.add("태풍 ${typhoonNumbers.joinToString()}호")
                        }
                        if (depressionNumbers.isNotEmpty()) {
                            texts.add("TD ${depressionNumbers.joinToString()}호")
                        }

                        // When both groups exist they join as two parts separated by " / "; an
                        // empty list leaves slot 1 removed.
                        put(1, texts.joinToString(" / "))
                    }
                }

                livingIndexes?.let {
                    // Slot 5 is cleared here too because the ultraviolet value comes from the same
                    // list.
                    listOf(2, 3, 4, 5).forEach { slot -> remove(slot) }
                    if (it.isNotEmpty()) {
                        // Living index types: 200 oak, 201 pine, 202 weed pollen, 100 ultraviolet
                        it.addPollen(viewModel, 200, 2)
                        it.addPollen(viewModel, 201, 3)
                        it.addPollen(viewModel, 202, 4)

                        it.find { index ->
                            index.type == 100
                        }?.let { index ->
                            if ((6 until 18).contains(index.time?.getHourOfDay())) {
                                // Example: a raw value of 9 falls in 8..10 and is stored as "3",
                                // which later shows as LEVEL_HIGH; a raw 7 is stored as "2" and
                                // shows nothing.
                                put(5, (if (index.value.toInt() < 3) {
                                    0
                                } else if ((3..5).contains(index.value.toInt())) {
                                    1
                                } else if ((6..7).contains(index.value.toInt())) {
                                    2
                                } else if ((8..10).contains(index.value.toInt())) {
                                    3
                                } else {
                                    4
                                }).toString())
                            }
                        }
                    }
                }

                dust?.let {
                    // Slots 6 to 8 are refreshed only when both dust and the standard are known;
                    // otherwise they keep their earlier values.
                    standard?.let { standard ->
                        listOf(6, 7, 8).forEach { remove(it) }
                        // Called before the three level fields are read into the slots.
                        dust.updateLevel(standard, false)
                        put(6, dust.pm10Level.toString())
                        put(7, dust.pm25Level.toString())
                        put(8, dust.o3Level.toString())
                    }
                }
            }

            // Warning and typhoon alerts come first and keep the default level -1, so they get the
            // purple background.
            val list = ArrayList<Alert>().also { list ->
                list.addAll(viewModel.alertSources.get(0)?.let { listOf(Alert(it, 0)) } ?: emptyList())
                list.addAll(viewModel.alertSources.get(1)?.let { listOf(Alert(it, 1)) } ?: emptyList())
            }

            list.addAll(ArrayList<Alert>().apply {
                // Lazy, so the application is fetched only when an alert is actually built.
                val context by lazy { viewModel.getApplication<Application>() }
                // Both lambdas index by the stored value; pollen slots hold 0 to 3 and the
                // ultraviolet slot 0 to 4, so the index stays within the five entries.
                val pollenState by lazy { { i: Int -> arrayOf(R.string.pollen_state_0, R.string.pollen_state_1, R.string.pollen_state_2, R.string.pollen_state_3, R.string.pollen_state_4)[i] } }
                val newLevel by lazy { { i: Int -> arrayOf(LEVEL_VERY_LOW, LEVEL_LOW, LEVEL_NORMAL, LEVEL_HIGH, LEVEL_VERY_HIGH)[i] } }

                viewModel.alertSources.get(2)?.let {
                    val value = it.toInt()
                    // Oak shows from 2: a stored "2" gives LEVEL_NORMAL with pollen_state_2; since
                    // addPollen caps values at 3, pine and weed below only show at 3.
                    if (value >= 2) {
                        add(Alert(context.getString(R.string.pollen_oak), 2, newLevel(value), context.getString(pollenState(value))))
                    }
                }

                viewModel.alertSources.get(3)?.let {
                    val value = it.toInt()
                    if (value >= 3) {
                        add(Alert(context.getString(R.string.pollen_pine), 3, newLevel(value), context.getString(pollenState(value))))
                    }
                }

                viewModel.alertSources.get(4)?.let {
                    val value = it.toInt()
                    if (value >= 3) {
                        add(Alert(context.getString(R.string.pollen_weed), 4, newLevel(value), context.getString(pollenState(value))))
                    }
                }

                viewModel.alertSources.get(5)?.let {
                    val value = it.toInt()
                    if (value >= 3) {
                        // Ultraviolet reuses the pollen state strings for its description.
                        add(Alert(context.getString(R.string.ultraviolet_index), 5, newLevel(value), context.getString(pollenState(value))))
                    }
                }
            })

            standard?.let { standard ->
                list.addAll(ArrayList<Alert>().apply {
                    val context by lazy { viewModel.getApplication<Application>() }
                    val minLevel by lazy { standard }
                    // Levels outside 0 to 5 map to -1.
                    val airLevel by lazy { { level: Int ->
                        when (level) {
                            0 -> LEVEL_VERY_LOW
                            1 -> LEVEL_LOW
                            2 -> LEVEL_NORMAL
                            3 -> LEVEL_HIGH
                            4 -> LEVEL_VERY_HIGH
                            5 -> LEVEL_DANGER
                            else -> -1
                        }
                    } }

                    viewModel.alertSources.get(6)?.let {
                        val pm10 = it.toInt()
                        // Example: with standard 2, a PM10 level of 3 shows with LEVEL_HIGH, while
                        // a PM2.5 level of 1 is hidden.
                        if (pm10 >= minLevel) {
                            add(Alert(context.getString(R.string.fine_dust), 6, airLevel(pm10), context.getString(pm10.toAirPollutionState())))
                        }
                    }

                    viewModel.alertSources.get(7)?.let {
                        val pm25 = it.toInt()
                        if (pm25 >= minLevel) {
                            add(Alert(context.getString(R.string.ultra_fine_particles), 7, airLevel(pm25), context.getString(pm25.toAirPollutionState())))
                        }
                    }

                    viewModel.alertSources.get(8)?.let {
                        val o3 = it.toInt()
                        // Ozone uses a fixed threshold of 3, whatever the standard.
                        if (o3 >= 3) {
                            add(Alert(context.getString(R.string.ozone), 8, airLevel(o3), context.getString(o3.toAirPollutionState())))
                        }
                    }
                })
            }

            // Assigned directly; mediator callbacks run on the main thread, where setting a
            // LiveData value is allowed.
            liveData.value = list
        }

        /**
         * Stores a capped pollen level for the first index of the given type, but only if it is
         * dated today.
         */
        fun List<LivingIndex>.addPollen(viewModel: MainAlertViewModel, type: Int, slot: Int) {
            find {
                it.type == type
            }?.let {
                // The index's time and the current time from getKstCalendar are both passed
                // through copyUntilDate before comparing, so only entries with matching dates are
                // stored.
                if (getKstCalendar().copyUntilDate() == it.time?.copyUntilDate()) {
                    // Values 0 to 2 are kept and any other value becomes 3, so a raw 5 is stored
                    // as "3".
                    viewModel.alertSources.put(slot, when (it.value.toInt()) {
                        0 -> 0
                        1 -> 1
                        2 -> 2
                        else -> 3
                    }.toString())
                }
            }
        }
    }

    /**
     * One display row; index is the slot it came from, and level stays -1 when no level applies.
     */
    class Alert(
        val title: String,
        val index: Int,
        val level: Int = -1,
        val description: String? = null
    ) {
        /**
         * Levels 0 to 3 pick their own drawable; -1, 4 and 5 all fall to purple.
         */
        val levelBackground: Int
            get() = when (level) {
                0 -> R.drawable.level_rectangle_blue
                1 -> R.drawable.level_rectangle_green_dark
                2 -> R.drawable.level_rectangle_yellow_dark
                3 -> R.drawable.level_rectangle_red_dark
                else -> R.drawable.level_rectangle_purple
            }
    }
}
