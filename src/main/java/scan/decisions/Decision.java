package scan.decisions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jess.Context;
import jess.Fact;
import jess.JessException;

import scan.elements.Architecture;

/**
 * An architectural decision (one ENUMERATION::DECISION fact). It sets the
 * architecture's variable named by its variable slot:
 * down-selecting: a non-empty subset of the reference's "from" list, in its order;
 * assigning: one element of the architecture's "to" list per element of the
 * reference's "from" list.
 */
public class Decision implements Comparable<Decision>, Serializable {

    private static final long serialVersionUID = -3150981437582376527L;
    private static final Random rnd = new Random();
    private final String name;
    private final String type;
    private final String variable;
    private final String from;
    private final String to;
    private final String parent;
    private List options;
    private final List<Decision> post_decisions = new ArrayList<>();

    public Decision(Fact f, Context c) throws JessException {
        name = f.getSlotValue("name").stringValue(c);
        type = f.getSlotValue("type").stringValue(c);
        variable = f.getSlotValue("variable").stringValue(c);
        from = f.getSlotValue("from").stringValue(c);
        to = f.getSlotValue("to").stringValue(c);
        parent = f.getSlotValue("parent").stringValue(c);
    }

    public String getName() {
        return name;
    }

    public String getVariable() {
        return variable;
    }

    public String getParent() {
        return parent;
    }

    public List<Decision> getPostDecisions() {
        return post_decisions;
    }

    public void addPostDecision(Decision d) {
        post_decisions.add(d);
    }

    /**
     * Reads the list this decision chooses among from the reference
     * architecture, then does the same for its post decisions.
     */
    public void recursiveInitialize(Architecture ref) {
        options = new ArrayList((List) ref.getVariable(from));
        for (Decision d : post_decisions) {
            d.recursiveInitialize(ref);
        }
    }

    /**
     * Sets a random allowed value of this decision's variable in the architecture.
     */
    public Object getRandomValue(Architecture arch) throws Exception {
        List value = new ArrayList();
        if (type.equalsIgnoreCase("down-selecting")) {
            while (value.isEmpty()) {
                for (Object o : options) {
                    if (rnd.nextBoolean()) {
                        value.add(o);
                    }
                }
            }
        } else {
            List targets = (List) arch.getVariable(to);
            for (Object o : options) {
                value.add(targets.get(rnd.nextInt(targets.size())));
            }
        }
        arch.setVariable(variable, value);
        return value;
    }

    /**
     * Makes the value of this decision's variable allowed again, then repairs
     * the post decisions.
     */
    public void recursiveRepair(Architecture arch) throws Exception {
        List value = (List) arch.getVariable(variable);
        List repaired = new ArrayList();
        if (type.equalsIgnoreCase("down-selecting")) {
            for (Object o : options) {
                if (value.contains(o)) {
                    repaired.add(o);
                }
            }
            if (repaired.isEmpty()) {
                repaired.add(options.get(rnd.nextInt(options.size())));
            }
        } else {
            // every element left without an allowed target is put in one
            List targets = (List) arch.getVariable(to);
            for (Object o : value) {
                repaired.add(targets.contains(o) ? o : targets.get(rnd.nextInt(targets.size())));
            }
        }
        arch.setVariable(variable, repaired);
        for (Decision d : post_decisions) {
            d.recursiveRepair(arch);
        }
    }

    /**
     * Holds when the architecture's variable holds a value this decision allows.
     */
    public boolean isConsistent(Architecture arch) {
        List value = (List) arch.getVariable(variable);
        if (type.equalsIgnoreCase("down-selecting")) {
            int j = 0;
            for (Object o : options) {
                if (j < value.size() && o.equals(value.get(j))) {
                    j++;
                }
            }
            return !value.isEmpty() && j == value.size();
        } else {
            return value.size() == options.size() && ((List) arch.getVariable(to)).containsAll(value);
        }
    }

    @Override
    public int compareTo(Decision other) {
        return name.compareTo(other.getName());
    }
}
