/*
 * Runs one-off queries on a Rete engine by defining, running and removing a temporary defquery,
 * and returns copies of the matched facts.
 */
package scan.utils;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;
import jess.JessException;
import jess.QueryResult;
import jess.Rete;
import jess.ValueVector;

public class QueryBuilder {

    private final Rete r;

    public QueryBuilder(Rete r) {
        this.r = r;
    }

    /**
     * Returns the facts matching "MODULE::TEMPLATE", optionally followed by
     * slot patterns, through a temporary defquery.
     */
    public List<Fact> makeQuery(String pattern) throws JessException {
        List<Fact> facts = new ArrayList<>();
        r.eval("(defquery temp-query ?f <- (" + pattern + "))");
        QueryResult q_result = r.runQueryStar("temp-query", new ValueVector());
        while (q_result.next()) {
            // Clones are kept, so callers get copies of the engine's facts.
            facts.add(((Fact) q_result.getObject("f")).clone());
        }
        // The query is removed once its results are read, so no temp-query stays in the engine.
        r.removeDefrule("temp-query");
        return facts;
    }
}
