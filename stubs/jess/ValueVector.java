// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;
import java.util.ArrayList;

/** A list of values. */
public class ValueVector implements Serializable {
    protected final ArrayList<Value> items = new ArrayList<>();

    public ValueVector() {}

    public Value get(int i) { return items.get(i); }

    public int size() { return items.size(); }

    public ValueVector add(Value v) { items.add(v); return this; }

    public ValueVector add(String s) { return add(new Value(s, RU.STRING)); }

    public ValueVector add(double d) { return add(Value.number(d)); }

    /** Items separated by spaces, no parentheses. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Value v : items) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(v.toStringWithParens());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueVector && items.equals(((ValueVector) o).items);
    }

    @Override
    public int hashCode() { return items.hashCode(); }
}
