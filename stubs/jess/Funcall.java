// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

/** A function call: item 0 is the function's name, the others its unevaluated arguments. */
public class Funcall extends ValueVector {
    public static final Value TRUE = new Value("TRUE", RU.SYMBOL);
    public static final Value FALSE = new Value("FALSE", RU.SYMBOL);
    public static final Value NIL = new Value("nil", RU.SYMBOL);

    public Funcall(String name) {
        add(new Value(name, RU.SYMBOL));
    }

    Funcall() {}

    public String getName() {
        return get(0).toString();
    }

    @Override
    public String toString() {
        return "(" + super.toString() + ")";
    }
}
