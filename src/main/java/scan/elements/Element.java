/*
 * Captures a Jess fact as a serializable snapshot: its template's base name and each slot's value
 * wrapped in a Variant, in template slot order. The snapshot can then be exported as a 1x1 MATLAB
 * structure.
 */
package scan.elements;

import com.jmatio.types.MLStructure;

import java.io.Serializable;
import java.util.LinkedHashMap;

import jess.Fact;

/**
 * One saved fact: its template's base name and its slot values.
 */
public class Element implements Serializable {

    private static final long serialVersionUID = -1948313409561183702L;
    private final String template;
    private final LinkedHashMap<String, Variant> slots = new LinkedHashMap<>();

    public Element(Fact f) throws Exception {
        template = f.getDeftemplate().getBaseName();
        for (String name : f.getDeftemplate().getSlotNames()) {
            slots.put(name, new Variant(f.getSlotValue(name)));
        }
    }

    public String getTemplate() {
        return template;
    }

    public MLStructure toMATLABStructure() {
        // Hyphens in template and slot names become underscores, because MATLAB names cannot
        // contain them.
        MLStructure ret = new MLStructure(template.replace("-", "_"), new int[]{1, 1});
        for (String name : slots.keySet()) {
            ret.setField(name.replace("-", "_"), slots.get(name).toMATLABValue());
        }
        return ret;
    }
}
