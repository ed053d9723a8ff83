/*
 * Immutable value of three ints, core, ring and accent, with equality, hashing and text built from
 * all three fields.
 */
package app.assistant.ui;

public final class Look {
    public final int accent;
    public final int core;
    public final int ring;

    /**
     * Arguments go in the order core, ring, accent, matching equals, hashCode and toString rather
     * than the order the fields are declared.
     */
    public Look(int core, int ring, int accent) {
        this.core = core;
        this.ring = ring;
        this.accent = accent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Look)) {
            return false;
        }
        Look look = (Look) obj;
        return this.core == look.core && this.ring == look.ring && this.accent == look.accent;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31, so core 1, ring 2 and accent 3 give 1026. Large
        // values wrap silently, and equal objects still hash alike.
        return (((this.core * 31) + this.ring) * 31) + this.accent;
    }

    @Override
    public final String toString() {
        int core = this.core;
        int ring = this.ring;
        return "Look(core=" + core + ", ring=" + ring + ", accent=" + this.accent + ")";
    }
}
