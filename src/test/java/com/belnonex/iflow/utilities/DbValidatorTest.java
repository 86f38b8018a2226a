package com.belnonex.iflow.utilities;

import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.ddframework.AdapterTestEnv;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * DbValidator as the README runs it, on the configuration file of a database loaded with the
 * shipped schema: it succeeds while the Version table holds a schema id, and fails on an empty one.
 */
public class DbValidatorTest {

	@Test
	public void schemaIdOfTheConfiguredDatabase() throws Exception {
		AdapterTestEnv.init();
		String conf = new File(AdapterTestEnv.confDir, "ibpm.properties").getPath();
		File log = new File("DBValidator.log");
		try {
			DbValidator.main(new String[] {"ORACLE", conf});
			String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertTrue(text, text.contains("DB Validation succeeds!"));
			// only an empty Version table fails
			java.sql.Connection c = java.sql.DriverManager.getConnection(AdapterTestEnv.DB_URL, "postgres", "");
			c.createStatement().execute("DELETE FROM Version");
			c.close();
			DbValidator.main(new String[] {"ORACLE", conf});
			text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertTrue(text, text.contains("DB Validation fails! [java.lang.Exception: Could not find schema ID]"));
		} finally {
			log.delete();
		}
	}
}
