/*
 * Converts a user's id to and from a JSON object under the key "id".
 */
package com.kakao.adfit.matrix

import com.kakao.adfit.exposure.readString

import org.json.JSONObject

/**
 * Represents the JSON object describing a user.
 */
internal data class MatrixUser(
    var id: String?
) {
    companion object {

        fun fromJson(json: JSONObject): MatrixUser {
            return MatrixUser(
                id = json.readString("id")
            )
        }
    }

    fun toJson(): JSONObject {
        // A null id produces an empty JSON object, since putOpt skips null values.
        return JSONObject()
            .putOpt("id", id)
    }
}
