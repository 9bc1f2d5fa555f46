package dradatra.library.tools

import android.content.Context
import androidx.concurrent.futures.await
import androidx.lifecycle.LiveDataScope
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.impl.workers.TAG
import java.io.File
import java.util.Calendar
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Headers
import dradatra.weather.database.weather.LivingIndex
import dradatra.weather.database.weather.pojo.PollenDay
import dradatra.weather.database.weather.pojo.PollenState
import dradatra.weather.viewmodel.LivingIndexViewModel
import dradatra.weather.viewmodel.WeatherViewModel

object DatabaseRestoreLambda {
    // 위임 워커를 실행하고, 제약 조건 때문에 취소되면 ConstraintUnsatisfiedException 으로 알림
    suspend fun runWorker(
        worker: ListenableWorker,
        builder: Headers.Builder,
        spec: WorkSpec,
        scope: CoroutineScope
    ): ListenableWorker.Result {
        // -256: 아직 중단되지 않은 상태
        val internalWorkerState = AtomicInteger(-256)
        val future = worker.startWork()
        val job = scope.launch {
            // 제약 조건이 깨지면 중단 사유를 기록하고 작업 취소
            internalWorkerState.set(builder.awaitConstraintsNotMet(spec))
            // The reason is stored before the cancel, so the catch block already sees a value
            // other than -256 when the cancellation arrives.
            future.cancel(true)
        }
        try {
            return future.await()
        } catch (cancellationException: CancellationException) {
            Logger.get()
                .debug(TAG, "Delegated worker ${worker.javaClass} was cancelled", cancellationException)
            val stopped = internalWorkerState.get() != -256
            // A cancelled future alone is not enough. Only when the watcher also recorded a reason
            // does the exception become ConstraintUnsatisfiedException; any other cancellation is
            // rethrown unchanged.
            if (future.isCancelled && stopped)
                throw ConstraintTrackingWorker.ConstraintUnsatisfiedException(internalWorkerState.get())
            throw cancellationException
        } catch (throwable: Throwable) {
            Logger.get().debug(TAG, "Delegated worker ${worker.javaClass} threw exception in startWork.", throwable)
            throw throwable
        } finally {
            // The watcher is cancelled on every exit path, including success, so it cannot cancel
            // a future that has already finished.
            job.cancel()
        }
    }

    suspend fun emitPollen(impl: LiveDataScope<List<Any>>, result: List<LivingIndex>, model: LivingIndexViewModel, toGrade: (Int) -> Int, typeName: (Int) -> String, context: Context) {
        if (result.isNotEmpty()) {
            val start = System.currentTimeMillis()
            // Header words are found by Calendar equality, so a result time must equal one of
            // these day values exactly. Otherwise the date is shown with DATE_FORMAT and no word.
            val currentDate = getKstCalendar().copyUntilDate()
            val yesterday = currentDate.copy().apply { add(Calendar.DAY_OF_MONTH, -1) }
            val today = currentDate
            val tomorrow = currentDate.copy().apply { add(Calendar.DAY_OF_MONTH, 1) }
            val afterTomorrow = currentDate.copy().apply { add(Calendar.DAY_OF_MONTH, 2) }
            val threeDaysLater = currentDate.copy().apply { add(Calendar.DAY_OF_MONTH, 3) }

            // 보여지는 날짜에 대한 명칭 맵(오늘, 내일, 모레)
            val calendarDateWordMap = mapOf(
                yesterday to model.yesterdayWord,
                today to model.todayWord,
                tomorrow to model.tomorrowWord,
                afterTomorrow to model.dayAfterTomorrowWord,
                threeDaysLater to model.threeDaysFromTodayWord,
            )

            // 결과 데이터에 사용되는 날짜
            val sortedAllDateList = result.map { it.time }.distinct().sorted()
            // 날짜가 3일치인지 여부
            val isMorning = sortedAllDateList.size == 3

            // 날짜 데이터에 오늘, 내일 명칭 붙임
            val dayString = sortedAllDateList.map { calendar ->
                calendarDateWordMap[calendar]?.let { word -> String.format("%s %s", WeatherViewModel.DAY_FORMAT.format(calendar.time), word) } ?: WeatherViewModel.DATE_FORMAT.format(calendar.time)
            }

            val pollenContainer = mutableListOf<Any>()
            pollenContainer.add(PollenDay(dayString))
            // 꽃가루 종류 코드
            val pollenTypeMapKeys = listOf(200, 201, 202)
            for (type in pollenTypeMapKeys) {
                val filteredItems = result.filter { it.type == type }
                // Types with no items get no row, and codes other than 200–202 are ignored.
                if (filteredItems.isNotEmpty()) {
                    val pollenList = mutableListOf<Pair<String, Int>?>()
                    // Each type gets one slot per header date, in the same order. A date with no
                    // item gets a null slot.
                    sortedAllDateList.forEach { date ->
                        val item = filteredItems.firstOrNull { it.time == date }
                        item?.let {
                            val grade = toGrade(item.value.toInt())
                            val source = model.states[grade]?.let(context::getString)
                            val color = model.backgrounds[grade]

                            if (source != null && color != null) {
                                pollenList.add(source to color)
                            }
                        } ?: run {
                            pollenList.add(null)
                        }
                    }

                    val text = typeName(type)
                    pollenContainer.add(PollenState(text, isMorning, pollenList))
                }
            }
            // The time is logged in seconds, so 250 ms prints as 0.25.
            model.log.info("${(System.currentTimeMillis() - start) / 1000.0}초 꽃가루 정보 생성 완료")
            impl.emit(pollenContainer)
        } else {
            impl.emit(emptyList())
        }
    }
}
