// Stands in for the maker's cloud SDK: the account service as a top-level function.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.AccountService

fun getAccountService(): AccountService = AccountService
