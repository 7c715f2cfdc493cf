/*
 * Collects results as MATLAB structures and writes them, together with the base collection's
 * settings, into a single .mat file.
 */
package scan.results;

import com.jmatio.io.MatFileWriter;
import com.jmatio.types.MLCell;
import com.jmatio.types.MLStructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatlabResultCollection extends ResultCollection implements Serializable{
    
    private MLStructure struct;
    
    public 
    MatlabResultCollection(){

        super();
        int[] dim = new int[]{1,1};
        // The header fields come from the Variants set up by the base constructor, so super() must
        // run first; boolean flags become 1 or 0.
        struct = new MLStructure("ResultCollection", dim);
        struct.setField("stamp",stamp.toMATLABValue());
        struct.setField("filePath",filePath.toMATLABValue());
        struct.setField("inputFile",inputFile.toMATLABValue());
        struct.setField("stkPath",stkPath.toMATLABValue());
        struct.setField("saveSchedulerFacts",save_scheduler_facts.toMATLABValue());
        struct.setField("saveStkFacts",save_stk_facts.toMATLABValue());
        struct.setField("saveBasicFacts",save_basic_facts.toMATLABValue());
        
    }

    @Override
    public 
    void save() throws Exception{

        int[] dims = new int[]{1,results.size()};
        MLCell structs = new MLCell("results", dims);
        int i = 0;
        for(Object result : results){
            // The cast holds because addResult stores only MLStructure objects here.
            structs.set((MLStructure)result, i++);
        }
        
        struct.setField("results",structs);
        
        MatFileWriter writer = new MatFileWriter();
        List tmp = new ArrayList();
        tmp.add(struct);
        writer.write(filePath+".mat",tmp);
    }

    @Override
    public void addResult(Result result){
        // Converts before clearing, because clearing empties the element map that the structure is
        // built from; the list therefore holds MLStructure objects, not Result objects.
        results.add(result.toMATLABStructure());
        result.clearElements();
    }

}
