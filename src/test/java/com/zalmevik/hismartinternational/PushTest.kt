package com.zalmevik.hismartinternational

import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Bundle
import com.aylanetworks.agilelink.framework.PushNotification
import com.google.firebase.messaging.RemoteMessage
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.baseutils.util.setForeground
import com.zalmevik.device.DeviceSteps
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.message.MessageSteps
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartinternational.google.MessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Steps of the push tests: the service as the system starts it, a data message as it arrives. */
object PushSteps {
    fun service(): MessagingService = Robolectric.buildService(MessagingService::class.java).create().get()

    fun push(message: String, sound: String = "default") =
        service().onMessageReceived(RemoteMessage(Bundle().apply { putString("message", message); putString("sound", sound) }))

    /** The last push the cloud sent, handed on as the push service does. */
    fun pushed() = CloudStore.state.pushes.last().let { push(it.message, it.sound) }

    fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
}

/** J18: a data message while the app is in the background becomes a notification that opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Test
    fun aBackgroundPushPostsATranslatedNotificationThatOpensTheMainScreen() = PushSteps.run {
        setForeground(false)
        DeviceSteps.signIn()
        val dryer = DeviceSteps.addDevice("Smart-56-1", "Cellar")
        MessageSteps.warn(dryer.devId, "f_e_waterfull")
        assertTrue(CloudStore.state.messages.single().content.contains("bucket_is_full"))
        pushed()
        val n = notifications().single()
        assertEquals("The water bucket is full", shadowOf(n).contentText)
        assertEquals("my_channel_01", n.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager::class.java).getNotificationChannel(n.channelId).importance)
        // From Android 12 a PendingIntent must say whether it is mutable, or making it throws
        assertTrue(shadowOf(n.contentIntent).flags and PendingIntent.FLAG_IMMUTABLE != 0)
        n.contentIntent.send()
        idle()
        assertTrue(open(next()!!) is MainActivity)

        service().onNewToken("token-2")
        assertEquals("token-2", PushNotification.registrationToken)
    }

    /** Nothing is posted while the app is in the foreground; a message without '&' is posted as it came. */
    @Test
    fun aForegroundPushPostsNothingAndAPlainMessageStaysAsItCame() = PushSteps.run {
        setForeground(true)
        push("Cellar&bucket_is_full")
        assertEquals(0, notifications().size)
        setForeground(false)
        push("Filter due", "chime")
        assertEquals("Filter due", shadowOf(notifications().single()).contentText)
    }
}
