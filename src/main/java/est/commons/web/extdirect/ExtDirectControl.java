/*
 * Servlet that changes global ext-direct settings from request parameters and prints the values
 * then in effect. Each present parameter among timeout, default, queueReq and maxReqPerIP, applied
 * in that order, updates static state in CacheStrategy.NOW or ExtDirectRouter; GET behaves like
 * POST. A value that is not a number throws NumberFormatException and ends in a 400 response,
 * while settings applied before it stay changed. Boolean values never fail: anything but "true",
 * ignoring case, reads as false.
 */
package est.commons.web.extdirect;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extdirect 控制层<br>
 * 通过请求参数调整缓存策略与请求队列设置,并输出当前设置
 */
public class ExtDirectControl extends HttpServlet {

	private static final long serialVersionUID = 2244480790985996037L;

	public ExtDirectControl() {
		super();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			if (request.getParameter("timeout") != null) {
				// Unless NOW has been reassigned, this changes the shared DEFAULT, and with it
				// every method without EstCache.
				CacheStrategy.NOW.setTimeout(Integer.parseInt(request.getParameter("timeout")));
			}
			if (request.getParameter("default") != null) {
				CacheStrategy.NOW.setCachable(Boolean.parseBoolean(request.getParameter("default")));
			}
			if (request.getParameter("queueReq") != null) {
				ExtDirectRouter.setQueueReq(Boolean.parseBoolean(request.getParameter("queueReq")));
			}
			if (request.getParameter("maxReqPerIP") != null) {
				ExtDirectRouter.setMaxReqPerIP(Integer.parseInt(request.getParameter("maxReqPerIP")));
			}
			response.getWriter().println(
					"default:" + CacheStrategy.NOW.isCachable() + " timeout:" + CacheStrategy.NOW.getTimeout()
							+ " queueReq:" + ExtDirectRouter.isQueueReq() + " maxReqPerIP:"
							+ ExtDirectRouter.getMaxReqPerIP());
		} catch (Exception ex) {
			ex.printStackTrace();
			// String.valueOf turns a null exception message into the text "null".
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, String.valueOf(ex.getMessage()));
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

}
