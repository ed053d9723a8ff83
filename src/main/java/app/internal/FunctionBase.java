package app.internal;

/**
 * Base class of the app's function objects (the compiled Kotlin lambdas).
 */
public abstract class FunctionBase {
}
