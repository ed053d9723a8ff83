/*
 * Enumerates four states: idle, listening, speaking and thinking.
 */
package app.assistant.ui;

public enum AssistantState {
    IDLE,
    LISTENING,
    SPEAKING,
    THINKING
}
