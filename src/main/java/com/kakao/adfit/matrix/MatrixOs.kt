/*
 * Converts operating system details to and from JSON. fromJson and toJson use the same five keys,
 * with kernelVersion stored under "kernel_version".
 */
package com.kakao.adfit.matrix

import com.kakao.adfit.exposure.readBoolean
import com.kakao.adfit.exposure.readString

import org.json.JSONObject

/**
 * Represents the JSON object for describing the operating system.
 */
internal data class MatrixOs(
    var name: String?,
    var version: String?,
    var build: String?,
    var kernelVersion: String?,
    var rooted: Boolean?
) {
    companion object {

        fun fromJson(json: JSONObject): MatrixOs {
            return MatrixOs(
                name = json.readString("name"),
                version = json.readString("version"),
                build = json.readString("build"),
                kernelVersion = json.readString("kernel_version"),
                rooted = json.readBoolean("rooted")
            )
        }
    }

    fun toJson(): JSONObject {
        // A putOpt with a null value adds nothing, so absent fields are left out rather than
        // written as JSON null.
        return JSONObject()
            .putOpt("name", name)
            .putOpt("version", version)
            .putOpt("build", build)
            .putOpt("kernel_version", kernelVersion)
            .putOpt("rooted", rooted)
    }
}
