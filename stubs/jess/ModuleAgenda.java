// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;

/** One module's part of the agenda: its activation queue. */
class ModuleAgenda implements Serializable {
    private final String name;
    private final ActivationQueue queue;

    ModuleAgenda(String name, Strategy strategy) {
        this.name = name;
        queue = new ActivationQueue(strategy);
    }

    void clear() { queue.clear(); }

    void setStrategy(Rete engine, Strategy s) { queue.setStrategy(s); }

    ActivationQueue getQueue() { return queue; }

    String getName() { return name; }
}
