/*
 * Checks a database from the command line by reading JDBC settings from a key=value file, opening
 * a connection and reading schemaId from the Version table. Progress and the outcome are appended
 * to DBValidator.log in the working directory. The steps must run in the order main uses, because
 * setConnection needs the fields that loadProperties fills and verifyVersion needs the open
 * connection. The database type given as the first argument selects which Env schema ID the stored
 * value is compared with.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.model.util.Env;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class DbValidator {
	/**
	 * Keys looked up in the property file named by the second command-line argument.
	 */
	private static final String DB_DRIVER  = "DBADriver";
    private static final String DB_URL     = "DBADriverUrl";
    private static final String DB_USER    = "DBALoginName";
    private static final String DB_PASWD   = "DBALoginPassword";
    private String driver;
    private String url;
    private String username;
    private String password;
    private Connection conn;
    private String outFile = "DBValidator.log";
	private String dbType;
	private String propertyFileName="ibpmdbvalidator";
	
	
	public DbValidator(String dbType, String propertyFileName) {
		this.dbType=dbType;
		this.propertyFileName=propertyFileName;
		print("********* DbValidator(" + hashCode() + ")**********",null);

		// Removes an existing log so that this run's later print calls append to a fresh file.
		File fileHandle = new File(outFile);
		if (fileHandle.exists())
			fileHandle.delete();
    }
	
        public static void main (String[] argsv) {
            //***** read parameters
            if ( argsv.length != 2 || ( ! argsv[0].equals("ORACLE") && ! argsv[0].equals("SQLSERVER") && ! argsv[0].equals("DB2") && ! argsv[0].equals("SYBASE")  ) ) {
                System.out.println("Usage: java DbValidator [ORACLE|SQLSERVER|DB2|SYBASE] Property_File");
                System.exit(1);
            }

            DbValidator dbValidator = new DbValidator(argsv[0], argsv[1]);
        
            try {
                //***** load properties
                dbValidator.loadProperties();

                //***** set connection
                dbValidator.setConnection();

                //***** verify schema
                dbValidator.verifyVersion();
            
                dbValidator.print("DB Validation succeeds!", null);

                //***** close connection
                dbValidator.closeConnection();
            } catch ( Exception e ) {
                // A failure is only written to the log with the exception's text, and main returns
                // normally either way.
                dbValidator.print("DB Validation fails! ", e);
            }
        }
        
        public void loadProperties() throws Exception {

            BufferedReader in = new BufferedReader(new FileReader(this.propertyFileName));
            String line = null;
            Properties prop = new Properties();

            // Each line is split at its first '=', so a value may itself contain '='; key and
            // value are trimmed, e.g. "DBALoginName = admin" gives key DBALoginName and value
            // admin.
            for (line=in.readLine(); line != null; line=in.readLine()) {
                int pos = line.indexOf("=");
                if (pos!=-1 && line.charAt(1) != '#')
                {
                    String name = line.substring(0,pos);
                    String value = line.substring(pos+1);
                    prop.setProperty(name.trim(), value.trim());
                }
            }
            
            // A key absent from the file gives null here, and trim then throws
            // NullPointerException, so all four keys are required.
            this.driver = prop.getProperty(DB_DRIVER).trim();
            this.url = prop.getProperty(DB_URL).trim();
            this.username = prop.getProperty(DB_USER).trim();
            this.password = prop.getProperty(DB_PASWD).trim();
        }

        public void setConnection() throws Exception {
            Class.forName(this.driver);
            this.conn = DriverManager.getConnection(this.url, this.username, this.password);
        }
        
        public void verifyVersion() throws Exception {
            boolean result = false;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                String schemaId = null;
                stmt = this.conn.createStatement();
                String query = "SELECT schemaId from Version";
                rs = stmt.executeQuery(query);
                // Only the first row is read; if the table has no rows, result stays false and the
                // exception below is thrown.
                if(rs.next()) {
                    schemaId = rs.getString("schemaId");
    
                    // The database type picks which Env constant the stored schemaId is compared
                    // with.
                    if ( this.dbType.equals("ORACLE") )
                        result = schemaId.equals(Env.vOracleSchemaId);
                    else if ( this.dbType.equals("SQLSERVER") )
                        result = schemaId.equals(Env.vSqlServerSchemaId);
                    else if ( this.dbType.equals("DB2") )
                        result = schemaId.equals(Env.vDb2SchemaId);
                    else if ( this.dbType.equals("SYBASE") )
                        result = schemaId.equals(Env.vSybaseSchemaId);
                    else
                        result = false;
    
                    System.out.println("schema id is "+schemaId);
                    result=true;
                }
                if (!result) {
                    throw new Exception("Could not find schema ID");
                }
            } catch(Exception e) {
                throw e;
            } finally {
                // Only the result set is closed here; the connection stays open until
                // closeConnection.
                if (rs != null) {
                    try{rs.close();}catch(Exception e){}
                    rs = null;
                }
            }
        }

        public void prnProperties() {
            print("**********************", null);
            print("driver:"+this.driver, null);
            print("url:"+this.url, null);
            print("username:"+this.username, null);
            // The password itself is never written: the log shows a mask, or null when the
            // password is unset.
            print("password:"+(this.password == null ? null : "********"), null);
        }

        public void closeConnection() {
            if (this.conn != null) {
                try {
                    this.conn.close();
                } catch (Exception e) {
                    System.out.println("Failed to close DB connection");
                }
            }
            // The field is cleared even after a failed close, so a second call does nothing.
            this.conn = null;
        }

        /**
         * Opens the log in append mode on every call, so messages accumulate; each text starts on
         * a new line and an exception's toString follows in brackets. If the file can't be
         * written, the text goes to standard output instead.
         */
        public void print(String text, Exception e) {
            try {
                FileOutputStream fout = new FileOutputStream(this.outFile, true);
                PrintWriter outStream = new PrintWriter(fout, true);
                if (text != null) { outStream.println("");
                    outStream.print(text);
                }
                if (e != null)
                    outStream.print("[" + e.toString() + "]");
                outStream.close();
                fout.close();
            } catch (Exception ex) {
                System.out.println("Failed to write in File: "+this.outFile);
                System.out.println(" Result: "+text);
            }
        }
    }
