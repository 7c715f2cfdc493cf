/*
 * Holds the run's global settings as public static fields. The constructor builds every resource
 * file location under the root path: the Excel inputs, the Jess rule files, the simulation
 * databases and the log folder. It also sets simulation, cost and metric defaults, creates a
 * logger, and then registers itself as the shared instance. getInstance builds that instance
 * lazily from the path, input file and STK folder stored on SCAN, and SCAN's configuration reader
 * later overwrites single fields by reflection. Because the fields are static, each new
 * construction resets every field it assigns, whichever object is used to reach them.
 */
package scan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import scan.search.SearchStrategy;
import scan.utils.JessLogger;

public class Params implements Serializable{
    private static final long serialVersionUID = 410574376089796610L;

    //path: root where "clp", "logs" and "xls" folders are located
    //master_xls: name of excel file in "(root)/xls" that has the problem instance
    public Params(String path, String input_file, String stk_folder) {
        // Doubles every backslash: the regex matches one backslash and the replacement writes two,
        // so a root such as C:\scan is stored as C:\\scan. Only this static copy is escaped; the
        // file paths below are built from the unescaped parameter, as the two prints that follow
        // show.
        Params.path = path.replaceAll("\\\\","\\\\\\\\");
        String[] tmp = input_file.split("\\.");
        // The extension is taken only when the name has exactly one dot: inputs.xls gives xls,
        // while inputs or my.inputs.xls give the fallback INPUTS.
        Params.input_file_extension = (tmp.length == 2) ? tmp[1] : "INPUTS";
        matlab_path = "";
        // Escaped the same way as the root, but master_inputs_xls below is still built from the
        // raw argument.
        Params.input_file = input_file.replaceAll("\\\\","\\\\\\\\");
        
        System.out.println("--> path: " + Params.path);
        System.out.println("--> path: " + path);
        System.out.println("--> input_file: " + input_file);
        System.out.println("--> stk_folder: " + stk_folder);
        
        compute_perf = true;
        
        //SAVE FACTS results
        save_manifest_facts=true;
        save_basic_facts=true;
        save_scheduler_facts=true;
        save_stk_facts=false;
        
        //Excel files
        Params.master_inputs_xls = path+"/xls/"+input_file; //Input File
        Params.template_definition_xls = path+"/xls/templates.xls";
        Params.element_database_xls = path+"/xls/database4.xls";
        Params.attribute_inheritance_rules_xls = path+"/xls/attribute_inheritance_rules_xls.xls";
        Params.mission_analysis_database_xls = path+"/xls/mission_analysis_database_xls.xls";
        Params.value_aggregation_xls = path+"/xls/value_aggregation_xls.xls";
        // Requirement satisfaction data is read from the same workbook as the problem instance, so
        // both fields name one file.
        Params.requirement_satisfaction_xls = master_inputs_xls;
        
        //Log file directory
        Params.logger_path = path+"/logs/";
        // A failure to create the logger is only printed. logger then keeps its earlier value,
        // which is null if no Params was built before, and each Resource copies this field when it
        // is created.
        try {
            logger = new JessLogger(logger_path);
        } catch (Exception e){
            System.out.println(e.getMessage());
            e.printStackTrace();
        }   
        
        //Resource files
        //Rule files
        Params.module_definition_clp = path+"/clp/modules.clp";
        Params.template_definition_clp = path+"/clp/templates.clp";
        Params.jess_functions_clp = path+"/clp/functions.clp";
        Params.jess_queries_clp = path+"/clp/queries.clp";
        Params.enumeration_rules_clp = path+"/clp/enumeration_rules.clp";
        Params.manifest_rules_clp = path+"/clp/manifest_rules.clp";
        Params.database_completeness_clp = path+"/clp/database_completeness_rules.clp";
        Params.capability_rules_clp = path+"/clp/capability_rules.clp";
        Params.satisfaction_rules_clp = path+"/clp/satisfaction_rules2.clp";
        Params.demand_rules_clp = path+"/clp/demand_rules.clp";
        Params.cost_estimation_rules_clp = path+"/clp/cost_estimation_rules.clp";
        Params.mass_budget_rules_clp = path+"/clp/mass_budget_rules.clp";
        
        Params.sat_configuration_rules_clp = path+"/clp/sat_configuration_rules.clp";
        Params.launch_vehicle_selection_rules_clp = path+"/clp/launch_vehicle_selection_rules2.clp";
        Params.standard_bus_selection_rules_clp = path+"/clp/standard_bus_selection_rules.clp";
        Params.links_rules_clp = path+"/clp/links_rules3.clp";
        Params.antenna_design_algorithm_clp = path+"/clp/antenna_design_algorithm_rules.clp";
        Params.design_antennas_rules_clp = path+"/clp/design_antennas_rules.clp";
        Params.design_user_antennas_rules_clp = path+"/clp/design_user_antennas_rules.clp";
        Params.RF_spectrum_rules_clp = path+"/clp/RF_spectrum_rules_TDRS2.clp";
        Params.scheduler_rules_clp = path+"/clp/scheduler_rules10.clp";
        Params.paths_rules_clp = path+"/clp/paths_rules2.clp";
        Params.preprocess_paths_rules_clp = path+"/clp/preprocess_paths_rules3.clp";
        Params.orbit_rules_clp = path+"/clp/orbit_rules.clp";
        Params.payload_design_rules_clp = path+"/clp/payload_design_rules2.clp";
        Params.subsystem_mass_budget_rules_clp = path+"/clp/subsystem_mass_budget_rules.clp";
        Params.deltaV_budget_rules_clp = path+"/clp/deltaV_budget_rules.clp";
        Params.payload_cost_estimation_rules_clp = path+"/clp/payload_cost_estimation_rules.clp";
        Params.bus_cost_estimation_rules_clp = path+"/clp/bus_cost_estimation_rules.clp";
        Params.launch_cost_estimation_rules_clp = path+"/clp/launch_cost_estimation_rules.clp";
        Params.ops_cost_estimation_rules_clp = path+"/clp/ops_cost_estimation_rules.clp";
        Params.ground_cost_estimation_rules_clp = path+"/clp/ground_cost_estimation_rules.clp";
        Params.service_fees_estimation_rules_clp = path+"/clp/service_fees_estimation_rules.clp";
        Params.hard_constraints_clp = path+"/clp/hard_constraints.clp";
        
        Params.generic_enumerator_clp = path+"/clp/generic_enumerator.clp";
        Params.stk_enumeration_rules_clp = path+"/clp/stk_enumeration_rules.clp";
        Params.coverage_estimation_clp = path+"/clp/coverage_estimation_rules.clp";
        Params.assets_rules_clp = path+"/clp/assets_rules.clp";
        
        //DATABASE Dirs
        Params.simulations_path = path+"/sim/";
        Params.modulation_db = path+"/sim/ModulationsDB";
        Params.coverage_nn_path = path+"/sim/coverageNN/";
        // Built from coverage_nn_path, so it must be assigned after that field.
        Params.neural_networs_paths = coverage_nn_path+"nn_paths.txt";
        Params.coverage_ground_database = path+"/sim/coverage_ground_DB.csv";
        Params.coverage_space_database = path+"/sim/coverage_space_DB.csv";
        
        //STK Params
        nDays = 1;
        epoch = "1 Apr 2013";
        tStart = 0;
        // The simulation window is in seconds: one day gives tStop = 86400, and 1440 steps give
        // tStep = 60.0.
        tStop = nDays*86400;
        nStep = 1440;
        // The division is done on ints before widening to double, so any remainder is dropped:
        // tStop 86400 with nStep 7000 gives tStep 12.0 rather than about 12.34.
        tStep = (tStop-tStart)/nStep;
        
        //Max hops
        Params.max_hops = 3;
        
        CI = 0.85;
        
        //STK Folder
        Params.stk_path = path+"/sim/"+stk_folder.replaceAll("\\\\","\\\\\\\\");
        Params.facility_db = path+"/sim/stkFacility.fd";
        
        //Sub-satellite points, keyed by number of satellites
        subSatellitePoints = new HashMap<>();
        // The map is recreated just before it is filled, so each construction replaces the
        // previous table instead of adding to it.
        createSubSatellitePointValues();      
        
        //Learning factors
        Params.antennas_learning_factor = 1.0;
        Params.bus_learning_factor = 1.0;
        Params.payloads_learning_factor = 1.0;
        
        lifetime = 10;
        
        time_horizon = 29;
        
        replenishment = true;
        
        Params.hosted_payload_pricing_model = "ratio-based";
        Params.hosted_payload_bus = "B702MP";
        
        //Pareto optim metrics
        Params.pareto_metrics = new ArrayList<>();
        // pareto_metrics and pareto_metric_types are parallel lists: index 0 pairs lifecycle_cost
        // with SIB and index 1 pairs benefit with LIB, so both must keep the same length and
        // order.
        Params.pareto_metrics.add("lifecycle_cost");
        Params.pareto_metrics.add("benefit");

        Params.pareto_metric_types = new ArrayList<>();
        Params.pareto_metric_types.add("SIB");
        Params.pareto_metric_types.add("LIB");
        
        //Utility Metrics
        Params.util_metrics = new ArrayList<>();
        Params.util_metrics.add("lifecycle_cost");
        Params.util_metrics.add("benefit");
        
        Params.util_metric_types = new ArrayList<>();
        Params.util_metric_types.add("SIB");
        Params.util_metric_types.add("LIB");
        
        Params.util_metric_weights = new ArrayList<>();
        // The weights line up by index with util_metrics and util_metric_types; the two entries of
        // 0.5 add up to 1.0.
        Params.util_metric_weights.add(0.5);
        Params.util_metric_weights.add(0.5);
        
        //Testing
        TEST = true;
        
        //Debug schedule parameters
        Params.DEBUG_SCHEDULE = false;
        
        Params.WATCH = false;
        
        //Debug verbosity
        Params.TALK = false;
        
        Params.MEMORY_SAVE = false;
        
        Params.WHO = "NO";
        
        // No search strategy is chosen here; the field stays null until other code assigns it.
        Params.search_strategy = null;
        Params.path_save_results = path+"/results";
        
        Params.extra_outputs = new ArrayList<>();
        Params.extra_outputs.add("payload-cost");
        Params.extra_outputs.add("bus-cost");
        
        Params.result_type = "Matlab";
        // Because this assignment comes last, getInstance returns the most recently constructed
        // Params, even one created directly with new.
        instance = this;
    }
    
    //Without an stk_folder
    public Params(String path, String master_xls){
        this(path,master_xls,"");
    }

    /**
     * Fills the table with one list for each key from 1 to 5, and each list holds as many values
     * as its key. Looking up any other key gets null from the map.
     */
    private void createSubSatellitePointValues() {
        List<Double> ssp1 = new ArrayList<>();
        ssp1.add(-90.0);
        subSatellitePoints.put(1,ssp1);
        
        List<Double> ssp2 = new ArrayList<>();
        ssp2.add(-90.0);
        ssp2.add(+90.0);
        subSatellitePoints.put(2,ssp2);
        
        List<Double> ssp3 = new ArrayList<>();
        ssp3.add(-120.0);
        ssp3.add(-30.0);
        ssp3.add(+90.0);
        subSatellitePoints.put(3,ssp3);
        
        List<Double> ssp4 = new ArrayList<>();
        ssp4.add(-120.0);
        ssp4.add(-40.0);
        ssp4.add(+90.0);
        ssp4.add(+180.0);
        subSatellitePoints.put(4,ssp4);
        
        List<Double> ssp5 = new ArrayList<>();
        ssp5.add(-120.0);
        ssp5.add(-40.0);
        ssp5.add(+180.0);
        ssp5.add(+90.0);
        ssp5.add(+25.0);
        subSatellitePoints.put(5,ssp5);
    }
    
    
    private static Params instance;
    /**
     * On first use the instance is built from SCAN.path, SCAN.input_file and SCAN.stk_folder, so
     * those must be set first; a null path or folder makes the constructor throw
     * NullPointerException. Later calls return the stored object without rebuilding it.
     */
    public static Params getInstance(){
        if (instance == null){
            instance = new Params(SCAN.path,SCAN.input_file, SCAN.stk_folder);
        } 
        return instance;
    }
    
    /**
     * Replaces only the root, and without escaping; the file paths derived from it in the
     * constructor keep their old values.
     */
    public void setPath(String path){
        Params.path = path;
    }
    
    public void setTalk(boolean talk){
        TALK = talk;
    }
    
    //Fields
    public static String input_file;
    public static String input_file_extension;
    
    public static boolean compute_perf;
    
    //SAVE FACTS results
    public static boolean save_scheduler_facts;
    public static boolean save_stk_facts;
    public static boolean save_basic_facts;
    public static boolean save_manifest_facts;
    
    public static String path;
    public static String master_inputs_xls;
    public static String template_definition_xls;
    public static String element_database_xls;
    public static String attribute_inheritance_rules_xls;
    public static String mission_analysis_database_xls;
    public static String value_aggregation_xls;
    public static String requirement_satisfaction_xls;
    public static String logger_path;
    public static JessLogger logger;
    
    
    
    public static String module_definition_clp;
    public static String template_definition_clp;
    public static String jess_functions_clp;
    public static String jess_queries_clp;
    public static String enumeration_rules_clp;
    public static String manifest_rules_clp;
    public static String database_completeness_clp;
    public static String capability_rules_clp;
    public static String satisfaction_rules_clp;
    public static String demand_rules_clp;
    public static String cost_estimation_rules_clp;
    public static String mass_budget_rules_clp;
    public static String sat_configuration_rules_clp;
    public static String launch_vehicle_selection_rules_clp;
    public static String standard_bus_selection_rules_clp;
    public static String links_rules_clp;
    public static String design_antennas_rules_clp;
    public static String design_user_antennas_rules_clp;
    public static String antenna_design_algorithm_clp;
    public static String RF_spectrum_rules_clp;
    public static String scheduler_rules_clp;
    public static String paths_rules_clp;
    public static String preprocess_paths_rules_clp;
    public static String orbit_rules_clp;
    public static String payload_design_rules_clp;
    public static String subsystem_mass_budget_rules_clp;
    public static String deltaV_budget_rules_clp;
    public static String payload_cost_estimation_rules_clp;
    public static String bus_cost_estimation_rules_clp;
    public static String launch_cost_estimation_rules_clp;
    public static String ops_cost_estimation_rules_clp;
    public static String ground_cost_estimation_rules_clp;
    public static String service_fees_estimation_rules_clp;
    public static String hard_constraints_clp;
    
    public static String generic_enumerator_clp;
    public static String stk_enumeration_rules_clp;
    public static String coverage_estimation_clp;
    public static String assets_rules_clp;
    
    public static String simulations_path;
    public static String coverage_nn_path;
    public static String neural_networs_paths;
    public static String modulation_db;
    public static String coverage_ground_database;
    public static String coverage_space_database;
    
    public static String facility_db;
    
    //STK
    public static int conid;
    public static int nDays;
    public static String epoch;
    public static int tStart;
    public static int tStop;
    public static int nStep;
    public static double tStep;
    public static int max_hops;
    public static double CI;
    public static String stk_path;
    public static int cons;
    public static int users;
    public static int gs;
    public static int mat;
    public static HashMap<Integer,List<Double>> subSatellitePoints;
    
    //Learning Factors
    public static double antennas_learning_factor;
    public static double bus_learning_factor;
    public static double payloads_learning_factor;
    
    //Lifetime & time-horizon
    public static int lifetime;
    public static int time_horizon;
    
    //Replenishment
    public static boolean replenishment;
    
    public static String hosted_payload_pricing_model;
    public static String hosted_payload_bus;
    
    //Metrics for MOO
    public static List<String> pareto_metrics;
    public static List<String> pareto_metric_types;
    /**
     * The two ranking fields are not set by the constructor and hold 0 until configured.
     */
    public static int pareto_ranking_depth;
    public static int pareto_ranking_threshold;
    
    //Utility Metrics/Constraints
    public static List<String> util_metrics;
    public static List<String> util_metric_types;
    public static List<Double> util_metric_weights;
    
    //Debug Schedule parameters
    public static boolean TEST;
    public static boolean DEBUG_SCHEDULE;
    public static boolean WATCH;
    public static boolean TALK;
    public static boolean MEMORY_SAVE;
    /**
     * Not assigned by the constructor, so it stays false unless configured.
     */
    public static boolean PREPROCESS_PATHS;
    
    public static String WHO;
    
    public static SearchStrategy search_strategy;
    public static String path_save_results;
    public static List<String> extra_outputs;
    
    
    public static String matlab_path;
    public static String result_type;
    /**
     * Left null by the constructor; it only gets a value if it is configured.
     */
    public static String decision_names; 
}
