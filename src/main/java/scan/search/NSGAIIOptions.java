/*
 * Options for NSGAII: population size (default 100), iteration limit MAX_ITS (default 5), TOL and
 * mutation_rate (default 0.1).
 */
package scan.search;

public class NSGAIIOptions extends SearchOptions {

    public int pop_size;
    public int MAX_ITS = 5;
    public double TOL = 0.1;
    public double mutation_rate = 0.1;

    public NSGAIIOptions() {
        super(100);
        this.pop_size = 100;
    }

    /**
     * n sets both the base population size and pop_size.
     */
    public NSGAIIOptions(int n, int MAX_ITS, double TOL, double mut_rate) {
        super(n);
        this.pop_size = n;
        this.MAX_ITS = MAX_ITS;
        this.TOL = TOL;
        this.mutation_rate = mut_rate;
    }

    public double getMutation_rate() {
        return mutation_rate;
    }

    public int getMAX_ITS() {
        return MAX_ITS;
    }

    public double getTOL() {
        return TOL;
    }

    /**
     * Termination depends on the iteration count alone and becomes true once nits reaches MAX_ITS.
     */
    public Boolean checkTerminationCriteria(int nits) {
        Boolean converged = false;
        if (nits >= MAX_ITS) {
            converged = true;
        }
        return converged;

    }

    @Override
    public void initialize() {
        // Restores the base population size from pop_size, replacing any value set earlier through
        // setPopulationSize.
        setPopulationSize(pop_size);
    }
}
