// Stands in for the maker's cloud scene service: the signed-in account's scenes and automations, kept by the local
// stand-in (aylacloud.CloudStore). Running a scene sends its commands to its devices; the stand-in does not run the
// automations on their times or triggers.
package com.zalmevik.hismartsdk.service

import com.zalmevik.hismartsdk.aylacloud.StoredScene
import com.zalmevik.hismartsdk.aylacloud.answer
import com.zalmevik.hismartsdk.aylacloud.control
import com.zalmevik.hismartsdk.aylacloud.copyOf
import com.zalmevik.hismartsdk.aylacloud.scene
import com.zalmevik.hismartsdk.aylacloud.seen
import com.zalmevik.hismartsdk.service.scene.bean.SceneBean

object SceneService {

    /** The account's scenes. [refresh] changes nothing: the stand-in always answers from its store. */
    fun getSceneList(refresh: Boolean, cb: Callback<List<SceneBean>>.() -> Unit) = answer(cb) {
        val me = signedIn().email
        scenes.filter { it.owner == me }.map { copyOf(it.scene) }
    }

    /** sceneId "" creates the scene and gives [scene] its new id; another id replaces that scene. */
    fun savaScene(scene: SceneBean, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        if (scene.sceneId.isEmpty()) {
            val me = signedIn().email
            scene.sceneId = newId()
            scenes.add(StoredScene(me, copyOf(scene)))
        } else {
            scene(scene.sceneId).scene = copyOf(scene)
        }
    }

    /** Sends each command, its value cmdParm to its property cmdId, to its device (see aylacloud.control). */
    fun exeScene(sceneId: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        for (cmd in scene(sceneId).scene.cmdList) control(seen(cmd.deviceId).first, mapOf(cmd.cmdId to cmd.cmdParm))
    }

    fun openScene(sceneId: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        scene(sceneId).scene.status = "1"
    }

    fun closeScene(sceneId: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        scene(sceneId).scene.status = "2"
    }

    fun deleteScene(sceneId: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        scenes.remove(scene(sceneId))
    }
}
