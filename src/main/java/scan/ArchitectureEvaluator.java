package scan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import scan.elements.Architecture;
import scan.results.Result;
import scan.results.ResultCollection;
import scan.results.ResultManager;

/**
 * Singleton that evaluates a population by submitting one Task per architecture to the shared
 * ResourcePool.
 */
public class ArchitectureEvaluator {
	
	private static ArchitectureEvaluator instance = null;
	private List<Architecture> population = new ArrayList<Architecture>();
	private ResourcePool resPool = null;
	private int numCPU = 0;
	
	private ArchitectureEvaluator(){
		
	}
	
	/**
	 * Returns the Singleton instance.
	 * 
	 * @return Singleton instance
	 */
	public static ArchitectureEvaluator getInstance(){
		if(instance == null){
			instance = new ArchitectureEvaluator();
		}
		
		return instance;
	}
	
	public ResourcePool getResourcePool(){
		return resPool;
	}
	
	/**
	 * Clears the ResourcePool, the pending results and the population.
	 * @throws Exception 
	 */
	public void clear() throws Exception{
		population.clear();
		futures.clear();
		// resPool stays null until init() runs, so clear(), reset() and jessReset() throw
		// NullPointerException before then.
		resPool.clear();
	}
	
	public void reset() throws Exception{
		population.clear();
		futures.clear();
		resPool.reset();
	}
	
	public void jessReset() throws Exception{
		resPool.jessReset();
	}
	
	public void init(int numCPU) throws Exception{
		this.numCPU = numCPU;
		
		//start up the resource pool
	    resPool = ResourcePool.getInstance();
	    resPool.init(numCPU);
	}
	
	List<Future<Result>> futures =  new ArrayList<Future<Result>>();
	public ResultCollection evaluatePopulation() throws Exception{
		ResultCollection results = ResultManager.getInstance().newResultCollection();
		
		System.out.println("--> EVALUATING POPULATION");
		
		futures.clear();
		for(int i=0;i<population.size();i++){
			Task t = new Task(population.get(i), String.valueOf(i));
			futures.add(resPool.submitJob(t));
		}
		
		//get Results
		for (Future<Result> future: futures) {
			results.addResult( future.get());
			
		}
		
		return results;
	}
	
	
	/**
	 * @return the population
	 */
	public List<Architecture> getPopulation() {
		return population;
	}

	/**
	 * @param population the population to set
	 */
	public void setPopulation(List<Architecture> population) {
		// Stores the caller's list itself, so a later clear() empties that list too.
		this.population = population;
	}

	/**
	 * @return the numCPU
	 */
	public int getNumCPU() {
		return numCPU;
	}

	/**
	 * @param numCPU the numCPU to set
	 */
	public void setNumCPU(int numCPU) {
		this.numCPU = numCPU;
	}


	/**
	 * Evaluates an architecture directly in the calling thread, without submitting it to the ResourcePool.
	 */
	public Result evaluateArchitecture(Architecture arch) throws Exception{
		// These are global flags and stay set after this call returns, which affects later pooled
		// evaluations.
		Params.save_basic_facts = true;
		Params.save_scheduler_facts = true;
		Params.save_stk_facts = false;

		Task t = new Task(arch, "0");
		return t.call();
	}
}
