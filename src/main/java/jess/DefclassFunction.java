package jess;

import java.io.Serializable;

/** 
 * Implements the defclass function, which defines a template from a
 * Java class. An optional 'extends' clause names the parent.
 */

class DefclassFunction 
    implements Userfunction, Serializable
{
    public String getName() { return "defclass"; }

    public Value call(ValueVector vv, Context context) 
        throws JessException 
    {
        String moduleName = vv.get(1).stringValue(context);
        String className = vv.get(2).stringValue(context);
        
        String superClassName = null;
        // With more than four entries, index 3 must be the symbol extends and index 4 names the
        // parent class. Otherwise superClassName stays null.
        if (vv.size() > 4)
            {
                superClassName = vv.get(4).stringValue(context);
                if (!vv.get(3).equals("extends"))
                    throw new JessException
                        ("defclass", "expected 'extends <classname>'", 
                         vv.get(3).toString());
            }

        return context.getEngine().defclass(
                                            moduleName, className, superClassName);
    }    
}
