/*
 * Checks Jess's agenda rules in a fresh engine for each test, with output captured in a
 * StringWriter. The tests cover salience and then recency ordering, the focus stack, activations
 * cancelled by an earlier firing, and the error for an unknown module.
 */
package jess;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Before;
import org.junit.Test;

/** The agenda's rules, reached through Jess code as a user writes it. */
public class AgendaTest {
    private Rete r;
    private StringWriter out;

    @Before
    public void setUp() throws JessException {
        r = new Rete();
        out = new StringWriter();
        r.setOutputRouter(out);
        r.eval("(deftemplate item (slot n))");
    }

    @Test(timeout = 10000) // each activation fires once
    public void higherSalienceFiresFirstThenNewest() throws JessException {
        r.eval("(defrule low (declare (salience -5)) (item (n ?n)) => (printout t low ?n \" \"))");
        r.eval("(defrule high (declare (salience 10)) (item (n ?n)) => (printout t high ?n \" \"))");
        r.eval("(assert (item (n 1))) (assert (item (n 2)))");
        assertEquals(4, r.run());
        // Salience decides first; within each rule the newer fact, n 2, fires before n 1.
        assertEquals("high2 high1 low2 low1 ", out.toString());
        // A second run fires nothing, since each activation has already fired.
        assertEquals(0, r.run());
    }

    @Test
    public void focusStackRunsEachModuleThenPopsBackToMain() throws JessException {
        r.eval("(defmodule A) (defrule A::a (MAIN::item (n ?n)) => (printout t A ?n \" \"))");
        r.eval("(defmodule B) (defrule B::b (MAIN::item (n ?n)) => (printout t B ?n \" \"))");
        r.eval("(defmodule MAIN)");
        r.eval("(reset) (assert (item (n 1)))");
        r.eval("(focus A B)");
        // A is on top of the focus stack with B beneath it; once both agendas are empty the focus
        // returns to MAIN.
        assertEquals("A", r.eval("(get-focus)").toString());
        r.run();
        assertEquals("A1 B1 ", out.toString());
        assertEquals("MAIN", r.eval("(get-focus)").toString());
    }

    @Test
    public void activationsBrokenBeforeFiringAreCancelled() throws JessException {
        r.eval("(deftemplate stop)");
        r.eval("(defrule first (declare (salience 10)) ?f <- (item (n 1)) => (retract ?f) (assert (stop)))");
        r.eval("(defrule second (item (n 1)) => (printout t second))");
        r.eval("(defrule third (item (n 2)) (not (stop)) => (printout t third))");
        r.eval("(assert (item (n 1))) (assert (item (n 2)))");
        // first fires by salience. Retracting item 1 cancels second, and asserting stop cancels
        // third, so one rule fires and nothing prints.
        assertEquals(1, r.run());
        assertEquals("", out.toString());
    }

    @Test(expected = JessException.class)
    public void focusOnAnUnknownModuleIsAnError() throws JessException {
        r.eval("(focus NOWHERE)");
    }
}
