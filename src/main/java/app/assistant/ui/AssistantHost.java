package app.assistant.ui;

/**
 * What a VoiceRecorder reports to: the floating assistant service.
 */
public interface AssistantHost {
}
