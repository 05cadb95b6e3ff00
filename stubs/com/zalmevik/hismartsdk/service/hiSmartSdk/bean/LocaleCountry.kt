// Stands in for the maker's cloud SDK: the service country given to init.
package com.zalmevik.hismartsdk.service.hiSmartSdk.bean

enum class LocaleCountry {
    USA
}
