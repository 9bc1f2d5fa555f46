package dradatra.library.tools

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.concurrent.futures.await
import androidx.lifecycle.LiveDataScope
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.impl.workers.TAG
import java.io.File
import java.io.FileFilter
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
    // 외부 저장소의 백업 파일 또는 uri 에서 캐시로 복사한 파일로 복원 실행
    suspend fun restoreBackup(
        uri: Uri?,
        context: Context,
        backupFileName: String,
        startRestore: suspend (File) -> Boolean
    ): Boolean {
        val start = System.currentTimeMillis()
        var ret = false
        try {
            val tempFile = if (uri == null) {
                val backupFolder = Environment.getExternalStoragePublicDirectory(DatabaseUtils.BACKUP_DIRECTORY)
                val backupFile = File(backupFolder, backupFileName)
                // A missing backup file gives null, so startRestore is not called and the result
                // stays false.
                if (backupFile.exists()) backupFile else null
            } else {
                // 원본 파일에서 읽기
                val temp = File(context.cacheDir, backupFileName)
                context.contentResolver.openInputStream(uri)?.use { input ->
                    // 임시 파일로 DB 저장
                    temp.outputStream().use { input.copyTo(it) }
                }
                temp
            }
            tempFile?.let {
                ret = startRestore.invoke(it)
            }
        } catch (e: Exception) {
            // A failure in the copy or in startRestore is only logged, and the method returns
            // false.
            DatabaseUtils.log.error("DB 복원 실패", e)
        } finally {
            // 캐시에 복사한 백업 파일 삭제
            if (uri != null) {
                (context.cacheDir.listFiles(FileFilter { it.name.startsWith(backupFileName) }))?.forEach {
                    // Every cache file whose name begins with backupFileName is removed, not only
                    // the copied file. The file in the public backup folder is never deleted.
                    it.delete()
                }
            }
        }
        DatabaseUtils.log.info("DB 복원 완료: ${System.currentTimeMillis() - start}ms")
        return ret
    }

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
}
