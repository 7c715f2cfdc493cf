package scan.example;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import scan.Params;
import scan.results.Result;
import scan.results.ResultCollection;

/** Test job: the reference architecture, with id test, evaluated and saved. */
public class ExampleTestSearchTest {
    @Test
    public void evaluatesTheReferenceArchitecture() throws Exception {
        ResultCollection rc = Example.search(Example.TEST, o -> {
            Params.result_type = "Java"; // Result objects rather than MATLAB structures, to read them here
            return new scan.search.Test(o);
        });
        // The Test search yields exactly one result. Its cost and benefit match
        // ExampleRulesTest.allOnGeo.
        assertEquals(1, rc.getResults().size());
        Result r = rc.getResults().get(0);
        assertEquals("test", r.getArch().getVariable("id"));
        assertEquals(840.0, r.getCost(), 1e-9);
        assertEquals(0.7311868806, r.getBenefit(), 1e-9);
        // The results path is built from the example folder and the input file's base name, relay.
        assertEquals("example/results/relay", rc.getFilePath());
    }
}
