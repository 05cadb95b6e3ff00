// Stands in for the maker's cloud SDK: the scene service as a top-level function.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.SceneService

fun getSceneService(): SceneService = SceneService
