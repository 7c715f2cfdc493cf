package scan.utils;

/**
 * Class for timing purposes
 */
public class Timer {
    private long tStart = 0;
    private long tEnd = 0;

    public void reset() {
        tStart = 0;
        tEnd = 0;
    }

    public long tic() {
        tStart = System.nanoTime();
        return tStart;
    }

    /**
     * Return the elapsed time from the last tic
     *
     * @return toc     in seconds
     */
    public double toc() {
        tEnd = System.nanoTime();
        // Nanoseconds to seconds: 1,500,000,000 gives 1.5. Repeated calls measure from the same
        // tic.
        double elapsedTime = tEnd - tStart;
        return (elapsedTime / 1E9);
    }

    public void printToc() {
        System.out.println("Elapsed time = " + toc() + " sec");
    }
}
