package scan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jess.Fact;
import jess.Rete;

import scan.decisions.Decision;
import scan.decisions.DecisionTree;
import scan.elements.Architecture;

public class ArchitectureGenerator {

	private static ArchitectureGenerator instance = null;
	
	/**Population of architectures*/
	private List<Architecture> population = new ArrayList<Architecture>();
	
	private ArchitectureGenerator(){
		
	}
	
	/**
	 * Returns the Singleton instance.
	 * 
	 * @return Singleton instance
	 */
	public static ArchitectureGenerator getInstance(){
		if(instance == null){
			instance = new ArchitectureGenerator();
		}
		
		return instance;
	}
	
	/**
	 * Creates the population of architectures using full factorial enumeration
	 * followed by the hard constraints.
	 * 
	 *  @return populations of architectures
	 */
	public List<Architecture> generatePopulation(Resource res) throws Exception {
		System.out.println("--> GENERATING POPULATION");
		population = new ArrayList<Architecture>();
		
		try{
			// Resetting the engine first keeps facts from an earlier run out of this enumeration.
			res.jessReset();
			
			// The three enumerator modules run in sequence, then HARD-CONSTRAINTS prunes what they
			// produced. Reordering these would leave the constraints checking an incomplete
			// tradespace.
			res.getRete().setFocus("GENERIC-ENUMERATOR");
			res.getRete().run();
					
			res.getRete().setFocus("GENERIC-ENUMERATOR2");
			res.getRete().run();
			
			res.getRete().setFocus("GENERIC-ENUMERATOR3");
			res.getRete().run();
			
			res.getRete().setFocus("HARD-CONSTRAINTS");
			res.getRete().run();
					
			//print out the architectures after hardconstraints
			List<Fact> tmp = res.getQueryBuilder().makeQuery("MANIFEST::ARCHITECTURE (id ?id&~nil)");
			// The counter is 1-based and only numbers the printed output.
			int counter = 1;
			for(Fact f : tmp){
				TESTING.print_arch(f, res.getRete(), counter);
				population.add(new Architecture(f));
				counter++;
			}
			
			System.out.println("The full factorial tradespace contains "+ tmp.size() + " architectures");
		} catch (Exception e){
			throw new Exception("Cannot generate the population: " + e.getMessage(), e);
		}
				
		return population;
	}
	
	/**
	 * Creates a specified number of random architectures. Exits if an inconsistent
	 * architecture is generated.
	 * 
	 * @return populations of architectures
	 * @throws Exception 
	 */
	public List<Architecture> generateRandomPopulation(Resource res, int size) throws Exception {
		List<Architecture> archs = new ArrayList<Architecture>();

		for(int i=0;i<size;i++){
			Architecture arch = new Architecture();
			buildRandomArchitecture(arch, DecisionTree.getInstance().getRoot());
			
			//manually assign a num-th instance
			int narchs = ArchTradespaceExplorer.getInstance().incArchCount();
			// Ids come from the explorer-wide counter. If three architectures were already made,
			// this one becomes "sm4".
			arch.setVariable("id", "sm"+narchs);
			
			if(!arch.checkConsistency()){
				System.err.println("Inconsistent random architecture: "+arch.toFactString());
				// An inconsistent architecture ends the whole JVM instead of throwing.
				System.exit(1);
			} else {
				archs.add(arch);
			}
		}
		
		return archs;
	}

	/**
	 * Creates a specified number of random architectures, half of them with
	 * payloads repaired into random empty orbits. Exits if an inconsistent
	 * architecture is generated.
	 * 
	 * @return populations of architectures
	 * @throws Exception 
	 */
	public List<Architecture> generatePseudoRandomPopulation(int size) throws Exception {
		List<Architecture> archs = new ArrayList<Architecture>();

		//make the first half of architectures with payloads in random empty slots
		for(int i=0;i<size/2;i++){
			Architecture arch = new Architecture();
			buildRandomArchitecture(arch, DecisionTree.getInstance().getRoot());
			// The orbits change before the payload repair, so the repair works on the modified
			// orbit layout.
			arch.setRandomEmptyOrbits(1);
			DecisionTree.getInstance().getDecision("payload-assignment").recursiveRepair(arch);
			
			//manually assign a num-th instance
			int narchs = ArchTradespaceExplorer.getInstance().incArchCount();
			arch.setVariable("id", "sm"+narchs);
			
			if(!arch.checkConsistency()){
				System.err.println("Inconsistent random architecture: "+arch.toFactString());
				System.exit(1);
			} else {
				archs.add(arch);
			}
		}

		//make the remaining half of architectures randomly
		for(int i=0;i<size-size/2;i++){
			Architecture arch = new Architecture();
			buildRandomArchitecture(arch, DecisionTree.getInstance().getRoot());
			
			//manually assign a num-th instance
			int narchs = ArchTradespaceExplorer.getInstance().incArchCount();
			arch.setVariable("id", "sm"+narchs);
			
			if(!arch.checkConsistency()){
				System.err.println("Inconsistent random architecture: "+arch.toFactString());
				System.exit(1);
			} else {
				archs.add(arch);
			}
		}
		
		return archs;
	}

	/**
	 * Depth-first: each decision gets its value before its dependent decisions draw theirs.
	 */
	private void buildRandomArchitecture(Architecture arch, Decision d) throws Exception{
		//randomly assign its value to the architecture
		d.getRandomValue(arch);
		
		//cycle through all its dependent decisions
		for(Decision d2 : d.getPostDecisions()){
			buildRandomArchitecture(arch, d2);
		}	
	}
	
	/**
	 * Builds up a test population of 1 architecture.
	 * 
	 * @return Test population of architectures
	 * @throws Exception 
	 */
	public List<Architecture> generateTestPopulation(Resource res) throws Exception {
		// Only the id is set on this single architecture, and an inconsistency exits with status
		// -1.
		List archs = new ArrayList<Architecture>();
		
		Architecture arch = new Architecture();

		arch.setVariable("id", "test");
		
		if(!arch.checkConsistency()){
			System.err.println("Inconsistent test architecture");
			System.exit(-1);
		}
		
		archs.add(arch);
		
		return archs;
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
		this.population = population;
	}
	

	// ########################## STK FACTS #################################

	/**
	 * Batches all .txt files in the directory specified by Params.stk_path.
	 * 
	 * @param r the Rete engine to load in the STK facts
	 * @throws Exception
	 */
	private void load_constellation_facts(Rete r) throws Exception{
		//create a file object on the directory
		File folder = new File(Params.stk_path);
		// listFiles() returns null if stk_path is not a readable directory, which makes the loop
		// throw NullPointerException.
		File[] listOfFiles = folder.listFiles(); 
 
		for (int i = 0; i < listOfFiles.length; i++){
			//get file path
			String path = listOfFiles[i].getAbsolutePath();
			
			//get file extension
			String file_name = listOfFiles[i].getName();
			String[] tmp = file_name.split("\\.");
			// Takes the text after the last dot, case-insensitively. A name with no dot yields the
			// whole name, so "notes" is skipped.
			String extension = tmp[tmp.length-1];
			
			if (extension.equalsIgnoreCase("txt")){
				r.batch(path);
			}
		}
	}
	
}
