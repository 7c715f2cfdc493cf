package scan.example;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import scan.ArchTradespaceExplorer;
import scan.Params;
import scan.Resource;
import scan.SCAN;
import scan.search.FullFactorial;

/** The example's rules on hand-checked architectures, and the full-factorial enumeration. */
public class ExampleRulesTest {
    /**
     * One Resource is shared by every test here, built and reset once in init.
     */
    static Resource res;

    @BeforeClass
    public static void init() throws Exception {
        // The full-factorial example sets the static configuration that all of these tests read.
        SCAN.parse_config_file(Example.FF);
        SCAN.search_ops.initialize();
        ArchTradespaceExplorer.getInstance().initialize(new FullFactorial(SCAN.search_ops)); // reference architecture
        res = new Resource(1);
        res.reset();
    }

    @Test
    public void enumeration54Then27Feasible() throws Exception {
        // Stage 2 holds 54 candidates and stage 3 the 27 feasible ones.
        List<List<String>> stages = Example.enumerate(res);
        assertEquals(54, stages.get(2).size());
        assertEquals(27, stages.get(3).size());
        // distinct catches an architecture produced twice.
        assertEquals(27, stages.get(3).stream().distinct().count());
    }

    @Test
    public void allOnGeo() throws Exception {
        // 3 satellites, LargeBus (3 payloads): 1.1*(900+40+80+60) = 1188 kg > Small-LV's 500 kg to GEO, so Heavy-LV
        // cost 3*(90+15+30+45+100) = 840
        double[] bc = Example.evaluate(res, Example.arch("h1", "GEO", "GEO GEO GEO"));
        assertEquals(840.0, bc[1], 1e-9);
        // data rate: 1200 Mbps (Optical) x 0.3 (GEO factor) = 360; coverage c of GEO for both services
        double c = Example.coverage(42164);
        double iss = 0.3 * Example.score(c, 0.3, 0.8, 0.5, 1) + 0.7 * Example.score(360, 100, 1000, 0.5, 1);
        double eo = (Example.score(360, 300, 1200, 0.4, 1) + Example.score(c, 0.2, 0.7, 0.5, 1)) / 2;
        assertEquals(0.6 * iss + 0.4 * eo, bc[0], 1e-9);
        // This is the same benefit that ExampleTestSearchTest expects for the reference
        // architecture.
        assertEquals(0.7311868806, bc[0], 1e-9);
    }

    @Test
    public void allOnLeo() throws Exception {
        // 6 satellites of 1188 kg: Small-LV lifts 2000 kg to SSO; 6*(90+15+30+45+30) = 1260
        // coverage 0.14 is under both thresholds; 1200 Mbps meets both data-rate requirements
        double[] bc = Example.evaluate(res, Example.arch("h2", "LEO", "LEO LEO LEO"));
        assertEquals(1260.0, bc[1], 1e-9);
        // ISS: coverage scores 0 and data rate 1, giving 0.7. EO: (1 + 0) / 2 = 0.5. Total 0.6*0.7
        // + 0.4*0.5 = 0.62.
        assertEquals(0.6 * (0.7 * 1) + 0.4 * (1 + 0) / 2, bc[0], 1e-9);
    }

    @Test
    public void splitOverTwoOrbits() throws Exception {
        // GEO: S-band, Ka-band on LargeBus (1.1*1020 = 1122 kg, Heavy-LV): 3*(90+45+100) = 705
        // MEO: Optical on SmallBus (1.1*360 = 396 kg, Small-LV lifts 800 kg): 4*(40+45+30) = 460
        double[] bc = Example.evaluate(res, Example.arch("h3", "MEO GEO", "GEO GEO MEO"));
        // 705 + 460 = 1165.
        assertEquals(705.0 + 460.0, bc[1], 1e-9);
        // Optical flies on MEO here, so the rate is 1200 x 0.6 = 720 Mbps.
        double meo = Example.coverage(26560), geo = Example.coverage(42164), rate = 1200 * 0.6;
        double iss = 0.3 * Example.score(geo, 0.3, 0.8, 0.5, 1) + 0.7 * Example.score(rate, 100, 1000, 0.5, 1);
        // EO takes the better coverage of the two orbits; ISS uses only GEO's.
        double eo = (Example.score(rate, 300, 1200, 0.4, 1) + Example.score(Math.max(meo, geo), 0.2, 0.7, 0.5, 1)) / 2;
        assertEquals(0.6 * iss + 0.4 * eo, bc[0], 1e-9);
    }

    @Test
    public void reEvaluationIgnoresOldValues() throws Exception {
        scan.elements.Architecture a = Example.arch("h4", "GEO", "GEO GEO GEO");
        // The stale benefit and cost set here must not carry into the evaluation: the cost is
        // still 840.
        a.setVariable("benefit", 9.0);
        a.setVariable("lifecycle-cost", 1.0);
        assertEquals(840.0, Example.evaluate(res, a)[1], 1e-9);
        // TALK stays off after the evaluation.
        assertEquals(false, Params.TALK);
    }
}
