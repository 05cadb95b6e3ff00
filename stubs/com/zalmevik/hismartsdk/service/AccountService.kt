// Stands in for the maker's cloud account service: accounts kept by the local stand-in (aylacloud.CloudStore).
package com.zalmevik.hismartsdk.service

import com.zalmevik.hismartsdk.aylacloud.Account
import com.zalmevik.hismartsdk.aylacloud.CloudState
import com.zalmevik.hismartsdk.aylacloud.HiSmartSdkImpl
import com.zalmevik.hismartsdk.aylacloud.Home
import com.zalmevik.hismartsdk.aylacloud.answer
import com.zalmevik.hismartsdk.aylacloud.fail
import com.zalmevik.hismartsdk.aylacloud.forgetDevicesOf
import com.zalmevik.hismartsdk.service.FailureBean.*
import com.zalmevik.hismartsdk.service.account.bean.UserBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import java.io.File

object AccountService {

    private const val ACTIVATION_MAIL = "Activate your account"
    private const val RESET_MAIL = "Reset your password"

    private fun CloudState.account(email: String): Account = accounts[email.lowercase()] ?: fail(UNKNOWN_ERROR)

    private fun checkPassword(password: String) {
        if (password.length !in 8..40) fail(PASSWORD_RULE_ERROR)
    }

    fun login(account: String, password: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val user = accounts[account.lowercase()]
        if (user == null || user.password != password) fail(ACCOUNT_PASSWORD_IS_NOT_CORRECT_ERROR)
        if (!user.confirmed) fail(ACCOUNT_SHOULD_BE_CONFIRM_ERROR)
        session = user.email
        sessionPassword = password
    }

    /** Makes an account that must be activated with the mailed code, and its home with the default room. */
    fun register(email: String, password: String, nickName: String, extra: String, cb: Callback<Unit>.() -> Unit) =
        answer(cb) {
            val key = email.lowercase()
            if (accounts.containsKey(key)) fail(ACCOUNT_HAS_BEEN_REGISTER)
            checkPassword(password)
            val home = Home(newId(), key)
            home.rooms.add(RoomBean("1", "Default room", home.homeId, "1"))
            homes[home.homeId] = home
            accounts[key] = Account(key, password, nickName, homeId = home.homeId, activationCode = mail(key, ACTIVATION_MAIL))
        }

    fun activation(code: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val user = accounts.values.find { !it.confirmed && it.activationCode == code } ?: fail(VERIFICATION_CODE_IS_INVALID_ERROR)
        user.confirmed = true
        user.activationCode = ""
    }

    fun resendActivationEmail(email: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val user = account(email)
        if (user.confirmed) fail(ACCOUNT_HAS_BEEN_CONFIRM)
        user.activationCode = mail(user.email, ACTIVATION_MAIL)
    }

    fun forgetPassword(email: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val user = account(email)
        if (!user.confirmed) fail(ACCOUNT_SHOULD_BE_CONFIRM_ERROR)
        user.resetCode = mail(user.email, RESET_MAIL)
    }

    /** [email] may be "": the mailed [code] tells the account. */
    fun resetPassword(email: String, code: String, newPwd: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val user = accounts.values.find {
            it.resetCode.isNotEmpty() && it.resetCode == code && (email.isEmpty() || it.email == email.lowercase())
        } ?: fail(VERIFICATION_CODE_IS_INVALID_ERROR)
        checkPassword(newPwd)
        user.password = newPwd
        user.resetCode = ""
    }

    fun changePassword(oldPwd: String, newPwd: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val user = signedIn()
        if (user.password != oldPwd) fail(ACCOUNT_PASSWORD_IS_NOT_CORRECT_ERROR)
        checkPassword(newPwd)
        user.password = newPwd
        sessionPassword = newPwd
    }

    fun logout(cb: Callback<Unit>.() -> Unit) = answer(cb) {
        session = ""
        sessionPassword = ""
    }

    fun deleteAccount(cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val user = signedIn()
        if (user.password != sessionPassword) fail(PASSWORD_BEEN_CHANGED)
        if (user.userPicUrl.isNotEmpty()) File(user.userPicUrl).delete()
        forgetDevicesOf(user.email)
        homes.remove(user.homeId)
        accounts.remove(user.email)
        session = ""
        sessionPassword = ""
    }

    /** Only the non-empty fields of [user] change. */
    fun modifyUserInfo(user: UserBean, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val me = signedIn()
        if (user.nickName.isNotEmpty()) me.nickName = user.nickName
        if (user.userPicUrl.isNotEmpty()) me.userPicUrl = user.userPicUrl
    }

    /** Keeps a copy of [file] among the stand-in's files; the copy's path becomes the user's userPicUrl. */
    fun uploadAvatar(file: File, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val me = signedIn()
        val copy = File(HiSmartSdkImpl.application.filesDir, "hismartsdk/avatars/${newId()}.${file.extension.ifEmpty { "png" }}")
        file.copyTo(copy)
        if (me.userPicUrl.isNotEmpty()) File(me.userPicUrl).delete()
        me.userPicUrl = copy.absolutePath
    }

    fun getUserInfo(cb: Callback<UserBean>.() -> Unit) = answer(cb) {
        val me = signedIn()
        UserBean(me.nickName, me.userPicUrl)
    }
}
