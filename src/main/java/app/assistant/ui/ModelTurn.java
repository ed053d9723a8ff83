package app.assistant.ui;

/**
 * One reply of the assistant kept in the chat history; GeminiClient sends it back as a model turn.
 */
public final class ModelTurn {
    public final String text;

    public ModelTurn(String text) {
        this.text = text;
    }
}
