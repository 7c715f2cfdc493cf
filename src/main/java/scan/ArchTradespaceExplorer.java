package scan;

import java.util.List;

import jess.Fact;
import jess.JessException;
import jess.Rete;

import scan.decisions.Decision;
import scan.decisions.DecisionTree;
import scan.elements.Architecture;
import scan.results.ResultCollection;
import scan.search.FullFactorial;
import scan.search.NSGAII;
import scan.search.SearchStrategy;

/**
 * A singleton for managing searching and evaluating between feasible
 * architectures.
 * 
 */
public class ArchTradespaceExplorer {
		
	/**Singleton instance*/
	private static ArchTradespaceExplorer instance = null;	
	/**Population of architectures to be evaluated*/
	private List<Architecture> population = null;
	private List<Architecture> current_best_archs = null;
	/**
	 * This is copied from Params when the singleton is built; a later change to Params does not
	 * reach it until initialize() is called.
	 */
	private SearchStrategy search_strategy = Params.search_strategy;
	int nits;
	int arch_counter;
	
	public final Resource resource = new Resource(-1);
	
	private List<Decision> decisions;
	
	private ArchTradespaceExplorer()  throws Exception{

		resource.reset(); //initialize the pseudoResource
		
		nits = 0;
		arch_counter = 0;
	}
	
	/**
	 * Returns the Singleton instance.
	 * 
	 * @return Singleton instance
	 */
	public static ArchTradespaceExplorer getInstance()  throws Exception{
		// Lazy creation is not synchronized, so concurrent first calls could each construct an
		// instance.
		if(instance == null){
			instance = new ArchTradespaceExplorer();
		}
		
		return instance;
	}
	
	/**
	 * Allows for manual addition of a set of custom decisions
	 * @param decisions custom decisions
	 */
	public void setDecisions(List<Decision> decisions){
		this.decisions = decisions;
	}
	
	/**
	 * Gets the current set of custom decisions
	 * @return set of custom decisions
	 */
	public List<Decision> getDecisions() {
		return decisions;
	}
	

	/**
	 * Returns the pseudoResource used by the logic engine to create architectures
	 * and assign payloads.
	 * 
	 * @return Jess wrapper pseudoResource
	 */
	public Resource getResource(){
		return resource;
	}
	
	/**
	 * Returns the number of iterations since the search began.
	 * @return number of iterations
	 */
	public int getNits(){
		return nits;
	}
	
	/**
	 * Returns the number of architectures that have been created.
	 * @return number of architectures created
	 */
	public int getArchCount(){
		return arch_counter;
	}
	
	/**
	 * Increments the architecture counter and returns the new value.
	 * @return incremented number of architectures created
	 */
	public int incArchCount(){
		// Pre-increment, so the first call returns 1. The value is used as the "sm" id suffix, so
		// each id is unique for the life of the singleton.
		++arch_counter;
		return arch_counter;
	}
	
	
	/**
	 * Starts up the architecture tradespace generation by creating the
	 * decision tree and having each decision create its dependent decisions
	 * and rules based on the values of the referenced architecture's variables.
	 * 
	 * @param search_strategy
	 * @throws Exception 
	 */
	public void initialize(SearchStrategy search_strategy) throws Exception{
		// Both the field and Params are set. search() picks the population generator from
		// Params.search_strategy but runs this.search_strategy, so the two must stay the same
		// object.
		this.search_strategy = search_strategy;
		Params.search_strategy = search_strategy;
		
		//build the decision tree from the decisions fact in the pseudoResource
		createDecisionTree();
		
		//set up the reference architecture
		List<Fact> archs = resource.getQueryBuilder().makeQuery("MANIFEST::ARCHITECTURE");
		for(Fact f : archs)
			System.out.println(f.toString());
		// The first MANIFEST::ARCHITECTURE fact becomes the reference architecture. An empty query
		// throws IndexOutOfBoundsException here. This must run after createDecisionTree() and
		// before recursiveInitialize(), which reads the reference architecture.
		Architecture.setRefArchitecture(archs.get(0));
				
		//set-up each of the decision's rules and dependencies so a search
		// using those decisions can be made
		DecisionTree.getInstance().getRoot().recursiveInitialize(Architecture.getRefArchitecture());
		
		//pre-process the visibility windows if enabled
		Params.getInstance();
		if(Params.PREPROCESS_PATHS){
			preprocessPaths();
		}
	}
	
	
	/**
	 * Initiates an architectural search with the expectation that initialize() has
	 * been called on this ArchTradespaceExplorer.
	 * @throws Exception 
	 */
	public ResultCollection search() throws Exception{
		// N is only used by the NSGAII branch.
		int N = Params.search_strategy.getSearchOptions().getPopulationSize();
		
		if (Params.search_strategy instanceof FullFactorial){
			//build up the initial population
			population = ArchitectureGenerator.getInstance().generatePopulation(resource);
		}
		else if(Params.search_strategy instanceof NSGAII){
			population = ArchitectureGenerator.getInstance().generatePseudoRandomPopulation(N);
		}
		else {
			//build up the initial population
			population = ArchitectureGenerator.getInstance().generateTestPopulation(resource);
		}
				
		//clear the pseudoResource since all the architectures are in memory
		resource.clear();
		
		//reset counters
		ArchitectureEvaluator.getInstance().reset();
				
		//run the search strategy with this initial architecture
		return search_strategy.run(population);
	}
	
	
	/**
	 * Stops at the first inconsistent architecture. An empty population returns true. Calling this
	 * before search() throws NullPointerException, because population is still null.
	 */
	public boolean checkPopulationConsistency() throws Exception{
		
		for(Architecture arch: population){
			if(!arch.checkConsistency())
				return false;
		}
		return true;
	}
	
	/**
	 * Creates a decision tree based on the ENUMERATION::DECISION facts in the pseudoResource.
	 * 
	 * @throws Exception 
	 */
	public void createDecisionTree() throws Exception{
		//construct the decision tree using the decisions as input
		System.out.println("\n\n--> CREATING DECISION TREE");
		// Clearing first keeps repeated calls from stacking decisions on top of an earlier tree.
		DecisionTree.getInstance().reset();
		
		System.out.println("--> Resource qb: "+resource.getQueryBuilder());
		List<Fact> decision_facts = resource.getQueryBuilder().makeQuery("ENUMERATION::DECISION");
		for(Fact f : decision_facts) {
			System.out.println(f.toString());
			DecisionTree.getInstance().addDecision(f, resource.getRete().getGlobalContext());
		}
		
		// Dependencies are linked only after every decision is added, so a decision can refer to
		// one whose fact comes later in the query.
		DecisionTree.getInstance().createDecisionDependencies();
	}
	
	/**
	 * Runs the pre-processing visibility window calculations.
	 */
	private void preprocessPaths() {
		System.out.print("Pre processing visibility windows...");
		Rete r = resource.getRete();
		try {
			// A JessException is printed and not rethrown, so initialize() carries on. The finally
			// block prints DONE whether the run succeeded or failed.
			r.setFocus("PREPATHS0");
			r.run();
		} catch (JessException e) {
			e.printStackTrace();
			return;
		} finally {
			System.out.println("DONE");
		}
	}

}
