/*
 * Builds a feed-forward network from a keyword-tagged text file and evaluates it on an input
 * vector. The parser fills the layer sizes, min-max mappers, weight matrices and biases as each
 * keyword appears, so the size keywords must come before the blocks that use them. Evaluation
 * copies the input, maps it through the input mappers, runs the first layer and then
 * numberLayers-1 intermediate tansig layers, applies the linear output layer, maps the outputs
 * back and clamps them to the optional bounds.
 */
package scan.coverage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Feed-forward neural network loaded from a text file.
 * <p>
 * Inputs and outputs are mapped with min-max mappers, and the hidden layers use
 * the Tansig function y = (1 - e^(-2x)) / (1 + e^(-2x)).
 */

public class NeuralNetwork {

	// First weight matrix
	private RealMatrix FirstW;

	// First bias
	private RealVector FirstBias;

	// Intermediate weight matrix
	private ArrayList<RealMatrix> IntW;

	// Intermediate bias
	private ArrayList<RealVector> IntBias;

	// Output weight matrix
	private RealMatrix OutW;

	// Output bias
	private RealVector OutBias;

	// Input mapminmax gains for every input
	private MinMaxMapper[] inputProcessing;

	// Output mapminmax gains for every output
	private MinMaxMapper[] outputProcessing;

	// Number of inputs
	private int numberInputs;

	// Number of outputs
	private int numberOutputs;

	// Number of layers (without declaring input layer)
	private int numberLayers;

	/**
	 * Every hidden layer has this width, so intermediate weight matrices are square with this
	 * size.
	 */
	private int numberHiddenNeurons;

	// Optional lower bound of the output, null if not set
	private Double minOutput = null;
	// Optional upper bound of the output, null if not set
	private Double maxOutput = null;

	public NeuralNetwork(String filename) throws IOException {

		// Created before parsing because each non-first "IW Matrix" and "In Bias" block is
		// appended here in the order it appears in the file.
		this.IntW = new ArrayList<RealMatrix>();
		this.IntBias = new ArrayList<RealVector>();
		parseNeuralNetworkFromFile(filename);
	}

	private void parseNeuralNetworkFromFile(String filename) throws IOException {


		BufferedReader br = null;
		try {
			String line = null;

			br = new BufferedReader(new FileReader(filename));

			// A line matching no keyword is skipped, as the switch has no matching case for it. If
			// a mapper or matrix block comes before the counts it depends on, the null arrays or
			// zero sizes make parsing fail.
			while ((line = br.readLine()) != null) {
				int i = 0;
				switch (line) {
					case "NumInputs":
						this.numberInputs = Integer.parseInt(br.readLine());
						this.inputProcessing = new MinMaxMapper[numberInputs];
						break;
					case "NumOutputs":
						this.numberOutputs = Integer.parseInt(br.readLine());
						this.outputProcessing = new MinMaxMapper[numberOutputs];
						break;
					case "NumLayers":
						this.numberLayers = Integer.parseInt(br.readLine());
						break;
					case "NumHiddenNeurons":
						this.numberHiddenNeurons = Integer.parseInt(br.readLine());
						break;

					case "InputProcessing":
						for (int j = 0; j < numberInputs; j++) {
							// Each line must hold at least four space-separated numbers; only the
							// first four are passed to the mapper.
							String[] values = br.readLine().split(" ");
							double[] doubles = new double[values.length];
							for (int v = 0; v < values.length; v++) {
								doubles[v] = Double.valueOf(values[v]);
							}

							this.inputProcessing[j] = new MinMaxMapper(doubles[0], doubles[1], doubles[2], doubles[3]);
						}
						break;

					case "OutputProcessing":
						for (int j = 0; j < numberOutputs; j++) {
							String[] values = br.readLine().split(" ");
							double[] doubles = new double[values.length];
							for (int v = 0; v < values.length; v++) {
								doubles[v] = Double.valueOf(values[v]);
							}

							this.outputProcessing[j] = new MinMaxMapper(doubles[0], doubles[1], doubles[2], doubles[3]);
						}
						break;
					case "IW Matrix":
						// Index 1 selects the first layer, of size hidden × inputs; any other
						// index is appended, so layer order comes only from file order, not from
						// the index value.
						i = Integer.parseInt(br.readLine());
						if (i == 1)						
							this.FirstW = parseMatrix(br, numberHiddenNeurons, numberInputs);
						else
							this.IntW.add(parseMatrix(br, numberHiddenNeurons, numberHiddenNeurons));

						break;
					case "LW Matrix":
						this.OutW = parseMatrix(br, numberOutputs, numberHiddenNeurons);
						break;
					case "In Bias":						
						i = Integer.parseInt(br.readLine());
						if (i == 1)						
							this.FirstBias = parseMatrix(br, 1, numberHiddenNeurons).getRowVector(0);
						else
							this.IntBias.add(parseMatrix(br, 1, numberHiddenNeurons).getRowVector(0));
						
						break;
					case "Out Bias":
						this.OutBias = parseMatrix(br, 1, numberOutputs).getRowVector(0);
						break;
					case "Max Output":
						this.maxOutput = Double.parseDouble(br.readLine());
						break;
					case "Min Output":
						this.minOutput = Double.parseDouble(br.readLine());
						break;
					
				}
			}

		} catch (Exception e) {
			// Any failure, such as a bad number or a line missing at end of file, is rethrown as
			// an IOException that names the file; the finally block still closes the reader.
			throw new IOException("Cannot load the neural network " + filename + ": " + e, e);
		} finally {
			if (br != null)
				br.close();
		}
	}

	/**
	 * Reads rows until a line equal to "-----". More rows than nRow, or a row whose length differs
	 * from nCol, makes setRow throw; fewer rows leave the rest zero. End of file before the marker
	 * gives a NullPointerException.
	 */
	private RealMatrix parseMatrix(BufferedReader br, int nRow, int nCol) throws Exception {
		RealMatrix ret = MatrixUtils.createRealMatrix(nRow, nCol);
		int i = 0;
		String tmp;
		while (!(tmp = br.readLine()).equals("-----")) {
			String[] values = tmp.split(" ");
			double[] doubles = new double[values.length];
			for (int v = 0; v < values.length; v++) {
				doubles[v] = Double.valueOf(values[v]);
			}
			ret.setRow(i, doubles);
			i++;
		}

		return ret;
	}
	

	public double calculateDouble(RealVector input) {
		// Copied because MapMinMax writes into the vector in place, which would otherwise change
		// the caller's input.
		RealVector in = MatrixUtils.createRealVector(input.toArray());
		in = MapMinMax(in,inputProcessing);
		// calculate first result
		RealVector y1 = computeLayer(in, FirstW, FirstBias);

		// calculate hidden layers
		for (int i = 0; i < numberLayers - 1; i++)
			y1 = computeLayer(y1, IntW.get(i), IntBias.get(i));

		// Only the first output row is used, so the result matches entry 0 of calculate's result.
		double ret = OutW.getRowVector(0).dotProduct(y1) + OutBias.getEntry(0);
		return constrainDouble(outputProcessing[0].map(ret));
	}

	public RealVector calculate(RealVector input) {
		RealVector in = MatrixUtils.createRealVector(input.toArray());
		in= MapMinMax(in,inputProcessing);
		// calculate first result
		RealVector y1 = computeLayer(in, FirstW, FirstBias);

		// calculate hidden layers
		for (int i = 0; i < numberLayers-1; i++)
			y1 = computeLayer(y1, IntW.get(i), IntBias.get(i));

		// Computes OutW·y1 + OutBias as column matrices; the result has numberOutputs entries.
		RealVector ret = OutW.multiply(MatrixUtils.createColumnRealMatrix(y1.toArray())).add(MatrixUtils.createColumnRealMatrix(OutBias.toArray())).getColumnVector(0);
		
		return  constraintOutput(MapMinMax(ret,outputProcessing));
	}

	private RealVector computeLayer(RealVector inVector, RealMatrix weightMatrix, RealVector bias) {
		// Computes tansig(W·x + b) element by element; for example a pre-activation of 0 gives 0.
		RealVector y1 = weightMatrix.multiply(MatrixUtils.createColumnRealMatrix(inVector.toArray())).add(MatrixUtils.createColumnRealMatrix(bias.toArray())).getColumnVector(0);
		for (int i = 0; i < y1.getDimension(); i++)
			y1.setEntry(i, tansig(y1.getEntry(i)));

		return y1;
	}

	private RealVector constraintOutput(RealVector rv) {
		for (int i = 0; i < rv.getDimension(); i++)
			rv.setEntry(i, constrainDouble(rv.getEntry(i)));
		return rv;
	}

	/**
	 * With maxOutput 1.0 and minOutput 0.0, an input of 1.3 becomes 1.0 and -0.2 becomes 0.0; if
	 * both bounds are null, the value is returned unchanged.
	 */
	private double constrainDouble(double db) {
		double out = db;
		// Clamp the output to its maximum
		if (maxOutput != null)
			if (out > maxOutput)
				out = maxOutput;

		// Clamp the output to its minimum
		if (minOutput != null)
			if (out < minOutput)
				out = minOutput;

		return out;
	}

	/**
	 * The mapper array must have at least as many entries as the vector, or indexing throws.
	 */
	private RealVector MapMinMax(RealVector in, MinMaxMapper[] minMaxMaps) {
		for (int i = 0; i < in.getDimension(); i++) {
			double tmpValue = in.getEntry(i);
			tmpValue = minMaxMaps[i].map(tmpValue);
			in.setEntry(i, tmpValue);
		}

		return in;
	}

	private double tansig(double x) {
		// For x below about -355, exp(-2x) overflows to infinity and the formula would give
		// infinity/infinity = NaN, so the limit -1 is returned instead. Large positive x needs no
		// guard, since the exponential tends to 0 and the result tends to 1.
		if (Double.isInfinite(Math.exp(-2 * x)))
			return -1.0;
		double ret = (1 - Math.exp(-2 * x)) / (1 + Math.exp(-2 * x));

		return ret;
	}
}
