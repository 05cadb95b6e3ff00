// Stands in for the maker's cloud back end: the scenes and automations the local stand-in keeps.
package com.zalmevik.hismartsdk.aylacloud

import com.google.gson.Gson
import com.zalmevik.hismartsdk.service.FailureBean.NO_SCENE_ERROR
import com.zalmevik.hismartsdk.service.scene.bean.SceneBean

/** A scene of the account [owner] (its email). */
class StoredScene(val owner: String = "", var scene: SceneBean = SceneBean())

/** The signed-in account's scene [sceneId]. */
internal fun CloudState.scene(sceneId: String): StoredScene {
    val me = signedIn().email
    return scenes.find { it.owner == me && it.scene.sceneId == sceneId } ?: fail(NO_SCENE_ERROR)
}

/** A copy, so that the app's edits do not reach the store, nor the store's the app. */
internal fun copyOf(scene: SceneBean): SceneBean = Gson().run { fromJson(toJson(scene), SceneBean::class.java) }
