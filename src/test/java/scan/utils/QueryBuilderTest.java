/*
 * Asserts three MANIFEST::ARCHITECTURE facts and checks that QueryBuilder.makeQuery takes a
 * template name, optionally followed by Jess slot patterns, and returns the facts that match.
 */
package scan.utils;

import static org.junit.Assert.*;

import java.util.List;

import jess.Fact;
import jess.Rete;

import org.junit.Test;

public class QueryBuilderTest {

    @Test
    public void slotPatternsSelectFacts() throws Exception {
        Rete r = new Rete();
        r.eval("(defmodule MANIFEST)");
        r.eval("(deftemplate MANIFEST::ARCHITECTURE (slot id) (multislot orbits))");
        r.eval("(assert (MANIFEST::ARCHITECTURE (id nil) (orbits GEO)))");
        r.eval("(assert (MANIFEST::ARCHITECTURE (id sm1) (orbits LEO GEO)))");
        r.eval("(assert (MANIFEST::ARCHITECTURE (id sm2) (orbits MEO)))");
        QueryBuilder qb = new QueryBuilder(r);
        assertEquals(3, qb.makeQuery("MANIFEST::ARCHITECTURE").size());
        // ?id&~nil keeps ids other than the symbol nil, which drops the first fact.
        assertEquals(2, qb.makeQuery("MANIFEST::ARCHITECTURE (id ?id&~nil)").size());
        List<Fact> facts = qb.makeQuery("MANIFEST::ARCHITECTURE (id sm2)");
        assertEquals(1, facts.size());
        // orbits is a multislot, so its value is a list, and the first element of sm2's list is
        // MEO.
        assertEquals("MEO", facts.get(0).getSlotValue("orbits").listValue(r.getGlobalContext()).get(0).stringValue(r.getGlobalContext()));
        // $?o GEO matches any orbits list ending in GEO: the nil fact and sm1, but not sm2.
        assertEquals(2, qb.makeQuery("MANIFEST::ARCHITECTURE (orbits $?o GEO)").size());
    }
}
