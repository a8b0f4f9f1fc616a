/*
 * Response shape for a user: name, token and phone.
 */
package com.pelralia.yonghuitv.model.http.bean

class UserInfo(
    val name: String,
    val token: String,
    val phone: String
)
