/*
 * Captures one evaluated architecture: when built from an Architecture and a Resource, it queries
 * selected groups of Jess facts, wraps them as Elements under upper-case module names, and reads
 * benefit and cost from the architecture's variables. The Params flags decide which groups are
 * stored. Results are then compared by Pareto dominance and by a scaled distance in the
 * benefit-cost plane. They can also be converted to a MATLAB structure whose fields mirror the
 * stored modules.
 */
package scan.results;

import com.jmatio.types.MLCell;
import com.jmatio.types.MLStructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jess.Fact;

import scan.Params;
import scan.Resource;
import scan.elements.Architecture;
import scan.elements.Element;
import scan.elements.Variant;

public class Result implements Serializable{
	
    private static final long serialVersionUID = -4511498591857202099L;
    private Architecture arch;
    /**
     * Maps an upper-case module name such as MANIFEST or LINKS to the Elements built from that
     * module's facts.
     */
    private HashMap<String, List<Element>> elements;
    private double benefit;
    private double cost;
    private double crowding_distance;

    public Result(){
        
        arch = null;
        elements = new HashMap();
        benefit = 0.0d;
        cost = 0.0d;
        crowding_distance = 0.0d;
    }
    
    public 
    Result(Architecture arch, Resource res) throws Exception {
        
        this.arch = arch;
        // Links the architecture back to this result before any facts are read.
        arch.setResult(this);
        elements = new HashMap();
        
        if(Params.save_manifest_facts){
            saveManifestFacts(res);
        }
        
        if(Params.save_basic_facts){
            saveCapabilitiesFacts(res);
            saveSatisfactionFacts(res);
            saveDemandFacts(res);
        }
        
        if(Params.save_scheduler_facts){
            saveSchedulerFacts(res);
            saveLinksFacts(res);
        }
        
        if(Params.save_stk_facts){
            saveSTKFacts(res);
        }
        
        // Without performance computation, the benefit is a random number in [0, 1) that is also
        // written into the architecture; otherwise the architecture must already hold benefit as
        // an Integer or Double.
        if(!Params.compute_perf){
            benefit = (new Random()).nextDouble();
            arch.setVariable("benefit",benefit);
        } else {
            System.out.println("--> CALCULATING BENEFIT");
            Object o = arch.getVariable("benefit");
            benefit = (o instanceof Integer ? 1.0*((int)o) : (double)o);
        }
        
        // Only Integer or Double lifecycle costs are read; any other type or a null value leaves
        // cost at 0.0.
        if(arch.getVariable("lifecycle-cost") instanceof Integer){
            cost = (int)arch.getVariable("lifecycle-cost");
        } else if (arch.getVariable("lifecycle-cost") instanceof Double){
            cost = (double)arch.getVariable("lifecycle-cost");
        }

        crowding_distance = 0.0d;
    }
    
    public Architecture getArch() {
        return arch;
    }
    
    public Double getBenefit() {
        return benefit;
    }
    
    public Double getCost() {
        return cost;
    }
    
    public HashMap<String, List<Element>> getAllElements() {
        return elements;
    }
    
    public Double getCrowdingDistance() {
        return crowding_distance;
    }
    
    public void setCrowdingDistance(Double crowd_distance) {
        this.crowding_distance = crowd_distance;
    }
    
    public String[] getKeys() {
        
        // Copies the keys in HashMap iteration order, which is unspecified.
        Object[] tmp = elements.keySet().toArray();
        String[] keys = new String[tmp.length];
        
        for (int i = 0; i < keys.length; i++) {
            keys[i] = (String) tmp[i];
        }
        return keys;
    }
    
    public List<Element> getModuleElements(String module) {
        
        // Keys are stored in upper case, so the module name matches regardless of case.
        module = module.toUpperCase();
        List<Element> el = elements.get(module);
        if (el != null) {
            return el;
        } else {
            
            String[] keys = elements.keySet().toArray(new String[0]);
            String str = "";
            for(String key : keys){
                str += ", "+key;
            }
            // Lists the available keys, each preceded by a comma, as in Try , MANIFEST, LINKS, and
            // then returns null.
            System.out.println("Module " + module + " not available. Try " + str);
            return null;
        }
    }
    
    public List<Element> getElements(String module, String template) {

        List<Element> els = new ArrayList();
        
        // The module must be present; the template is matched ignoring case, and matching elements
        // keep their order.
        List<Element> tmp = elements.get(module.toUpperCase());
        
        for (int i = 0; i < tmp.size(); i++) {
            if (tmp.get(i).getTemplate().equalsIgnoreCase(template)) {
                els.add(tmp.get(i));
            }
        }
        return els;
    }
    
    public boolean isEmpty(){
        
        return elements.isEmpty();
    }
    
    private 
    void saveManifestFacts(Resource res) throws Exception{
        
        ArrayList<Fact> tmp = new ArrayList();
        
        // Each query appends its facts in turn, so the element list follows this template order.
        tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::CONSTELLATION"));
        tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::SATELLITE"));
        tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::ANTENNA"));
        tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::PAYLOAD"));
        tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::GROUND-STATION"));
        tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::SERVICE"));
        tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::USER"));
        
        elements.put("MANIFEST", facts2elements(tmp));
    }
    
    private 
    void saveCapabilitiesFacts(Resource res) throws Exception{
        
        ArrayList<Fact> tmp = new ArrayList();
        
        tmp.addAll(res.getQueryBuilder().makeQuery("CAPABILITIES::REQUIREMENT"));
        tmp.addAll(res.getQueryBuilder().makeQuery("CAPABILITIES::CAPABILITY"));
        
        elements.put("CAPABILITIES", facts2elements(tmp));
    }
    
    private 
    void saveSatisfactionFacts(Resource res) throws Exception{
        ArrayList<Fact> tmp = new ArrayList();
        tmp.addAll(res.getQueryBuilder().makeQuery("SATISFACTION::USER"));
        tmp.addAll(res.getQueryBuilder().makeQuery("SATISFACTION::OBJECTIVE"));
        tmp.addAll(res.getQueryBuilder().makeQuery("SATISFACTION::STAKEHOLDER"));
        elements.put("SATISFACTION", facts2elements(tmp));
    }
    
    private
    void saveSchedulerFacts(Resource res) throws Exception{
        ArrayList<Fact> tmp = new ArrayList();
        tmp.addAll(res.getQueryBuilder().makeQuery("SCHEDULER::SCH-CONTACT"));
        tmp.addAll(res.getQueryBuilder().makeQuery("SCHEDULER::REQ-CONTACT"));
        elements.put("SCHEDULER", facts2elements(tmp));
    }
    
    private 
    void saveDemandFacts(Resource res) throws Exception{
        ArrayList<Fact> tmp = new ArrayList();
        tmp.addAll(res.getQueryBuilder().makeQuery("DEMAND::PAIR"));
        elements.put("DEMAND", facts2elements(tmp));
    }
    
    private 
    void saveLinksFacts(Resource res) throws Exception{
        ArrayList<Fact> tmp = new ArrayList();
        tmp.addAll(res.getQueryBuilder().makeQuery("LINKS::RF-LINK-BUDGET"));
        tmp.addAll(res.getQueryBuilder().makeQuery("LINKS::OPT-LINK-BUDGET"));
        elements.put("LINKS", facts2elements(tmp));
    }
    
    private 
    void saveSTKFacts(Resource res) throws Exception{
        ArrayList<Fact> tmp = new ArrayList();
        tmp.addAll(res.getQueryBuilder().makeQuery("STK::VISIBILITY-WINDOW"));
        tmp.addAll(res.getQueryBuilder().makeQuery("STK::EXPLANATION-WINDOW"));
        elements.put("STK", facts2elements(tmp));
    }
    
    /**
     * Each fact becomes one Element, in query order.
     */
    private 
    List facts2elements(List<Fact> facts) throws Exception{
        List els = new ArrayList();
        for(Fact f : facts){
            els.add(new Element(f));
        }
        return els;
    }
    
    public
    int dominates(Result r2){
        
        // Higher benefit and lower cost are better. Example: benefits 0.8 and 0.6 with costs 100
        // and 200 give x1 = 0.2 and x2 = -100, so this result dominates and 1 is returned. Equal
        // benefit and cost give 0, as does a trade-off where one measure is better and the other
        // worse.
        double x1 = this.getBenefit()-r2.getBenefit();
        double x2 = this.getCost()-r2.getCost();
        
        if(x1 >= 0 && x2 <= 0 && (x1 != 0 || x2 != 0)){
            return 1;
        } else if(x1 <= 0 && x2 >= 0 && (x1 != 0 || x2 != 0)){
            return -1;
        } else {
            return 0;
        }

    }

    public
    double distance(Result other){
        
        // cost is scaled down by 8000 before comparing
        double normBenefit = this.benefit;
        // Example: benefits 0.5 and 0.2 with costs 8000 and 0 give sqrt(0.3^2 + 1^2) = sqrt(1.09),
        // about 1.044.
        double normCost = this.cost / 8000.0d;
        double other_normBenefit = other.getBenefit();
        double other_normCost = other.getCost() / 8000.0d;
        return Math.sqrt(Math.pow(normBenefit - other_normBenefit,2.0d) + 
                    Math.pow(normCost - other_normCost,2.0d));
    }

    @Override
    public
    String toString(){
        
        return "Benefit = "+this.benefit+" || Cost = "+this.cost;
    }

    public 
    MLStructure toMATLABStructure(){
        
        int[] dim = new int[] {1,1};
        MLStructure ret = new MLStructure("Result", dim);
        
        // Scalars go through Variant, so doubles become 1x1 MATLAB double arrays.
        ret.setField("benefit",(new Variant(benefit)).toMATLABValue());
        ret.setField("cost",(new Variant(cost)).toMATLABValue());
        ret.setField("crowding_distance",(new Variant(crowding_distance)).toMATLABValue());
        ret.setField("architecture",arch.toMATLABStructure());
        
        for(String key : elements.keySet()){
            // Each module becomes a 1-by-n cell of Element structures, named after the module key
            // and added as a field of the same name.
            int[] dims = new int[]{1,elements.get(key).size()};
            MLCell structs = new MLCell(key, dims);
            int i = 0;
            for(Element el : elements.get(key)){
                structs.set(el.toMATLABStructure(), i++);
            }
            ret.setField(key,structs);
        }
        
        return ret;
    }

    public 
    void clearElements(){
        // Empties the shared element map in place, so a map obtained earlier through
        // getAllElements is emptied too.
        this.elements.clear();
    }
}
