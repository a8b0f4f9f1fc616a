/*
 * Global settings kept in SharedPreferences; each read or assignment goes straight to the stored
 * value.
 */
package com.pelralia.yonghuitv.model

object SPKey {
    var TOKEN by "token".delegate("")
    var SELECTED_GROUP_ID by "selectedGroupId".delegate("")
    var USERNAME by "username".delegate("")

    var ignoreUpdate by "ignoreUpdate".delegate(false)

}
