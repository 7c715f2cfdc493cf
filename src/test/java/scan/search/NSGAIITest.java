/*
 * Builds five architectures from one MANIFEST::ARCHITECTURE fact, each with a fixed benefit and
 * lifecycle cost. It checks NSGA-II's non-dominated sorting and crowding distance on them. Higher
 * benefit and lower cost are better, so a, b and e form front 1, c front 2 and d front 3, while
 * front 4 exists but is empty. After crowding, e, the only inner point of front 1, sorts last.
 */
package scan.search;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jess.Fact;
import jess.Rete;

import org.junit.Test;

import scan.Params;
import scan.elements.Architecture;
import scan.results.Result;
import scan.utils.QueryBuilder;

public class NSGAIITest {

    // an architecture evaluated to (benefit, lifecycle-cost): Result reads them from the architecture
    private static Architecture evaluated(Fact ref, double benefit, double cost) throws Exception {
        // Every architecture starts from the same reference fact; only the two variables set next
        // tell them apart.
        Architecture a = new Architecture(ref);
        a.setVariable("benefit", benefit);
        a.setVariable("lifecycle-cost", cost);
        // The Result is not kept here, yet e.getResult() is read later, so building it is what
        // gives each architecture its Result.
        new Result(a, null);
        return a;
    }

    @Test
    public void nonDominatedSortingRanksFronts() throws Exception {
        Params.compute_perf = true;
        Rete r = new Rete();
        r.eval("(defmodule MANIFEST)");
        r.eval("(deftemplate MANIFEST::ARCHITECTURE (slot id) (slot benefit) (slot lifecycle-cost))");
        r.eval("(assert (MANIFEST::ARCHITECTURE (id a)))");
        Fact ref = new QueryBuilder(r).makeQuery("MANIFEST::ARCHITECTURE").get(0);

        Architecture a = evaluated(ref, 0.9, 100.0);
        Architecture b = evaluated(ref, 0.5, 50.0);
        Architecture c = evaluated(ref, 0.4, 100.0);   // dominated by a and b
        Architecture d = evaluated(ref, 0.3, 200.0);   // dominated by a, b and c
        Architecture e = evaluated(ref, 0.7, 80.0);    // non-dominated, between a and b
        // The population is listed in an order unlike the ranking, so the fronts cannot simply
        // follow input order.
        List<Architecture> pop = Arrays.asList(d, c, b, a, e);

        NSGAII nsga = new NSGAII(new NSGAIIOptions(4, 2, 0.1, 0.1));
        HashMap<Integer, ArrayList<Architecture>> fronts = nsga.nonDominatedSorting(pop);
        assertEquals(3, fronts.get(1).size());
        assertTrue(fronts.get(1).containsAll(Arrays.asList(a, b, e)));
        assertEquals(Arrays.asList(c), fronts.get(2));
        assertEquals(Arrays.asList(d), fronts.get(3));
        assertTrue(fronts.get(4).isEmpty());

        // crowding: the extremes of the first front come first, the middle one last
        ArrayList<Architecture> front = fronts.get(1);
        nsga.computeCrowdingDistance(front);
        Collections.sort(front, Architecture.ArchCrowdDistComparator);
        assertSame(e, front.get(2));
        // The expected value adds e's benefit gap between its neighbours a and b, 0.9 - 0.5 = 0.4,
        // to their cost gap, 100 - 50 = 50, scaled by 1/8000.
        assertEquals(0.4 + 50.0 / 8000.0, e.getResult().getCrowdingDistance(), 1e-9);
    }
}
