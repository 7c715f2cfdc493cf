package jess;

/**
 * Installs the base package of built-in Jess functions.
 */

class BuiltinFunctions extends FunctionGroup 
{
    static final Value integerOne = new Value(1);

    public void addFunctions(java.util.HashMap p) {

        addFunction(new BaseFunctionOne(), p);
        addFunction(new BaseFunctionTwo(), p);

        addFunction(new BaseFunctionThree(), p);
        addFunction(new BaseFunctionFour(), p);
        addFunction(new BaseFunctionFive(), p);

        addFunction(new BaseFunctionSix(), p);
        addFunction(new BaseFunctionSeven(), p);

        addFunction(new BaseFunctionEight(), p);
        addFunction(new BaseFunctionNine(), p);

        addFunction(new BaseFunctionTen(), p);
        addFunction(new BaseFunctionEleven(), p);
        addFunction(new BaseFunctionTwelve(), p);
        addFunction(new BaseFunctionThirteen(), p);

        addFunction(new BaseFunctionFourteen(), p);
        addFunction(new BaseFunctionFifteen(), p);
        addFunction(new BaseFunctionSixteen(), p);
    }
}
