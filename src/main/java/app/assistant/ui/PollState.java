package app.assistant.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable value holding one poll result: two flags and two nullable strings. equals compares all
 * four fields, treating two nulls as equal, and hashCode uses the same fields, so equal instances
 * hash alike.
 */
public final class PollState
{
    public final boolean ready;
    public final boolean gone;
    public final String code;
    public final String apiKey;

    public PollState(boolean ready, boolean gone, String code, String apiKey)
    {
        this.ready = ready;
        this.gone = gone;
        this.code = code;
        this.apiKey = apiKey;
    }

    @Override public final String toString() { return "Poll(ready=" + this.ready + ", gone=" + this.gone + ", code=" + this.code + ", apiKey=" + this.apiKey + ")"; }
    /**
     * 1231 and 1237 are Java's Boolean.hashCode values for true and false. Each field is folded in
     * with the usual 31 multiplier, and a null string counts as 0.
     */
    @Override public final int hashCode() { return ((((this.ready ? 1231 : 1237) * 31 + (this.gone ? 1231 : 1237)) * 31 + (this.code != null ? this.code.hashCode() : 0)) * 31 + (this.apiKey != null ? this.apiKey.hashCode() : 0)); }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof PollState))
        {
            return false;
        }
        PollState other = (PollState) o;
        if (this.ready != other.ready)
        {
            return false;
        }
        if (this.gone != other.gone)
        {
            return false;
        }
        if (!Intrinsics.areEqual(this.code, other.code))
        {
            return false;
        }
        return Intrinsics.areEqual(this.apiKey, other.apiKey);
    }
}
