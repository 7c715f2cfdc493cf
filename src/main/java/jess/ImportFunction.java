/*
 * Imports a whole package when the symbol argument contains an asterisk, otherwise a single class,
 * then returns TRUE.
 */
package jess;

import java.io.Serializable;

class ImportFunction 
    implements Userfunction, Serializable
{
    public String getName() { return "import"; }

    public Value call(ValueVector vv, Context context) 
        throws JessException 
    {
        String name = vv.get(1).symbolValue(context);

        // For example, "java.util.*" passes "java.util." to importPackage, dropping everything
        // from the first asterisk on.
        if (name.indexOf("*") != -1)
            context.getEngine().importPackage
                (name.substring(0, name.indexOf("*")));
        else
            context.getEngine().importClass(name);

        return Funcall.TRUE;
    }
}
