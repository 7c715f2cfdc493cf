/*
 * Lets Jess rules reach Java computations by name. call takes the method name from argument 1,
 * finds the private method of that name taking (Funcall, Context) and invokes it reflectively. The
 * coverage methods turn Jess lists into String arrays with toStrings and pass them to
 * CoverageDatabase's static methods. Coverage and redundancy results are flattened into one list
 * of floats; latency is returned as it comes. Any failure is rethrown as a JessException naming
 * the method.
 */
package scan.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jess.Context;
import jess.Funcall;
import jess.JessException;
import jess.RU;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import scan.Resource;
import scan.coverage.CoverageDatabase;

/**
 * The user function through which the rules reach this program's Java
 * computations: (FunctionManager method args...), dispatched on its first
 * argument to the private method of that name.
 */
public class FunctionManager implements Userfunction {

    private final Resource res;

    public FunctionManager(Resource res) {
        this.res = res;
    }

    @Override
    public String getName() {
        return "FunctionManager";
    }

    @Override
    public Value call(ValueVector vv, Context context) throws JessException {
        try {
            // Argument 0 is this function's own name. getDeclaredMethod needs the exact parameter
            // classes, which for a call from a rule are Funcall and the Context's class.
            Method m = this.getClass().getDeclaredMethod(vv.get(1).toString(), vv.getClass(), context.getClass());
            return (Value) m.invoke(this, vv, context);
        } catch (Exception e) {
            // An exception thrown by the invoked method arrives wrapped in
            // InvocationTargetException, so its cause is reported instead.
            throw new JessException("FunctionManager", vv.get(1).toString(),
                    String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e));
        }
    }

    // (FunctionManager loadNNGroundStations <ground-stations list>)
    private Value loadNNGroundStations(Funcall vv, Context c) throws Exception {
        // The returned instance is discarded; only the call's effect is wanted before the static
        // method runs.
        CoverageDatabase.getInstance();
        CoverageDatabase.loadNNGroundStations(toStrings(vv.get(2), c));
        return null;
    }

    // (FunctionManager getCoverageInterval <orbital-slots> <sa min max> <inc min max> <ecc min max> <ground-stations>)
    private Value getCoverageInterval(Funcall vv, Context c) throws Exception {
        CoverageDatabase.getInstance();
        return flatten(CoverageDatabase.getCoverageInterval(toStrings(vv.get(2), c), toStrings(vv.get(3), c),
                toStrings(vv.get(4), c), toStrings(vv.get(5), c), vv.get(6).listValue(c)), c);
    }

    private Value getLatencyInterval(Funcall vv, Context c) throws Exception {
        CoverageDatabase.getInstance();
        // Unlike coverage and redundancy, the latency result is returned without flattening.
        return CoverageDatabase.getLatencyInterval(toStrings(vv.get(2), c), toStrings(vv.get(3), c),
                toStrings(vv.get(4), c), toStrings(vv.get(5), c), vv.get(6).listValue(c));
    }

    private Value getRedundancyInterval(Funcall vv, Context c) throws Exception {
        CoverageDatabase.getInstance();
        return flatten(CoverageDatabase.getRedundancyInterval(toStrings(vv.get(2), c), toStrings(vv.get(3), c),
                toStrings(vv.get(4), c), toStrings(vv.get(5), c), vv.get(6).listValue(c)), c);
    }

    // a Jess list as the String[] that CoverageDatabase takes
    private String[] toStrings(Value v, Context c) throws Exception {
        ValueVector list = v.listValue(c);
        String[] ret = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each element's Java object gives the text, so the integer 42164 becomes "42164".
            ret[i] = RU.valueToObject(Object.class, list.get(i), c).toString();
        }
        return ret;
    }

    // CoverageDatabase's lists and numbers as one list of numbers
    private Value flatten(ValueVector vv, Context c) throws Exception {
        ValueVector ret = new ValueVector();
        for (int i = 0; i < vv.size(); i++) {
            // A nested list is spliced in one level deep and every number becomes a FLOAT, so
            // ((0.1 0.2) 3) becomes (0.1 0.2 3.0).
            if (vv.get(i).type() == RU.LIST) {
                ValueVector list = vv.get(i).listValue(c);
                for (int j = 0; j < list.size(); j++) {
                    ret.add(new Value(list.get(j).floatValue(c), RU.FLOAT));
                }
            } else {
                ret.add(new Value(vv.get(i).floatValue(c), RU.FLOAT));
            }
        }
        return new Value(ret, RU.LIST);
    }
}
