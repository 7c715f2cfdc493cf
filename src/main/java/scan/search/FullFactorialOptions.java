/*
 * Options for the full factorial search, whose population size starts at zero.
 */
package scan.search;

public class FullFactorialOptions extends SearchOptions {

    @Override
    public void initialize() {
        this.setPopulationSize(0);
    }
}
