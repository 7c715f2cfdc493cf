// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

/** Depth-first strategy: higher salience first, then the newest activation. */
class depth implements Strategy {
    public String getName() { return "depth"; }

    public int compare(Activation a, Activation b) {
        if (a.salience != b.salience) return a.salience > b.salience ? -1 : 1;
        return Long.compare(b.sequence, a.sequence);
    }
}
