/*
 * Serves the example web application from WebRoot in an embedded Jetty and tests it over HTTP. The
 * tests cover the Ext Direct router (API script, single and batched calls, validation and
 * duplicate errors), the control endpoint, the jsConfig script, the download endpoint, and Spring
 * bean lookups. The server, context and base URL are set once in start and shared by every test.
 */
package est.commons.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import est.commons.configuration.EstConfiguration;
import est.commons.dao.BaseDaoTest;
import est.commons.utils.SpringContext;
import est.commons.web.example.ItemAction;
import est.commons.web.example.ItemDao;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The example application under WebRoot, joined by its web.xml, in an embedded Jetty on loopback.
 */
public class WebAppTest {
	private static Server server;
	private static WebAppContext app;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, and the actual port is read back from the
		// connector after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		app = new WebAppContext("WebRoot", "/");
		// the application's own classes load in its own class loader, as when deployed
		app.setExtraClasspath("target/classes");
		server.setHandler(app);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * A non-null body turns the request into a POST by writing it out. Otherwise the connection
	 * stays a GET.
	 */
	private static HttpURLConnection open(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	/**
	 * Status 400 and above is read from the error stream, which can be null, and in that case the
	 * text is empty.
	 */
	private static String text(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8).trim();
	}

	private static String post(String body) throws Exception {
		return text(open("/router", body));
	}

	/**
	 * The data text goes inside the brackets, so callers pass the argument list's contents, not an
	 * array.
	 */
	private static String rpc(int tid, String method, String data) {
		return "{\"action\":\"ItemAction\",\"method\":\"" + method + "\",\"type\":\"rpc\",\"tid\":" + tid
				+ ",\"data\":[" + data + "]}";
	}

	@Test
	public void routerServesTheApiAndRunsCalls() throws Exception {
		// A GET on the router returns the API script listing ItemAction's methods with their
		// argument counts.
		String api = text(open("/router", null));
		assertTrue(api.startsWith("Ext.app.REMOTING_API = {\"url\":\"/router\",\"type\":\"remoting\""));
		assertTrue(api.contains("{\"name\":\"save\",\"len\":1}") && api.contains("{\"name\":\"list\",\"len\":1}"));

		// The id 99 sent by the client is not kept, so save assigns its own id.
		JsonObject saved = JsonParser.parseString(post(rpc(1, "save", "{\"name\":\"pump\",\"id\":99}"))).getAsJsonObject();
		assertEquals(1, saved.get("tid").getAsInt());
		JsonObject result = saved.getAsJsonObject("result");
		assertTrue(result.get("success").getAsBoolean());
		assertEquals("pump", result.getAsJsonObject("data").get("name").getAsString());
		assertFalse(result.getAsJsonObject("data").get("id").getAsLong() == 99);

		// A batch array gets an array of answers in request order. The list filter on "valve"
		// finds one item.
		JsonArray batch = JsonParser.parseString(post("[" + rpc(2, "save", "{\"name\":\"valve\"}") + ","
				+ rpc(3, "list", "{\"name\":\"valve\",\"id\":1}") + "]")).getAsJsonArray();
		assertEquals(2, batch.get(0).getAsJsonObject().get("tid").getAsInt());
		JsonObject list = batch.get(1).getAsJsonObject();
		assertEquals(3, list.get("tid").getAsInt());
		assertEquals(1, list.getAsJsonObject("result").get("total").getAsInt());
		assertEquals("valve", list.getAsJsonObject("result").getAsJsonArray("items").get(0).getAsJsonObject()
				.get("name").getAsString());

		// A body without a name field gets an empty result string with execTime 0, and no success
		// flag.
		assertEquals("{\"result\":\"\",\"execTime\":0,\"action\":\"ItemAction\",\"method\":\"save\",\"type\":\"rpc\",\"tid\":4}",
				post(rpc(4, "save", "{\"nom\":\"x\"}")));
		// Saving an existing name again answers with success false and the duplicate-name message.
		JsonObject duplicate = JsonParser.parseString(post(rpc(5, "save", "{\"name\":\"pump\"}"))).getAsJsonObject()
				.getAsJsonObject("result");
		assertFalse(duplicate.get("success").getAsBoolean());
		assertEquals("名称[pump]已存在", duplicate.get("msg").getAsString());
		assertTrue(post(rpc(6, "drop", "{}")).contains("\"result\":\"\""));
		// Two items exist after the two successful saves, so the failed saves added nothing.
		assertTrue(post(rpc(7, "list", "{}")).contains("\"total\":2,"));
	}

	@Test
	public void controlChangesTheSettings() throws Exception {
		try {
			// The endpoint applies the query settings and echoes them back. The finally block sets
			// them to the second set of values, whatever the first call did.
			assertEquals("default:true timeout:30 queueReq:false maxReqPerIP:5",
					text(open("/control?timeout=30&default=true&queueReq=false&maxReqPerIP=5", null)));
		} finally {
			assertEquals("default:false timeout:10 queueReq:true maxReqPerIP:10",
					text(open("/control?timeout=10&default=false&queueReq=true&maxReqPerIP=10", null)));
		}
	}

	@Test
	public void jsConfigServesEveryKey() throws Exception {
		// Properties are added to the live config bean so the script below reflects them.
		Configuration config = (Configuration) WebApplicationContextUtils
				.getWebApplicationContext(app.getServletContext()).getBean("config");
		config.addProperty("day", new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-03"));
		config.addProperty("flag", Boolean.TRUE);
		config.addProperty("tags", "a,b");
		config.addProperty("count", 5);
		config.addProperty("quote", "it's\nx");

		String js = text(open("/jsConfig", null));
		// Dates are formatted as yyyy-MM-dd, booleans are written bare, comma text becomes an
		// array, quotes and newlines are escaped, and the number 5 is written as quoted text.
		assertTrue(js.startsWith("Ext.ns('Est.common');\nEst.common.jsConfig = {"));
		assertTrue(js.contains("this.config['app.name']='est-commons example';\n"));
		assertTrue(js.contains("this.config['app.debug']=false;\n"));
		assertTrue(js.contains("this.config['day']='2024-02-03';\n"));
		assertTrue(js.contains("this.config['flag']=true;\n"));
		assertTrue(js.contains("this.config['tags']=['a','b'];\n"));
		assertTrue(js.contains("this.config['quote']='it\\'s\\nx';\n"));
		assertTrue(js.contains("this.config['count']='5';\n"));
	}

	@Test
	public void downloadSendsFilesUnderTheRootOnly() throws Exception {
		// These files are written into WebRoot itself and removed in the finally block.
		File doc = new File("WebRoot/download-test.txt");
		File report = new File("WebRoot/rptTemplate/temp/report.txt");
		File page = new File("WebRoot/download-test.jsp");
		try {
			FileUtils.writeStringToFile(doc, "hello", StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(page, "<% out.print(1); %>", StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(report, "report", StandardCharsets.UTF_8);

			// newFileName sets the attachment name, and a plain file is still there after
			// download.
			HttpURLConnection c = open("/download/download-test.txt?newFileName=renamed.txt", null);
			assertEquals("hello", text(c));
			assertEquals("attachment;filename=renamed.txt", c.getHeaderField("Content-disposition"));
			assertTrue(doc.exists());

			// A file under rptTemplate/temp is deleted once it has been sent.
			assertEquals("report", text(open("/download/rptTemplate/temp/report.txt", null)));
			assertFalse(report.exists());

			// Files under WEB-INF, JSP pages, and paths climbing out of WebRoot give no content.
			assertEquals("", text(open("/download/WEB-INF/web.xml", null)));
			assertEquals("", text(open("/download/download-test.jsp", null)));
			assertFalse(text(open("/download/../pom.xml", null)).contains("<project"));
		} finally {
			FileUtils.deleteQuietly(doc);
			FileUtils.deleteQuietly(page);
			FileUtils.deleteQuietly(new File("WebRoot/rptTemplate"));
		}
	}

	@Test
	public void beansAreFoundByNameOrClass() {
		// Beans are found through BaseDaoTest's lookup, and through a SpringContext loaded from
		// the application's XML file.
		assertTrue(BaseDaoTest.getObject("config") instanceof EstConfiguration);
		assertTrue(BaseDaoTest.getObject(ItemDao.class) instanceof ItemDao);
		SpringContext spring = new SpringContext("WebRoot/WEB-INF/applicationContext.xml");
		assertTrue(spring.getObject(ItemAction.class) instanceof ItemAction);
		assertTrue(spring.getObject("itemDao") instanceof ItemDao);
	}
}
