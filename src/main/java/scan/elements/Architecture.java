/*
 * Holds an architecture as an ordered map from slot name to Variable, built from a
 * MANIFEST::ARCHITECTURE fact, with each slot linked to the decision in the decision tree that
 * sets it. Architectures are written back to Jess as a fact string, changed by mutation, crossover
 * and emptied orbits, and exported to MATLAB. After a mix or a random change, decisions are
 * repaired from the tree. Slots get decisions only if the tree already has a root; the static
 * reference architecture must be set before the no-argument constructor is used.
 */
package scan.elements;

import com.jmatio.types.MLStructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import jess.Fact;

import scan.ArchTradespaceExplorer;
import scan.decisions.Decision;
import scan.decisions.DecisionTree;
import scan.results.Result;

/**
 * An architecture: the variables (one per slot of a MANIFEST::ARCHITECTURE
 * fact), each with the decision that sets it, if any.
 */
public class Architecture implements Serializable {

    private static final long serialVersionUID = 6520348176498321750L;
    private static final Random rnd = new Random();
    private static Architecture ref_arch = null;
    private final LinkedHashMap<String, Variable> variables;
    private Result result = null;

    /**
     * A copy of the reference architecture.
     */
    public Architecture() {
        // With no reference architecture set, this passes null, and the copy constructor fails on
        // arch.variables.
        this(ref_arch);
    }

    public Architecture(Fact f) throws Exception {
        variables = new LinkedHashMap<>();
        for (String name : f.getDeftemplate().getSlotNames()) {
            // Decisions are looked up by variable name. Slots that no decision sets get a null
            // decision, and consistency checks, mutation and crossover skip them.
            Decision d = findDecision(DecisionTree.getInstance().getRoot(), name);
            variables.put(name, new Variable(name, d, f.getSlotValue(name)));
        }
    }

    public Architecture(Architecture arch) {
        // Only the map is copied. setVariable on one copy replaces that copy's entry and leaves
        // the other architecture's entry in place.
        variables = new LinkedHashMap<>(arch.variables);
    }

    /**
     * Searches depth first from d through the post decisions and returns the first decision whose
     * variable matches, or null if there is none or d is null.
     */
    private static Decision findDecision(Decision d, String variable) {
        if (d == null || d.getVariable().equals(variable)) {
            return d;
        }
        for (Decision d2 : d.getPostDecisions()) {
            Decision found = findDecision(d2, variable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void setRefArchitecture(Fact f) throws Exception {
        ref_arch = new Architecture(f);
    }

    public static Architecture getRefArchitecture() {
        return ref_arch;
    }

    public Object getVariable(String name) {
        // A name that is not a slot throws a NullPointerException; a slot whose value is null
        // returns null.
        return variables.get(name).getValue();
    }

    public void setVariable(String name, Object value) throws Exception {
        Variable old = variables.get(name);
        // An existing slot keeps its decision link. A new name is appended at the end of the map
        // with no decision.
        variables.put(name, new Variable(name, old == null ? null : old.getDecision(), value));
    }

    /**
     * Holds when every decision's variable holds a value its decision allows.
     */
    public boolean checkConsistency() {
        for (Variable var : variables.values()) {
            if (var.getDecision() != null && !var.getDecision().isConsistent(this)) {
                return false;
            }
        }
        return true;
    }

    public String toFactString() {
        String str = "(MANIFEST::ARCHITECTURE ";
        for (Variable var : variables.values()) {
            // Slots appear in the template's order taken at construction, so the string can be
            // asserted again as the same kind of fact.
            str += var.toJessString() + " ";
        }
        return str + ")";
    }

    @Override
    public String toString() {
        String str = "";
        for (Variable var : variables.values()) {
            str += var.getName() + ": " + var.toString() + "\n";
        }
        return str;
    }

    /**
     * Unassigns the payloads of n randomly chosen orbits (their orbit becomes none).
     */
    public void setRandomEmptyOrbits(int n) throws Exception {
        List orbits = new ArrayList((List) getVariable("orbits"));
        Collections.shuffle(orbits, rnd);
        // Shuffling a copy leaves the stored orbit list in its order. An n above the orbit count
        // empties every orbit, and a negative n makes subList throw. Example: orbits [A,B,C] with
        // n=2 shuffled to [C,A,B] empty C and A, so an assignment [A,B,C,A] becomes
        // [none,B,none,none].
        List empty = orbits.subList(0, Math.min(n, orbits.size()));
        List assignment = new ArrayList();
        for (Object o : (List) getVariable("payload-assignment")) {
            assignment.add(empty.contains(o) ? "none" : o);
        }
        setVariable("payload-assignment", assignment);
    }

    public void setMutate(String mutate) throws Exception {
        setVariable("mutate", mutate);
    }

    /**
     * Gives one random decision variable a new random value, then repairs the
     * decisions that depend on it.
     */
    public void mutate() throws Exception {
        List<Decision> decisions = new ArrayList<>();
        for (Variable var : variables.values()) {
            if (var.getDecision() != null) {
                decisions.add(var.getDecision());
            }
        }
        // Each decision-linked variable is equally likely. With none, nextInt(0) throws an
        // IllegalArgumentException.
        Decision d = decisions.get(rnd.nextInt(decisions.size()));
        d.getRandomValue(this);
        // Repair re-filters this value and then fits the post decisions to the new value. Those
        // post decisions read their own lists from variables that this value may have changed.
        d.recursiveRepair(this);
    }

    public void addHistoryTag(String tag) throws Exception {
        List history = new ArrayList();
        // A null history starts a fresh list. The old list is copied rather than appended to, so
        // another architecture sharing that list is not changed.
        if (getVariable("history") != null) {
            history.addAll((List) getVariable("history"));
        }
        history.add(tag);
        setVariable("history", history);
    }

    /**
     * Two children, each decision variable taken from either parent at random,
     * repaired and given a new id.
     */
    public List<Architecture> crossover(Architecture other) throws Exception {
        Architecture child1 = new Architecture(this);
        Architecture child2 = new Architecture(other);
        for (Variable var : variables.values()) {
            // Each decision variable is swapped between the children with probability one half.
            // Slots without a decision, such as id, stay with the child's own parent.
            if (var.getDecision() != null && rnd.nextBoolean()) {
                child1.variables.put(var.getName(), other.variables.get(var.getName()));
                child2.variables.put(var.getName(), var);
            }
        }
        List<Architecture> children = new ArrayList<>();
        children.add(child1);
        children.add(child2);
        for (Architecture child : children) {
            // Repair starts at the root, so every decision is fitted to the mixed values, not just
            // the swapped ones.
            DecisionTree.getInstance().getRoot().recursiveRepair(child);
            // Each child would otherwise keep a parent's id, so it gets one built from the
            // explorer's counter.
            child.setVariable("id", "sm" + ArchTradespaceExplorer.getInstance().incArchCount());
        }
        return children;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public MLStructure toMATLABStructure() {
        MLStructure ret = new MLStructure("Architecture", new int[]{1, 1});
        for (Variable var : variables.values()) {
            // MATLAB field names cannot contain hyphens, so hyphens are replaced by underscores.
            ret.setField(var.getName().replace("-", "_"), new Variant(var.getValue()).toMATLABValue());
        }
        return ret;
    }

    public static Comparator<Architecture> ArchCrowdDistComparator = new Comparator<Architecture>() {
        @Override
        public int compare(Architecture a1, Architecture a2) {
            // The arguments are compared in reverse, so a sort puts the largest crowding distance
            // first. An architecture without a result throws.
            return a2.getResult().getCrowdingDistance().compareTo(a1.getResult().getCrowdingDistance());
        }
    };

    public static Comparator<Architecture> ArchScienceComparator = new Comparator<Architecture>() {
        @Override
        public int compare(Architecture a1, Architecture a2) {
            // Sorts ascending by benefit; the cost comparator below also sorts ascending.
            return a1.getResult().getBenefit().compareTo(a2.getResult().getBenefit());
        }
    };

    public static Comparator<Architecture> ArchCostComparator = new Comparator<Architecture>() {
        @Override
        public int compare(Architecture a1, Architecture a2) {
            return a1.getResult().getCost().compareTo(a2.getResult().getCost());
        }
    };
}
