// Stands in for the maker's cloud SDK: the home service as a top-level function.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.HomeService

fun getHomeService(): HomeService = HomeService
