package app.assistant.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable radio station record with a display name, a stream URL and a grouping tag. It has
 * value equality over all three fields.
 */
public final class Station
{
    public final String name;
    public final String url;
    public final String tag;

    public Station(String name, String url, String tag)
    {
        this.name = name;
        this.url = url;
        this.tag = tag;
    }

    @Override public final String toString() { return "Station(name=" + name + ", url=" + url + ", tag=" + tag + ")"; }
    /**
     * hashCode calls each field's hashCode directly, so all three fields must be non-null.
     */
    @Override public final int hashCode() { return (name.hashCode() * 31 + url.hashCode()) * 31 + tag.hashCode(); }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Station))
        {
            return false;
        }
        Station other = (Station) o;
        // Intrinsics.areEqual is null-safe equality, so equals tolerates null fields.
        if (!Intrinsics.areEqual(name, other.name))
        {
            return false;
        }
        if (!Intrinsics.areEqual(url, other.url))
        {
            return false;
        }
        return Intrinsics.areEqual(tag, other.tag);
    }
}
