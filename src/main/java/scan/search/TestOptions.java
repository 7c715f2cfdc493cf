/*
 * Options whose population size is fixed at one, both at construction and in initialize.
 */
package scan.search;

public class TestOptions extends SearchOptions {

    public TestOptions() {
        super(1);
    }

    @Override
    public void initialize() {

        setPopulationSize(1);
    }

}
