// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

/** An error raised while reading or running Jess code: what went wrong and where. */
public class JessException extends Exception {
    private final String routine, msg, detail;

    public JessException(String routine, String msg, String detail) {
        super(msg);
        this.routine = routine;
        this.msg = msg;
        this.detail = detail;
    }

    public JessException(String routine, String msg, int detail) {
        this(routine, msg, String.valueOf(detail));
    }

    /** The same error, said to happen at the given place. */
    JessException at(String where) {
        return new JessException(routine, msg, (detail == null || detail.isEmpty() ? "" : detail + " ") + where);
    }

    @Override
    public String getMessage() {
        return "Jess reported an error in routine " + routine + ": " + msg
                + (detail == null || detail.isEmpty() ? "" : " " + detail);
    }
}
