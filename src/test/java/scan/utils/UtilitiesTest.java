/*
 * Exercises several helpers: JessFilter on facts and on a string, BitString arithmetic and
 * filtering, Timer tic/toc, TimeInterval ordering, and JessHandler with JessFormatter writing log
 * records to a stream.
 */
package scan.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import jess.Fact;
import jess.Rete;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void jessFilterKeepsFactsOfTheTemplateWithANilSlot() throws Exception {
        Rete r = new Rete();
        r.eval("(defmodule MANIFEST)");
        r.eval("(deftemplate MANIFEST::ARCHITECTURE (slot id) (slot benefit))");
        r.eval("(deftemplate MANIFEST::OTHER (slot id))");
        r.eval("(assert (MANIFEST::ARCHITECTURE (id a1) (benefit 0.5)))");
        r.eval("(assert (MANIFEST::ARCHITECTURE (id a2)))");
        r.eval("(assert (MANIFEST::OTHER))");
        // The template is given in lower case yet MANIFEST::ARCHITECTURE facts pass, so the match
        // ignores case; of those, only a2, whose benefit is nil, is kept, and the OTHER fact is
        // rejected.
        JessFilter filter = new JessFilter("manifest::architecture");
        List<String> kept = new ArrayList<>();
        for (String t : new String[] { "MANIFEST::ARCHITECTURE", "MANIFEST::OTHER" })
            for (Fact f : new QueryBuilder(r).makeQuery(t))
                if (filter.accept(f))
                    kept.add(f.getSlotValue("id").toString());
        assertEquals(Arrays.asList("a2"), kept);
        // A plain String naming the template is not accepted.
        assertFalse(filter.accept("MANIFEST::ARCHITECTURE"));
    }

    @Test
    public void bitStrings() {
        // 5 in 4 bits is 0101; its set positions 1 and 3 pick B and D from the list.
        BitString b = new BitString(5, 4);
        assertEquals("0101", b.toString());
        assertEquals(Arrays.asList("B", "D"), b.filter(Arrays.asList("A", "B", "C", "D")));
        // 0101 xor 0011 = 0110.
        assertEquals("0110", b.xor(new BitString("0011")).toString());
        // Complementing 0101 gives 1010, which is 10; adding a true bit makes three set bits.
        b.complement();
        assertEquals(10, (int) b.toDec());
        b.addBit(true);
        assertEquals(3, (int) b.sumBits());
    }

    @Test
    public void timerAndTimeIntervals() throws Exception {
        Timer t = new Timer();
        t.tic();
        Thread.sleep(50);
        double s = t.toc();
        // toc returns seconds: the 50 ms sleep must read as at least 0.05.
        assertTrue(s >= 0.05 && s < 5);
        List<TimeInterval> l = new ArrayList<>(Arrays.asList(new TimeInterval(2, 3), new TimeInterval(1, 5),
                new TimeInterval(1, 4)));
        // Intervals sort by start, and by end when starts are equal, as the expected text shows.
        Collections.sort(l);
        assertEquals("[TimeInterval{tStart=1.0, tEnd=4.0}, TimeInterval{tStart=1.0, tEnd=5.0}, "
                + "TimeInterval{tStart=2.0, tEnd=3.0}]", l.toString());
    }

    @Test
    public void jessHandlerWritesLogLinesToItsStream() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        JessHandler h = new JessHandler(buf);
        h.setFormatter(new JessFormatter());
        Logger l = Logger.getLogger("utilities-test");
        // Without parent handlers, the records reach only h and not the console.
        l.setUseParentHandlers(false);
        l.addHandler(h);
        l.info("first");
        l.info("second");
        // flush is called before buf is read; the formatter writes each message followed by a line
        // separator.
        h.flush();
        assertEquals("first" + System.lineSeparator() + "second" + System.lineSeparator(), buf.toString());
    }
}
