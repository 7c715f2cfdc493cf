// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.lang.reflect.Array;
import java.util.List;

/** Type codes and conversions between Jess values and Java objects. */
public class RU {
    public static final int SYMBOL = 1, STRING = 2, INTEGER = 4, VARIABLE = 8, FACT = 16, FLOAT = 32,
            FUNCALL = 64, LIST = 512, JAVA_OBJECT = 2048, MULTIVARIABLE = 8192, SLOT = 16384, MULTISLOT = 32768;

    /** A Jess value as a Java object: numbers, strings, Boolean, null for nil, Object[] for a list. */
    public static Object valueToObject(Class<?> clazz, Value v, Context c) throws JessException {
        if (c != null)
            v = v.resolveValue(c);
        switch (v.type()) {
        case INTEGER:
            if (clazz == double.class || clazz == Double.class) return (double) v.intValue(c);
            if (clazz == long.class || clazz == Long.class) return (long) v.intValue(c);
            return v.intValue(c);
        case FLOAT:
            if (clazz == int.class || clazz == Integer.class) return v.intValue(c);
            return v.floatValue(c);
        case LIST: {
            ValueVector vv = v.listValue(c);
            Object[] arr = new Object[vv.size()];
            for (int i = 0; i < arr.length; i++)
                arr[i] = valueToObject(Object.class, vv.get(i), c);
            return arr;
        }
        case FACT:
        case JAVA_OBJECT:
            return v.javaObjectValue(c);
        case SYMBOL:
            if (v.isNil()) return null;
            if (v.toString().equals("TRUE") && clazz != String.class) return Boolean.TRUE;
            if (v.toString().equals("FALSE") && clazz != String.class) return Boolean.FALSE;
            if (clazz == double.class || clazz == Double.class) return v.floatValue(c);
            if (clazz == int.class || clazz == Integer.class) return v.intValue(c);
            return v.stringValue(c);
        default:
            if (clazz == double.class || clazz == Double.class) return v.floatValue(c);
            if (clazz == int.class || clazz == Integer.class) return v.intValue(c);
            return v.stringValue(c);
        }
    }

    /** A Java object as a Jess value. */
    public static Value objectToValue(Class<?> clazz, Object o) throws JessException {
        if (o == null) return Funcall.NIL;
        if (o instanceof Value) return (Value) o;
        // Long values become Jess integers here, so values beyond the int range are cut down,
        // unlike Jess, which keeps them as RU.LONG values.
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte)
            return new Value(((Number) o).intValue());
        if (o instanceof Number) return new Value(((Number) o).doubleValue(), FLOAT);
        if (o instanceof Boolean) return ((Boolean) o) ? Funcall.TRUE : Funcall.FALSE;
        if (o instanceof String) {
            String s = (String) o;
            return new Value(s, Parser.isPlainSymbol(s) ? SYMBOL : STRING);
        }
        if (o instanceof Fact) return new Value((Fact) o);
        if (o instanceof List) o = ((List<?>) o).toArray();
        if (o.getClass().isArray()) {
            ValueVector vv = new ValueVector();
            for (int i = 0; i < Array.getLength(o); i++)
                vv.add(objectToValue(Object.class, Array.get(o, i)));
            return new Value(vv, LIST);
        }
        return new Value((Object) o);
    }
}
