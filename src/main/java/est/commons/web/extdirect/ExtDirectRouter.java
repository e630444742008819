/*
 * Serves Ext Direct requests through one static Processor that all instances of this servlet
 * share. init builds the processor, with a worker count if maxWorker is given, and lets subclasses
 * register actions only when the processor is not yet configured. It then applies the remaining
 * init parameters, registers an AnnotatedAction for each class annotated with ExtRemoteAction in
 * the given package, and caches the remoting API text. GET returns that cached text, while POST
 * hands the request body to the processor and writes back its result. The static accessors reach
 * the shared processor, so they throw NullPointerException before any init has run.
 */
package est.commons.web.extdirect;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.reflections.Reflections;

public class ExtDirectRouter extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Static and null until init, and each later init replaces it for every instance.
	 */
	private static Processor processor = null;
	
	public static String realPath;
	
	protected static GsonBuilder getGsonBuilder(){
		return processor.getGsonBuilder();
	}
	
	protected void addAction(AbstractAction action){
		processor.addAction(action);
	}
	
	/**
	 * Check if this router is in debug mode.
	 * 
	 */
	protected boolean isDebugMode(){
		return processor.isDebugMode();
	}
	
	/**
	 * use this router in debug mode
	 * 
	 * @param debugMode
	 */
	protected void setDebugMode(boolean debugMode) {
		processor.setDebugMode(debugMode);
	}
	
	protected void configureActions() {
		
	}
	
	/**
	 * Stays empty until the last step of init fills it, so a GET before then writes nothing.
	 */
	private String api = "";

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
		
		String  maxWorker;
		
		 // A non-numeric value makes parseInt throw NumberFormatException, which aborts init.
		 if ((maxWorker = servletConfig.getInitParameter("maxWorker")) != null){
	        processor = new Processor(Integer.parseInt(maxWorker),servletConfig.getServletContext());
		}
		 else {
			 processor = new Processor(servletConfig.getServletContext());
		 }
		    // super.init must run before the scan below, because getServletContext reads the
		    // config that it stores.
		    super.init(servletConfig);
	       
	    if (!processor.isConfigured()) {
	    	configureActions();
	    }

        // Boolean.valueOf gives true only for "true" in any case, and a missing parameter gives
        // false, so debug mode is only ever switched on here, never off.
        if (Boolean.valueOf(servletConfig.getInitParameter("debug"))) {
        	processor.setDebugMode(true);
        }

         String remoteUrl;
         
       realPath = servletConfig.getServletContext().getRealPath("/");
         if ((remoteUrl =  servletConfig.getInitParameter("remoteUrl")) != null) {
             processor.setRemoteUrl(remoteUrl);
         }

         String remotingApiVar;
         if ((remotingApiVar = servletConfig.getInitParameter("remotingApiVar")) != null) {
             processor.setRemotingApiVar(remotingApiVar);
         }
         
         
         
        String pack;
         if((pack = servletConfig.getInitParameter("package"))!=null){
        	// Scans the package prefix at startup for classes that carry ExtRemoteAction.
        	Reflections ref = new Reflections(pack);
        	 final Set<Class<?>> classes = ref.getTypesAnnotatedWith(ExtRemoteAction.class);

            for(Class<?> c : classes){
            	addAction(new AnnotatedAction(c,getServletContext())); 	
            }
         }
        

         String typeAdapters;
         if ((typeAdapters = servletConfig.getInitParameter("typeAdapters")) != null) {
             processor.registerTypeAdapters(typeAdapters);
         }
         
         String maxReqPerUser;
         if ((maxReqPerUser = servletConfig.getInitParameter("maxReqPerUser")) != null)
         {
        	 processor.setMaxReqPerUser(Integer.parseInt(maxReqPerUser));
         }
         
         String workerTimeout;
         
         // Read from the context-wide init parameters, not from this servlet's own config.
         if((workerTimeout = servletConfig.getServletContext().getInitParameter("workerTimeout")) != null)
         {
        	 processor.setWorkerTimeout(Integer.parseInt(workerTimeout));
         }

         // Built once after all actions and adapters are registered, so registrations made later
         // are not reflected in the GET response.
         api = processor.getRemotingApi(null);
    }

    @Override
    protected void doPost(final HttpServletRequest request,
            final HttpServletResponse response) throws ServletException,
            IOException {

        response.setContentType("text/json; charset=utf-8");
        Writer out = response.getWriter();

            // The processor reads the request body itself and returns the whole response text.
            out.write(processor.process(request.getReader(), request, response));
    }

    @Override
    protected void doGet(final HttpServletRequest request,
            final HttpServletResponse response) throws ServletException, IOException {
        
    	response.setContentType("text/json; charset=utf-8");
    	response.getWriter().write(api);
    }
    
    public static void setQueueReq(boolean queue){
    	
    	processor.setQueueSameReq(queue);
    }
    public static void setMaxReqPerIP(int max){
    	
    	processor.setMaxReqPerUser(max);
    }
    public static boolean isQueueReq(){
    	
    return processor.isQueueSameReq();
    }
    public static int getMaxReqPerIP(){
    	
    return processor.getMaxReqPerUser();
    }

}
