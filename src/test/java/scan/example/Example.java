package scan.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import scan.ArchTradespaceExplorer;
import scan.ArchitectureEvaluator;
import scan.Resource;
import scan.ResourcePool;
import scan.SCAN;
import scan.elements.Architecture;
import scan.results.Result;
import scan.results.ResultCollection;
import scan.search.SearchStrategy;

/** Runs of the example problem (example/), started from the repository root as SCAN's users do. */
final class Example {
    static final String GA = "example/GA.properties", FF = "example/FullFactorial.properties", TEST = "example/Test.properties";

    /** SCAN.main's steps short of saving and exiting. */
    static ResultCollection search(String properties, java.util.function.Function<scan.search.SearchOptions, SearchStrategy> method) throws Exception {
        // Sets SCAN's static settings, which the steps below read.
        SCAN.parse_config_file(properties);
        SCAN.search_ops.initialize();
        ArchitectureEvaluator.getInstance().init(SCAN.numCPU);
        ArchTradespaceExplorer.getInstance().initialize(method.apply(SCAN.search_ops));
        return ArchTradespaceExplorer.getInstance().search();
    }

    /** A copy of a properties file with one change, as a user's own file. */
    static String changed(String properties, String from, String to) throws Exception {
        java.io.File f = java.io.File.createTempFile("changed", ".properties");
        f.deleteOnExit();
        // Every occurrence of from is replaced, not just the first.
        String props = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(properties)), "UTF-8");
        java.nio.file.Files.write(f.toPath(), props.replace(from, to).getBytes("UTF-8"));
        return f.getPath();
    }

    static Architecture arch(String id, String orbits, String assignment) throws Exception {
        Architecture a = new Architecture();
        a.setVariable("id", id);
        // The lists are copied into ArrayLists because Arrays.asList lists cannot grow or shrink.
        a.setVariable("orbits", new ArrayList<>(Arrays.asList(orbits.split(" "))));
        a.setVariable("payload-assignment", new ArrayList<>(Arrays.asList(assignment.split(" "))));
        return a;
    }

    /** Evaluates an architecture as SCAN does (a Task), on this resource; returns {benefit, lifecycle-cost}. */
    static double[] evaluate(Resource res, Architecture a) throws Exception {
        // Returns res to the pool so the evaluator takes it, and claims one back even when
        // evaluation fails, which leaves the pool as it was.
        ResourcePool.getInstance().freeResource(res);
        try {
            Result r = ArchitectureEvaluator.getInstance().evaluateArchitecture(a);
            return new double[]{r.getBenefit(), r.getCost()};
        } finally {
            ResourcePool.getInstance().getResource();
        }
    }

    /** The full factorial's architectures, as "orbits / payload-assignment" lines, after each enumeration module. */
    static List<List<String>> enumerate(Resource res) throws Exception {
        // Starts enumeration from freshly reset facts.
        res.jessReset();
        List<List<String>> out = new ArrayList<>();
        for (String m : new String[]{"GENERIC-ENUMERATOR", "GENERIC-ENUMERATOR2", "GENERIC-ENUMERATOR3", "HARD-CONSTRAINTS"}) {
            res.getRete().setFocus(m);
            res.getRete().run();
            List<String> archs = new ArrayList<>();
            // id nil is the reference architecture, which is left out.
            for (jess.Fact f : res.getQueryBuilder().makeQuery("MANIFEST::ARCHITECTURE (id ?id&~nil)"))
                archs.add(f.getSlotValue("orbits") + " / " + f.getSlotValue("payload-assignment"));
            // Sorting makes the lists comparable whatever order the rules assert facts in.
            archs.sort(null);
            out.add(archs);
        }
        return out;
    }

    /** Coverage of one orbit by example/sim/coverageNN: the satellites' network times the ground stations' (0.9). */
    static double coverage(double semiMajorAxis) {
        // Maps the semi-major axis linearly from [6778, 42164] to [-1, 1]. GEO gives 1 and a
        // coverage of 0.842717 * 0.9 ≈ 0.758446.
        double x = 2 * (semiMajorAxis - 6778) / (42164 - 6778) - 1;
        return (0.9 * Math.tanh(x) + 1) / 2 * 0.9;
    }

    /** requirement-score of the LIB requirements. */
    static double score(double v, double t1, double t2, double s1, double s2) {
        // Below t1 the score is 0, not s1. From t2 up it is s2, and in between it is linear, e.g.
        // v 5, t 0..10, s 0..1 gives 0.5.
        return v < t1 ? 0 : v >= t2 ? s2 : s1 + (s2 - s1) * (v - t1) / (t2 - t1);
    }
}
