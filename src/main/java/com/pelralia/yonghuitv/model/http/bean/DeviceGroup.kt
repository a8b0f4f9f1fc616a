/*
 * Response shape listing device groups, each with name, count and id.
 */
package com.pelralia.yonghuitv.model.http.bean

class DeviceGroup(
    val deviceGroups: List<Group>
) {
    class Group(
        val groupName: String,
        val count: Int,
        val id:String
    )
}
