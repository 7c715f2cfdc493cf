/*
 * Checks that an engine written by Jess.saveRete and read back by loadRete keeps its template
 * names, its facts and its rules. The rules are judged by evaluating the reference architecture in
 * both engines and comparing the results. The engine comes from a Resource built for the example,
 * and the file goes to a temporary directory.
 */
package scan;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jess.Deftemplate;
import jess.Rete;

import org.junit.Test;

import scan.utils.QueryBuilder;

public class JessSaveReteTest {

    @Test
    public void aSavedEngineLoadsBackWithItsTemplatesRulesAndFacts() throws Exception {
        new Params("example", "relay.xls");
        Resource res = new Resource(0);
        res.reset();
        Rete saved = res.getRete();
        // Params.path is pointed at a temporary directory, where the saved file is then found as
        // example.rt.
        Params.path = Files.createTempDirectory("rete").toString();
        Jess.getInstance().saveRete(saved, "example");
        File rt = new File(Params.path, "example.rt");
        rt.deleteOnExit();
        assertTrue(rt.length() > 0);

        Rete loaded = new Rete();
        Jess.getInstance().loadRete(loaded, "example.rt");
        assertEquals(templates(saved), templates(loaded));
        assertTrue(templates(loaded).contains("MANIFEST::ARCHITECTURE"));
        assertEquals(facts(saved), facts(loaded));
        // the rules: both engines evaluate the reference architecture alike (user functions are added by the caller)
        loaded.addUserfunction(res.getFunctionManager());
        loaded.addUserfunction(Params.logger);
        String evaluated = evaluate(saved);
        // Rules out both engines agreeing on an unevaluated architecture: benefit and
        // lifecycle-cost must be set.
        assertFalse(evaluated, evaluated.contains("(benefit nil)") || evaluated.contains("(lifecycle-cost nil)"));
        assertEquals(evaluated, evaluate(loaded));
    }

    static List<String> templates(Rete r) {
        List<String> names = new ArrayList<>();
        for (Iterator<?> it = r.listDeftemplates(); it.hasNext();)
            names.add(((Deftemplate) it.next()).getName());
        return names;
    }

    static String facts(Rete r) throws Exception {
        StringWriter w = new StringWriter();
        // Replacing the output router makes (facts) print into the writer.
        r.setOutputRouter(w);
        r.eval("(facts)");
        return w.toString();
    }

    static String evaluate(Rete r) throws Exception {
        r.reset();
        // After a reset, the database modules run before the architecture is asserted.
        for (String m : new String[] { "DATABASE", "DATABASE-CHECK" }) {
            r.setFocus(m);
            r.run();
        }
        QueryBuilder qb = new QueryBuilder(r);
        // The reference architecture (id nil) is asserted again as a copy with id test, which the
        // final query picks out.
        r.eval("(assert " + qb.makeQuery("MANIFEST::ARCHITECTURE").get(0).toString().replace("(id nil)", "(id test)") + ")");
        for (String m : new String[] { "MANIFEST", "ATTRIBUTE-INHERITANCE", "LV-SELECTION", "MASS-BUDGET",
                "COST-ESTIMATION", "CAPABILITIES", "SATISFACTION" }) {
            r.setFocus(m);
            r.run();
        }
        return qb.makeQuery("MANIFEST::ARCHITECTURE (id test)").toString();
    }
}
