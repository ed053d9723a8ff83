/*
 * Transcribes one recorded take through GeminiClient, using the key the recorder's listener
 * supplies. On success it posts the transcript to the panel and runs ChatTask on this same thread.
 * On an error or an empty transcript it clears the sending flag, resets the floating view, shows
 * the message and gives up audio focus.
 */
package app.assistant.ui;

/**
 * Sends a take to Gemini for its transcript and hands the words to ChatTask. Dropped when the
 * session moved on (stop) while the request ran.
 */
public final class AudioSubmitTask implements Runnable {
    public final VoiceRecorder recorder;
    public final int session;
    public final String wavBase64;

    public AudioSubmitTask(VoiceRecorder recorder, int session, String wavBase64) {
        this.recorder = recorder;
        this.session = session;
        this.wavBase64 = wavBase64;
    }

    @Override
    public final void run() {
        VoiceRecorder recorder = this.recorder;
        String transcript;
        String failure = null;
        try {
            transcript = GeminiClient.transcribe((String) recorder.listener.get(), this.wavBase64);
        } catch (Throwable e) {
            transcript = "";
            failure = e.getMessage() != null ? e.getMessage() : "تعذّر الاتصال";
        }
        // Checked only after the slow request returns: a stop or a new take changes
        // recorder.session, and then nothing from this take may reach the UI.
        if (this.session != recorder.session) {
            return;
        }
        if (failure != null || transcript.isEmpty()) {
            recorder.sending = false;
            recorder.mainHandler.post(new FloatingUpdate(recorder, 0));
            recorder.mainHandler.post(new PanelTextUpdater(recorder, failure != null ? failure : "لم أسمع شيئاً — حاول مجدداً", 0));
            recorder.abandonFocus();
            return;
        }
        recorder.mainHandler.post(new PanelTextUpdater(recorder, transcript, 0));
        new ChatTask(recorder, this.session, transcript).run();
    }
}
