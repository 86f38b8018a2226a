package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.common.ErrorMessage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Backend of JDBC Browser. Finds drivers, connection, etc.
 */
public class JdbcBrowser
{
    private Connection conn;
    private String dburl;
    private String dbuser;
    private String dbpwd;

    
    /** 
     * Loads the driver; the connection is opened lazily on first use
     * 
     * @param drvrClassName driver class name to load
     * @param dburl URL of the db to connect
     * @param dbuser name with which to login to the database
     * @param dbpwd password for authenticating the user
     * @throws Exception on error
     */
    public JdbcBrowser(String drvrClassName, String dburl, String dbuser, 
            String dbpwd) throws Exception
    {
        // Loading the class lets the JDBC driver register itself with DriverManager. A missing
        // class makes the constructor throw before any field is set.
        Class.forName(drvrClassName);
        this.conn = null;
        this.dburl = dburl;
        this.dbuser = dbuser;
        this.dbpwd = dbpwd;
    }
    
    
    protected Connection getConn() throws SQLException 
    {
        // The connection is opened on first use and then reused by every metadata call.
        if (conn == null)
        {
            try
            {
                // With a blank or null user, only the URL is passed and the password is ignored.
                if (dbuser == null || dbuser.trim().length() == 0)
                {
                    conn = DriverManager.getConnection(dburl);
                }
                else
                    conn = DriverManager.getConnection(dburl, dbuser, dbpwd);
            }
            catch(SQLException sqle)
            {
                // The user sees the dialog, and the exception still reaches the caller. conn stays
                // null, so the next call tries to connect again.
                WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_CONN_FAILED, dburl);
                throw sqle;
            }
        }
        return conn;
    }
    
    
    /** 
     * Gets all the schema in the database
     * 
     * @return Schema names, or null if none found
     * @throws SQLException on driver error
     */
    public String[] getSchemas() throws SQLException
    {
        ArrayList names = new ArrayList();
        ResultSet rs = getConn().getMetaData().getSchemas();

        while(rs.next())
        {
            names.add(rs.getString("TABLE_SCHEM"));
        }

        // The result is null, not an empty array, when the database reports no schemas.
        if(names.size() == 0) return null;
        String[] rslt = (String[])names.toArray(new String[names.size()]);
        Arrays.sort(rslt, String.CASE_INSENSITIVE_ORDER);
        return rslt;
    }


    /** 
     * Gets tables/views in the db
     * 
     * @param schema the schema in which to search for table names
     * @return table names (empty non-null array if no tables found)
     */
    public String[] getTableNames(String schema) throws SQLException
    {
        ArrayList names = new ArrayList();
        // A null catalog, table pattern and type list do not narrow the search, so every table and
        // view in the schema is returned. A null schema also leaves the schema unrestricted.
        ResultSet rs = getConn().getMetaData().getTables(null, schema, null, null);

        while(rs.next())
        {
            names.add(rs.getString("TABLE_NAME"));
        }

        // Unlike getSchemas and geColumnNames, this returns an empty array rather than null when
        // nothing is found.
        if(names.size() == 0) return new String[0];
        String[] rslt = (String[])names.toArray(new String[names.size()]);
        Arrays.sort(rslt, String.CASE_INSENSITIVE_ORDER);
        return rslt;
    }


    /** 
     * Get the column names within the given table
     * 
     * @param table the name of the table for which to get column names
     * @return column names, or null if none found
     */
    public String[] geColumnNames(String schema, String table) throws SQLException
    {
        ArrayList names = new ArrayList();
        // JDBC treats schema and table as search patterns, so '_' and '%' in them act as
        // wildcards.
        ResultSet rs = getConn().getMetaData().getColumns(null, schema, table, null);

        while(rs.next())
        {
            names.add(rs.getString("COLUMN_NAME"));
        }

        if(names.size() == 0) return null;
        String[] rslt = (String[])names.toArray(new String[names.size()]);
        Arrays.sort(rslt, String.CASE_INSENSITIVE_ORDER);
        return rslt;
    }

    
    /**
     * Close the connection
     * @throws SQLException
     */
    public void close() throws SQLException
    {
        // Only a connection that was actually opened is closed.
        if(conn != null) conn.close();
    }


    /**
     * Given a column, gets its data scale for numeric data types
     * @param schema
     * @param table
     * @param column
     * @return data scale
     * @throws SQLException
     */
    public int getDataTypeScaleForColumn(String schema, String table, String column)
        throws SQLException
    {
        int scale = 0;
        ResultSet rs = getConn().getMetaData().getColumns(null, schema, table, column);
        // Only the first matching row is read. If nothing matches, or DECIMAL_DIGITS is SQL NULL,
        // the result is 0.
        if(rs.next()) 
        {
            scale = rs.getInt("DECIMAL_DIGITS");
        }
        return scale;
    }



    /**
     * Given a column in a table, determines the possible UDA datatypes it can map
     * to in the deployment model ... UDAs/Elements
     * @param schema
     * @param table
     * @param colname
     * @return possible UDA/Element types, or null if the SQL type has no mapping
     * @throws SQLException on DB error
     */
    public String[] getDataItemRefTypeForColumn(String schema, String table, String colname)
        throws SQLException, ModelException 
    {
        // datatype stays -1 when no column matches. -1 is not a key in the map, so the result is
        // then null.
        int datatype = -1, scale = 0, datasize = 0;
        ResultSet rs = getConn().getMetaData().getColumns(null, schema, table, colname);

        if(rs.next()) 
        {
            datatype = rs.getInt("DATA_TYPE");
            scale = rs.getInt("DECIMAL_DIGITS");
            datasize = rs.getInt("COLUMN_SIZE");
        }

        // A fresh map is built for each call because the decimal mapping depends on this column's
        // size and scale.
        return SqlTypeToUdaTypeMap.getInstance(datasize, scale).getUdaDataTypes(datatype);
    }


    /**
     * Creates a new UDA/Element for a SQL data type, using the first mapped
     * UDA type. For BIGDECIMAL the value is set to "0." followed by as many
     * zeros as the column's scale.
     * @param schema
     * @param table
     * @param colname
     * @param udaName the UDA/Element name for the new UDA/Element
     * @param onPlan the plan for which the UDA/Element to created
     * @return new element
     * @throws SQLException on DB error
     */
    public DataItemRef createNewDataItemRefForElement(
        String schema, String table, String colname, String udaName, 
        Plan onPlan)
        throws SQLException, ModelException 
    {
        int datatype = -1, scale = 0, datasize = 0;
        ResultSet rs = getConn().getMetaData().getColumns(null, schema, table, colname);
        
        if(rs.next()) 
        {
            datatype = rs.getInt("DATA_TYPE");
            scale = rs.getInt("DECIMAL_DIGITS");
            datasize = rs.getInt("COLUMN_SIZE");
        }

        // The SQL type must be one listed in the map. The first listed UDA type is used.
        String udaType = 
            SqlTypeToUdaTypeMap.getInstance(datasize, scale).getNewUdaDataType(datatype);
        if(udaType == null)
            throw new SQLException("No UDA type for column " + colname + " of table " + table);
        DataItemRef uda = onPlan.addDataItemRef(udaName, udaType);
        
        // default value carries the column's scale
        if(udaType.equalsIgnoreCase("BIGDECIMAL"))
        {
            // For example, a scale of 2 gives "0.00", and a scale of 0 gives "0.".
            StringBuffer sb = new StringBuffer("0.");
            for(int i = 0; i < scale; i++) sb.append('0');
            uda.setValue(sb.toString());
        }
        return uda;
    }

    
    /**
     * Maps java.sql.Types codes to the UDA types allowed for them. The first entry of each array
     * is the preferred type for new UDAs, so the order matters.
     */
    protected static class SqlTypeToUdaTypeMap extends HashMap
    {
        private static SqlTypeToUdaTypeMap me = null;
        
        private int colScale = -1, colSize = 0;
        
        private SqlTypeToUdaTypeMap(int colSize, int colScale)
        {
            super(16);
            this.colScale = colScale;
            this.colSize = colSize;
            
            // These arrays are shared between keys and handed out directly, so a caller changing
            // one would change the mapping for every key that shares it.
            String[] boolTypes = {"BOOLEAN", "STRING"};
            put(new Integer(Types.BIT), boolTypes);
            put(new Integer(Types.BOOLEAN), boolTypes);
            
            String[] commonStringTypes = {"STRING", "BIGDECIMAL", "INTEGER", "LONG"};
            put(new Integer(Types.CHAR), commonStringTypes);
            put(new Integer(Types.VARCHAR), commonStringTypes);

            String[] dateTypes = {"DATE", "STRING"};
            put(new Integer(Types.DATE), dateTypes);
            put(new Integer(Types.TIME), new String[]{"STRING"});
            put(new Integer(Types.TIMESTAMP), dateTypes);
                        
            String[] commonIntTypes = {"INTEGER", "BIGDECIMAL", "STRING", "LONG", "FLOAT"};            
            put(new Integer(Types.TINYINT), commonIntTypes);
            put(new Integer(Types.SMALLINT), commonIntTypes);
            put(new Integer(Types.BIGINT), commonIntTypes);
            put(new Integer(Types.INTEGER), commonIntTypes);

            String[] commonRealTypes = {"FLOAT", "BIGDECIMAL", "STRING"};            
            put(new Integer(Types.REAL), commonRealTypes);
            put(new Integer(Types.FLOAT), commonRealTypes);

            // small whole-number decimals may also map to INTEGER
            String[] commonDecimalTypes = null;
            // For example, DECIMAL(10,0) also allows INTEGER, while DECIMAL(12,0) or DECIMAL(10,2)
            // does not. DOUBLE and NUMERIC get the same list.
            if(colSize <= 10 && colScale == 0) 
                commonDecimalTypes = new String[]{"BIGDECIMAL", "STRING", "INTEGER"};
            else 
                commonDecimalTypes = new String[]{"BIGDECIMAL", "STRING"};
            put(new Integer(Types.DECIMAL), commonDecimalTypes);
            put(new Integer(Types.DOUBLE), commonDecimalTypes);
            put(new Integer(Types.NUMERIC), commonDecimalTypes);
        }
        
        static SqlTypeToUdaTypeMap getInstance(int colSize, int colScale) 
        {
            return new SqlTypeToUdaTypeMap(colSize, colScale);
        }

        String[] getUdaDataTypes(int sqlDataType)
        {
            // Returns null for SQL types that are not listed.
            return (String[])get(new Integer(sqlDataType));
        }

        String getNewUdaDataType(int sqlDataType)
        {
            String[] types = (String[])get(new Integer(sqlDataType));
            return types == null ? null : types[0];
        }
        
    }
}
