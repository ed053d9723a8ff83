/*
 * Value object pairing optional response text with a list of calls; equals, hashCode and toString
 * are built from both fields.
 */
package app.assistant.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class GeminiResult {
    public final List calls;
    public final String text;

    public GeminiResult(String text, List list) {
        this.text = text;
        this.calls = list;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof GeminiResult) {
            return Intrinsics.areEqual(this.text, ((GeminiResult)other).text) && Intrinsics.areEqual(this.calls, ((GeminiResult)other).calls);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null text contributes 0, so such a result hashes to calls.hashCode() alone; calls
        // itself is dereferenced and must be non-null.
        return this.calls.hashCode() + (this.text == null ? 0 : this.text.hashCode()) * 0x1F;
    }

    @Override
    public String toString() {
        return "GeminiResult(text=" + this.text + ", calls=" + this.calls + ")";
    }
}
