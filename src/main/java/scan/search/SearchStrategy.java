/*
 * Base for search strategies. It holds the options and the architecture evaluator singleton, and
 * each subclass implements run, which takes a starting population and returns a result collection.
 */
package scan.search;

import java.util.List;

import scan.ArchitectureEvaluator;
import scan.elements.Architecture;
import scan.results.ResultCollection;

public abstract class SearchStrategy {

    protected SearchOptions search_options;
    protected ArchitectureEvaluator arch_eval;

    public SearchStrategy(SearchOptions search_options) {
        this.search_options = search_options;
        this.arch_eval = ArchitectureEvaluator.getInstance();
    }

    public SearchOptions getSearchOptions() {
        return search_options;
    }

    public abstract ResultCollection run(List<Architecture> population) throws Exception;
}
