// Stand-in for MATLAB's matlabcontrol connection (MATLAB is a host program, not rebuilt here).
package matlabcontrol;

public class MatlabConnectionException extends Exception {

    public MatlabConnectionException(String msg) {
        super(msg);
    }
}
