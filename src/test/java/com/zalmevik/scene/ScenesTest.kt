package com.zalmevik.scene

import android.app.Activity
import android.os.Looper
import android.widget.NumberPicker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.type
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.scene.activity.AddActionActivity
import com.zalmevik.scene.entity.ActionEntity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.device.DeviceSteps
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.aylacloud.setDeviceOnline
import com.zalmevik.hismartsdk.aylacloud.util.readProperty
import com.zalmevik.hismartsdk.aylacloud.util.writeBitWithEnableBit
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.sceneService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.scene.bean.SceneBean
import com.zalmevik.hismartsdk.service.scene.bean.SceneCmdBean
import com.zalmevik.scene.fragment.SmartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Steps on scenes: the stand-in's stored scenes and devices, the Smart tab's rows. */
object SceneSteps {
    fun cloud(devId: String): DeviceBean {
        var found: DeviceBean? = null
        deviceService.getDeviceList { success { found = it.single { d -> d.devId == devId } } }
        idle()
        return found!!
    }

    fun stored(name: String) = CloudStore.state.scenes.single { it.scene.sceneName == name }.scene

    fun save(scene: SceneBean) {
        sceneService.savaScene(scene) {}
        idle()
    }

    /** The main screen on its Smart tab. */
    fun smartTab(): SmartFragment {
        val main = route("App_MainActivity")
        main.findViewById<View>(R.id.tv_tab_smart).performClick()
        idle()
        return (main as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<SmartFragment>().single()
    }

    fun SmartFragment.list() = requireView().findViewById<RecyclerView>(R.id.rv_smart_fg)
    fun SmartFragment.row(i: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView
    fun SmartFragment.names() = (0 until list().adapter!!.itemCount)
        .map { row(it).findViewById<TextView>(R.id.tv_scene_name_item).text.toString() }
    fun Activity.row(list: Int, i: Int): View = findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView
    fun Activity.pick(list: Int, i: Int): Activity {
        row(list, i).performClick()
        idle()
        return open(next()!!)
    }
    fun Activity.follow(id: Int): Activity {
        tap(id)
        return open(next()!!)
    }

    /** Saves with the title bar's right button; the screens it starts again (AddActionActivity, one instance) are dropped. */
    fun Activity.right() {
        (this as BaseActivity<*>).titleBar!!.right.performClick()
        idle()
    }

    fun Activity.save() {
        right()
        while (next() != null) Unit
    }

    /** Picks [action] for row [i] of a device's rows (NewSceneSelectConditionActivity), as its result comes back. */
    fun Activity.choose(i: Int, action: String) {
        row(R.id.rv_device_select, i).performClick()
        val asked = next()!!
        val options = open(asked)
        val names = (options.findViewById<RecyclerView>(R.id.rv_select_action).adapter as BaseQuickAdapter<*, *>).data
            .map { (it as ActionEntity).name }
        options.row(R.id.rv_select_action, names.indexOf(action)).performClick()
        shadowOf(this).receiveResult(asked, shadowOf(options).resultCode, shadowOf(options).resultIntent)
        idle()
    }

    /** From the Smart tab's "+": name and icon, then the scene's own screen. */
    fun newScene(smart: SmartFragment, name: String, icon: Int): Activity {
        smart.requireView().findViewById<View>(R.id.iv_add_action_smart).performClick()
        val add = open(next()!!)
        add.type(R.id.et_add_scene, name)
        add.row(R.id.rv_add_automation_select_icon, icon).performClick()
        add.tap(R.id.btn_add_scene_next)
        return open(next()!!)
    }

    fun View.all(): List<View> = listOf(this) + ((this as? android.view.ViewGroup)?.let { g ->
        (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    fun SmartFragment.tapIn(i: Int, id: Int) {
        row(i).findViewById<View>(id).performClick()
        idle()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ScenesTest {

    /** Robolectric does not destroy the screens that finish, so AddActionActivity's reset in onDestroy is done here. */
    @After
    fun resetSharedScene() {
        AddActionActivity.sceneBean = SceneBean()
    }

    /** J15: the Smart tab lists the scenes by name, runs a manual one on its device, switches an automation. */
    @Test
    fun smartTabRunsAManualSceneAndSwitchesAnAutomation() {
        with(SceneSteps) {
            DeviceSteps.signIn()
            val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
            val on = writeBitWithEnableBit(6, 1, 0, 1)
            save(SceneBean(sceneName = "Morning", sceneType = "1", status = "1", sceneIconId = "0",
                cmdList = mutableListOf(SceneCmdBean(ac.wifiId, ac.devId, "Bedroom AC", "t_control_value", on, ""))))
            save(SceneBean(sceneName = "Away", sceneType = "2", status = "1", sceneIconId = "3",
                executionTime = "08:00", executionCycle = "2"))
            assertEquals("close", readProperty(cloud(ac.devId), "power_on_off"))

            val smart = smartTab()
            assertEquals(listOf("Away", "Morning"), smart.names())
            assertTrue(smart.row(0).findViewById<View>(R.id.switch_display_scene).isSelected)
            assertEquals(View.GONE, smart.row(0).findViewById<View>(R.id.tv_scene_execution_item).visibility)

            // Run: the device's power goes on; the row stays locked for 10 s
            smart.tapIn(1, R.id.tv_scene_execution_item)
            assertEquals("open", readProperty(cloud(ac.devId), "power_on_off"))
            smart.tapIn(1, R.id.tv_scene_execution_item)
            assertEquals(smart.getString(R.string.execute_again_hint), toast())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            smart.tapIn(1, R.id.tv_scene_execution_item)
            assertEquals(1, ShadowToast.shownToastCount())
            CloudStore.setDeviceOnline(ac.devId, false)
            smart.onRefresh()
            idle()
            smart.tapIn(1, R.id.tv_scene_execution_item)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(smart.getString(R.string.turned_on_or_offline_hind, "Bedroom AC"),
                dialog.findViewById<TextView>(R.id.tv_message).text.toString())

            // The automation's switch closes it, and opens it again
            smart.tapIn(0, R.id.switch_display_scene)
            assertEquals("2", stored("Away").status)
            assertFalse(smart.row(0).findViewById<View>(R.id.switch_display_scene).isSelected)
            smart.tapIn(0, R.id.switch_display_scene)
            assertEquals("1", stored("Away").status)
            assertTrue(smart.row(0).findViewById<View>(R.id.switch_display_scene).isSelected)
        }
    }

    /** J16: a manual scene with one device action, made from the "+", stored and listed. */
    @Test
    fun aManualSceneIsMadeWithOneDeviceActionAndListed() {
        with(SceneSteps) {
            DeviceSteps.signIn()
            val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
            val smart = smartTab()
            val scene = newScene(smart, "Evening", 2)
            scene.findViewById<View>(R.id.ll_if_container).performClick()
            open(next()!!).tap(R.id.rl_manual_execution_condition)
            assertEquals(scene.getString(R.string.manual_execution),
                scene.findViewById<TextView>(R.id.tv_add_condition_device).text.toString())
            val rows = scene.follow(R.id.ll_then_container).pick(R.id.rv_select_brands, 0)
            rows.choose(0, "open")
            rows.save()
            assertEquals("Bedroom AC", scene.row(R.id.rv_add_action, 0).findViewById<TextView>(R.id.tv_device_item).text.toString())
            scene.save()
            assertTrue(scene.isFinishing)

            val saved = stored("Evening")
            assertEquals(listOf("1", "2", "2"), listOf(saved.sceneType, saved.status, saved.sceneIconId))
            val cmd = saved.cmdList.single()
            assertEquals(listOf(ac.devId, "t_control_value", "power_on_off.open;"), listOf(cmd.deviceId, cmd.cmdId, cmd.cmdName))
            smart.onRefresh()
            idle()
            assertEquals(listOf("Evening"), smart.names())
            smart.tapIn(0, R.id.tv_scene_execution_item)
            assertEquals("open", readProperty(cloud(ac.devId), "power_on_off"))
        }
    }

    /** J16: a timed automation (weekend, 07:30) is made; opened again, its settings delete it. */
    @Test
    fun aTimedAutomationIsMadeThenDeletedFromItsSettings() {
        with(SceneSteps) {
            DeviceSteps.signIn()
            val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
            val smart = smartTab()
            val scene = newScene(smart, "Weekend wake", 0)
            scene.findViewById<View>(R.id.ll_if_container).performClick()
            val time = open(next()!!).follow(R.id.rl_definite_time_condition)
            time.tap(R.id.ll_repeat_definite_time)
            val asked = next()!!
            val repeat = open(asked)
            repeat.row(R.id.rv_repeat, 3).performClick()
            shadowOf(time).receiveResult(asked, shadowOf(repeat).resultCode, shadowOf(repeat).resultIntent)
            time.tap(R.id.ll_turn_on_definite)
            val picker = ShadowDialog.getLatestDialog()
            val wheels = picker.window!!.decorView.all().filterIsInstance<NumberPicker>()
            wheels[0].value = 7
            wheels[1].value = 30
            picker.window!!.decorView.all().filterIsInstance<TextView>().single { it.text == time.getString(R.string.save) }.performClick()
            assertEquals("07:30", time.findViewById<TextView>(R.id.tv_show_turn_on_definite_time).text.toString())
            time.save()
            val rows = scene.follow(R.id.ll_then_container).pick(R.id.rv_select_brands, 0)
            rows.choose(0, "close")
            rows.save()
            scene.save()

            val saved = stored("Weekend wake")
            assertEquals(listOf("2", "1", "07:30", "3", "1,7"),
                listOf(saved.sceneType, saved.status, saved.executionTime, saved.executionCycle, saved.executionDate))
            assertEquals(ac.devId, saved.cmdList.single().deviceId)

            // Opened from the list: its settings delete it, after the warning
            smart.onRefresh()
            idle()
            smart.row(0).performClick()
            val again = open(next()!!)
            again.right()
            val settings = open(next()!!)
            settings.tap(R.id.rl_delete_setting_automation)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
            idle()
            assertTrue(CloudStore.state.scenes.isEmpty())
            assertTrue(settings.isFinishing && again.isFinishing)
        }
    }
}
