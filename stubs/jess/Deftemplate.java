// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;
import java.util.ArrayList;

/** A fact's template: module, name, and its slots (single or multi), each with a default. */
public class Deftemplate implements Serializable {
    private final String module, baseName;
    final ArrayList<String> slots = new ArrayList<>();
    final ArrayList<Integer> types = new ArrayList<>();
    final ArrayList<Value> defaults = new ArrayList<>();

    Deftemplate(String module, String baseName) {
        this.module = module;
        this.baseName = baseName;
    }

    void addSlot(String name, int type, Value dflt) {
        slots.add(name);
        types.add(type);
        defaults.add(dflt != null ? dflt : type == RU.MULTISLOT ? Value.list(new ValueVector()) : Funcall.NIL);
    }

    public String getModule() { return module; }

    public String getBaseName() { return baseName; }

    public String getName() { return module + "::" + baseName; }

    public String[] getSlotNames() { return slots.toArray(new String[0]); }

    public int getNSlots() { return slots.size(); }

    int getSlotIndex(String slot) { return slots.indexOf(slot); }

    public int getSlotType(String slot) throws JessException {
        int i = slots.indexOf(slot);
        if (i < 0) throw new JessException("Deftemplate.getSlotType", "No such slot " + slot + " in template", getName());
        return types.get(i);
    }

    @Override
    public String toString() { return "[deftemplate " + getName() + "]"; }
}
