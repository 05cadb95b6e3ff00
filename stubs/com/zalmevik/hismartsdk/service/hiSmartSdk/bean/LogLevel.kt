// Stands in for the maker's cloud SDK: the log level given to init.
package com.zalmevik.hismartsdk.service.hiSmartSdk.bean

enum class LogLevel {
    Error
}
