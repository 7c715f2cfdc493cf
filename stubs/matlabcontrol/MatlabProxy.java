// Stand-in for MATLAB's matlabcontrol connection (MATLAB is a host program, not rebuilt here).
package matlabcontrol;

import java.util.Arrays;

/**
 * A proxy to no MATLAB session: a call is shown, not computed.
 */
public class MatlabProxy {

    MatlabProxy() {
    }

    public void feval(String functionName, Object... args) throws MatlabInvocationException {
        System.out.println("MATLAB feval: " + functionName + " " + Arrays.toString(args));
    }
}
