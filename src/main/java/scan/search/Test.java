/*
 * Evaluates the supplied population once, after calling reset on the inherited evaluator and
 * handing it the list.
 */
package scan.search;

import java.util.List;

import scan.elements.Architecture;
import scan.results.ResultCollection;

public class Test extends SearchStrategy {

    public Test(SearchOptions search_options) {
        super(search_options);
    }

    @Override
    public ResultCollection run(List<Architecture> population) throws Exception {
        arch_eval.reset();
        arch_eval.setPopulation(population);
        return arch_eval.evaluatePopulation();
    }
}
