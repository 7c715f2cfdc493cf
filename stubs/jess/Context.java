// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.util.HashMap;

/** Where code runs: the engine and the variables bound there (a rule's bindings, a function's parameters). */
public class Context {
    private final Rete engine;
    private final Context parent;
    final HashMap<String, Value> vars = new HashMap<>();

    Context(Rete engine, Context parent) {
        this.engine = engine;
        this.parent = parent;
    }

    public Rete getEngine() { return engine; }

    Value getVariable(String name) throws JessException {
        if (name.startsWith("*"))
            return engine.getGlobal(name);
        for (Context c = this; c != null; c = c.parent)
            if (c.vars.containsKey(name))
                return c.vars.get(name);
        throw new JessException("Context.getVariable", "No such variable", name);
    }

    void setVariable(String name, Value v) throws JessException {
        if (name.startsWith("*")) {
            engine.setGlobal(name, v);
            return;
        }
        for (Context c = this; c != null; c = c.parent)
            if (c.vars.containsKey(name)) {
                c.vars.put(name, v);
                return;
            }
        vars.put(name, v);
    }
}
