// Stand-in for the Jess rule engine (not Jess's own code): a small interpreter of the Jess language subset that
// this project runs, written from its callers. Activations, focus and firing go through the project's own Agenda.
package jess;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The rule engine: modules, templates, facts, rules, functions, and the agenda that fires the rules. */
public class Rete implements Serializable {

    /** A function written in Jess. */
    static class Deffunction implements Serializable {
        String name;
        List<Value> params = new ArrayList<>(), body = new ArrayList<>();
    }

    /** What bsave writes and bload reads back: every definition and fact. */
    static class State implements Serializable {
        final LinkedHashMap<String, Defmodule> modules = new LinkedHashMap<>();
        final LinkedHashMap<String, Deftemplate> templates = new LinkedHashMap<>();
        final LinkedHashMap<String, Defrule> rules = new LinkedHashMap<>();
        final HashMap<String, Deffunction> deffunctions = new HashMap<>();
        final LinkedHashMap<String, Value> globals = new LinkedHashMap<>(), globalInits = new LinkedHashMap<>();
        final LinkedHashMap<String, List<Value>> deffacts = new LinkedHashMap<>();
        final TreeMap<Integer, Fact> facts = new TreeMap<>();
        int nextFactId;
        long time;
        String currentModule = "MAIN";
        State() { modules.put("MAIN", new Defmodule("MAIN")); }
    }

    /** Thrown by (return) to leave a function or a right-hand side. */
    static class ReturnSignal extends RuntimeException {
        final Value value;
        ReturnSignal(Value v) { super(null, null, false, false); value = v; }
    }

    private State st = new State();
    private final transient Agenda agenda = new Agenda();
    private final transient HashMap<String, Userfunction> functions = new HashMap<>();
    private final transient HashMap<String, List<Fact>> factsByTemplate = new HashMap<>();
    private final transient HashMap<String, Fact> factKeys = new HashMap<>();
    private final transient HashMap<String, List<Defrule>> rulesByTemplate = new HashMap<>();
    private final transient HashSet<String> dirty = new HashSet<>();
    private final transient List<String> imports = new ArrayList<>(Arrays.asList("java.lang."));
    private final transient Context global = new Context(this, null);
    private transient PrintWriter out = new PrintWriter(System.out, true);
    private transient Reader in = new InputStreamReader(System.in);
    private transient long activationSequence;

    public Rete() {
        new BuiltinFunctions().addFunctions(functions);
        new Functions().addFunctions(functions);
        new Constructs().addFunctions(functions);
        addUserfunction(new DefclassFunction());
        addUserfunction(new ImportFunction());
    }

    public Rete(java.applet.Applet applet) {
        this();
    }

    // ------------------------------------------------------------------ public surface

    public Value eval(String text) throws JessException { return eval(text, global); }

    public Value eval(String text, Context c) throws JessException {
        Value result = Funcall.NIL;
        for (Value form : new Parser(text, null).readAll())
            result = evaluate(form, c);
        settle();
        return result;
    }

    public Value batch(String file) throws JessException {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(file)));
        } catch (Exception e) {
            throw new JessException("batch", "Cannot open file", file);
        }
        Parser p = new Parser(text, file);
        Value result = Funcall.NIL, form;
        while ((form = p.read()) != null) {
            try {
                result = evaluate(form, global);
            } catch (JessException e) {
                throw e.at("in " + file + " near line " + p.line());
            }
        }
        settle();
        return result;
    }

    public void addUserfunction(Userfunction f) { functions.put(f.getName(), f); }

    public Context getGlobalContext() { return global; }

    public Iterator<Deftemplate> listDeftemplates() { return new ArrayList<>(st.templates.values()).iterator(); }

    public Deftemplate findDeftemplate(String name) {
        try {
            return resolveTemplate(name, st.currentModule);
        } catch (JessException e) {
            return null;
        }
    }

    public Defmodule findModule(String name) { return st.modules.get(name); }

    public String getCurrentModule() { return st.currentModule; }

    public void verifyModule(String name) throws JessException {
        if (!st.modules.containsKey(name)) throw new JessException("Rete.verifyModule", "No such module", name);
    }

    public void reset() throws JessException {
        st.facts.clear();
        // Unlike Jess, this stub asserts no (initial-fact) on reset, so the first deffacts fact
        // gets id 0; Jess asserts (initial-fact) as fact 0 before any deffacts.
        st.nextFactId = 0;
        factsByTemplate.clear();
        factKeys.clear();
        for (Defrule r : st.rules.values()) r.current.clear();
        agenda.reset(this);
        st.currentModule = "MAIN";
        st.globals.putAll(st.globalInits);
        for (List<Value> forms : new ArrayList<>(st.deffacts.values()))
            for (Value form : forms)
                assertFact(buildFact(form.funcallValue(null), global, "MAIN"));
        dirty.clear();
        for (Defrule r : st.rules.values())
            if (!r.isQuery) recompute(r);
        agenda.flushActivations(this);
    }

    public void clear() throws JessException {
        st = new State();
        factsByTemplate.clear();
        factKeys.clear();
        rulesByTemplate.clear();
        dirty.clear();
        agenda.clear();
    }

    public int run() throws JessException {
        settle();
        return agenda.run(this, global);
    }

    public void setFocus(String module) throws JessException { agenda.pushFocus(module, this); }

    public QueryResult runQueryStar(String name, ValueVector params) throws JessException {
        Defrule q = findRule(name);
        if (q == null || !q.isQuery) throw new JessException("run-query*", "No such query", name);
        HashMap<String, Value> b = new HashMap<>();
        for (int i = 0; i < q.queryVariables.size() && i < params.size(); i++)
            b.put(q.queryVariables.get(i), params.get(i).resolveValue(global));
        List<HashMap<String, Value>> rows = new ArrayList<>();
        for (Object[] t : q.match(this, b)) rows.add(bindingsOf(t));
        return new QueryResult(rows);
    }

    public void removeDefrule(String name) throws JessException {
        Defrule r = findRule(name);
        if (r == null) throw new JessException("undefrule", "No such rule", name);
        st.rules.remove(r.getName());
        for (List<Defrule> l : rulesByTemplate.values()) l.remove(r);
        for (Activation a : r.current.values()) cancel(a);
        r.current.clear();
        agenda.flushActivations(this);
    }

    public void bsave(OutputStream os) throws java.io.IOException {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(st);
        oos.flush();
    }

    public void bload(InputStream is) throws java.io.IOException, ClassNotFoundException, JessException {
        State s = (State) new ObjectInputStream(is).readObject();
        clear();
        st = s;
        for (Defrule r : st.rules.values()) if (!r.isQuery) index(r);
        for (Fact f : st.facts.values()) {
            factsByTemplate.computeIfAbsent(f.getName(), k -> new ArrayList<>()).add(f);
            factKeys.put(f.contentKey(), f);
        }
        dirty.addAll(st.templates.keySet());
        settle();
    }

    public Value defclass(String name, String className, String superName) throws JessException {
        Class<?> c = findClass(className);
        // The superName argument is ignored in this stub, so the new template extends nothing; in
        // Jess, a named parent makes the defclass template extend that template.
        Deftemplate t = new Deftemplate(st.currentModule, name);
        // Only public no-argument methods starting with "get" become slots, and getClass is
        // skipped. Jess takes slots from JavaBeans introspection, so boolean "is" getters also
        // give slots and the class property appears as a slot.
        for (Method m : c.getMethods())
            if (m.getParameterCount() == 0 && m.getName().startsWith("get") && m.getName().length() > 3 && !m.getName().equals("getClass"))
                t.addSlot(Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4), RU.SLOT, null);
        t.addSlot("OBJECT", RU.SLOT, null);
        addTemplate(t);
        return new Value(name, RU.SYMBOL);
    }

    public void importPackage(String pkg) { imports.add(pkg); }

    public void importClass(String cls) { imports.add(cls); }

    /**
     * The body is empty in this stub, so no event reaches anyone; Jess passes each event to every
     * JessListener registered on the engine.
     */
    public void broadcastEvent(int type, Object data, Context c) {}

    public void setOutputRouter(Writer w) { out = w instanceof PrintWriter ? (PrintWriter) w : new PrintWriter(w, true); }

    public PrintWriter getOutputRouter() { return out; }

    public void setInputRouter(Reader r) { in = r; }

    public Reader getInputRouter() { return in; }

    void aboutToFire(Activation a) {}

    void justFired(Activation a) throws JessException { settle(); }

    // ------------------------------------------------------------------ evaluation

    Value evaluate(Value v, Context c) throws JessException {
        switch (v.type()) {
        case RU.VARIABLE:
        case RU.MULTIVARIABLE:
            return c.getVariable(v.variableName());
        case RU.FUNCALL:
            return callFunction(v.funcallValue(c), c);
        default:
            return v;
        }
    }

    Value callFunction(Funcall f, Context c) throws JessException {
        if (f.size() == 0) throw new JessException("Funcall", "Empty function call", "()");
        Value head = f.get(0);
        if (head.type() == RU.VARIABLE || head.type() == RU.FUNCALL) {
            Funcall call = new Funcall("call");
            for (int i = 0; i < f.size(); i++) call.add(f.get(i));
            return callFunction(call, c);
        }
        String name = head.toString();
        Deffunction df = st.deffunctions.get(name);
        if (df != null) return callDeffunction(df, f, c);
        Userfunction u = functions.get(name);
        if (u == null) throw new JessException("Funcall", "Undefined function", name);
        Value r = u.call(f, c);
        return r == null ? Funcall.NIL : r;
    }

    private Value callDeffunction(Deffunction df, Funcall f, Context c) throws JessException {
        Context local = new Context(this, null);
        int n = df.params.size();
        for (int i = 0; i < n; i++) {
            Value p = df.params.get(i);
            if (p.type() == RU.MULTIVARIABLE) {
                ValueVector rest = new ValueVector();
                for (int j = i + 1; j < f.size(); j++) flatten(evaluate(f.get(j), c), rest);
                local.vars.put(p.variableName(), Value.list(rest));
            } else {
                if (i + 1 >= f.size()) throw new JessException(df.name, "Too few arguments", f.toString());
                local.vars.put(p.variableName(), evaluate(f.get(i + 1), c));
            }
        }
        Value result = Funcall.NIL;
        try {
            for (Value b : df.body) result = evaluate(b, local);
        } catch (ReturnSignal r) {
            result = r.value;
        }
        return result;
    }

    Value callMethod(Object target, String method, List<Value> args, Context c) throws JessException {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.size()) continue;
            try {
                Object[] a = new Object[args.size()];
                for (int i = 0; i < a.length; i++)
                    a[i] = m.getParameterTypes()[i] == Value.class ? args.get(i) : RU.valueToObject(m.getParameterTypes()[i], args.get(i), c);
                return RU.objectToValue(Object.class, m.invoke(target instanceof Class ? null : target, a));
            } catch (IllegalArgumentException e) {
                continue;
            } catch (Exception e) {
                throw new JessException("call", "Error calling " + method, String.valueOf(e.getCause() != null ? e.getCause() : e));
            }
        }
        throw new JessException("call", "No method " + method + " with " + args.size() + " arguments in", cls.getName());
    }

    Class<?> findClass(String name) throws JessException {
        for (String p : imports) {
            String full = p.endsWith(".") ? p + name : p.endsWith("." + name) ? p : null;
            if (full == null) continue;
            try {
                return Class.forName(full);
            } catch (ClassNotFoundException e) {
                // next import
            }
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new JessException("Class", "Class not found", name);
        }
    }

    Context contextWith(HashMap<String, Value> bindings) {
        Context c = new Context(this, null);
        c.vars.putAll(bindings);
        return c;
    }

    static void flatten(Value v, ValueVector into) throws JessException {
        if (v.type() == RU.LIST) {
            ValueVector vv = v.listValue(null);
            for (int i = 0; i < vv.size(); i++) into.add(vv.get(i));
        } else
            into.add(v);
    }

    /** Equal values: numbers by value, anything else by type and text. */
    static boolean same(Value a, Value b) { return a.equals(b); }

    Value getGlobal(String name) throws JessException {
        Value v = st.globals.get(name);
        if (v == null) throw new JessException("Context.getVariable", "No such global variable", "?" + name);
        return v;
    }

    void setGlobal(String name, Value v) { st.globals.put(name, v); }

    void defineGlobal(String name, Value v) {
        st.globals.put(name, v);
        st.globalInits.put(name, v);
    }

    Agenda getAgenda() { return agenda; }

    // ------------------------------------------------------------------ definitions

    State state() { return st; }

    void defineModule(String name) {
        st.modules.putIfAbsent(name, new Defmodule(name));
        st.currentModule = name;
    }

    void addTemplate(Deftemplate t) throws JessException {
        verifyModule(t.getModule());
        Deftemplate old = st.templates.put(t.getName(), t);
        List<Deftemplate> l = st.modules.get(t.getModule()).templates;
        if (old != null) l.remove(old);
        l.add(t);
    }

    Deftemplate resolveTemplate(String name, String module) throws JessException {
        Deftemplate t = name.contains("::") ? st.templates.get(name) : st.templates.get(module + "::" + name);
        if (t == null && !name.contains("::")) t = st.templates.get("MAIN::" + name);
        if (t == null) throw new JessException("Deftemplate", "No such template", name);
        return t;
    }

    String qualify(String name) {
        return name.contains("::") ? name : st.currentModule + "::" + name;
    }

    Defrule findRule(String name) {
        Defrule r = st.rules.get(qualify(name));
        return r != null ? r : st.rules.get("MAIN::" + name);
    }

    void addRule(Defrule r) throws JessException {
        verifyModule(r.module);
        Defrule old = st.rules.get(r.getName());
        if (old != null) removeDefrule(old.getName());
        st.rules.put(r.getName(), r);
        if (r.isQuery) return;
        index(r);
        agenda.addDefrules(r, this);
        recompute(r);
    }

    private void index(Defrule r) {
        for (Pattern p : r.lhs)
            if (p.template != null) {
                List<Defrule> l = rulesByTemplate.computeIfAbsent(p.template, k -> new ArrayList<>());
                if (!l.contains(r)) l.add(r);
            }
    }

    void addDeffunction(Deffunction d) { st.deffunctions.put(d.name, d); }

    // ------------------------------------------------------------------ working memory

    List<Fact> factsOf(String template) {
        List<Fact> l = factsByTemplate.get(template);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    Fact findFactByID(int id) throws JessException {
        Fact f = st.facts.get(id);
        if (f == null) throw new JessException("fact-id", "No such fact", id);
        return f;
    }

    List<Fact> listFacts() { return new ArrayList<>(st.facts.values()); }

    /** A fact from a form (TEMPLATE (slot value...) ...), its values evaluated in c. */
    Fact buildFact(Funcall form, Context c, String module) throws JessException {
        Fact f = new Fact(resolveTemplate(form.get(0).toString(), module));
        setSlots(f, form, 1, c);
        return f;
    }

    void setSlots(Fact f, ValueVector specs, int from, Context c) throws JessException {
        for (int i = from; i < specs.size(); i++) {
            Funcall spec = specs.get(i).funcallValue(c);
            String slot = spec.get(0).toString();
            if (f.getDeftemplate().getSlotType(slot) == RU.MULTISLOT) {
                ValueVector vv = new ValueVector();
                for (int j = 1; j < spec.size(); j++) flatten(evaluate(spec.get(j), c), vv);
                f.setSlotValue(slot, Value.list(vv));
            } else
                f.setSlotValue(slot, spec.size() > 1 ? evaluate(spec.get(1), c) : Funcall.NIL);
        }
    }

    /** Adds the fact unless an identical one is there; returns it, or null for a duplicate. */
    Fact assertFact(Fact f) {
        String key = f.contentKey();
        if (factKeys.containsKey(key)) return null;
        f.id = st.nextFactId++;
        f.timeTag = ++st.time;
        st.facts.put(f.id, f);
        factsByTemplate.computeIfAbsent(f.getName(), k -> new ArrayList<>()).add(f);
        factKeys.put(key, f);
        dirty.add(f.getName());
        return f;
    }

    void retract(Fact f) throws JessException {
        if (st.facts.remove(f.id) == null) throw new JessException("retract", "No such fact", f.id);
        factsByTemplate.get(f.getName()).remove(f);
        factKeys.remove(f.contentKey());
        dirty.add(f.getName());
    }

    /** Changes the fact in place; a change that changes nothing does nothing. */
    Fact modify(Fact f, Fact changed) throws JessException {
        if (!st.facts.containsKey(f.id)) throw new JessException("modify", "No such fact", f.id);
        if (Arrays.equals(f.values, changed.values)) return f;
        factKeys.remove(f.contentKey());
        f.values = changed.values;
        f.timeTag = ++st.time;
        factKeys.put(f.contentKey(), f);
        dirty.add(f.getName());
        return f;
    }

    // ------------------------------------------------------------------ matching

    /** Brings the agenda up to date with the facts changed since the last call. */
    void settle() throws JessException {
        while (!dirty.isEmpty()) {
            List<String> changed = new ArrayList<>(dirty);
            dirty.clear();
            HashSet<Defrule> todo = new HashSet<>();
            for (String t : changed) {
                List<Defrule> l = rulesByTemplate.get(t);
                if (l != null) todo.addAll(l);
            }
            for (Defrule r : todo) recompute(r);
        }
        agenda.flushActivations(this);
    }

    private void recompute(Defrule r) throws JessException {
        LinkedHashMap<String, Activation> next = new LinkedHashMap<>();
        for (Object[] t : r.match(this, new HashMap<>())) {
            @SuppressWarnings("unchecked")
            List<Fact> facts = (List<Fact>) t[0];
            HashMap<String, Value> b = bindingsOf(t);
            StringBuilder key = new StringBuilder();
            for (Fact f : facts) key.append(f.id).append('.').append(f.timeTag).append(',');
            for (Map.Entry<String, Value> e : new TreeMap<>(b).entrySet())
                key.append(e.getKey()).append('=').append(e.getValue().type()).append(e.getValue().toStringWithParens()).append(';');
            String k = key.toString();
            Activation a = r.current.get(k);
            if (a == null) {
                a = new Activation(r, facts, b, ++activationSequence, this);
                agenda.addActivation(a);
            }
            next.put(k, a);
        }
        for (Map.Entry<String, Activation> e : r.current.entrySet())
            if (!next.containsKey(e.getKey())) cancel(e.getValue());
        r.current = next;
    }

    private void cancel(Activation a) {
        a.inactive = true;
        agenda.updateActivation(a);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Value> bindingsOf(Object[] token) { return (HashMap<String, Value>) token[1]; }
}
