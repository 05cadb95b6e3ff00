/*
 * Holds the string keys for the app's screens as compile-time constants, grouped into nested
 * objects by area, so callers write Paths.Account.LoginActivity to get a key. Most values are the
 * area name, an underscore and the screen name, but several Device values have no prefix and a few
 * differ from their constant's name. Every value is distinct across all groups, so no two
 * constants give the same key. Because these are const val, the strings are copied into calling
 * code at compile time, so changing a value means those callers must be rebuilt.
 */
package com.zalmevik.baseutils.util

object Paths {
    /**
     * App module
     */
    object App {
        const val MainActivity = "App_MainActivity"
        /**
         * The prefix here is upper-case APP_, unlike the App_ of its neighbours; string comparison
         * is case-sensitive, so this exact spelling is the key.
         */
        const val SplashActivity = "APP_SplashActivity"
        const val AppVersionActivity = "App_AppVersionActivity"
        const val DisclaimerActivity = "App_DisclaimerActivity"
        const val ShareAppActivity = "App_ShareAppActivity"
        const val GuideActivity = "App_GuideActivity"
        const val MultilingualActivity = "App_MultilingualActivity"
        const val SettingActivity = "App_SettingActivity"
        const val PersonalInfoActivity = "App_PersonalInfoActivity"
    }

    object Scene {
        const val SceneActionActivity = "Scene_SceneActionActivity"
        const val SceneSelectConditionActivity = "Scene_SceneSelectConditionActivity"
        const val RepeatActivity = "Scene_RepeatActivity"
        const val ConditionActivity = "Scene_ConditionActivity"
        const val DefiniteTimeActivity = "Scene_DefiniteTimeActivity"
        const val SceneSelectDeviceActivity = "Scene_SceneSelectDeviceActivity"
        const val AddActionActivity = "Scene_AddActionActivity"
        const val SettingAutomationActivity = "Scene_SettingAutomationActivity"
        const val AddSceneActivity = "Scene_AddSceneActivity"

        /**
         * These two use the NewScene_ prefix, which keeps them apart from the Scene_ keys for the
         * similarly named screens above.
         */
        const val NewSceneSelectConditionActivity = "NewScene_SceneSelectConditionActivity"
        const val NewSceneActionActivity = "NewScene_SceneActionActivity"
    }

    object Home {
        const val AddRoomActivity = "Home_AddRoomActivity"
        const val RoomSettingActivity = "Home_RoomSettingActivity"
        const val RoomManagerActivity = "Home_RoomManagerActivity"
        const val RoomDeviceActivity = "Home_RoomDeviceActivity"
    }

    /**
     *  Account module
     */
    object Account {
        /**
         * The value names UserAgreementActivity rather than WebviewActivity; only the string
         * matters where keys are compared, so renaming the constant would not change the key.
         */
        const val WebviewActivity = "Account_UserAgreementActivity"
        const val LoginActivity = "Account_LoginActivity"
        const val RegisterActivity = "Account_RegisterActivity"
        const val RegisterActivityInland = "Account_RegisterActivityInland"
        const val ForgetPwdActivity = "Account_ForgetActivity"
        const val RetrievePwdActivityInland = "Account_RetrievePwdActivityInland"
        const val DemoModeActivity = "Account_DemoModeActivity"
        const val DemoModeControlActivity = "Account_DemoModeControlActivity"
        const val EmailSentActivity = "Account_EmailSentActivity"
        const val AgreementActivity = "Account_AgreementActivity"
        const val PolicyListActivity = "Account_PolicyListActivity"
        const val ChangePwdActivity = "Account_ChangePwdActivity"

        const val ReactivateActivity = "Account_ReactivateActivity"
        const val ReactivateMailActivity = "Account_ReactivateMailActivity"
        const val ReactivateForgotPwdActivity = "Account_ReactivateForgotPwdActivity"
    }

    /**
     *  Device module
     */
    object Device {
        const val ScanActivity = "Device_ScanActivity"
        const val DeviceSettingActivity = "Device_DeviceSettingActivity"
        const val DeviceOperationActivity = "Device_DeviceOperationActivity"
        /**
         * Its value reads Device_SelectBrandActivity, not a room screen name; the value, not the
         * constant name, is the key.
         */
        const val SelectRoomActivity = "Device_SelectBrandActivity"
        /**
         * This key and the following ones up to BindDeviceFailureActivity are bare screen names
         * without the Device_ prefix.
         */
        const val SelectDeviceTypeActivity = "SelectDeviceTypeActivity"
        const val AddDeviceGuideActivity = "AddDeviceGuideActivity"
        const val SelectNetActivity = "SelectNetActivity"
        const val SelectWifiActivity = "SelectWifiActivity"
        const val SelectDeviceSSIDActivity = "SelectDeviceSSIDActivity"
        const val SelectDeviceRoomActivity = "SelectDeviceRoomActivity"
        /**
         * The value is DeviceControlVueActivity, which differs from the constant name.
         */
        const val DeviceControlActivity = "DeviceControlVueActivity"

        const val ShareDeviceActivity = "ShareDeviceActivity"
        const val ShareDeviceListActivity = "ShareDeviceListActivity"
        const val DeviceManagementActivity = "DeviceManagementActivity"

        const val BindDeviceFailureActivity = "BindDeviceFailureActivity"
        const val InlandSelectDeviceTypeActivity = "Device_InlandSelectDeviceTypeActivity"
        const val WifiSpecificationActivity = "Device_WifiSpecificationActivity"
    }

    object Message {
        const val MessageActivity = "Message_MessageActivity"
        const val MessageDetailActivity = "Message_MessageDetailActivity"
    }
}
