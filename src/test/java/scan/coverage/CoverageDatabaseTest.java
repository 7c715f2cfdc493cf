/*
 * Checks CoverageDatabase's coverage, latency and redundancy intervals for the example's networks
 * against closed-form values. They are called both directly and through FunctionManager in an
 * engine wired by Resource. Also checks that NeuralNetwork caps its outputs at Max Output and
 * rejects a truncated file.
 */
package scan.coverage;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jess.Rete;
import jess.ValueVector;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealVector;
import org.junit.Test;

import scan.Params;
import scan.Resource;

public class CoverageDatabaseTest {

    // the example's networks: hidden unit tanh(mapped semi-major axis) = tanh(1) at GEO
    static final double H = Math.tanh(1), COV = (0.9 * H + 1) / 2, OVERLAP = (0.5 * H + 1) / 2,
            RED = 3 * OVERLAP, LAT = 0.5 * (1 - 0.9 * H) / 2;
    /**
     * One GEO slot; the semi-major axis, inclination and eccentricity arguments are two-value
     * lists, all at 42164 or zero.
     */
    static final String[] GEO = { "GEO" }, SA = { "42164", "42164" }, ZERO = { "0", "0" };

    @Test
    public void intervalsForTheGroundStationsNetwork() throws Exception {
        new Params("example", "relay.xls");
        CoverageDatabase.getInstance();
        // the mistake: no network covers Chile alone; nothing is loaded and a later interval fails
        CoverageDatabase.loadNNGroundStations(new String[] { "Chile" });
        try {
            CoverageDatabase.getLatencyInterval(GEO, SA, ZERO, ZERO, new ValueVector());
            fail();
        } catch (NullPointerException expected) {
        }

        CoverageDatabase.loadNNGroundStations(new String[] { "White-Sands-NEN" });
        // The flattened result for one slot is coverage, overlap and redundancy, then 0.7; round
        // compares them to nine decimals.
        assertEquals(round(COV + " " + OVERLAP + " " + RED + " 0.7"),
                round(CoverageDatabase.getCoverageInterval(GEO, SA, ZERO, ZERO, new ValueVector()).toString()));
        CoverageDatabase.loadNNGroundStations(new String[] { "svalbard", "White-Sands-NEN" });
        // Latency comes back as a single number; null is passed for the context and for the
        // ground-station list.
        assertEquals(LAT, CoverageDatabase.getLatencyInterval(GEO, SA, ZERO, ZERO, null).floatValue(null), 1e-9);
        assertEquals(round(RED + " 1.5 1.5"),
                round(CoverageDatabase.getRedundancyInterval(GEO, SA, ZERO, ZERO, null).toString()));

        // the rules' way: through FunctionManager in an engine wired by Resource
        Resource res = new Resource(0);
        res.reset();
        Rete r = res.getRete();
        r.eval("(bind ?gs (create$ White-Sands-NEN))");
        r.eval("(FunctionManager loadNNGroundStations ?gs)");
        // Two slots, GEO and MEO, both at semi-major axis 42164. Each per-slot value therefore
        // equals the GEO one and appears twice, grouped by quantity.
        String args = " (create$ GEO MEO) (create$ 42164 42164) (create$ 0 0) (create$ 0.0 0.0) ?gs)";
        assertEquals(round(COV + " " + COV + " " + OVERLAP + " " + OVERLAP + " " + RED + " " + RED + " 0.7"),
                round(r.eval("(FunctionManager getCoverageInterval" + args).toString()));
        assertEquals(LAT, r.eval("(FunctionManager getLatencyInterval" + args).floatValue(null), 1e-9);
        assertEquals(round(RED + " " + RED + " 1.5 1.5"), round(r.eval("(FunctionManager getRedundancyInterval" + args).toString()));
    }

    @Test
    public void outputBoundsAndBrokenFiles() throws Exception {
        File f = File.createTempFile("network", ".txt");
        f.deleteOnExit();
        // One input, two outputs and one hidden neuron, with unit weights and zero biases. The
        // input stays on [-1, 1] and each output is mapped from [-1, 1] onto [0, 10].
        String nn = "NumInputs\n1\nNumOutputs\n2\nNumLayers\n1\nNumHiddenNeurons\n1\nInputProcessing\n-1 1 -1 1\n"
                + "OutputProcessing\n-1 1 0 10\n-1 1 0 10\nIW Matrix\n1\n1\n-----\nIn Bias\n1\n0\n-----\n"
                + "LW Matrix\n1\n1\n-----\nOut Bias\n0 0\n-----\n";
        // both outputs are 10 * (tanh(1) + 1) / 2 = 8.8, above the bound
        Files.write(f.toPath(), (nn + "Max Output\n6\n").getBytes());
        NeuralNetwork net = new NeuralNetwork(f.getPath());
        RealVector in = MatrixUtils.createRealVector(new double[] { 1 });
        // calculate caps every element, so both 8.8 outputs become 6; calculateDouble gives one
        // capped value.
        assertEquals(6, net.calculateDouble(in), 0);
        assertEquals(MatrixUtils.createRealVector(new double[] { 6, 6 }), net.calculate(in));
        // a truncated matrix is an error, not a half-made network
        Files.write(f.toPath(), nn.substring(0, nn.indexOf("-----\nOut")).getBytes());
        try {
            new NeuralNetwork(f.getPath());
            fail();
        } catch (IOException expected) {
        }
    }

    // numbers rounded to 9 decimals, list parentheses and quotes dropped
    static String round(String s) {
        StringBuilder b = new StringBuilder();
        // Drops parentheses and quotes, splits on whitespace and rounds each token, so
        // "(0.12345678912 3)" becomes "0.123456789 3.0"; a non-numeric token throws.
        for (String t : s.replaceAll("[()\"]", "").trim().split("\\s+"))
            b.append(b.length() > 0 ? " " : "").append(Math.round(Double.parseDouble(t) * 1e9) / 1e9);
        return b.toString();
    }
}
