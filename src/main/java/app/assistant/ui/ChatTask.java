/*
 * Runs one step of a voice conversation off the main thread, chosen by which constructor built it.
 * The chat step gathers optional context (recent app labels, contact names, the saved user name,
 * device info) and sends the user's text with the last six history entries to GeminiClient.chat.
 * If the session still matches its turn, it shows the result, records it in the recorder's
 * history, and then ends the conversation, reports actions or starts a speech step on a new
 * thread. The speech step synthesises audio for the reply and streams it into a fresh AudioTrack.
 * UI changes are posted to the recorder's main handler as FloatingUpdate and PanelTextUpdater
 * runnables.
 */
package app.assistant.ui;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import common.CallFormatter;
import common.LicenseUtils;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ChatTask implements Runnable {
    /**
     * 0 for a chat request, 1 for speech playback; set only by the constructor that is used.
     */
    public final int kind;
    public final VoiceRecorder host;
    /**
     * The recorder's session value when the task was created. Results are dropped if the session
     * has moved on by the time they arrive.
     */
    public final int turn;
    public final String text;

    /**
     * The two constructors differ only in parameter order: (turn, text) builds a chat task and
     * (text, turn) a speech task.
     */
    public ChatTask(VoiceRecorder voiceRecorder, int turn, String text) {
        this.kind = 0;
        this.host = voiceRecorder;
        this.turn = turn;
        this.text = text;
    }

    public ChatTask(VoiceRecorder voiceRecorder, String text, int turn) {
        this.kind = 1;
        this.host = voiceRecorder;
        this.text = text;
        this.turn = turn;
    }

    // kind 0 sends the user's text to Gemini, kind 1 speaks a reply aloud
    @Override
    public final void run() {
        int turn = this.turn;
        String text = this.text;
        VoiceRecorder voiceRecorder = this.host;
        switch (this.kind) {
            case 0:
                // the context below is best-effort: a failure only leaves that part out
                String installedApps;
                try {
                    // Only the last 25 app labels are kept. joinToString with limit -1 has no
                    // limit, so the "..." truncation marker is never added.
                    installedApps = CollectionsKt.joinToString(CollectionsKt.takeLast(AssistantActions.INSTANCE.getInstalledAppLabels(voiceRecorder.context), 25), ", ", "", "", -1, "...", null);
                } catch (Throwable e) {
                    installedApps = null;
                }
                String contactNames;
                try {
                    // Same as above with the last 50 contact names; a failure leaves this context
                    // out as null.
                    contactNames = CollectionsKt.joinToString(CollectionsKt.takeLast(AssistantActions.INSTANCE.getContactNames(voiceRecorder.context), 50), ", ", "", "", -1, "...", null);
                } catch (Throwable e) {
                    contactNames = null;
                }

                String savedName = voiceRecorder.context.getSharedPreferences("assistant", 0).getString("user_name", null);
                // A blank saved name is treated the same as none.
                String userName = savedName != null && !StringsKt.isBlank(savedName) ? savedName : null;
                String deviceInfo;
                try {
                    deviceInfo = LicenseUtils.getDeviceInfo(voiceRecorder.context);
                } catch (Throwable e) {
                    // Unlike apps and contacts, device info falls back to an empty savedName, not
                    // null.
                    deviceInfo = "";
                }
                GeminiResult geminiResult = null;
                Throwable failure = null;
                try {
                    // The API key comes from listener.get(). An exception here is caught below
                    // like a failed request.
                    String apiKey = (String) voiceRecorder.listener.get();
                    List history = voiceRecorder.pendingChunks;
                    int size = history.size();
                    // only the last six turns go with the request
                    List recent;
                    // With six or fewer entries the whole history is copied. With ten entries, for
                    // example, the copy starts at index 4 and takes indices 4 to 9.
                    if (6 >= size) {
                        recent = CollectionsKt.toList(history);
                    } else {
                        ArrayList lastSix = new ArrayList(6);
                        // Random-access lists are indexed directly. Other lists are walked from
                        // position size - 6 with a list iterator, so elements are not fetched one
                        // by one through get.
                        if (history instanceof RandomAccess) {
                            for (int index = size - 6; index < size; index++) {
                                lastSix.add(history.get(index));
                            }
                        } else {
                            Iterator iterator = history.listIterator(size - 6);
                            while (iterator.hasNext()) {
                                lastSix.add(iterator.next());
                            }
                        }
                        recent = lastSix;
                    }
                    geminiResult = GeminiClient.chat(apiKey, text, recent, installedApps, contactNames, userName, deviceInfo);
                } catch (Throwable e) {
                    failure = e;
                }
                // The sending flag is cleared and the thinking indicator is removed before the
                // session check. This way the bubble leaves the thinking state whether or not the
                // result is used.
                voiceRecorder.sending = false;
                voiceRecorder.mainHandler.post(new FloatingUpdate(voiceRecorder, 0));
                // A mismatch means a newer session started meanwhile, so the result is discarded
                // without touching the panel or the history.
                if (turn == voiceRecorder.session) {
                    if (failure != null) {
                        // The exception message is shown as-is; a null message is replaced by a
                        // fixed fallback text.
                        String message = failure.getMessage();
                        if (message == null) {
                            message = "\u062A\u0639\u0630\u0651\u0631 \u0627\u0644\u0627\u062A\u0635\u0627\u0644";
                        }
                        voiceRecorder.mainHandler.post(new PanelTextUpdater(voiceRecorder, message, 0));
                        voiceRecorder.abandonFocus();
                        return;
                    } else {
                        // end_conversation calls are filtered out, and any remaining calls count
                        // as actions.
                        Iterable iterable = geminiResult.calls;
                        Collection actions = new ArrayList();
                        for (Object call : iterable) {
                            if (!"end_conversation".equals(((FunctionCall) call).name)) {
                                actions.add(call);
                            }
                        }
                        if (!actions.isEmpty()) {
                            // The actions are joined with a middle dot, each formatted by
                            // CallFormatter. The summary is stored in the history as a model turn
                            // and shown in the panel, and no speech follows.
                            String summary = CollectionsKt.joinToString(actions, " \u00B7 ", "", "", -1, "...", new CallFormatter(voiceRecorder, 1));
                            voiceRecorder.pendingChunks.add(new ModelTurn(summary));
                            voiceRecorder.mainHandler.post(new PanelTextUpdater(voiceRecorder, summary, 0));
                            voiceRecorder.abandonFocus();
                            voiceRecorder.mainHandler.post(new FloatingUpdate(voiceRecorder, 1));
                        } else {
                            // With no actions, an end_conversation call among the results closes
                            // the conversation with a fixed closing text instead of the model's
                            // reply.
                            boolean endRequested = false;
                            for (Object call : geminiResult.calls) {
                                if ("end_conversation".equals(((FunctionCall) call).name)) {
                                    endRequested = true;
                                    break;
                                }
                            }
                            if (!endRequested) {
                                boolean speak = false;
                                String replyText = geminiResult.text;
                                // A null reply text is stored and shown as an em dash.
                                String reply = replyText != null ? replyText : "\u2014";
                                voiceRecorder.pendingChunks.add(new ModelTurn(reply));
                                voiceRecorder.mainHandler.post(new PanelTextUpdater(voiceRecorder, reply, 0));
                                // only short replies are read aloud
                                if (reply.length() <= 220) {
                                    speak = true;
                                }
                                if (!speak) {
                                    voiceRecorder.abandonFocus();
                                    voiceRecorder.mainHandler.post(new FloatingUpdate(voiceRecorder, 3));
                                } else {
                                    // Speech runs on its own thread with the session read now, and
                                    // that task abandons focus when its turn still matches.
                                    new Thread(new ChatTask(voiceRecorder, reply, voiceRecorder.session)).start();
                                }
                            } else {
                                voiceRecorder.mainHandler.post(new PanelTextUpdater(voiceRecorder, "\u0627\u0644\u0639\u0641\u0648\u060C \u0623\u0646\u0627 \u0645\u0648\u062C\u0648\u062F \u0648\u0642\u062A \u0645\u0627 \u062A\u062D\u062A\u0627\u062C\u0646\u064A", 0));
                                voiceRecorder.abandonFocus();
                                voiceRecorder.mainHandler.post(new FloatingUpdate(voiceRecorder, 2));
                            }
                        }
                    }
                }
                return;
            default:
                // The speech step re-reads the key and the saved voice; a null voice preference
                // falls back to Kore.
                String key = (String) voiceRecorder.listener.get();
                String savedVoice = voiceRecorder.context.getSharedPreferences("assistant", 0).getString("tts_voice", "Kore");
                byte[] pcm = GeminiClient.synthesizeSpeech(key, text, savedVoice != null ? savedVoice : "Kore");
                if (turn == voiceRecorder.session) {
                    // Buffers of 1000 bytes or fewer are treated as no usable audio: nothing is
                    // played, but focus is still abandoned.
                    if (pcm != null && pcm.length > 1000) {
                        // Any previous track is released before the new one is stored in the
                        // shared field.
                        voiceRecorder.releaseTrack();
                        // The buffer is at least 8192 bytes even if the platform minimum is
                        // smaller. The constructor arguments are stream type 3 (music), channel
                        // mask 4 (mono), encoding 2 (16-bit PCM) and mode 1 (streaming).
                        int max = Math.max(AudioTrack.getMinBufferSize(voiceRecorder.playbackRate, 4, 2), 8192);
                        AudioTrack audioTrack = new AudioTrack(3, voiceRecorder.playbackRate, 4, 2, max, 1);
                        voiceRecorder.audioTrack = audioTrack;
                        try {
                            // The stored volume is a percentage: 100 gives 1.0 and 50 gives 0.5,
                            // and results outside 0.0 to 1.0 are clamped.
                            audioTrack.setVolume(RangesKt.coerceIn(((float) voiceRecorder.context.getSharedPreferences("assistant", 0).getInt("tts_volume", 100)) / 100.0f, 0.0f, 1.0f));
                        } catch (Throwable ignored) {
                        }
                        voiceRecorder.playing = true;
                        voiceRecorder.mainHandler.post(new FloatingUpdate(voiceRecorder, 4));
                        audioTrack.play();
                        // stops early once another track has replaced this one
                        int written;
                        // Audio is written in chunks of at most 4096 bytes, so a 10000-byte buffer
                        // goes out as 4096, 4096 and 1808. The loop also stops when the track
                        // field no longer points at this track or write returns zero or a negative
                        // error code.
                        for (int offset = 0; offset < pcm.length && voiceRecorder.audioTrack == audioTrack; offset += written) {
                            written = audioTrack.write(pcm, offset, Math.min(4096, pcm.length - offset));
                            if (written <= 0) {
                                break;
                            }
                        }
                        try {
                            audioTrack.stop();
                            audioTrack.release();
                        } catch (Exception ignored) {
                        }
                        // The shared field is cleared only if it still holds this track, so a
                        // track started by another task is left alone.
                        if (voiceRecorder.audioTrack == audioTrack) {
                            voiceRecorder.audioTrack = null;
                        }
                        // The playing flag and the speaking indicator are reset whether playback
                        // finished or was cut short.
                        voiceRecorder.playing = false;
                        voiceRecorder.mainHandler.post(new FloatingUpdate(voiceRecorder, 5));
                    }
                    voiceRecorder.abandonFocus();
                    return;
                }
                return;
        }
    }
}
