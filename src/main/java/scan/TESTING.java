package scan;

import jess.Fact;
import jess.Rete;

public class TESTING {
	
	/**
	 * Prints one enumerated architecture on one line.
	 */
	public static void print_arch(Fact f, Rete r, int counter){
		System.out.println("Arch "+counter+": "+f.toString());
	}
}
