package app.assistant.ui;

/**
 * Supplies VoiceRecorder with the current Gemini key each time it talks to Gemini.
 */
public interface RecorderListener {
    Object get();
}
