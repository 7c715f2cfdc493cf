// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.util.ArrayList;
import java.util.List;

/** Reads Jess text into values: atoms, and function calls for parenthesized forms. */
class Parser {
    private final String text, where;
    private int pos, line = 1;

    Parser(String text, String where) {
        this.text = text;
        this.where = where;
    }

    static boolean isPlainSymbol(String s) {
        if (s.isEmpty() || "?$".indexOf(s.charAt(0)) >= 0) return false;
        for (char ch : s.toCharArray())
            if (Character.isWhitespace(ch) || "()\";&|~".indexOf(ch) >= 0) return false;
        return number(s) == null;
    }

    static Value number(String s) {
        char c0 = s.charAt(0);
        if (!(Character.isDigit(c0) || ((c0 == '-' || c0 == '+' || c0 == '.') && s.length() > 1
                && (Character.isDigit(s.charAt(1)) || s.charAt(1) == '.'))))
            return null;
        try {
            return new Value(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            try {
                return Value.number(Double.parseDouble(s));
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    /** Every form in the text. */
    List<Value> readAll() throws JessException {
        List<Value> out = new ArrayList<>();
        Value v;
        while ((v = read()) != null) out.add(v);
        return out;
    }

    int line() { return line; }

    private JessException error(String msg) {
        return new JessException("Jesp", msg, "at line " + line + (where == null ? "" : " of " + where));
    }

    private void skipBlanks() {
        while (pos < text.length()) {
            char ch = text.charAt(pos);
            if (ch == ';') {
                while (pos < text.length() && text.charAt(pos) != '\n') pos++;
            } else if (Character.isWhitespace(ch)) {
                if (ch == '\n') line++;
                pos++;
            } else
                break;
        }
    }

    /** The next form, or null at the end of the text. */
    Value read() throws JessException {
        skipBlanks();
        if (pos >= text.length()) return null;
        char ch = text.charAt(pos);
        if (ch == ')') throw error("Unexpected ')'");
        if (ch == '(') {
            pos++;
            Funcall f = new Funcall();
            while (true) {
                skipBlanks();
                if (pos >= text.length()) throw error("Unexpected end of input: missing ')'");
                if (text.charAt(pos) == ')') {
                    pos++;
                    return new Value(f);
                }
                f.add(read());
            }
        }
        if (ch == '"') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length()) throw error("Unterminated string");
                char c = text.charAt(pos++);
                if (c == '"') break;
                if (c == '\n') line++;
                if (c == '\\' && pos < text.length()) c = text.charAt(pos++);
                sb.append(c);
            }
            return new Value(sb.toString(), RU.STRING);
        }
        if ("&|~".indexOf(ch) >= 0 || ((ch == ':' || ch == '=') && pos + 1 < text.length() && text.charAt(pos + 1) == '(')) {
            pos++;
            return new Value(String.valueOf(ch), RU.SYMBOL);
        }
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c) || "()\";&|~".indexOf(c) >= 0) break;
            pos++;
        }
        String tok = text.substring(start, pos);
        if (tok.startsWith("$?")) return new Value(tok.substring(2), RU.MULTIVARIABLE);
        if (tok.startsWith("?")) return new Value(tok.substring(1), RU.VARIABLE);
        Value n = number(tok);
        return n != null ? n : new Value(tok, RU.SYMBOL);
    }
}
