package scan.decisions;

import java.util.LinkedHashMap;

import jess.Context;
import jess.Fact;
import jess.JessException;

/**
 * A singleton holding the architectural decisions, each linked to the
 * decisions that depend on it (its post decisions).
 */
public class DecisionTree {

    private static DecisionTree instance = null;
    private final LinkedHashMap<String, Decision> decisions = new LinkedHashMap<>();
    private Decision root = null;

    private DecisionTree() {

    }

    public static DecisionTree getInstance() {
        if (instance == null) {
            instance = new DecisionTree();
        }
        return instance;
    }

    public void reset() {
        decisions.clear();
        root = null;
    }

    public void addDecision(Fact f, Context c) throws JessException {
        Decision d = new Decision(f, c);
        decisions.put(d.getName(), d);
    }

    /**
     * Links each decision to its parent; the decision without a parent is the root.
     */
    public void createDecisionDependencies() {
        for (Decision d : decisions.values()) {
            if (d.getParent().equalsIgnoreCase("nil")) {
                root = d;
            } else {
                decisions.get(d.getParent()).addPostDecision(d);
            }
        }
    }

    public Decision getRoot() {
        return root;
    }

    public Decision getDecision(String name) {
        return decisions.get(name);
    }
}
