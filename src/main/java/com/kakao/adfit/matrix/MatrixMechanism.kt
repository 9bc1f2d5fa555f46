/*
 * Maps an error mechanism to and from JSON: fromJson reads the "type" and "handled" keys, and
 * toJson writes the two fields back under the same keys.
 */
package com.kakao.adfit.matrix

import com.kakao.adfit.exposure.readBoolean
import com.kakao.adfit.exposure.readString

import org.json.JSONObject

/**
 * Represents the JSON object describing an error mechanism and whether it was handled.
 */
internal data class MatrixMechanism(
    var type: String?,
    var isHandled: Boolean?
) {
    companion object {

        fun fromJson(json: JSONObject): MatrixMechanism {
            return MatrixMechanism(
                type = json.readString("type"),
                isHandled = json.readBoolean("handled")
            )
        }
    }

    fun toJson(): JSONObject {
        // putOpt skips null values, so an unset field leaves its key out of the output.
        return JSONObject()
            .putOpt("type", type)
            .putOpt("handled", isHandled)
    }

    override fun toString(): String {
        return "MatrixMechanism(type=$type, isHandled=$isHandled)"
    }
}
