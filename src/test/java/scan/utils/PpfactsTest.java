/*
 * Resets the example engine, runs (ppfacts DATABASE) with System.out captured, and matches the
 * text. Templates must come in name order, each with an underline, a header of slot names, a
 * separator and one row per fact; ORBIT's rows are LEO, MEO and GEO. Templates with no facts and
 * other modules must not appear.
 */
package scan.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import scan.Params;
import scan.Resource;

public class PpfactsTest {

    @Test
    public void printsEachTemplateOfTheModuleWithItsFactsAsATable() throws Exception {
        new Params("example", "relay.xls");
        Resource res = new Resource(0);
        // reset runs before printing, since the DATABASE facts matched below must be present.
        res.reset();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            res.getRete().eval("(ppfacts DATABASE)");
        } finally {
            System.setOut(out);
        }
        String s = buf.toString().replace(System.lineSeparator(), "\n");
        // templates in name order, each followed by its slot names and one row a fact
        assertTrue(s, s.matches("(?s)DATABASE::[A-Z-]+\\n.*DATABASE::ORBIT\\n_+\\n\\| id *\\| type *\\| semi-major-axis *\\|.*\\n"
                + "\\|=+\\|\\n\\| LEO *\\|[^\\n]*\\n\\| MEO *\\|[^\\n]*\\n\\| GEO *\\|[^\\n]*\\n\\nDATABASE::PAYLOAD\\n.*"));
        // SATELLITE is defined, so its absence from the output comes from having no facts, not
        // from a missing template.
        assertNotNull(res.getRete().findDeftemplate("DATABASE::SATELLITE"));
        assertFalse(s, s.contains("DATABASE::SATELLITE")); // it holds no facts
        assertFalse(s, s.contains("MANIFEST::"));
    }
}
