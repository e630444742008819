/*
 * Holds one Spring WebApplicationContext in a static field; both accessors synchronize on the
 * class.
 */
package est.commons.web.extdirect;

import org.springframework.web.context.WebApplicationContext;

public class WebUtils
{
	private static WebApplicationContext ctx = null;
	
	public static synchronized WebApplicationContext getWebApplicationContext() {
		return ctx;
	}
	public static synchronized void setWebApplicationContext(WebApplicationContext context) {
		WebUtils.ctx = context;
	}
}
