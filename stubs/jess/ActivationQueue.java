// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/** The pending activations of one module, kept in the order of its strategy. */
class ActivationQueue implements Serializable {
    private final ArrayList<Activation> queue = new ArrayList<>();
    private Strategy strategy;

    ActivationQueue(Strategy strategy) { this.strategy = strategy; }

    void setStrategy(Strategy s) {
        if (s != strategy) {
            strategy = s;
            queue.sort(s::compare);
        }
    }

    void add(Activation a) {
        if (a.inactive || a.getIndex() != -1) return;
        int i = 0;
        while (i < queue.size() && strategy.compare(queue.get(i), a) <= 0) i++;
        queue.add(i, a);
        a.index = 0;
    }

    /** Removes a cancelled activation, or moves one whose salience changed. */
    void update(Activation a) {
        queue.remove(a);
        a.index = -1;
        add(a);
    }

    /** The activation that fires next, left on the queue. */
    Activation getNext() { return queue.isEmpty() ? null : queue.get(0); }

    /** Takes the activation that fires next off the queue. */
    Activation getNextForFiring() {
        if (queue.isEmpty()) return null;
        Activation a = queue.remove(0);
        a.index = -1;
        return a;
    }

    boolean isEmpty() { return queue.isEmpty(); }

    Iterator<Activation> iterator(Rete engine) { return new ArrayList<>(queue).iterator(); }

    void addRule(Defrule rule) {}

    int getSalienceMode() { return 0; }

    void clear() {
        for (Activation a : queue) a.index = -1;
        queue.clear();
    }
}
