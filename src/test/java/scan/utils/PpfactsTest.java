package scan.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jess.Rete;

import org.junit.Test;

public class PpfactsTest {

    @Test
    public void printsEachTemplateOfTheModuleAsATable() throws Exception {
        Rete r = new Rete();
        r.addUserfunction(new ppfacts());
        r.eval("(defmodule DATABASE)");
        r.eval("(deftemplate DATABASE::PAYLOAD (slot id) (slot mass) (multislot bands))");
        r.eval("(deftemplate DATABASE::BUS (slot id) (slot cost))");
        r.eval("(deftemplate DATABASE::EMPTY (slot id))");
        r.eval("(deftemplate MAIN::OTHER (slot id))");
        r.eval("(assert (DATABASE::PAYLOAD (id Ka-band) (mass 120) (bands Ka S)))");
        r.eval("(assert (DATABASE::PAYLOAD (id Optical) (mass 80)))");
        r.eval("(assert (DATABASE::BUS (id B702) (cost 100)))");
        r.eval("(assert (MAIN::OTHER (id hidden)))");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.eval("(ppfacts DATABASE)");
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        assertTrue(s, s.matches("(?s)DATABASE::BUS\\n.*\\| id *\\| cost *\\|.*\\| B702 *\\| 100 *\\|.*"
                + "DATABASE::PAYLOAD\\n.*\\| id *\\| mass *\\| bands *\\|.*\\| Ka-band *\\| 120 *\\| *Ka S *\\|.*\\| Optical *\\| 80 *\\|.*"));
        assertFalse(s, s.contains("EMPTY") || s.contains("hidden"));
    }
}
