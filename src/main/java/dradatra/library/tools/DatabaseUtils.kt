package dradatra.library.tools

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

object DatabaseUtils {
    val log = Log("DatabaseUtils")
    val BACKUP_DIRECTORY: String = Environment.DIRECTORY_DOWNLOADS

    /**
     * [selection]의 조건에 맞는 첫 번째 파일의 uri를 반환한다.
     */
    fun ContentResolver.getPrevFileUri(
        selection: String,
        selectionArgs: Array<String>
    ): Uri? {
        // Uses the general "external" Files collection so a non-media file can match, and the
        // returned uri is built on that same collection.
        val collection = MediaStore.Files.getContentUri("external")
        query(
            collection,
            arrayOf(MediaStore.MediaColumns._ID),
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.count > 0 && cursor.moveToFirst()) {
                // Index 0 is _ID, the only projected column.
                val fileId = cursor.getLong(0)
                return ContentUris.withAppendedId(collection, fileId)
            }
        }
        return null
    }
}
