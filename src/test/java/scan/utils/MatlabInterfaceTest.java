/*
 * Captures System.out while calling the MatlabInterface singleton directly and from Jess. Each
 * call must print one "MATLAB feval:" line with the function name and its arguments in brackets.
 */
package scan.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jess.Rete;

import org.junit.Test;

public class MatlabInterfaceTest {

    @Test
    public void callsReachTheProxyFeval() throws Exception {
        Rete r = new Rete();
        r.addUserfunction(MatlabInterface.getInstance());
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // An autoflushing stream catches each line as it is printed; the finally block restores
        // System.out even if a call throws.
        System.setOut(new PrintStream(buf, true));
        try {
            MatlabInterface.getInstance().exec("plot", new String[] { "1", "2" });
            r.eval("(bind ?p \"x = 3\")");
            r.eval("(MatlabInterface disp ?p)");
            // Jess evaluates the arguments first, so sym-cat yields the function name saveArch and
            // str-cat the argument arch7.
            r.eval("(MatlabInterface (sym-cat save Arch) (str-cat \"arch\" 7))");
        } finally {
            System.setOut(out);
        }
        // Line separators are normalized to \n so the expected text holds on any platform.
        assertEquals("MATLAB feval: plot [1, 2]\nMATLAB feval: disp [x = 3]\nMATLAB feval: saveArch [arch7]\n",
                buf.toString().replace(System.lineSeparator(), "\n"));
    }
}
