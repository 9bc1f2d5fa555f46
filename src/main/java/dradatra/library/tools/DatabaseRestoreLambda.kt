/*
 * Runs a delegated worker while a coroutine in the given scope waits on
 * builder.awaitConstraintsNotMet(spec), stores its result and cancels the worker's future. The
 * caller suspends on that future, turns a cancellation into ConstraintUnsatisfiedException only
 * when a stop reason was stored, and cancels the watcher on every exit.
 */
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
        // The future is created before the watcher launches, so the watcher always has a future to
        // cancel.
        val future = worker.startWork()
        val job = scope.launch {
            // 제약 조건이 깨지면 중단 사유를 기록하고 작업 취소
            internalWorkerState.set(builder.awaitConstraintsNotMet(spec))
            future.cancel(true)
        }
        try {
            return future.await()
        } catch (cancellationException: CancellationException) {
            Logger.get()
                .debug(TAG, "Delegated worker ${worker.javaClass} was cancelled", cancellationException)
            // Example: if the watcher stored 3, stopped is true and the exception carries 3; if
            // cancellation came from elsewhere, the value stays -256 and the original exception is
            // rethrown.
            val stopped = internalWorkerState.get() != -256
            if (future.isCancelled && stopped)
                throw ConstraintTrackingWorker.ConstraintUnsatisfiedException(internalWorkerState.get())
            throw cancellationException
        } catch (throwable: Throwable) {
            Logger.get().debug(TAG, "Delegated worker ${worker.javaClass} threw exception in startWork.", throwable)
            throw throwable
        } finally {
            // Cancelling the watcher on every path keeps it from outliving this call.
            job.cancel()
        }
    }
}
