// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
// The functions beyond the base ones that this project's Java code, rule files and console users call.
package jess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class Functions extends FunctionGroup {

    interface Body { Value call(ValueVector vv, Context c) throws JessException; }

    /** A function given by its name and body. */
    static class Fn implements Userfunction {
        private final String name;
        private final Body body;

        Fn(String name, Body body) { this.name = name; this.body = body; }

        public String getName() { return name; }

        public Value call(ValueVector vv, Context c) throws JessException { return body.call(vv, c); }
    }

    interface Num { double apply(double a, double b); }

    private HashMap map;

    private void def(String name, Body b) { addFunction(new Fn(name, b), map); }

    static List<Value> args(ValueVector vv, Context c) throws JessException {
        List<Value> out = new ArrayList<>();
        for (int i = 1; i < vv.size(); i++) out.add(c.getEngine().evaluate(vv.get(i), c));
        return out;
    }

    static Value num(double d, boolean integer) throws JessException {
        return integer && d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE ? new Value((int) d) : Value.number(d);
    }

    private void arith(String name, Num op) {
        def(name, (vv, c) -> {
            List<Value> a = args(vv, c);
            double r = a.get(0).floatValue(c);
            boolean integer = a.get(0).type() == RU.INTEGER;
            for (int i = 1; i < a.size(); i++) {
                r = op.apply(r, a.get(i).floatValue(c));
                integer &= a.get(i).type() == RU.INTEGER;
            }
            if (a.size() == 1 && name.equals("-")) r = -r;
            return num(r, integer && !name.equals("/") && !name.equals("**"));
        });
    }

    private void compare(String name, Num test) {
        def(name, (vv, c) -> {
            List<Value> a = args(vv, c);
            for (int i = 1; i < a.size(); i++)
                if (test.apply(a.get(i - 1).floatValue(c), a.get(i).floatValue(c)) == 0) return Funcall.FALSE;
            return Funcall.TRUE;
        });
    }

    static String text(Value v, Context c) throws JessException {
        return v.type() == RU.LIST ? v.listValue(c).toString() : v.stringValue(c);
    }

    static ValueVector list(Value v, Context c) throws JessException { return v.listValue(c); }

    public void addFunctions(HashMap p) {
        map = p;
        arith("+", (a, b) -> a + b);
        arith("-", (a, b) -> a - b);
        arith("*", (a, b) -> a * b);
        arith("/", (a, b) -> a / b);
        arith("**", Math::pow);
        arith("mod", (a, b) -> a % b);
        arith("min", Math::min);
        arith("max", Math::max);
        compare("<", (a, b) -> a < b ? 1 : 0);
        compare(">", (a, b) -> a > b ? 1 : 0);
        compare("<=", (a, b) -> a <= b ? 1 : 0);
        compare(">=", (a, b) -> a >= b ? 1 : 0);
        compare("=", (a, b) -> a == b ? 1 : 0);
        // In Jess, (<> a b c...) is TRUE only when the first argument differs from every later
        // one. This stub instead tests each neighbouring pair, so (<> 1 2 1) gives TRUE here but
        // FALSE in Jess. The same pairwise rule makes "=" agree with Jess.
        compare("<>", (a, b) -> a != b ? 1 : 0);
        def("integer", (vv, c) -> new Value((int) BaseFunction.arg(vv, 1, c).floatValue(c)));

        // lists
        def("create$", (vv, c) -> {
            ValueVector r = new ValueVector();
            for (Value v : args(vv, c)) Rete.flatten(v, r);
            return Value.list(r);
        });
        def("length$", (vv, c) -> new Value(list(BaseFunction.arg(vv, 1, c), c).size()));
        def("nth$", (vv, c) -> {
            int i = BaseFunction.arg(vv, 1, c).intValue(c);
            ValueVector l = list(BaseFunction.arg(vv, 2, c), c);
            if (i < 1 || i > l.size()) throw new JessException("nth$", "Index out of bounds", i);
            return l.get(i - 1);
        });
        def("member$", (vv, c) -> {
            Value x = BaseFunction.arg(vv, 1, c);
            ValueVector l = list(BaseFunction.arg(vv, 2, c), c);
            for (int i = 0; i < l.size(); i++)
                if (Rete.same(x, l.get(i))) return new Value(i + 1);
            return Funcall.FALSE;
        });
        def("dot-product$", (vv, c) -> {
            ValueVector a = list(BaseFunction.arg(vv, 1, c), c), b = list(BaseFunction.arg(vv, 2, c), c);
            double s = 0;
            for (int i = 0; i < Math.min(a.size(), b.size()); i++) s += a.get(i).floatValue(c) * b.get(i).floatValue(c);
            return Value.number(s);
        });

        // strings and symbols
        def("str-cat", (vv, c) -> {
            StringBuilder sb = new StringBuilder();
            for (Value v : args(vv, c)) sb.append(text(v, c));
            return new Value(sb.toString(), RU.STRING);
        });
        def("sym-cat", (vv, c) -> {
            StringBuilder sb = new StringBuilder();
            for (Value v : args(vv, c)) sb.append(text(v, c));
            return new Value(sb.toString(), RU.SYMBOL);
        });

        // facts, queries, Java
        def("fact-slot-value", (vv, c) -> BaseFunction.fact(vv, 1, c).getSlotValue(BaseFunction.arg(vv, 2, c).stringValue(c)));
        def("facts", (vv, c) -> {
            java.io.PrintWriter out = c.getEngine().getOutputRouter();
            List<Fact> facts = c.getEngine().listFacts();
            for (Fact f : facts) out.println("f-" + f.getFactId() + "   " + f);
            out.println("For a total of " + facts.size() + " facts.");
            out.flush();
            return Funcall.NIL;
        });
        def("run-query*", (vv, c) -> {
            ValueVector params = new ValueVector();
            for (int i = 2; i < vv.size(); i++) params.add(BaseFunction.arg(vv, i, c));
            return new Value((Object) c.getEngine().runQueryStar(BaseFunction.arg(vv, 1, c).stringValue(c), params));
        });
        def("call", (vv, c) -> {
            Value target = BaseFunction.arg(vv, 1, c);
            Object o = target.type() == RU.JAVA_OBJECT || target.type() == RU.FACT ? target.javaObjectValue(c)
                    : c.getEngine().findClass(target.stringValue(c));
            List<Value> a = new ArrayList<>();
            for (int i = 3; i < vv.size(); i++) a.add(BaseFunction.arg(vv, i, c));
            return c.getEngine().callMethod(o, vv.get(2).stringValue(c), a, c);
        });

        // the engine and its agenda
        def("reset", (vv, c) -> { c.getEngine().reset(); return Funcall.TRUE; });
        def("clear", (vv, c) -> { c.getEngine().clear(); return Funcall.TRUE; });
        def("batch", (vv, c) -> c.getEngine().batch(BaseFunction.arg(vv, 1, c).stringValue(c)));
        def("run", (vv, c) -> {
            Rete r = c.getEngine();
            r.settle();
            return new Value(vv.size() > 1 ? r.getAgenda().fireActivations(BaseFunction.arg(vv, 1, c).intValue(c), r, c)
                    : r.getAgenda().run(r, c));
        });
        def("run-until-halt", (vv, c) -> { c.getEngine().settle(); return new Value(c.getEngine().getAgenda().runUntilHalted(c.getEngine(), c)); });
        def("halt", (vv, c) -> { c.getEngine().getAgenda().halt(); return Funcall.TRUE; });
        def("focus", (vv, c) -> {
            for (int i = vv.size() - 1; i >= 1; i--) c.getEngine().getAgenda().pushFocus(BaseFunction.arg(vv, i, c).stringValue(c), c.getEngine());
            return Funcall.TRUE;
        });
        def("pop-focus", (vv, c) -> new Value(c.getEngine().getAgenda().popFocus(c.getEngine(), null), RU.SYMBOL));
        def("get-focus", (vv, c) -> new Value(c.getEngine().getAgenda().getCurrentFocus(), RU.SYMBOL));
        def("clear-focus-stack", (vv, c) -> { c.getEngine().getAgenda().clearFocusStack(); return Funcall.NIL; });
        def("list-focus-stack", (vv, c) -> {
            java.io.PrintWriter out = c.getEngine().getOutputRouter();
            List<Object> stack = new ArrayList<>();
            for (Iterator<?> it = c.getEngine().getAgenda().focusIterator(); it.hasNext();) stack.add(it.next());
            for (int i = stack.size() - 1; i >= 0; i--) out.println(stack.get(i));
            out.flush();
            return Funcall.NIL;
        });
        def("agenda", (vv, c) -> {
            Rete r = c.getEngine();
            java.io.PrintWriter out = r.getOutputRouter();
            String module = vv.size() > 1 ? BaseFunction.arg(vv, 1, c).stringValue(c) : r.getAgenda().getCurrentFocus();
            int n = 0;
            for (Iterator<?> it = r.getAgenda().activationIteratorIn(r, module); it.hasNext(); n++) out.println(it.next());
            out.println("For a total of " + n + " activations in module " + module + ".");
            out.flush();
            return Funcall.NIL;
        });
        String[] modes = {"when-defined", "when-activated", "every-cycle"};
        def("set-salience-evaluation", (vv, c) -> {
            Agenda a = c.getEngine().getAgenda();
            String old = modes[a.getSalienceMode()];
            a.setSalienceMode(java.util.Arrays.asList(modes).indexOf(BaseFunction.arg(vv, 1, c).stringValue(c)));
            return new Value(old, RU.SYMBOL);
        });
        def("get-salience-evaluation", (vv, c) -> new Value(modes[c.getEngine().getAgenda().getSalienceMode()], RU.SYMBOL));
    }
}
