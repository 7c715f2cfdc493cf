/*
 * Wraps a single value, converting a Jess value to a plain Java object on construction and turning
 * a Jess list into an ArrayList, which marks the variant as a multislot instead of a slot. The
 * stored object then feeds every output: a Jess value again, plain or formatted text, Jess source
 * text, and a MATLAB array through the jmatio types. Comparison and formatting dispatch on the
 * boxed Java type held, so both sides need the same type for a natural ordering.
 */
package scan.elements;

import com.jmatio.types.MLArray;
import com.jmatio.types.MLCell;
import com.jmatio.types.MLChar;
import com.jmatio.types.MLDouble;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jess.RU;
import jess.Value;

public class Variant implements Comparable<Variant>, Serializable {

    /**
     * Either a plain Java object, a List (from a Jess list or passed in directly), or null when
     * conversion failed.
     */
    private final Object value;
    private final String type;

    public Variant(Object value) {
        this.value = cast2JavaObject(value);
        // The type depends only on the converted object, so a List passed in directly also counts
        // as a multislot.
        this.type = (this.value instanceof List ? "multislot" : "slot");
    }

    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    private 
    Object cast2JavaObject(Object value){
        
        // Any conversion error is printed and swallowed, which leaves the value null and the type
        // slot.
        try {
            if (value instanceof Value) {
                return castJessValue((Value) value);
            } else {
                return value;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage()); e.printStackTrace();
            return null;
        }
    }

    private synchronized
    Object castJessValue(Value value) throws Exception {

        if (value.type() == RU.LIST) {

            List list = new ArrayList();
            // The list converts to an Object array, which is copied into a mutable ArrayList so
            // the rest of this class sees a List.
            list.addAll(Arrays.asList((Object[]) RU.valueToObject(Object.class, value, null)));
            return list;
            
        } else {
            return RU.valueToObject(Object.class, value, null);
        }
    }
    
    public 
    Value toJessValue() throws Exception {

        Object val;
        
        // Lists are turned back into arrays so RU.objectToValue builds a Jess list; a null value
        // is passed with Object.class as its class because null has none.
        if (value instanceof List){
            val = ((List)value).toArray();
        } else {
            val = value;
        }
            
        return RU.objectToValue(val == null ? Object.class : val.getClass(), val);
    }

    @Override
    public 
    int compareTo(Variant other){
        
        // A slot compares through compareObject and may give a negative, zero or positive result;
        // a multislot gives 0 only when the other value is a List of the same size whose elements
        // all compare equal in order, and 1 otherwise.
        if(type.equalsIgnoreCase("slot")){
            return compareObject(value, other.value);
        } else {
            List this_list = (List)value;
            if(!(other.value instanceof List) || ((List)other.value).size() != this_list.size()){
                return 1;
            }
            List other_list = (List)other.value;
            for(int i = 0; i < this_list.size(); i++){
                if(compareObject(this_list.get(i), other_list.get(i)) != 0){
                    return 1;
                }
            }
            return 0;
        }
    }
   
    private
    int compareObject(Object o1, Object o2){
        
        // Matching boxed types use their natural order; mixed types fall back to equals, so
        // Integer 1 against Long 1 gives 1, and two nulls give 0.
        if(o1 instanceof String && o2 instanceof String){
            return ((String)o1).compareTo((String)o2);
        } else if (o1 instanceof Integer && o2 instanceof Integer){
            return ((Integer)o1).compareTo((Integer)o2);
        } else if (o1 instanceof Float && o2 instanceof Float){
            return ((Float)o1).compareTo((Float)o2);
        } else if (o1 instanceof Double && o2 instanceof Double){
            return ((Double)o1).compareTo((Double)o2);
        } else if (o1 instanceof Boolean && o2 instanceof Boolean){
            return ((Boolean)o1).compareTo((Boolean)o2);
        } else if (o1 instanceof Long && o2 instanceof Long){
            return ((Long)o1).compareTo((Long)o2);
        }
        return Objects.equals(o1, o2) ? 0 : 1;
    }
    
    private
    String formatAsString(Object o){
        
        if(o instanceof String){
            return (String)o;
        } else if(o instanceof Integer){
            return String.valueOf(o);
        } else if(o instanceof Float){
            // Floating values get digit grouping and two decimals in the default locale, so
            // 12345.678 gives 12,345.68.
            return String.format("%1$,.2f", o);
        } else if(o instanceof Double){
            return String.format("%1$,.2f", o);
        } else if(o instanceof Long){
            return String.valueOf(o);
        } else if(o instanceof Boolean){
            if((Boolean)o){
                return "true";
            } else {
                return "false";
            }
        } else {
            // null and any other type, including a List nested inside a list, give this text.
            return "Unknown type";
        }
    }
    
    public 
    String toString() {

        if (value == null) {
            return "null";
        } else if (value instanceof List) {
            return list2String((List) value);
        } else {
            return value.toString();
        }
    }
    
    public 
    String toJessString() {

        if (value == null) {
            return "nil";
        } else if (value instanceof List) {
            return list2JessString((List) value);
        } else {
            return value.toString();
        }
    }

    public synchronized 
    String toFormattedString() {
        
        if (value == null) {
            return "null";
        } else if (value instanceof List) {
            return list2FormattedString((List) value);
        } else {
            return formatAsString(value);
        }
    }
    
    private 
    String list2String(List list) {

        // Null elements are skipped and each element gets a leading space, so [a, b] gives " a b".
        String str = "";
        for (Object el : list) {
            if (el != null) {
                str = str + " " + el.toString();
            }
        }
        return str;
    }
    
    private 
    String list2JessString(List list) {

        // Wraps the elements in a Jess create$ call: [a, b] gives (create$  a b), with two spaces
        // after create$, and an empty or null list gives (create$ ).
        String str = "(create$ ";
        if(list != null){
            for (Object el : list) {
                if (el != null) {
                    str = str + " " + el.toString();
                }
            }
        }
        return str + ")";
    }

    public 
    String list2FormattedString(List list) {
        
        String str = "";
        if(list != null){
            for (Object el : list) {
                // Unlike the other list writers, this one does not skip nulls; they format as
                // Unknown type.
                str = str + " " + formatAsString(el);
            }
        }
        return str;
    }
        
    public 
    MLArray toMATLABValue() {
        
        if(value == null){
            // null maps to the text nil; every array returned is named tmp.
            return new MLChar("tmp","nil");
        } else if(value instanceof Double || value instanceof Float){
            double[][] tmp = new double[1][1];
            tmp[0][0] = ((Number)value).doubleValue();
            return new MLDouble("tmp", tmp);
        } else if(value instanceof Boolean){
            double[][] tmp = new double[1][1];
            tmp[0][0] = 1.0*((Boolean)value ? 1:0);
            return new MLDouble("tmp", tmp);
        } else if(value instanceof Integer){
            double[][] tmp = new double[1][1];
            tmp[0][0] = 1.0*((Integer)value);
            return new MLDouble("tmp", tmp);
        } else if(value instanceof Long){
            double[][] tmp = new double[1][1];
            tmp[0][0] = 1.0*((Long)value);
            return new MLDouble("tmp", tmp);
        } else if (value instanceof String){
            // Hyphens become underscores in every string sent to MATLAB, so low-cost becomes
            // low_cost.
            return new MLChar("tmp", ((String)value).replace("-", "_"));
        } else if (value instanceof List){
            
            int[] dims = new int[]{1,((List)value).size()};
            int i = 0;
            
            // The first element alone picks the layout: a Double, Float or Integer starts a
            // numeric row, and anything else (Long, String, Boolean or null) builds a cell of
            // strings.
            if(((List)value).isEmpty()){
                return new MLChar("tmp","nil");
            } else if(((List)value).get(0) instanceof Double ||
                      ((List)value).get(0) instanceof Float  || 
                      ((List)value).get(0) instanceof Integer){
                
                double[][] tmp  = new double[1][((List)value).size()];
                for (Object o2 : ((List)value).toArray()) {
                    
                    // A null entry only advances the index, so that position keeps the array
                    // default of 0.0.
                    if(o2 == null){
                        i++;
                    } else if (o2 instanceof Double || o2 instanceof Float){
                        tmp[0][i++] = ((Number)o2).doubleValue();
                    } else if (o2 instanceof Integer || o2 instanceof Long){
                        tmp[0][i++] = ((Number)o2).doubleValue();
                    } else if (o2 instanceof Boolean){
                        tmp[0][i++] = 1.0*((Boolean)o2 ? 1:0);
                    } else if(o2 instanceof String){        
                        MLCell tmp2 = new MLCell("tmp", dims);
                        for (i = 0; i < ((List)value).size(); i++) {
                            Object o3 = ((List)value).get(i);
                            if (o3 != null) {
                                tmp2.set(new MLChar("tmp", o3.toString().replace("-", "_")), i);
                            } else {
                                tmp2.set(new MLChar("tmp", "nil"), i);
                            }
                        }
                        return tmp2; 
                    }
                }
                return new MLDouble("tmp",tmp);

            } else {
                
                MLCell tmp = new MLCell("tmp", dims);
                for (i = 0; i < ((List)value).size(); i++) {
                    Object o2 = ((List)value).get(i);
                    if (o2 != null) {
                        tmp.set(new MLChar("tmp", o2.toString().replace("-", "_")), i);
                    } else {
                        tmp.set(new MLChar("tmp", "nil"), i);
                    }
                }
                return tmp;
            }

        }
        // Any other object type yields null.
        return null;
    }
}
