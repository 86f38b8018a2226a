package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.model.util.Log;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Hosts the applets of one page in a frame, in place of a browser. Everything comes from a
 * properties file (see conf/applets/*.properties):
 * <pre>
 * launcher.title, launcher.width, launcher.height, launcher.codebase, launcher.documentbase
 * launcher.applets=id1 id2 ...            applets placed at start, in init order
 * param.NAME=value                          parameter seen by every applet
 * applet.ID.class=fully.qualified.Class
 * applet.ID.name=NAME                       AppletContext.getApplet name (default ID)
 * applet.ID.region=North|South|East|West|Center|FRAME
 * applet.ID.width, applet.ID.height         preferred size
 * applet.ID.param.NAME=value                parameter of this applet only
 * frame.FRAME.region=Center                 a named target for showDocument(url, FRAME)
 * frame.FRAME.page.FILE=id1 id2             applets showing when FILE is loaded into FRAME
 * frame.FRAME.initial=FILE                  the page shown at start
 * </pre>
 * Loading a page into a hosted frame stops the applets showing there and starts those of the
 * page (creating and initializing them the first time), as a browser reload would. Any other
 * target opens the URL in the desktop browser. Extra command-line arguments NAME=value override
 * param.NAME.
 */
public class AppletLauncher implements AppletContext {

	private Properties _props = new Properties();
	private URL _codeBase;
	private URL _documentBase;
	private JFrame _frame;
	private JLabel _status = new JLabel(" ");
	private Map _applets = new HashMap();		// id -> Applet
	private List _order = new ArrayList();		// ids in init order
	private Map _regions = new HashMap();		// region or frame name -> Container
	private Map _current = new HashMap();		// frame name -> page file showing
	private Map _streams = new HashMap();

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: AppletLauncher <applets.properties> [NAME=value ...]");
			System.exit(2);
		}
		configure(args).launch();
	}

	// Reads the properties file args[0]; each further NAME=value argument overrides param.NAME.
	static AppletLauncher configure(String[] args) throws Exception {
		AppletLauncher launcher = new AppletLauncher();
		InputStream in = new FileInputStream(args[0]);
		try {
			launcher._props.load(in);
		} finally {
			in.close();
		}
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) launcher._props.setProperty("param." + args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		return launcher;
	}

	// An applet's own parameter wins over the one shared by all applets.
	String getParameter(String id, String name) {
		String v = _props.getProperty("applet." + id + ".param." + name);
		return v != null ? v : _props.getProperty("param." + name);
	}

	public void launch() throws Exception {
		// An applet is its own root pane: lightweight menus and popups would be clipped to it.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		String base = _props.getProperty("launcher.codebase", "http://localhost/");
		_codeBase = new URL(base);
		_documentBase = new URL(_props.getProperty("launcher.documentbase", base));
		final List initial = new ArrayList();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				buildFrame(initial);
			}
		});
		// Like a browser: every applet of the page is initialized before any is started.
		init(initial);
		for (Iterator it = initial.iterator(); it.hasNext();) {
			((Applet) _applets.get(it.next())).start();
		}
	}

	// The applets build their Swing components in init: that runs on the event thread, so the
	// showing frame never lays out a half-built applet.
	private void init(final List ids) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Iterator it = ids.iterator(); it.hasNext();) ((Applet) _applets.get(it.next())).init();
				_frame.validate();
			}
		});
	}

	private void buildFrame(List initial) {
		_frame = new JFrame(_props.getProperty("launcher.title", "Applet"));
		_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		_frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { quit(); }
		});
		Container content = _frame.getContentPane();
		content.setLayout(new BorderLayout());
		content.add(_status, BorderLayout.SOUTH);
		// hosted frames, each a card per page
		for (Enumeration en = _props.propertyNames(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			if (key.startsWith("frame.") && key.endsWith(".region")) {
				String name = key.substring(6, key.length() - 7);
				JPanel cards = new JPanel(new CardLayout());
				_regions.put(name, cards);
				region(_props.getProperty(key)).add(cards);
			}
		}
		for (StringTokenizer st = ids(_props.getProperty("launcher.applets")); st.hasMoreTokens();) {
			String id = st.nextToken();
			place(id, region(_props.getProperty("applet." + id + ".region", "Center")));
			initial.add(id);
		}
		for (Iterator it = new ArrayList(_regions.keySet()).iterator(); it.hasNext();) {
			String name = (String) it.next();
			String page = _props.getProperty("frame." + name + ".initial");
			if (page != null) {
				initial.addAll(showPage(name, page));
			}
		}
		_frame.setSize(Integer.parseInt(_props.getProperty("launcher.width", "1000")),
			Integer.parseInt(_props.getProperty("launcher.height", "700")));
		_frame.setVisible(true);
	}

	private static StringTokenizer ids(String list) {
		return new StringTokenizer(list == null ? "" : list, " ,");
	}

	// The panel of a border region (created on first use) or of a hosted frame.
	private Container region(String name) {
		Container c = (Container) _regions.get(name);
		if (c == null) {
			c = new JPanel(new GridLayout(0, 1));
			_regions.put(name, c);
			String where = "North".equals(name) || "South".equals(name) || "East".equals(name)
				|| "West".equals(name) ? name : BorderLayout.CENTER;
			if ("South".equals(where)) {
				JPanel south = new JPanel(new BorderLayout());
				south.add(c, BorderLayout.CENTER);
				_frame.getContentPane().remove(_status);
				south.add(_status, BorderLayout.SOUTH);
				_frame.getContentPane().add(south, BorderLayout.SOUTH);
			} else {
				_frame.getContentPane().add(c, where);
			}
		}
		return c;
	}

	// Creates the applet of an id with its stub and adds it to the container.
	private Applet place(String id, Container parent) {
		String cls = _props.getProperty("applet." + id + ".class");
		Applet applet;
		try {
			applet = (Applet) Class.forName(cls).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("applet " + id + ": cannot create " + cls, e);
		}
		applet.setStub(new Stub(id));
		String w = _props.getProperty("applet." + id + ".width");
		String h = _props.getProperty("applet." + id + ".height");
		if (w != null && h != null) {
			applet.setPreferredSize(new Dimension(Integer.parseInt(w), Integer.parseInt(h)));
		}
		parent.add(applet);
		_applets.put(id, applet);
		_order.add(id);
		return applet;
	}

	// Shows the card of a page in a hosted frame; returns the ids of applets created for it.
	private List showPage(String frameName, String page) {
		List created = new ArrayList();
		Container cards = (Container) _regions.get(frameName);
		String key = frameName + "/" + page;
		boolean exists = false;
		for (int i = 0; i < cards.getComponentCount(); i++) {
			if (key.equals(cards.getComponent(i).getName())) exists = true;
		}
		if (!exists) {
			JPanel card = new JPanel(new GridLayout(0, 1));
			card.setName(key);
			for (StringTokenizer st = ids(_props.getProperty("frame." + frameName + ".page." + page)); st.hasMoreTokens();) {
				String id = st.nextToken();
				place(id, card);
				created.add(id);
			}
			cards.add(card, key);
		}
		((CardLayout) cards.getLayout()).show(cards, key);
		_current.put(frameName, page);
		return created;
	}

	private List pageApplets(String frameName, String page) {
		List list = new ArrayList();
		if (page == null) return list;
		for (StringTokenizer st = ids(_props.getProperty("frame." + frameName + ".page." + page)); st.hasMoreTokens();) {
			list.add(_applets.get(st.nextToken()));
		}
		return list;
	}

	// Reloading a page: its applets stop, the new page's applets are created if needed and start.
	private void loadPage(final String frameName, final String page) {
		new Thread(new Runnable() {
			public void run() {
				List old = pageApplets(frameName, (String) _current.get(frameName));
				for (Iterator it = old.iterator(); it.hasNext();) ((Applet) it.next()).stop();
				final List[] created = new List[1];
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							created[0] = showPage(frameName, page);
							_frame.validate();
						}
					});
				} catch (Exception e) {
					Log.println(0, "AppletLauncher.loadPage: " + e);
					return;
				}
				try {
					init(created[0]);
				} catch (Exception e) {
					Log.println(0, "AppletLauncher.loadPage: " + e);
					return;
				}
				for (Iterator it = pageApplets(frameName, page).iterator(); it.hasNext();) ((Applet) it.next()).start();
			}
		}, "page " + page).start();
	}

	private void quit() {
		for (int i = _order.size() - 1; i >= 0; i--) {
			Applet a = (Applet) _applets.get(_order.get(i));
			try {
				a.stop();
				a.destroy();
			} catch (Exception e) {
				Log.println(0, "AppletLauncher.quit: " + e);
			}
		}
		System.exit(0);
	}

	private class Stub implements AppletStub {
		private String _id;

		Stub(String id) { _id = id; }

		public boolean isActive() { return true; }

		public URL getDocumentBase() { return _documentBase; }

		public URL getCodeBase() { return _codeBase; }

		public String getParameter(String name) { return AppletLauncher.this.getParameter(_id, name); }

		public AppletContext getAppletContext() { return AppletLauncher.this; }

		public void appletResize(int width, int height) {}
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		for (Iterator it = _order.iterator(); it.hasNext();) {
			String id = (String) it.next();
			if (name.equals(_props.getProperty("applet." + id + ".name", id))) return (Applet) _applets.get(id);
		}
		return null;
	}

	public Enumeration getApplets() {
		List list = new ArrayList();
		for (Iterator it = _order.iterator(); it.hasNext();) list.add(_applets.get(it.next()));
		return Collections.enumeration(list);
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		Log.println(2, "AppletLauncher.showDocument: " + url + " -> " + target);
		if (url == null) return;
		String path = url.getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		if (target != null && _regions.containsKey(target)
				&& _props.getProperty("frame." + target + ".page." + page) != null) {
			loadPage(target, page);
			return;
		}
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(url.toURI());
				return;
			}
		} catch (Exception e) {
			Log.println(0, "AppletLauncher.showDocument: " + e);
		}
		showStatus("Open in a browser: " + url);
	}

	public void showStatus(final String status) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { _status.setText(status == null || status.length() == 0 ? " " : status); }
		});
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null) _streams.remove(key);
		else _streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return (InputStream) _streams.get(key);
	}

	public Iterator getStreamKeys() {
		return _streams.keySet().iterator();
	}
}
