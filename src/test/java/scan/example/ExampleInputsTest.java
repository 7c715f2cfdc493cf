/*
 * Builds two engines for the same example: one from the xls master inputs, and one after switching
 * Params to input file "relay" with no extension, which resolves to INPUTS. Both must give equal
 * enumeration stages, equal benefit and cost for a fixed architecture, and equal
 * CAPABILITIES::REQUIREMENT fact text.
 */
package scan.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import scan.ArchTradespaceExplorer;
import scan.Params;
import scan.Resource;
import scan.SCAN;
import scan.elements.Architecture;
import scan.search.FullFactorial;

/** example/relay.INPUTS (input_file "relay", no extension) gives the same tradespace as xls/relay.xls. */
public class ExampleInputsTest {
    @Test
    public void sameTradespaceAndEvaluation() throws Exception {
        SCAN.parse_config_file(Example.FF);
        SCAN.search_ops.initialize();
        // The explorer is initialized with a full-factorial search before either Resource is
        // built, as in the other example tests, where it supplies the reference architecture.
        ArchTradespaceExplorer.getInstance().initialize(new FullFactorial(SCAN.search_ops));
        Architecture a = Example.arch("x1", "LEO MEO GEO", "GEO MEO LEO");

        Resource xls = new Resource(1);
        xls.reset();
        List<List<String>> fromXls = Example.enumerate(xls);
        double[] bcXls = Example.evaluate(xls, a);

        // The Params constructor is called only for its effect on the static fields that the
        // Resource built next reads.
        new Params("example", "relay");
        assertEquals("INPUTS", Params.input_file_extension);
        Resource inputs = new Resource(2);
        inputs.reset();
        assertEquals(fromXls, Example.enumerate(inputs));
        // Stage 3 holds 27 architectures, so the equality above is not a trivial match of empty
        // lists.
        assertEquals(27, fromXls.get(3).size());
        assertArrayEquals(bcXls, Example.evaluate(inputs, a), 1e-12);
        assertEquals(xls.getQueryBuilder().makeQuery("CAPABILITIES::REQUIREMENT").toString(),
                inputs.getQueryBuilder().makeQuery("CAPABILITIES::REQUIREMENT").toString());
    }
}
