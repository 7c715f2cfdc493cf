/*
 * Base class for search settings: it holds the population size each strategy reads, and subclasses
 * define initialize to set it.
 */
package scan.search;

public abstract class SearchOptions {

    protected int population_size;

    protected SearchOptions(int population_size) {
        this.population_size = population_size;
    }

    /**
     * Without an argument, the population size starts at zero.
     */
    protected SearchOptions() {
        this.population_size = 0;
    }

    public int getPopulationSize() {
        return this.population_size;
    }

    public void setPopulationSize(int population_size) {
        this.population_size = population_size;
    }

    public abstract void initialize();
}
