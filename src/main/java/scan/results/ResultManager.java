/*
 * A lazily created singleton that chooses the result collection type from Params.result_type: Java
 * when it equals Java ignoring case, MATLAB for any other value. Saving delegates to the
 * collection's own save method.
 */
package scan.results;

import scan.Params;

public class ResultManager {

    private static ResultManager instance = null;

    private ResultManager(){
        
    }

    public static
    ResultManager getInstance(){
        
        if(instance == null){
            instance = new ResultManager();
        }
        return instance;
    }

    public
    ResultCollection newResultCollection(){
        
        if(Params.result_type.equalsIgnoreCase("Java")){
            return new JavaResultCollection();
        } else {
            return new MatlabResultCollection();
        }
    }

    public
    void saveResultCollection(ResultCollection results) throws Exception{
        
        results.save();
    }
}
