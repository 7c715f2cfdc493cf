package jess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Map;
import org.junit.Test;

/** Needs a display (CI runs the tests under xvfb-run). */
public class ConsoleTest {
    /** Waits for the prompt, types a line in the panel's input as a user does, and returns
        what the output area shows after the echoed line once the next prompt is there. */
    static String type(ConsolePanel panel, String line) throws Exception {
        waitForPrompt(panel);
        // Taking the offset before typing means only this command's output is compared.
        int start = panel.area.getText().length();
        panel.input.setText(line);
        panel.input.dispatchEvent(new ActionEvent(panel.input, ActionEvent.ACTION_PERFORMED, line));
        waitForPrompt(panel);
        String shown = panel.area.getText().substring(start);
        assertTrue(shown, shown.startsWith(line + "\n"));
        // Drops the echoed line and its newline at the front and the prompt at the end, e.g. "(+ 1
        // 2)\n3\nJess> " gives "3\n".
        return shown.substring(line.length() + 1, shown.length() - "Jess> ".length());
    }

    static void waitForPrompt(ConsolePanel panel) throws Exception {
        // The first sleep lets the output start before a prompt is looked for. The loop then waits
        // up to about ten more seconds.
        Thread.sleep(200);
        for (int i = 0; i < 100 && !panel.area.getText().endsWith("Jess> "); i++)
            Thread.sleep(100);
        assertTrue(panel.area.getText(), panel.area.getText().endsWith("Jess> "));
    }

    @Test
    public void consoleAnswersWhatIsTyped() throws Exception {
        Console console = new Console("test", new Rete(), true);
        // execute blocks while the console runs. A daemon thread keeps it from holding the JVM
        // open.
        Thread t = new Thread(() -> console.execute(new String[0]));
        t.setDaemon(true);
        t.start();
        assertEquals("3\n", type(console.panel, "(+ 1 2)"));
        // After an error the console still answers the next line.
        assertTrue(type(console.panel, "(nosuchfunction 1)").contains("nosuchfunction"));
        assertEquals("42\n", type(console.panel, "(* 6 7)"));
        console.dispose();
    }

    @Test
    public void appletAnswersWhatIsTyped() throws Exception {
        Container applet = browser.AppletHost.open(new ConsoleApplet(), Map.of());
        assertEquals("6\n", type((ConsolePanel) applet.getComponent(0), "(- 10 4)"));
        ((ConsoleApplet) applet).stop();
    }
}
