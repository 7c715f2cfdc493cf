/*
 * Evaluates a supplied population once, without evolving it, after setting the configured
 * population size to the list's length; arch_eval is the evaluator inherited from SearchStrategy.
 */
package scan.search;

import java.util.List;

import scan.elements.Architecture;
import scan.results.ResultCollection;

public class FullFactorial extends SearchStrategy {

    public FullFactorial(SearchOptions search_options) {
        super(search_options);
    }

    @Override
    public ResultCollection run(List<Architecture> population) throws Exception {

        System.out.println("--> EVALUATING FULL FACTORIAL");

        search_options.setPopulationSize(population.size());
        arch_eval.setPopulation(population);
        return arch_eval.evaluatePopulation();
    }
}
