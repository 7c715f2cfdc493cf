/*
 * Command-line entry point. It reads an XML configuration whose inputs element sets SCAN's own
 * static settings, the Params singleton and the search options by reflection. It then passes
 * numCPU to the evaluator's init, picks a search algorithm from tradespace_exploration_method,
 * runs the search and saves the result collection. The testing methods reuse the same
 * configuration reader and singletons either to evaluate one pseudo-random architecture or to run
 * a full-factorial search without saving.
 */
package scan;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import scan.elements.Architecture;
import scan.results.Result;
import scan.results.ResultCollection;
import scan.results.ResultManager;
import scan.search.FullFactorial;
import scan.search.FullFactorialOptions;
import scan.search.NSGAII;
import scan.search.NSGAIIOptions;
import scan.search.SearchOptions;
import scan.search.Test;
import scan.search.TestOptions;

public class SCAN {
    /**
     * Set only by generic entries in the configuration file; Params.getInstance reads these three
     * when it first builds its instance.
     */
    public static String path;
    public static String input_file;
    public static String stk_folder;
    public static SearchOptions search_ops;
    
    //Default values
    public static int numCPU = 1;
    public static String tradespace_exploration_method = "GA";
    public static boolean run_testing_function = false;
    
    public static void main(String[] args) {
        
        // When the testing flag is on, the configuration file is ignored and the program exits
        // with status 0 after one test evaluation.
        if (run_testing_function) {testing_wrapper(); System.exit(0);};
        if (args.length != 1) { // check number of arguments i.e. config file
            show_usage(); // show usage instructions
            System.exit(1);
            
        } else {
            
            try {
                String filename = args[0];
                parse_config_file(filename);
                // search_ops stays null when there is no tradespace_exploration_method entry or
                // its value is not exactly GA, Test or FullFactorial; a value of ga, for example,
                // ends the run here with status 1.
                if (search_ops == null) {System.err.println("Invalid search algorithm"); System.exit(1);}

                search_ops.initialize();
                
                // Create Resource pool
                System.out.println("Initializing the system...");
                System.out.println("Creating the resource pool to evaluate architectures...");
                ArchitectureEvaluator.getInstance().init(numCPU);
                
                // run based on solution type
                System.out.println("Searching the tradespace...");
                System.out.println(tradespace_exploration_method);
                
                // The algorithm is chosen from the static field, which the configuration sets only
                // when the method entry has type generic. The options object, however, comes from
                // the entry's value whatever its type, so with a non-generic entry this field
                // keeps its default GA.
                if(tradespace_exploration_method.equalsIgnoreCase("GA")) {
                    ArchTradespaceExplorer.getInstance().initialize(new NSGAII(search_ops));
                } else if (tradespace_exploration_method.equalsIgnoreCase("Test")) {
                    ArchTradespaceExplorer.getInstance().initialize(new Test(search_ops));
                } else if (tradespace_exploration_method.equalsIgnoreCase("FullFactorial")) {
                    ArchTradespaceExplorer.getInstance().initialize(new FullFactorial(search_ops));
                } else {System.err.println("Invalid search algorithm");}
                
                ResultCollection results = ArchTradespaceExplorer.getInstance().search();
                
                System.out.println("Saving the results...");
                ResultManager.getInstance().saveResultCollection(results);
                
                System.out.println("Simulation Ended!");
                // Exits with status 0 after saving. Any exception exits with status 1, including
                // configuration errors wrapped by parse_config_file.
                System.exit(0);  
                
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                System.exit(1);
            }
            
        }
        
    }
    
    /**
     * Generates three pseudo-random architectures and evaluates only the first through
     * EvaluatorWrapper, printing the returned values.
     */
    public static void testing_wrapper() {
        EvaluatorWrapper eval_wrapper = new EvaluatorWrapper();
        int N = 3;
        try{
            List<Architecture> population = ArchitectureGenerator.getInstance().generatePseudoRandomPopulation(N);
            System.out.println("--> POP SIZE: "+ population.size());
            Architecture test_arch = population.get(0);
            System.out.println(test_arch.toString());
            
            ArrayList<Double> results = eval_wrapper.evaluate(test_arch);
            System.out.println("--> RESULTS: "+results);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }

    /**
     * Needs the configuration file in args[0]. It sets up the evaluator and a full-factorial
     * explorer as main does, but instead of searching it resets the evaluator and evaluates the
     * first of ten pseudo-random architectures.
     */
    public static void testing_eval_function(String[] args) {
        try {
            System.out.println("--> RUNNING TEST EVAL FUNCTION");
            
            
            String filename = args[0];
            parse_config_file(filename);
            search_ops.initialize();
            
            //Create Resource pool
            ArchitectureEvaluator evaluator = ArchitectureEvaluator.getInstance();
            evaluator.init(numCPU);
            System.out.println("--> VALUE: "+Params.stk_path);
            
            //run based on solution type
            ArchTradespaceExplorer explorer = ArchTradespaceExplorer.getInstance();
            explorer.initialize(new FullFactorial(search_ops));
            explorer.resource.clear();
            
            Params.search_strategy.getSearchOptions().getPopulationSize();
            
            List<Architecture> population = ArchitectureGenerator.getInstance().generatePseudoRandomPopulation(10);
            System.out.println("--> POP SIZE: "+ population.size());
            Architecture test_arch = population.get(0);
            System.out.println(test_arch.toString());
            evaluator.reset();
            Result res = evaluator.evaluateArchitecture(test_arch);
            System.out.println(res.toString());
        } catch (Exception e) {e.printStackTrace();}    
    }
    
    
    /**
     * Unlike main, this does not call search_ops.initialize before building the FullFactorial
     * search, and the returned results are not saved.
     */
    public static void testing_function(String[] args) {
        try {
            System.out.println("--> RUNNING TESTING FUNCTION");

            
            String filename = args[0];
            parse_config_file(filename);
            
            //Create Resource pool
            ArchitectureEvaluator.getInstance().init(numCPU);
            
            //run based on solution type
            
            ArchTradespaceExplorer.getInstance().initialize(new FullFactorial(search_ops));

            System.out.println("--> SEARCHING THE TRADESPACE");
            ArchTradespaceExplorer.getInstance().search();

            
        } catch (Exception e) {e.printStackTrace();}
    }
    
    private static void show_usage() {
        System.out.println("usage: SCAN <properties_file_path> \n\n"
                + "\t The properties file has to be the first argument of SCAN \n"
                + "\t (ex.: SCAN \"C:\\myproperties.properties\"");
    }
    
    public static void parse_config_file(String filename) throws Exception {
        try {
            // XML Parsing
            File properties_file = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // These settings stop the parser from loading external entities and external DTDs, so
            // only the file's own content is read.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(properties_file);
            doc.getDocumentElement().normalize();
            
            // Read inputs file
            NodeList nodes = doc.getElementsByTagName("inputs").item(0).getChildNodes();
            
            Class<?> class_ob = null;
            Object o = null;
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String name = element.getNodeName();
                    String type = element.getAttribute("type");
                    // getAttribute returns an empty string for a missing attribute, so an entry
                    // without a type is skipped and one without a value writes an empty value.
                    String value = element.getAttribute("value");
                    
                    // check sub-class
                    if (name.equalsIgnoreCase("tradespace_exploration_method")) {
                        // The switch is case-sensitive and has no default, so an unknown value
                        // leaves search_ops unchanged.
                        switch(value){
                            case "GA":
                                search_ops = new NSGAIIOptions();
                                break;
                            case "Test":
                                search_ops = new TestOptions();
                                break;
                            case "FullFactorial":
                                search_ops = new FullFactorialOptions();
                                break;
                        }
                    }
                    
                    // Link instances of classes
                    if (type.equalsIgnoreCase("GA") && search_ops instanceof NSGAIIOptions) {
                        class_ob = search_ops.getClass();
                        o = search_ops;
                    } else if (type.equalsIgnoreCase("params")) {
                        // The first params entry builds the Params singleton from SCAN.path,
                        // input_file and stk_folder, so generic entries for those three must
                        // appear earlier in the file. Later params entries then overwrite its
                        // defaults without rebuilding it.
                        class_ob = Params.class;
                        o = Params.getInstance();
                    } else if (type.equalsIgnoreCase("generic")) {
                        class_ob = SCAN.class;
                        // For a static field, Field.set ignores the target object, so passing the
                        // class object here is enough.
                        o = SCAN.class;
                    } else {
                        continue;
                    }
                    
                    // Write values using Reflection
                    writeField(class_ob, o, name, value);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing field or a number that does not parse, is rethrown
            // with the file name and with the original exception as its cause.
            throw new Exception("Cannot read the properties file " + filename + ": " + e, e);
        }
    }
    
    private static void writeField(Class<?> class_ob, Object o, String fieldName, String value)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        // getField finds only public fields, by exact case-sensitive name; an unknown name throws
        // NoSuchFieldException.
        Field f = class_ob.getField(fieldName);
        Type type = f.getGenericType();
        if (type == int.class) {
            // Spaces are removed before numbers are parsed, so a value of 1 000 becomes 1000.
            f.set(o, Integer.parseInt(value.replace(" ", "")));
        } else if (type == float.class) {
            f.set(o, Float.parseFloat(value.replace(" ", "")));
        } else if (type == double.class) {
            f.set(o, Double.parseDouble(value.replace(" ", "")));
        } else if (type == boolean.class) {
            // Boolean.parseBoolean yields true only for true in any letter case; any other text,
            // including yes or 1, gives false.
            f.set(o, Boolean.parseBoolean(value.replace(" ", "")));
        } else {
            // The text between the first pair of double quotes is kept with its spaces, so "my
            // file.xls" becomes my file.xls, while unquoted text loses every space. Any field type
            // not matched above receives a String, so Field.set throws IllegalArgumentException
            // unless the field is a String.
            if (value.contains("\"")) {
                value = value.split("\"")[1];
            } else {
                value = value.replace(" ", "");
            }
            f.set(o, value);
        }
    }
}
