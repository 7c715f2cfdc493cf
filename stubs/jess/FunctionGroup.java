// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.util.HashMap;

/** A group of functions installed together into an engine's function table. */
abstract class FunctionGroup {
    void addFunction(Userfunction f, HashMap p) {
        p.put(f.getName(), f);
    }

    public abstract void addFunctions(HashMap p);
}
