// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.util.HashMap;
import java.util.List;

/** A rule together with the facts and bindings that match its left-hand side, waiting to fire. */
class Activation implements java.io.Serializable {
    final Defrule rule;
    final List<Fact> facts;
    final HashMap<String, Value> bindings;
    final long sequence;
    int salience;
    int index = -1;
    boolean inactive;
    private int sequenceNumber;

    Activation(Defrule rule, List<Fact> facts, HashMap<String, Value> bindings, long sequence, Rete engine) throws JessException {
        this.rule = rule;
        this.facts = facts;
        this.bindings = bindings;
        this.sequence = sequence;
        evalSalience(engine);
    }

    int getIndex() { return index; }

    String getModule() { return rule.getModule(); }

    void evalSalience(Rete engine) throws JessException {
        salience = rule.salience == null ? 0 : rule.salience.intValue(engine.contextWith(bindings));
    }

    boolean wantsFocus(Rete engine) { return rule.autoFocus; }

    void setSequenceNumber(int n) { sequenceNumber = n; }

    void fire(Rete engine, Context context) throws JessException {
        Context c = engine.contextWith(bindings);
        try {
            for (Value action : rule.rhs)
                engine.evaluate(action, c);
        } catch (Rete.ReturnSignal r) {
            // (return) ends the right-hand side
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[Activation: ").append(rule.getName()).append(' ');
        for (Fact f : facts) sb.append(" f-").append(f.getFactId());
        return sb.append(" ; salience ").append(salience).append(']').toString();
    }
}
