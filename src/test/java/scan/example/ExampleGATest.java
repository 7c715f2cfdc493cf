/*
 * Runs NSGA-II on the example for two iterations, saves with the default Matlab result type, and
 * reads the .mat file back with the JMatIO reader. It checks the iteration count and the twelve
 * results. Each stored benefit must lie in (0, 1] and each cost must be at least 840.
 */
package scan.example;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import com.jmatio.io.MatFileReader;
import com.jmatio.types.MLCell;
import com.jmatio.types.MLDouble;
import com.jmatio.types.MLStructure;

import scan.results.ResultCollection;
import scan.results.ResultManager;
import scan.search.NSGAII;

/** GA job: two NSGA-II iterations on the example, every architecture evaluated, the .mat file saved (Matlab is the default). */
public class ExampleGATest {
    @Test
    public void twoIterationsSaveEvaluatedArchitecturesAsMat() throws Exception {
        File mat = new File("example/results/relay.mat");
        // Deleting any earlier file first means the read below can only succeed on a file written
        // by this run.
        mat.delete();
        // A one-element array lets the lambda hand back the NSGAII it builds, since a lambda may
        // only capture effectively final locals.
        NSGAII[] ga = new NSGAII[1];
        ResultCollection rc = Example.search(Example.GA, o -> ga[0] = new NSGAII(o));
        ResultManager.getInstance().saveResultCollection(rc);
        assertEquals(2, ga[0].getNits());
        assertEquals(12, rc.getResults().size()); // 6 parents + 6 crossover children

        // The saved ResultCollection structure holds a cell array "results" with one structure per
        // result; get(0) reads the single value of each scalar double field.
        MLStructure s = (MLStructure) new MatFileReader(mat).getMLArray("ResultCollection");
        MLCell results = (MLCell) s.getField("results");
        assertEquals(12, results.getN());
        for (int i = 0; i < 12; i++) {
            MLStructure r = (MLStructure) results.get(i);
            double b = ((MLDouble) r.getField("benefit")).get(0), c = ((MLDouble) r.getField("cost")).get(0);
            assertTrue("benefit " + b, b > 0 && b <= 1);
            assertTrue("cost " + c, c >= 840); // the cheapest feasible architecture costs 840
        }
    }
}
