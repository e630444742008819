/*
 * Servlet that serves the application configuration as JavaScript. init reads the "config" bean
 * from the Spring web context once and builds text that defines Est.common.jsConfig. The
 * initConfig function in that text fills this.config with one assignment per key. GET and POST
 * both write the cached text, so later changes to the configuration only show up after the servlet
 * is initialised again.
 */
package est.commons.configuration;

import est.commons.U;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class JsConfig extends HttpServlet{	
	private static final long serialVersionUID = -8288376958652742732L;
	private String configJson = "";
	private EstConfiguration config;
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/javascript; charset=utf-8");
		
		response.getWriter().write(configJson);
		
	}
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}	
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		WebApplicationContext ctx=WebApplicationContextUtils.getWebApplicationContext(servletConfig.getServletContext());
		// The bean must be registered as "config" and be an EstConfiguration, or the cast throws
		// and init fails.
		this.config=(EstConfiguration)ctx.getBean("config");
		StringBuffer buffer=new StringBuffer();	
		// Ext.ns creates the Est.common namespace before the object is assigned into it.
		buffer.append("Ext.ns('Est.common');\n");
		buffer.append("Est.common.jsConfig = {\n");
		buffer.append("config:[] \n");
		buffer.append(",initConfig:function() { \n");
		Iterator<String> iter = config.getKeys();
		while(iter.hasNext()){
			String key = iter.next();
			// Dates are written as quoted yyyy-MM-dd strings. Lists become arrays of quoted strings.
			// Booleans and the strings true/false are written unquoted so they become JS literals,
			// e.g. this.config['a']=true;. Everything else is quoted.
			if(config.getProperty(key) instanceof Date){
				buffer.append("this.config['"+key+"']='"+U.parseDate((Date)config.getProperty(key),"yyyy-MM-dd")+"';\n");	
			}else if(config.getProperty(key) instanceof ArrayList){
				StringBuffer items = new StringBuffer();
				for(Object item : (ArrayList<?>)config.getProperty(key)){
					items.append(items.length() == 0 ? "" : ",").append("'"+quote(item)+"'");
				}
				buffer.append("this.config['"+key+"']=["+items+"];\n");
			}else if("false".equals(config.getProperty(key))
					||"true".equals(config.getProperty(key))||config.getProperty(key) instanceof Boolean){
				buffer.append("this.config['"+key+"']="+config.getProperty(key)+";\n");
			}else{
				buffer.append("this.config['"+key+"']=" +"'"+ quote(config.getProperty(key)) +"'"+";\n");	
			}
		}
		// Closes the initConfig function and then the object literal.
		buffer.append("} }");
		configJson = buffer.toString();
	}

	/**
	 * The value as the inside of a single-quoted JavaScript string.
	 */
	private static String quote(Object value){
		// Backslashes are doubled first so the escapes added after them are not doubled again;
		// it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}
}
