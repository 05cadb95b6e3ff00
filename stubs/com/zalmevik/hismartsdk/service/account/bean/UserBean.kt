// Stands in for the maker's cloud SDK: the signed-in user's profile. An empty field in modifyUserInfo leaves it unchanged.
package com.zalmevik.hismartsdk.service.account.bean

data class UserBean(
    var nickName: String = "",
    var userPicUrl: String = ""
)
