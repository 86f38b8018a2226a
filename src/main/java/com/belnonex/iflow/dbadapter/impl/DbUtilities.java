package com.belnonex.iflow.dbadapter.impl;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of the JDBC database adapter: SQL quoting, and moving the public fields of the data
 * structs to and from the table columns of the same name (compared without case). Fields of
 * types that have no column (arrays of structs, nested structs) are left to the caller.
 */
public class DbUtilities
{
	/** Column names (lower case) of each table, read once from the database. */
	private static Map tableColumns = new HashMap();

	/**
	 * Doubles every single quote that is not already doubled. A value enclosed in quotes keeps
	 * its enclosing quotes, so "'O'Brien'" becomes "'O''Brien'".
	 */
	public static String checkForIsolatedQuote(String value)
	{
		if (value == null)
			return null;
		boolean quoted = value.length() >= 2 && value.startsWith("'") && value.endsWith("'");
		String inner = quoted ? value.substring(1, value.length() - 1) : value;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < inner.length(); i++)
		{
			char c = inner.charAt(i);
			sb.append(c);
			if (c == '\'')
			{
				if (i + 1 < inner.length() && inner.charAt(i + 1) == '\'')
					i++;
				sb.append('\'');
			}
		}
		return quoted ? "'" + sb + "'" : sb.toString();
	}

	/**
	 * Returns the lower case column names of a table.
	 */
	public static synchronized Set getColumns(Connection conn, String table) throws SQLException
	{
		String key = table.toLowerCase();
		Set cols = (Set)tableColumns.get(key);
		if (cols == null)
		{
			cols = new HashSet();
			PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table + " WHERE 1=0");
			try
			{
				ResultSetMetaData md = ps.executeQuery().getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++)
					cols.add(md.getColumnName(i).toLowerCase());
			}
			finally
			{
				ps.close();
			}
			tableColumns.put(key, cols);
		}
		return cols;
	}

	/**
	 * Returns the public instance fields of the struct that a column of the table holds.
	 */
	static List mappedFields(Connection conn, String table, Class cls) throws SQLException
	{
		Set cols = getColumns(conn, table);
		List fields = new ArrayList();
		Field[] all = cls.getFields();
		for (int i = 0; i < all.length; i++)
		{
			int mod = all[i].getModifiers();
			if (Modifier.isStatic(mod) || !cols.contains(all[i].getName().toLowerCase()))
				continue;
			if (isColumnType(all[i].getType()))
				fields.add(all[i]);
		}
		return fields;
	}

	private static boolean isColumnType(Class t)
	{
		return t.isPrimitive() || t == String.class || t == byte[].class || enumValueMethod(t) != null
				|| t == Long.class || t == Integer.class;
	}

	/** The int value() of an enumeration class of the project, or null. */
	private static Method enumValueMethod(Class t)
	{
		if (t.isPrimitive() || t.isArray() || t == String.class)
			return null;
		try
		{
			Method m = t.getMethod("value", new Class[0]);
			t.getMethod("from_int", new Class[] {Integer.TYPE});
			return m.getReturnType() == Integer.TYPE ? m : null;
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	/**
	 * Converts a field value to the value bound for its column.
	 */
	static Object toColumn(Object value) throws SQLException
	{
		if (value == null)
			return null;
		Method m = enumValueMethod(value.getClass());
		if (m == null)
			return value;
		try
		{
			return m.invoke(value, new Object[0]);
		}
		catch (Exception e)
		{
			throw new SQLException(e.toString());
		}
	}

	/**
	 * Binds the parameters of a statement, starting at the first.
	 */
	static void bind(PreparedStatement ps, Object[] params) throws SQLException
	{
		for (int i = 0; params != null && i < params.length; i++)
		{
			Object p = toColumn(params[i]);
			if (p == null)
				ps.setNull(i + 1, Types.NULL);
			else if (p instanceof byte[])
				ps.setBytes(i + 1, (byte[])p);
			else if (p instanceof Character)
				ps.setString(i + 1, p.toString());
			else
				ps.setObject(i + 1, p);
		}
	}

	/**
	 * Inserts the struct as one row of the table.
	 */
	public static void insertRow(Connection conn, String table, Object struct) throws SQLException
	{
		insertRow(conn, table, struct, new String[0], new Object[0]);
	}

	/**
	 * Inserts the struct as one row of the table, with values for further columns that the
	 * struct has no field for.
	 */
	public static void insertRow(Connection conn, String table, Object struct, String[] extraColumns, Object[] extraValues) throws SQLException
	{
		List fields = mappedFields(conn, table, struct.getClass());
		StringBuffer cols = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		Object[] params = new Object[fields.size() + extraColumns.length];
		for (int i = 0; i < params.length; i++)
		{
			if (i > 0)
			{
				cols.append(", ");
				marks.append(", ");
			}
			if (i < fields.size())
			{
				Field f = (Field)fields.get(i);
				cols.append(columnName(f));
				params[i] = get(f, struct);
			}
			else
			{
				cols.append(extraColumns[i - fields.size()]);
				params[i] = extraValues[i - fields.size()];
			}
			marks.append("?");
		}
		update(conn, "INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", params);
	}

	/**
	 * Writes the fields of the struct to the row whose key column equals the struct's key field.
	 * Returns the number of rows changed.
	 */
	public static int updateRow(Connection conn, String table, Object struct, String keyColumn) throws SQLException
	{
		List fields = mappedFields(conn, table, struct.getClass());
		StringBuffer sets = new StringBuffer();
		List params = new ArrayList();
		Object key = null;
		for (int i = 0; i < fields.size(); i++)
		{
			Field f = (Field)fields.get(i);
			if (f.getName().equalsIgnoreCase(keyColumn))
			{
				key = get(f, struct);
				continue;
			}
			if (params.size() > 0)
				sets.append(", ");
			sets.append(columnName(f)).append(" = ?");
			params.add(get(f, struct));
		}
		if (key == null)
			throw new SQLException("no key field " + keyColumn + " in " + struct.getClass().getName());
		params.add(key);
		return update(conn, "UPDATE " + table + " SET " + sets + " WHERE " + keyColumn + " = ?", params.toArray());
	}

	/** Quotes the column of a field whose name is an SQL key word. */
	private static String columnName(Field f)
	{
		String n = f.getName();
		return n.equalsIgnoreCase("timestamp") || n.equalsIgnoreCase("value") ? "\"" + n.toLowerCase() + "\"" : n;
	}

	private static Object get(Field f, Object struct) throws SQLException
	{
		try
		{
			return f.get(struct);
		}
		catch (IllegalAccessException e)
		{
			throw new SQLException(e.toString());
		}
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE with parameters and returns the row count.
	 */
	public static int update(Connection conn, String sql, Object[] params) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try
		{
			bind(ps, params);
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Reads every row of the query into a new struct of the class; columns with a field of the
	 * same name fill it.
	 */
	public static Object[] readRows(Connection conn, Class cls, String sql, Object[] params) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try
		{
			bind(ps, params);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			Field[] fields = new Field[md.getColumnCount() + 1];
			for (int c = 1; c <= md.getColumnCount(); c++)
			{
				String label = md.getColumnLabel(c);
				Field[] all = cls.getFields();
				for (int i = 0; i < all.length; i++)
				{
					if (!Modifier.isStatic(all[i].getModifiers()) && all[i].getName().equalsIgnoreCase(label)
							&& isColumnType(all[i].getType()))
						fields[c] = all[i];
				}
			}
			List rows = new ArrayList();
			while (rs.next())
			{
				Object struct = cls.getDeclaredConstructor().newInstance();
				for (int c = 1; c < fields.length; c++)
				{
					if (fields[c] != null)
						set(fields[c], struct, rs, c);
				}
				rows.add(struct);
			}
			return rows.toArray((Object[])Array.newInstance(cls, rows.size()));
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SQLException(e.toString());
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Reads the first row of the query into a new struct of the class, or returns null.
	 */
	public static Object readRow(Connection conn, Class cls, String sql, Object[] params) throws SQLException
	{
		Object[] rows = readRows(conn, cls, sql, params);
		return rows.length > 0 ? rows[0] : null;
	}

	private static void set(Field f, Object struct, ResultSet rs, int c) throws Exception
	{
		Class t = f.getType();
		if (t == Long.TYPE)
			f.setLong(struct, rs.getLong(c));
		else if (t == Integer.TYPE)
			f.setInt(struct, rs.getInt(c));
		else if (t == Short.TYPE)
			f.setShort(struct, rs.getShort(c));
		else if (t == Byte.TYPE)
			f.setByte(struct, rs.getByte(c));
		else if (t == Boolean.TYPE)
			f.setBoolean(struct, rs.getBoolean(c));
		else if (t == Double.TYPE)
			f.setDouble(struct, rs.getDouble(c));
		else if (t == Float.TYPE)
			f.setFloat(struct, rs.getFloat(c));
		else if (t == Character.TYPE)
		{
			String s = rs.getString(c);
			f.setChar(struct, s == null || s.length() == 0 ? ' ' : s.charAt(0));
		}
		else if (t == String.class)
			f.set(struct, rs.getString(c));
		else if (t == byte[].class)
			f.set(struct, rs.getBytes(c));
		else if (t == Long.class)
			f.set(struct, rs.getObject(c) == null ? null : Long.valueOf(rs.getLong(c)));
		else if (t == Integer.class)
			f.set(struct, rs.getObject(c) == null ? null : Integer.valueOf(rs.getInt(c)));
		else
		{
			int v = rs.getInt(c);
			if (!rs.wasNull())
				f.set(struct, t.getMethod("from_int", new Class[] {Integer.TYPE}).invoke(null, new Object[] {Integer.valueOf(v)}));
		}
	}

	/**
	 * Reads the first column of every row as a long.
	 */
	public static long[] readLongs(Connection conn, String sql, Object[] params) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try
		{
			bind(ps, params);
			ResultSet rs = ps.executeQuery();
			List l = new ArrayList();
			while (rs.next())
				l.add(Long.valueOf(rs.getLong(1)));
			long[] ret = new long[l.size()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = ((Long)l.get(i)).longValue();
			return ret;
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Reads the first column of every row as a String.
	 */
	public static String[] readStrings(Connection conn, String sql, Object[] params) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try
		{
			bind(ps, params);
			ResultSet rs = ps.executeQuery();
			List l = new ArrayList();
			while (rs.next())
				l.add(rs.getString(1));
			return (String[])l.toArray(new String[l.size()]);
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Returns the first column of the first row as a long, or def when there is no row or it is null.
	 */
	public static long readLong(Connection conn, String sql, Object[] params, long def) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try
		{
			bind(ps, params);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				long v = rs.getLong(1);
				if (!rs.wasNull())
					return v;
			}
			return def;
		}
		finally
		{
			ps.close();
		}
	}
}
