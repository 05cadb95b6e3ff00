// Stands in for the maker's cloud SDK: the signed-in account's home id ("" when nobody is signed in).
package com.zalmevik.hismartsdk.aylacloud

val currentHomeId: String
    get() = synchronized(CloudStore) { CloudStore.state.run { accounts[session]?.homeId ?: "" } }
