package core;

import functions.ChannelCallback;

/**
 * A value computed by its initializer on the first getValue() and kept for every later call.
 */
public final class LazyValue {
    private ChannelCallback initializer;
    private Object value;

    public LazyValue(ChannelCallback initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        if (this.initializer != null) {
            this.value = this.initializer.invoke();
            this.initializer = null;
        }
        return this.value;
    }
}
