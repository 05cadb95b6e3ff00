/*
 * Runs the Smart tab and the scene screens end to end: listing and running scenes; making manual,
 * timed and device-triggered ones; and switching, renaming, editing and deleting them. In
 * SceneSteps, pick and follow start a screen and open the intent it started, choose hands a chosen
 * action back by hand as an activity result, and save drains the leftover intents. Scenes are
 * stored as SceneBean through sceneService and read back from CloudStore by name.
 * AddActionActivity keeps one shared sceneBean, so it is reset after each test and between scenes
 * opened in one test. Codes checked: sceneType "1" manual, "2" timed, "3" device-triggered; status
 * "1" on, "2" off.
 */
package com.zalmevik.scene

import android.app.Activity
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.type
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.view.WheelView
import android.content.Intent
import com.zalmevik.scene.activity.AddActionActivity
import com.zalmevik.scene.activity.RepeatActivity
import com.zalmevik.scene.entity.RepeatEntity
import com.zalmevik.hismartsdk.service.scene.bean.SceneConditionBean
import org.robolectric.Robolectric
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
import com.zalmevik.hismartsdk.aylacloud.setDeviceProperties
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
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Steps on scenes: the stand-in's stored scenes and devices, the Smart tab's rows. */
object SceneSteps {
    /**
     * Asks deviceService for the device list and idles so the callback runs; single throws when
     * the id is missing or repeated, and found!! throws when no success came back.
     */
    fun cloud(devId: String): DeviceBean {
        var found: DeviceBean? = null
        deviceService.getDeviceList { success { found = it.single { d -> d.devId == devId } } }
        idle()
        return found!!
    }

    /**
     * Throws unless exactly one stored scene has this name.
     */
    fun stored(name: String) = CloudStore.state.scenes.single { it.scene.sceneName == name }.scene

    /**
     * Stores a scene through the service as the app would, then idles so it is in CloudStore
     * before any screen reads it.
     */
    fun save(scene: SceneBean) {
        sceneService.savaScene(scene) {}
        idle()
    }

    /** The main screen on its Smart tab. */
    fun smartTab(): SmartFragment {
        // The fragment is looked up after the tab click, and exactly one SmartFragment must be
        // attached.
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
    /**
     * The same lookup as SmartFragment.row, but on any RecyclerView of an activity given by id; !!
     * throws for a row that is not bound.
     */
    fun Activity.row(list: Int, i: Int): View = findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Clicks the row, idles so its handler has started the next screen, then opens that screen.
     */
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
        // Each next() removes one started intent; the loop empties the queue so that no earlier
        // start reaches the following open(next()!!).
        while (next() != null) Unit
    }

    /** Picks [action] for row [i] of a device's rows (NewSceneSelectConditionActivity), as its result comes back. */
    fun Activity.choose(i: Int, action: String) {
        // The device row starts the options screen, and the names are read from its adapter.
        // indexOf gives -1 for an action that is not listed, which leaves row() without a view and
        // fails.
        row(R.id.rv_device_select, i).performClick()
        val asked = next()!!
        val options = open(asked)
        val names = (options.findViewById<RecyclerView>(R.id.rv_select_action).adapter as BaseQuickAdapter<*, *>).data
            .map { (it as ActionEntity).name }
        options.row(R.id.rv_select_action, names.indexOf(action)).performClick()
        // Robolectric does not hand an activity's result back by itself, so the options screen's
        // result code and intent are passed to this activity as the reply to the intent it
        // started.
        shadowOf(this).receiveResult(asked, shadowOf(options).resultCode, shadowOf(options).resultIntent)
        idle()
    }

    /** From the Smart tab's "+": name and icon, then the scene's own screen. */
    fun newScene(smart: SmartFragment, name: String, icon: Int): Activity {
        smart.requireView().findViewById<View>(R.id.iv_add_action_smart).performClick()
        val add = open(next()!!)
        add.type(R.id.et_add_scene, name)
        // icon is the adapter position of the picked icon; the manual scene made with 2 is stored
        // with sceneIconId "2".
        add.row(R.id.rv_add_automation_select_icon, icon).performClick()
        add.tap(R.id.btn_add_scene_next)
        return open(next()!!)
    }

    /** A new scene run by hand: ConditionActivity's manual row. */
    fun newManualScene(smart: SmartFragment, name: String, icon: Int): Activity = newScene(smart, name, icon).apply {
        findViewById<View>(R.id.ll_if_container).performClick()
        // Opens the condition screen and taps its manual row; apply returns the scene screen made
        // by newScene.
        open(next()!!).tap(R.id.rl_manual_execution_condition)
    }

    /**
     * Returns this view and all its descendants, depth first, so views inside a dialog's decor can
     * be found by type or text.
     */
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
        // Resetting sceneBean keeps a scene built in one test from reaching the next test through
        // the shared field.
        AddActionActivity.sceneBean = SceneBean()
    }

    /** J15: the Smart tab lists the scenes by name, runs a manual one on its device, switches an automation. */
    @Test
    fun smartTabRunsAManualSceneAndSwitchesAnAutomation() {
        with(SceneSteps) {
            DeviceSteps.signIn()
            val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
            val dryer = DeviceSteps.addDevice("Smart-56-1", "Dryer")
            val on = writeBitWithEnableBit(6, 1, 0, 1)
            save(SceneBean(sceneName = "Morning", sceneType = "1", status = "1", sceneIconId = "0",
                cmdList = mutableListOf(SceneCmdBean(ac.wifiId, ac.devId, "Bedroom AC", "t_control_value", on, ""),
                    SceneCmdBean(dryer.wifiId, dryer.devId, "Dryer", "t_control_value", on, ""))))
            save(SceneBean(sceneName = "Away", sceneType = "2", status = "1", sceneIconId = "3",
                executionTime = "08:00", executionCycle = "2"))
            // Before any run the AC's power reads "close", so the "open" read after the run comes
            // from the scene.
            assertEquals("close", readProperty(cloud(ac.devId), "power_on_off"))

            val smart = smartTab()
            // Away is row 0 and Morning row 1 in all the taps below; Away's switch is selected for
            // status "1", and an automation shows no run button.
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
            // The list reloads without Away while Morning is locked: the lock still ends
            val away = CloudStore.state.scenes.first { it.scene.sceneName == "Away" }
            CloudStore.state.scenes.remove(away)
            // Away is taken out of the store, the tab reloads, and the 10 s run out before Away is
            // put back, so the lock must end on a list that changed under it.
            smart.onRefresh()
            idle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            CloudStore.state.scenes.add(away)
            // Its first device off line, Morning shows as off line
            CloudStore.setDeviceOnline(ac.devId, false)
            smart.onRefresh()
            idle()
            assertEquals(R.drawable.ic_execute, shadowOf((smart.row(1).findViewById<ImageView>(R.id.tv_scene_execution_item)).drawable).createdFromResId)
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
            // The manual row fills the condition with manual_execution; brands row 0 opens the
            // AC's rows, where row 0 is given "open".
            val scene = newManualScene(smart, "Evening", 2)
            assertEquals(scene.getString(R.string.manual_execution),
                scene.findViewById<TextView>(R.id.tv_add_condition_device).text.toString())
            val rows = scene.follow(R.id.ll_then_container).pick(R.id.rv_select_brands, 0)
            rows.choose(0, "open")
            // rows.save hands the action to the scene screen and drains the started intents, so
            // the scene's action list then shows the AC.
            rows.save()
            assertEquals("Bedroom AC", scene.row(R.id.rv_add_action, 0).findViewById<TextView>(R.id.tv_device_item).text.toString())
            scene.save()
            assertTrue(scene.isFinishing)

            val saved = stored("Evening")
            // A new manual scene is stored with type "1", status "2", and the icon position 2 as
            // sceneIconId.
            assertEquals(listOf("1", "2", "2"), listOf(saved.sceneType, saved.status, saved.sceneIconId))
            val cmd = saved.cmdList.single()
            // The command keeps cmdId t_control_value and a cmdName of property.value; pairs, here
            // power_on_off.open.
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
            // The definite-time screen stays open while the repeat screen is answered: row 3 is
            // the weekend choice, and its result goes back to the time screen through
            // receiveResult.
            val time = open(next()!!).follow(R.id.rl_definite_time_condition)
            time.tap(R.id.ll_repeat_definite_time)
            val asked = next()!!
            val repeat = open(asked)
            repeat.row(R.id.rv_repeat, 3).performClick()
            shadowOf(time).receiveResult(asked, shadowOf(repeat).resultCode, shadowOf(repeat).resultIntent)
            time.tap(R.id.ll_turn_on_definite)
            // The time dialog's NumberPickers are found through its decor view; wheel 0 is set to
            // 7 and wheel 1 to 30, and the view whose text is the save string confirms them.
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
            // Stored as type "2", status "1", time "07:30", cycle "3" and days "1,7", the weekend
            // values RepeatActivity returns in the repeat test below.
            assertEquals(listOf("2", "1", "07:30", "3", "1,7"),
                listOf(saved.sceneType, saved.status, saved.executionTime, saved.executionCycle, saved.executionDate))
            assertEquals(ac.devId, saved.cmdList.single().deviceId)

            // Opened from the list: its settings delete it, after the warning
            smart.onRefresh()
            idle()
            smart.row(0).performClick()
            val again = open(next()!!)
            // On a saved scene the right button opens its settings; deleting there, after the
            // warning's positive button, empties the store and finishes both the settings and the
            // scene screen.
            again.right()
            val settings = open(next()!!)
            settings.tap(R.id.rl_delete_setting_automation)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
            idle()
            assertTrue(CloudStore.state.scenes.isEmpty())
            assertTrue(settings.isFinishing && again.isFinishing)
        }
    }

    /** J16: an automation on a device trigger (the bedroom at 28 °C or more turns the dryer on) is saved; as it is already true, the dryer is told at once. */
    @Test
    fun anAutomationOnADeviceTriggerIsMadeAndAppliedWhenAlreadyTrue() {
        with(SceneSteps) {
            DeviceSteps.signIn()
            val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
            val dryer = DeviceSteps.addDevice("Smart-56-1", "Dryer")
            // An indoor temperature of 30 makes the ">=28" trigger already true when the scene is
            // saved.
            CloudStore.setDeviceProperties(ac.devId, mapOf("f_temp_in" to 30))
            val smart = smartTab()
            val scene = newScene(smart, "Too warm", 4)
            scene.findViewById<View>(R.id.ll_if_container).performClick()
            // Device condition path: brands row 0 is the AC, its row 0 opens the rules, and rule
            // row 0 opens a temperature wheel in a popup.
            val source = open(next()!!).follow(R.id.rl_device_condition).pick(R.id.rv_select_brands, 0)
            val rule = source.pick(R.id.rv_device_select, 0)
            rule.row(R.id.rv_select_action, 0).performClick()
            val popup = shadowOf(app).latestPopupWindow.contentView
            val wheel = popup.findViewById<WheelView>(R.id.wheelView)
            wheel.measure(0, 0)
            // The wheel runs from the model's 16 °C: dragged up twelve rows to 28
            val drag = -12.2f * wheel.measuredHeight / 5
            // Down, move and up at the same x make one drag of that distance, sent straight to the
            // wheel's onTouchEvent.
            listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to drag, MotionEvent.ACTION_UP to drag)
                .forEach { (action, y) -> wheel.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0)) }
            popup.findViewById<View>(R.id.tv_confirm_temperature_pop).performClick()
            idle()
            // Confirming leaves started intents in the queue; draining them lets the next follow()
            // read its own intent.
            while (next() != null) Unit
            assertEquals("Bedroom AC", scene.findViewById<TextView>(R.id.tv_add_condition_device).text.toString())
            assertEquals(scene.getString(R.string.temperature) + ">=28°C",
                scene.findViewById<TextView>(R.id.tv_add_condition_action).text.toString())

            // Brands row 1 is the dryer, whose row 0 is given "open".
            val rows = scene.follow(R.id.ll_then_container).pick(R.id.rv_select_brands, 1)
            rows.choose(0, "open")
            rows.save()
            scene.save()

            val saved = stored("Too warm")
            assertEquals(listOf("3", "1"), listOf(saved.sceneType, saved.status))
            val trigger = saved.sceneTrigCondition.single()
            // The trigger keeps the AC, the property f_temp_in, the code "5" and the limit 28; the
            // limit is compared as text through the template.
            assertEquals(listOf(ac.devId, "f_temp_in", "5", "28"),
                listOf(trigger.deviceId, trigger.statusValue, trigger.operateType, "${trigger.statusParamValue}"))
            assertEquals(dryer.devId, saved.cmdList.single().deviceId)
            // Because the AC already reads 30, saving sends the dryer's action at once, and its
            // power reads "open".
            assertEquals("open", readProperty(cloud(dryer.devId), "power_on_off"))
        }
    }

    /** J16: a saved scene's settings switch it and rename it; an edit left unsaved asks before leaving, then saves. */
    @Test
    fun aSavedSceneIsSwitchedRenamedAndEdited() {
        with(SceneSteps) {
            DeviceSteps.signIn()
            val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
            val dryer = DeviceSteps.addDevice("Smart-56-1", "Dryer")
            val off = writeBitWithEnableBit(6, 1, 0, 0)
            save(SceneBean(sceneName = "Away", sceneType = "2", status = "1", sceneIconId = "3", executionTime = "08:00",
                executionCycle = "2", cmdList = mutableListOf(SceneCmdBean(ac.wifiId, ac.devId, "Bedroom AC", "t_control_value", off, "power_on_off.close;"))))
            val smart = smartTab()
            smart.row(0).performClick()
            val away = open(next()!!)
            away.right()
            val settings = open(next()!!)
            // The settings switch stores status "2" and then "1", the same codes as the list's
            // switch.
            settings.tap(R.id.switch_display_scene_setting)
            assertEquals("2", stored("Away").status)
            assertFalse(settings.findViewById<View>(R.id.switch_display_scene_setting).isSelected)
            settings.tap(R.id.switch_display_scene_setting)
            assertEquals("1", stored("Away").status)

            // Renaming: unchanged, it cannot save; one letter is too short; "Out" saves and closes the flow
            val edit = settings.follow(R.id.rl_edit_setting_automation)
            val button = edit.findViewById<Button>(R.id.btn_add_scene_next)
            // The next button starts disabled while the name is unchanged. "O" brings
            // scene_name_rule. "Out" saves with icon "3" kept and finishes edit, settings and
            // Away.
            assertFalse(button.isEnabled)
            edit.type(R.id.et_add_scene, "O")
            edit.tap(R.id.btn_add_scene_next)
            assertEquals(edit.getString(R.string.scene_name_rule), toast())
            edit.type(R.id.et_add_scene, "Out")
            edit.tap(R.id.btn_add_scene_next)
            assertEquals("3", stored("Out").sceneIconId)
            assertTrue(edit.isFinishing && settings.isFinishing && away.isFinishing)
            // These screens finished but are not destroyed, so the shared scene is reset and Away
            // is taken off EventBus here; left registered, it could also take events posted later.
            resetSharedScene()
            EventBus.getDefault().unregister(away) // as its onDestroy would

            // A manual scene of three actions, two on one device, a row each: two deleted, Back asks
            // first; the one left is replaced, then it is saved
            save(SceneBean(sceneName = "Leave", sceneType = "1", status = "2", sceneIconId = "1", cmdList = mutableListOf(
                SceneCmdBean(ac.wifiId, ac.devId, "Bedroom AC", "t_control_value", off, "power_on_off.close;"),
                SceneCmdBean(dryer.wifiId, dryer.devId, "Dryer", "t_control_value", off, "power_on_off.close;"),
                SceneCmdBean(ac.wifiId, ac.devId, "Bedroom AC", "t_control_value", off, "power_on_off.close;"))))
            smart.onRefresh()
            idle()
            smart.row(0).performClick()
            val leave = open(next()!!)
            idle()
            // The three commands show as three rows, including the two on the AC.
            assertEquals(3, (leave.findViewById<RecyclerView>(R.id.rv_add_action).adapter as BaseQuickAdapter<*, *>).data.size)
            leave.tap(R.id.iv_setting_mission_add_action)
            // In edit mode row 0 is deleted twice, which leaves the third command; Back then asks
            // with exit_edit_content instead of leaving.
            repeat(2) { leave.row(R.id.rv_add_action, 0).findViewById<View>(R.id.iv_delete_action_item).performClick(); idle() }
            leave.onBackPressed()
            assertEquals(leave.getString(R.string.exit_edit_content),
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text.toString())
            assertFalse(leave.isFinishing)
            // The tap leaves edit mode; row 0 opens the rows of the remaining AC action, which is
            // replaced with "open".
            leave.tap(R.id.iv_setting_mission_add_action)
            val rows = leave.pick(R.id.rv_add_action, 0)
            rows.choose(0, "open")
            rows.save()
            // The screen takes the replacement (its handler's failure would only be logged)
            assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.type == Log.ERROR })
            // Saving stores the single replaced command and finishes the screen.
            leave.right()
            assertEquals(listOf(ac.devId to "power_on_off.open;"), stored("Leave").cmdList.map { it.deviceId to it.cmdName })
            assertTrue(leave.isFinishing)
        }
    }

    /** RepeatActivity: the current choice starts ticked; each choice comes back with its cycle and days. */
    @Test
    fun repeatChoicesComeBackWithTheirCycleAndDays() {
        // labels and answers are paired by index: clicking row i must return labels[i] with its
        // executionCycle and executionDate.
        val labels = listOf(R.string.perform_once, R.string.all_day, R.string.working_day, R.string.weekend).map { app.getString(it) }
        val answers = listOf("2" to "", "3" to "1,2,3,4,5,6,7", "3" to "2,3,4,5,6", "3" to "1,7")
        answers.forEachIndexed { i, answer ->
            val repeat = Robolectric.buildActivity(RepeatActivity::class.java, Intent().putExtra("repeat", labels[2])).setup().get()
            val rows = (repeat.findViewById<RecyclerView>(R.id.rv_repeat).adapter as BaseQuickAdapter<*, *>).data
            assertEquals(listOf(false, false, true, false), rows.map { (it as RepeatEntity).isSelect })
            with(SceneSteps) { repeat.row(R.id.rv_repeat, i).performClick() }
            // The result is read straight from the shadow; clicking a row sets it.
            val result = shadowOf(repeat).resultIntent
            assertEquals(listOf(labels[i], answer.first, answer.second),
                listOf("repeat", "executionCycle", "executionDate").map { result.getStringExtra(it) })
        }
    }

    /** A device action's bit fields: cooling presets automatic wind and 26 °C, power is added; running the scene sets them all. */
    @Test
    fun aCoolingActionWritesEachBitFieldOfTheCommand() {
        with(SceneSteps) {
            DeviceSteps.signIn()
            val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
            val smart = smartTab()
            val scene = newManualScene(smart, "Cool down", 1)
            val rows = scene.follow(R.id.ll_then_container).pick(R.id.rv_select_brands, 0)
            // Device row 1 takes "refrigeration", and the command's name gains automatic wind and
            // 26°C with it.
            rows.choose(1, "refrigeration")
            rows.save()
            scene.save()
            assertEquals("mode.refrigeration;wind_speed.auto;temperature.26°C;", stored("Cool down").cmdList.single().cmdName)
            smart.onRefresh()
            idle()
            smart.tapIn(0, R.id.tv_scene_execution_item)
            val device = cloud(ac.devId)
            // Running the scene also turns the power on, and temperature_measure reads centigrade.
            assertEquals(listOf("open", "refrigeration", "auto", "26", "centigrade"),
                listOf("power_on_off", "mode", "wind_speed", "temperature", "temperature_measure").map { readProperty(device, it) })
        }
    }

    /** A trigger's temperature is shown in the unit its device reports (an indoor value above 100 is Fahrenheit). */
    @Test
    fun aTriggerTemperatureIsShownInTheDevicesUnit() {
        with(SceneSteps) {
            DeviceSteps.signIn()
            val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
            val on = SceneCmdBean(ac.wifiId, ac.devId, "Bedroom AC", "t_control_value", writeBitWithEnableBit(6, 1, 0, 1), "power_on_off.open;")
            // Stores a fresh Warm trigger with the given name and limit while the AC reports
            // indoor, opens it from the tab, and returns the condition text after the temperature
            // label. The shared scene is reset because each call opens another scene screen.
            fun shown(name: String, value: Int, indoor: Int): String {
                CloudStore.setDeviceProperties(ac.devId, mapOf("f_temp_in" to indoor))
                CloudStore.state.scenes.clear()
                save(SceneBean(sceneName = "Warm", sceneType = "3", status = "1", sceneIconId = "0", cmdList = mutableListOf(on),
                    sceneTrigCondition = mutableListOf(SceneConditionBean(ac.wifiId, ac.devId, "Bedroom AC", "f_temp_in", name, "5", value))))
                val smart = smartTab()
                smart.row(0).performClick()
                val text = open(next()!!).findViewById<TextView>(R.id.tv_add_condition_action).text.toString()
                resetSharedScene()
                return text.removePrefix(app.getString(R.string.temperature))
            }
            // Indoor 177 is above 100, so the text is in Fahrenheit: 28 °C is 82.4 °F, shown as
            // 82. With indoor 25 the text is in Celsius, and 82 °F is 27.8 °C, shown as 28.
            assertEquals(">=82°F", shown("temperature_measure.>=28°C", 28, 177))
            assertEquals(">=28°C", shown("temperature_measure.>=82°F", 182, 25))
            assertEquals(">=28°C", shown("temperature_measure.>=28°C", 28, 25))

            // Opening an automation on a property the device does not report sends nothing
            CloudStore.state.scenes.clear()
            // Damp is off, and its trigger names f_temp_out, which the AC does not report;
            // switching Damp on still stores status "1".
            save(SceneBean(sceneName = "Damp", sceneType = "3", status = "2", sceneIconId = "0", cmdList = mutableListOf(on),
                sceneTrigCondition = mutableListOf(SceneConditionBean(ac.wifiId, ac.devId, "Bedroom AC", "f_temp_out", "temperature.>=28°C", "5", 28))))
            smartTab().tapIn(0, R.id.switch_display_scene)
            assertEquals("1", stored("Damp").status)

            // An automation whose first action's device was removed since is saved all the same
            CloudStore.state.scenes.clear()
            resetSharedScene()
            // VDGONE names no added device, and the Hot scene lists it first, ahead of the AC's
            // action.
            val gone = SceneCmdBean("VDGONE", "VDGONE", "Old AC", "t_control_value", 0, "power_on_off.close;")
            save(SceneBean(sceneName = "Hot", sceneType = "3", status = "1", sceneIconId = "0", cmdList = mutableListOf(gone, on),
                sceneTrigCondition = mutableListOf(SceneConditionBean(ac.wifiId, ac.devId, "Bedroom AC", "f_temp_in", "temperature_measure.>=28°C", "5", 20))))
            val smart = smartTab()
            smart.row(0).performClick()
            val hot = open(next()!!)
            idle()
            // In edit mode row 1, the AC's action, is deleted; the second tap leaves edit mode,
            // and saving keeps only the VDGONE action and closes the screen.
            hot.tap(R.id.iv_setting_mission_add_action)
            hot.row(R.id.rv_add_action, 1).findViewById<View>(R.id.iv_delete_action_item).performClick()
            hot.tap(R.id.iv_setting_mission_add_action)
            hot.right()
            assertEquals(listOf("VDGONE"), stored("Hot").cmdList.map { it.deviceId })
            assertTrue(hot.isFinishing)
        }
    }
}
