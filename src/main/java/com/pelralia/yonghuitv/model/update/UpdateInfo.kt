package com.pelralia.yonghuitv.model.update

data class UpdateInfo(
    var versionName: String = "",
    var url: String = ""
) {
    fun needUpdate(): Boolean {
        return versionName.compareTo("1.0.8") > 0
    }
}
