/*
 * Keeps a fixed set of Resource objects on a stack, plus a thread pool of the same size, shared
 * through a lazily created singleton. init must run before any other call, because it creates both
 * the resources and the executor. Callers borrow a resource with getResource and return it with
 * freeResource. The bulk reset and clear operations walk the stack by index.
 */
package scan;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

//singleton pool of Resource objects
public class ResourcePool{
    private static ResourcePool instance = null;
    public static ResourcePool getInstance(){
        if (instance == null){
            instance = new ResourcePool();
        } 
        return instance;
    }
    
    //Members
    private final Stack<Resource> pool = new Stack<>();
    private int numCPU = 0;
    private ExecutorService execService = null;
    
    //Functions
    public void init(int numCPU) throws Exception{
        this.numCPU = numCPU;
        for (int i=0; i<numCPU; i++) {
            // Resources are numbered from 1. With numCPU 3 the stack holds 1, 2, 3 and the first
            // getResource returns resource 3.
            pool.push(new Resource(i+1));
            System.out.println("Resource "+(i+1)+" initialized");
        }
        
        execService = Executors.newFixedThreadPool(numCPU);
    }
        
    public synchronized void freeResource(Resource res) {
        pool.push(res);
    }

    public  synchronized Resource getResource() {
        // Stack.pop throws EmptyStackException when every resource is borrowed, so each borrowed
        // resource must come back through freeResource.
        return pool.pop();
    }

    public synchronized Resource peekResource() {
        return pool.peek();
    }
    
    // <editor-fold defaultstate="collapsed" desc="reset and clear resources"> 
    public void jessReset() throws Exception {
        // These index-based loops need all numCPU resources back in the pool; with one still
        // borrowed, get(i) runs past the end and throws.
        for (int i=0; i<numCPU; i++){
            pool.get(i).jessReset();
        }
    }
    
    // execute Resource.reset() for all resources
    public final void reset() throws Exception {
        for (int i=0; i<numCPU; i++){
            pool.get(i).reset();
            System.out.println("Resource "+(i+1)+" reset");
        }
    }

    public void clear() throws Exception {
        for (int i=0; i<numCPU; i++){
            pool.get(i).clear();
        }
        pool.clear();
        // shutdownNow interrupts running jobs and drops queued ones. Any later submitJob call is
        // rejected.
        execService.shutdownNow();
    }
    // </editor-fold>

    public int getNumCPU() {
        return numCPU;
    }
    
    public Future submitJob(Task task){
        return execService.submit(task);
    }
}
