/*
 * Bundles one Jess engine with the helpers that work beside it: a query builder bound to the
 * engine, a function manager given this object, a loaded modulation manager, a coverage dataset,
 * the shared logger and a fact helper. reset rebuilds the engine's definitions and registers the
 * user functions. jessReset reloads facts and runs the database modules. clear drops everything.
 */
package scan;

import jess.Rete;

import scan.modulations.ModulationManager;
import scan.utils.Dataset;
import scan.utils.FunctionManager;
import scan.utils.JessLogger;
import scan.utils.QueryBuilder;
import scan.utils.ppfacts;

public class Resource {
    private final int id;
    private Rete r;
    private QueryBuilder qb;
    private FunctionManager fm;
    private ModulationManager mm;
    private Dataset coverage;
    private JessLogger logger;
    private ppfacts ppfacts;
    
    public Resource(int id) throws Exception {
        this.id = id;
        r = new Rete();
        qb = new QueryBuilder(r);
        fm = new FunctionManager(this);
        mm = (new ModulationManager()).load();
        coverage = new Dataset();
        // The logger is copied once from Params, so Params must be built before any Resource or
        // this stays null.
        logger = Params.logger;
        ppfacts = new ppfacts();
    }
    
    public void jessReset() throws Exception{
        r.reset();
        r.setFocus("DATABASE");
        r.run();
        // The DATABASE-CHECK module runs only after the rules in the DATABASE module have fired.
        r.setFocus("DATABASE-CHECK");
        r.run();
    }
    
    public final void reset() throws Exception {
        //Clear and reset with basic defs
        r.clear();
        Jess.getInstance().initializeRete(r,qb);
        
        //Add in user functions
        r.addUserfunction(fm);
        r.addUserfunction(logger);
        r.addUserfunction(ppfacts);
    }
    
    /**
     * After clear, every getter returns null and reset or jessReset would throw
     * NullPointerException, so the object cannot be reused; only the id survives.
     */
    public void clear() throws Exception {
        r.clear();
        
        r = null;
        qb = null;
        fm = null;
        mm = null;
        ppfacts = null;
        coverage = null;
        logger = null;
    }
    
    
    
    public int getId(){
        return id;
    }

    public QueryBuilder getQueryBuilder() {
        return qb;
    }

    public FunctionManager getFunctionManager() {
        return fm;
    }

    public Rete getRete(){
        return r;
    }

    public ModulationManager getModulationManager() {
        return mm;
    }
}
