package result;

public abstract class Results {

    /** The exception a Failure holds, or null for any other outcome. */
    public static Throwable exceptionOrNull(Object outcome) {
        return outcome instanceof Failure ? ((Failure) outcome).exception : null;
    }
}
