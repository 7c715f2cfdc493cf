/*
 * Parses the example's GA, FullFactorial and Test properties files with SCAN.parse_config_file. It
 * checks the static fields filled in SCAN and Params and the type of the options object placed in
 * SCAN.search_ops. The GA case reads its settings after initialize() and shows that removing
 * pop_size falls back to a population of 100.
 */
package scan.example;

import static org.junit.Assert.*;

import org.junit.Test;

import scan.Params;
import scan.SCAN;
import scan.search.FullFactorialOptions;
import scan.search.NSGAIIOptions;
import scan.search.TestOptions;

/** SCAN.parse_config_file on the example's properties files. */
public class ExamplePropertiesTest {
    @Test
    public void parsesGenericParamsAndGaFields() throws Exception {
        SCAN.parse_config_file(Example.GA);
        assertEquals("example", SCAN.path);
        assertEquals("relay.xls", SCAN.input_file);
        assertEquals("", SCAN.stk_folder);
        assertEquals(1, SCAN.numCPU);
        assertEquals("GA", SCAN.tradespace_exploration_method);
        // The master inputs path joins path, the xls folder and input_file: "example" + "/xls/" +
        // "relay.xls"; the extension is taken from input_file.
        assertEquals("example/xls/relay.xls", Params.master_inputs_xls);
        assertEquals("xls", Params.input_file_extension);
        assertEquals("Matlab", Params.result_type);
        assertFalse(Params.TALK);
        NSGAIIOptions ga = (NSGAIIOptions) SCAN.search_ops;
        // initialize() runs before the getters here and again after the re-parse below, because
        // each parse replaces SCAN.search_ops with a new object.
        ga.initialize();
        assertEquals(6, ga.getPopulationSize());
        assertEquals(2, ga.getMAX_ITS());
        assertEquals(0.2, ga.getMutation_rate(), 0);
        // without pop_size the GA keeps its default population
        SCAN.parse_config_file(Example.changed(Example.GA, "<pop_size type=\"GA\" value=\"6\"/>", ""));
        SCAN.search_ops.initialize();
        assertEquals(100, SCAN.search_ops.getPopulationSize());

        // The options class follows the method named in the file: FullFactorialOptions here,
        // TestOptions for the Test job.
        SCAN.parse_config_file(Example.FF);
        assertTrue(SCAN.search_ops instanceof FullFactorialOptions);
        assertEquals("FullFactorial", SCAN.tradespace_exploration_method);
        SCAN.parse_config_file(Example.TEST);
        assertTrue(SCAN.search_ops instanceof TestOptions);
        assertEquals("Test", SCAN.tradespace_exploration_method);
    }
}
