/*
 * Checks the message center against warnings raised by setting device properties in CloudStore.
 * MessageSteps reads the list through its MessageCenterAdapter data and bound rows, confirms
 * dialogs, and lists the stored message ids. The tests run inside MessageSteps.run so its
 * extensions are in scope. The h1200dp qualifier keeps rows laid out so that row() finds them, and
 * each warning key set to 1 yields one message, so the counts follow from how many keys were
 * raised.
 */
package com.zalmevik.message

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.passWord
import com.zalmevik.device.DeviceSteps
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.aylacloud.setDeviceProperties
import com.zalmevik.message.activity.MessageActivity
import com.zalmevik.message.activity.MessageDetailActivity
import com.zalmevik.message.adapter.MessageCenterAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Steps of the message tests: warnings the devices raise, the list's rows, the confirm dialog. */
object MessageSteps {
    /** The device reports the warning properties [keys] on, as a device does (one message each). */
    fun warn(devId: String, vararg keys: String) {
        // Every key is set to 1 in one call; idle() then lets the app take the change and store
        // the messages.
        CloudStore.setDeviceProperties(devId, keys.associateWith { 1 })
        idle()
    }

    fun MessageActivity.list() = findViewById<RecyclerView>(R.id.rv_message)
    fun MessageActivity.row(i: Int): View = list().findViewHolderForAdapterPosition(i)!!.itemView
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Rows are counted from the adapter's data but read from bound views, so every row must be
     * laid out.
     */
    fun MessageActivity.contents() = (0 until data().size).map { row(it).text(R.id.tv_message_content) }
    fun MessageActivity.data() = (list().adapter as MessageCenterAdapter).data

    fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        idle()
    }

    /**
     * Keeps the part of each stored id after its first ";", or the whole id when there is none;
     * the tests compare only the count and emptiness.
     */
    fun cloud() = CloudStore.state.messages.map { it.msgId.substringAfter(";") }
}

/** J17: the message center from the Mine tab: pages, read and detail, select and delete, a push reloads it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MessagesTest {
    /**
     * Eleven warning keys, one more than a page of ten, so the load of the second page can be
     * seen.
     */
    private val acWarnings = arrayOf("f_e_intemp", "f_e_incoiltemp", "f_e_inhumidity", "f_e_infanmotor", "f_e_arkgrille",
        "f_e_invzero", "f_e_incom", "f_e_indisplay", "f_e_inkeys", "f_e_inwifi", "f_e_inele")

    @Test
    fun messagesPageReadDetailDeleteAndReloadOnPush() = MessageSteps.run {
        DeviceSteps.signIn()
        val ac = DeviceSteps.addDevice("Smart-1-122", "Hall AC")
        val dry = DeviceSteps.addDevice("Smart-21-01", "Cellar")
        warn(ac.devId, *acWarnings)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tap(R.id.tv_tab_mine)
        main.tap(R.id.rl_message_center)
        val msgs = open(next()!!) as MessageActivity
        idle()
        // A page of ten; scrolling to its end loads the eleventh.
        assertEquals(10, msgs.data().size)
        // Scrolling to position 10, just past the first page, loads the next page and brings the
        // total to 11.
        msgs.list().scrollToPosition(10)
        idle()
        assertEquals(11, msgs.data().size)
        assertEquals("Indoor temperature sensor fault", msgs.row(10).text(R.id.tv_message_content))
        msgs.list().scrollToPosition(0)
        idle()
        val first = msgs.row(0)
        assertEquals("Hall AC", first.text(R.id.tv_message_title))
        // The read mark shows on an unread message; opening the message sets the stored readStatus
        // to "2", taking the store's last message as the one row 0 shows.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.view_read_mark).visibility)

        first.performClick()
        idle()
        val detail = open(next()!!) as MessageDetailActivity
        assertEquals("Hall AC", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(first.text(R.id.tv_message_content), detail.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("2", CloudStore.state.messages.last().readStatus)

        // Long press deletes one; edit mode deletes the two selected, then all that is left.
        msgs.row(0).performLongClick()
        confirm()
        assertEquals(10, cloud().size)
        msgs.tap(R.id.base_title_right)
        msgs.row(1).performClick()
        msgs.row(2).performClick()
        msgs.tap(R.id.btn_message_delete)
        confirm()
        assertEquals(8, cloud().size)
        assertEquals(View.GONE, msgs.findViewById<View>(R.id.btn_message_delete).visibility)
        // The first tap reopens edit mode; the second must select every row, since the delete that
        // follows leaves nothing in the store or the list.
        msgs.tap(R.id.base_title_right)
        msgs.tap(R.id.base_title_right)
        msgs.tap(R.id.btn_message_delete)
        confirm()
        assertEquals(listOf<String>(), cloud())
        assertEquals(0, msgs.data().size)

        // A warning while the screen is open reloads it.
        warn(dry.devId, "f_e_waterfull")
        assertEquals(listOf("The water bucket is full"), msgs.contents())
        assertEquals("Cellar", msgs.row(0).text(R.id.tv_message_title))
    }

    /** Opened alone, the screen signs in with the stored login first; a refrigerator's icon follows its outlook. */
    @Test
    fun aRefrigeratorMessageTakesItsOutlooksIcon() = MessageSteps.run {
        DeviceSteps.signIn()
        val fridge = DeviceSteps.addDevice("Smart-2-V1", "Kitchen")
        // The outlook property is set before the warning, and the message is expected to take
        // ic_refrigerator3. Account and passWord are stored because the screen, built alone, signs
        // in with them.
        CloudStore.setDeviceProperties(fridge.devId, mapOf("t_outlook_type" to 3))
        warn(fridge.devId, "f_alarm_waterfilter")
        account = "ann@example.com"
        passWord = "secret123"
        val msgs = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        idle()
        assertEquals(R.drawable.ic_refrigerator3, msgs.data()[0].devIcon)
        assertEquals("Please replace the water filter", msgs.row(0).text(R.id.tv_message_content))
    }
}
