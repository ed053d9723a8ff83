/*
 * Static helpers around platform APIs. They build notification builders and channels, an
 * audio-focus request builder and a short tap vibration, and forward focus requests and receiver
 * registration to the platform. Both channel factories use importance 2, and the shared "tv" id
 * ties getTvBuilder, getTvChannel() and the lookup overload together.
 */
package app.assistant.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.VibrationEffect;

import com.example.aiassistant.MicKeyService;

public abstract class NotificationHelper {
    public static Notification.Builder getTvBuilder(Context ctx) {
        return new Notification.Builder(ctx, "tv");
    }

    public static Notification.Builder getChannelBuilder(Context ctx, String channelId) {
        return new Notification.Builder(ctx, channelId);
    }

    public static NotificationChannel getTvChannel() {
        return new NotificationChannel("tv", "\u0627\u0644\u062a\u0644\u0641\u0632\u064a\u0648\u0646", 2);
    }

    /**
     * Looks up a registered "tv" channel; the platform returns null until a channel with that id
     * has been created on this manager.
     */
    public static NotificationChannel getTvChannel(NotificationManager nm) {
        return nm.getNotificationChannel("tv");
    }

    public static NotificationChannel getRadioChannel(String channelId) {
        return new NotificationChannel(channelId, "\u0627\u0644\u0631\u0627\u062f\u064a\u0648", 2);
    }

    public static AudioFocusRequest.Builder getFocusRequestBuilder() {
        return new AudioFocusRequest.Builder(4);
    }

    public static VibrationEffect getTapVibration() {
        // A single 35 ms vibration.
        return VibrationEffect.createOneShot(35L, -1);
    }

    public static void requestAudioFocus(AudioManager manager, AudioFocusRequest request) {
        manager.requestAudioFocus(request);
    }

    /**
     * The same request object given to requestAudioFocus must be passed here for the focus to be
     * released.
     */
    public static void abandonAudioFocus(AudioManager manager, AudioFocusRequest request) {
        manager.abandonAudioFocusRequest(request);
    }

    // flag 4 registers the receiver as not exported
    public static void registerReceiverNotExported(MicKeyService service, BroadcastReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, 4);
    }
}
