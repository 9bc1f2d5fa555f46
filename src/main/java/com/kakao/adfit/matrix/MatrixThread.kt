/*
 * Converts a thread's description to and from JSON, with the nested stack trace handled by
 * MatrixStackTrace. The Boolean flags use the keys "daemon", "current" and "crashed" rather than
 * the property names. Every field defaults to null, so MatrixThread() is valid and serializes to
 * an empty object.
 */
package com.kakao.adfit.matrix

import com.kakao.adfit.exposure.readBoolean
import com.kakao.adfit.exposure.readInt
import com.kakao.adfit.exposure.readLong
import com.kakao.adfit.exposure.readString

import org.json.JSONObject

/**
 * Represents the JSON object for describing a thread.
 */
internal data class MatrixThread(
    var id: Long? = null,
    var priority: Int? = null,
    var name: String? = null,
    var state: String? = null,
    var stacktrace: MatrixStackTrace? = null,
    var isDaemon: Boolean? = null,
    var isCurrent: Boolean? = null,
    var isCrashed: Boolean? = null
) {
    companion object {

        fun fromJson(json: JSONObject): MatrixThread {
            // Only a JSON object under "stacktrace" is parsed. A missing key or a non-object value
            // leaves stacktrace null.
            val stackTrace = json.optJSONObject("stacktrace")?.let(MatrixStackTrace.Companion::fromJson)

            return MatrixThread(
                id = json.readLong("id"),
                priority = json.readInt("priority"),
                name = json.readString("name"),
                state = json.readString("state"),
                stacktrace = stackTrace,
                isDaemon = json.readBoolean("daemon"),
                isCurrent = json.readBoolean("current"),
                isCrashed = json.readBoolean("crashed")
            )
        }
    }

    fun toJson(): JSONObject {
        // The nested trace is serialized only when it is set. Null properties leave their keys
        // out.
        return JSONObject()
            .putOpt("id", id)
            .putOpt("priority", priority)
            .putOpt("name", name)
            .putOpt("state", state)
            .putOpt("stacktrace", stacktrace?.toJson())
            .putOpt("daemon", isDaemon)
            .putOpt("current", isCurrent)
            .putOpt("crashed", isCrashed)
    }
}
