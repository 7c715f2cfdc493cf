// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

/** Chooses objects (facts) out of a collection. */
public interface Filter {
    boolean accept(Object o);
}
