package com.belnonex.iflow.diradapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.dbadapter.DbAdapterBootstrap;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.intf.DirAdapter;

import java.rmi.Naming;
import java.rmi.ServerError;

import org.junit.Test;

/**
 * The NT directory back end (DirectoryService=2) as far as it runs without its Windows library:
 * the database adapter started on its own is found by the directory adapter, and the DD framework
 * of the NT/SSX directories is created; a directory session and a login stop at the native
 * library IflowNTJNILib.
 */
public class NtDirAdapterTest
{
	@Test
	public void loadsUpToTheNativeLibrary() throws Exception
	{
		AdapterTestEnv.init();
		AdapterTestEnv.configure("DBAdapterHost", "127.0.0.1");
		AdapterTestEnv.configure("DBAdapterName", "DBAdapter");
		AdapterTestEnv.configure("DirectoryService", "2");
		AdapterTestEnv.configure("DirectoryImplClass", "com.belnonex.iflow.diradapter.ntimpl.DirSessionImpl");
		AdapterTestEnv.configure("DDFrameWorkImplClass", "com.belnonex.iflow.ddframework.ntimpl.DdFrameworkImpl");
		AdapterTestEnv.startDms();
		DbAdapterBootstrap.createDbAdapter();
		TransportFactory.createDirAdapter();
		com.belnonex.iflow.ddframework.TransportFactory.createDdFramework();

		DirAdapter adapter = (DirAdapter)Naming.lookup(AdapterTestEnv.url("DirAdapter"));
		try {
			adapter.createDirSession(61, "alice", 61);
			fail("an NT directory session without its native library");
		} catch (ServerError e) {
			assertTrue(e.getCause().toString(), e.getCause() instanceof UnsatisfiedLinkError);
		}
		DdFramework ddf = (DdFramework)Naming.lookup(AdapterTestEnv.url("DDAdapter"));
		try {
			ddf.login("alice", "alicepw");
			fail("an NT login without the native library");
		} catch (DdfOperationFailed e) {
			assertEquals(10112, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().indexOf("IflowNTJNILib") >= 0);
		}
	}
}
