/*
 * Turns incoming FCM data messages into system notifications, but only when the stored
 * "foreground" flag is false, and hands refreshed registration tokens to PushNotification.
 * onMessageReceived reads the "message" and "sound" keys and may swap the text for a localized
 * part. It then calls sendNotification, which builds a PendingIntent to MainActivity, picks a
 * sound URI and builds the notification. On API 26 and up it creates the channel first, and it
 * posts with a rising ID. The companion object's channel flag and ID counter are shared by every
 * service instance in the process.
 */
package com.zalmevik.hismartinternational.google

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.aylanetworks.agilelink.framework.PushNotification
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalmevik.baseutils.AppConfig
import com.zalmevik.hismartinternational.R
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartsdk.aylacloud.HiSmartSdkImpl
import com.zalmevik.hismartsdk.aylacloud.util.toMultiLanguage

import pers.victor.ext.spGetBoolean

class MessagingService : FirebaseMessagingService() {
    private val TAGShen = "NotifyDebug"

    /**
     * The actual FCM message handling here, the message data is received, parsed and presented
     * as a notification while the app is not in the foreground.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        data?.let {
            if (it.isNotEmpty()) {
                val msg = it["message"]
                val sound = it["sound"]
                Log.e(TAGShen, "onMessageReceived msg: $msg, sound:$sound")
                // The flag defaults to true when it was never stored, so no notification is posted
                // until something writes false.
                val foreground = spGetBoolean("foreground", default = true)
                //foreground为true说明在前台，不需添加备注
                if (!foreground) {
                    Log.e(TAGShen, "onMessageReceived: !foreground")
                    msg?.let {
                        // A message holding '&' always splits into at least two parts, and only
                        // the second is localized and shown. For example "a&b&c" posts the
                        // localized "b", and "a&" posts the localized empty string.
                        if (it.contains('&')) {
                            val msgList = it.split('&')
                            if (msgList.size > 1) {
                                val msgLan = msgList[1].toMultiLanguage(context = HiSmartSdkImpl.application)
                                sendNotification(msgLan, sound)
                                // Returning here keeps the raw text from also being posted below.
                                return
                            }
                        }
                        // Messages without '&' are shown unchanged, with no localization.
                        sendNotification(it, sound)
                    }
                }
            }
        }
    }

    /**
     * Called when the token has been refreshed; stores the new registration token.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e(TAG, "New FCM token received")
        // The token is passed on as received; nothing here checks whether it differs from an
        // earlier one.
        PushNotification.storeRegistrationToken(token)
    }

    /**
     * Create a notification for the message data and post the notification.
     *
     * @param msg The message string extracted from message data.
     * @param sound The sound name extracted from message data.
     */
    private fun sendNotification(msg: String, sound: String?) {
        Log.e(TAGShen, "sendNotification msg: $msg")

        val notificationManager: NotificationManager? = this.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // Without the system service the message is dropped silently apart from the log line.
        if (notificationManager == null) {
            Log.e(TAG, "notificationManager is null")
            return
        }
        // Get the pending intent for the main activity
        val packageManager: PackageManager = this.packageManager
        val packageName = this.packageName

        // Find the class name associated with the launching activity
        val queryIntent: Intent = Intent(Intent.ACTION_MAIN)
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // MainActivity is the target whenever any launcher activity belongs to this package,
        // whichever one matched. If none matches, no notification is posted.
        val resolveInfos: List<ResolveInfo> = packageManager.queryIntentActivities(queryIntent, 0)
        var launcherClass: Class<*>? = null
        for (resolveInfo: ResolveInfo in resolveInfos) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                launcherClass = MainActivity::class.java
                break
            }
        }
        if (launcherClass == null) {
            Log.e(TAG, "Could not find application launcher class")
            return
        }
        val intent: Intent = Intent(this, launcherClass).apply {
            // Assigning flags replaces any others on the intent rather than adding to them.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        Log.e(TAG, "ContentIntent activity " + intent.component)
        // Request code 0 and the same intent make every notification resolve to the same
        // PendingIntent.
        val contentIntent: PendingIntent =
            PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE)

        // Sets the custom sound to be used for the notification
        var notificationSound: Uri? = null
        // A missing "sound" key is treated as "default".
        val soundPath: String? = sound ?: "default"
        when (soundPath) {
            "default" -> {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }

            "alarm" -> {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            }

            else -> {
                // Any other name goes to PushNotification.playSound. When that returns true, no
                // sound URI is set here; when it returns false, the default notification tone is
                // used.
                if (!PushNotification.playSound(soundPath)) {
                    notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                }
            }
        }

        // Set up notification for the device
        var notificationBuilder: NotificationCompat.Builder? = null
        // Before API 26 the builder carries sound, vibration and light settings itself. From API
        // 26 on, the channel's settings govern instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.e(TAGShen, "msg1: $msg")
            notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_hismart_life)
                .setContentTitle(AppConfig.appName)
                .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
                .setLights(Color.RED, 500, 500)
                .setContentText(msg)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        } else {
            // The channel is created at most once per process because the flag lives in the
            // companion object.
            if (!hasCreatedNotifChannel) {
                Log.e(TAGShen, "!hasCreatedNotifChannel")
                createNotificationChannel()
                hasCreatedNotifChannel = true
            }
            Log.e(TAGShen, "msg2: $msg")
            notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_hismart_life)
                .setContentTitle(AppConfig.appName)
                .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
        }

        // Sound should only be set if a sound is available, otherwise don't set the sound.
        if (notificationSound != null) {
            // The sound is set only when a URI was chosen above, so a name accepted by playSound
            // leaves the notification without a sound URI.
            notificationBuilder!!.setSound(notificationSound)
        }

        // PRIORITY_MAX affects devices before API 26; later ones use the channel's
        // IMPORTANCE_HIGH.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        notificationBuilder!!.setContentIntent(contentIntent)

        // Display the notification and assign an ID so it can be removed later
        notificationManager.notify(NOTIFICATION_ID++, notificationBuilder.build())
    }

    /**
     * Create a notification channel for devices using SDK >= 26.
     */
    private fun createNotificationChannel() {
        val notificationManager: NotificationManager? = this.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        if (notificationManager == null) {
            Log.e(TAG, "notificationManager is null")
            return
        }
        // Configure the notification channel.
        val mChannel =
            NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
        // Once the system has created the channel, it keeps its importance, lights and vibration,
        // so edits here do not reach devices that already have it.
        mChannel.description = CHANNEL_DESCRIPTION
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)
        mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

        Log.e(TAGShen, "channel: $mChannel")
        notificationManager.createNotificationChannel(mChannel)
    }

    companion object {
        /**
         * The builder and createNotificationChannel must use this same ID, or notifications on API
         * 26 and up have no matching channel.
         */
        private const val CHANNEL_ID = "my_channel_01"
        private const val CHANNEL_NAME = "fcm_msg_channel"
        private const val CHANNEL_DESCRIPTION = "fcm_msg_channel_desc"
        /**
         * Each notification is posted with this value, which is then incremented: the first gets
         * 1, the next 2. Distinct IDs keep notifications from replacing each other, and the count
         * restarts with the process.
         */
        private var NOTIFICATION_ID = 1
        private var hasCreatedNotifChannel = false
        private const val TAG = "FCMService"
    }
}
