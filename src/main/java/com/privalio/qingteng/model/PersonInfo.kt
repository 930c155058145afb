package com.privalio.qingteng.model

/**
 * The answer of /mine/home: the user, the account's bean and coupon counts, and the option rows of
 * the account page.
 */
data class PersonInfo(
    val userInfo: UserInfo?,
    val userAccountInfo: UserAccountInfo?,
    val listData: List<SettingsDataDetail>?
)
