/*
 * Jess filter that accepts only facts whose name matches the given one, ignoring case, and that
 * have at least one slot whose value prints as nil.
 */
package scan.utils;

import jess.Fact;
import jess.Filter;

public class JessFilter implements Filter {

    private final String name;

    public JessFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(Object o) {
        if (!(o instanceof Fact)) {
            return false;
        }
        Fact f = (Fact) o;
        if (!f.getName().equalsIgnoreCase(name)) {
            return false;
        } else {
            try {

                String[] slot_names = f.getDeftemplate().getSlotNames();

                for (String slot_name : slot_names) {
                    // Returns on the first nil slot, so a fact with every slot filled is rejected.
                    if (f.getSlotValue(slot_name).toString().equalsIgnoreCase("nil")) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
    }

}
