// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** One conditional element of a rule: a fact pattern, (not pattern) or (test expr). */
class Pattern implements Serializable {
    static final int FACT = 0, NOT = 1, TEST = 2;
    int kind = FACT;
    String template, factVariable;
    Value test;
    final List<SlotTest> slots = new ArrayList<>();

    /** A slot's constraint: one term for a slot, a sequence of terms for a multislot. */
    static class SlotTest implements Serializable {
        String slot;
        boolean multi;
        final List<List<Item>> terms = new ArrayList<>();
    }

    /** One constraint: a literal, a variable (?x or $?x), :(pred), =(expr), or alternatives a|b; maybe negated. */
    static class Item implements Serializable {
        static final int LIT = 0, VAR = 1, MVAR = 2, PRED = 3, RET = 4, OR = 5;
        int kind;
        boolean negated;
        Value value;
        List<Item> alternatives;
    }

    /** All the ways this fact matches, each a copy of b extended with the new bindings. */
    List<HashMap<String, Value>> matchFact(Fact f, HashMap<String, Value> b, Rete engine) throws JessException {
        List<HashMap<String, Value>> sols = new ArrayList<>();
        sols.add(b);
        for (SlotTest st : slots) {
            Value v = f.getSlotValue(st.slot);
            List<HashMap<String, Value>> next = new ArrayList<>();
            for (HashMap<String, Value> s : sols) {
                if (st.multi)
                    matchSequence(st.terms, 0, v.type() == RU.LIST ? v.listValue(null) : new ValueVector().add(v), 0, s, engine, next);
                else
                    for (List<Item> term : st.terms) {
                        HashMap<String, Value> s2 = new HashMap<>(s);
                        if (matchTerm(term, v, s2, engine)) next.add(s2);
                    }
            }
            sols = next;
            if (sols.isEmpty()) break;
        }
        if (sols.size() == 1 && sols.get(0) == b)
            sols.set(0, new HashMap<>(b));
        return sols;
    }

    private void matchSequence(List<List<Item>> terms, int i, ValueVector list, int j, HashMap<String, Value> b, Rete engine,
            List<HashMap<String, Value>> out) throws JessException {
        if (i == terms.size()) {
            if (j == list.size()) out.add(b);
            return;
        }
        List<Item> term = terms.get(i);
        if (term.get(0).kind == Item.MVAR) {
            String name = term.get(0).value.variableName();
            for (int k = j; k <= list.size(); k++) {
                ValueVector sub = new ValueVector();
                for (int m = j; m < k; m++) sub.add(list.get(m));
                Value sv = Value.list(sub);
                HashMap<String, Value> b2 = new HashMap<>(b);
                if (!name.isEmpty()) {
                    if (b2.containsKey(name)) {
                        if (!b2.get(name).equals(sv)) continue;
                    } else
                        b2.put(name, sv);
                }
                if (matchTerm(term.subList(1, term.size()), sv, b2, engine))
                    matchSequence(terms, i + 1, list, k, b2, engine, out);
            }
        } else if (j < list.size()) {
            HashMap<String, Value> b2 = new HashMap<>(b);
            if (matchTerm(term, list.get(j), b2, engine))
                matchSequence(terms, i + 1, list, j + 1, b2, engine, out);
        }
    }

    private boolean matchTerm(List<Item> term, Value v, HashMap<String, Value> b, Rete engine) throws JessException {
        for (Item it : term)
            if (matchItem(it, v, b, engine) == it.negated)
                return false;
        return true;
    }

    private boolean matchItem(Item it, Value v, HashMap<String, Value> b, Rete engine) throws JessException {
        switch (it.kind) {
        case Item.VAR: {
            String name = it.value.variableName();
            if (name.isEmpty()) return true;
            Value bound = b.get(name);
            if (bound == null) {
                if (it.negated) throw new JessException("defrule", "Variable used before it is bound:", "?" + name);
                b.put(name, v);
                return true;
            }
            return Rete.same(bound, v);
        }
        case Item.PRED:
            return !Funcall.FALSE.equals(engine.evaluate(it.value, engine.contextWith(b)));
        case Item.RET:
            return Rete.same(v, engine.evaluate(it.value, engine.contextWith(b)));
        case Item.OR:
            for (Item alt : it.alternatives)
                if (matchItem(alt, v, b, engine) != alt.negated) return true;
            return false;
        default:
            return Rete.same(it.value, v);
        }
    }
}
