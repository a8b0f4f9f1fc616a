/*
 * Carries the version name and APK URL from the update feed and tells whether that version is
 * newer than 1.0.8.
 */
package com.pelralia.yonghuitv.model.update

data class UpdateInfo(
    var versionName: String = "",
    var url: String = ""
) {
    fun needUpdate(): Boolean {
        // Compared part by part as numbers, so 1.0.10 is newer than 1.0.8.
        val parts = versionName.split(".").map { it.toIntOrNull() ?: 0 }
        val current = "1.0.8".split(".").map { it.toInt() }
        for (i in 0 until maxOf(parts.size, current.size)) {
            val difference = parts.getOrElse(i) { 0 } - current.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }
}
