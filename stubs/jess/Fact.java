// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;

/** A fact: a template and one value per slot. */
public class Fact implements Serializable, Cloneable {
    private final Deftemplate template;
    Value[] values;
    int id = -1;
    long timeTag;

    Fact(Deftemplate template) {
        this.template = template;
        values = template.defaults.toArray(new Value[0]);
    }

    public Value getSlotValue(String slot) throws JessException {
        int i = template.getSlotIndex(slot);
        if (i < 0) throw new JessException("Fact.getSlotValue", "No such slot " + slot + " in template", template.getName());
        return values[i];
    }

    void setSlotValue(String slot, Value v) throws JessException {
        int i = template.getSlotIndex(slot);
        if (i < 0) throw new JessException("Fact.setSlotValue", "No such slot " + slot + " in template", template.getName());
        values[i] = v;
    }

    public String getName() { return template.getName(); }

    public Deftemplate getDeftemplate() { return template; }

    public int getFactId() { return id; }

    @Override
    public Fact clone() {
        try {
            Fact f = (Fact) super.clone();
            f.values = values.clone();
            return f;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The slot values only, to find identical facts. */
    String contentKey() {
        StringBuilder sb = new StringBuilder(getName());
        for (Value v : values) sb.append('\u0001').append(v.type()).append(':').append(v.toStringWithParens());
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(getName());
        for (int i = 0; i < values.length; i++)
            sb.append(" (").append(template.slots.get(i)).append(values[i].type() == RU.LIST && values[i].toString().isEmpty() ? "" : " ")
                    .append(values[i]).append(')');
        return sb.append(')').toString();
    }
}
