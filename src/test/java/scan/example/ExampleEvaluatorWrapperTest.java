package scan.example;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import scan.EvaluatorWrapper;

/** EvaluatorWrapper(properties file).evaluate(architecture) gives [benefit, cost]. */
public class ExampleEvaluatorWrapperTest {
    @Test
    public void evaluateGivesBenefitAndCost() throws Exception {
        EvaluatorWrapper w = new EvaluatorWrapper(Example.FF);
        List<Double> bc = w.evaluate(Example.arch("w1", "GEO", "GEO GEO GEO"));
        assertEquals(2, bc.size());
        assertEquals(0.7311868806, bc.get(0), 1e-9);
        assertEquals(840.0, bc.get(1), 1e-9);
        bc = w.evaluate(Example.arch("w2", "LEO", "LEO LEO LEO"));
        assertEquals(0.62, bc.get(0), 1e-9);
        assertEquals(1260.0, bc.get(1), 1e-9);
    }
}
