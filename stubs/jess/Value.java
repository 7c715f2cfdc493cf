// Stand-in for the Jess rule engine (not Jess's own code): written from this project's callers.
package jess;

import java.io.Serializable;

/** One Jess value: a symbol, string, number, list, variable, function call, fact or Java object. */
public class Value implements Serializable {
    private final int type;
    private final Object obj;

    public Value(int i) { type = RU.INTEGER; obj = i; }

    public Value(double d, int type) throws JessException {
        if (type != RU.FLOAT && type != RU.INTEGER)
            throw new JessException("Value", "not a number type", type);
        this.type = type;
        obj = type == RU.FLOAT ? (Object) d : (Object) (int) d;
    }

    public Value(ValueVector vv, int type) throws JessException {
        if (type != RU.LIST)
            throw new JessException("Value", "not a list type", type);
        this.type = type;
        obj = vv;
    }

    Value(String s, int type) { this.type = type; obj = s; }

    Value(Funcall f) { type = RU.FUNCALL; obj = f; }

    Value(Fact f) { type = RU.FACT; obj = f; }

    Value(Object o) { type = RU.JAVA_OBJECT; obj = o; }

    static Value list(ValueVector vv) { try { return new Value(vv, RU.LIST); } catch (JessException e) { throw new IllegalStateException(e); } }

    static Value number(double d) { try { return new Value(d, RU.FLOAT); } catch (JessException e) { throw new IllegalStateException(e); } }

    public int type() { return type; }

    boolean isNil() { return type == RU.SYMBOL && "nil".equals(obj); }

    boolean isNumber() { return type == RU.INTEGER || type == RU.FLOAT; }

    /** A variable or function call evaluated in the context; any other value as it is. */
    Value resolveValue(Context c) throws JessException {
        if (c == null) return this;
        switch (type) {
        case RU.VARIABLE:
        case RU.MULTIVARIABLE:
            return c.getVariable((String) obj);
        case RU.FUNCALL:
            return c.getEngine().callFunction((Funcall) obj, c);
        default:
            return this;
        }
    }

    /**
     * Gives the text of any value, numbers and lists included, never throwing for the type,
     * whereas Jess's stringValue throws a JessException when the value holds no kind of string.
     */
    public String stringValue(Context c) throws JessException {
        Value v = resolveValue(c);
        if (v != this) return v.stringValue(c);
        if (type == RU.LIST) return obj.toString();
        return obj instanceof String ? (String) obj : toString();
    }

    public String symbolValue(Context c) throws JessException {
        return stringValue(c);
    }

    public double floatValue(Context c) throws JessException {
        Value v = resolveValue(c);
        if (v != this) return v.floatValue(c);
        if (obj instanceof Number) return ((Number) obj).doubleValue();
        if (obj instanceof String && (type == RU.STRING || type == RU.SYMBOL))
            try {
                return Double.parseDouble((String) obj);
            } catch (NumberFormatException e) {
                // falls through to the error
            }
        throw new JessException("Value.floatValue", "Not a number:", toString());
    }

    public int intValue(Context c) throws JessException {
        return (int) floatValue(c);
    }

    /**
     * A value that is not a list comes back wrapped as a new one-item list here, whereas Jess's
     * listValue throws a JessException for it.
     */
    public ValueVector listValue(Context c) throws JessException {
        Value v = resolveValue(c);
        if (v != this) return v.listValue(c);
        if (type == RU.LIST) return (ValueVector) obj;
        return new ValueVector().add(this);
    }

    public Fact factValue(Context c) throws JessException {
        Value v = resolveValue(c);
        if (v != this) return v.factValue(c);
        if (obj instanceof Fact) return (Fact) obj;
        if (type == RU.INTEGER && c != null) return c.getEngine().findFactByID((Integer) obj);
        throw new JessException("Value.factValue", "Not a fact:", toString());
    }

    public Object javaObjectValue(Context c) throws JessException {
        Value v = resolveValue(c);
        return v != this ? v.javaObjectValue(c) : obj;
    }

    public Funcall funcallValue(Context c) throws JessException {
        if (type != RU.FUNCALL) throw new JessException("Value.funcallValue", "Not a function call:", toString());
        return (Funcall) obj;
    }

    String variableName() { return (String) obj; }

    /** Text as Jess prints it: a list's items separated by spaces, a string in quotes. */
    @Override
    public String toString() {
        switch (type) {
        case RU.STRING:
            return "\"" + ((String) obj).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        case RU.VARIABLE:
            return "?" + obj;
        case RU.MULTIVARIABLE:
            return "$?" + obj;
        case RU.FACT:
            return "<Fact-" + ((Fact) obj).getFactId() + ">";
        case RU.JAVA_OBJECT:
            return "<Java-Object:" + obj.getClass().getName() + ">";
        default:
            return String.valueOf(obj);
        }
    }

    public String toStringWithParens() {
        return type == RU.LIST ? "(" + obj + ")" : toString();
    }

    /** Same value; a String is compared with a symbol's or string's text. Numbers compare by value. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String)
            return (type == RU.SYMBOL || type == RU.STRING) && obj.equals(o);
        if (!(o instanceof Value)) return false;
        Value v = (Value) o;
        if (isNumber() && v.isNumber())
            return ((Number) obj).doubleValue() == ((Number) v.obj).doubleValue();
        return type == v.type && obj.equals(v.obj);
    }

    @Override
    public int hashCode() {
        return isNumber() ? Double.hashCode(((Number) obj).doubleValue()) : obj.hashCode();
    }
}
