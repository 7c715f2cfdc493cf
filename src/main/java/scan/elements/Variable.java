/*
 * Holds one named value, backed by a Variant that turns Jess values into Java objects, with an
 * optional Decision attached; it renders the value as plain, Jess and formatted text and compares
 * variables field by field.
 */
package scan.elements;

import java.io.Serializable;

import scan.decisions.Decision;

public class Variable implements Comparable<Variable>, Serializable{
	
    private static final long serialVersionUID = 2329292011706059065L;
    private final String name;
    private final Variant value;
    private final Decision decision;

    public Variable(String name, Decision decision, Object value) throws Exception {
        
        this.decision = decision;
        this.value = new Variant(value);
        this.name = name;
    }
    
    /**
     * Leaves the decision null, so compareTo then matches only another variable whose decision is
     * also null.
     */
    public Variable(String name, Object value) throws Exception {
        
        this.decision = null;
        this.value = new Variant(value);
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public Decision getDecision() {
        return decision;
    }
    
    public String getType() {
        return value.getType();
    }
    
    public Object getValue() {
        return value.getValue();
    }
    
    public boolean isNil() {
        return (value.getValue() == null);
    }
    
    public String toString() {
        return value.toString();
    }
    
    /**
     * Produces a Jess slot pair: name cost with value 5 gives (cost 5), and a list value 1, 2
     * gives (cost (create$  1 2)).
     */
    public String toJessString() {
        return "(" + name + " " + value.toJessString() + ")";
    }
    
    public String toFormattedString() {
        return value.toFormattedString();
    }

    @Override
    public 
    int compareTo(Variable other){
        
        // Returns 0 only when the names and slot types match ignoring case, the values compare
        // equal, and the decisions are both null or compare as 0; any difference gives 1, never a
        // negative number.
        if((name.equalsIgnoreCase(other.getName())) &&
            (this.getType().equalsIgnoreCase(other.getType())) &&
            (this.value.compareTo(other.value) == 0) &&
            (this.decision == null ? other.getDecision() == null
                    : other.getDecision() != null && this.decision.compareTo(other.getDecision()) == 0))
        {
            return 0;
        } else {
            return 1;
        }  
    }
}
