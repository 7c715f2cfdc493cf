// Part of the stand-in for the Jess rule engine (not served by any registry),
// written from its callers here: jess.Console and jess.ConsoleApplet.
package jess;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.Reader;
import java.io.Writer;

/** An output area and an input line wired to an engine's output and input routers. */
public class ConsolePanel extends Panel {
    final TextArea area = new TextArea("", 20, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
    final TextField input = new TextField(80);
    private final StringBuilder pending = new StringBuilder();

    public ConsolePanel(Rete engine) {
        this(engine, true);
    }

    public ConsolePanel(Rete engine, boolean interactive) {
        setLayout(new BorderLayout());
        area.setEditable(false);
        area.setFont(new Font("Monospaced", Font.PLAIN, 12));
        add("Center", area);
        add("South", input);
        input.addActionListener(e -> {
            String line = input.getText();
            input.setText("");
            show(line + "\n");
            synchronized (pending) {
                pending.append(line).append('\n');
                pending.notifyAll();
            }
        });
        engine.setOutputRouter(new Writer() {
            public void write(char[] c, int off, int len) { show(new String(c, off, len)); }
            public void flush() {}
            public void close() {}
        });
        engine.setInputRouter(new Reader() {
            public int read(char[] c, int off, int len) throws java.io.IOException {
                synchronized (pending) {
                    try {
                        while (pending.length() == 0) pending.wait();
                    } catch (InterruptedException e) {
                        throw new java.io.InterruptedIOException();
                    }
                    int n = Math.min(len, pending.length());
                    pending.getChars(0, n, c, off);
                    pending.delete(0, n);
                    return n;
                }
            }
            public boolean ready() { synchronized (pending) { return pending.length() > 0; } }
            public void close() {}
        });
    }

    private void show(String s) {
        synchronized (area) {
            area.append(s);
            area.setCaretPosition(area.getText().length());
        }
    }

    /** Puts the caret in the input line. */
    public void setFocus() {
        input.requestFocus();
    }
}
