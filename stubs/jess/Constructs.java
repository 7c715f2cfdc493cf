// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
// The defining forms: defmodule, deftemplate, deffacts, defglobal, deffunction, defrule, defquery.
package jess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class Constructs extends FunctionGroup {

    private HashMap map;

    private void def(String name, Functions.Body b) { addFunction(new Functions.Fn(name, b), map); }

    /** Index of the first item after the name, an optional doc string and optional (declare ...). */
    private static int skipDoc(ValueVector vv, int i) {
        return i < vv.size() && vv.get(i).type() == RU.STRING ? i + 1 : i;
    }

    private static String moduleOf(String name, Rete r) {
        return name.contains("::") ? name.substring(0, name.indexOf("::")) : r.getCurrentModule();
    }

    private static String baseOf(String name) {
        return name.contains("::") ? name.substring(name.indexOf("::") + 2) : name;
    }

    public void addFunctions(HashMap p) {
        map = p;
        def("defmodule", (vv, c) -> {
            c.getEngine().defineModule(vv.get(1).toString());
            return Funcall.TRUE;
        });
        def("deftemplate", (vv, c) -> {
            Rete r = c.getEngine();
            // Templates declared with extends get no handling here, unlike Jess, where
            // (deftemplate child extends parent ...) gives the child the parent's slots.
            String name = vv.get(1).toString();
            int i = skipDoc(vv, 2);
            Deftemplate t = new Deftemplate(moduleOf(name, r), baseOf(name));
            for (; i < vv.size(); i++) {
                Funcall s = vv.get(i).funcallValue(c);
                String kind = s.getName();
                if (kind.equals("declare")) continue;
                if (!kind.equals("slot") && !kind.equals("multislot"))
                    throw new JessException("deftemplate", "Expected slot or multislot, got", kind);
                Value dflt = null;
                // Only the default option is read. A slot with default-dynamic gets no default in
                // this stub, while Jess evaluates that expression for each new fact.
                for (int j = 2; j < s.size(); j++) {
                    Funcall opt = s.get(j).funcallValue(c);
                    if (opt.getName().equals("default")) {
                        ValueVector dv = new ValueVector();
                        for (int k = 1; k < opt.size(); k++) Rete.flatten(r.evaluate(opt.get(k), c), dv);
                        dflt = kind.equals("multislot") ? Value.list(dv) : dv.size() > 0 ? dv.get(0) : Funcall.NIL;
                    }
                }
                t.addSlot(s.get(1).toString(), kind.equals("slot") ? RU.SLOT : RU.MULTISLOT, dflt);
            }
            r.addTemplate(t);
            return Funcall.TRUE;
        });
        def("deffacts", (vv, c) -> {
            Rete r = c.getEngine();
            String name = r.qualify(vv.get(1).toString());
            List<Value> facts = new ArrayList<>();
            for (int i = skipDoc(vv, 2); i < vv.size(); i++) {
                Funcall f = vv.get(i).funcallValue(c);
                r.resolveTemplate(f.getName(), moduleOf(name, r));
                facts.add(vv.get(i));
            }
            r.state().deffacts.put(name, facts);
            return Funcall.TRUE;
        });
        def("defglobal", (vv, c) -> {
            for (int i = 1; i + 2 < vv.size(); i += 3) {
                if (!vv.get(i + 1).equals("="))
                    throw new JessException("defglobal", "Expected '=' after", vv.get(i).toString());
                c.getEngine().defineGlobal(vv.get(i).variableName(), c.getEngine().evaluate(vv.get(i + 2), c));
            }
            return Funcall.TRUE;
        });
        def("deffunction", (vv, c) -> {
            Rete.Deffunction d = new Rete.Deffunction();
            d.name = vv.get(1).toString();
            Funcall params = vv.get(2).funcallValue(c);
            for (int i = 0; i < params.size(); i++) d.params.add(params.get(i));
            for (int i = skipDoc(vv, 3); i < vv.size(); i++) d.body.add(vv.get(i));
            c.getEngine().addDeffunction(d);
            return Funcall.TRUE;
        });
        def("defrule", (vv, c) -> define(vv, c, false));
        def("defquery", (vv, c) -> define(vv, c, true));
        def("undefrule", (vv, c) -> { c.getEngine().removeDefrule(BaseFunction.arg(vv, 1, c).stringValue(c)); return Funcall.TRUE; });
    }

    private static Value define(ValueVector vv, Context c, boolean query) throws JessException {
        Rete r = c.getEngine();
        String name = vv.get(1).toString();
        Defrule rule = new Defrule(moduleOf(name, r), baseOf(name));
        rule.isQuery = query;
        int i = skipDoc(vv, 2);
        for (; i < vv.size() && !vv.get(i).equals("=>"); i++) {
            Value v = vv.get(i);
            String factVar = null;
            if (v.type() == RU.VARIABLE && i + 2 < vv.size() && vv.get(i + 1).equals("<-")) {
                factVar = v.variableName();
                v = vv.get(i += 2);
            }
            Funcall f = v.funcallValue(c);
            if (f.getName().equals("declare")) {
                for (int j = 1; j < f.size(); j++) {
                    Funcall d = f.get(j).funcallValue(c);
                    if (d.getName().equals("salience")) rule.salience = d.get(1);
                    else if (d.getName().equals("auto-focus")) rule.autoFocus = d.get(1).equals("TRUE");
                    else if (d.getName().equals("variables"))
                        for (int k = 1; k < d.size(); k++) rule.queryVariables.add(d.get(k).variableName());
                }
                continue;
            }
            addConditions(f, factVar, rule, r);
        }
        for (i++; i < vv.size(); i++) rule.rhs.add(vv.get(i));
        r.addRule(rule);
        return Funcall.TRUE;
    }

    private static void addConditions(Funcall f, String factVar, Defrule rule, Rete r) throws JessException {
        String head = f.getName();
        // Only and, test and not are recognised as conditional elements. Jess also accepts or,
        // exists and others, which this stub instead treats as patterns on a template of that
        // name.
        if (head.equals("and")) {
            for (int j = 1; j < f.size(); j++) addConditions(f.get(j).funcallValue(null), null, rule, r);
            return;
        }
        Pattern p;
        if (head.equals("test")) {
            p = new Pattern();
            p.kind = Pattern.TEST;
            p.test = f.get(1);
        } else if (head.equals("not")) {
            p = pattern(f.get(1).funcallValue(null), rule, r);
            p.kind = Pattern.NOT;
        } else
            p = pattern(f, rule, r);
        p.factVariable = factVar;
        rule.lhs.add(p);
    }

    private static Pattern pattern(Funcall f, Defrule rule, Rete r) throws JessException {
        Deftemplate t = r.resolveTemplate(f.getName(), rule.module);
        Pattern p = new Pattern();
        p.template = t.getName();
        for (int j = 1; j < f.size(); j++) {
            Funcall s = f.get(j).funcallValue(null);
            Pattern.SlotTest st = new Pattern.SlotTest();
            st.slot = s.getName();
            st.multi = t.getSlotType(st.slot) == RU.MULTISLOT;
            int[] k = {1};
            while (k[0] < s.size()) {
                List<Pattern.Item> term = new ArrayList<>();
                term.add(alternatives(s, k));
                while (k[0] < s.size() && s.get(k[0]).equals("&")) {
                    k[0]++;
                    term.add(alternatives(s, k));
                }
                st.terms.add(term);
            }
            p.slots.add(st);
        }
        return p;
    }

    private static Pattern.Item alternatives(Funcall s, int[] k) throws JessException {
        Pattern.Item first = single(s, k);
        if (k[0] >= s.size() || !s.get(k[0]).equals("|")) return first;
        Pattern.Item or = new Pattern.Item();
        or.kind = Pattern.Item.OR;
        or.alternatives = new ArrayList<>();
        or.alternatives.add(first);
        while (k[0] < s.size() && s.get(k[0]).equals("|")) {
            k[0]++;
            or.alternatives.add(single(s, k));
        }
        return or;
    }

    private static Pattern.Item single(Funcall s, int[] k) throws JessException {
        Pattern.Item it = new Pattern.Item();
        if (s.get(k[0]).equals("~")) {
            it.negated = true;
            k[0]++;
        }
        if (k[0] >= s.size()) throw new JessException("defrule", "Incomplete slot constraint", s.toString());
        Value v = s.get(k[0]++);
        if (v.equals(":") || v.equals("=")) {
            it.kind = v.equals(":") ? Pattern.Item.PRED : Pattern.Item.RET;
            it.value = s.get(k[0]++);
        } else {
            it.kind = v.type() == RU.VARIABLE ? Pattern.Item.VAR : v.type() == RU.MULTIVARIABLE ? Pattern.Item.MVAR : Pattern.Item.LIT;
            it.value = v;
        }
        return it;
    }
}
