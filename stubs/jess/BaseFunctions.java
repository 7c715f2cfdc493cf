// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
// The base functions of the language, one class each, installed by BuiltinFunctions.
package jess;

/** Shared helpers of the built-in functions. */
abstract class BaseFunction implements Userfunction {
    private final String name;

    BaseFunction(String name) { this.name = name; }

    public String getName() { return name; }

    static Value arg(ValueVector vv, int i, Context c) throws JessException {
        if (i >= vv.size()) throw new JessException(vv.get(0).toString(), "Too few arguments", vv.toString());
        return c.getEngine().evaluate(vv.get(i), c);
    }

    static Value bool(boolean b) { return b ? Funcall.TRUE : Funcall.FALSE; }

    static boolean isTrue(Value v) { return !Funcall.FALSE.equals(v); }

    /** Evaluates the actions from index i on; returns the last value. */
    static Value progn(ValueVector vv, int from, int to, Context c) throws JessException {
        Value r = Funcall.NIL;
        for (int i = from; i < to; i++) r = arg(vv, i, c);
        return r;
    }

    /** A fact from a fact value or a fact id. */
    static Fact fact(ValueVector vv, int i, Context c) throws JessException {
        return arg(vv, i, c).factValue(c);
    }
}

/** (bind ?var value) */
class BindFunction extends BaseFunction {
    BindFunction() { super("bind"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        Value v = arg(vv, 2, c);
        c.setVariable(vv.get(1).variableName(), v);
        return v;
    }
}

/** (if test then actions... [elif test then actions...] [else actions...]) */
class IfFunction extends BaseFunction {
    IfFunction() { super("if"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        int i = 1;
        while (true) {
            boolean test = isTrue(arg(vv, i, c));
            if (i + 1 >= vv.size() || !vv.get(i + 1).equals("then"))
                throw new JessException("if", "Expected 'then'", vv.toString());
            int end = i + 2;
            while (end < vv.size() && !vv.get(end).equals("else") && !vv.get(end).equals("elif")) end++;
            if (test) return progn(vv, i + 2, end, c);
            if (end >= vv.size()) return Funcall.FALSE;
            if (vv.get(end).equals("else")) return progn(vv, end + 1, vv.size(), c);
            i = end + 1;
        }
    }
}

/** (while test [do] actions...) */
class WhileFunction extends BaseFunction {
    WhileFunction() { super("while"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        int from = vv.size() > 2 && vv.get(2).equals("do") ? 3 : 2;
        Value r = Funcall.FALSE;
        while (isTrue(arg(vv, 1, c))) r = progn(vv, from, vv.size(), c);
        return r;
    }
}

/** (foreach ?var list actions...) */
class ForeachFunction extends BaseFunction {
    ForeachFunction() { super("foreach"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        ValueVector list = arg(vv, 2, c).listValue(c);
        Value r = Funcall.NIL;
        for (int i = 0; i < list.size(); i++) {
            c.setVariable(vv.get(1).variableName(), list.get(i));
            r = progn(vv, 3, vv.size(), c);
        }
        return r;
    }
}

/** (return [value]) */
class ReturnFunction extends BaseFunction {
    ReturnFunction() { super("return"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        throw new Rete.ReturnSignal(vv.size() > 1 ? arg(vv, 1, c) : Funcall.NIL);
    }
}

/** (progn actions...) */
class PrognFunction extends BaseFunction {
    PrognFunction() { super("progn"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        return progn(vv, 1, vv.size(), c);
    }
}

/** (printout t items...): crlf ends a line; strings print without quotes. */
class PrintoutFunction extends BaseFunction {
    PrintoutFunction() { super("printout"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        java.io.PrintWriter out = c.getEngine().getOutputRouter();
        // Items start at index 2. In this stub the router name at index 1 is ignored and all
        // output goes to the engine's output router, unlike Jess, which writes to the router
        // named.
        for (int i = 2; i < vv.size(); i++) {
            if (vv.get(i).equals("crlf")) {
                out.println();
                continue;
            }
            Value v = arg(vv, i, c);
            out.print(v.type() == RU.STRING ? v.stringValue(c) : v.toString());
        }
        out.flush();
        return Funcall.NIL;
    }
}

/** (assert (TEMPLATE (slot value)...)...): the last fact asserted, or FALSE for a duplicate. */
class AssertFunction extends BaseFunction {
    AssertFunction() { super("assert"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        Rete r = c.getEngine();
        Value result = Funcall.FALSE;
        for (int i = 1; i < vv.size(); i++) {
            Fact f = r.assertFact(r.buildFact(vv.get(i).funcallValue(c), c, r.getCurrentModule()));
            result = f == null ? Funcall.FALSE : new Value(f);
        }
        return result;
    }
}

/** (retract ?f...) */
class RetractFunction extends BaseFunction {
    RetractFunction() { super("retract"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        for (int i = 1; i < vv.size(); i++) c.getEngine().retract(fact(vv, i, c));
        return Funcall.TRUE;
    }
}

/** (modify ?f (slot value)...) */
class ModifyFunction extends BaseFunction {
    ModifyFunction() { super("modify"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        Fact f = fact(vv, 1, c), changed = f.clone();
        c.getEngine().setSlots(changed, vv, 2, c);
        return new Value(c.getEngine().modify(f, changed));
    }
}

/** (duplicate ?f (slot value)...): a new fact, or FALSE if an identical one exists. */
class DuplicateFunction extends BaseFunction {
    DuplicateFunction() { super("duplicate"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        Fact copy = fact(vv, 1, c).clone();
        copy.id = -1;
        c.getEngine().setSlots(copy, vv, 2, c);
        Fact f = c.getEngine().assertFact(copy);
        return f == null ? Funcall.FALSE : new Value(f);
    }
}

/** (eq a b...): TRUE if a equals every other argument. */
class EqFunction extends BaseFunction {
    EqFunction() { super("eq"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        Value a = arg(vv, 1, c);
        for (int i = 2; i < vv.size(); i++)
            if (!Rete.same(a, arg(vv, i, c))) return Funcall.FALSE;
        return Funcall.TRUE;
    }
}

/** (neq a b...): TRUE if a differs from every other argument. */
class NeqFunction extends BaseFunction {
    NeqFunction() { super("neq"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        Value a = arg(vv, 1, c);
        for (int i = 2; i < vv.size(); i++)
            if (Rete.same(a, arg(vv, i, c))) return Funcall.FALSE;
        return Funcall.TRUE;
    }
}

/** (and tests...) */
class AndFunction extends BaseFunction {
    AndFunction() { super("and"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        for (int i = 1; i < vv.size(); i++)
            if (!isTrue(arg(vv, i, c))) return Funcall.FALSE;
        return Funcall.TRUE;
    }
}

/** (or tests...) */
class OrFunction extends BaseFunction {
    OrFunction() { super("or"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        for (int i = 1; i < vv.size(); i++)
            if (isTrue(arg(vv, i, c))) return Funcall.TRUE;
        return Funcall.FALSE;
    }
}

/** (not test) */
class NotFunction extends BaseFunction {
    NotFunction() { super("not"); }

    public Value call(ValueVector vv, Context c) throws JessException {
        return bool(!isTrue(arg(vv, 1, c)));
    }
}
