// Stand-in for MATLAB's matlabcontrol connection (MATLAB is a host program, not rebuilt here).
package matlabcontrol;

public class MatlabProxyFactoryOptions {

    private final String matlabLocation;

    private MatlabProxyFactoryOptions(Builder builder) {
        this.matlabLocation = builder.matlabLocation;
    }

    public static class Builder {

        private String matlabLocation;

        public Builder setMatlabLocation(String matlabLocation) {
            this.matlabLocation = matlabLocation;
            return this;
        }

        public MatlabProxyFactoryOptions build() {
            return new MatlabProxyFactoryOptions(this);
        }
    }
}
