/*
 * Records a spoken request from the microphone, wraps the collected PCM as a WAV file and hands
 * it, Base64 encoded, to a submit task on a new thread. startListening takes audio focus, mutes
 * the music stream, pauses active media, opens an AudioRecord and starts a RecordingLoop thread
 * that shares this object. finishRecording runs once per take on the PCM gathered in pcmBuffer,
 * and stop ends the session and gives back volume and focus. The volatile flags are read across
 * the main thread and the worker threads, and UI changes are posted to the main looper through
 * mainHandler.
 */
package app.assistant.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import tasks.RecordingLoop;
import kotlin.text.Charsets;
import kotlin.ranges.RangesKt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class VoiceRecorder {
    public RecorderListener listener;
    public final AssistantHost callback;
    public final Context context;
    public final Handler mainHandler;
    /**
     * Volatile because the recording and submit threads started here share this object with the
     * main thread.
     */
    public volatile boolean recording;
    public volatile boolean playing;
    public volatile boolean stopped;
    public volatile boolean sending;
    public volatile boolean voiceDetected;
    /**
     * Capture is mono 16-bit, so 16000 Hz means 32000 riff per second.
     */
    public final int sampleRate = 16000;
    public final int playbackRate = 24000;
    public final Lazy audioManagerLazy;
    public AudioFocusRequest focusRequest;
    /**
     * -1 means no volume is saved. startListening saves only from -1, so a second start does not
     * overwrite the saved level with the muted 0.
     */
    public int savedVolume = -1;
    public final ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();
    public volatile AudioTrack audioTrack;
    public AcousticEchoCanceler echoCanceler;
    public NoiseSuppressor noiseSuppressor;
    /**
     * Incremented by stop(). finishRecording passes the current value to each submit task, so a
     * task started before a stop holds a number that no longer matches.
     */
    public volatile int session;
    public final ArrayList pendingChunks = new ArrayList();
    public final long silenceTimeoutMs = 850;
    public final long maxRecordMillis = 12000;
    public final double speechThreshold = 380.0;
    public final double noiseFloor = 180.0;
    public final float gain = 1.3f;

    public VoiceRecorder(Context context, AssistantHost callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The AudioManager is fetched from the context on first use, not in the constructor.
        Function0 audioManagerFactory = () -> context.getSystemService(Context.AUDIO_SERVICE);
        this.audioManagerLazy = LazyKt.lazy(audioManagerFactory);
    }

    public final AudioManager getAudioManager() {
        return (AudioManager) this.audioManagerLazy.getValue();
    }

    /**
     * Stream 3 is the music stream. Restores the level saved by startListening and clears the
     * saved mark, so a second call does nothing.
     */
    public final void restoreVolume() {
        try {
            if (this.savedVolume >= 0) {
                getAudioManager().setStreamVolume(3, this.savedVolume, 0);
                this.savedVolume = -1;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * On API 26 and above the stored request is abandoned; earlier versions use the legacy call.
     * The field is cleared in either case, even if abandoning threw.
     */
    public final void abandonFocus() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                AudioFocusRequest audioFocusRequest = this.focusRequest;
                if (audioFocusRequest != null) {
                    NotificationHelper.abandonAudioFocus(getAudioManager(), audioFocusRequest);
                }
            } else {
                getAudioManager().abandonAudioFocus(null);
            }
        } catch (Throwable ignored) {
        }
        this.focusRequest = null;
    }

    public final void releaseTrack() {
        AudioTrack audioTrack = this.audioTrack;
        if (audioTrack != null) {
            // Cleared before stopping so other threads reading the volatile field stop using this
            // track; failures in stop or release are swallowed.
            this.audioTrack = null;
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception ignored) {
            }
        }
        // The main-thread update is posted only when playing changes from true to false.
        if (this.playing) {
            this.playing = false;
            this.mainHandler.post(new FloatingUpdate(this, 8));
        }
    }

    public final void showStatus(String text) {
        this.mainHandler.post(new PanelTextUpdater(this, text, 0));
    }

    public final void startListening() {
        // Any current track is stopped and released before focus is taken and the microphone
        // opens.
        releaseTrack();
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // Usage 16 is USAGE_ASSISTANT and content type 1 is speech. Below API 26, the
                // legacy call asks for transient focus (2) on the music stream.
                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(16).setContentType(1).build();
                AudioFocusRequest request = NotificationHelper.getFocusRequestBuilder().setAudioAttributes(attributes).build();
                this.focusRequest = request;
                NotificationHelper.requestAudioFocus(getAudioManager(), request);
            } else {
                getAudioManager().requestAudioFocus(null, 3, 2);
            }
        } catch (Throwable ignored) {
        }
        // Mute the music stream while listening; restored in restoreVolume()
        try {
            if (this.savedVolume < 0) {
                this.savedVolume = getAudioManager().getStreamVolume(3);
                getAudioManager().setStreamVolume(3, 0, 0);
            }
        } catch (Throwable ignored) {
        }
        // Send a media pause key to any active player
        try {
            if (getAudioManager().isMusicActive()) {
                long uptimeMillis = SystemClock.uptimeMillis();
                // A down event and an up event with the same timestamps form a single key press.
                getAudioManager().dispatchMediaKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, 0, 127, 0));
                getAudioManager().dispatchMediaKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, 1, 127, 0));
            }
        } catch (Throwable ignored) {
        }
        int rate = this.sampleRate;
        // The platform minimum buffer for this format sizes the recorder, and the same size is
        // passed to RecordingLoop.
        int minBufferSize = AudioRecord.getMinBufferSize(rate, 16, 2);
        // Voice-recognition source, mono, 16-bit PCM at sampleRate. If the recorder fails to
        // initialise, it is released, volume and focus are given back and nothing else starts.
        AudioRecord audioRecord = new AudioRecord(6, rate, 16, 2, minBufferSize);
        if (audioRecord.getState() != 1) {
            audioRecord.release();
            showStatus("تعذّر تشغيل المايك");
            restoreVolume();
            abandonFocus();
            return;
        }
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                // Effects attach to the recorder's audio session. A null from create stores null,
                // while an exception leaves the previous field value.
                AcousticEchoCanceler canceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                if (canceler != null) {
                    canceler.setEnabled(true);
                } else {
                    canceler = null;
                }
                this.echoCanceler = canceler;
            }
        } catch (Throwable ignored) {
        }
        try {
            if (NoiseSuppressor.isAvailable()) {
                NoiseSuppressor suppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                if (suppressor != null) {
                    suppressor.setEnabled(true);
                } else {
                    suppressor = null;
                }
                this.noiseSuppressor = suppressor;
            }
        } catch (Throwable ignored) {
        }
        // Reset before recording is set so a new take never includes audio from the previous one.
        // stopped is cleared so finishRecording can run once for this take.
        this.pcmBuffer.reset();
        this.stopped = false;
        this.voiceDetected = false;
        this.recording = true;
        audioRecord.startRecording();
        this.mainHandler.post(new FloatingUpdate(this, 7));
        showStatus("تكلّم...");
        // The method returns without waiting for the loop thread.
        new Thread(new RecordingLoop(minBufferSize, this, audioRecord)).start();
    }

    public final void finishRecording() {
        byte[] pcm;
        // The stopped flag makes this run once per take, and a call after stop() returns here.
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        ByteArrayOutputStream buffer = this.pcmBuffer;
        synchronized (buffer) {
            // Copied under the buffer's lock, so the gain below works on a private array.
            pcm = buffer.toByteArray();
        }
        // Rejects takes with no detected voice or under sampleRate riff, meaning under 0.5 s at
        // 32000 riff per second.
        if (!this.voiceDetected || pcm.length < this.sampleRate) {
            showStatus("لم أسمع شيئاً — حاول مجدداً");
            abandonFocus();
            return;
        }
        float gain = this.gain;
        if (gain > 1.0f) {
            // Amplify 16-bit little-endian samples, clipping to the short range
            for (int index = 0; index + 1 < pcm.length; index += 2) {
                // The low byte is masked and the high byte keeps its sign, so the short is the
                // signed sample. Bytes 0x00,0x10 are 4096, and times 1.3 gives 5324, written back
                // as 0xCC,0x14; 30000 gives 39000, which clips to 32767. A trailing odd byte is
                // left as it is.
                int sample = RangesKt.coerceIn((int) (((short) ((pcm[index] & 255) | (pcm[index + 1] << 8))) * gain), -32768, 32767);
                pcm[index] = (byte) (sample & 255);
                pcm[index + 1] = (byte) ((sample >> 8) & 255);
            }
        }
        // 44-byte RIFF/WAVE header for mono 16-bit PCM
        ByteBuffer wav = ByteBuffer.allocate(pcm.length + 44).order(ByteOrder.LITTLE_ENDIAN);
        Charset charset = Charsets.UTF_8;
        byte[] riff = "RIFF".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(riff, "getBytes(...)");
        wav.put(riff);
        // The RIFF size counts everything after the first 8 bytes, that is 36 header bytes plus
        // the data. One second of PCM, 32000 bytes, gives 32036 and a 32044-byte file.
        wav.putInt(pcm.length + 36);
        byte[] wave = "WAVE".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(wave, "getBytes(...)");
        wav.put(wave);
        byte[] fmt = "fmt ".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(fmt, "getBytes(...)");
        wav.put(fmt);
        // The fmt chunk carries a 16-byte size, format 1 (PCM), 1 channel, the sample rate, a byte
        // rate of rate × 2, a block align of 2 and 16 bits, matching mono 16-bit capture.
        wav.putInt(16);
        wav.putShort((short) 1);
        wav.putShort((short) 1);
        int rate = this.sampleRate;
        wav.putInt(rate);
        wav.putInt(rate * 2);
        wav.putShort((short) 2);
        wav.putShort((short) 16);
        byte[] data = "data".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(data, "getBytes(...)");
        wav.put(data);
        wav.putInt(pcm.length);
        wav.put(pcm);
        // Flag 2 is Base64.NO_WRAP, so the string contains no line breaks.
        String audioBase64 = Base64.encodeToString(wav.array(), 2);
        showStatus("أفكّر...");
        this.sending = true;
        this.mainHandler.post(new FloatingUpdate(this, 10));
        // The submit thread receives the session value current at this point.
        new Thread(new AudioSubmitTask(this, this.session, audioBase64)).start();
    }

    public final void stop() {
        // Bumped first so a submit task started earlier carries an older number; setting stopped
        // makes a later finishRecording return at once.
        this.session++;
        this.recording = false;
        this.sending = false;
        this.stopped = true;
        releaseTrack();
        restoreVolume();
        abandonFocus();
        showStatus("تم الإيقاف — اضغط أو ناديني وقت ما تحتاجني");
        this.mainHandler.post(new FloatingUpdate(this, 6));
    }
}
