// Stands in for the maker's cloud SDK: the home service as a top-level property.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.HomeService

val homeService: HomeService get() = HomeService
