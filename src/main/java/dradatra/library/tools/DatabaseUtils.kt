/*
 * Copies the app's favorite database files into the cache, drops Room bookkeeping tables from the
 * main copy, and publishes it to the public Downloads folder; restore hands a local backup file to
 * a caller routine. On Android Q and later, backup writes through MediaStore, reusing an entry
 * that getPrevFileUri finds before inserting a new one; older versions copy straight into the
 * public directory. Both paths work on copies in cacheDir and delete them afterwards.
 */
package dradatra.library.tools

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DatabaseUtils {
    val log = Log("DatabaseUtils")
    /**
     * Queries compare RELATIVE_PATH with this value plus a trailing slash, while insert stores it
     * without one.
     */
    val BACKUP_DIRECTORY: String = Environment.DIRECTORY_DOWNLOADS

    /**
     * [selection]의 조건에 맞는 첫 번째 파일의 uri를 반환한다.
     */
    fun ContentResolver.getPrevFileUri(
        selection: String,
        selectionArgs: Array<String>
    ): Uri? {
        val collection = MediaStore.Files.getContentUri("external")
        query(
            collection,
            arrayOf(MediaStore.MediaColumns._ID),
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.count > 0 && cursor.moveToFirst()) {
                // Column 0 is _ID because it is the only projected column; only the first matching
                // row is used.
                val fileId = cursor.getLong(0)
                return ContentUris.withAppendedId(collection, fileId)
            }
        }
        return null
    }

    /**
     * [context]를 사용하여 외부저장소에 [backupFileName]의 이름으로 DB 복사본을 저장한다.
     * 저장 전에 복사본 DB를 [onCleanup]으로 정리한다.
     * @return 성공시 접근 가능한 경로, 실패시 에러 메시지를 반환
     */
    suspend fun backup(context: Context, backupFileName: String, onCleanup: (SQLiteDatabase) -> Unit): String =
        withContext(Dispatchers.IO) {

            // Stays empty if no cache copy matches, so callers get "" rather than a path or error
            // text.
            var result = ""

            // Set only for the database named exactly favorite.db, which must exist before the
            // cleanup step reads this.
            lateinit var equalsFile: File

            //1.1 캐시폴더에 DB 복사
            context.databaseList().forEach { s ->
                if(s.contains("favorite.db")) {
                    // Any name containing favorite.db, such as a -wal or -shm file, is copied too;
                    // copyTo without overwrite fails if a same-named copy is still in cacheDir.
                    context.getDatabasePath(s).copyTo(File(context.cacheDir, s)).let { file ->
                        if("favorite.db" == s) equalsFile = file
                    }
                }
            }

            //1.2 Room이 생성한 메타테이블 drop
            equalsFile.let {
                // Opened read-write on the cache copy, so the caller's cleanup and the drops never
                // touch the live database.
                SQLiteDatabase.openDatabase(it.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
            }.use { db ->
                onCleanup(db)
                // use closes the connection before the loop below reads the file, so the copy is
                // complete on disk.
                db.execSQL("DROP TABLE IF EXISTS room_master_table")
                db.execSQL("DROP TABLE IF EXISTS android_metadata")
            }

            //1.3 db 백업 제외 파일 제거, 남은 db 파일은 저장
            context.cacheDir.listFiles { _, name -> name.contains("favorite.db") }
                ?.forEach { backupFavorite ->
                    if("favorite.db" != backupFavorite.name && backupFavorite.delete()) {
                        // Only a non-main copy that was actually deleted is skipped; one whose
                        // delete returns false goes on to be saved.
                        return@forEach
                    }

                    //3.2 파일 저장
                    //new API
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val resolver = context.contentResolver
                        // Looks first for a case-insensitive exact name in Download/, then for any
                        // name containing backupFileName, e.g. old_backup.db for backup.db; a
                        // found entry is marked pending, otherwise a new pending entry is
                        // inserted.
                        val imageUri = //4.2 업데이트 or 새로 추가
                            (resolver.getPrevFileUri(
                                MediaStore.MediaColumns.DISPLAY_NAME + "=? COLLATE NOCASE AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                                arrayOf(backupFileName, "$BACKUP_DIRECTORY/")
                            ) ?: resolver.getPrevFileUri(
                                MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                                arrayOf("%$backupFileName%", "$BACKUP_DIRECTORY/")
                            ))?.also { prevUri ->
                                resolver.update(prevUri, ContentValues().apply {
                                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                                }, null, null)
                            } ?: resolver.insert(
                                MediaStore.Files.getContentUri("external"),
                                ContentValues().apply {
                                    put(MediaStore.MediaColumns.DISPLAY_NAME, backupFileName)
                                    put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.sqlite3")
                                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                                    put(MediaStore.MediaColumns.RELATIVE_PATH, BACKUP_DIRECTORY)
                                })

                        if (imageUri == null) {
                            result = "Fail to insert new file"
                        } else {
                            // Mode "wt" truncates, so a shorter backup leaves no bytes of the
                            // previous file; if no stream opens, nothing is written but pending is
                            // still cleared.
                            resolver.openOutputStream(imageUri, "wt")?.use { outputStream ->
                                val fileInputStream = FileInputStream(backupFavorite)
                                fileInputStream.use { inputStream ->
                                    inputStream.copyTo(outputStream)
                                }
                            }

                            resolver.update(imageUri, ContentValues().apply {
                                put(MediaStore.MediaColumns.IS_PENDING, 0)
                            }, null, null)

                            // Builds "/" + relative path + name, e.g. "Download/" and "backup.db"
                            // give "/Download/backup.db".
                            result = resolver.query(imageUri, arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
                                ?.use { cursor ->
                                    if(cursor.count > 0 && cursor.moveToFirst()) {
                                        "/" + cursor.getString(0) + cursor.getString(1)
                                    } else null
                                } ?: "Fail to query file path"
                        }

                        //old API
                    } else {
                        Environment.getExternalStoragePublicDirectory(BACKUP_DIRECTORY).let { downloadDir ->
                            File(downloadDir, backupFileName).let { fileToDownload ->
                                backupFavorite.copyTo(fileToDownload, overwrite = true)
                                result = fileToDownload.absolutePath
                            }
                        }
                    }

                    //공통 - 캐시폴더 정리
                    backupFavorite.delete()
                }

            // With several saved copies, the value from the last one is returned.
            result
        }

    // 외부 저장소의 백업 파일 또는 uri 에서 캐시로 복사한 파일로 복원 실행
    suspend fun restore(
        uri: Uri?,
        context: Context,
        backupFileName: String,
        startRestore: suspend (File) -> Boolean
    ): Boolean {
        val start = System.currentTimeMillis()
        var ret = false
        try {
            // A null uri reads the public Downloads file in place; if it is missing, startRestore
            // is never called and false is returned.
            val tempFile = if (uri == null) {
                val backupFolder = Environment.getExternalStoragePublicDirectory(BACKUP_DIRECTORY)
                val backupFile = File(backupFolder, backupFileName)
                if (backupFile.exists()) backupFile else null
            } else {
                // 원본 파일에서 읽기
                val temp = File(context.cacheDir, backupFileName)
                // temp is returned even if the stream could not be opened and nothing was written.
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
            // Exceptions from copying or from startRestore are logged here and leave ret false.
            log.error("DB 복원 실패", e)
        } finally {
            // 캐시에 복사한 백업 파일 삭제
            if (uri != null) {
                (context.cacheDir.listFiles(FileFilter { it.name.startsWith(backupFileName) }))?.forEach {
                    // Cleanup runs only for uri restores, so the public backup file is never
                    // deleted.
                    it.delete()
                }
            }
        }
        // Logged whether or not the restore succeeded.
        log.info("DB 복원 완료: ${System.currentTimeMillis() - start}ms")
        return ret
    }
}
