/*
 * Runs an NSGA-II style loop over a population of architectures. Each pass copies the current
 * members, appends crossover children, flags and mutates some at random, checks consistency,
 * evaluates everything, saves the results, and cuts back to the configured size by Pareto fronts
 * and crowding distance. Fronts compare results on two objectives: more benefit and less cost. The
 * loop stops when NSGAIIOptions reports termination, so the options passed in must be an
 * NSGAIIOptions. The counter nits is shared by every step: it stamps history tags and drives
 * termination.
 */
package scan.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import scan.elements.Architecture;
import scan.results.Result;
import scan.results.ResultCollection;
import scan.results.ResultManager;

public class NSGAII extends SearchStrategy {

    /**
     * Iteration count; run never resets it, so a second run on the same object continues from the
     * previous count.
     */
    private int nits;
    private final Random rnd = new Random();

    public NSGAII(SearchOptions search_options) {
        super(search_options);
        nits = 0;
    }

    @Override
    public ResultCollection run(List<Architecture> population) throws Exception {

        Boolean converged = false;
        ResultCollection results = null;

        // Each pass evaluates the extended population, so the returned results come from the last
        // pass and describe the population before its final selection.
        while (!converged) {
            nits++;

            preparePopulation(population);

            extendPopulation(population);

            // Any inconsistent architecture prints its facts and ends the whole process with
            // status -1.
            for (Architecture arch : population) {
                if (!arch.checkConsistency()) {
                    System.err.println("Inconsistent architecture: ");
                    System.err.println(arch.toFactString());
                    System.exit(-1);

                }
            }

            System.out.println("*************** Evaluating population " + nits + " *****************");

            arch_eval.setPopulation(population);
            results = arch_eval.evaluatePopulation();
            // Every pass saves its results, not only the last one.
            ResultManager.getInstance().saveResultCollection(results);

            population = selection_NSGA2(population);

            // With MAX_ITS 5 the loop runs five passes: nits reaches 5 and
            // checkTerminationCriteria returns true.
            converged = ((NSGAIIOptions) search_options).checkTerminationCriteria(nits);
        }
        return results;
    }

    /**
     * Replaces each entry in place with a new Architecture built from the old one, so the
     * variation steps below work on these new objects; the list length is unchanged.
     */
    private void preparePopulation(List<Architecture> population) throws Exception {

        for (int i = 0; i < population.size(); i++) {
            population.set(i, new Architecture(population.get(i)));
        }
    }

    private void extendPopulation(List<Architecture> population) throws Exception {
        // Crossover Architectures
        crossoverArchitectures(population);

        // Check mutation. (if rnd< mutation_rate, then mutate)
        for (int i = 0; i < population.size(); i++) {
            // Every member, including the children just appended, is flagged independently with
            // probability mutation_rate, e.g. about 20 of 200 at rate 0.1.
            if (rnd.nextDouble() < ((NSGAIIOptions) search_options).getMutation_rate()) {
                population.get(i).setMutate("yes");
            }
        }

        // Mutate architectures
        mutateArchitectures(population);
    }

    /**
     * Only architectures whose "mutate" variable holds something other than "no" (compared
     * case-insensitively) are mutated; a missing variable counts as "no".
     */
    private void mutateArchitectures(List<Architecture> archs) throws Exception {
        // Mutate architectures and save to population
        for (Architecture arch : archs) {
            String str = (String) arch.getVariable("mutate");
            if (str == null || str.equalsIgnoreCase("no")) {
                continue;
            } else {
                arch.mutate();
                // Clearing the flag keeps the architecture from being mutated again in a later
                // pass unless it is flagged anew.
                arch.setMutate("no");
                String arch_id = (String) arch.getVariable("id");
                arch.addHistoryTag(nits + ":mutate-" + arch_id);

            }

        }
    }

    /**
     * Pairs members at random and appends their children to the population, so 100 members give 50
     * pairs and 100 children, 200 members in total.
     */
    private void crossoverArchitectures(List<Architecture> population) throws Exception {
        List<Architecture> old_archs = new ArrayList<>(population);
        List<Architecture> new_archs = new ArrayList<>();

        // Shuffling a copy leaves the population's own order intact; with an odd count, the last
        // shuffled member stays unpaired.
        Collections.shuffle(old_archs); // random pairing
        for (int i = 0; i < old_archs.size() - 1; i += 2) {
            String father_id = (String) old_archs.get(i).getVariable("id");
            String mother_id = (String) old_archs.get(i + 1).getVariable("id");

            // The first two returned children are tagged with the iteration and both parent ids,
            // so crossover must return at least two; every child it returns is appended.
            List<Architecture> children = old_archs.get(i).crossover(old_archs.get(i + 1));
            children.get(0).addHistoryTag(nits + ":crossover-" + father_id + "-" + mother_id);
            children.get(1).addHistoryTag(nits + ":crossover-" + father_id + "-" + mother_id);

            new_archs.addAll(children);
        }

        // Children are added only after pairing ends, so they take no part in this round's
        // crossover.
        population.addAll(new_archs);
    }

    /**
     * Fills the next population with whole fronts, best first, while the next front still fits
     * within the configured size. The first front that does not fit is sorted by crowding
     * distance, and only its first NA members are taken. Example: with size 100 and fronts of 60,
     * 30 and 50 members, the first two give 90, then 10 come from the third.
     */
    private List<Architecture> selection_NSGA2(List<Architecture> population) {
        ArrayList<Architecture> new_population = new ArrayList<Architecture>();
        HashMap<Integer, ArrayList<Architecture>> fronts = nonDominatedSorting(population);

        int i = 1;
        while ((new_population.size() + fronts.get(i).size()) <= search_options.getPopulationSize()
                && i <= fronts.size()) {
            new_population.addAll(fronts.get(i++));
        }

        // Sort Last front and addAll
        ArrayList<Architecture> sorted_last_front = new ArrayList<>();
        sorted_last_front.addAll(fronts.get(i));
        computeCrowdingDistance(sorted_last_front);
        Collections.sort(sorted_last_front, Architecture.ArchCrowdDistComparator);

        // NA is the number of places left; zero means the whole fronts filled the population
        // exactly.
        int NA = search_options.getPopulationSize() - new_population.size();
        if (NA > 0) {

            ArrayList<Architecture> partial_sorted_last_front = new ArrayList<>(sorted_last_front.subList(0, NA));
            new_population.addAll(partial_sorted_last_front);
        }

        return new_population;
    }

    /**
     * Sets a crowding score on each member's Result by summing, over the two objectives, the gap
     * between the member's neighbours in that ordering. The first and last member of each ordering
     * get 1000.0. As a side effect the front is reordered, ending in ArchCostComparator order.
     */
    public void computeCrowdingDistance(ArrayList<Architecture> front) {
        int nsol = front.size();
        Collections.sort(front, Architecture.ArchScienceComparator);
        front.get(0).getResult().setCrowdingDistance(1000.0);
        front.get(front.size() - 1).getResult().setCrowdingDistance(1000.0);
        for (int i = 1; i < nsol - 1; i++) {
            // The score adds to whatever value the Result already holds; benefit gaps are divided
            // by 1.0.
            front.get(i).getResult().setCrowdingDistance(
                    front.get(i).getResult().getCrowdingDistance()
                            + Math.abs((front.get(i + 1).getResult().getBenefit() - front.get(i - 1).getResult().getBenefit()) / 1.0));

        }
        Collections.sort(front, Architecture.ArchCostComparator);
        front.get(0).getResult().setCrowdingDistance(1000.0);
        front.get(front.size() - 1).getResult().setCrowdingDistance(1000.0);
        for (int i = 1; i < nsol - 1; i++) {
            // Cost gaps are divided by 8000.0, so neighbours at cost 1000 and 5000 add 0.5.
            front.get(i).getResult().setCrowdingDistance(
                    front.get(i).getResult().getCrowdingDistance()
                            + Math.abs((front.get(i + 1).getResult().getCost() - front.get(i - 1).getResult().getCost()) / 8000.0));

        }
    }

    /**
     * Splits the population into numbered Pareto fronts, starting at 1. Front 1 holds members that
     * no other member dominates; each later front holds members whose dominators all lie in
     * earlier fronts. Comparisons use Result.dominates, where 1 means the first result dominates
     * the second and -1 the reverse.
     */
    public HashMap<Integer, ArrayList<Architecture>> nonDominatedSorting(List<Architecture> population) {
        HashMap<Integer, ArrayList<Architecture>> fronts = new HashMap<Integer, ArrayList<Architecture>>();
        // Maps each architecture to the population indices of the members it dominates.
        HashMap<Architecture, ArrayList<Integer>> dominates = new HashMap<>();
        // dominationCounters[i] counts how many members dominate member i.
        int[] dominationCounters = new int[population.size()];
        for (int i = 0; i < dominationCounters.length; i++) {
            dominationCounters[i] = 0;
        }
        for (int i = 0; i < population.size(); i++) {
            Architecture a1 = population.get(i);
            Result r1 = a1.getResult();
            for (int j = 0; j < population.size(); j++) {
                Architecture a2 = population.get(j);
                Result r2 = a2.getResult();

                // Every ordered pair is compared, including each member with itself.
                int r1domr2 = r1.dominates(r2);
                if (r1domr2 == 1) { // r1 dominates r2
                    ArrayList<Integer> existing = dominates.get(a1);
                    if (existing == null) {
                        existing = new ArrayList<>();
                    }
                    existing.add(j);
                    dominates.put(a1, existing);
                } else if (r1domr2 == -1) {
                    dominationCounters[i]++;
                }
            }
            if (dominationCounters[i] == 0) {
                ArrayList<Architecture> existing = fronts.get(1);
                if (existing == null) {
                    existing = new ArrayList<>();
                }
                existing.add(a1);
                fronts.put(1, existing);
            }
        }
        int i = 1;
        // Processing stops at the first empty front, and that empty list stays in the map under
        // the highest key.
        while (!fronts.get(i).isEmpty()) {
            ArrayList<Architecture> nextFront = new ArrayList<>();
            for (int j = 0; j < fronts.get(i).size(); j++) {
                Architecture a1 = fronts.get(i).get(j);
                ArrayList<Integer> doms = dominates.get(a1);
                if (doms != null) {
                    for (int k = 0; k < doms.size(); k++) {
                        Architecture a2 = population.get(doms.get(k));
                        dominationCounters[doms.get(k)]--;
                        // A member joins the next front once its counter drops to zero, meaning
                        // every member that dominated it is already in an earlier front.
                        if (dominationCounters[doms.get(k)] <= 0) {
                            nextFront.add(a2);
                        }
                    }
                }
            }
            i++;
            fronts.put(i, nextFront);
        }
        return fronts;
    }

    /**
     * Returns 1 when r1 has at least r2's benefit and at most its cost, with at least one strictly
     * better, -1 for the reverse, and 0 otherwise, including equal results. Example: benefit 0.5
     * vs 0.4 and cost 100 vs 120 gives 1.
     */
    public int dominates(Result r1, Result r2) {

        double x1 = r1.getBenefit() - r2.getBenefit();
        double x2 = r1.getCost() - r2.getCost();
        // if r1 dominates r2
        if ((x1 >= 0) && (x2 <= 0) && (x1 != 0 || x2 != 0)) {
            return 1;
        } // else if r2 dominates r1
        else if ((x1 <= 0) && (x2 >= 0) && (x1 != 0 || x2 != 0)) {
            return -1;
        } else { // both are non-dominated
            return 0;
        }
    }

    public int getNits() {
        return nits;
    }

}
