// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/** A rule (or a query): its patterns, and for a rule the actions of its right-hand side. */
class Defrule implements Serializable {
    final String module, name;
    Value salience;
    boolean autoFocus, isQuery;
    final List<Pattern> lhs = new ArrayList<>();
    final List<Value> rhs = new ArrayList<>();
    final List<String> queryVariables = new ArrayList<>();
    /** The activations now made by this rule, pending or fired, by the facts and bindings that made them. */
    transient LinkedHashMap<String, Activation> current = new LinkedHashMap<>();

    Defrule(String module, String name) {
        this.module = module;
        this.name = name;
    }

    String getName() { return module + "::" + name; }

    String getModule() { return module; }

    Defrule getNext() { return null; }

    /** Every set of facts and bindings that matches all the patterns, starting from the given bindings. */
    List<Object[]> match(Rete engine, HashMap<String, Value> start) throws JessException {
        List<Object[]> out = new ArrayList<>();
        matchFrom(engine, 0, new ArrayList<>(), start, out);
        return out;
    }

    private void matchFrom(Rete engine, int i, List<Fact> token, HashMap<String, Value> b, List<Object[]> out) throws JessException {
        if (i == lhs.size()) {
            out.add(new Object[] {new ArrayList<>(token), b});
            return;
        }
        Pattern p = lhs.get(i);
        if (p.kind == Pattern.TEST) {
            if (!Funcall.FALSE.equals(engine.evaluate(p.test, engine.contextWith(b))))
                matchFrom(engine, i + 1, token, b, out);
        } else if (p.kind == Pattern.NOT) {
            for (Fact f : engine.factsOf(p.template))
                if (!p.matchFact(f, b, engine).isEmpty())
                    return;
            matchFrom(engine, i + 1, token, b, out);
        } else {
            for (Fact f : engine.factsOf(p.template))
                for (HashMap<String, Value> b2 : p.matchFact(f, b, engine)) {
                    if (p.factVariable != null)
                        b2.put(p.factVariable, new Value(f));
                    token.add(f);
                    matchFrom(engine, i + 1, token, b2, out);
                    token.remove(token.size() - 1);
                }
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        current = new LinkedHashMap<>();
    }
}
