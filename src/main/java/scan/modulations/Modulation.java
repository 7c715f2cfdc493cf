/*
 * Holds a serializable pair of names, a modulation and a coding, set once at construction and only
 * read afterwards.
 */
package scan.modulations;

import java.io.Serializable;

public class Modulation implements Serializable{
    
    private final static long serialVersionUID = 5081286433264395374L;
    private final String modName;
    private final String codName;
    
    public 
    Modulation(String modName, String codName){
        this.modName = modName;
        this.codName = codName;
    }
    
    public 
    String getModName(){
        return modName;
    }
    
    public 
    String getCodName(){
        return codName;
    }
}
