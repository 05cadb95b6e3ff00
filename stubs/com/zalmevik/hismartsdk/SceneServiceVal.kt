// Stands in for the maker's cloud SDK: the scene service as a top-level property.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.SceneService

val sceneService: SceneService get() = SceneService
