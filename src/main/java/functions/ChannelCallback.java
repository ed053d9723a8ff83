package functions;

/**
 * A function of no arguments.
 */
public interface ChannelCallback {
    Object invoke();
}
