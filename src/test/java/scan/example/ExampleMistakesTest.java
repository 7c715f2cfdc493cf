/*
 * Runs scan.SCAN in its own JVM, using the current java binary and classpath, and reads the exit
 * code and merged output. It covers three mistakes: no argument, an unknown search method and a
 * misspelled entry. Each must end with a nonzero exit code and a message.
 */
package scan.example;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The mistakes SCAN.main checks for (it exits, so it runs in its own JVM). */
public class ExampleMistakesTest {
    static String[] run(String... args) throws Exception {
        // The first four slots hold the java executable, -cp, the classpath and the main class;
        // the caller's arguments are copied in after them.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "scan.SCAN";
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Merging stderr into stdout lets one read collect every message, and reading to the end
        // before waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Index 0 is the exit code as text and index 1 the output.
        return new String[]{String.valueOf(p.waitFor()), out};
    }

    @Test
    public void noArgumentPrintsUsage() throws Exception {
        String[] r = run();
        assertEquals("1", r[0]);
        assertTrue(r[1], r[1].startsWith("usage: SCAN <properties_file_path>"));
    }

    @Test
    public void unknownMethodIsInvalid() throws Exception {
        String[] r = run(Example.changed(Example.TEST, "value=\"Test\"", "value=\"Annealing\""));
        assertTrue(r[1], r[1].contains("Invalid search algorithm"));
        assertNotEquals("0", r[0]);
    }

    @Test
    public void aMisspelledEntryStopsBeforeTheSearch() throws Exception {
        // Renaming the TALK element leaves an entry the parser does not know; its name must be
        // reported, and the search must not start.
        String[] r = run(Example.changed(Example.TEST, "<TALK ", "<TALKS "));
        assertTrue(r[1], r[1].contains("TALKS"));
        assertFalse(r[1], r[1].contains("Searching the tradespace"));
        assertNotEquals("0", r[0]);
    }
}
