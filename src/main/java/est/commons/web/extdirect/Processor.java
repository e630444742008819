/*
 * Receives Ext.Direct JSON requests, runs each on a fixed worker pool and returns the JSON
 * answers. The reader-based process() reads the body and caps each remote address at maxReqPerUser
 * pending tasks by cancelling the oldest. It then polls the task once a second and builds timeout
 * answers when workerTimeout runs out. The worker calls the string-based process(), which sends
 * each query through queueProcess: a JCS cache check, then one caller computes a key while
 * identical callers wait on a shared QueueResult. Actions must be registered before requests
 * arrive, because the query deserializer reads parameter types from actionMap.
 */
package est.commons.web.extdirect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import est.commons.dao.Json;
import est.commons.web.BaseResult;
import est.commons.web.ListResult;
import est.commons.web.ObjectResult;
import est.commons.web.ServiceLogicException;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.behavior.IElementAttributes;
import org.apache.log4j.Logger;

/**
 * Represents the entry point to the Ext.Direct processor. One of two
 * process() methods should be used for processing all requests passing through the
 * object. It throttles requests per remote address, merges identical calls that run at the same
 * time, and caches answers in the JCS region "json".
 */
public class Processor {
	private static final Logger LOGGER = Logger.getLogger(Processor.class);
    private boolean debugMode = false;
    private String remotingApiVar = "Ext.app.REMOTING_API";
    private String remoteUrl = null;
    /**
     * Nulls are serialized, and every call creates a fresh Gson from this builder, so adapters
     * registered later through registerTypeAdapters apply to later requests.
     */
    private final GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
    /**
     * Keyed by each action's remote name; the query deserializer built in the constructor holds
     * this same map, so actions added afterwards are visible to it.
     */
    private final Map<String, AbstractAction> actionMap = new HashMap<String, AbstractAction>();

    /**
     * Set once in the constructor to the JCS region "json"; it stays null if that lookup throws.
     */
    private JCS jcs = null ;
    /**
     * Maps a cache key to the QueueResult of the call computing it right now; entries live only
     * while that call runs, and every access is guarded by queueResultMapSem.
     */
    private final Map<String,QueueResult> queueResultMap = new HashMap<String,QueueResult>(10000);
    private final Object queueResultMapSem = new Object();

    /**
     * Next request id for log lines, handed out by getTid under the object's monitor.
     */
    private Long tid = 0L;
    /**
     * At most this many tasks per remote address are held in userReq; zero or less turns the
     * per-address limit off.
     */
    private int maxReqPerUser = 10;
    
    private ExecutorService executor;
    /**
     * Number of one-second polls the reader-based process() allows before it answers with a
     * timeout.
     */
    private int workerTimeout = 30;
    /**
     * Pending futures keyed by the hash of the remote address without the port, so every
     * connection from one host shares one list; the map itself is the lock.
     */
    private Map<Integer,LinkedList<Future<String>>> userReq = new HashMap<Integer,LinkedList<Future<String>>>();

    //如果queueSameReq=true,会把短时间内相同的请求当作一个请求发给java端进行处理。
    //如果queueSameReq=false,会把所有的请求发给java端进行处理
    private boolean queueSameReq = true;

    /**
     * 	Constructor for the Ext.Direct processor. Note that debugMode is set to
     *	false.
     */
    public Processor(int maxWorker, ServletContext sc) {
    	this(maxWorker, false, sc);
    }

    /**
     * Constructor for the Ext.Direct processor. Note that maxWorker is set to
     * 200.
     */
    public Processor(ServletContext sc) {
    	this(200, false, sc);
    }

    /**
     * Constructor for the Ext.Direct processor. debugMode should be set to true
     * only for debugging purposes.
     * 
     */
    public Processor(int maxWorker, boolean debugMode, ServletContext sc) {

        // The pool size caps how many requests run at once; further tasks wait in the executor's
        // queue.
        executor = Executors.newFixedThreadPool(maxWorker);

        this.debugMode = debugMode;
        // The query deserializer needs actionMap to choose parameter types by method and argument
        // count; the action serializer renders each action for getRemotingApi.
        gsonBuilder.registerTypeAdapter(ExtDirectQuery.class,
                Utils.getQueryDeserializer(actionMap)).registerTypeAdapter(
                AbstractAction.class, Utils.getActionSerializer());

        // A failure is only printed, and construction goes on without a cache region.
        try {
        	jcs = JCS.getInstance( "json" ) ;
        } catch (CacheException e) {
        	e.printStackTrace();
        }
  

    }

    /**
     * Returns true if the processor is initialized correctly with any
     * ExtDirectAction
     */
    public boolean isConfigured() {
        return !actionMap.isEmpty();
    }

    /**
     * Indicates whether debug mode for the processor is on or off.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Sets processor debug mode either on or off.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Returns the GsonBuilder used internally by the processor for JSON
     * processing.
     */
    public GsonBuilder getGsonBuilder() {
        return gsonBuilder;
    }

    /**
     * Set the name of js variable holding Remoting API object.
     */
    public void setRemotingApiVar(String remotingApiVar) {
        this.remotingApiVar = remotingApiVar;
    }

    /**
     * Set URL for remoting.
     */
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /**
     * A convenience method for supporting spring representation of types
     * adapter mapping.
     * 
     * Format is:
     * 
     * "<class1_name>:<type_adapter1_name>;<class1_name>:<type_adapter2_name>
     */
    public void registerTypeAdapters(String types) {

        // Example: "a.B:a.BAdapter;a.C:a.CAdapter" registers two adapters. Each adapter class
        // needs a no-arg constructor, and an entry whose classes fail to load or instantiate is
        // printed and skipped.
        String[] all = types.split(";");

        for (String entry : all) {

            String[] parts = entry.split(":");
            String className = parts[0];
            String adapterName = parts[1];

            try {
                gsonBuilder.registerTypeAdapter(Class.forName(className),
                        Class.forName(adapterName).newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Adds an AbstractAction instance to the list of processor actions.
     */
    public void addAction(final AbstractAction action) {

        String key = action.getRemoteName();

        // A second action with a remote name already present is ignored here, whereas applyAction
        // replaces it.
        if (!actionMap.containsKey(key)) {
            applyAction(action);
        }

    }

    /**
     * Initializes the action now unless it is lazy or already instantiated, then calls beforeApply
     * and registers it, replacing any action with the same remote name.
     */
    public void applyAction(final AbstractAction action) {

        // if action isn't initialized and it is not set to have lazy
        // initialization...

        if (!action.isLazyInit() && !action.isInstantiated()) {
            action.init();
        }

        action.beforeApply();
        actionMap.put(action.getRemoteName(), action);

    }

    protected ExtDirectQuery parseRequest(JsonObject query) {

        try {
            // Runs through the ExtDirectQuery deserializer, which resolves the action and method
            // and converts the arguments; Gson parse errors become ExtDirectException.
            return gsonBuilder.create().fromJson(query, ExtDirectQuery.class);
        } catch (JsonParseException e) {
            throw new ExtDirectException("invalid request", e);
        }

    }

    protected AbstractAction lookupAction(String actionName) {

        AbstractAction action = actionMap.get(actionName);

        if (action == null) {
            throw new ExtDirectException("invalid action '" + actionName
                    + "' requested");
        }

        return action;

    }
    
	/**
	 * Returns the current value and then advances it, so ids run 0, 1, 2 in call order.
	 */
	private synchronized Long getTid() {
		Long tid = this.tid;
		this.tid++;
		return tid;
	}
	
	/**
	 * Wraps the string-based process() in a Callable for the executor, logging the query and the
	 * elapsed milliseconds around it.
	 */
	private Callable<String> prepareTask(final Long id, final String query, final String addr, final HttpServletRequest request, final HttpServletResponse response) throws IOException {

        return new Callable<String>() {

            public String call() throws Exception {
            	
            	long start = System.currentTimeMillis();
            	
		           	LOGGER.info(addr + " [" + id + "]: send request. dump query: " + query);

		           	String result = process(query, request, response);
		           	
		           	LOGGER.info(addr +  " [" + id 
		           			+ "]: get a response, time [" 
		           			+ (System.currentTimeMillis() - start)
		           			+ "]");
		           	
		           	return result;
            }

        };

	}

    /**
     * Processor's input for Ext.Direct requests delivered through the plain
     * text protocol. It is mostly usable for request.getReader() from the
     * javax.servlet.http.HttpServletRequest
     */
    public String process(final BufferedReader br,
            final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {

       	// addr includes the port and only labels log lines; throttling uses addrHash, built from
       	// the address alone.
       	final String addr = request.getRemoteAddr() + ":" + request.getRemotePort();
       	
       	final int addrHash = request.getRemoteAddr().hashCode();

       	final Long id = getTid();
           
           StringBuffer sb = new StringBuffer();
           String line;

           // Lines are joined without separators, so line breaks in the body are dropped before
           // parsing.
           while ((line = br.readLine()) != null) {
               sb.append(line);
           }

           final String queryString = sb.toString();
           
           final Callable<String> task = prepareTask(id, queryString, addr, request, response);
           
           Future<String>future = null;

           if (maxReqPerUser>0) {
        	   
        	   synchronized (userReq) {

	               LinkedList<Future<String>> reqs = userReq.get(addrHash);
	
	               if (reqs == null) {
	            	   reqs = new LinkedList<Future<String>>();
	            	   userReq.put(addrHash, reqs);
	               }
	               
	    	           sb = new StringBuffer();
	    	           
	    	           for (Future<String> f : reqs)
	    	        	   sb.append(f);
	               
	               LOGGER.debug(addr +  " [" + id
	    	           		+ "]: task size=" + reqs.size()
	    	           		+ " future dump: " + sb
	    	           		);
	
	               // When the address already holds maxReqPerUser tasks, the oldest are cancelled
	               // with interruption and dropped until one slot is free. Example: with the limit
	               // at 10 and 10 pending, the first is cancelled and the new task becomes the
	               // tenth.
	               while (reqs.size()>=maxReqPerUser) {
	    	           		Future<String> oldFuture = reqs.get(0);
	    	           		oldFuture.cancel(true);
	    	           		reqs.remove(0);
	    	           		LOGGER.info(addr + "[" + id + ":]"
	    	           			    		+ " [exceed] max req limit, remove the task with future: " + oldFuture
	    	           			    		);
	               }
	               
	               // Submitted inside the lock, so the new future is in the list before another
	               // request from the same address counts it.
	               future = executor.submit(task);
		               
	           LOGGER.info(addr +  " [" + id + "]: [submit] a task with a future: " + future);
	               
	           reqs.addLast(future);

        	   }
           }
           else {
               future = executor.submit(task);

               LOGGER.info(addr +  
            		"[" + id + "]: {no ip limit}, submit a task with a future: " + future);
           }
           
           String result = "";

           try {

	           	// sec counts polls; with workerTimeout 30, the loop tests sec from 0 to 30, so it
	           	// makes 31 one-second polls before the timeout branch.
	           	int sec=0;

	           	while (sec++ <= workerTimeout) {

	           		try {

	           			// A TimeoutException only means the second passed, and the loop goes on.
	           			result = future.get(1, TimeUnit.SECONDS);
	           			
	           		} catch (TimeoutException te) {
	           		}
	           		
	           		// One space is written and flushed per poll, so the response body begins with
	           		// whitespace before the JSON answer; a failed write throws into the outer
	           		// catch.
	           		response.getWriter().write(" ");

	           		response.flushBuffer();
	           		
	           		LOGGER.debug(addr +  " [" + id + "] check future: " + future + " ");
	           		
	           		// isDone() is also true after cancellation, and there get() throws
	           		// CancellationException, which the outer catch handles.
	           		if (future.isDone()) {
	           			
	           			result = future.get();
	            			
	            		break;
	            	}
	            	
	           	}

	           	// Only a loop that ran out without a break leaves sec at workerTimeout + 2.
	           	if (sec > workerTimeout + 1) {

	           		// Cancels the running task with interruption and logs whether cancel
	           		// succeeded.
	           		LOGGER.info(addr +  " [" + id + "]: [timeout]. " + future.cancel(true));

	           		// The client still gets one answer per query: the body is parsed again, and
	           		// each query gets an ExceptionAnswer with the timeout text, as an array when
	           		// the request was a batch.
	           		JsonElement queryElement = new JsonParser().parse(queryString);

	           		String re = null;

	           		if (queryElement instanceof JsonArray) {

	           			List<ExtDirectAnswer> answers = new ArrayList<ExtDirectAnswer>();

	           			for (JsonElement el : ((JsonArray) queryElement)) {

	           				ExtDirectQuery query = parseRequest(el.getAsJsonObject());

	           				answers.add(new ExceptionAnswer(
	           						query, "超时(30秒)，请重试。", ""));
	           			}

	           			re = gsonBuilder.create().toJson(answers);
	           		} else {

	           			ExtDirectQuery query = parseRequest(queryElement.getAsJsonObject());
	           			re = gsonBuilder.create().toJson(new ExceptionAnswer(
	           					query, "超时(30秒)，请重试。", ""));
	           		}

	           		return re;
	           	}

	           	return result;
           } catch (Exception ex) {
           		// Any failure while waiting cancels the task and returns whatever result holds,
           		// which is the empty string unless get had already returned.
           		boolean cancelReturn = future.cancel(true);
           		
           		LOGGER.info(addr + 
           				" [" + id + "]"
           						+ ": [abort] connection. ex: " + ex.getMessage()
           						+ " cancel: " + cancelReturn
           						);
           		
           		return result;
           } finally {
	 	           	// The future leaves its address's list in every outcome, so finished requests
	 	           	// stop counting against the limit; the list can be absent when throttling is
	 	           	// off.
	 	           	synchronized (userReq) {

		        	   LOGGER.debug(addr + " [" + id + "]" 
		        			 + ": [remove] future: " + future);

        		   		LinkedList<Future<String>> reqs = userReq.get(addrHash);

	                    if (reqs != null) {
	                    	reqs.remove(future);
	                    }
	                    
	            	}	   		
           }
    }

    /**
     * Example: action "User", method "load", data [5, 2] gives "User-load-[5, 2]". Every argument
     * is part of the key, and the string itself is the key.
     */
    private String getKey(final ExtDirectQuery query)
    {
    	String key = "" ;

    	// Null or empty data gives just "Action-method", so every no-argument call of a method
    	// shares one key; otherwise the key depends on the data list's toString.
    	if (query.getData()==null || query.getData().size()==0)
    	{
    		key = query.getAction() + "-" + query.getMethod();
    	}
    	else
    	{
    		key = query.getAction() + "-" + query.getMethod() + "-" +  query.getData();
    	}

    	LOGGER.debug("key:" + key);
    	
    	return key;
    }

    private ExtDirectAnswer getCacheResult(final String key)
    {
    	// A hit is cast to ExtDirectAnswer; callers copy only its result into a new answer for
    	// their own query.
    	Object obj = jcs.get(key);

    	if (obj == null) {

    		LOGGER.debug("key:" + key + " cache miss");

    		return null ;

    	}
        else {

    		LOGGER.debug("key:" + key + " cache hit");

    		return (ExtDirectAnswer)obj ;

    	}
    }

    private void putCacheResult(final String key, final ExtDirectAnswer cache, final int timeout)
    {
    	// A timeout of zero means the answer is not stored at all.
    	if (timeout == 0) return ;

        LOGGER.debug("put cache:" + key);

        try
        {
            // The timeout is passed to setMaxLifeSeconds, so it counts seconds; a CacheException
            // is printed and the answer simply goes unstored.
            jcs.put( key, cache);

            IElementAttributes iea = jcs.getElementAttributes(key);

            iea.setMaxLifeSeconds(timeout);
        }
        catch (CacheException e) {
            e.printStackTrace();
        }

    }

    /**
     * get cache strategy
     */
    private CacheStrategy getCacheStrategy(final ExtDirectQuery query)
    {
        // The method is found by action, name and argument count, matching how the method map is
        // keyed.
        final ExtDirectMethod method = lookupAction(query.getAction()).getMethodMap().
                get(query.getMethod()).get(query.getData().size());

        if (method == null) return null ;

        CacheStrategy strategy = method.getCacheStrategy();

		// DEFAULT is reported as NOW, so callers see only concrete strategies.
		if (strategy == CacheStrategy.DEFAULT) return CacheStrategy.NOW ;
        
        return strategy ;
    }



    /**
     * Shared slot for one in-flight key: the computing caller sets answer or error and then calls
     * notifyAll on it, while waiters poll both fields.
     */
    class QueueResult
    {
     	 public ExtDirectAnswer answer ;
     	 public Exception error ;
    }

    /**
     * The answer of a call that failed before its method answered, in the form wrapDirectException
     * gives: the message and where in debug mode, an empty result otherwise.
     */
    private ExtDirectAnswer failedAnswer(final ExtDirectQuery query, final Exception e)
    {
    	// An InvocationTargetException is unwrapped to its cause. Outside debug mode the answer
    	// carries an empty result. In debug mode a cause that is not an ExtDirectException is
    	// wrapped so its message and location can be read, and a null message becomes "null".
    	Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
    	if (!debugMode) return new ExtDirectAnswer(query, "");
    	ExtDirectException ex = cause instanceof ExtDirectException ? (ExtDirectException) cause
    			: new ExtDirectException(String.valueOf(cause.getMessage()), cause);
    	return new ExceptionAnswer(query, ex.getDebugMessage(), ex.getWhere());
    }

    /**
     * Checks the cache first. When queueSameReq is off, it computes directly and answers a failure
     * with failedAnswer.
     */
    private  ExtDirectAnswer queueProcess(final ExtDirectQuery query,
    		final HttpServletRequest request, final HttpServletResponse response)
    {
    	QueueResult result	= null ;
    	boolean		waitFlag = true ;

        // The cache is read before any queuing, so a hit never waits on another caller.
        String key = getKey(query);
        ExtDirectAnswer cache = getCacheResult(key);
        
        if (cache != null) {
        	return new ExtDirectAnswer(query, cache.getResult());
        }

    	if (queueSameReq == false)
    	{
			try {
				return cacheProcess(query, request, response);
			} catch (Exception e) {
				e.printStackTrace();
				return failedAnswer(query, e);
			}
    	}
    	
    	// Under the lock, the first caller for a key installs a QueueResult and becomes the one
    	// that computes; later callers with the same key find it and wait.
    	synchronized (queueResultMapSem) {

    		result = queueResultMap.get(key);

			if (result == null)
			{
				result = new QueueResult();
				queueResultMap.put(key, result);
				waitFlag = false;
			}
		}

		if (waitFlag == false) {

			ExtDirectAnswer answer = null;

			try {
				// cacheProcess reads the cache again, so an answer stored between the first check
				// and here is reused.
				answer = cacheProcess(query, request, response);

				result.answer = answer;

			} catch (Exception e) {
				e.printStackTrace();
				// Waiting callers stop on the error and answer it for their own query.
				result.error = e;
				answer = failedAnswer(query, e);

			} finally {
				// The key is removed before notifying, so a caller arriving afterwards starts a
				// new computation or hits the cache instead of joining a finished slot.
				synchronized(queueResultMapSem)
				{
					queueResultMap.remove(key);
				}

				synchronized (result) {
					result.notifyAll();
				}
			}

			return answer;

		} else {

			// Waiters loop until either field is set; a waiter that arrives after both are set
			// returns at once.
			while (result.answer == null && result.error == null) {

				try {

					synchronized (result) {
						// The one-second timed wait covers a notifyAll() that fires before this
						// thread starts waiting. An interrupt, as from a cancelled request, ends it.
						result.wait(1000);
					}
					
				} catch (InterruptedException e) {
					throw new ExtDirectException(e);
				}
			}

			if (result.error != null) {
				return failedAnswer(query, result.error);
			}

			// Each waiter gets its own answer object built around its own query and carrying the
			// shared result.
			return new ExtDirectAnswer(query, result.answer.getResult());
		}
    }

    /**
     * On a miss it runs the method and stores the answer when the strategy is cachable; on a hit
     * it returns a copy built for this query.
     */
    private  ExtDirectAnswer cacheProcess(final ExtDirectQuery query, final HttpServletRequest request, final HttpServletResponse response) throws InvocationTargetException, IllegalAccessException
    {
        String key = getKey(query);
        ExtDirectAnswer cache = getCacheResult(key);

        if ( cache == null )
        {
            cache = process(query, request, response);
            CacheStrategy strategy = getCacheStrategy(query);

			if (strategy != null && strategy.isCachable()) {
				putCacheResult(key, cache, strategy.getTimeout());
			}

        }
        else
        {
            cache = new ExtDirectAnswer(query,cache.getResult()) ;
        }

        return cache ;
    }


    /**
     * Processor's input for Ext.Direct requests given as a JSON string.
     */
    public String process(final String queryString, final HttpServletRequest request, final HttpServletResponse response) {

        ExtDirectQuery query = null;

        try {

            // A JSON array is a batch: its queries run one after another on this thread, and the
            // answers keep request order.
            JsonElement queryElement = new JsonParser().parse(queryString);

            if (queryElement instanceof JsonArray) {

                List<ExtDirectAnswer> answers = new ArrayList<ExtDirectAnswer>();

                for (JsonElement el : ((JsonArray) queryElement)) {
                    query = parseRequest(el.getAsJsonObject());
                    answers.add(queueProcess(query, request, response));
                }

                return gsonBuilder.create().toJson(answers);

            } else {

                query = parseRequest(queryElement.getAsJsonObject());
                return gsonBuilder.create().toJson(queueProcess(query, request, response));

            }

        } catch (ExtDirectException e) {
            // query holds the last query parsed, so a failure inside a batch replaces the whole
            // batch with one error answer for that query.
            return wrapDirectException(e, query, debugMode);
        } catch (Exception e) {
        	e.printStackTrace();
            return wrapDirectException(new ExtDirectException(e), query, debugMode);
        }

    }

    /**
     * Processes each ExtDirectQuery instance and returns appropriate
     * ExtDirectAnswer instance.
     */
    protected ExtDirectAnswer process(final ExtDirectQuery query, final HttpServletRequest request, final HttpServletResponse response)
            throws InvocationTargetException, IllegalAccessException {

        AbstractAction action = null;

        try {
        	
            // Rejects anything but an rpc query with action and method names, then finds the
            // action and times the call in milliseconds.
            Utils.commonChecking(query);
            
            action = lookupAction(query.getAction());
            
            long begin = System.currentTimeMillis();
            
            Object queryResult = action.invoke(query.getMethod(),
                    query.getData(), request, response);
            
            long end = System.currentTimeMillis();
            
            ExtDirectAnswer t = new ExtDirectAnswer(query, queryResult);
            
            t.setExecTime(end - begin);
            
            return t;

        } catch (InvocationTargetException e) {
        	// An exception from the method becomes a normal answer whose result type follows the
        	// method's declared return type. The message of a ServiceLogicException cause replaces
        	// the wrapper's message.
        	e.printStackTrace();
            String msg = e.getMessage();

            if(e.getCause() instanceof ServiceLogicException){
            	msg = e.getCause().getMessage();
            }

            Method method = action.getMethodMap().get(query.getMethod())
			.get(query.getData().size()).getMethod();

            Class<?> returnType = method.getReturnType();
            Object result = null;

    		// isAssignableFrom holds when the declared type is that class or a supertype, so a
    		// method declared to return Object gets an ObjectResult; any unrelated type gets a
    		// null result, and a ListResult carries no message.
    		if (returnType.isAssignableFrom(ObjectResult.class)) {
    			result = new ObjectResult<Json>(false, msg, new Json());
    		} else if (returnType.isAssignableFrom(ListResult.class)) {
    			result = new ListResult<Object>(0L, new ArrayList<Object>());
    		} else if (returnType.isAssignableFrom(BaseResult.class)) {
    			result = new BaseResult(false, msg);
    		}

    		return new ExtDirectAnswer(query, result);

        } catch (ParameterException e) {

            // Rethrown wrapped, so queueProcess turns a parameter problem into a failedAnswer.
            throw new InvocationTargetException(e);

        }

    }

    /**
     * Wraps ExtDirectExceptions for returning them to the client.
     */
    protected String wrapDirectException(ExtDirectException ex,
            ExtDirectQuery query, boolean debugMode) {

        // A failure before any query was parsed leaves query null, so the answer is built around
        // an empty ExtDirectQuery.
        if (query == null) {
            query = new ExtDirectQuery();
        }

        ExtDirectAnswer answer;

        if (debugMode) {
            answer = new ExceptionAnswer(query, ex.getDebugMessage(),
            		ex.getWhere());
        } else {
            answer = new ExtDirectAnswer(query, "");
        }

        return gsonBuilder.create().toJson(answer);

    }

    /**
     * Returns textual representation of API description used by Ext.Direct.
     * This representation is usually uses for API delivery to client.
     */
    public String getRemotingApi(String url) {

        Gson gson = gsonBuilder.create();
        Type actionsType = new TypeToken<Map<String, AbstractAction>>(){}.getType();

        // Builds "<var> = {"url":...,"type":"remoting","actions":{...}};" with each action
        // rendered by the action serializer; remoteUrl, when set, replaces the url argument.
        return remotingApiVar + " = " + "{" +
                "\"url\":\"" + (remoteUrl == null ? url : remoteUrl) + "\"," +
                "\"type\":\"remoting\"," +
                "\"actions\":" + gson.toJson(actionMap, actionsType)
                + "};";

    }

	public int getMaxReqPerUser() {
		return maxReqPerUser;
	}

	/**
	 * Read on every request, so a change applies to later submissions; zero or less turns
	 * throttling off.
	 */
	public void setMaxReqPerUser(int maxReqPerUser) {
		this.maxReqPerUser = maxReqPerUser;
	}

	public int getWorkerTimeout() {
		return workerTimeout;
	}

	/**
	 * Counted in one-second polls by the reader-based process().
	 */
	public void setWorkerTimeout(int workerTimeout) {
		this.workerTimeout = workerTimeout;
	}

	public boolean isQueueSameReq() {
		return queueSameReq;
	}

	/**
	 * false sends every call straight to cacheProcess, so identical concurrent calls each run the
	 * method.
	 */
	public void setQueueSameReq(boolean queueSameReq) {
		this.queueSameReq = queueSameReq;
	}

}
