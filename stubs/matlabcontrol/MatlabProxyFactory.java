// Stand-in for MATLAB's matlabcontrol connection (MATLAB is a host program, not rebuilt here).
package matlabcontrol;

public class MatlabProxyFactory {

    private final MatlabProxyFactoryOptions options;

    public MatlabProxyFactory(MatlabProxyFactoryOptions options) {
        this.options = options;
    }

    public MatlabProxy getProxy() throws MatlabConnectionException {
        return new MatlabProxy();
    }
}
