package est.commons.web.servlet;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class DownloadServlet extends HttpServlet
{
  private static final long serialVersionUID = 7340700015418491639L;
  /**
   * Web-root-relative folder of temporary reports, overridden by the rpt_Path init parameter.
   */
  private String rptPath = "/rptTemplate/temp";

  public void init(ServletConfig servletConfig) throws ServletException
  {
    String configuredPath = servletConfig.getInitParameter("rpt_Path");
    if (configuredPath != null) {
      this.rptPath = configuredPath;
    }

    super.init(servletConfig);
  }

  public void service(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    String userAgent = request.getHeader("User-Agent");
    String filePath = request.getPathInfo();
    String realPath = request.getSession().getServletContext().getRealPath("/") + File.separator + filePath;
    File file = new File(realPath);
    if (!file.exists() && filePath != null) {
      // the container may have decoded the path as ISO-8859-1; retry as UTF-8
      filePath = new String(filePath.getBytes("ISO8859-1"), "UTF-8");

      realPath = request.getSession().getServletContext().getRealPath("/") + File.separator + filePath;
      file = new File(realPath);
    }

    // only serve files inside the web application root
    String rootDir = request.getSession().getServletContext().getRealPath("/");
    // Appending the separator keeps a sibling folder such as "webapp2" from matching root
    // "webapp"; canonical paths resolve ".." and links before comparing.
    if ((rootDir != null) && (!file.getCanonicalPath().startsWith(new File(rootDir).getCanonicalPath() + File.separator))) {
      return;
    }

    // WEB-INF and META-INF are never exposed to clients
    if ((rootDir != null) && (isInside(file, new File(rootDir, "WEB-INF")) || isInside(file, new File(rootDir, "META-INF")))) {
      return;
    }

    // a file that a servlet mapped by its extension runs, such as a server page, is not sent as source
    for (ServletRegistration registration : getServletContext().getServletRegistrations().values()) {
      for (String mapping : registration.getMappings()) {
        if (mapping.startsWith("*.") && file.getName().endsWith(mapping.substring(1))) {
          return;
        }
      }
    }

    if (file.exists()) {
      try {
        // Clears buffered output and headers before the download headers are set.
        response.reset();

        response.setContentType("application/x-download");

        String newFileName = request.getParameter("newFileName");
        String fileName = file.getName();
        if ((newFileName != null) && (!"".equals(newFileName))) {
          fileName = newFileName;
        }

        if ((userAgent != null) && ((userAgent.contains("MSIE")) || (userAgent.contains("chromeframe")))) {
          // URLEncoder turns spaces into "+", which these browsers keep, so they go as "%20".
          response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        }
        else {
          // Other browsers receive the UTF-8 bytes sent as ISO-8859-1 header characters.
          response.setHeader("Content-disposition", "attachment;filename=" + new String(fileName.getBytes("UTF-8"), "ISO8859-1"));
        }

        FileUtils.copyFile(file, response.getOutputStream());

        // temporary report files are removed once downloaded
        String webRoot = request.getSession().getServletContext().getRealPath("/");
        // Deletion needs both the request-path prefix and canonical containment in the report
        // folder.
        if (filePath.startsWith(this.rptPath)
            && isInside(file, new File(webRoot + File.separator + this.rptPath)))
          FileUtils.deleteQuietly(file);
      }
      catch (Exception e) {
        // the client sees the failure instead of an empty or cut download
        throw new IOException(e);
      }
    }
  }

  /**
   * True only for strict descendants; dir itself does not count as inside.
   */
  private static boolean isInside(File file, File dir) throws IOException
  {
    return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
  }
}
