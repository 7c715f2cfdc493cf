// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

/** A function callable from Jess code. It receives its call (a Funcall) with the arguments unevaluated. */
public interface Userfunction {
    String getName();

    Value call(ValueVector vv, Context context) throws JessException;
}
