/*
 * Stores documents as rows of a dms table, keyed by an upper-cased file name, with the bytes in
 * filedata and a lockedby column that holds the upper-cased name of the user holding the lock, or
 * a single space once unlocked. Every public method opens its own connection through
 * getDBConnection, runs one statement and closes the connection in finally, so nothing but the
 * logger is held between calls. Existence and lock checks, lookups, delete and lock changes log a
 * failure and return false or null, while both insertRecord overloads, updateRecord and
 * getFileNames let the exception reach the caller.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;

public class DBDMSUtility {
	private static DebugLog dLog = new DebugLog("DBDMSUtility");

	// checks weather record exists or not
	public boolean recordExists(String srcFile) throws Exception {
		dLog.prn("recordExists (" + srcFile + ")");
		String statement = null;
		// Names are upper-cased on every write and lookup, so matching ignores the caller's letter
		// case for rows written through this class.
		srcFile = srcFile.toUpperCase();
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;
		try {
			conn = getDBConnection();
			statement = "SELECT filename FROM dms WHERE filename=?";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			rs = opstmt.executeQuery();
			// True when at least one row has that name, so duplicate names still give true.
			boolean found = rs != null && rs.next();
			opstmt.close();
			return found;
		} catch (Exception e) {
			dLog.prn(e);
			return false;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}

	// delete record with the specified file name
	public boolean deleteRecord(String srcFile) throws Exception {
		dLog.prn("deleteRecord (" + srcFile + ")");
		String statement = null;
		srcFile = srcFile.toUpperCase();
		java.sql.Connection conn = null;
		try {
			conn = getDBConnection();
			statement = "DELETE FROM dms WHERE filename=?";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			opstmt.executeUpdate();
			opstmt.close();
			// The update count is not read, so this returns true even when no row had the name;
			// false only comes from an exception.
			return true;
		} catch (Exception e) {
			dLog.prn(e);
			return false;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}

		}

	}

	// Inserts the contents into the database
	public void insertRecord(String srcFile, ByteArrayOutputStream contents)
			throws Exception {
		dLog.prn("insertRecord (" + srcFile);
		String statement = null;
		java.sql.Connection conn = null;

		srcFile = srcFile.toUpperCase();
		try {
			conn = getDBConnection();
			statement = "INSERT INTO Dms(filename, filedata) VALUES(?,?)";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			// contents.size() gives the stream length the driver reads, so a 10-byte buffer binds
			// exactly 10 bytes.
			opstmt.setBinaryStream(2, new ByteArrayInputStream(contents
					.toByteArray()), contents.size());
			opstmt.executeUpdate();
			opstmt.close();
		} catch (Exception e) {
			dLog.prn(e);
			throw e;
		} finally {
			try {
				conn.close();
				// Closing a ByteArrayOutputStream has no effect, so the caller's buffer stays
				// readable after this call.
				contents.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}

	// Inserts the contents with the lockedby user
	public void insertRecord(String srcFile, ByteArrayOutputStream contents,
			String userName) throws Exception {
		dLog.prn("insertRecord (" + srcFile);
		String statement = null;
		java.sql.Connection conn = null;

		srcFile = srcFile.toUpperCase();
		// The new row starts out locked by this user, in the same upper-cased form that isLockedBy
		// compares against.
		userName = userName.toUpperCase();
		try {
			conn = getDBConnection();
			statement = "INSERT INTO Dms(filename, filedata,lockedby) VALUES(?,?,?)";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			opstmt.setBinaryStream(2, new ByteArrayInputStream(contents
					.toByteArray()), contents.size());
			opstmt.setString(3, userName);
			opstmt.executeUpdate();
			opstmt.close();
		} catch (Exception e) {
			dLog.prn(e);
			throw e;
		} finally {
			try {
				conn.close();
				contents.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}

	// Replaces the contents of an existing record, keeping its lock; false if there is no record
	public boolean updateRecord(String srcFile, ByteArrayOutputStream contents) throws Exception {
		dLog.prn("updateRecord (" + srcFile + ")");
		// The connection is opened outside the try, so a connection failure propagates before the
		// finally close is reached.
		java.sql.Connection conn = getDBConnection();
		try {
			// Only filedata changes and lockedby is left as it is.
			PreparedStatement opstmt = conn.prepareStatement("UPDATE dms SET filedata=? WHERE filename=?");
			opstmt.setBinaryStream(1, new ByteArrayInputStream(contents.toByteArray()), contents.size());
			opstmt.setString(2, srcFile.toUpperCase());
			int res = opstmt.executeUpdate();
			opstmt.close();
			// executeUpdate returns the number of matched rows, so 0 means no record had this
			// name.
			return res != 0;
		} finally {
			conn.close();
		}
	}

	// Returns the Input stream for the specified file name
	public InputStream getFileContents(String srcFile) throws Exception {
		dLog.prn("getFileContents (" + srcFile + ")");
		String statement = null;
		java.sql.Connection conn = null;
		InputStream contents = null;
		srcFile = srcFile.toUpperCase();
		try {
			conn = getDBConnection();
			// SELECT * is read by position below, so the table's second column must be filedata.
			statement = "SELECT *FROM dms WHERE filename=?";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			java.sql.ResultSet rs = opstmt.executeQuery();
			// When no row matches, the column read that follows throws and the catch turns that
			// into null.
			rs.next();
			contents = rs.getBinaryStream(2);
			if (contents == null)
				return null;
			// The whole value is copied into memory before the connection closes in finally, so
			// the returned stream stays readable afterwards; 10000 bytes, for example, take reads
			// of 4096, 4096 and 1808.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int read;
			while ((read = contents.read(chunk)) != -1)
				buffer.write(chunk, 0, read);
			contents.close();
			opstmt.close();
			return new ByteArrayInputStream(buffer.toByteArray());
		} catch (Exception e) {
			dLog.prn(e);
			return null;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}

	// Creates the connection to the database.
	private java.sql.Connection getDBConnection() throws Exception {
		dLog.prn("getDBConnection");

		// Server types starting with EE get their connection from the JNDI data source named
		// below; any other type builds a driver connection from the login settings in Env.sysEnv.
		if (Env.sysEnv.vServerType.startsWith("EE")) {
			dLog.prn("getDBConnection for EE");

			try {
				String dataSourceName = "iflow.iFlowDS";
				Context ctx = new InitialContext();
				DataSource ds = (DataSource) ctx.lookup(dataSourceName);
				return ds.getConnection();
			} catch (Exception excp) {
				dLog.prn("Error In Creating Connection Through Data source:"
						+ excp);
				throw excp;
			}
		} else {
			String user = "";
			String password = "";
			String url = "";
			String driver = "";
			Properties oracleProp = null;
			try {
				user = Env.sysEnv.vDBALoginName;
				password = Env.sysEnv.vDBALoginPassword;
				url = Env.sysEnv.vDBADriverUrl;
				driver = Env.sysEnv.vDBADriver;
				// The password is left out of this log line.
				dLog.prn(user + ":" + url + ":" + driver);
				oracleProp = new Properties();
				oracleProp.put("user", user);
				oracleProp.put("password", password);
				oracleProp.put("SetBigStringUseBlob", "true");

				// properties all set...

				DriverManager.registerDriver(new OracleDriver());
				return DriverManager.getConnection(url, oracleProp);
			} catch (Exception ex) {
				dLog.prn("Error In Creating Connection Through Thin:" + ex);
				throw ex;
			}
		}
	}

	// checks weather record is locked by any user
	public boolean isLocked(String srcFile) throws Exception {
		dLog.prn("isLocked (" + srcFile + ")");
		String statement = null;
		srcFile = srcFile.toUpperCase();
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;

		try {
			conn = getDBConnection();
			// Unlocked rows hold a single space, as unLockFile writes, so this finds rows with any
			// other holder; a NULL lockedby also fails the <> test under SQL null rules and counts
			// as unlocked.
			statement = "SELECT filename FROM dms WHERE filename=?"
					+ " AND lockedby <> ' '";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			rs = opstmt.executeQuery();
			boolean found = rs.next();
			opstmt.close();
			return found;
		} catch (Exception e) {
			dLog.prn(e);
			return false;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}

	// checks weather record is locked by specified user
	public boolean isLockedBy(String srcFile, String userName) throws Exception {
		dLog.prn("isLockedBy (" + srcFile + ", " + userName + ")");
		String statement = null;
		srcFile = srcFile.toUpperCase();
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;
		userName = userName.toUpperCase();
		userName = userName.toUpperCase();
		try {
			conn = getDBConnection();
			statement = "SELECT lockedby FROM dms WHERE filename=?"
					+ " AND lockedby=?";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			opstmt.setString(2, userName);
			rs = opstmt.executeQuery();
			// Only an exact match of the upper-cased user name counts as locked by that user.
			boolean found = rs.next();
			opstmt.close();
			return found;
		} catch (Exception e) {
			dLog.prn(e);
			return false;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}

	/**
	 * Lists stored names that start with the upper-cased dirPath, with that prefix cut off;
	 * dirPath "docs/" and row "DOCS/A.TXT" give "A.TXT". The prefix test runs in Java over every
	 * row of the table rather than in SQL.
	 */
	public java.util.Vector getFileNames(String dirPath) throws Exception {
		dLog.prn("getDocument() : getFileName ()");
		java.sql.Connection conn = null;
		ResultSet rs = null;
		java.util.Vector fileNames = new java.util.Vector();
		try {

			conn = getDBConnection();
			String query = "Select filename from dms";
			java.sql.Statement st = conn.createStatement();
			rs = st.executeQuery(query);
			while (rs.next()) {
				String name = rs.getString("FILENAME");
				if (name == null || !name.startsWith(dirPath.toUpperCase()))
					continue;
				name = name.substring(dirPath.length());
				fileNames.add(name);
			}
			st.close();
			return fileNames;

		} catch (Exception e) {
			dLog.prn(e);
			throw e;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}

	}

	// returns the name of the user who has locked the file
	public String getLockedBy(String srcFile) throws Exception {
		dLog.prn("getLockedBy (" + srcFile + ")");
		String statement = null;
		srcFile = srcFile.toUpperCase();
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;

		try {
			conn = getDBConnection();
			statement = "SELECT lockedby FROM dms WHERE filename=?"
					+ " AND lockedby <> ' '";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			rs = opstmt.executeQuery();
			// Stays null when the file is missing or unlocked, so null covers both cases as well
			// as a failed query.
			String lockedBy = null;
			if (rs.next())
				lockedBy = rs.getString("lockedby");
			opstmt.close();
			return lockedBy;
		} catch (Exception e) {
			dLog.prn(e);
			return null;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}

	// Locks the file for the specified user
	public boolean lockFile(String srcFile, String userName) throws Exception {
		dLog.prn("lockFile (" + srcFile + ", " + userName + ")");
		String statement = null;
		srcFile = srcFile.toUpperCase();
		java.sql.Connection conn = null;
		userName = userName.toUpperCase();
		try {
			conn = getDBConnection();
			// The update has no condition on the current lockedby value, so it replaces any
			// existing holder; false means no row had the name or the update failed.
			statement = "UPDATE dms SET lockedby=? WHERE filename=?";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, userName);
			opstmt.setString(2, srcFile);
			int res = opstmt.executeUpdate();
			opstmt.close();
			if (res == 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			dLog.prn(e);
			return false;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}

	// UnLocks the specified file
	public boolean unLockFile(String srcFile) throws Exception {
		dLog.prn("unLockFile (" + srcFile + ")");
		String statement = null;
		srcFile = srcFile.toUpperCase();
		java.sql.Connection conn = null;
		try {
			conn = getDBConnection();
			// Unlocking stores a single space rather than NULL, the value that isLocked and
			// getLockedBy treat as free.
			statement = "UPDATE dms SET lockedby=' ' WHERE filename=?";
			dLog.prn(statement);
			PreparedStatement opstmt = conn.prepareStatement(statement);
			opstmt.setString(1, srcFile);
			int res = opstmt.executeUpdate();
			opstmt.close();
			if (res == 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			dLog.prn(e);
			return false;
		} finally {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				dLog.prn(e);
				throw e;
			}
		}
	}
}
