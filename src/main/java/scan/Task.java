/*
 * Evaluates one architecture on a Jess engine borrowed from the shared pool. It resets the engine,
 * asserts the architecture as a fact, runs a fixed sequence of rule modules, and copies every slot
 * of the evaluated fact back into the architecture before the engine is returned.
 */
package scan;

import java.util.List;
import java.util.concurrent.Callable;

import jess.Fact;
import jess.Rete;

import scan.elements.Architecture;
import scan.results.Result;

/**
 * Evaluates one architecture on a Resource of the ResourcePool.
 */
public class Task implements Callable<Result> {
	
	/**The rule base's evaluation modules, run in this order*/
	private static final String[] EVAL_MODULES = {"MANIFEST", "ATTRIBUTE-INHERITANCE", "LV-SELECTION",
			"MASS-BUDGET", "COST-ESTIMATION", "CAPABILITIES", "SATISFACTION"};
	
	private final Architecture arch;
	private final String id;
	
	public Task(Architecture arch, String id){
		this.arch = arch;
		this.id = id;
	}
	
	@Override
	public Result call() throws Exception{
		Resource res = ResourcePool.getInstance().getResource();
		try{
			res.jessReset();
			Rete r = res.getRete();
			r.eval("(assert "+arch.toFactString()+")");
			// Each module gets the focus and runs until its agenda is empty before the next module
			// is focused.
			for(String module : EVAL_MODULES){
				r.setFocus(module);
				r.run();
			}
			
			//copy the evaluated architecture's values back
			List<Fact> facts = res.getQueryBuilder().makeQuery("MANIFEST::ARCHITECTURE (id "+arch.getVariable("id")+")");
			// Only the first matching fact is read. If the query finds none, get(0) throws, and
			// the exception leaves call() after the finally block has freed the resource.
			Fact f = facts.get(0);
			for(String slot : f.getDeftemplate().getSlotNames()){
				arch.setVariable(slot, f.getSlotValue(slot));
			}
			
			return new Result(arch, res);
		} finally {
			ResourcePool.getInstance().freeResource(res);
		}
	}
}
