package app.text2

import org.json.JSONObject

/**
 * A source of request parameters, which QueryParameterSet merges into one JSON object.
 */
interface DeviceInfoSource {
    suspend fun serializeAsync(): JSONObject
}

/** The permissions reported in the init request, under their keys. */
enum class PermissionType(val permission: String, val key: String) {
    WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "write_external_storage"),
    CAMERA(android.Manifest.permission.CAMERA, "camera")
}

enum class PermissionStatus(val value: String) {
    GRANTED("granted"),
    DENIED("denied")
}
