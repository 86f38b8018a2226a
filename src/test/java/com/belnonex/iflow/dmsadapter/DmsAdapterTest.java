package com.belnonex.iflow.dmsadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.intf.DmsAdapter;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.io.File;
import java.rmi.Naming;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DMS adapter over RMI on loopback: sessions store, list, lock and read back documents in the
 * file-system store and in the database store (PostgreSQL), routed by DmsCollections.xml, and
 * delete them from the database store.
 */
public class DmsAdapterTest
{
	private static DmsAdapter adapter;

	@BeforeClass
	public static void start() throws Exception
	{
		AdapterTestEnv.startDms();
		adapter = (DmsAdapter)Naming.lookup(AdapterTestEnv.url("DMSAdapter"));
	}

	static void store(DmsSession s, String path, byte[] data) throws Exception
	{
		int h = s.openForWritting(path, 1, true);
		s.writeToFile(h, data, data.length);
		s.closeFile(h, true, true);
	}

	static byte[] read(DmsSession s, String path) throws Exception
	{
		int h = s.openForReading(path, 1);
		byte[] data = s.readFile(h);
		s.closeFile(h, false, false);
		return data;
	}

	/** Alice's lock on the document is refused to bob until she lets it go. */
	static void lockRefusedToAnother(DmsSession alice, DmsSession bob, String path) throws Exception
	{
		alice.lock(path);
		try {
			bob.lock(path);
			fail("a document locked by alice is locked by bob");
		} catch (DmsOperationFailed e) {
			assertEquals(14608, e.getErrorCode());
		}
		alice.unLock(path);
		bob.lock(path);
		bob.unLock(path);
	}

	private static Set names(Entity[] list)
	{
		Set names = new HashSet();
		for (int i = 0; i < list.length; i++)
			names.add(list[i].value);
		return names;
	}

	@Test
	public void fileSystemStoreListLockAndReadBack() throws Exception
	{
		DmsSession alice = adapter.createDmsSession(11, "alice", "alicepw");
		DmsSession bob = adapter.createDmsSession(12, "bob", "bobpw");
		String path = AdapterTestEnv.dmsRoot + "/report.txt";
		store(alice, path, "quarterly report".getBytes());
		assertTrue(names(alice.getDocuments(AdapterTestEnv.dmsRoot)).contains("report.txt"));
		assertArrayEquals("quarterly report".getBytes(), read(bob, path));

		alice.lock(path);
		lockRefusedToAnother(alice, bob, path);

		adapter.destroyDmsSession(11);
		adapter.destroyDmsSession(12);
	}

	/** A document is written to the file system only under a DMS root. */
	@Test
	public void fileSystemStoreRefusesPathOutsideRoots() throws Exception
	{
		DmsSession s = adapter.createDmsSession(13, "alice", "alicepw");
		File outside = new File(AdapterTestEnv.dir, "outside.txt");
		try {
			store(s, outside.getPath(), "outside".getBytes());
			fail("a document is written outside the DMS roots");
		} catch (DmsOperationFailed e) {
			assertEquals(18406, e.getErrorCode());
		}
		assertFalse(outside.exists());
		adapter.destroyDmsSession(13);
	}

	/** A folder of the database store lists only its own documents. */
	@Test
	public void databaseStoreListsOnlyTheFolderAsked() throws Exception
	{
		DmsSession s = adapter.createDmsSession(24, "alice", "alicepw");
		store(s, "db://dmsroot/a/one.txt", "one".getBytes());
		store(s, "db://dmsroot/bb/two.txt", "two".getBytes());
		assertEquals(1, s.getDocuments("db://dmsroot/bb/").length);
		adapter.destroyDmsSession(24);
	}

	@Test
	public void databaseStoreStoresLocksAndReadsBack() throws Exception
	{
		DmsSession alice = adapter.createDmsSession(21, "alice", "alicepw");
		DmsSession bob = adapter.createDmsSession(22, "bob", "bobpw");
		String path = "db://dmsroot/contract.txt";
		store(alice, path, "signed contract".getBytes());
		try {
			alice.openForWritting(path, 1, false);
			fail("an existing document is opened for writing without overwrite");
		} catch (DmsOperationFailed e) {
			assertEquals(14611, e.getErrorCode());
		}
		assertArrayEquals("signed contract".getBytes(), read(bob, path));

		lockRefusedToAnother(alice, bob, path);

		// the holder of the lock deletes the document: no error, and it is gone
		bob.lock(path);
		bob.deleteFile(path);
		assertFalse(names(bob.getDocuments("db://dmsroot/")).contains("contract.txt"));

		adapter.destroyDmsSession(21);
		adapter.destroyDmsSession(22);
	}

	/** A new document is saved in the database store with overwrite off. */
	@Test
	public void databaseStoreSavesNewDocumentWithoutOverwrite() throws Exception
	{
		DmsSession s = adapter.createDmsSession(23, "alice", "alicepw");
		int h = s.openForWritting("db://dmsroot/memo.txt", 1, false);
		s.writeToFile(h, "memo".getBytes(), 4);
		s.closeFile(h, true, false);
		assertArrayEquals("memo".getBytes(), read(s, "db://dmsroot/memo.txt"));
		adapter.destroyDmsSession(23);
	}
}
