package common;

import app.assistant.ui.AssistantActions;
import app.assistant.ui.FunctionCall;
import app.assistant.ui.VoiceRecorder;
import kotlin.jvm.functions.Function1;

/**
 * Kind 1 runs a FunctionCall through AssistantActions.handleCommand and gives its text, so the
 * calls of one reply join into one summary.
 */
public final class CallFormatter implements Function1 {
    public final VoiceRecorder recorder;
    public final int kind;

    public CallFormatter(VoiceRecorder recorder, int kind) {
        this.recorder = recorder;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object call) {
        return AssistantActions.INSTANCE.handleCommand(this.recorder.context, (FunctionCall) call);
    }
}
