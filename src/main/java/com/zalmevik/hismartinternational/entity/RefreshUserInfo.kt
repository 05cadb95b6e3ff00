package com.zalmevik.hismartinternational.entity

//是否刷新用户信息
data class RefreshUserInfo(var isRefresh: Boolean)
