/*
 * Checks Architecture against a two-decision tree built once for the class. orbit-selection
 * down-selects orbits from the candidates LEO, MEO and GEO, and its post decision
 * payload-assignment puts each of the three payloads on one chosen orbit. The tests cover
 * consistency, repair after an orbit is emptied, mutation, comparison of Variable and Variant, and
 * crossover. DecisionTree is a singleton, so the tree built in buildTree is shared by every test.
 */
package scan.elements;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jess.Fact;
import jess.Rete;

import org.junit.BeforeClass;
import org.junit.Test;

import scan.Params;
import scan.decisions.Decision;
import scan.decisions.DecisionTree;
import scan.utils.QueryBuilder;

public class ArchitectureTest {

    // decisions and reference architecture of the example's data model, built as ArchTradespaceExplorer does
    @BeforeClass
    public static void buildTree() throws Exception {
        Rete r = new Rete();
        r.eval("(defmodule ENUMERATION)");
        r.eval("(defmodule MANIFEST)");
        r.eval("(deftemplate ENUMERATION::DECISION (slot name) (slot type) (slot variable) (slot from) (slot to) (slot parent))");
        r.eval("(deftemplate MANIFEST::ARCHITECTURE (slot id) (multislot candidate-orbits) (multislot payloads) "
                + "(multislot orbits) (multislot payload-assignment) (slot benefit) (slot lifecycle-cost) (slot mutate) (multislot history))");
        r.eval("(assert (ENUMERATION::DECISION (name orbit-selection) (type down-selecting) (variable orbits) "
                + "(from candidate-orbits) (to nil) (parent nil)))");
        r.eval("(assert (ENUMERATION::DECISION (name payload-assignment) (type assigning) (variable payload-assignment) "
                + "(from payloads) (to orbits) (parent orbit-selection)))");
        // The reference has three candidate orbits and three payloads, all assigned to the only
        // chosen orbit, GEO.
        r.eval("(assert (MANIFEST::ARCHITECTURE (id nil) (candidate-orbits LEO MEO GEO) (payloads S-band Ka-band Optical) "
                + "(orbits GEO) (payload-assignment GEO GEO GEO) (mutate no)))");
        QueryBuilder qb = new QueryBuilder(r);
        for (Fact f : qb.makeQuery("ENUMERATION::DECISION")) {
            DecisionTree.getInstance().addDecision(f, r.getGlobalContext());
        }
        // Dependencies are linked only after every decision is added, since each child looks up
        // its parent by name.
        DecisionTree.getInstance().createDecisionDependencies();
        // The reference must be set first because recursiveInitialize reads the options from it:
        // candidate-orbits for orbit-selection and payloads for payload-assignment.
        Architecture.setRefArchitecture(qb.makeQuery("MANIFEST::ARCHITECTURE").get(0));
        DecisionTree.getInstance().getRoot().recursiveInitialize(Architecture.getRefArchitecture());
    }

    private static Architecture arch(List orbits, List assignment) throws Exception {
        Architecture a = new Architecture();
        a.setVariable("orbits", orbits);
        a.setVariable("payload-assignment", assignment);
        return a;
    }

    @Test
    public void consistencyFollowsTheDecisions() throws Exception {
        assertTrue(new Architecture().checkConsistency());
        // LEO, GEO keeps the candidates' order, and every payload sits on a chosen orbit.
        assertTrue(arch(Arrays.asList("LEO", "GEO"), Arrays.asList("GEO", "LEO", "GEO")).checkConsistency());
        // LEO carries a payload but is not among the chosen orbits.
        assertFalse(arch(Arrays.asList("GEO"), Arrays.asList("GEO", "LEO", "GEO")).checkConsistency());
        // GEO, LEO is out of the candidates' order: scanning LEO, MEO, GEO matches only GEO, so
        // one of the two values is matched.
        assertFalse(arch(Arrays.asList("GEO", "LEO"), Arrays.asList("GEO", "LEO", "GEO")).checkConsistency());
        // An empty down-selection is never consistent.
        assertFalse(arch(Arrays.asList(), Arrays.asList("GEO", "GEO", "GEO")).checkConsistency());
        // Two assignments for three payloads break the size rule.
        assertFalse(arch(Arrays.asList("GEO"), Arrays.asList("GEO", "GEO")).checkConsistency());
    }

    @Test
    public void repairPlacesEmptiedPayloads() throws Exception {
        for (int i = 0; i < 20; i++) {
            Architecture a = arch(Arrays.asList("LEO", "MEO"), Arrays.asList("LEO", "MEO", "MEO"));
            a.setRandomEmptyOrbits(1);
            // Emptying an orbit leaves some payload on none, which is no orbit, so the
            // architecture is inconsistent until repaired.
            assertTrue(((List) a.getVariable("payload-assignment")).contains("none"));
            assertFalse(a.checkConsistency());
            // Repair starts at payload-assignment, so orbits are untouched. Each value missing
            // from orbits gets a random orbit, hence the twenty rounds.
            DecisionTree.getInstance().getDecision("payload-assignment").recursiveRepair(a);
            assertTrue(a.checkConsistency());
            assertEquals(Arrays.asList("LEO", "MEO"), a.getVariable("orbits"));
        }
    }

    @Test
    public void mutationKeepsConsistency() throws Exception {
        Set<List> seen = new HashSet<>();
        Architecture a = new Architecture();
        for (int i = 0; i < 50; i++) {
            // Each of fifty mutations must leave the architecture consistent, and the orbits must
            // take more than one value overall.
            a.mutate();
            assertTrue(a.toFactString(), a.checkConsistency());
            seen.add((List) a.getVariable("orbits"));
        }
        assertTrue(seen.size() > 1);
    }

    @Test
    public void variablesEqualWithTheSameValueAndDecision() throws Exception {
        Decision d = DecisionTree.getInstance().getDecision("orbit-selection");
        List geo = Arrays.asList("GEO"), geoLeo = Arrays.asList("GEO", "LEO");
        assertEquals(0, new Variable("id", "a1").compareTo(new Variable("id", "a1")));
        // A Variable tied to a decision does not equal one without a decision, even with the same
        // name and value.
        assertEquals(1, new Variable("id", "a1").compareTo(new Variable("id", d, "a1")));
        assertEquals(0, new Variable("orbits", d, geoLeo).compareTo(new Variable("orbits", d, Arrays.asList("GEO", "LEO"))));
        // Variant gives 1 for different values in either direction, and for a list against a plain
        // string, so it acts as an equality test rather than an order.
        assertEquals(1, new Variant(geoLeo).compareTo(new Variant(geo)));
        assertEquals(1, new Variant(geo).compareTo(new Variant(geoLeo)));
        assertEquals(1, new Variant(geo).compareTo(new Variant("GEO")));
        // A null Variant becomes Jess's nil.
        assertEquals("nil", new Variant(null).toJessValue().toString());
    }

    @Test
    public void crossoverChildrenAreConsistentWithNewIds() throws Exception {
        new Params("example", "relay.xls"); // the explorer that numbers the children starts from Params
        Architecture father = arch(Arrays.asList("LEO"), Arrays.asList("LEO", "LEO", "LEO"));
        Architecture mother = arch(Arrays.asList("MEO", "GEO"), Arrays.asList("MEO", "GEO", "GEO"));
        father.setVariable("id", "f");
        mother.setVariable("id", "m");
        Set<Object> ids = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            List<Architecture> children = father.crossover(mother);
            assertEquals(2, children.size());
            for (Architecture child : children) {
                assertTrue(child.toFactString(), child.checkConsistency());
                // Children get ids that are new across all twenty crossovers, and each child takes
                // one parent's orbits whole.
                assertTrue(ids.add(child.getVariable("id")));
                assertTrue(Arrays.asList(father.getVariable("orbits"), mother.getVariable("orbits"))
                        .contains(child.getVariable("orbits")));
            }
        }
        // Neither parent's id is reused, and the father keeps his own.
        assertFalse(ids.contains("f") || ids.contains("m"));
        assertEquals("f", father.getVariable("id"));
    }
}
