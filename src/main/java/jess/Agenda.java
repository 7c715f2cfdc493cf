package jess;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The agenda. It consists of one or more modules, starting with
 * MAIN; each module keeps a queue of pending activations.
 */

class Agenda 
    implements Serializable {

    ////////////////
    // Fields
    ////////////////

    final private Object activationLock = 
        new String("ACTIVATION LOCK");
	
    /**
     * Volatile so isHalted() sees a halt() made on another thread without taking activationLock.
     */
    private volatile boolean halted = false;
	
    /**
     * Always 0 to 2, enforced by setSalienceMode. Only a nonzero mode re-evaluates salience at
     * flush time, and only mode 2 re-reads it from the focus module's queue after each firing.
     */
    private int salienceMode = 0;

    /**
     * Module name to ModuleAgenda. Entries are created lazily by ensureModule.
     */
    private java.util.HashMap moduleAgendas =
        new java.util.HashMap();

    private Strategy strategy = new depth();

    /**
     * The top is the current focus, and an empty stack means MAIN. The stack is also used as a
     * monitor.
     */
    private final java.util.Stack focusStack =
        new java.util.Stack();

    private volatile Activation firingActivation;
    private volatile Thread firingThread;

    /**
     * Pending changes, guarded by activationLock, that reach the module queues only in
     * flushActivations. Being sets, an activation recorded twice is applied once.
     */
    private java.util.HashSet 
        changedActivations = new java.util.HashSet(),
        updatedActivations = new java.util.HashSet();

    ////////////////
    // Methods
    ////////////////

    /**
     * Sets the salience mode (evaluation order) for this agenda.
     * @param mode The desired evaluation mode, from 0 to 2.
     * @throws JessException If an invalid mode is specified
     */

    void setSalienceMode(int mode) throws JessException
    {
        if (mode < 0 || mode > 2)
            throw new JessException(
                                    "Agenda.setEvalSalience", 
                                    "Invalid value", mode);
		
        salienceMode = mode;
    }
    
    /**
     * Returns the current salience mode for this agenda
     */

    int getSalienceMode() {
        return salienceMode;
    }

    /**
     * Clears every module agenda and resets the focus stack to MAIN.
     */

    void reset(Rete engine) throws JessException
    {
        java.util.Iterator iter = moduleAgendas.values().iterator();
        while (iter.hasNext()) 
            ((ModuleAgenda) iter.next()).clear();
		
        // MAIN is pushed explicitly, so after a reset the stack is never empty.
        synchronized (focusStack) {
            focusStack.clear();
            focusStack.push("MAIN");
        }

        engine.broadcastEvent(1048576,
                        "MAIN",
                        engine.getGlobalContext());
    }

    /**
     * Clears all agenda modules.
     */

    void clear()
    {
        moduleAgendas.clear();
        strategy = new depth();
        focusStack.clear();
        // Waiters in waitForActivations are woken so they recheck the cleared halted flag.
        synchronized (activationLock) {
            halted = false;
            activationLock.notifyAll();
        }
    }
    
    /**
     * Gets a handle to the activation lock.
     */

    Object getActivationLock() {
        return activationLock;
    }

    /**
     * Returns the ActivationQueue corresponding to the specified
     * module name.
     */
		
    ActivationQueue getModuleQueue(Rete engine, Object key) 
        throws JessException
    {
        // Creates the module on first use, so the get below never returns null. It throws if the
        // engine does not know the module.
        ensureModule(engine, key);
        ModuleAgenda m = (ModuleAgenda) moduleAgendas.get(key);
        // The current strategy is reapplied on every lookup, so a setStrategy change reaches
        // existing modules the next time they are accessed.
        m.setStrategy(engine, strategy);
        return m.getQueue();
    }
		
    /** 
     * Gets the next activation from the current module.  It is
     * allowable for the agenda to contain no activations; this method
     * will simply return null.  
     */

    Activation nextActivation(Rete engine) 
        throws JessException 
    {
        // Locks are taken activationLock first, then focusStack. Any other path holding both must
        // keep this order or risk deadlock.
        synchronized (activationLock) {
            synchronized (focusStack) {
                if (focusStack.empty())
                    // Return null if MAIN is empty
                    return getModuleQueue(engine, "MAIN").getNext();

                Context c = engine.getGlobalContext();
		
                // Empty modules are popped until one yields an activation. Once MAIN itself is
                // popped, getCurrentFocus reports MAIN again, so the second event is skipped.
                while (!focusStack.empty()) {
                    Activation ret = getModuleQueue(engine, focusStack.peek()).getNext();

                    if (ret != null)
                        return ret;
                    else {
                        Object poppedModule = focusStack.pop();
                        engine.broadcastEvent(-2146435072, poppedModule, c);
                        if (!getCurrentFocus().equals(poppedModule))
                            engine.broadcastEvent(1048576, getCurrentFocus(), c);
                    }
                }
		
                // The focus stack is now empty, so fall back to MAIN
		
                return getModuleQueue(engine, "MAIN").getNext();
            }
        }
    }

    /** 
     * Gets the next activation for firing from the current module.
     * It is allowable for the agenda to contain no activations; this
     * method will simply return null.
     */

    Activation nextActivationForFiring(Rete engine) 
        throws JessException 
    {
        synchronized (activationLock) {
            synchronized (focusStack) {
                if (focusStack.empty())
                    // Return null if MAIN is empty
                    return getModuleQueue(engine, "MAIN").getNextForFiring();
		
                Context c = engine.getGlobalContext();
		
                while (!focusStack.empty()) {
                    Activation ret = getModuleQueue(engine, focusStack.peek()).getNextForFiring();

                    if (ret != null)
                        return ret;
                    else {
                        Object poppedModule = focusStack.pop();
                        engine.broadcastEvent(-2146435072, poppedModule, null);
                        if (!getCurrentFocus().equals(poppedModule))
                            engine.broadcastEvent(1048576, getCurrentFocus(), c);
                    }
                }
		
                // The focus stack is now empty, so fall back to MAIN
		
                return getModuleQueue(engine, "MAIN").getNextForFiring();
            }
        }
    }
	
    /**
     * Returns true if the agenda has at least one activation in the
     * current module.
     */

    boolean hasActivations(Rete engine) throws JessException {
        // This uses the engine's current module, not the top of the focus stack.
        return !getModuleQueue(engine, engine.getCurrentModule()).isEmpty();
    }

    /**
     * Returns true if the agenda has at least one activation in the
     * named module.
     */

    boolean hasActivationsIn(Rete engine, String moduleName) 
        throws JessException 
    {
        return !getModuleQueue(engine, moduleName).isEmpty();
    }

    /**
     * Returns an Iterator over the Activations in the current module.
     */

    Iterator activationIterator(Rete engine) throws JessException {
        return getModuleQueue(engine, engine.getCurrentModule()).iterator(engine);
    }

    /**
     * Returns an Iterator over the Activations in the named module.
     */

    Iterator activationIteratorIn(Rete engine, String moduleName) 
        throws JessException 
    {
        return getModuleQueue(engine, moduleName).iterator(engine);
    }

    /**
     * Records an Activation to be placed in its module's queue on the
     * next flushActivations().
     */

    void addActivation(Activation a)
    {
        synchronized (activationLock) {
            changedActivations.add(a);
        }
    }

    /**
     * An index of -1 is treated as not yet in a queue, so the pending add is dropped rather than
     * recorded as an update.
     */
    void updateActivation(Activation a)
    {
        synchronized (activationLock) {
            if (a.getIndex() == -1)
                changedActivations.remove(a);
            else
                updatedActivations.add(a);
        }
    }

    /**
     * Applies the pending activation changes to the module queues.
     */

    void flushActivations(Rete engine) throws JessException
    {
        synchronized (activationLock) {
            // Nothing pending, so nothing is done and no waiter is woken.
            if (changedActivations.size() == 0 && 
                updatedActivations.size() == 0)
                return;

            try {
                // Updates are applied before new activations are added. Only activations already
                // in a queue (index above -1) are touched.
                java.util.Iterator it = updatedActivations.iterator();

                while (it.hasNext()) {
                    Activation a = (Activation) it.next();
                    if (a.getIndex() > -1) {
                        ActivationQueue ag = 
                            getModuleQueue(engine, a.getModule());
                        ag.update(a);
                    }
                }

                it = changedActivations.iterator();

                while (it.hasNext()) {
                    Activation a = (Activation) it.next();

                    // (salience-evaluation)
                    if (salienceMode != 0)
                        a.evalSalience(engine);
	
                    ActivationQueue ag = 
                        getModuleQueue(engine, a.getModule());
	
                    ag.add(a);
	
                    // Give the activation's module the focus if it asks for it
                    if (a.wantsFocus(engine))
                        pushFocus(a.getModule(), engine);
                }
            }
            finally {
                // Wakes waitForActivations only when something was added. The sets are cleared
                // even if a queue operation throws, so failed changes are discarded rather than
                // retried.
                if (changedActivations.size() > 0)
                    activationLock.notifyAll();

                changedActivations.clear();
                updatedActivations.clear();
            }
        }
    }

    /**
     * Defer execution of the current thread until the current focus
     * module has an activation, or the agenda is halted by some other
     * thread.
     */

    void waitForActivations(Rete engine)
    {
        try {
            synchronized (activationLock) {
                // The loop rechecks after every wake-up. It waits on the focus module, not MAIN.
                // An interrupt or an unknown module simply ends the wait.
                while (!halted && getModuleQueue(engine, getCurrentFocus()).isEmpty())
                    activationLock.wait();
            }
        }
        catch (InterruptedException ie) {
        }
        catch (JessException je) {
        }
    }

    /**
     * Returns the current conflict resolution strategy.
     */

    Strategy getStrategy() {
        return strategy;
    }

    /**
     * Sets the agenda's conflict resolution strategy to the specified
     * value.  Returns the name of the old strategy.
     */

    String setStrategy(Strategy newStrategy) 
    {
        String rval = strategy.getName();
        strategy = newStrategy;
        return rval;
    }

    /**
     * Stops a running agenda
     */

    void halt() 
    {
        synchronized (activationLock) {
	
            halted = true;
            // Wake up the possibly waiting agenda
            activationLock.notifyAll();
	
        }
    }

    public boolean isHalted() {
        return halted;
    }
	
    /*
     * Runs the agenda in spite of whether or not there are activations
     */

    int runUntilHalted(Rete engine, Context context) throws JessException {

        int rval = 0;

        // The only exit is a halt, checked both after a run and after waking from the wait.
        while (true) {
            rval += this.run(engine, context);
            synchronized (activationLock) {
                if (halted) 
                    break;
                else {
                    waitForActivations(engine);
                    if (halted)
                        break;
                }
            }
        }
        return rval;
    }

    /**
     * Runs the agenda until no more activations fire or it is halted.
     */

    synchronized int run(Rete engine, Context context) throws JessException {
        int rval = 0;
        int fired;

        do {
            // Integer.MAX_VALUE means no limit. Passes repeat until one fires nothing or a halt is
            // seen.
            fired = fireActivations(Integer.MAX_VALUE, 
                                         engine, 
                                         context);

            rval += fired;

            synchronized (activationLock) {
                if (halted)
                    break;
            }

        } while (fired > 0);

        return rval;
    }
    
    
    /**
     * Fires up to howMany activations
     */
    
    synchronized int fireActivations(int howMany, Rete engine, Context context) 
        throws JessException 
    {
        int fired = 0;
        // Each call starts unhalted, so a halt() made before this call does not stop it.
        halted = false;
        Activation act;

        while (fired < howMany && (act = nextActivationForFiring(engine)) != null) {

            fired++;
            // Numbers restart at 1 on every call. For example, the third activation fired in this
            // call gets 3.
            act.setSequenceNumber(fired);
            engine.broadcastEvent(2, 
                            act, 
                            context);

            // firingActivation and firingThread are set only while a rule runs. The finally clears
            // them and calls justFired even when the rule throws.
            try {
                engine.aboutToFire(act);
                firingActivation = act;
                firingThread = Thread.currentThread();
                act.fire(engine, context);
            } finally {
                firingActivation = null;
                firingThread = null;
                engine.justFired(act);
            }
                
            // In mode 2, take the mode from the current focus module's queue

            if (salienceMode == 2)
                setSalienceMode(getModuleQueue(engine, getCurrentFocus()).getSalienceMode());

            synchronized (activationLock) {
                if (halted)
                    break;
            }
        }

        return fired;
    }

    /*************************************************************************
     *                     FOCUS MANIPULATION
     ************************************************************************/
	
    Iterator focusIterator() {
        return focusStack.iterator();
    }
	
    void clearFocusStack() {
        focusStack.clear();
    }
	
    String getCurrentFocus() {
        synchronized (focusStack) {
            if (focusStack.empty())
                return "MAIN";
            else
                return (String) focusStack.peek();
        }
    }

    /** 
     * Removes a focus item from the focus stack and reactivates the
     * agenda for the next module. If there are no more focus items,
     * go back to MAIN.
     */
	
    String popFocus(Rete engine, String name) throws JessException {
        synchronized (focusStack) {
            // Popping an empty stack changes nothing and sends no events.
            if (focusStack.empty())
                return "MAIN";
            // A null name pops whatever is on top. Otherwise the pop happens only if the named
            // module is current, and the name is returned unchanged if it is not.
            if (name == null || name.equals(getCurrentFocus())) {
                String popped = (String) focusStack.pop();
				
                Context c = engine.getGlobalContext();
                engine.broadcastEvent(-2146435072, popped, c);
                engine.broadcastEvent(1048576, getCurrentFocus(), c);
				
                return popped;
            }
            else
                return name;
        }
    }


    /**
     * Pushes a focus item onto the focus stack unless it is already current.
     */
	
    void pushFocus(String name, Rete engine) throws JessException {
        // Only an adjacent duplicate is skipped. The same module can still appear more than once
        // in the stack.
        if (getCurrentFocus().equals(name))
            return;

        // An unknown module throws here, before any event is broadcast or anything is pushed.
        ensureModule(engine, name);
        Context c = engine.getGlobalContext();
        engine.broadcastEvent(-2146435072, getCurrentFocus(), c);
        engine.broadcastEvent(1048576, name, c);
        focusStack.push(name);
    }
	
    void ensureModule(Rete engine, Object key) throws JessException {
        String moduleName = key.toString();
		
		// Verify that the module actually exists.  Throw an exception if not
		
		engine.verifyModule(moduleName);
		
		// The strategy is captured at creation. Later changes arrive through getModuleQueue.
		if (moduleAgendas.get(moduleName) == null) {
            ModuleAgenda m = new ModuleAgenda(moduleName, strategy);
            moduleAgendas.put(moduleName, m);
        }
    }
	
    Activation getFiringActivation() {
        return firingActivation;
    }

    Thread getFiringThread() {
        return firingThread;
    }

    void addDefrules(Defrule chain, Rete engine) throws JessException {
        // Walks the rule chain via getNext, adding each rule to the queue of its own module.
        while (chain != null) {
            ActivationQueue ag = getModuleQueue(engine,
                                                     chain.getModule());
            ag.addRule(chain);
            chain = (Defrule) chain.getNext();
        }
    }

}
