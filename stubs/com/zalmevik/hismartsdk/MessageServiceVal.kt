// Stands in for the maker's cloud SDK: the message service as a top-level property.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.MessageService

val messageService: MessageService get() = MessageService
