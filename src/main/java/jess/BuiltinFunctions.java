/*
 * Registers sixteen function objects into the caller's map, each through addFunction, in the order
 * listed below; integerOne is a shared Value constant holding 1.
 */
package jess;

/**
 * Installs the base package of built-in Jess functions.
 */

class BuiltinFunctions extends FunctionGroup 
{
    /**
     * Built once when the class loads, so every user shares the same instance.
     */
    static final Value integerOne = new Value(1);

    /**
     * Nothing is returned; the only effect is the entries added to p.
     */
    public void addFunctions(java.util.HashMap p) {

        addFunction(new BindFunction(), p);
        addFunction(new IfFunction(), p);

        addFunction(new WhileFunction(), p);
        addFunction(new ForeachFunction(), p);
        addFunction(new ReturnFunction(), p);

        addFunction(new PrognFunction(), p);
        addFunction(new PrintoutFunction(), p);

        addFunction(new AssertFunction(), p);
        addFunction(new RetractFunction(), p);

        addFunction(new ModifyFunction(), p);
        addFunction(new DuplicateFunction(), p);
        addFunction(new EqFunction(), p);
        addFunction(new NeqFunction(), p);

        addFunction(new AndFunction(), p);
        addFunction(new OrFunction(), p);
        addFunction(new NotFunction(), p);
    }
}
