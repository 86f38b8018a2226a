package com.belnonex.iflow.apps.devclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class AppletLauncherTest {

	// An applet's own parameter beats the shared one; a command-line NAME=value replaces the shared one.
	@Test
	public void parametersComeFromTheFileAndTheCommandLine() throws Exception {
		File f = File.createTempFile("applets", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("param.AppletCommand=NewTemplate\nparam.UserID=admin\napplet.Toolbar.param.UserID=designer\n");
		w.close();
		AppletLauncher l = AppletLauncher.configure(new String[] {f.getPath(), "AppletCommand=EditTemplate", "ItemID=7"});
		assertEquals("designer", l.getParameter("Toolbar", "UserID"));
		assertEquals("admin", l.getParameter("GPUI", "UserID"));
		assertEquals("EditTemplate", l.getParameter("Toolbar", "AppletCommand"));
		assertEquals("7", l.getParameter("GPUI", "ItemID"));
		assertNull(l.getParameter("GPUI", "Token"));
	}
}
