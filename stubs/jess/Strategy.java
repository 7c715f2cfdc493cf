// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

/** A conflict resolution strategy: the order of activations in a module's queue. */
interface Strategy extends java.io.Serializable {
    String getName();

    /** Negative when a fires before b. */
    int compare(Activation a, Activation b);
}
