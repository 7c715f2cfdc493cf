/*
 * Single shared bridge to MATLAB through a matlabcontrol proxy, also registered with Jess as the
 * function "MatlabInterface". The first getInstance call builds it and obtains a proxy using
 * Params.matlab_path. From Jess, call passes a function name and one string argument to MATLAB's
 * feval, while exec serves Java callers. It holds at most one attached Resource at a time.
 */
package scan.utils;

import jess.Context;
import jess.JessException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import matlabcontrol.MatlabConnectionException;
import matlabcontrol.MatlabInvocationException;
import matlabcontrol.MatlabProxy;
import matlabcontrol.MatlabProxyFactory;
import matlabcontrol.MatlabProxyFactoryOptions;

import scan.Params;
import scan.Resource;

public class MatlabInterface implements Userfunction {

    private static MatlabInterface instance = null;
    private Resource res;
    private MatlabProxy mp;
    private Thread t;

    private MatlabInterface() {

        MatlabProxyFactoryOptions.Builder optionsBuilder = new MatlabProxyFactoryOptions.Builder();
        MatlabProxyFactory factory = new MatlabProxyFactory(optionsBuilder.setMatlabLocation(Params.matlab_path)
                .build());
        // Get a proxy
        try {
            mp = factory.getProxy();
        } catch (MatlabConnectionException e) {
            // A failed connection surfaces as IllegalStateException from getInstance; instance
            // stays null, so a later call tries again.
            throw new IllegalStateException("Cannot connect to MATLAB: " + e.getMessage(), e);
        }
        res = null;
        t = null;

    }

    public static MatlabInterface getInstance() {
        if (instance == null) {
            instance = new MatlabInterface();
        }
        return instance;
    }

    /**
     * While a resource is attached, a new one is refused with a printed message; freeResource must
     * be called first.
     */
    public void setResource(Resource res) {
        if (this.res == null) {
            this.res = res;
        } else {
            System.out.println("Only one resource can be attached. Free the resource first");
        }
    }

    public void freeResource() {
        this.res = null;
    }

    public Resource getResource() {
        return this.res;
    }

    public MatlabProxy getMatlabProxy() {
        return mp;
    }

    public void setMatlabProxy(MatlabProxy mp) {
        this.mp = mp;
    }

    @Override
    public String getName() {
        return "MatlabInterface";
    }

    @Override
    public Value call(ValueVector vv, Context c) throws JessException {

        String func = vv.get(1).stringValue(c);
        String params = vv.get(2).stringValue(c);
        try {
            // Errors raised by MATLAB are rethrown as JessException naming the function.
            mp.feval(func, params);

        } catch (MatlabInvocationException e) {
            throw new JessException("MatlabInterface", e.getMessage(), func);
        }
        return null;
    }

    public void exec(String func, String[] params) throws MatlabInvocationException {

        // The cast passes each string as a separate feval argument rather than as one array
        // argument.
        mp.feval(func, (Object[]) params);

    }

}
