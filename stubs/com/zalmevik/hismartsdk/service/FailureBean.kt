// Stands in for the maker's cloud SDK failure codes: the ones the app names, and the coded ones it tests by number.
package com.zalmevik.hismartsdk.service

enum class FailureBean(val code: Int, val message: String) {
    UNKNOWN_ERROR(1000, "Unknown error"),
    NETWORK_TIMEOUT_ERROR(1001, "Network timeout"),
    PASSWORD_RULE_ERROR(1002, "The password must be 8 to 40 characters long"),
    ACCOUNT_SHOULD_BE_CONFIRM_ERROR(1003, "The account is not activated yet"),
    ACCOUNT_PASSWORD_IS_NOT_CORRECT_ERROR(1004, "Wrong account or password"),
    ACCOUNT_HAS_BEEN_LOCK_ERROR(1005, "The account is locked"),
    VERIFICATION_CODE_IS_INVALID_ERROR(1006, "The verification code is invalid"),
    ACCOUNT_HAS_BEEN_CONFIRM(1007, "The account is already activated"),
    ACCOUNT_HAS_BEEN_REGISTER(1008, "The email is already registered"),
    PASSWORD_BEEN_CHANGED(1009, "The password has been changed"),
    ROOM_IS_EXIST_ERROR(1010, "A room with this name already exists"),
    DEVICE_HAS_BEEN_DELETED_ERROR(1011, "The device has been deleted"),
    DEVICE_SHARE_ACCOUNT_NOT_EXIST(1012, "No account has this email"),
    DEVICE_SHARE_OWNER(1013, "The device cannot be shared with its owner"),
    DEVICE_ALREADY_GRANTED_ERROR(1014, "The device is already shared with this account"),
    CONFIG_NET_NO_WIFI(1015, "Wi-Fi is off or not connected"),
    NO_TEMPLATE_ERROR(1016, "No template for this device"),
    ERR_RULE_MAXIMUM_LIMIT(1017, "Too many scenes"),
    CONNECT_DEVICE_ERROR(1018, "Could not connect to the device"),
    SCAN_WIFI_ERROR(1019, "The device could not scan for Wi-Fi networks"),
    CONFIG_NET_TIMEOUT_ERROR(1020, "The device did not join the network in time"),
    CONFIG_NET_ERROR(1021, "The device could not join the network"),
    BIND_DEVICE_ERROR(1022, "The device could not be bound to the account"),
    NO_SCENE_ERROR(1023, "The scene does not exist"),
}
