package com.raldevik.util;

import com.raldevik.util.security.APIdentity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * An basic implementation of the IProcessingContext interface. You can implement
 * your own version which performs additional processing if needed.</p>
 *
 * <p>The purpose of this class is to provide a place to hold context information to
 * be used by module functions. This object is created at the beginning of a processing chain
 * (usually when an edge filter decides it should process a given request), and is provided to
 * all modules associated with that module chain.</p>
 *
 * <p>This data can include a generated task id to track processing, task id's from subsequent
 * transactions, or Identities to associate with transactions.</p>
 *
 */
public class BasicProcessingContext implements IProcessingContext
{
    protected String _taskId;               // a generated task id
    protected Object _setupData;            // data which was passed by the Setup method
    protected Map    _globalMap;            // global storage shared by all modules
    /**
     * This map is null until the first putProperty call, and getProperty returns null before then.
     */
    protected Map    _propertyMap;          // transaction specific property map which modules can use to communicate
    /**
     * The top of the stack is the current identity. Nested pushes and pops track nested
     * processing.
     */
    protected Stack  _identityStack;        // identities under which the current transaction is processing

    /**
     * Create a processing context
     * @param setupData    setup data sent to the filters 'setup' method
     * @param globalMap    global map containing objects to share among modules
     * @param initialIdent identity under which the current transaction is being performed
     * @param taskId       the processing id. if null, a task id is generated
     */
    public BasicProcessingContext(Object setupData, Map globalMap, APIdentity initialIdent, String taskId)
    {
        // generate a task id
        _taskId = (taskId == null)?generateTaskID():taskId;

        // store setup data
        setSetupData(setupData);

        // push the initial identity
        _identityStack = new Stack();
        // A null initial identity leaves the stack empty, so getIdentity returns null until
        // something is pushed.
        if(initialIdent != null) pushIdentity(initialIdent);

        // store the global property map
        _globalMap = globalMap;
    }

    /**
     * Returns the task id (a generated id to track this transaction).
     */
    public String getTaskId() {return _taskId;}

    /**
     * Sets the task id. This should be used to pass in the ID of a previous transaction
     * from which this one is a child.
     */
    public void setTaskId(String taskId)
    {
        // Unlike the constructor, a null here is stored as is and no id is generated.
        _taskId = taskId;
    }

    /**
     * Return the Identity to be used with the current transaction
     */
    public APIdentity getIdentity()
    {
        APIdentity ident = null;
        // An empty stack yields null rather than EmptyStackException. A pushed null also yields
        // null.
        if(!_identityStack.empty()) ident = (APIdentity)_identityStack.peek();
        return ident;
    }

    /**
     * Pushes an identity on the internal identity stack
     */
    public void pushIdentity(APIdentity newIdent)
    {
        _identityStack.push(newIdent);
    }

    /**
     * Removes the top identity from the internal stack, or returns null if it is empty.
     */
    public APIdentity popIdentity()
    {
        APIdentity ident = null;
        if(!_identityStack.empty()) ident = (APIdentity)_identityStack.pop();
        return ident;
    }

    /**
     * Saves data passed on the IEdgeFilter.setup() call.
     */
    public void setSetupData(Object setupData)
    {
        _setupData = setupData;
    }

    /**
     * Returns data passed on the IEdgeFilter.setup() call.
     */
    public Object getSetupData()
    {
        return _setupData;
    }

    /**
     * Get a property from the global map.
     */
    public Object getGlobalProperty(String name) {
        // With no global map, every name reads as null.
        return	_globalMap != null? _globalMap.get(name) : null;
    }

    /**
     * Get a property from the transaction specific property map.
     */
    public Object getProperty(String name) {
        return _propertyMap != null? _propertyMap.get(name) : null;
    }

    /**
     * Store an object in the transaction specific property map.
     * These properties are available to all modules processing this transaction.
     *
     * @param name Should be package qualified to this extension to minimize
     *             possibility of re-using names from other modules.
     * @param value the value to store
     */
    public void putProperty(String name, Object value)
    {
        // The map is created on first use. A stored null value cannot be told apart from an absent
        // name.
        if(_propertyMap == null) _propertyMap = new HashMap();
        _propertyMap.put(name, value);
    }

    // Called when context object is no longer needed
    public void endingContext() {
    }

    /**
     * These fields are shared by all instances and are read and written only under taskIDLock.
     */
    static private long lastTaskIDTime = 0;
    static private int  lastTaskIDSequence = 0;

    static private Object taskIDLock = new Object();

    /**
     * Generate a unique task ID
     */
    public static String generateTaskID()
    {
        long time;
        int seq;

        synchronized(taskIDLock)
        {
            time = System.currentTimeMillis();
            // The sequence counts calls within one millisecond and restarts at 0 when the time
            // changes. Two calls at time 1000 give "1000:0" and "1000:1".
            if(time == lastTaskIDTime)
                lastTaskIDSequence++;
            else
            {
                lastTaskIDTime = time;
                lastTaskIDSequence = 0;
            }

            // seq is copied inside the lock, so the value appended below belongs to this call.
            seq = lastTaskIDSequence;
        }

        StringBuffer buff = new StringBuffer(20);
        buff.append(time).append(':').append(seq);
        return buff.toString();
    }
}
