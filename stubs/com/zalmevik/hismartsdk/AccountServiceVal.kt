// Stands in for the maker's cloud SDK: the account service as a top-level property.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.AccountService

val accountService: AccountService get() = AccountService
