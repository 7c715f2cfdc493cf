package scan.coverage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jess.JessException;
import jess.RU;
import jess.Value;
import jess.ValueVector;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealVector;

import scan.Params;

/**
 * This purpose of this class is to load the neural networks that model the
 * satellites during the optimization. It reads a file containing all the
 * neural networks to load and sets the order of the ground stations used in
 * one of the clauses.
 */
public class CoverageDatabase {

	// Orbital positions of the satellites.
	private static List<String> available_orb_pos;

	// Encoding of the orbital position of the satellites as string. The i-th
	// element of this list is the encoding of the i-th element of the list
	// available_orb_pos
	private static List<String> orb_pos_encoding;

	// Specify that the vector of Ground Stations starts with a given Ground
	// Station
	private static List<String> GS_order;

	// database of the 'space' neural network. Coverage, redundancy, range, ...
	// parameters.
	private static NeuralNetwork db_space_NN = null;

	// Database of the ground stations that can be serve a satellite at the same
	// time when the satellite is in view.
	private static NeuralNetwork db_space_overlap_ground = null;

	// mapping the number of the ground stations as an integer
	private static NeuralNetwork db_ground_stations_NN = null;

	private static CoverageDatabase instance = null;

	/**
	 * Reads the index file as keyword lines, each followed by one value line. Lines that match no
	 * keyword are skipped. A repeated "constellations" or "encoding" block appends to the list,
	 * while a repeated network keyword replaces the earlier network.
	 */
	private CoverageDatabase() throws IOException {
		orb_pos_encoding = new ArrayList<String>();
		available_orb_pos = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new FileReader(Params.neural_networs_paths));
		String line = null;
		while ((line = br.readLine()) != null) {
			switch (line) {
			case "constellations":
				line = br.readLine();
				// The orbital positions are separated by spaces. The "encoding" line must list the
				// same number of entries in the same order, because each lookup uses the index
				// found in this list.
				String[] str_orb = line.split(" ");
				available_orb_pos.addAll(Arrays.asList(str_orb));
				break;

			case "encoding":
				line = br.readLine();
				String[] enc_str = line.split(" ");
				orb_pos_encoding.addAll(Arrays.asList(enc_str));
				break;

			case "space":
				line = br.readLine();
				// The file name is appended directly to coverage_nn_path, so any path separator
				// must be part of one of the two strings.
				db_space_NN = new NeuralNetwork(Params.coverage_nn_path + line);
				break;

			case "space_extra_coverage_gs":
				line = br.readLine();
				db_space_overlap_ground = new NeuralNetwork(Params.coverage_nn_path + line);
				break;

			default:
				break;
			}
		}
		br.close();

		// Each station's position in this list is its bit weight in loadNNGroundStations: Chile is
		// 1, Dongara 2, and so on up to White-Sands-NEN at 4096. Reordering or inserting a station
		// changes every "ground_" key looked up in the index file.
		GS_order = new ArrayList<String>();

		GS_order.add("Chile");

		// Make a 'natural' order of the ground sationf starting with Chile
		GS_order.add("Dongara");
		GS_order.add("Fairbanks");
		GS_order.add("Hartebeesthoek");
		GS_order.add("Kiruna");
		GS_order.add("McMurdo");
		GS_order.add("North-Pole");
		GS_order.add("Poker-Flat");
		GS_order.add("South-Point");
		GS_order.add("Svalbard");
		GS_order.add("Wallops");
		GS_order.add("Weilheim");
		GS_order.add("White-Sands-NEN");

	}

	/**
	 * The first call reads the files. A failed load leaves instance null, so a later call tries
	 * again.
	 */
	public static CoverageDatabase getInstance() {
		if (instance == null)
			try {
				instance = new CoverageDatabase();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot load the coverage networks: " + e.getMessage(), e);
			}

		return instance;
	}

	// Load the neural network that models the ground-stations that are used by
	// the satellites. The parameter list_gs contains the name of the ground
	// stations involved in the simulation
	public static void loadNNGroundStations(String[] list_gs) throws Exception {
		// Requires getInstance to have run, because GS_order is filled by the constructor. Names
		// are matched ignoring case. An unknown name adds nothing, and a name given twice adds its
		// weight twice. Example: Chile and Kiruna give 1 + 16 = 17, so the key is "ground_17".
		int n_gs = 0;
		// Encode the list of ground stations as a unique number of 13 bit. The
		// i-th bit is set to 1 if the correspondent ground station is used.
		for (String gs_arch : list_gs) {
			for (int i = 0; i < GS_order.size(); i++) {
				if (GS_order.get(i).equalsIgnoreCase(gs_arch))
					n_gs += Math.pow(2, i);
			}
		}

		// And now compare the string obtained with the list of neural networks
		// for the ground stations
		BufferedReader br = new BufferedReader(new FileReader(Params.neural_networs_paths));
		String line = null;
		// Only the first matching key is used, and the line after it holds the file name under
		// "Ground NN". Without a match, the previously loaded ground network, or null, stays in
		// place.
		while ((line = br.readLine()) != null)
			if (line.equalsIgnoreCase("ground_" + n_gs)) {
				db_ground_stations_NN = new NeuralNetwork(
						Params.coverage_nn_path + "/Ground NN/" + br.readLine());
				break;
			}
		br.close();

	}

	/**
	 * This method returns the per-satellite coverage, overlap with the ground
	 * stations and redundancy lists, followed by the ground stations coverage.
	 */
	public static ValueVector getCoverageInterval(String[] orbital_slots, String[] sa_lims, String[] inc_lims,
			String[] ecc_lims, ValueVector ground_stations) throws JessException {
		// The result holds three per-slot lists (coverage, ground overlap, redundancy), followed
		// by the mean ground coverage.
		return getParameterInterval(orbital_slots, sa_lims, inc_lims, ecc_lims, ground_stations, "coverage");
	}

	/**
	 * This method returns the latency computed from the neural networks.
	 */
	public static Value getLatencyInterval(String[] orbital_slots, String[] sa_lims, String[] inc_lims, String[] ecc_lims,
			ValueVector ground_stations) throws JessException {
		// Only the first element is used. It is the maximum over all samples, not a mean.
		double ret = getParameterInterval(orbital_slots, sa_lims, inc_lims, ecc_lims, ground_stations, "latency").get(0)
				.floatValue(null);

		return new Value(ret, RU.FLOAT);
	}

	/**
	 * This method returns (redundancy list for every orbital slot, ground
	 * redundancy min, ground redundancy max).
	 */
	public static ValueVector getRedundancyInterval(String[] orbital_slots, String[] sa_lims, String[] inc_lims,
			String[] ecc_lims, ValueVector ground_stations) throws JessException {
		return getParameterInterval(orbital_slots, sa_lims, inc_lims, ecc_lims, ground_stations, "redundancy");
	}

	@SuppressWarnings("unused")
	public static ValueVector getParameterInterval(String[] orbital_slots, String[] sa_lims, String[] inc_lims,
			String[] ecc_lims, ValueVector ground_stations, String typeValue) throws JessException {
		// Each range is sampled 10 times from its lower limit in steps of (hi - lo) / 10, so the
		// upper limit itself is never evaluated: sa_lims {7000, 8000} gives 7000, 7100, ..., 7900.
		// The 10 x 10 x 10 = 1000 samples are summed, and the division by 1000 at the end turns
		// the sums into means. Changing a loop count needs the divisor changed too.
		int n_o_s = orbital_slots.length;
		int index = 0;

		// depends if I return the coverage or the redundancy interval.
		// The first positions hold, for every satellite, the values of the
		// requested parameters; the following ones hold the values of the
		// Ground neural network.
		double[] res_vect = new double[3 * n_o_s + 2];
		// With n = n_o_s, coverage uses [0,n) for coverage, [n,2n) for ground overlap, [2n,3n) for
		// redundancy and [3n] for ground coverage. Redundancy and range use [0,n) per slot, [n]
		// for the ground sum and [n+1] for the ground maximum. Slots absent from available_orb_pos
		// stay 0.
		double res = 0;
		ValueVector ret = new ValueVector();

		// sa_lims, inc_lims and ecc_lims must each hold the lower and upper limits as parseable
		// numbers at indices 0 and 1.
		double sa = Double.parseDouble(sa_lims[0]);
		double ecc = Double.parseDouble(ecc_lims[0]);
		double inc = Double.parseDouble(inc_lims[0]);
		for (int i_sa = 0; i_sa < 10; i_sa++) {
			// inc and ecc restart at their lower limits on every outer step; otherwise they would
			// keep growing past their ranges.
			inc = Double.parseDouble(inc_lims[0]);
			for (int j_sa = 0; j_sa < 10; j_sa++) {
				ecc = Double.parseDouble(ecc_lims[0]);
				for (int k_sa = 0; k_sa < 10; k_sa++) {

					// Input for the Ground NN
					double[] vect_gs = { //
							sa, // The semi-major axis
							inc,// The angle of inclination
							ecc// The eccentricity
					};

					// The order sa, inc, ecc must match the ground network's input order.
					RealVector input_gs = MatrixUtils.createRealVector(vect_gs);
					if (typeValue.equalsIgnoreCase("coverage")) { // The return value is the overall
																	// coverage of the whole constellation
																	// and of the single satellite.
						// Depending on the list of orbital slots that we have
						// to consider, I compute the coverage, the coverage
						// overlapping the ground stations and the redundancy
						// for each satellite that is going to be launched.
						for (int o_s = 0; o_s < n_o_s; o_s++) {
							if (available_orb_pos.contains(orbital_slots[o_s])) {
								index = o_s;

								// The satellite input is the slot's numeric encoding followed by
								// sa, inc and ecc.
								double[] vect_sp = { //
										Double.parseDouble(orb_pos_encoding.get(available_orb_pos.indexOf(orbital_slots[o_s]))), // The orbital position of the satellite
										sa, // The semi-major axis
										inc,
										ecc };
								RealVector input_sp = MatrixUtils.createRealVector(vect_sp);

								// Network outputs are read by index as 0 coverage, 1 redundancy, 2
								// range and 3 latency. The same indices are used for the ground
								// network.
								res_vect[index] += db_space_NN.calculate(input_sp).getEntry(0); // Satellite
																								// coverage
								res_vect[n_o_s + index] += sum(db_space_overlap_ground.calculate(input_sp)); // Satellite coverage
																												// overlapping the
																												// ground stations
								res_vect[2 * n_o_s + index] += db_space_NN.calculate(input_sp).getEntry(1); // Redundancy
							}
						}

						// Only the ground network call is guarded. A failure skips that sample's
						// ground coverage and the loop continues, while failures of the space
						// networks propagate.
						try {
							res_vect[3 * n_o_s] += db_ground_stations_NN.calculate(input_gs).getEntry(0); // Ground
																											// Station
																											// Coverage

						} catch (Exception e) {
							// It is possible that the neural networks do not
							// provide any results. This is due by the value
							// given as input.
							// In particular the range of values provided by the
							// user can provide values out of the limits that
							// are set during the training phase.
							e.printStackTrace();

						}

					} else if (typeValue.equalsIgnoreCase("latency")) {
						// Keep the highest of the lower latencies between the
						// ground stations and each satellite.
						for (int o_s = 0; o_s < n_o_s; o_s++) {
							if (available_orb_pos.contains(orbital_slots[o_s])) {
								index = o_s;

								double[] vect_sp = { //
										Double.parseDouble(orb_pos_encoding.get(available_orb_pos.indexOf(orbital_slots[o_s]))), // The orbital position of the satellite
										sa, // The semi-major axis
										inc,
										ecc };
								RealVector input_sp = MatrixUtils.createRealVector(vect_sp);

								// res starts at 0, so when no slot is recognised the latency is 0.
								res = Math.max(res,
										Math.min(db_ground_stations_NN.calculate(input_gs).getEntry(3), // Ground
																										// Station
																										// latency
												db_space_NN.calculate(input_sp).getEntry(3))); // Satellite
																								// latency
							}
						}

					} else if (typeValue.equalsIgnoreCase("redundancy")) {
						for (int o_s = 0; o_s < n_o_s; o_s++) {
							if (available_orb_pos.contains(orbital_slots[o_s])) {
								index = o_s;

								double[] vect_sp = { //
										Double.parseDouble(orb_pos_encoding.get(available_orb_pos.indexOf(orbital_slots[o_s]))), // The orbital position of the satellite
										sa, // The semi-major axis
										inc,
										ecc };
								RealVector input_sp = MatrixUtils.createRealVector(vect_sp);

								res_vect[index] += db_space_NN.calculate(input_sp).getEntry(1); // Satellite
																								// redundancy

							}
						}

						double ground = db_ground_stations_NN.calculate(input_gs).getEntry(1); // Ground
																									// Station
																									// redundancy
						res_vect[n_o_s] += ground;
						// The first sample (all indices 0) seeds the maximum, so the array's
						// initial 0 is not kept when every ground value is negative.
						res_vect[n_o_s + 1] = (i_sa + j_sa + k_sa == 0) ? ground : Math.max(res_vect[n_o_s + 1], ground);
					} else if (typeValue.equalsIgnoreCase("range")) {

						for (int o_s = 0; o_s < n_o_s; o_s++) {
							if (available_orb_pos.contains(orbital_slots[o_s])) {
								index = o_s;

								double[] vect_sp = { //
										Double.parseDouble(orb_pos_encoding.get(available_orb_pos.indexOf(orbital_slots[o_s]))), // The orbital position of the satellite
										sa, // The semi-major axis
										inc,
										ecc };
								RealVector input_sp = MatrixUtils.createRealVector(vect_sp);

								res_vect[index] += db_space_NN.calculate(input_sp).getEntry(2); // Satellite
																								// range

							}
						}
						double ground = db_ground_stations_NN.calculate(input_gs).getEntry(2); // Ground
																									// Station
																									// range
						res_vect[n_o_s] += ground;
						res_vect[n_o_s + 1] = (i_sa + j_sa + k_sa == 0) ? ground : Math.max(res_vect[n_o_s + 1], ground);

					}
					// Next of the 10 samples of the eccentricity range
					ecc += (Double.parseDouble(ecc_lims[1]) - Double.parseDouble(ecc_lims[0])) / 10;
				}
				// Next of the 10 samples of the inclination range
				inc += (Double.parseDouble(inc_lims[1]) - Double.parseDouble(inc_lims[0])) / 10;
			}
			// Next of the 10 samples of the semi-major axis range
			sa += (Double.parseDouble(sa_lims[1]) - Double.parseDouble(sa_lims[0])) / 10;
		}

		// Once we got the complete list of values, I return them all
		if (typeValue.equalsIgnoreCase("coverage")) {

			for (int i = 0; i < 3; i++) {

				ValueVector tmp = new ValueVector();
				// Per-slot values are added as strings, while the ground coverage is added as a
				// number.
				for (int j = 0; j < n_o_s; j++)
					tmp.add(res_vect[i * n_o_s + j] / 1000 + "");

				ret.add(new Value(tmp, RU.LIST));
			}

			ret.add(res_vect[3 * n_o_s] / 1000); // Ground Station Coverage
			return ret;
		} else if (typeValue.equalsIgnoreCase("latency")) {
			ret.add(res);
			return ret;

		} else if (typeValue.equalsIgnoreCase("redundancy") || typeValue.equalsIgnoreCase("range")) {
			ValueVector tmp = new ValueVector();
			for (int j = 0; j < n_o_s; j++)
				tmp.add(res_vect[j] / 1000 + "");
			ret.add(new Value(tmp, RU.LIST));

			// The sum over the 1000 samples is divided by 1000, giving the mean ground value.
			ret.add(res_vect[n_o_s] / 1000); // Min Ground Station redundancy
			// The maximum is a single sample value, so it is returned without division.
			ret.add(res_vect[n_o_s + 1]); // Max Ground Station
													// redundancy
			return ret;
		} else
			return ret;
	}

	/**
	 * Adds every output entry into one value. An empty vector gives 0.
	 */
	private static double sum(RealVector rv) {
		double ret = 0;
		for (int i = 0; i < rv.getDimension(); i++)
			ret += rv.getEntry(i);
		return ret;
	}

}
