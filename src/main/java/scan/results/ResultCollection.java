/*
 * Base for a set of results that records run settings at construction: a timestamp, the input
 * file, the save flags, the STK path and an output file path built from Params. Subclasses decide,
 * through addResult, how a Result is stored and, through save, how the collection is written.
 */
package scan.results;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import scan.Params;
import scan.elements.Variant;

public abstract class ResultCollection implements Serializable {

    private static final long serialVersionUID = -7325169494329732568L;
    protected Variant stamp;
    protected Variant filePath;
    protected Variant inputFile;
    protected Variant stkPath;
    protected Variant save_scheduler_facts;
    protected Variant save_stk_facts;
    protected Variant save_basic_facts;
    protected List results;

    public ResultCollection() {
        
        // Backslashes in the pattern are printed literally, separating year, month and day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy\\MM\\dd HH:mm:ss");
        stamp = new Variant(dateFormat.format(new Date()));
        
        inputFile = new Variant(Params.input_file);
        
        String tmp = "";
        // For other extensions, the base name runs from after the first backslash up to the first
        // dot, so in\run1.txt gives run1; the name must contain a dot or substring throws.
        if(Params.input_file_extension.equalsIgnoreCase("INPUTS")){
            tmp = Params.input_file;
        } else {
            int ind1 = Params.input_file.indexOf("\\");
            int ind2 = Params.input_file.indexOf(".");
            tmp = Params.input_file.substring(ind1+1, ind2);
        }
        
        save_scheduler_facts = new Variant(Params.save_scheduler_facts);
        save_stk_facts = new Variant(Params.save_stk_facts);
        save_basic_facts = new Variant(Params.save_basic_facts);
        
        tmp = Params.path_save_results+"/"+tmp;

        // Each single backslash is doubled, so C:\res/run1 becomes C:\\res/run1.
        filePath = new Variant(tmp.replaceAll("\\\\", "\\\\\\\\"));
        stkPath = new Variant(Params.stk_path);
        results = new ArrayList();

    }

    public String getStamp() {
        return (String) stamp.getValue();
    }

    /**
     * Returns the live list, whose element type depends on the subclass.
     */
    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Object> results) {
        this.results = results;
    }

    public String getFilePath() {
        return (String) filePath.getValue();
    }
    
    public String getInputFile(){
        return (String) inputFile.getValue();
    }
    
    public String getStkPath(){
        return (String) stkPath.getValue();
    }

    public abstract void addResult(Result result);
    
    public void clearResults(){
        results.clear();
    }
    
    public boolean isEmpty(){
        return results.isEmpty();
    }

    @Override
    public String toString() {
        String str = "";
        for(Object res : results){
            str += res.toString() + "\n";
        }
        return str;
    }

    public abstract void save() throws Exception;
}
