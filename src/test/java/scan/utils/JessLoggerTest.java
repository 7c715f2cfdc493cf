/*
 * Registers a JessLogger as a Jess user function and fires a rule that names a logger after the
 * fact id. The rule writes a computed message, a line break and a one-row table. With Params.TALK
 * false, no log file appears. With TALK true, the file holds the message, a blank line, the header
 * row, a dashed separator and the data row.
 */
package scan.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import jess.Rete;

import org.junit.Test;

import scan.Params;

public class JessLoggerTest {

    @Test
    public void rulesWriteTheirLogOnlyWhenTalking() throws Exception {
        new Params("example", "relay.xls");
        File dir = Files.createTempDirectory("logs").toFile();
        // The trailing separator keeps log files inside dir, where they are looked up by id plus
        // ".log".
        JessLogger logger = new JessLogger(dir.getPath() + "/");
        Rete r = new Rete();
        r.addUserfunction(logger);
        r.eval("(deftemplate SAT (slot id) (slot mass))");
        r.eval("(defrule log-sat (SAT (id ?id) (mass ?m)) => (logger setLogger ?id) (logger msg \"mass of\" ?id (* 2 ?m))"
                + " (logger crlf) (logger setHeaders \"name\" \"mass\") (logger addData ?id ?m) (logger printTable))");

        Params.TALK = false;
        r.eval("(assert (SAT (id QUIET) (mass 10)))");
        r.run();
        assertFalse(new File(dir, "QUIET.log").exists());

        Params.TALK = true;
        r.eval("(assert (SAT (id RULES) (mass 21)))");
        r.run();
        // Closing the loggers writes out RULES.log before it is read.
        logger.closeLoggers();
        String log = new String(Files.readAllBytes(new File(dir, "RULES.log").toPath()));
        // The message is the words plus the evaluated (* 2 21) = 42, followed by the line break
        // from crlf and one more.
        assertTrue(log, log.startsWith("mass of RULES 42" + System.lineSeparator() + System.lineSeparator()));
        assertTrue(log, log.matches("(?s).*name +\\|mass.*\\n-+\\+-+.*\\nRULES +\\|21 .*"));
        assertFalse(new File(dir, "QUIET.log").exists());
    }
}
