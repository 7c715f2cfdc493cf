/*
 * Holds nothing: an empty class with only a no-argument constructor.
 */
package scan.utils;

public class Dataset {

    public Dataset() {

    }
}
