/*
 * Checks that EvaluatorWrapper, built from a properties path, returns a two-element list of
 * benefit and then cost. It also checks that it throws IllegalStateException for a properties file
 * it cannot use and for an architecture with no id.
 */
package scan.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import scan.EvaluatorWrapper;

/** EvaluatorWrapper(properties file).evaluate(architecture) gives [benefit, cost]. */
public class ExampleEvaluatorWrapperTest {
    @Test
    public void evaluateGivesBenefitAndCost() throws Exception {
        try {
            // The constructor itself must throw for this path, before any evaluation is tried.
            new EvaluatorWrapper("example/none.properties");
            fail();
        } catch (IllegalStateException expected) {
        }
        EvaluatorWrapper w = new EvaluatorWrapper(Example.FF);
        List<Double> bc = w.evaluate(Example.arch("w1", "GEO", "GEO GEO GEO"));
        assertEquals(2, bc.size());
        // Index 0 is the benefit and index 1 the cost: all-GEO costs 840 and scores 0.731, while
        // all-LEO costs more, 1260, and scores less, 0.62.
        assertEquals(0.7311868806, bc.get(0), 1e-9);
        assertEquals(840.0, bc.get(1), 1e-9);
        bc = w.evaluate(Example.arch("w2", "LEO", "LEO LEO LEO"));
        assertEquals(0.62, bc.get(0), 1e-9);
        assertEquals(1260.0, bc.get(1), 1e-9);
        try { // no id: the evaluated architecture is not found
            w.evaluate(Example.arch(null, "LEO", "LEO LEO LEO"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
