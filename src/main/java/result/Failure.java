package result;

import java.io.Serializable;

/**
 * The outcome of a call that threw, standing where its value would be.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
