/*
 * Shows the signed-in user's profile and lets them change the nickname, replace the avatar, open
 * the password screen, sign out or delete the account. Avatar changes run as a chain: the popup
 * calls takPhoto or chooseAlbums, onActivityResult sends either result to UCrop, the cropped file
 * goes to compression, and compression uploads it and refetches the user info. Sign-out and
 * deletion both end in clearWithGoLogin, which wipes preferences, keeps a few values and restarts
 * at the login screen. The profile values read and written here (nickName, account, avatar, pwd
 * and others) are shared preference-backed properties from baseutils.
 */
package com.zalmevik.hismartinternational.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.GlideEngine
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.appVersion
import com.zalmevik.baseutils.util.avatar
import com.zalmevik.baseutils.util.devSort
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.isNetworkAvailable
import com.zalmevik.baseutils.util.languageType
import com.zalmevik.baseutils.util.launchFirst
import com.zalmevik.baseutils.util.load
import com.zalmevik.baseutils.util.log
import com.zalmevik.baseutils.util.nickName
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.pwd
import com.zalmevik.baseutils.util.setPassWord
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.util.versionCode
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartinternational.R
import com.zalmevik.hismartinternational.entity.RefreshUserInfo
import com.zalmevik.hismartinternational.popupwindow.AvatarPopupWindow
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.account.bean.UserBean
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.utils.MediaStoreCompat
import java.io.File
import kotlinx.android.synthetic.main.activity_personal_info.*
import pers.victor.ext.findColor
import pers.victor.ext.spClearAll
import pers.victor.dramelor.SmartPath
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Acts as its own AvatarListener, so the popup's two choices call back into takPhoto and
 * chooseAlbums.
 */
class PersonalInfoActivity : BaseActivity<BasePresenter>(), AvatarPopupWindow.AvatarListener {

    companion object {
        /**
         * onActivityResult branches on these codes, so they must stay different from each other
         * and from UCrop.REQUEST_CROP.
         */
        private const val REQUEST_CODE_CHOOSE: Int = 23
        private const val REQUEST_CODE_TAKE: Int = 24
    }

    /**
     * Set only inside takPhoto, and a new instance is made for each capture so the
     * REQUEST_CODE_TAKE branch reads that capture's photo uri.
     */
    private lateinit var mMediaStoreCompat: MediaStoreCompat
    private lateinit var avatarPopup: AvatarPopupWindow

    override fun bindLayout(): Int {
        return R.layout.activity_personal_info
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.personal_center))
        // The popup is built once here and reused for every tap on the avatar row.
        avatarPopup = AvatarPopupWindow(this, this)
    }

    override fun initData() {
        tv_username.text = nickName
        tv_email.text = account
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just on create, so an avatar changed elsewhere shows on
        // return; an empty avatar keeps the layout's default image.
        if (avatar.isNotEmpty()) iv_avatar.load(avatar, true, error = R.drawable.ic_head_portrait_s)
    }

    override fun setListeners() {
        click(rl_avatar, rl_username, rl_change_old_pwd, rl_delete_account, btn_sign_out)
    }

    override fun onWidgetsClick(v: View) {
        if (v == rl_avatar) {
            // Anchored to the window's decor view at the bottom with no offset.
            avatarPopup.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        } else if (v == rl_username) {
            HiSmartDialog.Builder(this)
                .setTitle(getString(R.string.change_username))
                .setEditText(nickName)
                .setToast(getString(R.string.user_name_rule))
                .setManualDismiss()
                .setPositiveButtonWithDialog { dialog, it ->
                    if (it.isNotEmpty()) {
                        // Only nickName is filled in, and the dialog is passed along so it closes
                        // only once the server accepts the change.
                        modifyUserInfo(UserBean(nickName = it), dialog)
                    } else {
                        showToast(getString(R.string.empty_name))
                    }
                }
                .create()
                .show()
        } else if (v == rl_change_old_pwd) {
            goActivity(this, "Account_ChangePwdActivity")
        } else if (v == rl_delete_account) {
            // Deletion needs two confirmations in a row, and only the second one's positive button
            // calls deleteAccount.
            HiSmartDialog.Builder(this)
                .setMessage(getString(R.string.delete_account_mark))
                .setPositiveButton(getString(R.string.delete), R.color.red_default) {
                    HiSmartDialog.Builder(this)
                        .setMessage(getString(R.string.delete_account_confirm_again))
                        .setPositiveButton(getString(R.string.delete), R.color.red_default) {
                            deleteAccount()
                        }.create().show()
                }.create().show()
        } else if (v == btn_sign_out) {
            HiSmartDialog.Builder(this)
                    .setMessage(getString(R.string.sign_out_mark))
                    .setPositiveButton(getString(R.string.sign_out), R.color.red_default) {
                        // Checks the network first so an offline sign-out does not clear local
                        // data without telling the server.
                        if (isNetworkAvailable()) exit() else showToast(getString(R.string.check_network))
                    }.create().show()
        }
    }

    private fun exit() {
        showLoadingDialog()
        // On failure the code is only logged and no message is shown, so the user stays signed in
        // on this screen.
        accountService.logout {
            success {
                dismissLoadingDialog()
                clearWithGoLogin(true)
            }
            failure {
                log("LOGOUT TAG", it.code)
                dismissLoadingDialog()
            }
        }
    }

    private fun deleteAccount() {
        showLoadingDialog()
        accountService.deleteAccount {
            success {
                showToast(getString(R.string.delete_account_success))
                clearWithGoLogin(false)
            }
            failure {
                // The loading dialog is dismissed here after the toast; on success
                // clearWithGoLogin dismisses it instead.
                when(it) {
                    FailureBean.PASSWORD_BEEN_CHANGED -> showToast(getString(R.string.error_old_pwd))
                    FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(getString(R.string.timeout))
                    else -> showToast(getString(R.string.delete_failure))
                }
                dismissLoadingDialog()
            }
        }
    }

    /**
     * isSignOut decides what survives the wipe: a sign-out keeps account, password and devSort so
     * the login screen can be prefilled, while a deletion keeps only languageType.
     */
    private fun clearWithGoLogin(isSignOut: Boolean) {
        dismissLoadingDialog()
        val savedAccount = account
        val savedPwd = pwd
        val savedLanguageType = languageType
        val savedDevSort = devSort
        // The values above are read before this clear because afterwards the getters would no
        // longer return them.
        spClearAll()
        launchFirst = false
        // These two are rewritten after every clear, whichever the isSignOut value, so the
        // first-launch flow is skipped and the stored version matches the running app.
        appVersion = versionCode()
        if (isSignOut) {
            account = savedAccount
            setPassWord(savedPwd)
            devSort = savedDevSort
        }
        languageType = savedLanguageType
        // CLEAR_TASK together with NEW_TASK removes every screen of the current task, so Back
        // cannot return to the signed-in screens.
        SmartPath.from(this)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .toPath("Account_LoginActivity")
            .go()
    }

    /**
     * dialog defaults to null so callers without a dialog can still use this; on failure the
     * loading dialog goes away but the edit dialog stays up.
     */
    private fun modifyUserInfo(userBean: UserBean, dialog: HiSmartDialog? = null) {
        showLoadingDialog(false)
        accountService.modifyUserInfo(userBean) {
            success {
                dismissLoadingDialog()
                // An empty nickName means the request changed other fields, so the shown name and
                // the stored one are left alone.
                if (userBean.nickName.isNotEmpty()) {
                    tv_username.text = userBean.nickName
                    nickName = userBean.nickName
                }
                // The event tells other screens to reload the user info.
                postEvent(RefreshUserInfo(true))
                dialog?.dismiss()
            }
            failure {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * 处理头像更改
     */
    override fun takPhoto() {
        // The granted block acts only when the permission it is handed is CAMERA; the second
        // lambda shows the text it receives as a toast.
        requestPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), {
            if (it == Manifest.permission.CAMERA) {
                val albumDirectory =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                // A failed mkdir is only printed, and the capture is still dispatched.
                if (!albumDirectory.exists()) {
                    try {
                        albumDirectory.mkdir()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                mMediaStoreCompat = MediaStoreCompat(this)
                // The authority is built from the package name, so it must match a FileProvider
                // declared for the app or the camera cannot get a writable uri.
                mMediaStoreCompat.setCaptureStrategy(
                    CaptureStrategy(
                        true,
                        "${application.packageName}.fileProvider"
                    )
                )
                mMediaStoreCompat.dispatchCaptureIntent(this, REQUEST_CODE_TAKE)
            }
        }, {
            showToast(it)
        })
    }

    override fun chooseAlbums() {
        requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), {
            // Only the READ_EXTERNAL_STORAGE grant opens the picker, since the picker reads
            // existing images.
            if (it == Manifest.permission.READ_EXTERNAL_STORAGE) {
                // A single image, no in-picker camera, portrait only; the result comes back under
                // REQUEST_CODE_CHOOSE.
                Matisse.from(this)
                    .choose(MimeType.ofImage(), false)
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .capture(false)
                    .forResult(REQUEST_CODE_CHOOSE)
            }
        }, {
            showToast(it)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Anything other than RESULT_OK, such as a cancelled picker, camera or crop, is ignored.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                REQUEST_CODE_CHOOSE -> {
                    // Index 0 is the only entry because the picker allows one selection.
                    val resultUri = Matisse.obtainResult(data)[0]
                    // Both sources crop into the same file in cacheDir, so each new crop
                    // overwrites the previous one; the 16:16 ratio makes it square and the result
                    // is at most 300 by 300.
                    UCrop.of(resultUri, Uri.fromFile(File(cacheDir, "avatar.png")))
                        .withOptions(UCrop.Options().apply {
                            setStatusBarColor(findColor(R.color.white))
                            setToolbarColor(findColor(R.color.white))
                            setToolbarWidgetColor(findColor(R.color.black_default))
                            setHideBottomControls(true)
                        })
                        .withAspectRatio(16f, 16f)
                        .withMaxResultSize(300, 300)
                        .start(this@PersonalInfoActivity)
                }
                REQUEST_CODE_TAKE -> {
                    // A screen the system recreated meanwhile no longer knows the photo's uri.
                    if (!::mMediaStoreCompat.isInitialized) return
                    UCrop.of(
                        mMediaStoreCompat.currentPhotoUri,
                        Uri.fromFile(File(cacheDir, "avatar.png"))
                    )
                        .withOptions(UCrop.Options().apply {
                            setStatusBarColor(findColor(R.color.white))
                            setToolbarColor(findColor(R.color.white))
                            setToolbarWidgetColor(findColor(R.color.black_default))
                            setHideBottomControls(true)
                        })
                        .withAspectRatio(16f, 16f)
                        .withMaxResultSize(300, 300)
                        .start(this@PersonalInfoActivity)
                }
                UCrop.REQUEST_CROP -> {
                    // With RESULT_OK the crop screen is expected to carry an output uri; both
                    // non-null assertions throw if data or the uri is missing.
                    val uri = UCrop.getOutput(data!!)!!
                    compression(uri)
                }
            }
        }
    }

    private fun compression(uri: Uri) {
        // ignoreBy(30) is Luban's size threshold in KB, below which an image is passed through as
        // is.
        Luban.with(this)
            .load(uri)
            .ignoreBy(30)
            .setCompressListener(object: OnCompressListener {
                override fun onStart() {
                    showLoadingDialog()
                }

                override fun onSuccess(file: File) {
                    // Replaces the dialog opened in onStart with the non-cancellable form used
                    // during the upload request.
                    showLoadingDialog(false)
                    accountService.uploadAvatar(file) {
                        success {
                            // The upload response is not used; the new picture url is taken from a
                            // fresh user-info request instead.
                            accountService.getUserInfo {
                                success {
                                    // isFinishing guards against loading into a screen that is
                                    // closing when the reply arrives; the stored values are
                                    // updated anyway.
                                    if (it.userPicUrl.isNotEmpty() && !isFinishing) {
                                        iv_avatar.load(it.userPicUrl, true)
                                    }
                                    nickName = it.nickName
                                    avatar = it.userPicUrl
                                }
                                failure {
                                    when(it) {
                                        FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(getString(R.string.timeout))
                                        else -> {}
                                    }
                                }
                            }
                            // These run right after getUserInfo is started, not inside its success
                            // block, so the event can go out before the new url has been stored.
                            postEvent(RefreshUserInfo(true))
                            dismissLoadingDialog()
                        }
                        failure {
                            dismissLoadingDialog()
                        }
                    }
                }

                // Covers compression failures only; upload failures are handled in the failure
                // block above and show no toast.
                override fun onError(e: Throwable?) {
                    dismissLoadingDialog()
                    showToast(getString(R.string.request_error))
                }

            }).launch()
    }
}
