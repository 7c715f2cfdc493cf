/*
 * Provides a Jess user function, ppfacts, that prints one text table per fact template in a named
 * module. call takes the module name from its argument. findFacts collects each template's facts
 * through QueryBuilder into a map keyed by template name, and the keys are sorted so tables print
 * in alphabetical order. printTable renders every slot value as a formatted string through
 * Variant. Exceptions are printed rather than rethrown, and the function returns null to Jess.
 */
package scan.utils;

import dnl.utils.text.table.TextTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jess.Context;
import jess.Defmodule;
import jess.Deftemplate;
import jess.Fact;
import jess.JessException;
import jess.Rete;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import scan.elements.Variant;

public class ppfacts implements Userfunction {

    public ppfacts() {

    }

    @Override
    public String getName() {
        return "ppfacts";
    }

    @Override
    public Value call(ValueVector vv, Context c) throws JessException {
        try {
            // Jess puts the function name at index 0, so index 1 is the first argument, the module
            // name.
            HashMap map = findFacts(vv.get(1).stringValue(c), c.getEngine());
            List tmp = new ArrayList(map.keySet());
            Collections.sort(tmp);
            for (Object key : tmp) {
                printTable((String) key, (List) map.get(key));
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private void printTable(String name, List<Fact> facts) throws Exception {
        // An empty list is skipped because headers and column count come from the first fact's
        // template.
        if (facts.isEmpty()) {
            return;
        }
        // Columns are the template's slots and rows are the facts, so three facts of a four-slot
        // template fill a 3×4 grid.
        int N1 = facts.get(0).getDeftemplate().getNSlots();
        int N2 = facts.size();
        String[] headers = facts.get(0).getDeftemplate().getSlotNames();
        Object[][] data = new Object[N2][N1];
        for (int i = 0; i < facts.size(); i++) {
            for (int j = 0; j < headers.length; j++) {
                Variant var = new Variant(facts.get(i).getSlotValue(headers[j]));
                data[i][j] = var.toFormattedString();
            }
        }


        System.out.println(name);
        TextTable tt = new TextTable(headers, data);
        tt.printTable();
        System.out.println("");
    }

    private HashMap findFacts(String module, Rete r) throws Exception {
        HashMap map = new HashMap();

        Defmodule mod = r.findModule(module);

        Iterator it = mod.listDeftemplates();
        while (it.hasNext()) {
            Deftemplate t = (Deftemplate) it.next();
            // skip internal templates
            if (t.getBaseName().contains("__")) {
                continue;
            }
            map.put(t.getName(), makeQuery(t.getName(), r));
        }

        return map;
    }

    public List makeQuery(String template, Rete r) throws Exception {
        return new QueryBuilder(r).makeQuery(template);
    }
}
