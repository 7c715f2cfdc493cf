package scan.coverage;

/**
 * Linear mapping of [xmin, xmax] onto [ymin, ymax] (MATLAB's mapminmax).
 */
public class MinMaxMapper {

	private final double xmin;
	private final double xmax;
	private final double ymin;
	private final double ymax;

	public MinMaxMapper(double xmin, double xmax, double ymin, double ymax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}

	public double map(double x) {
		return (ymax - ymin) * (x - xmin) / (xmax - xmin) + ymin;
	}
}
