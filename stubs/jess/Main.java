// Part of the stand-in for the Jess rule engine (not served by any registry),
// written from its callers here: jess.Console and jess.ConsoleApplet.
package jess;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

/** The read-eval-print loop: one complete expression per call of execute. */
public class Main {
    private Rete engine;
    private int next = -2; // a character read ahead, -2 if none

    public void initialize(String[] args, Rete engine) {
        this.engine = engine;
        if (args != null && args.length > 0) {
            try {
                engine.batch(args[0]);
            } catch (Exception e) {
                report(e);
            }
        }
    }

    public void execute(boolean prompt) {
        PrintWriter out = engine.getOutputRouter();
        if (prompt) {
            out.print("Jess> ");
            out.flush();
        }
        String expr;
        try {
            expr = read(engine.getInputRouter());
        } catch (IOException e) {
            expr = null;
        }
        if (expr == null) { // end of input: do not spin
            try { Thread.sleep(200); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            return;
        }
        try {
            Value v = engine.eval(expr);
            if (v != null && !"nil".equals(v.toString())) out.println(v);
        } catch (Exception e) {
            report(e);
        }
        out.flush();
    }

    private void report(Exception e) {
        PrintWriter out = engine.getOutputRouter();
        out.println(e instanceof JessException ? e.getMessage() : e.toString());
        out.flush();
    }

    private int get(Reader in) throws IOException {
        int c = next != -2 ? next : in.read();
        next = -2;
        return c;
    }

    /** Reads one expression: a list with balanced parentheses, or one token; null at end of input. */
    private String read(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0, c;
        boolean str = false;
        while ((c = get(in)) != -1) {
            if (str) {
                sb.append((char) c);
                if (c == '\\') { c = get(in); if (c == -1) break; sb.append((char) c); }
                else if (c == '"') str = false;
                continue;
            }
            if (c == ';') { // comment to end of line
                while (c != -1 && c != '\n') c = get(in);
                c = ' ';
            }
            boolean space = Character.isWhitespace(c);
            if (depth == 0 && sb.length() > 0 && (space || c == '(' || c == ')')) {
                if (!space) next = c;
                return sb.toString(); // a single token
            }
            if (space && sb.length() == 0) continue;
            sb.append((char) c);
            if (c == '"') str = true;
            else if (c == '(') depth++;
            else if (c == ')' && --depth <= 0) return sb.toString();
        }
        return null;
    }
}
