// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/** A module: a name and the templates defined in it. */
public class Defmodule implements Serializable {
    private final String name;
    final ArrayList<Deftemplate> templates = new ArrayList<>();

    Defmodule(String name) { this.name = name; }

    public Iterator<Deftemplate> listDeftemplates() { return new ArrayList<>(templates).iterator(); }
}
