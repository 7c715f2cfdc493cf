// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.util.HashMap;
import java.util.List;

/** The results of a query, one set of variable bindings per match, walked with next(). */
public class QueryResult {
    private final List<HashMap<String, Value>> rows;
    private int row = -1;

    QueryResult(List<HashMap<String, Value>> rows) { this.rows = rows; }

    public boolean next() { return ++row < rows.size(); }

    /** The value bound to the variable (a fact for ?f), as a Java object. */
    public Object getObject(String var) throws JessException {
        Value v = rows.get(row).get(var);
        if (v == null) throw new JessException("QueryResult.getObject", "No such variable", var);
        return v.type() == RU.FACT ? v.javaObjectValue(null) : RU.valueToObject(Object.class, v, null);
    }
}
