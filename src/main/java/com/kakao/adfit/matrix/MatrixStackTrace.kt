/*
 * Converts a thread's stack frames to and from a JSON object whose "frames" key holds an array of
 * frame objects. Each frame is passed on to MatrixStackFrame.
 */
package com.kakao.adfit.matrix

import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents the JSON object holding the stack frames of a thread.
 */
internal data class MatrixStackTrace(
    var frames: List<MatrixStackFrame>?
) {
    companion object {

        fun fromJson(json: JSONObject): MatrixStackTrace {
            // A missing "frames" array gives null frames. Entries that are not JSON objects are
            // dropped, so [{...}, 5] gives one frame.
            val frames = json.optJSONArray("frames")
                ?.let { array ->
                    List(array.length()) { i ->
                        array.optJSONObject(i)?.let { MatrixStackFrame.fromJson(it) }
                    }
                        .filterNotNull()
                }

            return MatrixStackTrace(frames)
        }
    }

    fun toJson(): JSONObject {
        // Null frames leave out the key. A null from a frame's toJson is written as JSON null,
        // which keeps positions.
        val frameArray = frames?.let { list ->
            JSONArray().also { array ->
                list.forEach { item ->
                    array.put(item.toJson() ?: JSONObject.NULL)
                }
            }
        }

        return JSONObject()
            .putOpt("frames", frameArray)
    }
}
