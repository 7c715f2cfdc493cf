/*
 * Holds a start and end time as doubles, with no check that start precedes end, and orders
 * intervals by start, then end, so sorted collections list them chronologically.
 */
package scan.utils;

public class TimeInterval implements Comparable<TimeInterval> {
    private double tStart;
    private double tEnd;


    public TimeInterval() {
        tStart = 0;
        tEnd = 0;
    }

    public TimeInterval(double tStart, double tEnd) {
        this.tStart = tStart;
        this.tEnd = tEnd;
    }

    public double gettStart() {
        return tStart;
    }

    public void settStart(double tStart) {
        this.tStart = tStart;
    }

    public double gettEnd() {
        return tEnd;
    }

    public void settEnd(double tEnd) {
        this.tEnd = tEnd;
    }

    /**
     * A tie on start falls through to end; any pair not caught as smaller or equal returns 1. For
     * example, (2,5) against (2,3) gives 1.
     */
    @Override
    public int compareTo(TimeInterval t) {

        if (this.tStart < t.tStart) {
            return -1;
        }
        else if (this.tStart == t.tStart) {
            if (this.tEnd < t.tEnd) {
                return -1;
            }
            else if (this.tEnd == t.tEnd) {

                return 0;
            }
        }

        return 1;

    }

    @Override
    public String toString() {
        return "TimeInterval{" +
                "tStart=" + tStart +
                ", tEnd=" + tEnd +
                '}';
    }
}
