/*
 * Builds a Jess rule engine for an evaluation run and fills it with everything the rules need.
 * initializeRete first defines globals from Params and loads modules, templates (from a template
 * workbook), functions, queries and database facts (from an element workbook). It then batches the
 * rule files and loads the run's inputs, either from a master workbook or from an XML file. Last,
 * it generates inheritance rules, runs the DATABASE and DATABASE-CHECK modules, and writes
 * launch-vehicle functions from the LAUNCH-VEHICLE facts that result. Most helpers build Jess
 * source text and pass it to eval, so templates must exist before any deffacts or rule that names
 * them. Every failure is rethrown as an unchecked IllegalStateException.
 */
package scan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jess.Context;
import jess.Deftemplate;
import jess.Fact;
import jess.JessException;
import jess.RU;
import jess.Rete;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import scan.utils.QueryBuilder;

public class Jess {
	
	/**
	 * Created on the first getInstance call and then returned to every later caller.
	 */
	private static Jess instance = null;
	
	private Jess() {}
	
	public static Jess getInstance() {
		if (instance == null) {
			instance = new Jess();
		}
		return instance;
	}
	
	/**
	 * Writes the engine's binary state to Params.path, adding ".rt" to the name. loadRete adds no
	 * extension, so a name given to it must already end in ".rt".
	 */
	public void saveRete(Rete r,String fileName) {
		fileName = Params.path+"/"+fileName+".rt";
		try (FileOutputStream os = new FileOutputStream(fileName)) {
			r.bsave(os);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	public void loadRete(Rete r,String fileName) {
		fileName = Params.path+"/"+fileName;
		try (FileInputStream is = new FileInputStream(fileName)) {
			r.bload(is);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	public void initializeRete(Rete r, QueryBuilder qb) {
		try {
			System.out.println("--> INIT RETE: "+Params.path);
			// In this regex call both the pattern and the replacement are escaped, so each
			// backslash becomes two. For example, C:\data becomes C:\\data, which keeps the path
			// intact inside the Jess string literal below.
			String tmp = Params.path.replaceAll("\\\\","\\\\\\\\");
			System.out.println(tmp);
			r.eval("(defglobal ?*app_path* = \""+tmp+"\")");
			
			r.eval("(defglobal ?*call_count* = 0)");
			// lifetime and time-horizon are written unquoted and so are read as numbers, while the
			// globals below are wrapped in quotes and become Jess strings.
			r.eval("(defglobal ?*lifetime* = "+Params.lifetime+")");
			r.eval("(defglobal ?*time-horizon* = "+Params.time_horizon+")");
			r.eval("(defglobal ?*replenishment* = \""+Params.replenishment+"\")");
			r.eval("(defglobal ?*stk_path* = \""+Params.stk_path.replace("\\","\\\\")+"\")");
			r.eval("(defglobal ?*clp_path* = \""+(Params.path+"/clp").replace("\\","\\\\")+"\")");
			r.eval("(defglobal ?*antenna-learning-factor* = \""+Params.antennas_learning_factor+"\")");
			r.eval("(defglobal ?*payload-learning-factor* = \""+Params.payloads_learning_factor+"\")");
			r.eval("(defglobal ?*hosted-payload-pricing-model* = \""+Params.hosted_payload_pricing_model+"\")");
			r.eval("(defglobal ?*hosted-payload-bus* = \""+Params.hosted_payload_bus+"\")");
			r.eval("(defglobal ?*bus-learning-factor* = \""+Params.bus_learning_factor+"\")");
			
			
			r.reset();
			
			//Load spreadsheets
			Workbook templates_xls = Workbook.getWorkbook(new File(Params.template_definition_xls));
			
			//Load deftemplates and modules
			loadModules(r);
			loadTemplates(r,templates_xls);
			loadFunctions(r);
			loadQueries(r);
			// The element workbook supplies the DATABASE deffacts; each loader reads one named
			// sheet of it.
			Workbook database_xls = Workbook.getWorkbook(new File(Params.element_database_xls));
			
			//Load databases
			load_standard_bus_database(r, database_xls);
			load_launch_vehicle_database(r, database_xls);
			load_user_database(r, database_xls);
			load_ground_stations_database(r, database_xls);
			load_antennas_database(r, database_xls);
			load_payload_database(r, database_xls);
			load_satellite_database(r, database_xls);
			// Reads the "Assets" sheet of the element workbook; the inputs branch below defines a
			// deffacts with this same name again from the inputs workbook.
			load_asset_facts(r, database_xls);
			load_orbit_database(r, database_xls);
			
			//load rules
			r.batch(Params.generic_enumerator_clp);
			r.batch(Params.database_completeness_clp);
			r.batch(Params.manifest_rules_clp);
			r.batch(Params.links_rules_clp);
			r.batch(Params.scheduler_rules_clp);
			r.batch(Params.antenna_design_algorithm_clp);
			r.batch(Params.design_antennas_rules_clp);
			r.batch(Params.design_user_antennas_rules_clp);
			r.batch(Params.RF_spectrum_rules_clp);
			r.batch(Params.paths_rules_clp);
			r.batch(Params.preprocess_paths_rules_clp);
			r.batch(Params.mass_budget_rules_clp);
			r.batch(Params.sat_configuration_rules_clp);
			r.batch(Params.cost_estimation_rules_clp);
			r.batch(Params.demand_rules_clp);
			r.batch(Params.capability_rules_clp);
			r.batch(Params.satisfaction_rules_clp);
			r.batch(Params.enumeration_rules_clp);
			r.batch(Params.orbit_rules_clp);
			r.batch(Params.payload_design_rules_clp);
			r.batch(Params.subsystem_mass_budget_rules_clp);
			r.batch(Params.deltaV_budget_rules_clp);
			r.batch(Params.payload_cost_estimation_rules_clp);
			r.batch(Params.bus_cost_estimation_rules_clp);
			r.batch(Params.launch_cost_estimation_rules_clp);
			r.batch(Params.ops_cost_estimation_rules_clp);
			r.batch(Params.ground_cost_estimation_rules_clp);
			r.batch(Params.service_fees_estimation_rules_clp);
			r.batch(Params.hard_constraints_clp);
			r.batch(Params.coverage_estimation_clp);
			r.batch(Params.assets_rules_clp);
			
			//Load facts
			if(!Params.input_file_extension.equalsIgnoreCase("INPUTS")){

				Workbook inputs_xls = Workbook.getWorkbook(new File(Params.master_inputs_xls));
				load_architecture_facts(r,inputs_xls);
				load_decision_facts(r,inputs_xls);
				
				load_ground_stations_manifest(r,inputs_xls);
				load_antennas_manifest(r,inputs_xls);
				load_user_manifest(r,inputs_xls);
				load_services_manifest(r,inputs_xls);
				load_stakeholder_manifest(r,inputs_xls);
				load_objectives_manifest(r,inputs_xls);
				load_launch_vehicle_manifest(r,inputs_xls);

				load_capability_facts(r,inputs_xls);
				// Relies on DATABASE::USER facts, which load_satisfaction_facts asserts itself by
				// resetting and running the DATABASE modules.
				load_satisfaction_facts(r,qb);
				
				load_asset_facts(r, inputs_xls);
				
			} else {
				String filepath = Params.path+"/"+Params.input_file+"."+Params.input_file_extension;
				filepath = filepath.replace("\\", "\\\\");
				
				// Creates one MAIN deffacts from the XML file's elements in place of the workbook
				// manifests.
				createDeffacts_XML(filepath,r);
			}
			
			// Generated only after every deftemplate is defined, because it walks the full
			// template list.
			load_attribute_inheritance_rules(r);
			
			// reset asserts all deffacts defined so far; the two focused runs fire only the
			// DATABASE rules and then the DATABASE-CHECK rules.
			r.reset();
			r.setFocus("DATABASE");
			r.run();
			r.setFocus("DATABASE-CHECK");
			r.run();
			// Needs the LAUNCH-VEHICLE facts produced by the runs above, since their values are
			// written into generated code.
			load_launch_vehicle_selection_rules(r,qb);
            
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Returns the name slot of each ENUMERATION::DECISION fact, in the order the query returns
	 * them.
	 */
	private static List<String> get_decision_names(Rete r, QueryBuilder qb) throws JessException {
		List<String> dec_names = new ArrayList<>();
		List<Fact> tmp = qb.makeQuery("ENUMERATION::DECISION");
		for (Fact f : tmp) {
			dec_names.add(f.getSlotValue("name").stringValue(r.getGlobalContext()));
		}
		return dec_names; 
	}

	/**
	 * Reads each DATABASE::LAUNCH-VEHICLE fact into parallel arrays indexed by the fact's position
	 * i. It then writes those values as literals into one rule and several deffunctions, and
	 * finally batches the launch-vehicle selection rule file that calls them.
	 */
	private void load_launch_vehicle_selection_rules(Rete r,QueryBuilder qb) throws JessException {
		
		//Create application specific rules related to launch vehicles
		List<Fact> facts = qb.makeQuery("DATABASE::LAUNCH-VEHICLE");
		String[] ids = new String[facts.size()];
		double[] diameters = new double[facts.size()];
		double[] heights = new double[facts.size()];
		double[] costs = new double[facts.size()];
		// One coefficient array per vehicle for each orbit type, added in the same order as ids.
		List<double[]> payloadLEOPolar = new ArrayList<>();
		List<double[]> payloadLEOEquat = new ArrayList<>();
		List<double[]> payloadSSO = new ArrayList<>();
		List<double[]> payloadMEO = new ArrayList<>();
		List<double[]> payloadGEO = new ArrayList<>();
		List<double[]> payloadHEO = new ArrayList<>();
		Context c = r.getGlobalContext();
		
		try {
			for (int i=0;i<facts.size();i++) {
				ids[i] = facts.get(i).getSlotValue("id").stringValue(c);
				diameters[i] = facts.get(i).getSlotValue("diameter").floatValue(c);
				heights[i] = facts.get(i).getSlotValue("height").floatValue(c);
				costs[i] = facts.get(i).getSlotValue("cost").floatValue(c);
				// Each payload slot is a multislot; its numbers are copied one by one into a
				// double array of the same length.
				int N = facts.get(i).getSlotValue("payload-LEO-polar").listValue(c).size();
				double[] tmp = new double[N];
				for (int j=0;j<N;j++) {
					tmp[j] = facts.get(i).getSlotValue("payload-LEO-polar").listValue(c).get(j).floatValue(c);
				}
				payloadLEOPolar.add(tmp);
				
				N = facts.get(i).getSlotValue("payload-LEO-equat").listValue(c).size();
				tmp = new double[N];
				for (int j=0;j<N;j++) {
					tmp[j] = facts.get(i).getSlotValue("payload-LEO-equat").listValue(c).get(j).floatValue(c);
				}
				payloadLEOEquat.add(tmp);
				
				N = facts.get(i).getSlotValue("payload-SSO").listValue(c).size();
				tmp = new double[N];
				for (int j=0;j<N;j++) {
					tmp[j] = facts.get(i).getSlotValue("payload-SSO").listValue(c).get(j).floatValue(c);
				}
				payloadSSO.add(tmp);
				
				N = facts.get(i).getSlotValue("payload-MEO").listValue(c).size();
				tmp = new double[N];
				for (int j=0;j<N;j++) {
					tmp[j] = facts.get(i).getSlotValue("payload-MEO").listValue(c).get(j).floatValue(c);
				}
				payloadMEO.add(tmp);
				
				N = facts.get(i).getSlotValue("payload-GEO").listValue(c).size();
				tmp = new double[N];
				for (int j=0;j<N;j++) {
					tmp[j] = facts.get(i).getSlotValue("payload-GEO").listValue(c).get(j).floatValue(c);
				}
				payloadGEO.add(tmp);
				
				N = facts.get(i).getSlotValue("payload-HEO").listValue(c).size();
				tmp = new double[N];
				for (int j=0;j<N;j++) {
					tmp[j] = facts.get(i).getSlotValue("payload-HEO").listValue(c).get(j).floatValue(c);
				}
				payloadHEO.add(tmp);
			}
			
			// With salience 20, for each constellation whose launch-vehicle is nil, one copy is
			// made per known vehicle id and then the original is retracted. Ids A and B give two
			// constellations, one per vehicle.
			String call = "(defrule LV-SELECTION::assert-all-possible-lvs "+
					"(declare (salience 20)) ?orig <- (MANIFEST::CONSTELLATION "+
					"(launch-vehicle nil)) => "+
					"(foreach ?lv "+createJessList(ids)+" "+
					"(duplicate ?orig (launch-vehicle ?lv))) "+
					"(retract ?orig))";
			r.eval(call);

			// create get-launch-cost
			call = "(deffunction get-launch-cost (?lv) "+
					"(if (eq ?lv "+ids[0]+") then (return "+costs[0]+" ) ";
			for (int i=1;i<facts.size();i++) {
				call += "elif (eq ?lv "+ids[i]+" ) then (return "+costs[i]+" )";
			}
			call += " else (return 500)))";
			r.eval(call);
			
			// For the matching vehicle, returns the first coefficient list whose test holds. LEO
			// needs inclination polar or 90 for the polar list, or equat or 0 for the equatorial
			// list. SSO, GEO, MEO and HEO match on type alone.
			call = "(deffunction get-perf-coeffs-lv (?lv ?typ ?inc) ";
			for (int i=0;i < facts.size();i++) {
				String addCall = "(if (eq ?lv "+ids[i]+") then ";
				addCall += " (if (and (eq ?typ LEO) (or (eq ?inc polar) (eq ?inc 90))) then (return "+createJessList(payloadLEOPolar.get(i))+"))";//LEO
				addCall += " (if (and (eq ?typ SSO)             ) then (return "+createJessList(payloadSSO.get(i))+"))";//SSO
				addCall += " (if (and (eq ?typ LEO) (or (eq ?inc equat) (eq ?inc 0))) then (return "+createJessList(payloadLEOEquat.get(i))+"))";
				addCall += " (if  (eq ?typ GEO) then (return "+createJessList(payloadGEO.get(i))+"))";
				addCall += " (if  (eq ?typ MEO) then (return "+createJessList(payloadMEO.get(i))+"))";
				addCall += " (if  (eq ?typ HEO) then (return "+createJessList(payloadHEO.get(i))+"))";
				addCall += ") ";
				call += addCall;
			}
			call += ") ";
			r.eval(call);
			
			// Defines one function per vehicle: it subtracts 6378 from ?a and returns the dot
			// product of the coefficients with (1 h h²). For example, coefficients (1000 -2 0.001)
			// and ?a = 6878 give h = 500 and 1000 − 1000 + 250 = 250.
			for (int i=0;i<ids.length;i++) {
				call = "(deffunction get-performance-"+ids[i]+" (?type ?a ?i) "+
						"(bind ?coeffs (get-perf-coeffs-lv "+ids[i]+" ?type ?i))"+
						"(bind ?h (- ?a 6378))"+
						"(bind ?perf (dot-product$ ?coeffs (create$ 1 ?h (** ?h 2))))"+
						"(return ?perf))";
				r.eval(call);
			}

			// Dispatches on the vehicle id to its get-performance-<id> function and passes the
			// third argument on as ?a; an unknown id returns 0.0.
			call = "(deffunction get-performance (?lv ?type ?h ?i) ";
			call += "(if (eq ?lv "+ids[0]+") then (get-performance-"+ids[0]+" ?type ?h ?i)";
			for (int i=1;i<ids.length;i++) {
				call += " elif (eq ?lv "+ids[i]+") then (get-performance-"+ids[i]+" ?type ?h ?i)";
			}
			call += " else (return 0.0)))";
			r.eval(call);

			// Returns the fairing as (diameter height) for a known id and (0 0) otherwise.
			call = "(deffunction get-launch-fairing-dimensions (?lv)  " +
					"(if (eq ?lv "+ids[0]+") then (return (create$ " + diameters[0] + " "+heights[0]+")) ";
			for (int i=1;i<ids.length;i++) {
				call += "elif (eq ?lv "+ids[i]+" ) then (return (create$ " + diameters[i]+ " "+heights[i]+")) ";
			}
			call += " else (return (create$ 0 0))))";
			r.eval(call);
			
			// Batched last because its rules call the functions generated above.
			r.batch(Params.launch_vehicle_selection_rules_clp);
			
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * For each DATABASE template except ARCHITECTURE, ORBIT and names starting with '_', writes
	 * one rule per slot. The rule copies the value from the DATABASE fact whose id equals the
	 * MANIFEST fact's copy-from, but only into an empty slot. The rule text names MANIFEST::<name>
	 * with a copy-from slot, so such a template must exist.
	 */
	private void load_attribute_inheritance_rules(Rete r) {
		try{

			Iterator it = r.listDeftemplates();
			while (it.hasNext()) {
				Deftemplate template = (Deftemplate) it.next();
				String module = template.getModule();
				String name = template.getBaseName();
				if(!name.equalsIgnoreCase("ARCHITECTURE") && module.equalsIgnoreCase("DATABASE") && !name.equalsIgnoreCase("ORBIT") && name.charAt(0)!='_'){

					String[] slot_names = template.getSlotNames();
					for(String slot : slot_names){
						// The satellites slot of CONSTELLATION gets no inheritance rule.
						if((name.equalsIgnoreCase("CONSTELLATION") && slot.equalsIgnoreCase("satellites")) ){
							continue;
						}
						String call;
						// A single slot inherits only when the database value is not nil and the
						// manifest value is nil. A multislot inherits the whole list when the
						// manifest list has length 0.
						if(template.getSlotType(slot) == RU.SLOT){
							call = "(defrule ATTRIBUTE-INHERITANCE::inherit-"+slot+"-from-"+name+" (DATABASE::"+name+" (id ?id) ("+slot+" ?val&~nil)) ?f <- (MANIFEST::"+name+" (copy-from ?id) ("+slot+" nil)) => (modify ?f ("+slot+" ?val)))";
						}
						else{
							call = "(defrule ATTRIBUTE-INHERITANCE::inherit-"+slot+"-from-"+name+" (DATABASE::"+name+" (id ?id) ("+slot+" $?val)) ?f <- (MANIFEST::"+name+" (copy-from ?id) ("+slot+" $?p)) (test (eq (length$ $?p) 0) ) => (modify ?f ("+slot+" $?val)))";
						}
						r.eval(call);
					}

				}
			}
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Resets the engine and runs DATABASE and DATABASE-CHECK so that database facts are asserted
	 * before get-user-service-weights# is evaluated for each row. Reads the "Requirements" sheet,
	 * row 0 being the header, with columns user, service, FOM, thresholds, scores and type. Each
	 * row adds one CAPABILITY fact and one REQUIREMENT fact carrying the same fields, built as two
	 * deffacts.
	 */
	private void load_capability_facts(Rete r, Workbook xls) {
		try{
			
			r.reset();
			r.setFocus("DATABASE");
			r.run();
			r.setFocus("DATABASE-CHECK");
			r.run();
			
			Sheet s = xls.getSheet("Requirements");
			String call1 = "(deffacts CAPABILITIES::capabilities-facts ";
			String call2 = "(deffacts CAPABILITIES::requirement-facts ";

			for(int i=1;i < s.getRows();i++){ // skip the title
				String user = s.getCell(0,i).getContents();
				String service = s.getCell(1,i).getContents();
				String FOM = s.getCell(2,i).getContents();
				// Thresholds and scores cells must be bracketed, comma-separated text such as
				// [1,2,3], because createJessList drops the first and last characters.
				String thres = createJessList(s.getCell(3,i).getContents());
				String scores = createJessList((s.getCell(4,i)).getContents());
				String type = s.getCell(5,i).getContents();
				String ser_wei = r.eval("(get-user-service-weights# "+user+")").listValue(r.getGlobalContext()).toString();

				call1 += "(CAPABILITIES::CAPABILITY (service-id "+service+") (service-weight (create$ "+ser_wei+")) (user-id "+user+") (FOM-name "+FOM+") (FOM-type "+type+") (FOM-value nil)) ";
				call2 += "(CAPABILITIES::REQUIREMENT (service-id "+service+") (service-weight (create$ "+ser_wei+")) (user-id "+user+") (FOM-name "+FOM+") (FOM-type "+type+") (FOM-value nil) (thresholds "+thres+") (scores "+scores+") (satisfaction nil)) ";

			}
			call1 += ")";
			call2 += ")";
			r.eval(call1);
			r.eval(call2);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Resets and runs the DATABASE modules, then queries every DATABASE::USER fact and writes one
	 * SATISFACTION::USER fact per user into a single deffacts.
	 */
	private void load_satisfaction_facts(Rete r, QueryBuilder qb) {
		try {

			
			r.reset();
			r.setFocus("DATABASE");
			r.run();
			r.setFocus("DATABASE-CHECK");
			r.run();
			
			String call = "(deffacts SATISFACTION::user-satisfaction-facts ";
			
			
			
			List<Fact> facts = qb.makeQuery("DATABASE::USER");
			for (int i=0;i<facts.size();i++) {
				String id = facts.get(i).getSlotValue("id").toString();
				String se = facts.get(i).getSlotValue("services").toString();
				String sw = facts.get(i).getSlotValue("services-weight").toString();
				String at = facts.get(i).getSlotValue("attributes-weight").toString();
				String ss = "";
				// Writes one -1 per service, counting services as the spaces in the printed value
				// plus one. "s1 s2 s3" has two spaces and gives -1 -1 -1, and an empty value still
				// gives a single -1.
				for (int j=0;j<se.length();j++) {
					if (se.charAt(j) == ' ') {
						ss += "-1 ";
					}
				}
				ss += "-1";
				call += "(SATISFACTION::USER (id "+id+") (weight nil) (parent nil) (services-id (create$ "+se+")) (services-weight (create$ "+sw+")) (attributes-weight (create$ "+at+")) (services-satisfaction (create$ " + ss.trim() +")) (satisfaction nil)) ";
				
			}
			
			
			call +=")";
			r.eval(call);
			

		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The reference architecture is one fact built from column 2 of the "Architecture" sheet.
	 */
	private void load_architecture_facts(Rete r, Workbook xls)  {
		Sheet s = xls.getSheet("Architecture");
		createArchitectureFact(r,"Reference-architecture","MANIFEST","ARCHITECTURE",s);
	}

	private void load_decision_facts(Rete r, Workbook xls)  throws Exception {
		Sheet s = xls.getSheet("Decisions");
		createDeffacts(r,"Architectural-decisions","ENUMERATION","DECISION",s);
	}
	
	/**
	 * The manifest loaders read the inputs workbook; their deffacts names differ from the database
	 * loaders' names (for example, the "2" suffix), so both sets can be defined side by side.
	 */
	private void load_ground_stations_manifest(Rete r,Workbook xls) {
		Sheet s = xls.getSheet("Ground Stations");
		createDeffacts(r,"Ground-station-database2","DATABASE","GROUND-STATION",s);
	}

	private void load_asset_facts(Rete r, Workbook xls) {
		Sheet s = xls.getSheet("Assets");
		createDeffacts(r,"Assets-group-facts","ASSETS","GROUP",s);
	}
	
	private void load_antennas_manifest(Rete r, Workbook xls) {
		Sheet s = xls.getSheet("Antennas");
		createDeffacts(r,"Antennas-database2","DATABASE","ANTENNA",s);
	}
	
	private void load_user_manifest(Rete r,Workbook xls) {
		Sheet s = xls.getSheet("Users");
		createDeffacts(r,"User-database2","DATABASE","USER",s);
	}

	private void load_services_manifest(Rete r,Workbook xls) {
		Sheet s = xls.getSheet("Services");
		createDeffacts(r,"Services-database","DATABASE","SERVICE",s);
	}

	private void load_stakeholder_manifest(Rete r, Workbook xls) {
		Sheet s = xls.getSheet("Stakeholders");
		createDeffacts(r,"Stakeholders-database","SATISFACTION","STAKEHOLDER",s);
	}

	private void load_objectives_manifest(Rete r, Workbook xls) {
		Sheet s = xls.getSheet("Objectives");
		createDeffacts(r,"Objectives-database","SATISFACTION","OBJECTIVE",s);
	}

	private void load_launch_vehicle_manifest(Rete r, Workbook xls)  {
		Sheet s = xls.getSheet("Launch vehicles");
		createDeffacts(r,"Launch-vehicles-manifest","DATABASE","LAUNCH-VEHICLE",s);
	}

	/**
	 * The database loaders read the element workbook, whose sheet names use underscores in some
	 * places ("Launch_vehicles", "Ground_Stations") where the inputs workbook uses spaces.
	 */
	private void load_standard_bus_database(Rete r,Workbook xls)  {
		Sheet s = xls.getSheet("Standard buses");
		createDeffacts(r,"Standard-bus-database","DATABASE","STANDARD-BUS",s);
	}
	private void load_launch_vehicle_database(Rete r,Workbook xls)  {
		Sheet s = xls.getSheet("Launch_vehicles");
		createDeffacts(r,"Launch-vehicle-database","DATABASE","LAUNCH-VEHICLE",s);
	}
	private void load_user_database(Rete r,Workbook xls)  {
		Sheet s = xls.getSheet("Users");
		createDeffacts(r,"User-database","DATABASE","USER",s);
	}
	private void load_ground_stations_database(Rete r,Workbook xls)  {
		Sheet s = xls.getSheet("Ground_Stations");
		createDeffacts(r,"Ground-station-database","DATABASE","GROUND-STATION",s);
	}
	private void load_antennas_database(Rete r,Workbook xls)  {
		Sheet s = xls.getSheet("Antennas");
		createDeffacts(r,"Antennas-database","DATABASE","ANTENNA",s);
	}
	private void load_payload_database(Rete r,Workbook xls)  {
		Sheet s = xls.getSheet("Payloads");
		createDeffacts(r,"Payload-database","DATABASE","PAYLOAD",s);
	}
	private void load_satellite_database(Rete r,Workbook xls)  {
		Sheet s = xls.getSheet("Satellites");
		createDeffacts(r,"Satellite-database","DATABASE","SATELLITE",s);
	}
	private void load_orbit_database(Rete r,Workbook xls) {
		Sheet s = xls.getSheet("Orbits");
		createDeffacts(r,"Orbits-database","DATABASE","ORBIT",s);
	}
	/**
	 * Builds COVERAGE::MISSION facts from the "Missions coverage" sheet, one per value column.
	 */
	private void load_coverage_missions(Rete r,Workbook xls) {
		Sheet s = xls.getSheet("Missions coverage");
		createDeffacts(r,"Missions-Coverage","COVERAGE","MISSION",s);
	}
	private void load_coverage_requirements(Rete r,Workbook xls) {
		Sheet s = xls.getSheet("Coverage requirements");
		createDeffacts(r,"Coverage-Requirement","COVERAGE","REQUIREMENT",s);
	}

	private void loadQueries(Rete r) {
		try {
			
			r.batch(Params.jess_queries_clp);
		
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Batches the configured function file and then the jess_functions.clp file under
	 * Params.path/clp, in that order.
	 */
	private void loadFunctions(Rete r)  {
		try {

			r.batch(Params.jess_functions_clp);
			r.batch(Params.path+"/clp/jess_functions.clp");

		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadModules(Rete r) {
		try {
			
			r.batch(Params.module_definition_clp);
		
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each sheet of the template workbook lists slots for one template. Where two templates are
	 * built from the same sheet, the DATABASE and MANIFEST versions get identical slots. The
	 * remaining templates are written by hand and then taken from the template definition file.
	 */
	private void loadTemplates(Rete r, Workbook xls) {
		Sheet s = xls.getSheet("Architecture");
		createDeftemplate("ARCHITECTURE", "MANIFEST", r, "An architecture", s);
		s = xls.getSheet("Decisions");
		createDeftemplate("DECISION", "ENUMERATION", r, "An architectural decision", s);
		s = xls.getSheet("Constellations");
		createDeftemplate("CONSTELLATION", "MANIFEST", r, "A constellation", s);
		s = xls.getSheet("Clusters");
		createDeftemplate("CLUSTER", "MANIFEST", r, "A cluster", s);
		s = xls.getSheet("Satellites");
		createDeftemplate("SATELLITE", "DATABASE", r, "A satellite", s);
		createDeftemplate("SATELLITE", "MANIFEST", r, "A satellite", s);
		s = xls.getSheet("Orbits");
		createDeftemplate("ORBIT", "DATABASE", r, "An orbit", s);
		s = xls.getSheet("Antennas");
		createDeftemplate("ANTENNA","DATABASE",r,"An antenna",s);
		createDeftemplate("ANTENNA","MANIFEST",r,"An antenna",s);
		s = xls.getSheet("Payloads");
		createDeftemplate("PAYLOAD","DATABASE",r,"A payload",s);
		createDeftemplate("PAYLOAD","MANIFEST",r,"A payload",s);
		s = xls.getSheet("Users");
		createDeftemplate("USER","DATABASE",r,"A user",s);
		createDeftemplate("USER","MANIFEST",r,"A user",s);
		s = xls.getSheet("Ground Stations");
		createDeftemplate("GROUND-STATION", "DATABASE", r, "A ground station", s);
		createDeftemplate("GROUND-STATION", "MANIFEST", r, "A ground station", s);
		s = xls.getSheet("Services");
		createDeftemplate("SERVICE", "DATABASE", r, "A service", s);
		createDeftemplate("SERVICE", "MANIFEST", r, "A service", s);
		s = xls.getSheet("Stakeholders");
		createDeftemplate("STAKEHOLDER", "SATISFACTION", r, "A stakeholder", s);
		s = xls.getSheet("Objectives");
		createDeftemplate("OBJECTIVE", "SATISFACTION", r, "An objective", s);
		s = xls.getSheet("Standard buses");
		createDeftemplate("STANDARD-BUS", "DATABASE", r, "A standard bus", s);
		createDeftemplate("STANDARD-BUS", "MANIFEST", r, "A standard bus", s);

		s = xls.getSheet("Launch vehicles");
		createDeftemplate("LAUNCH-VEHICLE", "DATABASE", r, "A launch vehicle", s);
		createDeftemplate("LAUNCH-VEHICLE", "MANIFEST", r, "A launch vehicle", s);
		
		s = xls.getSheet("Coverage requirements");
		createDeftemplate("REQUIREMENT","COVERAGE",r,"A coverage requirement",s);
		s = xls.getSheet("Missions coverage");
		createDeftemplate("MISSION","COVERAGE",r,"A mission coverage",s);

		try{
		r.eval("(deftemplate DOWN-SELECTION::MAX-COST "+
				"(slot max-cost))");
		r.eval("(deftemplate DOWN-SELECTION::MIN-BENEFIT "+
				"(slot min-benefit))");
		r.eval("(deftemplate DOWN-SELECTION::MIN-PARETO-RANK "+
				"(slot min-pareto-rank))");
		r.eval("(deftemplate DOWN-SELECTION::MIN-UTILITY "+
				"(slot min-utility))");
		r.eval("(deftemplate SEARCH-HEURISTICS::NEW-ARCHS "+
				"(slot count) "+
				"(slot max))");
		r.eval("(deftemplate COST-ESTIMATION::COST "+
				"(slot type) " +
				"(slot of) "+
				"(slot is))");
		r.eval("(deftemplate UPGRADE-PAYLOAD::UPDATE-NOTICE "+
				"(slot payload) "+
				"(slot to-band) "+
				"(slot constel-name))");
		r.batch(Params.template_definition_clp);
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Rows from 1 on (row 0 is a header) give the slot kind in column 0 and the slot name in
	 * column 1. Rows (slot, id) and (multislot, payload) yield (deftemplate DATABASE::SATELLITE "A
	 * satellite" (slot id) (multislot payload) ).
	 */
	private void createDeftemplate(String name, String module, Rete r, String doc,
			Sheet s) {
		try {
			String call = "(deftemplate "+module+"::"+name+" "+"\""+doc+"\" ";
			for (int i=1;i<s.getRows();i++) {
				String s_type = s.getCell(0,i).getContents();
				String s_name = s.getCell(1,i).getContents(); 
				call += "("+s_type+" "+s_name+") ";
			}
			call += ")";
			r.eval(call);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Reads the children of the first "inputs" element in the XML file. Each child element becomes
	 * a fact of template MODULE::TAG in upper case, and every attribute other than "module"
	 * becomes a slot of that fact.
	 */
	private static void createDeffacts_XML(String filename,Rete r) {
	      try {
	    	  String call = "(deffacts MAIN::assert-initial-manifest-facts ";
		      File properties_file = new File(filename);
			  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			  // External general and parameter entities are turned off, so entity references to
			  // outside resources are not loaded while parsing.
			  dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			  Document doc = dBuilder.parse(properties_file);
			  
			  //optional, but recommended
			  doc.getDocumentElement().normalize();
			  NodeList nodes = doc.getElementsByTagName("inputs").item(0).getChildNodes();
			  for(int i=0;i<nodes.getLength();i++){
				Node node = nodes.item(i);
				// Text and comment nodes between elements are skipped.
				if(node.getNodeType() == Node.ELEMENT_NODE){
					Element element = (Element) node;
					String module = element.getAttribute("module");
					// The template must already be defined; otherwise temp is null, and the slot
					// type lookup throws inside the try block.
					Deftemplate temp = r.findDeftemplate(module.toUpperCase()+"::"+node.getNodeName().toUpperCase());
					call += "("+module.toUpperCase()+"::"+node.getNodeName().toUpperCase()+" ";
					NamedNodeMap nm = element.getAttributes();
					for(int j=0;j<nm.getLength();j++){
						if(!nm.item(j).getNodeName().equalsIgnoreCase("module")){
							String value = element.getAttribute(nm.item(j).getNodeName());
							int type = temp.getSlotType(nm.item(j).getNodeName());
							// A multislot value may be empty (giving an empty list), bracketed as
							// in [a,b], or bare as in a,b; both of the last two give (create$ a b
							// ). An empty single-slot value becomes nil.
							if(type == RU.MULTISLOT){
								if(value == null || value.length() == 0){
									value = "(create$ )";
								}else if(value.charAt(0) == '[' && value.charAt(value.length()-1) == ']'){
									value = createJessList(value);
								}else{
									value = createJessList("["+value+"]");
								}
							}else if(value == null || value.length() == 0){
								value = "nil";
							}
							call += "( "+nm.item(j).getNodeName()+" "+value+" )";
						}
					}
					call += " ) ";
				}
			  }
			call += " ) ";
			r.eval(call);
	      } catch (Exception e) {
	         throw new IllegalStateException(e);
	      }
	   }

	/**
	 * Each sheet column from 2 on is one fact, while columns 0 and 1 give each row's slot kind and
	 * name, and row 0 is a header. All facts go into one MAIN deffacts, so a sheet with only two
	 * columns gives an empty deffacts.
	 */
	private void createDeffacts(Rete r, String name, String module, String template,
			Sheet s) {
		try {
			String call = "(deffacts MAIN::"+name+" ";
			for (int i=2;i<s.getColumns();i++) {
				call += "("+module+"::"+template+" ";
				for (int j=1;j<s.getRows();j++) {
					String s_type = s.getCell(0,j).getContents();
					String s_name = s.getCell(1,j).getContents();
					Cell cell = s.getCell(i,j);
					// Number cells are written from their numeric value, so 1500 becomes 1500.0,
					// rather than from their displayed contents.
					String s_val = cell instanceof NumberCell ? String.valueOf(((NumberCell)cell).getValue()) : cell.getContents();
					if (s_type.equalsIgnoreCase("Slot")) {
						// An empty single-slot cell becomes nil, and an empty multislot cell
						// becomes an empty list; a filled multislot cell must be bracketed text.
						if (s_val.isEmpty()) s_val = "nil";
						call += "("+s_name+" "+s_val+") "; 
					} else {
						if (s_val.isEmpty()) call += "("+s_name+" (create$ )) ";
						else call += "("+s_name+" "+createJessList(s_val)+") ";
					}
				}
				call += ") ";
			}
			call += ")";
			r.eval(call);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds one fact from column 2 of each row. A value is kept only when column 3 says
	 * "parameter"; otherwise a single slot is set to nil and a multislot to an empty list.
	 */
	private void createArchitectureFact(Rete r, String name, String module, String template,
			Sheet s) {
		try {
			String call = "(deffacts MAIN::"+name+" "+"("+module+"::"+template+" ";
			for (int j=1;j<s.getRows();j++) {
				String s_type = s.getCell(0,j).getContents();
				String s_name = s.getCell(1,j).getContents();
				String s_val = s.getCell(2,j).getContents();
				String s_parm = s.getCell(3,j).getContents();
				if (s_type.equalsIgnoreCase("Slot")) {
					if (!s_parm.equalsIgnoreCase("parameter")) s_val = "nil";
					call += "("+s_name+" "+s_val+") "; 
				} else {
					if (!s_parm.equalsIgnoreCase("parameter")) {
						call += "("+s_name+" (create$ )) ";
					}
					else call += "("+s_name+" "+createJessList(s_val)+") ";
				}
			}
			call += "))";
			r.eval(call);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Drops the first and last characters, splits on commas and joins the parts with spaces, so
	 * [1,2,3] gives (create$ 1 2 3 ). A string shorter than two characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String createJessList(String str) {
		String s = "(create$ ";
		str = str.substring(1,str.length()-1);
		String[] list = str.split(",");
		for  (int i=0;i< list.length;i++) s += list[i]+" ";
		return s+")";
	}

	/**
	 * Writes each double in Java's default form; {1.0, 2.5} gives (create$ 1.0 2.5 ).
	 */
	private String createJessList(double[] vals) {
		String s = "(create$ ";
		for (int i=0;i<vals.length;i++) {
			s += vals[i]+" ";
		}
		return s+")";
	}

	/**
	 * Ids are written unquoted, so they become Jess symbols that match the eq tests in the
	 * generated functions.
	 */
	private String createJessList(String[] vals) {
		String s = "(create$ ";
		for (int i=0;i<vals.length;i++) {
			s += vals[i]+" ";
		}
		return s+")";
	}

}
