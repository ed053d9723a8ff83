/*
 * Handles taps for four screens through one listener whose integer mode picks the branch. Each
 * branch casts the context and payload to the types that mode expects, so a mismatched pair fails
 * with ClassCastException only when clicked. The radio and TV branches act as toggles: they
 * compare the tapped item's url with a static value on the service to choose between a stop intent
 * and a play intent.
 */
package app.assistant.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.example.aiassistant.ActivationActivity
import com.example.aiassistant.RadioActivity
import com.example.aiassistant.RadioService
import com.example.aiassistant.TvActivity
import com.example.aiassistant.TvService

/**
 * مستمع نقر مُجمَّع: [mode] يحدّد الفرع ونوع [context] و[payload].
 *  - 0: ActivationActivity مع معرّف الجهاز (String).
 *  - 1: RadioActivity مع [Station].
 *  - 2: TvActivity مع [Channel].
 *  - غير ذلك: TvService مع زر الصوت (ImageView).
 */
internal class ControlClickListener(
    private val context: ContextWrapper,
    private val payload: Any,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val act = context as ActivationActivity
                val deviceId = payload as String
                // The clipboard is looked up by its literal service name, which is the value of
                // Context.CLIPBOARD_SERVICE.
                val clipboard = act.getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("device id", deviceId))
                Toast.makeText(act, "تم نسخ معرّف الجهاز", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val act = context as RadioActivity
                val s = payload as Station
                // Tapping the station that is already playing stops it. Any other station,
                // including the first tap when nothing is playing, starts playback with url and
                // name extras.
                if (RadioService.currentUrl == s.url) {
                    act.startService(Intent(act, RadioService::class.java).setAction("com.example.aiassistant.RADIO_STOP"))
                } else {
                    val intent = Intent(act, RadioService::class.java)
                        .setAction("com.example.aiassistant.RADIO_PLAY")
                        .putExtra("url", s.url)
                        .putExtra("name", s.name)
                    // From Android O onward, a service started this way must be launched with
                    // startForegroundService, which requires the service to call startForeground
                    // soon after it starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        act.startForegroundService(intent)
                    } else {
                        act.startService(intent)
                    }
                }
            }
            2 -> {
                val act = context as TvActivity
                val ch = payload as Channel
                // The channel url is compared with the service's current id, so a channel counts
                // as playing whenever its url matches that id.
                if (TvService.currentChannelId == ch.url) {
                    act.startService(Intent(act, TvService::class.java).setAction("com.example.aiassistant.TV_STOP"))
                } else if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(act)) {
                    val permIntent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${act.packageName}")
                    )
                    act.startActivity(permIntent)
                    act.nowPlaying.text = "امنح إذن «العرض فوق التطبيقات» ثم اختر القناة"
                } else {
                    val intent = Intent(act, TvService::class.java)
                        .setAction("com.example.aiassistant.TV_PLAY")
                        .putExtra("url", ch.url)
                        .putExtra("name", ch.name)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        act.startForegroundService(intent)
                    } else {
                        act.startService(intent)
                    }
                    act.nowPlaying.text = "يُفتح: ${ch.name} — حرّك النافذة أو كبّرها من الزاوية"
                }
            }
            else -> {
                // كتم الصوت أو إعادته ثم تحديث أيقونة الزر
                val service = context as TvService
                val volumeButton = payload as ImageView
                // The flag is flipped first so that the player volume, the button icon and
                // updateMuteState all read the new state; a null player skips only the volume
                // change.
                service.muted = !service.muted
                service.player?.volume = if (service.muted) 0f else 1f
                volumeButton.setImageResource(if (service.muted) 2131165352 else 2131165360)
                service.updateMuteState()
            }
        }
    }
}
