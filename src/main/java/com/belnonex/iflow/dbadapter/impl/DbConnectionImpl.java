/*
 * Implements the workflow database operations over one JDBC connection. Small helpers (insert,
 * updateByKey, exec, row, rows, longs, strings, single) delegate to DbUtilities and turn every
 * SQLException into a DbOperationFailed through fail. Composite objects are written as a parent
 * row plus child rows: process and activity definitions and instances, KPIs and saved searches.
 * They are updated by deleting and recreating the children and read by reassembling them. Methods
 * that write several rows wrap themselves in beginOwn/endOwn, which opens a transaction only when
 * the caller has none. UDAs are kept as typed rows in UdaValues and mirrored into a fixed set of
 * ProcessDataSet columns listed in UdaNameMapping.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTypeStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowTypeStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTypeStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ResponseDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchUdaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ServerTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.impl.common.DataSetValues;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The JDBC implementation of a database connection: all SQL of the workflow database. The
 * tables are those of src/main/resources/sql/iflow-postgresql.sql. Outside a transaction every
 * statement commits by itself; a method that writes several rows then runs in its own transaction.
 */
public class DbConnectionImpl implements DbConnection
{
	/**
	 * One log shared by every connection object of this class.
	 */
	protected static DebugLog dLog = new DebugLog("DbConnectionImpl");

	/** ValueElement types, the same codes as the UDA types. */
	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_INT = 2;
	public static final int TYPE_DOUBLE = 3;
	public static final int TYPE_LONG = 4;
	public static final int TYPE_FLOAT = 5;
	/**
	 * Codes 6 and 7 have no constant here. udaColumn, optimizedPrefix and udaValue fall through to
	 * their default branch for them, as they do for TYPE_BIGDECIMAL, and treat the value as a
	 * string.
	 */
	public static final int TYPE_BIGDECIMAL = 8;
	public static final int TYPE_DATE = 9;

	/** Number of ProcessDataSet columns of each kind that optimized UDAs can take. */
	public static final int OPTIMIZED_UDA_COLUMNS = 5;

	/**
	 * Every method runs on this single connection, so a transaction opened by one call spans the
	 * calls that follow until commit or rollback.
	 */
	protected Connection conn;
	/**
	 * Set at construction and again by each successful lease; getLastUse reports it.
	 */
	protected long lastUse = System.currentTimeMillis();
	/**
	 * Guarded by the synchronized lease and expireLease methods.
	 */
	protected boolean inUse = false;
	/**
	 * Only stored and returned by setObjectId/getObjectId; no SQL here reads it.
	 */
	private long objectId = -1;

	public DbConnectionImpl(Connection conn)
	{
		// The connection is not opened here. closeConnection is what closes it.
		this.conn = conn;
	}

	/**
	 * Returns the JDBC connection.
	 */
	public Connection getConnection()
	{
		return conn;
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Logs the failure and wraps it with the code of the operation: 14705 insert, 14706 update,
	 * 14707 delete, 14708 query, 14701 deadlock, 14702-14704 transactions, 14709 others.
	 */
	protected DbOperationFailed fail(String what, Exception e)
	{
		// Every failure is logged, even one that is already a DbOperationFailed and is passed
		// through unchanged.
		dLog.prn(DebugLog.ERR, what + ": " + e);
		// An already wrapped failure keeps its original code instead of being wrapped twice.
		if (e instanceof DbOperationFailed)
			return (DbOperationFailed)e;
		// what is either the SQL text or an operation name, and its first word picks the code. For
		// example, "DELETE FROM History ..." gives the delete code, "getCachedValue" starts with
		// GET and gives the retrieve code, and "readUdas" matches nothing and keeps
		// SQL_EXECUTION_FAILED.
		String w = what.trim().toUpperCase();
		int code = ErrorMessage.DATABASE_SQL_EXECUTION_FAILED;
		// Checked before the keyword tests, so a deadlock raised by an INSERT or UPDATE is
		// reported as a deadlock rather than as an insert or update failure.
		if (e instanceof SQLException && "40P01".equals(((SQLException)e).getSQLState()))
			code = ErrorMessage.DATABASE_DEADLOCK_OCCURRED;
		else if (w.startsWith("INSERT"))
			code = ErrorMessage.DATABASE_ADD_CREATE_FAILED;
		else if (w.startsWith("UPDATE"))
			code = ErrorMessage.DATABASE_SET_UPDATE_FAILED;
		else if (w.startsWith("DELETE"))
			code = ErrorMessage.DATABASE_DELETE_FAILED;
		else if (w.startsWith("SELECT") || w.startsWith("GET"))
			code = ErrorMessage.DATABASE_RETRIEVE_FAILED;
		else if (w.startsWith("BEGIN"))
			code = ErrorMessage.DATABASE_BEGIN_TRANSACTION_FAILED;
		else if (w.startsWith("COMMIT"))
			code = ErrorMessage.DATABASE_COMMIT_TRANSACTION_FAILED;
		else if (w.startsWith("ROLLBACK"))
			code = ErrorMessage.DATABASE_ROLLBACK_FAILED;
		else if (w.startsWith("CLOSE"))
			code = ErrorMessage.DATABASE_CLOSE_CONNECTION_FAILED;
		// The SQL text or operation name goes along as the message detail.
		return new DbOperationFailed(code, e, what);
	}

	protected void insert(String table, Object struct) throws DbOperationFailed
	{
		try
		{
			// DbUtilities decides how the struct's fields become columns of the row.
			DbUtilities.insertRow(conn, table, struct);
		}
		catch (SQLException e)
		{
			throw fail("insert " + table, e);
		}
	}

	protected int updateByKey(String table, Object struct, String key) throws DbOperationFailed
	{
		try
		{
			// Returns the number of rows changed. Several callers treat 0 as "no row yet" and
			// insert instead, forming an upsert.
			return DbUtilities.updateRow(conn, table, struct, key);
		}
		catch (SQLException e)
		{
			throw fail("update " + table, e);
		}
	}

	protected int exec(String sql, Object[] params) throws DbOperationFailed
	{
		try
		{
			// A null params array is passed through for statements without placeholders, as
			// executeSQL and removeAllUsers use it.
			return DbUtilities.update(conn, sql, params);
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	protected Object row(Class cls, String sql, Object[] params) throws DbOperationFailed
	{
		try
		{
			// Callers treat a null result as no matching row and either return null or throw a
			// retrieve failure.
			return DbUtilities.readRow(conn, cls, sql, params);
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	protected Object[] rows(Class cls, String sql, Object[] params) throws DbOperationFailed
	{
		try
		{
			// Callers use the returned array's length directly without a null check and cast it to
			// the struct's array type.
			return DbUtilities.readRows(conn, cls, sql, params);
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	protected long[] longs(String sql, Object[] params) throws DbOperationFailed
	{
		try
		{
			return DbUtilities.readLongs(conn, sql, params);
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	protected String[] strings(String sql, Object[] params) throws DbOperationFailed
	{
		try
		{
			return DbUtilities.readStrings(conn, sql, params);
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	protected long single(String sql, Object[] params, long def) throws DbOperationFailed
	{
		try
		{
			// Callers pass a default they then test for: 0 for counts, -1 for ids, and
			// Long.MIN_VALUE where any long could be a real answer. The default therefore stands
			// for the case where the query returns no row.
			return DbUtilities.readLong(conn, sql, params, def);
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	protected static Object[] p(long id)
	{
		// Builds the parameter array for the many statements whose only placeholder is one id.
		return new Object[] {Long.valueOf(id)};
	}

	/**
	 * Starts a transaction for a method that writes several rows when the caller has none open.
	 * Returns true if it did, and the method must then call endOwn.
	 */
	protected boolean beginOwn() throws DbOperationFailed
	{
		try
		{
			// Autocommit off means a transaction is already open, from beginTransaction or an
			// outer beginOwn. The inner method then joins it and leaves commit or rollback to the
			// outer owner.
			if (!conn.getAutoCommit())
				return false;
			// Switching autocommit off is how JDBC starts a transaction; the next statement runs
			// inside it.
			conn.setAutoCommit(false);
			return true;
		}
		catch (SQLException e)
		{
			throw fail("beginTransaction", e);
		}
	}

	protected void endOwn(boolean own, boolean ok) throws DbOperationFailed
	{
		// A method that joined a caller's transaction returns here, so the caller's work is
		// neither committed nor rolled back halfway.
		if (!own)
			return;
		// ok is still false when the try block threw, so the finally block rolls back. If the
		// rollback itself throws, that exception replaces the one that was in flight.
		if (ok)
			commitTransaction();
		else
			rollbackTransaction();
	}

	// ---------------------------------------------------------------- transactions

	public void beginTransaction() throws DbOperationFailed
	{
		try
		{
			// No BEGIN statement is sent; turning autocommit off makes the following statements
			// part of one transaction.
			conn.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			throw fail("beginTransaction", e);
		}
	}

	public void commitTransaction() throws DbOperationFailed
	{
		try
		{
			// In autocommit mode there is nothing to commit, so a second call or a call without a
			// transaction does nothing.
			if (!conn.getAutoCommit())
			{
				conn.commit();
				// Autocommit is switched back on so later statements commit by themselves again,
				// which beginOwn reads as "no transaction open".
				conn.setAutoCommit(true);
			}
		}
		catch (SQLException e)
		{
			throw fail("commitTransaction", e);
		}
	}

	public void rollbackTransaction() throws DbOperationFailed
	{
		try
		{
			// As in commitTransaction, nothing happens outside a transaction.
			if (!conn.getAutoCommit())
			{
				conn.rollback();
				conn.setAutoCommit(true);
			}
		}
		catch (SQLException e)
		{
			throw fail("rollbackTransaction", e);
		}
	}

	/**
	 * Times are stored as milliseconds, so the literal is the number itself.
	 */
	public String getDateForDb(long date) throws DbOperationFailed
	{
		// For example, a time of 1000 becomes the literal "1000".
		return Long.toString(date);
	}

	// ---------------------------------------------------------------- free SQL and iterators

	public int executeSQL(String sqlStmt) throws DbOperationFailed
	{
		// The statement runs as given, with no parameters, and returns the driver's update count.
		return exec(sqlStmt, null);
	}

	public IteratorSet getSQLResults(String sqlStatement, int limit) throws DbOperationFailed
	{
		// An empty parameter array rather than null, so binding sets nothing. The limit is passed
		// on unchanged.
		return query(sqlStatement, new Object[0], limit);
	}

	/**
	 * Runs a query and returns its rows as strings with their types.
	 */
	protected IteratorSet query(String sql, Object[] params, int limit) throws DbOperationFailed
	{
		try
		{
			// Prepared even when there are no parameters, so row limiting and binding go through
			// one path.
			PreparedStatement ps = conn.prepareStatement(sql);
			try
			{
				// A limit of 0 or less leaves the driver's row count unbounded.
				if (limit > 0)
					ps.setMaxRows(limit);
				DbUtilities.bind(ps, params);
				ResultSet rs = ps.executeQuery();
				// Column types are read once from the metadata, not per row, because every row of
				// a result shares them.
				ResultSetMetaData md = rs.getMetaData();
				int n = md.getColumnCount();
				int[] types = new int[n];
				boolean[] binary = new boolean[n];
				for (int c = 0; c < n; c++)
				{
					int t = md.getColumnType(c + 1);
					types[c] = valueType(t);
					// Binary columns are marked so their bytes can be decoded by heldText instead
					// of shown as the driver's text form.
					binary[c] = t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY || t == Types.BLOB;
				}
				List rows = new ArrayList();
				while (rs.next())
				{
					ValueElement[] row = new ValueElement[n];
					for (int c = 0; c < n; c++)
					{
						String v;
						// Booleans are read with getBoolean, so the text is always "true" or
						// "false" whatever string form the driver would give.
						if (types[c] == TYPE_BOOLEAN)
							v = String.valueOf(rs.getBoolean(c + 1));
						else
							v = rs.getString(c + 1);
						// wasNull reports on the read just made. SQL NULL becomes "", so a NULL
						// and an empty string cannot be told apart in the result.
						if (rs.wasNull())
							v = "";
						else if (binary[c])
							v = heldText(rs.getBytes(c + 1), v);
						row[c] = new ValueElement(v, types[c]);
					}
					rows.add(row);
				}
				IteratorSet set = new IteratorSet();
				// Each row array has one ValueElement per column in select order. The set's rows
				// keep the database's row order.
				set.rows = (ValueElement[][])rows.toArray(new ValueElement[rows.size()][]);
				return set;
			}
			finally
			{
				// Closing the statement also closes its result set, and the finally block does it
				// even when reading fails.
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	/**
	 * The text a binary column holds: a serialized String (the history's event data,
	 * HistoryEventDataStruct.convertToByteArray) gives that String, no bytes give "", other data
	 * keeps the database's text of it.
	 */
	private static String heldText(byte[] b, String dbText)
	{
		// Empty bytes read as "".
		if (b.length == 0)
			return "";
		try
		{
			// Every class lookup is refused. A serialized String is written without a class
			// descriptor, so it still reads back, while any other object fails and falls back to
			// the database's text.
			Object o = new ObjectInputStream(new ByteArrayInputStream(b))
			{
				protected Class resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException
				{
					throw new java.io.InvalidClassException(desc.getName(), "not a String");
				}
			}.readObject();
			// A stream holding something other than a String, for example a boxed number, keeps
			// the database's text.
			return o instanceof String ? (String)o : dbText;
		}
		catch (Exception e)
		{
			// Bytes that are not a serialization stream at all land here as well.
			return dbText;
		}
	}

	private static int valueType(int sqlType)
	{
		// Column types without a case fall to TYPE_STRING, for example VARCHAR, DATE and
		// TIMESTAMP. TYPE_DATE is never produced here.
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return TYPE_BOOLEAN;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return TYPE_INT;
			case Types.BIGINT:
				return TYPE_LONG;
			case Types.REAL:
			case Types.FLOAT:
				return TYPE_FLOAT;
			case Types.DOUBLE:
				return TYPE_DOUBLE;
			case Types.NUMERIC:
			case Types.DECIMAL:
				return TYPE_BIGDECIMAL;
			default:
				return TYPE_STRING;
		}
	}

	/**
	 * Builds the WHERE text of the criteria; their values are SQL text as the callers wrote it. A
	 * range the iterator has not yet bound (value "temporaryValue") is left out.
	 */
	protected static String where(CriteriaStruct[] criteria, String extra)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; criteria != null && i < criteria.length; i++)
		{
			// Null entries are skipped like unbound ranges.
			if (criteria[i] == null || "temporaryValue".equals(criteria[i].value))
				continue;
			// The first kept clause gets WHERE, later ones AND. For example, (state, =, 7) and
			// (owner, =, 'x') give " WHERE (state = 7) AND (owner = 'x')".
			sb.append(sb.length() == 0 ? " WHERE " : " AND ");
			// Field, operator and value are pasted into the SQL text as written, with no
			// placeholders.
			sb.append("(").append(criteria[i].field).append(" ").append(criteria[i].sqlOperator)
				.append(" ").append(criteria[i].value).append(")");
		}
		// The extra condition goes last and without parentheses. With no criteria it becomes the
		// whole WHERE clause.
		if (extra != null)
			sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(extra);
		return sb.toString();
	}

	/** The column a projected field names, without an " AS alias". */
	private static String keyColumn(String projected)
	{
		// Searched on an upper-cased copy, so " as " in any case is found. For example,
		// "p.processInstanceId AS id" gives "p.processInstanceId". The as > 0 test keeps a field
		// that starts with " AS " whole.
		int as = projected.toUpperCase().indexOf(" AS ");
		return as > 0 ? projected.substring(0, as).trim() : projected.trim();
	}

	public IteratorSet getIteratorValues(String iteratorName, String[] orderedFields, long startId, int limit, OrderByStruct[] orderBy, CriteriaStruct[] criteria)
					throws DbOperationFailed
	{
		return iterate(iteratorName, orderedFields, startId, limit, orderBy, criteria, false);
	}

	public IteratorSet getIteratorValuesDescending(String iteratorName, String[] orderedFields, long startId, int limit, OrderByStruct[] orderBy, CriteriaStruct[] criteria)
					throws DbOperationFailed
	{
		return iterate(iteratorName, orderedFields, startId, limit, orderBy, criteria, true);
	}

	/**
	 * SELECT fields FROM objects WHERE criteria AND key >= startId ORDER BY orderBy (in the order
	 * asked for), then key if orderBy does not name it; the descending form reads in the reverse
	 * order. The bound runs with the key as read: key <= startId where it runs down (a list sorted
	 * by its key descending read forward, or one sorted ascending read backward). A forward read
	 * from 0 starts at the list's first row, as on an ascending list (getNextBatch(0, n)).
	 */
	private IteratorSet iterate(String dbObjects, String[] fields, long startId, int limit, OrderByStruct[] orderBy, CriteriaStruct[] criteria, boolean descending)
					throws DbOperationFailed
	{
		// The first field is the paging key. Its bare column is used for the startId bound and as
		// the final tie-breaker in ORDER BY.
		String key = keyColumn(fields[0]);
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < fields.length; i++)
			sql.append(i > 0 ? ", " : "").append(fields[i]);
		sql.append(" FROM ").append(dbObjects);
		// down tells whether key values fall along the read. Without an orderBy on the key it
		// equals the read direction.
		boolean down = descending;
		for (int i = 0; orderBy != null && i < orderBy.length; i++)
			if (orderBy[i] != null && orderBy[i].field != null && keyColumn(orderBy[i].field).equalsIgnoreCase(key))
			{
				// For example, key ascending read forward gives false, key ascending read
				// descending gives true, and key descending (ascending false) read forward gives
				// true.
				down = orderBy[i].ascending == descending;
				break;
			}
		Object[] params = new Object[0];
		String extra = null;
		// A bound is added when startId is above 0, or when it is 0 unless a forward read runs
		// down. Tracing startId 0: ascending forward gives "key >= 0"; key sorted descending and
		// read forward gives no bound, so the read starts at the top row; any descending read
		// gives "key <= 0". A negative startId adds no bound.
		if (startId > 0 || startId == 0 && (descending || !down))
		{
			extra = key + (down ? " <= ?" : " >= ?");
			// The start id is the only bound parameter. Criteria values are already in the SQL
			// text.
			params = p(startId);
		}
		sql.append(where(criteria, extra));
		sql.append(" ORDER BY ");
		boolean keyed = false;
		for (int i = 0; orderBy != null && i < orderBy.length; i++)
		{
			if (orderBy[i] == null || orderBy[i].field == null)
				continue;
			// Records whether the caller ordered by the key, so it is not appended a second time.
			keyed |= keyColumn(orderBy[i].field).equalsIgnoreCase(key);
			// Each requested direction is flipped for a descending read. For example, a field
			// asked ascending is sorted DESC when descending is true.
			sql.append(orderBy[i].field).append(orderBy[i].ascending != descending ? " ASC, " : " DESC, ");
		}
		// When the key was named, the trailing ", " is cut. Otherwise the key is added last so
		// rows with equal sort values keep a fixed order from one batch to the next.
		if (keyed)
			sql.setLength(sql.length() - 2);
		else
			sql.append(key).append(descending ? " DESC" : " ASC");
		// limit caps the batch through setMaxRows.
		return query(sql.toString(), params, limit);
	}

	/**
	 * SELECT field, COUNT(*) FROM objects WHERE criteria GROUP BY field ORDER BY field.
	 */
	public IteratorSet getGroupCounts(String dbObjects, CriteriaStruct[] criteria, OrderByStruct orderBy)
					throws DbOperationFailed
	{
		// The grouping column is taken from orderBy without any alias, since an alias would not be
		// valid in GROUP BY.
		String field = keyColumn(orderBy.field);
		String sql = "SELECT " + field + ", COUNT(*) FROM " + dbObjects + where(criteria, null)
				+ " GROUP BY " + field + " ORDER BY " + field + (orderBy.ascending ? " ASC" : " DESC");
		return query(sql, new Object[0], -1);
	}

	public int estimateCount(String dbObjects, CriteriaStruct[] criteria) throws DbOperationFailed
	{
		// Despite the name this is an exact COUNT(*), narrowed to int.
		return (int)single("SELECT COUNT(*) FROM " + dbObjects + where(criteria, null), null, 0);
	}

	// ---------------------------------------------------------------- updates by object type

	/**
	 * Returns the table and the key column of an object type.
	 */
	protected static String[] tableOf(DbObjectTypeEnum type) throws DbOperationFailed
	{
		// Rejected with the generic code, since there is no table to pick.
		if (type == null)
			throw new DbOperationFailed(ErrorMessage.DATABASE_SQL_EXECUTION_FAILED, "null");
		if (type.equals(DbObjectTypeEnum.ProcessInstance))
			return new String[] {"ProcessInstance", "processInstanceId"};
		if (type.equals(DbObjectTypeEnum.ActivityInstance))
			return new String[] {"ActivityInstance", "activityInstanceId"};
		if (type.equals(DbObjectTypeEnum.WorkItem))
			return new String[] {"WorkItem", "workItemId"};
		if (type.equals(DbObjectTypeEnum.History))
			return new String[] {"History", "historyId"};
		if (type.equals(DbObjectTypeEnum.TimerInstance))
			return new String[] {"TimerInstance", "timerInstanceId"};
		if (type.equals(DbObjectTypeEnum.ProcessDefinition))
			return new String[] {"ProcessDefinition", "processDefinitionId"};
		if (type.equals(DbObjectTypeEnum.ActivityDefinition))
			return new String[] {"ActivityDefinition", "activityDefinitionId"};
		if (type.equals(DbObjectTypeEnum.ArrowDefinition))
			return new String[] {"ArrowDefinition", "arrowDefinitionId"};
		if (type.equals(DbObjectTypeEnum.ArchivedProcessDefinition))
			return new String[] {"ArchivedProcessDefinition", "id"};
		if (type.equals(DbObjectTypeEnum.ArchivedProcessInstance))
			return new String[] {"ArchivedProcessInstance", "id"};
		if (type.equals(DbObjectTypeEnum.ProcessTimer))
			return new String[] {"ProcessTimerDefinition", "timerDefinitionId"};
		if (type.equals(DbObjectTypeEnum.ActivityTimer))
			return new String[] {"ActivityTimerDefinition", "timerDefinitionId"};
		if (type.equals(DbObjectTypeEnum.ProcessType))
			return new String[] {"ProcessType", "processTypeId"};
		if (type.equals(DbObjectTypeEnum.ActivityType))
			return new String[] {"ActivityType", "activityTypeId"};
		if (type.equals(DbObjectTypeEnum.ArrowType))
			return new String[] {"ArrowType", "arrowTypeId"};
		// The ProcessDataSet type maps to the instance data set table keyed by instanceId, not to
		// the optimized ProcessDataSet table.
		if (type.equals(DbObjectTypeEnum.ProcessDataSet))
			return new String[] {"ProcessDataSetInstance", "instanceId"};
		// Any type without a table here fails with its name as detail.
		throw new DbOperationFailed(ErrorMessage.DATABASE_SQL_EXECUTION_FAILED, String.valueOf(type));
	}

	protected int updateColumn(DbObjectTypeEnum objectType, String column, long id, Object value) throws DbOperationFailed
	{
		String[] t = tableOf(objectType);
		// The column name is pasted into the SQL and the value and id are bound. Returns the
		// number of rows changed, 0 when the id does not exist.
		return exec("UPDATE " + t[0] + " SET " + column + " = ? WHERE " + t[1] + " = ?", new Object[] {value, Long.valueOf(id)});
	}

	public int updatePFSubProcId(DbObjectTypeEnum objectType, long objectId, long subProcId) throws DbOperationFailed
	{
		return updateColumn(objectType, "subProcessInstanceId", objectId, Long.valueOf(subProcId));
	}

	public int updatePFState(DbObjectTypeEnum objectType, long id, int state) throws DbOperationFailed
	{
		return updateColumn(objectType, "state", id, Integer.valueOf(state));
	}

	public int updatePFState(DbObjectTypeEnum objectType, long id, int fromState, int toState) throws DbOperationFailed
	{
		String[] t = tableOf(objectType);
		// The update acts as a compare-and-set. For example, with fromState 1 and toState 2, a row
		// in state 3 is left alone and 0 is returned, so the caller can tell it lost a race.
		return exec("UPDATE " + t[0] + " SET state = ? WHERE " + t[1] + " = ? AND state = ?",
				new Object[] {Integer.valueOf(toState), Long.valueOf(id), Integer.valueOf(fromState)});
	}

	public int updatePFSubProcURI(DbObjectTypeEnum objectType, long piid, String subProcURI) throws DbOperationFailed
	{
		// A process instance stores the URI in parentProcessURI. Every other type stores it in
		// subProcessInstanceURI.
		String column = objectType.equals(DbObjectTypeEnum.ProcessInstance) ? "parentProcessURI" : "subProcessInstanceURI";
		return updateColumn(objectType, column, piid, subProcURI);
	}

	public int updatePFisHandled(DbObjectTypeEnum objectType, long id, int isHandled) throws DbOperationFailed
	{
		return updateColumn(objectType, "isHandled", id, Integer.valueOf(isHandled));
	}

	public int updatePFClosedTime(DbObjectTypeEnum objectType, long id, long time) throws DbOperationFailed
	{
		// Archived process instances keep this time in timeCompleted; other tables use closedTime.
		String column = objectType.equals(DbObjectTypeEnum.ArchivedProcessInstance) ? "timeCompleted" : "closedTime";
		return updateColumn(objectType, column, id, Long.valueOf(time));
	}

	/**
	 * The column must be one of the table (checked against its columns). A String date in
	 * YYYY-MM-DD HH:MM:SS form is stored as milliseconds like a long one.
	 */
	public int updateDateField(DbObjectTypeEnum objectType, String fieldName, long objectId, String value, long time)
					throws DbOperationFailed
	{
		String[] t = tableOf(objectType);
		try
		{
			// fieldName is pasted into the UPDATE, so it must match one of the table's columns,
			// compared in lower case. An unknown name fails before any SQL runs.
			if (!DbUtilities.getColumns(conn, t[0]).contains(fieldName.toLowerCase()))
				throw new DbOperationFailed(ErrorMessage.DATABASE_SQL_EXECUTION_FAILED, fieldName);
			// A string value overrides the time argument. Timestamp.valueOf reads it in the JVM's
			// default time zone, and text not in that form throws IllegalArgumentException, caught
			// below.
			if (value != null)
				time = java.sql.Timestamp.valueOf(value).getTime();
		}
		catch (SQLException e)
		{
			throw fail("updateDateField", e);
		}
		catch (IllegalArgumentException e)
		{
			throw fail("updateDateField", e);
		}
		return updateColumn(objectType, fieldName, objectId, Long.valueOf(time));
	}

	public int updateBAFDataSetValue(DbObjectTypeEnum objectType, long objectId, byte[] bafDataSet) throws DbOperationFailed
	{
		// Activity instances keep their data set in ActivityDataSetInstance. Every other type goes
		// to ProcessDataSetInstance.
		String table = objectType.equals(DbObjectTypeEnum.ActivityInstance) ? "ActivityDataSetInstance" : "ProcessDataSetInstance";
		DataSetInstanceStruct ds = new DataSetInstanceStruct();
		ds.instanceId = objectId;
		ds.value = bafDataSet;
		// An upsert: update by instanceId, insert when no row matched. It returns 1 in both cases.
		if (updateByKey(table, ds, "instanceId") == 0)
			insert(table, ds);
		return 1;
	}

	public int updateBAFPrivateData(DbObjectTypeEnum objectType, long objectId, byte[] bafPrivateData) throws DbOperationFailed
	{
		return updateColumn(objectType, "privateData", objectId, bafPrivateData);
	}

	public void updateHistoryEventData(long historyId, byte[] data) throws DbOperationFailed
	{
		// The event data is replaced as raw bytes. query later decodes such bytes with heldText.
		exec("UPDATE History SET eventData = ? WHERE historyId = ?", new Object[] {data, Long.valueOf(historyId)});
	}

	// ---------------------------------------------------------------- types

	public void createArrowType(ArrowTypeStruct arrowType) throws DbOperationFailed
	{
		insert("ArrowType", arrowType);
	}

	public void updateArrowType(ArrowTypeStruct arrowType) throws DbOperationFailed
	{
		updateByKey("ArrowType", arrowType, "arrowTypeId");
	}

	public ArrowTypeStruct getArrowType(long actTypeId) throws DbOperationFailed
	{
		// Null when no arrow type has that id.
		return (ArrowTypeStruct)row(ArrowTypeStruct.class, "SELECT * FROM ArrowType WHERE arrowTypeId = ?", p(actTypeId));
	}

	public void deleteArrowType(long actTypeId) throws DbOperationFailed
	{
		exec("DELETE FROM ArrowType WHERE arrowTypeId = ?", p(actTypeId));
	}

	public void createActivityType(ActivityTypeStruct actType) throws DbOperationFailed
	{
		insert("ActivityType", actType);
	}

	public void updateActivityType(ActivityTypeStruct actType) throws DbOperationFailed
	{
		updateByKey("ActivityType", actType, "activityTypeId");
	}

	public ActivityTypeStruct getActivityType(long actTypeId) throws DbOperationFailed
	{
		return (ActivityTypeStruct)row(ActivityTypeStruct.class, "SELECT * FROM ActivityType WHERE activityTypeId = ?", p(actTypeId));
	}

	public void deleteActivityType(long actTypeId) throws DbOperationFailed
	{
		exec("DELETE FROM ActivityType WHERE activityTypeId = ?", p(actTypeId));
	}

	public void createProcessType(ProcessTypeStruct processType) throws DbOperationFailed
	{
		insert("ProcessType", processType);
	}

	public void updateProcessType(ProcessTypeStruct processType) throws DbOperationFailed
	{
		updateByKey("ProcessType", processType, "processTypeId");
	}

	public ProcessTypeStruct getProcessType(long proTypeId) throws DbOperationFailed
	{
		return (ProcessTypeStruct)row(ProcessTypeStruct.class, "SELECT * FROM ProcessType WHERE processTypeId = ?", p(proTypeId));
	}

	public void deleteProcessType(long proTypeId) throws DbOperationFailed
	{
		exec("DELETE FROM ProcessType WHERE processTypeId = ?", p(proTypeId));
	}

	// ---------------------------------------------------------------- arrow and activity definitions

	public void createArrowDefinition(ArrowDefinitionStruct arrThDef) throws DbOperationFailed
	{
		insert("ArrowDefinition", arrThDef);
	}

	public void updateArrowDefinition(ArrowDefinitionStruct arrowDef) throws DbOperationFailed
	{
		updateByKey("ArrowDefinition", arrowDef, "arrowDefinitionId");
	}

	public ArrowDefinitionStruct getArrowDefinition(long arrowDefId) throws DbOperationFailed
	{
		return (ArrowDefinitionStruct)row(ArrowDefinitionStruct.class, "SELECT * FROM ArrowDefinition WHERE arrowDefinitionId = ?", p(arrowDefId));
	}

	public void deleteArrowDefinition(long arrowDefId) throws DbOperationFailed
	{
		exec("DELETE FROM ArrowDefinition WHERE arrowDefinitionId = ?", p(arrowDefId));
	}

	public void deleteAllArrowDefinitions(long procDefId) throws DbOperationFailed
	{
		// Removes only the arrow rows of that definition; its activities and other parts stay.
		exec("DELETE FROM ArrowDefinition WHERE processDefinitionId = ?", p(procDefId));
	}

	/**
	 * Stores the activity definition with its timer and trigger definitions.
	 */
	public void createActivityDefinition(ActivityDefinitionStruct actDef) throws DbOperationFailed
	{
		// The definition row and its timers, triggers and data set go in together or not at all
		// when no caller transaction is open.
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			insert("ActivityDefinition", actDef);
			// Runs after the insert, so the children reference an existing activity row.
			createActivityParts(actDef);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	private void createActivityParts(ActivityDefinitionStruct actDef) throws DbOperationFailed
	{
		for (int i = 0; actDef.timerDefinitions != null && i < actDef.timerDefinitions.length; i++)
		{
			// Each timer is stamped with the activity's id before insert. This writes into the
			// caller's struct as well, so its timers keep the stamped id afterwards.
			actDef.timerDefinitions[i].activityDefinitionId = actDef.activityDefinitionId;
			insert("ActivityTimerDefinition", actDef.timerDefinitions[i]);
		}
		for (int i = 0; actDef.triggerDefinitions != null && i < actDef.triggerDefinitions.length; i++)
		{
			actDef.triggerDefinitions[i].activityDefinitionId = actDef.activityDefinitionId;
			// Activity triggers carry both owner ids. getProcessDefinition tells them apart from
			// plan-level triggers by activityDefinitionId.
			actDef.triggerDefinitions[i].processDefinitionId = actDef.processDefinitionId;
			insert("TriggerDefinition", actDef.triggerDefinitions[i]);
		}
		if (actDef.dataset != null)
		{
			// The activity's data set definition is keyed by the activity id.
			actDef.dataset.definitionId = actDef.activityDefinitionId;
			createDataSetDefinition("ActivityDataSetDefinition", actDef.dataset);
		}
	}

	public void updateActivityDefinition(ActivityDefinitionStruct actDef) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			updateByKey("ActivityDefinition", actDef, "activityDefinitionId");
			// The children are replaced, not merged. A timer or trigger removed from the struct
			// disappears from the database, and the rest get fresh rows.
			deleteActivityParts(actDef.activityDefinitionId);
			createActivityParts(actDef);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	private void deleteActivityParts(long actDefId) throws DbOperationFailed
	{
		exec("DELETE FROM ActivityTimerDefinition WHERE activityDefinitionId = ?", p(actDefId));
		exec("DELETE FROM TriggerDefinition WHERE activityDefinitionId = ?", p(actDefId));
		// Removes the data set definition's header row and all its element rows.
		deleteDataSetDefinition("ActivityDataSetDefinition", actDefId);
	}

	public ActivityDefinitionStruct getActivityDefinition(long actDefId) throws DbOperationFailed
	{
		ActivityDefinitionStruct ad = (ActivityDefinitionStruct)row(ActivityDefinitionStruct.class,
				"SELECT * FROM ActivityDefinition WHERE activityDefinitionId = ?", p(actDefId));
		if (ad != null)
			readActivityParts(ad);
		return ad;
	}

	private void readActivityParts(ActivityDefinitionStruct ad) throws DbOperationFailed
	{
		ad.timerDefinitions = (ActivityTimerDefinitionStruct[])rows(ActivityTimerDefinitionStruct.class,
				"SELECT * FROM ActivityTimerDefinition WHERE activityDefinitionId = ? ORDER BY timerDefinitionId", p(ad.activityDefinitionId));
		ad.triggerDefinitions = (TriggerDefinitionStruct[])rows(TriggerDefinitionStruct.class,
				"SELECT * FROM TriggerDefinition WHERE activityDefinitionId = ? ORDER BY id", p(ad.activityDefinitionId));
		DataSetDefinitionStruct ds = getDataSetDefinition("ActivityDataSetDefinition", ad.activityDefinitionId);
		// When no data set rows exist, the struct keeps the data set it was built with.
		if (ds != null)
			ad.dataset = ds;
	}

	public void deleteActivityDefinition(long actDefId) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// Children are removed before the activity row.
			deleteActivityParts(actDefId);
			exec("DELETE FROM ActivityDefinition WHERE activityDefinitionId = ?", p(actDefId));
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public void deleteAllActivityDefinitions(long procDefId) throws DbOperationFailed
	{
		long[] ids = longs("SELECT activityDefinitionId FROM ActivityDefinition WHERE processDefinitionId = ?", p(procDefId));
		// Each delete runs in its own transaction unless the caller has opened one, in which case
		// they all join it.
		for (int i = 0; i < ids.length; i++)
			deleteActivityDefinition(ids[i]);
	}

	// ---------------------------------------------------------------- data set definitions

	private void createDataSetDefinition(String table, DataSetDefinitionStruct def) throws DbOperationFailed
	{
		// A header row at position -1 records that the definition exists even with no elements.
		// getDataSetDefinition counts it but skips it when reading elements.
		exec("INSERT INTO " + table + " (definitionId, position) VALUES (?, -1)", p(def.definitionId));
		try
		{
			// Elements get their array index as position, so three elements are stored at 0, 1 and
			// 2 after the header at -1, and read back in that order.
			for (int i = 0; def.elements != null && i < def.elements.length; i++)
				DbUtilities.insertRow(conn, table, def.elements[i], new String[] {"definitionId", "position"},
						new Object[] {Long.valueOf(def.definitionId), Integer.valueOf(i)});
		}
		catch (SQLException e)
		{
			throw fail("insert " + table, e);
		}
	}

	private DataSetDefinitionStruct getDataSetDefinition(String table, long id) throws DbOperationFailed
	{
		// No rows at all, not even the header, means there is no definition, and null is returned.
		if (single("SELECT COUNT(*) FROM " + table + " WHERE definitionId = ?", p(id), 0) == 0)
			return null;
		DataSetDefinitionStruct def = new DataSetDefinitionStruct();
		def.definitionId = id;
		def.elements = (DataSetDefinitionElementStruct[])rows(DataSetDefinitionElementStruct.class,
				"SELECT * FROM " + table + " WHERE definitionId = ? AND position >= 0 ORDER BY position", p(id));
		return def;
	}

	private void deleteDataSetDefinition(String table, long id) throws DbOperationFailed
	{
		exec("DELETE FROM " + table + " WHERE definitionId = ?", p(id));
	}

	public void createActivityDataSetDefinition(DataSetDefinitionStruct actDatSetDef) throws DbOperationFailed
	{
		createDataSetDefinition("ActivityDataSetDefinition", actDatSetDef);
	}

	public void updateActivityDataSetDefinition(DataSetDefinitionStruct actDatSetDef) throws DbOperationFailed
	{
		// Replaced by delete and recreate, without beginOwn, so outside a transaction a failing
		// insert leaves the definition removed.
		deleteDataSetDefinition("ActivityDataSetDefinition", actDatSetDef.definitionId);
		createDataSetDefinition("ActivityDataSetDefinition", actDatSetDef);
	}

	public DataSetDefinitionStruct getActivityDataSetDefinition(long datSetDefId) throws DbOperationFailed
	{
		return getDataSetDefinition("ActivityDataSetDefinition", datSetDefId);
	}

	public void deleteActivityDataSetDefinition(long datSetDefId) throws DbOperationFailed
	{
		deleteDataSetDefinition("ActivityDataSetDefinition", datSetDefId);
	}

	public void createProcessDataSetDefinition(DataSetDefinitionStruct proDatSetDef) throws DbOperationFailed
	{
		createDataSetDefinition("ProcessDataSetDefinition", proDatSetDef);
	}

	public void updateProcessDataSetDefinition(DataSetDefinitionStruct proDatSetDef) throws DbOperationFailed
	{
		deleteDataSetDefinition("ProcessDataSetDefinition", proDatSetDef.definitionId);
		createDataSetDefinition("ProcessDataSetDefinition", proDatSetDef);
	}

	public DataSetDefinitionStruct getProcessDataSetDefinition(long datSetDefId) throws DbOperationFailed
	{
		return getDataSetDefinition("ProcessDataSetDefinition", datSetDefId);
	}

	public void deleteProcessDataSetDefinition(long datSetDefId) throws DbOperationFailed
	{
		deleteDataSetDefinition("ProcessDataSetDefinition", datSetDefId);
	}

	public void createDataSetDefinitionValues(long datSetDefId, String values) throws DbOperationFailed
	{
		exec("INSERT INTO DataSetDefinitionValues (id, dataSetValues) VALUES (?, ?)", new Object[] {Long.valueOf(datSetDefId), values});
	}

	public void updateDataSetDefinitionValues(long datSetDefId, String values) throws DbOperationFailed
	{
		// An upsert: insert when no row had that id.
		if (exec("UPDATE DataSetDefinitionValues SET dataSetValues = ? WHERE id = ?", new Object[] {values, Long.valueOf(datSetDefId)}) == 0)
			createDataSetDefinitionValues(datSetDefId, values);
	}

	public String getDataSetDefinitionValues(long datSetDefId) throws DbOperationFailed
	{
		String[] s = strings("SELECT dataSetValues FROM DataSetDefinitionValues WHERE id = ?", p(datSetDefId));
		// Null when there is no row. If several rows match, the first one read is used.
		return s.length > 0 ? s[0] : null;
	}

	public void deleteDataSetDefinitionValues(long datSetDefId) throws DbOperationFailed
	{
		exec("DELETE FROM DataSetDefinitionValues WHERE id = ?", p(datSetDefId));
	}

	public void createDataSetInstanceValues(long datSetInstId, String values) throws DbOperationFailed
	{
		exec("INSERT INTO DataSetInstanceValues (id, dataSetValues) VALUES (?, ?)", new Object[] {Long.valueOf(datSetInstId), values});
	}

	public void updateDataSetInstanceValues(long datSetInstId, String values) throws DbOperationFailed
	{
		// Same upsert pattern as the definition values.
		if (exec("UPDATE DataSetInstanceValues SET dataSetValues = ? WHERE id = ?", new Object[] {values, Long.valueOf(datSetInstId)}) == 0)
			createDataSetInstanceValues(datSetInstId, values);
	}

	public String getDataSetInstanceValues(long datSetInstId) throws DbOperationFailed
	{
		String[] s = strings("SELECT dataSetValues FROM DataSetInstanceValues WHERE id = ?", p(datSetInstId));
		return s.length > 0 ? s[0] : null;
	}

	public void deleteDataSetInstanceValues(long datSetInstId) throws DbOperationFailed
	{
		exec("DELETE FROM DataSetInstanceValues WHERE id = ?", p(datSetInstId));
	}

	// ---------------------------------------------------------------- process definitions

	/**
	 * Stores the process definition with its activities, arrows, timers, triggers, data set
	 * definition and custom fields.
	 */
	public void createProcessDefinition(ProcessDefinitionStruct proDef) throws DbOperationFailed
	{
		// The definition and all its parts are written in one transaction when the caller has
		// none.
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			insert("ProcessDefinition", proDef);
			createDefinitionParts(proDef);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	private void createDefinitionParts(ProcessDefinitionStruct pd) throws DbOperationFailed
	{
		for (int i = 0; pd.activityDefinitions != null && i < pd.activityDefinitions.length; i++)
		{
			// Activities are stamped with the definition id and written together with their own
			// timers, triggers and data set.
			pd.activityDefinitions[i].processDefinitionId = pd.processDefinitionId;
			insert("ActivityDefinition", pd.activityDefinitions[i]);
			createActivityParts(pd.activityDefinitions[i]);
		}
		for (int i = 0; pd.arrowDefinitions != null && i < pd.arrowDefinitions.length; i++)
		{
			pd.arrowDefinitions[i].processDefinitionId = pd.processDefinitionId;
			insert("ArrowDefinition", pd.arrowDefinitions[i]);
		}
		for (int i = 0; pd.timerDefinitions != null && i < pd.timerDefinitions.length; i++)
		{
			pd.timerDefinitions[i].processDefinitionId = pd.processDefinitionId;
			insert("ProcessTimerDefinition", pd.timerDefinitions[i]);
		}
		for (int i = 0; pd.triggerDefinitions != null && i < pd.triggerDefinitions.length; i++)
		{
			pd.triggerDefinitions[i].processDefinitionId = pd.processDefinitionId;
			insert("TriggerDefinition", pd.triggerDefinitions[i]);
		}
		// The data set definition is keyed by the process definition id.
		if (pd.dataset != null)
		{
			pd.dataset.definitionId = pd.processDefinitionId;
			createDataSetDefinition("ProcessDataSetDefinition", pd.dataset);
		}
		// The values row is written even when the definition has no data set; it then holds XML
		// with no elements.
		createDataSetDefinitionValues(pd.processDefinitionId, dataSetValues(pd));
		// Custom fields go straight into UdaValues under the definition id through writeUdas, not
		// createUdaValues, so no ProcessDataSet row is touched.
		writeUdas(pd.processDefinitionId, pd.customFields);
	}

	/**
	 * The data set's default values as DataSetValues XML, which the server reads back to fill a
	 * version made from a named one.
	 */
	private String dataSetValues(ProcessDefinitionStruct pd) throws DbOperationFailed
	{
		try
		{
			// The process type id is passed to DataSetValues as text.
			DataSetValues dsv = new DataSetValues(pd.processDefinitionId, String.valueOf(pd.processTypeId));
			for (int i = 0; pd.dataset != null && pd.dataset.elements != null && i < pd.dataset.elements.length; i++)
				dsv.nvset.modify(pd.dataset.elements[i].name, pd.dataset.elements[i].value, pd.dataset.elements[i].type);
			return DataSetValues.convertToXML(dsv);
		}
		catch (Exception e)
		{
			// Any failure while building the XML becomes a DbOperationFailed. "data set values"
			// matches no keyword, so it carries the generic code.
			throw fail("data set values", e);
		}
	}

	private void deleteDefinitionParts(long pdid) throws DbOperationFailed
	{
		// Activity ids are read first because their timers, triggers and data sets are keyed by
		// activity id, not by the process id.
		long[] ads = longs("SELECT activityDefinitionId FROM ActivityDefinition WHERE processDefinitionId = ?", p(pdid));
		for (int i = 0; i < ads.length; i++)
			deleteActivityParts(ads[i]);
		exec("DELETE FROM ActivityDefinition WHERE processDefinitionId = ?", p(pdid));
		exec("DELETE FROM ArrowDefinition WHERE processDefinitionId = ?", p(pdid));
		exec("DELETE FROM ProcessTimerDefinition WHERE processDefinitionId = ?", p(pdid));
		exec("DELETE FROM TriggerDefinition WHERE processDefinitionId = ?", p(pdid));
		deleteDataSetDefinition("ProcessDataSetDefinition", pdid);
		deleteDataSetDefinitionValues(pdid);
		// Definition custom fields sit in UdaValues under the definition id, in the column named
		// processInstanceId. Ids come from one shared counter, so they do not collide with
		// instance ids.
		exec("DELETE FROM UdaValues WHERE processInstanceId = ?", p(pdid));
	}

	public void updateProcessDefinition(ProcessDefinitionStruct proDef) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// As with activities, every part is deleted and rewritten from the struct.
			updateByKey("ProcessDefinition", proDef, "processDefinitionId");
			deleteDefinitionParts(proDef.processDefinitionId);
			createDefinitionParts(proDef);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public ProcessDefinitionStruct getProcessDefinition(long proDefId) throws DbOperationFailed
	{
		ProcessDefinitionStruct pd = (ProcessDefinitionStruct)row(ProcessDefinitionStruct.class,
				"SELECT * FROM ProcessDefinition WHERE processDefinitionId = ?", p(proDefId));
		if (pd == null)
			return null;
		pd.activityDefinitions = (ActivityDefinitionStruct[])rows(ActivityDefinitionStruct.class,
				"SELECT * FROM ActivityDefinition WHERE processDefinitionId = ? ORDER BY activityDefinitionId", p(proDefId));
		// Each activity gets its timers, triggers and data set, one set of queries per activity.
		for (int i = 0; i < pd.activityDefinitions.length; i++)
			readActivityParts(pd.activityDefinitions[i]);
		pd.arrowDefinitions = (ArrowDefinitionStruct[])rows(ArrowDefinitionStruct.class,
				"SELECT * FROM ArrowDefinition WHERE processDefinitionId = ? ORDER BY arrowDefinitionId", p(proDefId));
		pd.timerDefinitions = (ProcessTimerDefinitionStruct[])rows(ProcessTimerDefinitionStruct.class,
				"SELECT * FROM ProcessTimerDefinition WHERE processDefinitionId = ? ORDER BY timerDefinitionId", p(proDefId));
		// activityDefinitionId <= 0 selects the plan-level triggers stored with -1. Activity
		// triggers in the same table are read per activity instead.
		pd.triggerDefinitions = (TriggerDefinitionStruct[])rows(TriggerDefinitionStruct.class,
				"SELECT * FROM TriggerDefinition WHERE processDefinitionId = ? AND activityDefinitionId <= 0 ORDER BY id", p(proDefId));
		DataSetDefinitionStruct ds = getDataSetDefinition("ProcessDataSetDefinition", proDefId);
		if (ds != null)
			pd.dataset = ds;
		// Custom fields come back sorted by name, not in the order they were written.
		pd.customFields = readUdas(proDefId);
		return pd;
	}

	public int getProcessDefinitionCount(long proDefId) throws DbOperationFailed
	{
		// Counts the process instances of the definition, not definitions.
		return (int)single("SELECT COUNT(*) FROM ProcessInstance WHERE processDefinitionId = ?", p(proDefId), 0);
	}

	/**
	 * Removes the process definition with its parts and its process instances; a version row that
	 * has it as the published definition gets -1 there.
	 */
	public void deleteProcessDefinition(long proDefId) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// Instances go first. Each deleteProcessInstance joins this transaction because
			// autocommit is already off.
			long[] pis = getProcInstIdsForProcDef(proDefId);
			for (int i = 0; i < pis.length; i++)
				deleteProcessInstance(pis[i]);
			deleteDefinitionParts(proDefId);
			exec("DELETE FROM ProcessDefinition WHERE processDefinitionId = ?", p(proDefId));
			// Only the published pointer is reset; the latest version is derived from the
			// remaining definitions when read.
			exec("UPDATE ProcessDefinitionVersion SET publishedProcessDefinitionId = -1 WHERE publishedProcessDefinitionId = ?", p(proDefId));
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public long[] getAllProcessDefinitionIds() throws DbOperationFailed
	{
		return longs("SELECT processDefinitionId FROM ProcessDefinition ORDER BY processDefinitionId", null);
	}

	public Enumeration getProcessDefinitionIds() throws DbOperationFailed
	{
		long[] ids = getAllProcessDefinitionIds();
		Vector v = new Vector();
		for (int i = 0; i < ids.length; i++)
			v.addElement(Long.valueOf(ids[i]));
		return v.elements();
	}

	public boolean isProcessDefinitionExists(long pdid) throws DbOperationFailed
	{
		return single("SELECT COUNT(*) FROM ProcessDefinition WHERE processDefinitionId = ?", p(pdid), 0) > 0;
	}

	public long[] getAllTriggerProcessDefinitions() throws DbOperationFailed
	{
		// Each definition with at least one trigger appears once.
		return longs("SELECT DISTINCT processDefinitionId FROM TriggerDefinition ORDER BY processDefinitionId", null);
	}

	// ---------------------------------------------------------------- versions

	/**
	 * iterationNum is the minor version; a negative one takes the highest minor version.
	 */
	public ProcessDefinitionStruct getProcessDefinitionForVersion(String procName, int majorVersion, int iterationNum)
					throws DbOperationFailed
	{
		long id;
		// single takes the first row, so with minor versions 0, 1 and 3 stored under the major
		// version, the id of 3 is returned.
		if (iterationNum < 0)
			id = single("SELECT processDefinitionId FROM ProcessDefinition WHERE label = ? AND majorVersion = ? ORDER BY minorVersion DESC",
					new Object[] {procName, Integer.valueOf(majorVersion)}, -1);
		else
			id = single("SELECT processDefinitionId FROM ProcessDefinition WHERE label = ? AND majorVersion = ? AND minorVersion = ?",
					new Object[] {procName, Integer.valueOf(majorVersion), Integer.valueOf(iterationNum)}, -1);
		// -1 is the no-row default, so a missing version gives null rather than an exception.
		return id == -1 ? null : getProcessDefinition(id);
	}

	/**
	 * Stores the version row of the definition name, replacing an existing one, and returns the
	 * latest process definition id.
	 */
	public long createProcessDefinitionVersion(ProcessDefinitionVersionStruct processDefVersionInfo, String procDefName)
					throws DbOperationFailed
	{
		// The label is forced to the given name, writing into the caller's struct.
		processDefVersionInfo.label = procDefName;
		// An upsert keyed by label.
		if (updateByKey("ProcessDefinitionVersion", processDefVersionInfo, "label") == 0)
			insert("ProcessDefinitionVersion", processDefVersionInfo);
		return processDefVersionInfo.latestProcessDefinitionId;
	}

	/**
	 * Returns the version row of the name, its latest version being the highest one stored under the
	 * name (the server writes the row only for a new name, and deletes leave it); a name without
	 * one gives a struct with versions 0 and no published version (-1).
	 */
	public ProcessDefinitionVersionStruct getProcessDefinitionVersionStruct(String procName) throws DbOperationFailed
	{
		// The three latest fields are computed by a LATERAL subquery that takes the label's
		// highest (major, minor) definition. With versions 1.2, 2.0 and 2.1 stored, it yields 2.1
		// and that row's id. COALESCE turns "no definitions" into 0.
		ProcessDefinitionVersionStruct v = (ProcessDefinitionVersionStruct)row(ProcessDefinitionVersionStruct.class,
				"SELECT v.label, v.publishedProcessDefinitionId, COALESCE(d.majorVersion, 0) AS latestMajorVersion,"
				+ " COALESCE(d.minorVersion, 0) AS latestMinorVersion, COALESCE(d.processDefinitionId, 0) AS latestProcessDefinitionId"
				+ " FROM ProcessDefinitionVersion v LEFT JOIN LATERAL (SELECT processDefinitionId, majorVersion, minorVersion"
				+ " FROM ProcessDefinition WHERE label = v.label ORDER BY majorVersion DESC, minorVersion DESC LIMIT 1) d ON true"
				+ " WHERE v.label = ?", new Object[] {procName});
		if (v == null)
		{
			v = new ProcessDefinitionVersionStruct();
			v.label = procName;
			v.publishedProcessDefinitionId = -1;
		}
		return v;
	}

	public ProcDefVersionHistoryStruct[] getProcDefVersionHistory(String procName) throws DbOperationFailed
	{
		// Aliases rename the columns to the struct's field names. Rows come oldest version first.
		return (ProcDefVersionHistoryStruct[])rows(ProcDefVersionHistoryStruct.class,
				"SELECT processDefinitionId AS procDefId, owner AS creator, creationTime, state, majorVersion, minorVersion,"
				+ " parentVersion, versionComment FROM ProcessDefinition WHERE label = ? ORDER BY majorVersion, minorVersion",
				new Object[] {procName});
	}

	public int getPDMajorVersionWithLock(String procName) throws DbOperationFailed
	{
		// FOR UPDATE OF v locks the label's version row until the transaction ends, so concurrent
		// callers that read the highest major to make a new one run one after the other. The
		// result is the highest major or 0; -1 means the label has no version row.
		return (int)single("SELECT COALESCE((SELECT MAX(d.majorVersion) FROM ProcessDefinition d WHERE d.label = v.label), 0)"
				+ " FROM ProcessDefinitionVersion v WHERE v.label = ? FOR UPDATE OF v",
				new Object[] {procName}, -1);
	}

	public boolean isPlanArchived(long actdefid) throws DbOperationFailed
	{
		// Only tests whether an archived definition row has that id.
		return single("SELECT COUNT(*) FROM ArchivedProcessDefinition WHERE id = ?", p(actdefid), 0) > 0;
	}

	// ---------------------------------------------------------------- arrow and activity instances

	public void createArrowInstance(ArrowInstanceStruct arrThInst) throws DbOperationFailed
	{
		insert("ArrowInstance", arrThInst);
	}

	public void updateArrowInstance(ArrowInstanceStruct arrThInst) throws DbOperationFailed
	{
		updateByKey("ArrowInstance", arrThInst, "arrowInstanceId");
	}

	public ArrowInstanceStruct getArrowInstance(long arrowInstId) throws DbOperationFailed
	{
		return (ArrowInstanceStruct)row(ArrowInstanceStruct.class, "SELECT * FROM ArrowInstance WHERE arrowInstanceId = ?", p(arrowInstId));
	}

	public void deleteArrowInstance(long arrowInstId) throws DbOperationFailed
	{
		exec("DELETE FROM ArrowInstance WHERE arrowInstanceId = ?", p(arrowInstId));
	}

	/**
	 * Returns the arrow instances leaving the activity instance.
	 */
	public ArrowInstanceStruct[] getChoiceArrowInstances(long inActivityInstanceID) throws DbOperationFailed
	{
		return (ArrowInstanceStruct[])rows(ArrowInstanceStruct.class,
				"SELECT * FROM ArrowInstance WHERE srcActivityInstanceId = ? ORDER BY arrowInstanceId", p(inActivityInstanceID));
	}

	/**
	 * Stores the activity instance with its timers, data set and custom fields.
	 */
	public void createActivityInstance(ActivityInstanceStruct actInst) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// The instance row and its timers, data set and UDAs are written together.
			insert("ActivityInstance", actInst);
			createActivityInstanceParts(actInst);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	private void createActivityInstanceParts(ActivityInstanceStruct ai) throws DbOperationFailed
	{
		// Timers are inserted as given; no owner id is stamped on them here.
		for (int i = 0; ai.timers != null && i < ai.timers.length; i++)
			insert("TimerInstance", ai.timers[i]);
		// A data set without a value is not stored. Otherwise it is keyed by the activity instance
		// id.
		if (ai.dataSet != null && ai.dataSet.value != null)
		{
			ai.dataSet.instanceId = ai.activityInstanceId;
			insert("ActivityDataSetInstance", ai.dataSet);
		}
		// Activity UDAs are written with writeUdas, so no optimized ProcessDataSet row is
		// refreshed for them.
		writeUdas(ai.activityInstanceId, ai.customFields);
	}

	private void deleteActivityInstanceParts(long aiid) throws DbOperationFailed
	{
		// Activity timers are found by producerId, matching how getTimerInstanceForActInst reads
		// them.
		exec("DELETE FROM TimerInstance WHERE producerId = ?", p(aiid));
		exec("DELETE FROM ActivityDataSetInstance WHERE instanceId = ?", p(aiid));
		exec("DELETE FROM UdaValues WHERE processInstanceId = ?", p(aiid));
	}

	public void updateActivityInstance(ActivityInstanceStruct actInst) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			updateByKey("ActivityInstance", actInst, "activityInstanceId");
			// Timers, data set and UDAs are removed and rewritten from the struct.
			deleteActivityInstanceParts(actInst.activityInstanceId);
			createActivityInstanceParts(actInst);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public ActivityInstanceStruct getActivityInstance(long aiid) throws DbOperationFailed
	{
		ActivityInstanceStruct ai = (ActivityInstanceStruct)row(ActivityInstanceStruct.class,
				"SELECT * FROM ActivityInstance WHERE activityInstanceId = ?", p(aiid));
		if (ai != null)
			readActivityInstanceParts(ai);
		return ai;
	}

	private void readActivityInstanceParts(ActivityInstanceStruct ai) throws DbOperationFailed
	{
		// Parts are read with the same queries the single getters use.
		ai.timers = getTimerInstanceForActInst(ai.activityInstanceId);
		DataSetInstanceStruct ds = getActivityDataSet(ai.activityInstanceId);
		if (ds != null)
			ai.dataSet = ds;
		ai.customFields = readUdas(ai.activityInstanceId);
	}

	public String[] getActivityResponsibles(long aiid) throws DbOperationFailed
	{
		// Each responsible appears once, however many work items they hold.
		return strings("SELECT DISTINCT responsible FROM WorkItem WHERE activityInstanceId = ? ORDER BY responsible", p(aiid));
	}

	public void deleteActivityInstance(long aiid) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// Parts first, then the work items, then the activity row itself.
			deleteActivityInstanceParts(aiid);
			exec("DELETE FROM WorkItem WHERE activityInstanceId = ?", p(aiid));
			exec("DELETE FROM ActivityInstance WHERE activityInstanceId = ?", p(aiid));
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public void createActivityDataSet(DataSetInstanceStruct datSetInst) throws DbOperationFailed
	{
		insert("ActivityDataSetInstance", datSetInst);
	}

	public void updateActivityDataSet(DataSetInstanceStruct datSetInst) throws DbOperationFailed
	{
		updateByKey("ActivityDataSetInstance", datSetInst, "instanceId");
	}

	public DataSetInstanceStruct getActivityDataSet(long actDatSetInstId) throws DbOperationFailed
	{
		return (DataSetInstanceStruct)row(DataSetInstanceStruct.class, "SELECT * FROM ActivityDataSetInstance WHERE instanceId = ?", p(actDatSetInstId));
	}

	public void deleteActivityDataSet(long actDatSetInstId) throws DbOperationFailed
	{
		exec("DELETE FROM ActivityDataSetInstance WHERE instanceId = ?", p(actDatSetInstId));
	}

	// ---------------------------------------------------------------- process instances

	/**
	 * Stores the process instance with its owners, activities, arrows, timers, data set, custom
	 * fields (UDAs) and history.
	 */
	public void createProcessInstance(ProcessInstanceStruct proInst) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// The instance row and all parts are written in one transaction when the caller has
			// none.
			insert("ProcessInstance", proInst);
			createInstanceParts(proInst);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	private void createInstanceParts(ProcessInstanceStruct pi) throws DbOperationFailed
	{
		long piid = pi.processInstanceId;
		// Owners come from the struct's owner text, with blanks and duplicates removed.
		addProcessOwners(piid, splitOwners(pi.owners));
		for (int i = 0; pi.activities != null && i < pi.activities.length; i++)
		{
			pi.activities[i].processInstanceId = piid;
			// Each activity is stamped with the instance id, written, and given its own timers,
			// data set and UDAs.
			insert("ActivityInstance", pi.activities[i]);
			createActivityInstanceParts(pi.activities[i]);
		}
		for (int i = 0; pi.arrows != null && i < pi.arrows.length; i++)
		{
			pi.arrows[i].processInstanceId = piid;
			insert("ArrowInstance", pi.arrows[i]);
		}
		// Process timers are inserted as given, without stamping.
		for (int i = 0; pi.timers != null && i < pi.timers.length; i++)
			insert("TimerInstance", pi.timers[i]);
		if (pi.dataSet != null && pi.dataSet.value != null)
		{
			pi.dataSet.instanceId = piid;
			insert("ProcessDataSetInstance", pi.dataSet);
		}
		for (int i = 0; pi.historys != null && i < pi.historys.length; i++)
			insert("History", pi.historys[i]);
		// createUdaValues also refreshes the optimized ProcessDataSet row. The instance row
		// already exists at this point, so that refresh is not skipped.
		createUdaValues(piid, pi.customFields);
	}

	private static String[] splitOwners(String owners)
	{
		List l = new ArrayList();
		// For example, "a; b;;a" gives ["a", "b"]. Null or empty text gives an empty array.
		StringTokenizer st = new StringTokenizer(owners == null ? "" : owners, ";");
		while (st.hasMoreTokens())
		{
			String o = st.nextToken().trim();
			if (o.length() > 0 && !l.contains(o))
				l.add(o);
		}
		return (String[])l.toArray(new String[l.size()]);
	}

	/**
	 * Writes the instance row. changes, when given, maps column names to the values to write
	 * in place of the struct; the activity, arrow and timer rows stay as they are.
	 */
	public void updateProcessInstance(ProcessInstanceStruct proInst, DbObjectTypeEnum objectType, Hashtable changes)
					throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// Without changes the whole instance is rewritten from the struct. With changes only
			// the named columns are set.
			if (changes == null || changes.isEmpty())
			{
				updateByKey("ProcessInstance", proInst, "processInstanceId");
				// Owners are replaced as a whole.
				deleteAllProcessOwners(proInst.processInstanceId);
				addProcessOwners(proInst.processInstanceId, splitOwners(proInst.owners));
				// Replaces the UDA rows and refreshes the optimized columns.
				updateUdaValues(proInst.processInstanceId, proInst.customFields);
				// The data set is upserted only when it has a value. An instance without one keeps
				// its stored data set.
				if (proInst.dataSet != null && proInst.dataSet.value != null)
					updateBAFDataSetValue(DbObjectTypeEnum.ProcessInstance, proInst.processInstanceId, proInst.dataSet.value);
			}
			else
			{
				// Column names are checked against the table because they are pasted into the
				// UPDATE. An SQLException from this lookup is caught below.
				java.util.Set cols = DbUtilities.getColumns(conn, "ProcessInstance");
				for (Enumeration e = changes.keys(); e.hasMoreElements(); )
				{
					String col = e.nextElement().toString();
					if (!cols.contains(col.toLowerCase()))
						throw new DbOperationFailed(ErrorMessage.DATABASE_SQL_EXECUTION_FAILED, col);
					// One UPDATE per changed column. The activity, arrow and timer rows are not
					// touched.
					exec("UPDATE ProcessInstance SET " + col + " = ? WHERE processInstanceId = ?",
							new Object[] {changes.get(col), Long.valueOf(proInst.processInstanceId)});
				}
			}
			ok = true;
		}
		catch (SQLException e)
		{
			throw fail("updateProcessInstance", e);
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public ProcessInstanceStruct getProcessInstance(long proInstId) throws DbOperationFailed
	{
		ProcessInstanceStruct pi = (ProcessInstanceStruct)row(ProcessInstanceStruct.class,
				"SELECT * FROM ProcessInstance WHERE processInstanceId = ?", p(proInstId));
		if (pi == null)
			return null;
		pi.activities = (ActivityInstanceStruct[])rows(ActivityInstanceStruct.class,
				"SELECT * FROM ActivityInstance WHERE processInstanceId = ? ORDER BY activityInstanceId", p(proInstId));
		// Each activity gets its timers, data set and UDAs.
		for (int i = 0; i < pi.activities.length; i++)
			readActivityInstanceParts(pi.activities[i]);
		pi.arrows = (ArrowInstanceStruct[])rows(ArrowInstanceStruct.class,
				"SELECT * FROM ArrowInstance WHERE processInstanceId = ? ORDER BY arrowInstanceId", p(proInstId));
		// Process-level timers are those whose producer is none of this instance's activities. A
		// timer produced by activity instance 42 of the instance is listed under that activity
		// instead.
		pi.timers = (TimerInstanceStruct[])rows(TimerInstanceStruct.class,
				"SELECT * FROM TimerInstance WHERE processInstanceId = ? AND producerId NOT IN"
				+ " (SELECT activityInstanceId FROM ActivityInstance WHERE processInstanceId = ?) ORDER BY timerInstanceId",
				new Object[] {Long.valueOf(proInstId), Long.valueOf(proInstId)});
		DataSetInstanceStruct ds = getProcessDataSet(proInstId);
		if (ds != null)
			pi.dataSet = ds;
		pi.customFields = readUdas(proInstId);
		// The history is read in id order and attached to the instance.
		pi.historys = getProcessHistory(proInstId);
		return pi;
	}

	public boolean isProcessInstanceExists(long piid) throws DbOperationFailed
	{
		return single("SELECT COUNT(*) FROM ProcessInstance WHERE processInstanceId = ?", p(piid), 0) > 0;
	}

	public long[] getProcInstIdsForProcDef(long proDefId) throws DbOperationFailed
	{
		return longs("SELECT processInstanceId FROM ProcessInstance WHERE processDefinitionId = ? ORDER BY processInstanceId", p(proDefId));
	}

	public long[] getProcInstIdsForProcDef(long proDefId, int[] states) throws DbOperationFailed
	{
		// The states are bound as one SQL array and matched with ANY.
		return longs("SELECT processInstanceId FROM ProcessInstance WHERE processDefinitionId = ? AND state = ANY (?) ORDER BY processInstanceId",
				new Object[] {Long.valueOf(proDefId), intArray(states)});
	}

	protected java.sql.Array intArray(int[] values) throws DbOperationFailed
	{
		try
		{
			// A null states array becomes an empty SQL array, and ANY over it matches no row.
			Integer[] a = new Integer[values == null ? 0 : values.length];
			for (int i = 0; i < a.length; i++)
				a[i] = Integer.valueOf(values[i]);
			return conn.createArrayOf("integer", a);
		}
		catch (SQLException e)
		{
			throw fail("createArrayOf", e);
		}
	}

	public ProcessInstanceStruct[] getProcInstsForProcDef(long proDefId) throws DbOperationFailed
	{
		return (ProcessInstanceStruct[])rows(ProcessInstanceStruct.class,
				"SELECT * FROM ProcessInstance WHERE processDefinitionId = ? ORDER BY processInstanceId", p(proDefId));
	}

	public int getActiveProcessCount(long pdid) throws DbOperationFailed
	{
		// Counts instances in any state other than 8, 9, 10 and 11.
		return (int)single("SELECT COUNT(*) FROM ProcessInstance WHERE processDefinitionId = ? AND state NOT IN (8, 9, 10, 11)", p(pdid), 0);
	}

	public long[] getClosedProcessInstanceIds(long processDefinitionId) throws DbOperationFailed
	{
		// Closed means 8, 10 or 11 here; 9 is not included.
		return longs("SELECT processInstanceId FROM ProcessInstance WHERE processDefinitionId = ? AND state IN (8, 10, 11) ORDER BY processInstanceId",
				p(processDefinitionId));
	}

	/**
	 * Removes the process instance and everything that belongs to it.
	 */
	public void deleteProcessInstance(long proInstId) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			Object[] id = p(proInstId);
			// Activity ids are read before the rows go, because their parts are keyed by activity
			// id.
			long[] ais = longs("SELECT activityInstanceId FROM ActivityInstance WHERE processInstanceId = ?", id);
			for (int i = 0; i < ais.length; i++)
				deleteActivityInstanceParts(ais[i]);
			exec("DELETE FROM WorkItem WHERE processInstanceId = ?", id);
			exec("DELETE FROM ActivityInstance WHERE processInstanceId = ?", id);
			exec("DELETE FROM ArrowInstance WHERE processInstanceId = ?", id);
			exec("DELETE FROM TimerInstance WHERE processInstanceId = ?", id);
			exec("DELETE FROM History WHERE processInstanceId = ?", id);
			exec("DELETE FROM UdaValues WHERE processInstanceId = ?", id);
			// The optimized UDA row of the instance is removed with it.
			exec("DELETE FROM ProcessDataSet WHERE processInstanceId = ?", id);
			exec("DELETE FROM ProcessDataSetInstance WHERE instanceId = ?", id);
			exec("DELETE FROM ProcessInstanceOwner WHERE processInstanceId = ?", id);
			exec("DELETE FROM ProcessInstance WHERE processInstanceId = ?", id);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	/**
	 * Increments the sequence number (the change count) of the process instance row, which stays
	 * locked until the transaction ends, and returns the new value.
	 */
	public int getPiSequenceForUpdate(ProcessInstanceStruct proInst) throws DbOperationFailed
	{
		// Incrementing and reading in one statement returns this caller's own value. The row lock
		// lasts until the transaction ends; outside one the statement commits at once and the lock
		// is released.
		long seq = single("UPDATE ProcessInstance SET sequenceId = sequenceId + 1 WHERE processInstanceId = ? RETURNING sequenceId",
				p(proInst.processInstanceId), Long.MIN_VALUE);
		// No row was updated, because the instance does not exist.
		if (seq == Long.MIN_VALUE)
			throw new DbOperationFailed(ErrorMessage.DATABASE_FAILED_TO_UPDATE_PROCESSINSTANCE_DUE_TO_SQID_MISMATCH);
		// The new value is written back into the caller's struct as well as returned.
		proInst.sequenceId = (int)seq;
		return (int)seq;
	}

	public void createProcessDataSet(DataSetInstanceStruct datSetInst) throws DbOperationFailed
	{
		insert("ProcessDataSetInstance", datSetInst);
	}

	public void updateProcessDataSet(DataSetInstanceStruct datSetInst) throws DbOperationFailed
	{
		updateByKey("ProcessDataSetInstance", datSetInst, "instanceId");
	}

	public DataSetInstanceStruct getProcessDataSet(long proDatSetInstId) throws DbOperationFailed
	{
		return (DataSetInstanceStruct)row(DataSetInstanceStruct.class, "SELECT * FROM ProcessDataSetInstance WHERE instanceId = ?", p(proDatSetInstId));
	}

	public void deleteProcessDataSet(long proDatSetInstId) throws DbOperationFailed
	{
		exec("DELETE FROM ProcessDataSetInstance WHERE instanceId = ?", p(proDatSetInstId));
	}

	public void addProcessOwners(long proInstId, String[] userIdArray) throws DbOperationFailed
	{
		// One row per entry, with no duplicate check here. The create and full update paths remove
		// duplicates beforehand with splitOwners.
		for (int i = 0; userIdArray != null && i < userIdArray.length; i++)
			exec("INSERT INTO ProcessInstanceOwner (processInstanceId, owner) VALUES (?, ?)",
					new Object[] {Long.valueOf(proInstId), userIdArray[i]});
	}

	public String[] getProcessOwners(long proInstId) throws DbOperationFailed
	{
		return strings("SELECT owner FROM ProcessInstanceOwner WHERE processInstanceId = ? ORDER BY owner", p(proInstId));
	}

	public void deleteProcessOwners(long proInstId, String[] userIdArray) throws DbOperationFailed
	{
		for (int i = 0; userIdArray != null && i < userIdArray.length; i++)
			exec("DELETE FROM ProcessInstanceOwner WHERE processInstanceId = ? AND owner = ?",
					new Object[] {Long.valueOf(proInstId), userIdArray[i]});
	}

	public void deleteAllProcessOwners(long proInstId) throws DbOperationFailed
	{
		exec("DELETE FROM ProcessInstanceOwner WHERE processInstanceId = ?", p(proInstId));
	}

	/**
	 * True if the user initiated, owns or holds a work item of the process instance or activity
	 * instance with the id.
	 */
	public boolean authenticate(String userName, long objectId) throws DbOperationFailed
	{
		// The same two parameters serve the initiator and owner checks.
		Object[] args = new Object[] {Long.valueOf(objectId), userName};
		// The checks short-circuit, so later queries run only when the earlier ones found nothing.
		return single("SELECT COUNT(*) FROM ProcessInstance WHERE processInstanceId = ? AND initiator = ?", args, 0) > 0
				|| single("SELECT COUNT(*) FROM ProcessInstanceOwner WHERE processInstanceId = ? AND owner = ?", args, 0) > 0
				|| single("SELECT COUNT(*) FROM WorkItem WHERE (processInstanceId = ? OR activityInstanceId = ?) AND responsible = ?",
						new Object[] {Long.valueOf(objectId), Long.valueOf(objectId), userName}, 0) > 0;
	}

	// ---------------------------------------------------------------- history

	public void createHistory(HistoryStruct histStruct) throws DbOperationFailed
	{
		insert("History", histStruct);
	}

	public void updateHistory(HistoryStruct histStruct) throws DbOperationFailed
	{
		updateByKey("History", histStruct, "historyId");
	}

	public HistoryStruct getHistory(long histStructId) throws DbOperationFailed
	{
		return (HistoryStruct)row(HistoryStruct.class, "SELECT * FROM History WHERE historyId = ?", p(histStructId));
	}

	public HistoryStruct[] getProcessHistory(long proInstId) throws DbOperationFailed
	{
		return (HistoryStruct[])rows(HistoryStruct.class, "SELECT * FROM History WHERE processInstanceId = ? ORDER BY historyId", p(proInstId));
	}

	public void deleteHistory(long histStructId) throws DbOperationFailed
	{
		exec("DELETE FROM History WHERE historyId = ?", p(histStructId));
	}

	public int getHistoryCount(int[] states) throws DbOperationFailed
	{
		return (int)single("SELECT COUNT(*) FROM History WHERE isHandled = ANY (?)", new Object[] {intArray(states)}, 0);
	}

	public HistoryStruct[] getHistoryByState(int state) throws DbOperationFailed
	{
		// Returns null rather than an empty array when nothing matches, unlike
		// getUnhandledProcessHistory.
		HistoryStruct[] h = (HistoryStruct[])rows(HistoryStruct.class, "SELECT * FROM History WHERE isHandled = ? ORDER BY historyId",
				new Object[] {Integer.valueOf(state)});
		return h.length == 0 ? null : h;
	}

	public HistoryStruct[] getHistoryByState(int[] states, int maxInstances) throws DbOperationFailed
	{
		// The limit is appended as a number. maxInstances of 0 or less means no limit.
		String sql = "SELECT * FROM History WHERE isHandled = ANY (?) ORDER BY historyId" + (maxInstances > 0 ? " LIMIT " + maxInstances : "");
		HistoryStruct[] h = (HistoryStruct[])rows(HistoryStruct.class, sql, new Object[] {intArray(states)});
		return h.length == 0 ? null : h;
	}

	public HistoryStruct[] getUnhandledProcessHistory(long piid, int[] values) throws DbOperationFailed
	{
		return (HistoryStruct[])rows(HistoryStruct.class,
				"SELECT * FROM History WHERE processInstanceId = ? AND isHandled = ANY (?) ORDER BY historyId",
				new Object[] {Long.valueOf(piid), intArray(values)});
	}

	/**
	 * Returns the process instance ids (Long) of the history entries in the states, leaving out
	 * entries that a pending timer instance of the same id stands for.
	 */
	public Vector getUniquePiidFromHistory(int[] values) throws DbOperationFailed
	{
		// isHandled 0 marks the timer as pending in this test.
		long[] ids = longs("SELECT DISTINCT h.processInstanceId FROM History h WHERE h.isHandled = ANY (?)"
				+ " AND NOT EXISTS (SELECT 1 FROM TimerInstance t WHERE t.timerInstanceId = h.historyId AND t.isHandled = 0)"
				+ " ORDER BY h.processInstanceId", new Object[] {intArray(values)});
		Vector v = new Vector();
		for (int i = 0; i < ids.length; i++)
			v.addElement(Long.valueOf(ids[i]));
		return v;
	}

	public void updateUnhandledEnactEvents(String oldStatus, String newStatus) throws DbOperationFailed
	{
		// The status strings are trimmed and parsed as ints, so " 1 " works. Text that is not a
		// number throws NumberFormatException.
		exec("UPDATE History SET isHandled = ? WHERE isHandled = ?",
				new Object[] {Integer.valueOf(newStatus.trim()), Integer.valueOf(oldStatus.trim())});
	}

	public void updateUnhandledTimerEvents(String oldStatus, String newStatus) throws DbOperationFailed
	{
		exec("UPDATE TimerInstance SET isHandled = ? WHERE isHandled = ?",
				new Object[] {Integer.valueOf(newStatus.trim()), Integer.valueOf(oldStatus.trim())});
	}

	// ---------------------------------------------------------------- archives

	public void createArchivedProcessDefinition(ArchivedProcessDefinitionStruct proDef) throws DbOperationFailed
	{
		insert("ArchivedProcessDefinition", proDef);
	}

	public void updateArchivedProcessDefinition(ArchivedProcessDefinitionStruct proDef) throws DbOperationFailed
	{
		updateByKey("ArchivedProcessDefinition", proDef, "id");
	}

	/**
	 * The archived process definition; none fails with 14708.
	 */
	public ArchivedProcessDefinitionStruct getArchivedProcessDefinition(long archProDefId) throws DbOperationFailed
	{
		ArchivedProcessDefinitionStruct apd = (ArchivedProcessDefinitionStruct)row(ArchivedProcessDefinitionStruct.class,
				"SELECT * FROM ArchivedProcessDefinition WHERE id = ?", p(archProDefId));
		// A missing row is an error here, not a null result.
		if (apd == null)
			throw new DbOperationFailed(ErrorMessage.DATABASE_RETRIEVE_FAILED, String.valueOf(archProDefId));
		return apd;
	}

	public void createArchivedProcessInstance(ArchivedProcessInstanceStruct proInst) throws DbOperationFailed
	{
		insert("ArchivedProcessInstance", proInst);
	}

	public void updateArchivedProcessInstance(ArchivedProcessInstanceStruct proInst) throws DbOperationFailed
	{
		updateByKey("ArchivedProcessInstance", proInst, "id");
	}

	/**
	 * The archived process instance; none fails with 14708.
	 */
	public ArchivedProcessInstanceStruct getArchivedProcessInstance(long proInstId) throws DbOperationFailed
	{
		ArchivedProcessInstanceStruct api = (ArchivedProcessInstanceStruct)row(ArchivedProcessInstanceStruct.class,
				"SELECT * FROM ArchivedProcessInstance WHERE id = ?", p(proInstId));
		if (api == null)
			throw new DbOperationFailed(ErrorMessage.DATABASE_RETRIEVE_FAILED, String.valueOf(proInstId));
		return api;
	}

	// ---------------------------------------------------------------- work items

	public WorkItemStruct createWorkItem(WorkItemStruct wiStruct) throws DbOperationFailed
	{
		// Returns the same struct it was given.
		insert("WorkItem", wiStruct);
		return wiStruct;
	}

	/**
	 * Stores one work item per entry: agents holds the work item ids and roles the responsibles,
	 * the other fields come from struct.
	 */
	public void createWorkItem(WorkItemStruct struct, String[] agents, String[] roles) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		// The caller's id and responsible are saved, so the finally block can restore them after
		// the loop has overwritten them, even on failure.
		long id = struct.workItemId;
		String resp = struct.responsible;
		try
		{
			for (int i = 0; agents != null && i < agents.length; i++)
			{
				// For example, agents {"101", " 102"} and roles {"r1", "r2"} insert work item 101
				// for r1 and 102 for r2. roles must be at least as long as agents.
				struct.workItemId = Long.parseLong(agents[i].trim());
				struct.responsible = roles[i];
				insert("WorkItem", struct);
			}
			ok = true;
		}
		finally
		{
			struct.workItemId = id;
			struct.responsible = resp;
			endOwn(own, ok);
		}
	}

	public void deleteWorkItem(long objectId, String participant) throws DbOperationFailed
	{
		exec("DELETE FROM WorkItem WHERE activityInstanceId = ? AND responsible = ?", new Object[] {Long.valueOf(objectId), participant});
	}

	public void deleteWorkItemWIId(long workitemid) throws DbOperationFailed
	{
		exec("DELETE FROM WorkItem WHERE workItemId = ?", p(workitemid));
	}

	public void deleteActivityWorkItems(long objectId) throws DbOperationFailed
	{
		exec("DELETE FROM WorkItem WHERE activityInstanceId = ?", p(objectId));
	}

	public void deleteAllWorkItemsAIID(long activityInstanceId) throws DbOperationFailed
	{
		// Same as deleteActivityWorkItems.
		deleteActivityWorkItems(activityInstanceId);
	}

	/**
	 * Returns the states of the agent's work items of the process instance.
	 */
	public int[] getProcessWorkItemStates(long piid, String agent) throws DbOperationFailed
	{
		// States are read as longs and narrowed to int.
		return toInts(longs("SELECT state FROM WorkItem WHERE processInstanceId = ? AND responsible = ? ORDER BY workItemId",
				new Object[] {Long.valueOf(piid), agent}));
	}

	public int[] getActivityWorkItemStates(long aiid) throws DbOperationFailed
	{
		return toInts(longs("SELECT state FROM WorkItem WHERE activityInstanceId = ? ORDER BY workItemId", p(aiid)));
	}

	private static int[] toInts(long[] l)
	{
		int[] r = new int[l.length];
		for (int i = 0; i < l.length; i++)
			r[i] = (int)l[i];
		return r;
	}

	/**
	 * The agent's work item of the activity instance; none fails with 14708.
	 */
	public WorkItemStruct getWorkItem(long aiid, String agent) throws DbOperationFailed
	{
		// When several work items match, the one with the lowest id is returned.
		WorkItemStruct wi = (WorkItemStruct)row(WorkItemStruct.class, "SELECT * FROM WorkItem WHERE activityInstanceId = ? AND responsible = ? ORDER BY workItemId",
				new Object[] {Long.valueOf(aiid), agent});
		if (wi == null)
			throw new DbOperationFailed(ErrorMessage.DATABASE_RETRIEVE_FAILED, aiid + " " + agent);
		return wi;
	}

	public WorkItemStruct getWorkItemWIId(long workitemid) throws DbOperationFailed
	{
		return (WorkItemStruct)row(WorkItemStruct.class, "SELECT * FROM WorkItem WHERE workItemId = ?", p(workitemid));
	}

	public void updateWorkItem(WorkItemStruct wiStruct) throws DbOperationFailed
	{
		updateByKey("WorkItem", wiStruct, "workItemId");
	}

	public long[] getActivityWorkItemIds(long aiid) throws DbOperationFailed
	{
		return longs("SELECT workItemId FROM WorkItem WHERE activityInstanceId = ? ORDER BY workItemId", p(aiid));
	}

	public WorkItemStruct[] getActivityWorkItems(long aiid) throws DbOperationFailed
	{
		return (WorkItemStruct[])rows(WorkItemStruct.class, "SELECT * FROM WorkItem WHERE activityInstanceId = ? ORDER BY workItemId", p(aiid));
	}

	public int getWorkItemState(long workItemId) throws DbOperationFailed
	{
		// Long.MIN_VALUE marks "no row", since any state value is a valid answer.
		long s = single("SELECT state FROM WorkItem WHERE workItemId = ?", p(workItemId), Long.MIN_VALUE);
		if (s == Long.MIN_VALUE)
			throw new DbOperationFailed(ErrorMessage.DATABASE_RETRIEVE_FAILED, String.valueOf(workItemId));
		return (int)s;
	}

	public WorkItemStruct[] getAgentWorkItems(String agent, int[] states) throws DbOperationFailed
	{
		return (WorkItemStruct[])rows(WorkItemStruct.class, "SELECT * FROM WorkItem WHERE responsible = ? AND state = ANY (?) ORDER BY workItemId",
				new Object[] {agent, intArray(states)});
	}

	/**
	 * Sets the work items of the activity instance that are in fromState to toState; a negative
	 * fromState takes them in any state.
	 */
	public void setActivityWIStates(long aiid, int fromState, int toState) throws DbOperationFailed
	{
		// fromState is bound twice. For example, -1 makes the first test true and changes every
		// work item of the activity, while 3 changes only those in state 3.
		exec("UPDATE WorkItem SET state = ? WHERE activityInstanceId = ? AND (? < 0 OR state = ?)",
				new Object[] {Integer.valueOf(toState), Long.valueOf(aiid), Integer.valueOf(fromState), Integer.valueOf(fromState)});
	}

	public void setWorkItemState(long workItemId, int state) throws DbOperationFailed
	{
		exec("UPDATE WorkItem SET state = ? WHERE workItemId = ?", new Object[] {Integer.valueOf(state), Long.valueOf(workItemId)});
	}

	// ---------------------------------------------------------------- user profiles

	public void createUserProfile(UserProfileStruct userStruct) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// One UserProfile row per field, all in one transaction when the caller has none.
			for (int i = 0; userStruct.profile != null && i < userStruct.profile.length; i++)
				exec("INSERT INTO UserProfile (userProfileId, fieldName, fieldValue) VALUES (?, ?, ?)",
						new Object[] {userStruct.userProfileId, userStruct.profile[i].fieldName, userStruct.profile[i].value});
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	/**
	 * Returns the profile of the user, or null if the user has none.
	 */
	public UserProfileStruct getUserProfile(String userId) throws DbOperationFailed
	{
		ProfileElementStruct[] pe = (ProfileElementStruct[])rows(ProfileElementStruct.class,
				"SELECT fieldName, fieldValue AS value FROM UserProfile WHERE userProfileId = ? ORDER BY fieldName", new Object[] {userId});
		if (pe.length == 0)
			return null;
		UserProfileStruct up = new UserProfileStruct();
		up.userProfileId = userId;
		up.profile = pe;
		return up;
	}

	/**
	 * Writes the given fields of the profile (adds those it lacks); the other fields stay.
	 */
	public void updateUserProfile(UserProfileStruct userStruct) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			for (int i = 0; userStruct.profile != null && i < userStruct.profile.length; i++)
				if (exec("UPDATE UserProfile SET fieldValue = ? WHERE userProfileId = ? AND fieldName = ?",
						new Object[] {userStruct.profile[i].value, userStruct.userProfileId, userStruct.profile[i].fieldName}) == 0)
					exec("INSERT INTO UserProfile (userProfileId, fieldName, fieldValue) VALUES (?, ?, ?)",
							new Object[] {userStruct.userProfileId, userStruct.profile[i].fieldName, userStruct.profile[i].value});
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public void deleteUserProfile(String userName) throws DbOperationFailed
	{
		exec("DELETE FROM UserProfile WHERE userProfileId = ?", new Object[] {userName});
	}

	public void removeAllUsers() throws DbOperationFailed
	{
		// Empties the whole UserProfile table.
		exec("DELETE FROM UserProfile", null);
	}

	// ---------------------------------------------------------------- timers

	public void createTimerInstance(TimerInstanceStruct timerInstStruct) throws DbOperationFailed
	{
		insert("TimerInstance", timerInstStruct);
	}

	public void updateTimerInstance(TimerInstanceStruct timerInstStruct) throws DbOperationFailed
	{
		updateByKey("TimerInstance", timerInstStruct, "timerInstanceId");
	}

	public void deleteTimerInstance(long timerInstId) throws DbOperationFailed
	{
		exec("DELETE FROM TimerInstance WHERE timerInstanceId = ?", p(timerInstId));
	}

	public TimerInstanceStruct getTimerInstance(long timerInstId) throws DbOperationFailed
	{
		return (TimerInstanceStruct)row(TimerInstanceStruct.class, "SELECT * FROM TimerInstance WHERE timerInstanceId = ?", p(timerInstId));
	}

	/**
	 * Activity timers have the activity instance as producer.
	 */
	public TimerInstanceStruct[] getTimerInstanceForActInst(long activityInstanceID) throws DbOperationFailed
	{
		return (TimerInstanceStruct[])rows(TimerInstanceStruct.class,
				"SELECT * FROM TimerInstance WHERE producerId = ? ORDER BY timerInstanceId", p(activityInstanceID));
	}

	public TimerInstanceStruct[] getTimerInstanceForProcInst(long processInstanceID) throws DbOperationFailed
	{
		return (TimerInstanceStruct[])rows(TimerInstanceStruct.class,
				"SELECT * FROM TimerInstance WHERE processInstanceId = ? ORDER BY timerInstanceId", p(processInstanceID));
	}

	public TimerInstanceStruct[] getTimerInstanceByState(int[] ids, int maxRows) throws DbOperationFailed
	{
		// Ordered by fire time, then by id for equal times. maxRows of 0 or less means no limit,
		// and an empty result is returned as null.
		String sql = "SELECT * FROM TimerInstance WHERE isHandled = ANY (?) ORDER BY realTimeInMillis, timerInstanceId"
				+ (maxRows > 0 ? " LIMIT " + maxRows : "");
		TimerInstanceStruct[] t = (TimerInstanceStruct[])rows(TimerInstanceStruct.class, sql, new Object[] {intArray(ids)});
		return t.length == 0 ? null : t;
	}

	public void createProcessTimerDefinition(ProcessTimerDefinitionStruct procTimerDef) throws DbOperationFailed
	{
		insert("ProcessTimerDefinition", procTimerDef);
	}

	public void updateProcessTimerDefinition(ProcessTimerDefinitionStruct procTimerDef) throws DbOperationFailed
	{
		updateByKey("ProcessTimerDefinition", procTimerDef, "timerDefinitionId");
	}

	public ProcessTimerDefinitionStruct getProcessTimerDefinition(long procTimerDefId) throws DbOperationFailed
	{
		return (ProcessTimerDefinitionStruct)row(ProcessTimerDefinitionStruct.class,
				"SELECT * FROM ProcessTimerDefinition WHERE timerDefinitionId = ?", p(procTimerDefId));
	}

	public void deleteProcessTimerDefinition(long procTimerDefId) throws DbOperationFailed
	{
		exec("DELETE FROM ProcessTimerDefinition WHERE timerDefinitionId = ?", p(procTimerDefId));
	}

	public void deleteAllProcessTimerDefinitions(long processInstanceId) throws DbOperationFailed
	{
		// Rows are matched on processDefinitionId.
		exec("DELETE FROM ProcessTimerDefinition WHERE processDefinitionId = ?", p(processInstanceId));
	}

	public void createActivityTimerDefinition(ActivityTimerDefinitionStruct actTimerDef) throws DbOperationFailed
	{
		insert("ActivityTimerDefinition", actTimerDef);
	}

	public void updateActivityTimerDefinition(ActivityTimerDefinitionStruct actTimerDef) throws DbOperationFailed
	{
		updateByKey("ActivityTimerDefinition", actTimerDef, "timerDefinitionId");
	}

	public ActivityTimerDefinitionStruct getActivityTimerDefinition(long actTimerDefId) throws DbOperationFailed
	{
		return (ActivityTimerDefinitionStruct)row(ActivityTimerDefinitionStruct.class,
				"SELECT * FROM ActivityTimerDefinition WHERE timerDefinitionId = ?", p(actTimerDefId));
	}

	public void deleteActivityTimerDefinition(long actTimerDefId) throws DbOperationFailed
	{
		exec("DELETE FROM ActivityTimerDefinition WHERE timerDefinitionId = ?", p(actTimerDefId));
	}

	public void deleteAllActivityTimerDefinitions(long activityInstanceId) throws DbOperationFailed
	{
		// Rows are matched on activityDefinitionId.
		exec("DELETE FROM ActivityTimerDefinition WHERE activityDefinitionId = ?", p(activityInstanceId));
	}

	public void createServerTimerDefinition(ServerTimerDefinitionStruct serTimerDef) throws DbOperationFailed
	{
		insert("ServerTimerDefinition", serTimerDef);
	}

	public void updateServerTimerDefinition(ServerTimerDefinitionStruct serTimerDef) throws DbOperationFailed
	{
		updateByKey("ServerTimerDefinition", serTimerDef, "timerDefinitionId");
	}

	public ServerTimerDefinitionStruct getServerTimerDefinition(long serTimerDefId) throws DbOperationFailed
	{
		return (ServerTimerDefinitionStruct)row(ServerTimerDefinitionStruct.class,
				"SELECT * FROM ServerTimerDefinition WHERE timerDefinitionId = ?", p(serTimerDefId));
	}

	public void deleteServerTimerDefinition(long serTimerDefId) throws DbOperationFailed
	{
		exec("DELETE FROM ServerTimerDefinition WHERE timerDefinitionId = ?", p(serTimerDefId));
	}

	// ---------------------------------------------------------------- triggers

	public void createTriggerDefinition(TriggerDefinitionStruct struct) throws DbOperationFailed
	{
		insert("TriggerDefinition", struct);
	}

	public TriggerDefinitionStruct getTriggerDefinition(long tdid) throws DbOperationFailed
	{
		return (TriggerDefinitionStruct)row(TriggerDefinitionStruct.class, "SELECT * FROM TriggerDefinition WHERE id = ?", p(tdid));
	}

	/**
	 * Selects by type id and by the owning process or activity definition id.
	 */
	public TriggerDefinitionStruct[] getTriggerDefinitions(int type, long objid) throws DbOperationFailed
	{
		// objid may be either a process or an activity definition id. Plan-level triggers, stored
		// with activity id -1, are found by their process id.
		return (TriggerDefinitionStruct[])rows(TriggerDefinitionStruct.class,
				"SELECT * FROM TriggerDefinition WHERE typeId = ? AND (processDefinitionId = ? OR activityDefinitionId = ?) ORDER BY id",
				new Object[] {Integer.valueOf(type), Long.valueOf(objid), Long.valueOf(objid)});
	}

	public void deleteTriggerDefinition(long tdid) throws DbOperationFailed
	{
		exec("DELETE FROM TriggerDefinition WHERE id = ?", p(tdid));
	}

	public void deleteTriggerDefinitions(int type, long objid) throws DbOperationFailed
	{
		exec("DELETE FROM TriggerDefinition WHERE typeId = ? AND (processDefinitionId = ? OR activityDefinitionId = ?)",
				new Object[] {Integer.valueOf(type), Long.valueOf(objid), Long.valueOf(objid)});
	}

	public void updateTriggerDefinition(TriggerDefinitionStruct struct) throws DbOperationFailed
	{
		updateByKey("TriggerDefinition", struct, "id");
	}

	// ---------------------------------------------------------------- UDAs

	private static String udaColumn(int type)
	{
		// Several types share a column: date with long, and float with double. Any code without a
		// case is stored as a string.
		switch (type)
		{
			case TYPE_BOOLEAN: return "booleanValue";
			case TYPE_INT: return "intValue";
			case TYPE_LONG:
			case TYPE_DATE: return "longValue";
			case TYPE_DOUBLE:
			case TYPE_FLOAT: return "floatValue";
			default: return "stringValue";
		}
	}

	private static Object udaValue(int type, String v)
	{
		// Null, or blank text for a non-string type, becomes SQL NULL. For example, INT "  " gives
		// null while STRING "" stays "".
		if (v == null || (type != TYPE_STRING && type != TYPE_BIGDECIMAL && v.trim().length() == 0))
			return null;
		switch (type)
		{
			// Stored as 1 or 0. "true" in any case and "1" give 1; any other text, such as "yes",
			// gives 0.
			case TYPE_BOOLEAN: return Integer.valueOf(Boolean.valueOf(v.trim()).booleanValue() || v.trim().equals("1") ? 1 : 0);
			// Numeric text that does not parse throws NumberFormatException, which is not turned
			// into a DbOperationFailed.
			case TYPE_INT: return Integer.valueOf(v.trim());
			case TYPE_LONG:
			case TYPE_DATE: return Long.valueOf(v.trim());
			case TYPE_DOUBLE:
			case TYPE_FLOAT: return Double.valueOf(v.trim());
			default: return v;
		}
	}

	private void writeUdas(long objectId, NameValueStruct[] values) throws DbOperationFailed
	{
		for (int i = 0; values != null && i < values.length; i++)
		{
			NameValueStruct nv = values[i];
			// A pair without a value element is stored as a string UDA with a NULL value.
			int type = nv.ve == null ? TYPE_STRING : nv.ve.type;
			Object v = udaValue(type, nv.ve == null ? null : nv.ve.value);
			// Only the column matching the type is filled; the other value columns stay NULL.
			exec("INSERT INTO UdaValues (processInstanceId, udaName, udaType, " + udaColumn(type) + ") VALUES (?, ?, ?, ?)",
					new Object[] {Long.valueOf(objectId), nv.name, Integer.valueOf(type), v});
		}
	}

	private NameValueStruct[] readUdas(long objectId) throws DbOperationFailed
	{
		try
		{
			PreparedStatement ps = conn.prepareStatement("SELECT udaName, udaType, booleanValue, stringValue, intValue, floatValue, longValue"
					+ " FROM UdaValues WHERE processInstanceId = ? ORDER BY udaName");
			try
			{
				// The object id is bound into the column named processInstanceId, which also holds
				// definition and activity UDA rows.
				ps.setLong(1, objectId);
				ResultSet rs = ps.executeQuery();
				List l = new ArrayList();
				while (rs.next())
				{
					int type = rs.getInt(2);
					// The stored type picks which value column to read back.
					String col = udaColumn(type);
					String v = rs.getString(col);
					// Booleans stored as 1/0 are turned back into "true" or "false".
					if (v != null && type == TYPE_BOOLEAN)
						v = rs.getInt(col) != 0 ? "true" : "false";
					NameValueStruct nv = new NameValueStruct();
					nv.name = rs.getString(1);
					// A NULL value comes back as "", with the stored type kept.
					nv.ve = new ValueElement(v == null ? "" : v, type);
					l.add(nv);
				}
				return (NameValueStruct[])l.toArray(new NameValueStruct[l.size()]);
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw fail("readUdas", e);
		}
	}

	/**
	 * Stores the UDAs of the object and fills its optimized UDA columns.
	 */
	public void createUdaValues(long objectId, NameValueStruct[] values) throws DbOperationFailed
	{
		// The raw rows are written first, so the optimized refresh reads the new values.
		writeUdas(objectId, values);
		refreshOptimizedRow(objectId);
	}

	public void updateUdaValues(long objectId, NameValueStruct[] values) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// The old UDA rows are removed first, so names missing from values disappear.
			exec("DELETE FROM UdaValues WHERE processInstanceId = ?", p(objectId));
			createUdaValues(objectId, values);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public NameValueStruct[] getAllUdaNameMapping() throws DbOperationFailed
	{
		try
		{
			PreparedStatement ps = conn.prepareStatement("SELECT udaName, udaType, columnName FROM UdaNameMapping ORDER BY columnName");
			try
			{
				ResultSet rs = ps.executeQuery();
				List l = new ArrayList();
				while (rs.next())
				{
					NameValueStruct nv = new NameValueStruct();
					nv.name = rs.getString(1);
					// In each mapping, ve.value holds the ProcessDataSet column name and ve.type
					// the UDA type.
					nv.ve = new ValueElement(rs.getString(3), rs.getInt(2));
					l.add(nv);
				}
				return (NameValueStruct[])l.toArray(new NameValueStruct[l.size()]);
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw fail("getAllUdaNameMapping", e);
		}
	}

	/** The ProcessDataSet column prefix of a UDA type. */
	private static String optimizedPrefix(int type)
	{
		switch (type)
		{
			case TYPE_BOOLEAN: return "udaBoolean";
			case TYPE_INT: return "udaInt";
			case TYPE_LONG:
			case TYPE_DATE: return "udaLong";
			case TYPE_DOUBLE:
			case TYPE_FLOAT: return "udaFloat";
			default: return "udaString";
		}
	}

	public void replaceOptimizedUDA(String newUdaName, String oldUdaName, int type) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// With an old name, the UDA's column is renamed or removed. With only a new name, a
			// free column is claimed. With neither, every mapped column is rebuilt.
			if (oldUdaName != null)
			{
				String[] col = strings("SELECT columnName FROM UdaNameMapping WHERE udaName = ? AND udaType = ?",
						new Object[] {oldUdaName, Integer.valueOf(type)});
				// An old name with no column of that type fails with the update code.
				if (col.length == 0)
					throw new DbOperationFailed(ErrorMessage.DATABASE_SET_UPDATE_FAILED, oldUdaName);
				if (newUdaName == null)
				{
					// Removing the mapping also clears that column in every ProcessDataSet row, so
					// a later UDA that takes the slot starts empty.
					exec("DELETE FROM UdaNameMapping WHERE columnName = ?", new Object[] {col[0]});
					exec("UPDATE ProcessDataSet SET " + col[0] + " = NULL", null);
				}
				else
				{
					exec("UPDATE UdaNameMapping SET udaName = ? WHERE columnName = ?", new Object[] {newUdaName, col[0]});
					// The column keeps its slot and is refilled with the new UDA's values.
					refillColumn(col[0], newUdaName, type);
				}
			}
			else if (newUdaName != null)
			{
				String prefix = optimizedPrefix(type);
				String free = null;
				// Takes the lowest free slot of the type's prefix. For example, INT with udaInt1
				// and udaInt2 taken gets udaInt3. With all five taken, nothing is claimed and the
				// call fails below.
				for (int i = 1; free == null && i <= OPTIMIZED_UDA_COLUMNS; i++)
				{
					if (single("SELECT COUNT(*) FROM UdaNameMapping WHERE columnName = ?", new Object[] {prefix + i}, 0) == 0)
						free = prefix + i;
				}
				if (free == null)
					throw new DbOperationFailed(ErrorMessage.DATABASE_SET_UPDATE_FAILED, newUdaName);
				exec("INSERT INTO UdaNameMapping (udaName, udaType, columnName) VALUES (?, ?, ?)",
						new Object[] {newUdaName, Integer.valueOf(type), free});
				refillColumn(free, newUdaName, type);
			}
			else
			{
				// The rebuild first gives every process instance that has UDA rows a
				// ProcessDataSet row, then refills each mapped column.
				exec("INSERT INTO ProcessDataSet (processInstanceId) SELECT DISTINCT u.processInstanceId FROM UdaValues u"
						+ " JOIN ProcessInstance pi ON pi.processInstanceId = u.processInstanceId"
						+ " WHERE NOT EXISTS (SELECT 1 FROM ProcessDataSet d WHERE d.processInstanceId = u.processInstanceId)", null);
				NameValueStruct[] map = getAllUdaNameMapping();
				for (int i = 0; i < map.length; i++)
					refillColumn(map[i].ve.value, map[i].name, map[i].ve.type);
			}
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	/** Copies the values of one UDA from UdaValues into its ProcessDataSet column. */
	private void refillColumn(String column, String udaName, int type) throws DbOperationFailed
	{
		// Instances that have this UDA but no ProcessDataSet row get one first, so the UPDATE
		// below reaches them.
		exec("INSERT INTO ProcessDataSet (processInstanceId) SELECT DISTINCT u.processInstanceId FROM UdaValues u"
				+ " JOIN ProcessInstance pi ON pi.processInstanceId = u.processInstanceId WHERE u.udaName = ?"
				+ " AND NOT EXISTS (SELECT 1 FROM ProcessDataSet d WHERE d.processInstanceId = u.processInstanceId)", new Object[] {udaName});
		// The UPDATE covers every ProcessDataSet row, and rows whose instance lacks the UDA get
		// NULL. LIMIT 1 takes a single value if a name appears twice.
		exec("UPDATE ProcessDataSet d SET " + column + " = (SELECT u." + udaColumn(type) + " FROM UdaValues u"
				+ " WHERE u.processInstanceId = d.processInstanceId AND u.udaName = ? AND u.udaType = ? LIMIT 1)",
				new Object[] {udaName, Integer.valueOf(type)});
	}

	/** Rewrites the optimized UDA columns of one process instance. */
	private void refreshOptimizedRow(long objectId) throws DbOperationFailed
	{
		// Nothing to mirror when no UDA is mapped.
		NameValueStruct[] map = getAllUdaNameMapping();
		// UDA rows of definitions and activity instances share UdaValues, so only ids of existing
		// process instances get an optimized row.
		if (map.length == 0 || !isProcessInstanceExists(objectId))
			return;
		// Creates the instance's row on first use.
		if (single("SELECT COUNT(*) FROM ProcessDataSet WHERE processInstanceId = ?", p(objectId), 0) == 0)
			exec("INSERT INTO ProcessDataSet (processInstanceId) VALUES (?)", p(objectId));
		// Each mapped column is set from the instance's value, or NULL when it has none.
		for (int i = 0; i < map.length; i++)
			exec("UPDATE ProcessDataSet SET " + map[i].ve.value + " = (SELECT " + udaColumn(map[i].ve.type) + " FROM UdaValues"
					+ " WHERE processInstanceId = ? AND udaName = ? AND udaType = ? LIMIT 1) WHERE processInstanceId = ?",
					new Object[] {Long.valueOf(objectId), map[i].name, Integer.valueOf(map[i].ve.type), Long.valueOf(objectId)});
	}

	// ---------------------------------------------------------------- saved searches

	private static final String SEARCH_KEY = " WHERE userId = ? AND queryName = ? AND queryType = ?";

	public void createSearch(SearchStruct search) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// At most one default per user and query type: the others are cleared before this one
			// is inserted.
			if (search.defaultQuery)
				exec("UPDATE Search SET defaultQuery = false WHERE userId = ? AND queryType = ?", new Object[] {search.userId, search.queryType});
			insert("Search", search);
			// Each filter's array index is stored as position, so readSearchUdas returns them in
			// the order saved.
			for (int i = 0; search.udaFilter != null && i < search.udaFilter.length; i++)
				exec("INSERT INTO SearchUda (userId, queryName, queryType, position, name, udaValue, type, operation) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] {search.userId, search.queryName, search.queryType, Integer.valueOf(i), search.udaFilter[i].name,
						search.udaFilter[i].value, search.udaFilter[i].type, search.udaFilter[i].operation});
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public void updateSearch(SearchStruct search) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// Replaced by delete and create. The nested createSearch joins this transaction
			// through its own beginOwn.
			deleteSearch(search.userId, search.queryName, search.queryType);
			createSearch(search);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public void deleteSearch(String userId, String queryName, String queryType) throws DbOperationFailed
	{
		Object[] key = new Object[] {userId, queryName, queryType};
		// Filter rows go before the search row they belong to.
		exec("DELETE FROM SearchUda" + SEARCH_KEY, key);
		exec("DELETE FROM Search" + SEARCH_KEY, key);
	}

	public SearchStruct getSearch(String userId, String queryName, String queryType) throws DbOperationFailed
	{
		SearchStruct s = (SearchStruct)row(SearchStruct.class, "SELECT * FROM Search" + SEARCH_KEY, new Object[] {userId, queryName, queryType});
		if (s != null)
			readSearchUdas(s);
		return s;
	}

	private void readSearchUdas(SearchStruct s) throws DbOperationFailed
	{
		// udaValue is aliased to value to fill SearchUdaStruct.
		s.udaFilter = (SearchUdaStruct[])rows(SearchUdaStruct.class, "SELECT name, udaValue AS value, type, operation FROM SearchUda"
				+ SEARCH_KEY + " ORDER BY position", new Object[] {s.userId, s.queryName, s.queryType});
	}

	public SearchStruct[] getAllSearchs(String userId, String queryType) throws DbOperationFailed
	{
		SearchStruct[] s = (SearchStruct[])rows(SearchStruct.class, "SELECT * FROM Search WHERE userId = ? AND queryType = ? ORDER BY queryName",
				new Object[] {userId, queryType});
		for (int i = 0; i < s.length; i++)
			readSearchUdas(s[i]);
		return s;
	}

	public SearchStruct getDefaultSearchQuery(String userId, String queryType) throws DbOperationFailed
	{
		// If several are marked default, the first by name is taken.
		SearchStruct s = (SearchStruct)row(SearchStruct.class, "SELECT * FROM Search WHERE userId = ? AND queryType = ? AND defaultQuery ORDER BY queryName",
				new Object[] {userId, queryType});
		if (s != null)
			readSearchUdas(s);
		return s;
	}

	// ---------------------------------------------------------------- KPIs

	public void createKPI(KPIDefinitionStruct kpiDef) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			insert("KPIDefinition", kpiDef);
			for (int i = 0; kpiDef.thresholds != null && i < kpiDef.thresholds.length; i++)
			{
				// Each threshold gets the KPI's id, written into the caller's struct, before it is
				// inserted.
				kpiDef.thresholds[i].kpiId = kpiDef.kpiId;
				createThreshold(kpiDef.thresholds[i]);
			}
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	private void createThreshold(ThresholdDefinitionStruct t) throws DbOperationFailed
	{
		insert("Threshold", t);
		for (int j = 0; t.responses != null && j < t.responses.length; j++)
		{
			// Responses get their threshold's id before they are inserted.
			t.responses[j].thresholdId = t.thresholdId;
			insert("Response", t.responses[j]);
		}
	}

	public void updateKPI(KPIDefinitionStruct kpiDef) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// The KPI is replaced as a whole. The nested delete and create join this transaction.
			deleteKPI(kpiDef.kpiId);
			createKPI(kpiDef);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public void deleteKPI(long kpiId) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// Responses go first, since the subquery finds them through the thresholds that are
			// deleted next.
			exec("DELETE FROM Response WHERE thresholdId IN (SELECT thresholdId FROM Threshold WHERE kpiId = ?)", p(kpiId));
			exec("DELETE FROM Threshold WHERE kpiId = ?", p(kpiId));
			exec("DELETE FROM KPIDefinition WHERE kpiId = ?", p(kpiId));
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public KPIDefinitionStruct getKPI(long kpiId) throws DbOperationFailed
	{
		KPIDefinitionStruct k = (KPIDefinitionStruct)row(KPIDefinitionStruct.class, "SELECT * FROM KPIDefinition WHERE kpiId = ?", p(kpiId));
		if (k != null)
			readThresholds(k);
		return k;
	}

	private void readThresholds(KPIDefinitionStruct k) throws DbOperationFailed
	{
		k.thresholds = (ThresholdDefinitionStruct[])rows(ThresholdDefinitionStruct.class,
				"SELECT * FROM Threshold WHERE kpiId = ? ORDER BY thresholdId", p(k.kpiId));
		for (int i = 0; i < k.thresholds.length; i++)
			k.thresholds[i].responses = (ResponseDefinitionStruct[])rows(ResponseDefinitionStruct.class,
					"SELECT * FROM Response WHERE thresholdId = ? ORDER BY responseId", p(k.thresholds[i].thresholdId));
	}

	public KPIDefinitionStruct[] getAllKPIs() throws DbOperationFailed
	{
		KPIDefinitionStruct[] k = (KPIDefinitionStruct[])rows(KPIDefinitionStruct.class, "SELECT * FROM KPIDefinition ORDER BY kpiId", null);
		for (int i = 0; i < k.length; i++)
			readThresholds(k[i]);
		return k;
	}

	/**
	 * Writes the threshold row and replaces its responses.
	 */
	public void updateThreshold(ThresholdDefinitionStruct threshold) throws DbOperationFailed
	{
		boolean own = beginOwn();
		boolean ok = false;
		try
		{
			// The threshold and its responses are deleted and inserted again under the same
			// thresholdId.
			exec("DELETE FROM Response WHERE thresholdId = ?", p(threshold.thresholdId));
			exec("DELETE FROM Threshold WHERE thresholdId = ?", p(threshold.thresholdId));
			createThreshold(threshold);
			ok = true;
		}
		finally
		{
			endOwn(own, ok);
		}
	}

	public HistoryStruct getActivityCompletedTime(long activityInstanceId) throws DbOperationFailed
	{
		// Takes the newest history row that names the activity instance as consumer or producer,
		// with the higher id winning on equal timestamps. "timestamp" is quoted because it is also
		// an SQL type name.
		return (HistoryStruct)row(HistoryStruct.class,
				"SELECT * FROM History WHERE consumerId = ? OR producerId = ? ORDER BY \"timestamp\" DESC, historyId DESC",
				new Object[] {Long.valueOf(activityInstanceId), Long.valueOf(activityInstanceId)});
	}

	public WorkItemStruct[] getAllActiveWorkitems(long activityDefinitionId, int state) throws DbOperationFailed
	{
		return (WorkItemStruct[])rows(WorkItemStruct.class,
				"SELECT w.* FROM WorkItem w JOIN ActivityInstance a ON a.activityInstanceId = w.activityInstanceId"
				+ " WHERE (a.activityDefinitionId = ? OR ? = 0) AND w.state = ? ORDER BY w.workItemId",
				new Object[] {Long.valueOf(activityDefinitionId), Long.valueOf(activityDefinitionId), Integer.valueOf(state)});
	}

	public Hashtable getAllActivities(long processDefinitionId) throws DbOperationFailed
	{
		return labels("SELECT activityDefinitionId, label FROM ActivityDefinition WHERE processDefinitionId = ?", p(processDefinitionId));
	}

	public Hashtable getAllTemplates() throws DbOperationFailed
	{
		return labels("SELECT processDefinitionId, label FROM ProcessDefinition", null);
	}

	private Hashtable labels(String sql, Object[] params) throws DbOperationFailed
	{
		IteratorSet s = query(sql, params, -1);
		Hashtable h = new Hashtable();
		for (int i = 0; i < s.rows.length; i++)
			h.put(Long.valueOf(s.rows[i][0].value), s.rows[i][1].value);
		return h;
	}

	public ProcessInstanceStruct[] getAllRunningProcesses(long processDefinitionId) throws DbOperationFailed
	{
		return processesInState(processDefinitionId, new int[] {7});
	}

	public ProcessInstanceStruct[] getAllClosedProcesses(long processDefinitionId) throws DbOperationFailed
	{
		return processesInState(processDefinitionId, new int[] {8, 10, 11});
	}

	/**
	 * The instances of a process definition (of all for 0) in one of the states. Running is 7;
	 * the engines close an instance in 8 (closed), 10 (error) or 11 (aborted).
	 */
	private ProcessInstanceStruct[] processesInState(long pdid, int[] states) throws DbOperationFailed
	{
		// A definition id of 0 lists instances of every definition.
		if (pdid == 0)
			return (ProcessInstanceStruct[])rows(ProcessInstanceStruct.class,
					"SELECT * FROM ProcessInstance WHERE state = ANY (?) ORDER BY processInstanceId", new Object[] {intArray(states)});
		return (ProcessInstanceStruct[])rows(ProcessInstanceStruct.class,
				"SELECT * FROM ProcessInstance WHERE processDefinitionId = ? AND state = ANY (?) ORDER BY processInstanceId",
				new Object[] {Long.valueOf(pdid), intArray(states)});
	}

	// ---------------------------------------------------------------- locks, cache, sequences, ids

	public void createElementLock(ElementLockStruct elementLock) throws DbOperationFailed
	{
		insert("ElementLock", elementLock);
	}

	public void deleteElementLock(long elementLockId, long ploid, long aloid) throws DbOperationFailed
	{
		// All three ids must match for a lock to be removed.
		exec("DELETE FROM ElementLock WHERE elementLockId = ? AND processOwner = ? AND activityOwner = ?",
				new Object[] {Long.valueOf(elementLockId), Long.valueOf(ploid), Long.valueOf(aloid)});
	}

	public ElementLockStruct getElementLock(long processOwner, long activityOwner) throws DbOperationFailed
	{
		return (ElementLockStruct)row(ElementLockStruct.class, "SELECT * FROM ElementLock WHERE processOwner = ? AND activityOwner = ?",
				new Object[] {Long.valueOf(processOwner), Long.valueOf(activityOwner)});
	}

	public void updateElementLock(ElementLockStruct elementLock) throws DbOperationFailed
	{
		updateByKey("ElementLock", elementLock, "elementLockId");
	}

	public int deleteUserElementLocks(long userLockId) throws DbOperationFailed
	{
		return exec("DELETE FROM ElementLock WHERE elementLockId = ?", p(userLockId));
	}

	public int clearAllElementLock() throws DbOperationFailed
	{
		return exec("DELETE FROM ElementLock", null);
	}

	public void addCachedValue(String elementType, long objectId, byte[] value) throws DbOperationFailed
	{
		exec("INSERT INTO CachedValue (elementType, objectId, cachedValue) VALUES (?, ?, ?)",
				new Object[] {elementType, Long.valueOf(objectId), value});
	}

	public void updateCachedValue(String elementType, long objectId, byte[] value) throws DbOperationFailed
	{
		// An upsert keyed by element type and object id.
		if (exec("UPDATE CachedValue SET cachedValue = ? WHERE elementType = ? AND objectId = ?",
				new Object[] {value, elementType, Long.valueOf(objectId)}) == 0)
			addCachedValue(elementType, objectId, value);
	}

	/**
	 * Stores the object serialized under the same key as the byte values.
	 */
	public void updateCachedObject(String elementType, long objectId, Object info) throws DbOperationFailed
	{
		try
		{
			// The object is serialized to bytes and stored as a byte value, so getCachedObject can
			// read it back.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(info);
			oos.close();
			updateCachedValue(elementType, objectId, bos.toByteArray());
		}
		catch (java.io.IOException e)
		{
			throw fail("updateCachedObject", e);
		}
	}

	public void deleteCachedValue(String elementType, long objectId) throws DbOperationFailed
	{
		exec("DELETE FROM CachedValue WHERE elementType = ? AND objectId = ?", new Object[] {elementType, Long.valueOf(objectId)});
	}

	public void removeCachedValue(String elementType, long key) throws DbOperationFailed
	{
		deleteCachedValue(elementType, key);
	}

	/**
	 * Returns the byte values of every entry of the element type keyed by object id (Long).
	 */
	public Hashtable getAllCachedValue(String elementType) throws DbOperationFailed
	{
		try
		{
			PreparedStatement ps = conn.prepareStatement("SELECT objectId, cachedValue FROM CachedValue WHERE elementType = ?");
			try
			{
				ps.setString(1, elementType);
				ResultSet rs = ps.executeQuery();
				Hashtable h = new Hashtable();
				while (rs.next())
					h.put(Long.valueOf(rs.getLong(1)), rs.getBytes(2));
				return h;
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw fail("getAllCachedValue", e);
		}
	}

	public byte[] getCachedValue(String elementType, long key) throws DbOperationFailed
	{
		try
		{
			PreparedStatement ps = conn.prepareStatement("SELECT cachedValue FROM CachedValue WHERE elementType = ? AND objectId = ?");
			try
			{
				ps.setString(1, elementType);
				ps.setLong(2, key);
				ResultSet rs = ps.executeQuery();
				// Null when no entry exists.
				return rs.next() ? rs.getBytes(1) : null;
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw fail("getCachedValue", e);
		}
	}

	public Object getCachedObject(String elementType, long key) throws DbOperationFailed
	{
		byte[] b = getCachedValue(elementType, key);
		if (b == null)
			return null;
		try
		{
			// A stream that does not deserialize becomes a DbOperationFailed. "getCachedObject"
			// starts with GET, so it carries the retrieve code.
			return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
		}
		catch (Exception e)
		{
			throw fail("getCachedObject", e);
		}
	}

	/**
	 * Reads the privateData of the row and locks it until the transaction ends. The table is
	 * named by its object type (DbObjectTypeEnum.toString()).
	 */
	public byte[] getObjectWithRowLock(String tableName, long objectId) throws DbOperationFailed
	{
		// The name is turned into an object type with DbObjectTypeEnum.createFromString, and
		// tableOf then gives the table and key column.
		String[] t = tableOf(DbObjectTypeEnum.createFromString(tableName));
		try
		{
			// FOR UPDATE holds the row lock until the transaction ends. Outside a transaction the
			// statement commits at once and the lock is gone again.
			PreparedStatement ps = conn.prepareStatement("SELECT privateData FROM " + t[0] + " WHERE " + t[1] + " = ? FOR UPDATE");
			try
			{
				ps.setLong(1, objectId);
				ResultSet rs = ps.executeQuery();
				return rs.next() ? rs.getBytes(1) : null;
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw fail("getObjectWithRowLock", e);
		}
	}

	/**
	 * Returns the next number of the named sequence; a new sequence starts at startNumber.
	 */
	public int getSequence(String sequenceName, long startNumber) throws DbOperationFailed
	{
		// Increments and returns in one statement. A name with no row gets one, and the first call
		// returns startNumber; the next returns startNumber + 1.
		long v = single("UPDATE NamedSequence SET currentValue = currentValue + 1 WHERE sequenceName = ? RETURNING currentValue",
				new Object[] {sequenceName}, Long.MIN_VALUE);
		if (v == Long.MIN_VALUE)
		{
			exec("INSERT INTO NamedSequence (sequenceName, currentValue) VALUES (?, ?)", new Object[] {sequenceName, Long.valueOf(startNumber)});
			v = startNumber;
		}
		// Narrowed to int.
		return (int)v;
	}

	/**
	 * Reserves numberOfIds ids of the id counter and returns the first. All object kinds share
	 * one counter, so ids never repeat across tables.
	 */
	public long getMaxId(DbObjectTypeEnum objectKind, short numberOfIds) throws DbOperationFailed
	{
		// Asking for 0 or fewer ids still reserves one.
		int n = numberOfIds < 1 ? 1 : numberOfIds;
		// All kinds use the one IdCounter row named 'ID', so objectKind does not affect the
		// result.
		long next = single("UPDATE IdCounter SET maxId = maxId + ? WHERE counterName = 'ID' RETURNING maxId",
				new Object[] {Integer.valueOf(n)}, Long.MIN_VALUE);
		if (next == Long.MIN_VALUE)
			throw new DbOperationFailed(ErrorMessage.DATABASE_ALLOCATE_ID_RANGE_FAILED, "IdCounter");
		// RETURNING gives the new maximum. For example, with maxId 1000 and n 10 it returns 1010,
		// and 1001 is returned as the first of the reserved ids 1001 to 1010.
		return next - n + 1;
	}

	public void setObjectId(long objectId) throws DbOperationFailed
	{
		this.objectId = objectId;
	}

	public long getObjectId() throws DbOperationFailed
	{
		return objectId;
	}

	// ---------------------------------------------------------------- connection state

	/**
	 * Marks the connection as handed out; false if it already is.
	 */
	public synchronized boolean lease() throws DbOperationFailed
	{
		// Synchronized, so two concurrent callers cannot both see the connection as free.
		if (inUse)
			return false;
		inUse = true;
		lastUse = System.currentTimeMillis();
		return true;
	}

	public boolean validate() throws DbOperationFailed
	{
		try
		{
			// Asks the driver to check the connection, waiting at most 5 seconds.
			return conn.isValid(5);
		}
		catch (SQLException e)
		{
			throw fail("validate", e);
		}
	}

	public boolean inUse() throws DbOperationFailed
	{
		return inUse;
	}

	public long getLastUse() throws DbOperationFailed
	{
		return lastUse;
	}

	/**
	 * Marks the connection as free; an open transaction is rolled back.
	 */
	public synchronized void expireLease() throws DbOperationFailed
	{
		// Any open transaction is rolled back before the connection is marked free, so the next
		// user does not inherit its work. If the rollback throws, inUse stays true.
		rollbackTransaction();
		inUse = false;
	}

	public void closeConnection() throws DbOperationFailed
	{
		try
		{
			// An already closed connection is left alone.
			if (!conn.isClosed())
			{
				// Uncommitted work is rolled back before closing rather than left to the driver.
				if (!conn.getAutoCommit())
					conn.rollback();
				conn.close();
			}
		}
		catch (SQLException e)
		{
			throw fail("closeConnection", e);
		}
	}
}
