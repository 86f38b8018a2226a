/*
 * A recording handler is named in a listener configuration written to a temporary folder; the
 * listener, in cluster mode, polls the in folder every 100 ms for .xml files and hands each to
 * that handler. The static fields carry what the handler sees back to the test, since the test
 * never holds the handler instance. The test checks that the config element reaches init, a file
 * with the wrong suffix stays put, a handled file moves to processed and a failing one to error.
 */
package com.belnonex.iflow.filelistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FileListenerTest {

	/**
	 * Synchronized because the handler may add names from the listener's thread while the test
	 * reads the list.
	 */
	static List handled = Collections.synchronizedList(new ArrayList());
	static String config;

	/** Records each file; a file named bad*.xml fails. */
	public static class RecordingHandler implements FileHandler {
		public void init() {
		}

		public void init(String configXml) {
			config = configXml;
		}

		public void processFile(String filePath, Object statusListener) {
			assertTrue(statusListener instanceof FileProcessingStatusListener);
			if (new File(filePath).getName().startsWith("bad")) {
				// Throwing is how a failed file is simulated; the test then expects it under
				// error/.
				throw new IllegalStateException("bad file");
			}
			handled.add(new File(filePath).getName());
		}
	}

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	private static void waitFor(File file) throws Exception {
		// Polls at most 100 times 50 ms, about 5 seconds, before the assertion fails.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(file + " expected", file.exists());
	}

	@Test
	public void droppedFilesReachTheHandlerAndAreMovedAway() throws Exception {
		File dir = Files.createTempDirectory("filelistener").toFile();
		File in = new File(dir, "in");
		in.mkdir();
		File conf = new File(dir, "filelistener.xml");
		write(conf, "<filelistener><folder path=\"" + in.getPath() + "\" suffix=\".xml\" interval=\"100\">"
				+ "<handler class=\"" + RecordingHandler.class.getName() + "\"><config sourceid=\"S1\"></config></handler>"
				+ "</folder></filelistener>");
		FileListener listener = new FileListener();
		listener.setServerClusterMode(true);
		listener.listenToFiles(conf.getPath(), null);
		assertEquals("<config sourceid=\"S1\"></config>", config);

		write(new File(in, "order.txt"), "ignored: wrong suffix");
		write(new File(in, "order.xml"), "<order/>");
		write(new File(in, "bad.xml"), "<broken");
		waitFor(new File(in, "processed/order.xml"));
		waitFor(new File(in, "error/bad.xml"));
		// The handler sees the file with a .claimed suffix added, so that is the name recorded.
		assertEquals(Collections.singletonList("order.xml.claimed"), handled);
		assertTrue(new File(in, "order.txt").exists());
		assertTrue(!new File(in, "order.xml").exists());
	}
}
