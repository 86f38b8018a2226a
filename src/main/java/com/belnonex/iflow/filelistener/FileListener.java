package com.belnonex.iflow.filelistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.wfcore.TriggerResultImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Watches folders for new files and hands each file to a handler. The configuration file lists
 * the folders:
 * 
 * <pre>
 * &lt;filelistener&gt;
 *   &lt;folder path="/data/in" suffix=".xml" interval="2000" processed="/data/in/processed" error="/data/in/error"&gt;
 *     &lt;handler class="com.belnonex.iflow.clientlisteners.FileListenerService"&gt;
 *       &lt;config sourceid="S1"&gt;&lt;/config&gt;
 *     &lt;/handler&gt;
 *   &lt;/folder&gt;
 * &lt;/filelistener&gt;
 * </pre>
 * 
 * A folder without a handler element gives its files to the FileHandlerIntf passed to
 * listenToFiles (in the server, the trigger handler). suffix, interval (milliseconds, default
 * 2000), processed (default: subfolder "processed") and error (default: subfolder "error") are
 * optional. A handled file is moved to the processed folder, a file whose handler failed to the
 * error folder. In server cluster mode several servers watch the same folder, so each file is
 * first claimed by renaming it; only the server whose rename succeeds handles it.
 */
public class FileListener implements FileProcessingStatusListener, Runnable {

	private static DebugLog dLog = new DebugLog("FileListener");
	static final String CLAIMED = ".claimed";

	private boolean serverClusterMode = false;
	private FileHandlerIntf serverHandler;
	private List folders = new ArrayList();
	private Thread thread;

	/** One watched folder of the configuration. */
	static class WatchedFolder {
		File folder;
		String suffix;
		long interval = 2000;
		long nextPoll = 0;
		File processed;
		File error;
		FileHandler handler;
	}

	/**
	 * FileListener &lt;configFile&gt;: watches the configured folders until the process is
	 * stopped. Every folder needs a handler element.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: FileListener <configFile>");
			return;
		}
		FileListener listener = new FileListener();
		listener.listenToFiles(args[0], null);
		listener.thread.join();
	}

	public void setServerClusterMode(boolean serverClusterMode) {
		this.serverClusterMode = serverClusterMode;
	}

	/**
	 * Reads the configuration, creates and initialises the folders' handlers and starts watching
	 * in a background thread.
	 */
	public void listenToFiles(String configFile, FileHandlerIntf handler) throws Exception {
		dLog.prn(DebugLog.INF, "listenToFiles(" + configFile + ")");
		serverHandler = handler;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().parse(new File(configFile));
		NodeList folderNodes = doc.getDocumentElement().getElementsByTagName("folder");
		for (int i = 0; i < folderNodes.getLength(); i++) {
			Element folderElem = (Element) folderNodes.item(i);
			WatchedFolder wf = new WatchedFolder();
			wf.folder = new File(folderElem.getAttribute("path"));
			if (!wf.folder.isDirectory()) {
				throw new Exception("FileListener: folder " + wf.folder + " does not exist");
			}
			wf.suffix = folderElem.getAttribute("suffix");
			if (folderElem.getAttribute("interval").length() > 0) {
				wf.interval = Long.parseLong(folderElem.getAttribute("interval"));
			}
			wf.processed = folderOf(folderElem, "processed", wf.folder);
			wf.error = folderOf(folderElem, "error", wf.folder);
			NodeList handlers = folderElem.getElementsByTagName("handler");
			if (handlers.getLength() > 0) {
				Element handlerElem = (Element) handlers.item(0);
				wf.handler = (FileHandler) Class.forName(handlerElem.getAttribute("class")).newInstance();
				NodeList configs = handlerElem.getElementsByTagName("config");
				if (configs.getLength() > 0) {
					wf.handler.init(startTag((Element) configs.item(0)) + "</config>");
				} else {
					wf.handler.init();
				}
			} else if (serverHandler == null) {
				throw new Exception("FileListener: folder " + wf.folder + " has no handler");
			}
			folders.add(wf);
			dLog.prn(DebugLog.INF, "watching " + wf.folder);
		}
		thread = new Thread(this, "FileListener");
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		while (true) {
			long now = System.currentTimeMillis();
			long sleep = 1000;
			for (int i = 0; i < folders.size(); i++) {
				WatchedFolder wf = (WatchedFolder) folders.get(i);
				if (now >= wf.nextPoll) {
					poll(wf);
					wf.nextPoll = now + wf.interval;
				}
				sleep = Math.min(sleep, Math.max(10, wf.nextPoll - now));
			}
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Handles the folder's files, oldest first. */
	void poll(WatchedFolder wf) {
		File[] files = wf.folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator() {
			public int compare(Object a, Object b) {
				long diff = ((File) a).lastModified() - ((File) b).lastModified();
				return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
			}
		});
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String name = file.getName();
			if (!file.isFile() || name.endsWith(CLAIMED) || !name.endsWith(wf.suffix)) {
				continue;
			}
			if (serverClusterMode) {
				File claimed = new File(file.getPath() + CLAIMED);
				if (!file.renameTo(claimed)) {
					continue;
				}
				file = claimed;
			}
			boolean ok = true;
			try {
				dLog.prn(DebugLog.INF, "processing " + file);
				if (wf.handler != null) {
					wf.handler.processFile(file.getAbsolutePath(), this);
				} else if (((TriggerResultImpl) serverHandler.processFile(file.getAbsolutePath())).isTriggerEvaluationError()) {
					dLog.prn(DebugLog.ERR, "trigger evaluation failed on " + file);
					ok = false;
				}
			} catch (Throwable t) {
				dLog.prn(DebugLog.ERR, "handler failed on " + file, t);
				ok = false;
			}
			moveTo(file, name, ok ? wf.processed : wf.error);
		}
	}

	private void moveTo(File file, String name, File folder) {
		folder.mkdirs();
		File target = new File(folder, name);
		if (target.exists()) {
			target = new File(folder, System.currentTimeMillis() + "_" + name);
		}
		if (!file.renameTo(target)) {
			dLog.prn(DebugLog.ERR, "could not move " + file + " to " + folder);
			if (!file.getName().endsWith(CLAIMED)) {
				file.renameTo(new File(file.getPath() + CLAIMED));
			}
		}
	}

	private static File folderOf(Element folderElem, String attribute, File folder) {
		String path = folderElem.getAttribute(attribute);
		return path.length() > 0 ? new File(path) : new File(folder, attribute);
	}

	/** The element's start tag with its attributes, for example &lt;config sourceid="S1"&gt;. */
	private static String startTag(Element elem) {
		StringBuffer sb = new StringBuffer("<").append(elem.getTagName());
		NamedNodeMap atts = elem.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			Node att = atts.item(i);
			sb.append(' ').append(att.getNodeName()).append("=\"").append(att.getNodeValue()).append('"');
		}
		return sb.append('>').toString();
	}
}
