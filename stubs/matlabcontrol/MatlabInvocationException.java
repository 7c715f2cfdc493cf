// Stand-in for MATLAB's matlabcontrol connection (MATLAB is a host program, not rebuilt here).
package matlabcontrol;

public class MatlabInvocationException extends Exception {

    public MatlabInvocationException(String msg) {
        super(msg);
    }
}
