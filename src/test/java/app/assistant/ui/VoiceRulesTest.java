/*
 * Tests the voice turn's rules against a VoiceRecorder built directly on the test thread: when
 * speech starts and stops, which replies are spoken, how stale sessions are dropped, how many
 * turns go into a chat request, how call and end lines are handled, and the dua card timing. A
 * static Robolectric listener adds every byte written to any AudioTrack to one counter, and tests
 * assert on that count. take() drives one full recording through a fake microphone, and tasks are
 * called with run() so their results can be checked straight away.
 */
package app.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioRecord;
import android.util.Base64;

import com.example.aiassistant.FloatingService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import stubs.net.Net;

/** The rules the voice turn and the reminders rest on. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
    /**
     * The tearDown step stops this recorder. callsComeBeforeAnEndAndAnEndBeforeText replaces it
     * with the service's engine so that engine is the one stopped.
     */
    Application app;
    VoiceRecorder recorder;
    /**
     * Bytes written to any AudioTrack during the test. Zero means nothing was spoken.
     */
    final AtomicLong played = new AtomicLong();
    final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);

    /**
     * The key supplier returns a fixed string, so tasks that ask the listener for a key get one
     * without preferences being set.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Net.start();
        recorder = new VoiceRecorder(app, null);
        recorder.listener = () -> "AIzaTestKey";
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() throws InterruptedException {
        // a reply still being spoken ends with its session
        recorder.stop();
        // Gives a playback thread time to finish before the listener is removed. Without it, a
        // late write could land on the counter after the test ends.
        Thread.sleep(50);
        // The listener list is static, so this listener would keep counting in later tests if it
        // were not removed.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** 16 kHz PCM: for each (amplitude, ms) pair a 300 Hz sine of that peak (RMS = peak / 1.414). */
    static byte[] sound(int... parts) {
        ByteBuffer pcm = ByteBuffer.allocate(Arrays.stream(parts).skip(1).sum() * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int p = 0; p < parts.length; p += 2) {
            // At 16 kHz there are 16 samples per millisecond. Each sample is a 2-byte
            // little-endian short, which is 32 bytes per ms.
            for (int i = 0; i < parts[p + 1] * 16; i++) {
                // Example: a peak of 552 gives an RMS of about 390, and 283 gives about 200.
                pcm.putShort((short) (parts[p] * Math.sin(2 * Math.PI * 300 * i / 16000)));
            }
        }
        return pcm.array();
    }

    /** Records one take of what the microphone hears (then silence) and gives the take's length in ms. */
    long take(byte[] heard) throws InterruptedException {
        ByteBuffer left = ByteBuffer.wrap(heard);
        // Each read copies what is left of heard and zero-fills the rest of the request. The read
        // always returns the full size, so after the sound ends the recorder hears endless
        // silence.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, left.remaining());
                left.get(data, offset, n);
                Arrays.fill(data, offset + n, offset + size, (byte) 0);
                return size;
            }
        });
        recorder.startListening();
        // Polls until the recorder has left recording and set stopped, so pcmBuffer holds the
        // whole take.
        while (recorder.recording || !recorder.stopped) {
            Thread.sleep(5);
        }
        // Bytes to milliseconds at 32 bytes per ms. For example, 384000 bytes gives 12000.
        return recorder.pcmBuffer.size() / 32;
    }

    @Test
    public void voiceNeedsTheSpeechThresholdKeepsAboveTheNoiseFloorAndStopsAt12Seconds() throws Exception {
        // The duration in ms of one minimum-size mono 16-bit read at 16 kHz, plus one. Recording
        // can only stop at a read boundary, so this is the tolerance.
        long chunk = AudioRecord.getMinBufferSize(16000, 16, 2) / 32 + 1;
        // 374 RMS is under the 380 threshold, and 200 RMS does not start speech: no voice, the 12 s cap ends it
        assertEquals(12000, take(sound(530, 2000, 283, 2000)), chunk);
        assertFalse(recorder.voiceDetected);
        // 390 RMS starts speech, 200 RMS (over the 180 floor) keeps it; 850 ms of silence ends it
        assertEquals(1000 + 1000 + 850, take(sound(552, 1000, 283, 1000)), 2 * chunk);
        assertTrue(recorder.voiceDetected);
        // 170 RMS is under the floor: it counts as silence
        assertEquals(1000 + 850, take(sound(552, 1000, 240, 2000)), 2 * chunk);
        // talking on and on still stops at 12 s
        assertEquals(12000, take(sound(3000, 20000)), chunk);
    }

    @Test
    public void repliesOver220CharactersAreShownButNotSpoken() throws Exception {
        // The reply echoes the message inside this prefix and a closing mark. The filler is sized
        // so the prefix, the filler and the closing mark come to exactly 221 characters.
        String prefix = "سمعتك تقول: «";
        char[] words = new char[221 - prefix.length() - 1];
        Arrays.fill(words, 'ب');
        new ChatTask(recorder, recorder.session, new String(words)).run();
        assertEquals(221, ((ModelTurn) recorder.pendingChunks.get(0)).text.length());
        // Leaves time for any playback to start before checking that none did.
        Thread.sleep(300);
        assertEquals(0, played.get());
        // One filler character fewer gives a 220-character reply, which is at the limit and is
        // spoken.
        new ChatTask(recorder, recorder.session, new String(words, 1, words.length - 1)).run();
        assertEquals(220, ((ModelTurn) recorder.pendingChunks.get(1)).text.length());
        // Waits up to 5 s for 24000 * 2 * 13.2 - 2 = 633598 bytes to be written. The test fails if
        // that takes longer.
        for (long end = System.currentTimeMillis() + 5000; played.get() < 24000 * 2 * 13.2 - 2; Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    @Test
    public void aStopDuringARequestDropsItsResult() throws Exception {
        byte[] pcm = sound(3000, 1000);
        String wav = Base64.encodeToString(Net.wav(16000, pcm.length, pcm), Base64.NO_WRAP);
        // The session is saved before stop(), so the tasks below carry a session that is no longer
        // current.
        int session = recorder.session;
        recorder.stop();
        Net.say("مرحبا");
        new AudioSubmitTask(recorder, session, wav).run();
        new ChatTask(recorder, session, "مرحبا").run();
        // This constructor takes the text before the session. It must drop its result for the old
        // session just like the other two tasks.
        new ChatTask(recorder, "مرحبا", session).run();
        assertTrue(recorder.pendingChunks.isEmpty());
        assertEquals(0, played.get());
        assertNull(recorder.audioTrack);
        // the same take in the current session goes through to a reply
        Net.say("مرحبا");
        new AudioSubmitTask(recorder, recorder.session, wav).run();
        assertEquals("سمعتك تقول: «مرحبا»", ((ModelTurn) recorder.pendingChunks.get(0)).text);
    }

    @Test
    public void duaCardsWrapAroundTheListAndTheIntervalIsClampedTo1To240Minutes() {
        // A value of 0 minutes is clamped up to 1 minute.
        app.getSharedPreferences("assistant", 0).edit().putInt("dua_minutes", 0).apply();
        FloatingService s = Robolectric.buildService(FloatingService.class).create().get();
        int last = DuaMessages.items.size() - 1;
        s.duaIndex = last;
        // The card shown is the item at duaIndex, so setting the index to last shows the last item
        // after one minute.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(DuaMessages.items.get(last), s.duaView.getText().toString());
        // The next minute wraps from the last item back to item 0.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(DuaMessages.items.get(0), s.duaView.getText().toString());
        // A negative index wraps from the end: -3 shows the item three from the end.
        s.duaIndex = -3;
        app.getSharedPreferences("assistant", 0).edit().putInt("dua_minutes", 1000).apply();
        // The interval already scheduled is still 1 minute. The new value of 1000 only applies to
        // the next scheduling, clamped to 240 minutes.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(DuaMessages.items.get(DuaMessages.items.size() - 3), s.duaView.getText().toString());
        // At 239 minutes the earlier card has already been hidden and the next one is not due yet.
        ShadowLooper.idleMainLooper(239, TimeUnit.MINUTES);
        assertNull(s.duaView);
        // At 240 minutes the next card shows the following item, size - 2.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(DuaMessages.items.get(DuaMessages.items.size() - 2), s.duaView.getText().toString());
    }
    @Test
    public void chatSendsTheLastSixTurnsWithTheUsersDetails() throws Exception {
        app.getSharedPreferences("assistant", 0).edit().putString("user_name", "سارة").apply();
        // Six earlier turns of history to be sent along with the new message.
        for (int i = 0; i < 6; i++) {
            recorder.pendingChunks.add(new ModelTurn("t" + i));
        }
        // an older turn: the request goes out, its answer is dropped, so no speech request follows
        new ChatTask(recorder, recorder.session - 1, "مرحبا").run();
        JSONObject sent = new JSONObject(Net.lastGeminiRequest());
        JSONArray contents = sent.getJSONArray("contents");
        // The six history turns plus the new message.
        assertEquals(7, contents.length());
        assertEquals("t0", contents.getJSONObject(0).getJSONArray("parts").getJSONObject(0).getString("text"));
        assertEquals("مرحبا", contents.getJSONObject(6).getJSONArray("parts").getJSONObject(0).getString("text"));
        assertTrue(sent.getJSONObject("systemInstruction").toString().contains("اسم المستخدم: سارة"));
        // seven turns: the oldest is left out
        recorder.pendingChunks.add(new ModelTurn("t6"));
        new ChatTask(recorder, recorder.session - 1, "ثانية").run();
        contents = new JSONObject(Net.lastGeminiRequest()).getJSONArray("contents");
        assertEquals(7, contents.length());
        assertEquals("t1", contents.getJSONObject(0).getJSONArray("parts").getJSONObject(0).getString("text"));
        // The dropped answer from the old session left the history unchanged.
        assertEquals(7, recorder.pendingChunks.size());
    }

    @Test
    public void callsComeBeforeAnEndAndAnEndBeforeText() throws Exception {
        FloatingService s = Robolectric.buildService(FloatingService.class).create().get();
        // The service builds its own engine, which has no key supplier yet, so it is given the
        // test's supplier.
        s.engine.listener = recorder.listener;
        recorder = s.engine;
        // Both set_volume lines run, including the one after end. The panel shows their summaries
        // joined by " · " in place of the text line.
        new ChatTask(s.engine, s.engine.session, "مرحبا\nset_volume action=mute\nend\nset_volume action=max").run();
        ShadowLooper.idleMainLooper();
        assertEquals("كتمت الصوت · رفعت الصوت لأقصى حد", s.panel.getText().toString());
        assertEquals(s.panel.getText().toString(), ((ModelTurn) s.engine.pendingChunks.get(0)).text);
        new ChatTask(s.engine, s.engine.session, "مرحبا\nend").run();
        ShadowLooper.idleMainLooper();
        assertEquals("العفو، أنا موجود وقت ما تحتاجني", s.panel.getText().toString());
        // A turn that is only text plus end shows the fixed goodbye line. It adds no new turn and
        // speaks nothing.
        assertEquals(1, s.engine.pendingChunks.size());
        Thread.sleep(300);
        assertEquals(0, played.get());
    }
}
