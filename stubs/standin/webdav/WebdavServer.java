/*
 * Stand-in for the site's WebDAV metadata repository: an embedded Apache Tomcat 9
 * (org.apache.tomcat.embed:tomcat-embed-core) on loopback whose only servlet is Tomcat's own
 * WebdavServlet, writable, storing the documents in a local folder.
 *
 * Usage: java standin.webdav.WebdavServer <folder> [port (default 18095)]
 * The repository URL is then http://localhost:<port>/webdav/
 */
package standin.webdav;

import java.io.File;
import java.net.InetAddress;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;

public class WebdavServer {

	private Tomcat tomcat;

	public static void main(String[] args) throws Exception {
		WebdavServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18095);
		System.out.println("WebDAV repository on http://localhost:" + server.getPort() + "/webdav/ storing in " + args[0]);
		server.tomcat.getServer().await();
	}

	/** Starts the server (port 0: any free port) storing documents in folder. */
	public static WebdavServer start(File folder, int port) throws Exception {
		folder.mkdirs();
		WebdavServer server = new WebdavServer();
		Tomcat tomcat = new Tomcat();
		File base = new File(System.getProperty("java.io.tmpdir"), "webdav-tomcat-" + port + "-" + System.nanoTime());
		tomcat.setBaseDir(base.getPath());
		Connector connector = new Connector();
		connector.setPort(port);
		connector.setProperty("address", InetAddress.getLoopbackAddress().getHostAddress());
		tomcat.setConnector(connector);
		Context context = tomcat.addContext("/webdav", folder.getAbsolutePath());
		Wrapper dav = Tomcat.addServlet(context, "webdav", new WebdavServlet());
		dav.addInitParameter("readonly", "false");
		dav.addInitParameter("listings", "true");
		// initialised now: Tomcat's background thread calls the servlet's periodicEvent before its first request
		dav.setLoadOnStartup(1);
		context.addServletMappingDecoded("/*", "webdav");
		tomcat.start();
		server.tomcat = tomcat;
		return server;
	}

	public int getPort() {
		return tomcat.getConnector().getLocalPort();
	}

	public void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}
}
