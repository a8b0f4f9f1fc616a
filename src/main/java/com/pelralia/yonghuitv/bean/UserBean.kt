/*
 * Data holder with a single field, the user's username.
 */
package com.pelralia.yonghuitv.bean

data class UserBean(
        val username:String
)
