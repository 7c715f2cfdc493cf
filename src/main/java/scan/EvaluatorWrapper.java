/*
 * Builds an evaluator from a properties file and turns the evaluation of one architecture into a
 * two-element list. Construction parses the config, initializes the search options, starts the
 * evaluator with a pool size of 1, initializes the explorer with a full-factorial strategy, then
 * clears the explorer's resource and resets the evaluator.
 */
package scan;

import java.util.ArrayList;

import scan.elements.Architecture;
import scan.results.Result;
import scan.search.FullFactorial;

/**
 * Wraps around ArchitectureEvaluator, initializing it from a properties file
 * so that single architectures can be evaluated for benefit and cost.
 */
public class EvaluatorWrapper {
    public String input_file;
    
	public ArchitectureEvaluator evaluator;
	
	public EvaluatorWrapper(String input_file) {
		this.input_file = input_file;
		initialize();
	}
	
	public EvaluatorWrapper() {
		this.input_file = "/itaca/TDRSSPopulateMA2.PROPERTIES";
		initialize();
	}
	
	private void initialize() {
		try {
				SCAN.parse_config_file(input_file);
				SCAN.search_ops.initialize();
				
				evaluator = ArchitectureEvaluator.getInstance();
				// init must run before reset below, since reset calls into the ResourcePool that
				// init assigns.
				evaluator.init(1);

				ArchTradespaceExplorer explorer = ArchTradespaceExplorer.getInstance();
				explorer.initialize(new FullFactorial(SCAN.search_ops));
				// Mirrors search(), which clears the resource once the reference architecture and
				// decisions are set up.
				explorer.getResource().clear();
				evaluator.reset();

			} catch (Exception e) {
				throw new IllegalStateException("Cannot initialize the evaluator from " + input_file + ": " + e.getMessage(), e);
			}
	}
	
	public ArrayList<Double> evaluate(Architecture arch) 
	{
		ArrayList<Double> results = new ArrayList<Double>();
		try
		{
			System.out.println("--> STARTING EVAL");
			Result res = evaluator.evaluateArchitecture(arch);
			System.out.println("--> FINISHED EVAL");
			// Callers read by position: index 0 is benefit, index 1 is cost.
			results.add(res.getBenefit());
			results.add(res.getCost());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Cannot evaluate the architecture: " + ex.getMessage(), ex);
		}
		return results;
	}
}
