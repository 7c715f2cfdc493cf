/*
 * Keeps Modulation objects in a map keyed by modulation name and coding name joined with a hyphen,
 * so adds, removals and lookups by object or by the two names reach the same entry. The whole
 * manager is persisted with Java serialization to the file named by Params.modulation_db, and load
 * returns a separate instance read from that file.
 */
package scan.modulations;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import scan.Params;

public class ModulationManager implements Cloneable, Serializable{
    
    private final static long serialVersionUID = -7332586220619687271L;
    private final HashMap<String, Modulation> modulations;
    
    public 
    ModulationManager(){
        modulations = new HashMap();
    }
    
    public 
    void addModulation(Modulation m){
        // A second modulation with the same two names replaces the first.
        modulations.put(generateKey(m), m);
    }
    
    public 
    void removeModulation(Modulation m){
        modulations.remove(generateKey(m));
    }
    
    public 
    void removeModulation(String modName, String codName){
        modulations.remove(generateKey(modName, codName));
    }
    
    public 
    Modulation getModulation(String modName, String codName){
        
        // Returns null when no entry has this key; names QPSK and 1/2 look up the key QPSK-1/2.
        return modulations.get(generateKey(modName,codName));
    }
    
    private 
    String generateKey(Modulation m){
        return m.getModName() + "-" + m.getCodName();
    }
    
    private
    String generateKey(String modName, String codName){
        return modName + "-" + codName;
    }
    
    public
    int numModulations(){
        return modulations.size();
    }
    
    public 
    void printModulations(){
        
        Iterator<String> it = modulations.keySet().iterator();
        
        while(it.hasNext()){
            System.out.println("Modulation: "+it.next());
        }
    }
    
    public 
    void save() throws Exception {
        
        try (FileOutputStream file = new FileOutputStream(Params.modulation_db);
                ObjectOutputStream os = new ObjectOutputStream(file)) {
            // Writes this object together with its map, so every stored Modulation must be
            // Serializable or writeObject throws.
            os.writeObject(this);
        }

    }
    
    public 
    ModulationManager load() {
       
        try (FileInputStream file = new FileInputStream(Params.modulation_db);
                ObjectInputStream is = new ObjectInputStream(file)) {
            // Leaves this instance unchanged; callers must use the returned object, which is null
            // when the file is missing or cannot be read.
            return (ModulationManager)is.readObject();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
