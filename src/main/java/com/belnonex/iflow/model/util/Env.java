package com.belnonex.iflow.model.util;

/**
 * Version, build and database schema ids of this release.
 */
public class Env {

    /**
     * Plain mutable static fields, so any code can reassign them at run time.
     */
    public static String vVersion = "7.4";
    public static String vBuild = "IF740223";

    public static String vOracleSchemaId = "17";
    public static String vSqlServerSchemaId = "17";
    public static String vDb2SchemaId = "8";
    public static String vSybaseSchemaId = "7";
    
}
