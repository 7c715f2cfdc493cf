/*
 * Keeps whole Result objects and saves the collection by Java serialization to the configured file
 * path with .rs appended, so each Result and everything it references must be serializable.
 */
package scan.results;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JavaResultCollection extends ResultCollection implements Serializable{
        
    @Override
    public
    void save() throws Exception{
        
        try (FileOutputStream file = new FileOutputStream(filePath+".rs");
                ObjectOutputStream os = new ObjectOutputStream(file)) {
            os.writeObject(this);
        }
        
    }

    @Override
    public
    void addResult(Result result){
        results.add(result);
    }

}
