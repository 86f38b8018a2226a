package com.belnonex.iflow.dmsadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.dmsadapter.intf.DmsAdapter;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.io.File;
import java.rmi.Naming;

import standin.webdav.WebdavServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WebDAV document store through the DMS adapter over RMI, against the WebDAV stand-in
 * (stubs/standin/webdav) on loopback: store, list, read back, refuse an overwrite, delete; and
 * a lock held by one user refused to another. slide-webdavlib 2.1 writes LOCK bodies only through
 * the commons-httpclient 2.0 API, so under httpclient 3.1 its LOCK goes out empty and is refused:
 * the lock test runs only with commons-httpclient 2.0.2 in place of 3.1 (as the README runs the
 * DMS adapter for WebDAV locking).
 */
public class WebDavDmsTest
{
	private static WebdavServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		AdapterTestEnv.startDms();
		server = WebdavServer.start(new File(AdapterTestEnv.dir, "dav"), AdapterTestEnv.webdavPort);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	@Test
	public void storeListReadBackAndDelete() throws Exception
	{
		DmsAdapter adapter = (DmsAdapter)Naming.lookup(AdapterTestEnv.url("DMSAdapter"));
		DmsSession alice = adapter.createDmsSession(41, "alice", "alicepw");
		DmsSession bob = adapter.createDmsSession(42, "bob", "bobpw");
		String path = AdapterTestEnv.webdavRoot + "/letters/offer.txt";
		DmsAdapterTest.store(alice, path, "job offer".getBytes());

		assertEquals("offer.txt", alice.getDocuments(AdapterTestEnv.webdavRoot + "/letters/")[0].value);
		assertArrayEquals("job offer".getBytes(), DmsAdapterTest.read(bob, path));

		try {
			bob.openForWritting(path, 1, false);
			fail("an existing document is opened for writing without overwrite");
		} catch (DmsOperationFailed e) {
			assertEquals(14611, e.getErrorCode());
		}
		alice.deleteFile(path);
		assertEquals(0, alice.getDocuments(AdapterTestEnv.webdavRoot + "/letters/").length);
		adapter.destroyDmsSession(41);
		adapter.destroyDmsSession(42);
	}

	/** Saving over an existing document without its lock fails, and the document keeps its content. */
	@Test
	public void overwriteWithoutLockIsRefused() throws Exception
	{
		DmsAdapter adapter = (DmsAdapter)Naming.lookup(AdapterTestEnv.url("DMSAdapter"));
		DmsSession alice = adapter.createDmsSession(45, "alice", "alicepw");
		String path = AdapterTestEnv.webdavRoot + "/draft.txt";
		DmsAdapterTest.store(alice, path, "draft".getBytes());
		try {
			DmsAdapterTest.store(alice, path, "final".getBytes());
			fail("a document not locked by its writer is saved over with no upload and no error");
		} catch (DmsOperationFailed e) {
			assertEquals(21904, e.getErrorCode());
		}
		assertArrayEquals("draft".getBytes(), DmsAdapterTest.read(alice, path));
		alice.deleteFile(path);
		adapter.destroyDmsSession(45);
	}

	@Test
	public void lockHeldByAnotherUserIsRefused() throws Exception
	{
		// HttpMethodParams came with httpclient 3.0: its absence means the 2.0 API is on the class path
		boolean httpclient20 = false;
		try {
			Class.forName("org.apache.commons.httpclient.params.HttpMethodParams");
		} catch (ClassNotFoundException e) {
			httpclient20 = true;
		}
		assumeTrue("WebDAV locking needs commons-httpclient 2.0.2 in place of 3.1", httpclient20);

		DmsAdapter adapter = (DmsAdapter)Naming.lookup(AdapterTestEnv.url("DMSAdapter"));
		DmsSession alice = adapter.createDmsSession(43, "alice", "alicepw");
		DmsSession bob = adapter.createDmsSession(44, "bob", "bobpw");
		String path = AdapterTestEnv.webdavRoot + "/memo.txt";
		DmsAdapterTest.store(alice, path, "memo".getBytes());
		DmsAdapterTest.lockRefusedToAnother(alice, bob, path);
		alice.deleteFile(path);
		adapter.destroyDmsSession(43);
		adapter.destroyDmsSession(44);
	}
}
