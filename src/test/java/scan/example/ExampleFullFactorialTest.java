/*
 * Runs the full-factorial search on the example with the Java result type, saves the collection,
 * and reads example/results/relay.rs back by Java deserialization. The 27 results read back must
 * all differ in orbits and payload assignment. The single-orbit GEO result must match its known
 * cost and benefit, and every result must carry MANIFEST elements. Generating a population from a
 * fresh Resource must throw.
 */
package scan.example;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import scan.ArchitectureGenerator;
import scan.Params;
import scan.Resource;
import scan.results.JavaResultCollection;
import scan.results.Result;
import scan.results.ResultCollection;
import scan.results.ResultManager;
import scan.search.FullFactorial;

/** FullFactorial job with result_type Java: 27 architectures evaluated, saved as an .rs file that reads back. */
public class ExampleFullFactorialTest {
    @Test
    public void evaluatesAndSavesTheTradespace() throws Exception {
        ResultCollection rc = Example.search(Example.FF, o -> {
            // result_type is a static Params field, set inside the factory so it is in place once
            // Example.search builds the search; the saved file is then read below as a serialized
            // JavaResultCollection.
            Params.result_type = "Java";
            return new FullFactorial(o);
        });
        ResultManager.getInstance().saveResultCollection(rc);
        JavaResultCollection back;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("example/results/relay.rs"))) {
            back = (JavaResultCollection) in.readObject();
        }
        assertEquals(27, back.getResults().size());
        Set<String> archs = new HashSet<>();
        Set<Double> benefits = new HashSet<>(), costs = new HashSet<>();
        for (Result r : back.getResults()) {
            // The key joins both variables, so 27 distinct keys means no two results share both an
            // orbit choice and a payload assignment.
            archs.add(r.getArch().getVariable("orbits") + "/" + r.getArch().getVariable("payload-assignment"));
            benefits.add(r.getBenefit());
            costs.add(r.getCost());
            // A one-element orbits list prints as "[GEO]", which picks the all-GEO architecture
            // whose 840 cost and 0.7311868806 benefit also appear in the evaluator test.
            if (r.getArch().getVariable("orbits").toString().equals("[GEO]")) {
                assertEquals(840.0, r.getCost(), 1e-9);
                assertEquals(0.7311868806, r.getBenefit(), 1e-9);
            }
            assertFalse(r.getAllElements().get("MANIFEST").isEmpty());
        }
        assertEquals(27, archs.size());
        // Benefits and costs may repeat across architectures, so only lower bounds on their
        // distinct counts are asserted.
        assertTrue(benefits.size() > 10);
        assertTrue(costs.size() > 20);

        try { // an engine without the enumeration rules: an error, not an empty tradespace
            ArchitectureGenerator.getInstance().generatePopulation(new Resource(0));
            fail();
        } catch (Exception expected) {
        }
    }
}
