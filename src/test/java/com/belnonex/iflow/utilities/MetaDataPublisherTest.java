/*
 * Checks MetaDataPublisher against a WebDAV server that serves a temporary folder, so every file
 * the publisher puts can be read straight from disk. Each test points the static repository
 * settings of BaseSystemEnvironment at that server, builds process definitions by hand, and passes
 * the publisher a BaseUserAgent built as a dynamic proxy. The first test publishes a plan without
 * sub plans, checks its three files and unpublishes it. The second publishes two plans that name
 * each other as sub plan. The settings are static and shared, so each test sets them again before
 * it publishes.
 */
package com.belnonex.iflow.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.intf.BaseUserAgent;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;

import standin.webdav.WebdavServer;

public class MetaDataPublisherTest {

	/** A plan's XPDL, SVG and summary are put into its folder of the repository; unpublishing removes the folder. */
	@Test
	public void planXpdlSvgAndSummaryArePutIntoTheRepositoryAndRemovedAgain() throws Exception {
		// A fresh temporary folder per test keeps files from an earlier run from being taken as
		// published.
		File folder = Files.createTempDirectory("mdr").toFile();
		// Port 0 lets the server take a free port; dav.getPort() then gives the bound one, which
		// goes into the repository URL.
		WebdavServer dav = WebdavServer.start(folder, 0);
		try {
			// The publisher reads these static fields, so they are set before it is built.
			// vServerName becomes the prefix of the plan folder, as in localhost@OrderPlan below.
			BaseSystemEnvironment.vMetaDataRepositoryURL = "http://localhost:" + dav.getPort() + "/webdav/";
			BaseSystemEnvironment.vMetaDataRepositoryUserName = "";
			BaseSystemEnvironment.vServerName = "localhost";
			// sub-plans would be read through the user agent; this plan has none
			BaseUserAgent ua = (BaseUserAgent) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {BaseUserAgent.class}, (p, m, args) -> {
						// Any method called on the proxy fails with its name, so the test breaks
						// if publishing this plan reaches the user agent at all.
						throw new UnsupportedOperationException(m.getName());
					});
			ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
			pds.processDefinitionId = 1;
			pds.label = "OrderPlan";
			pds.majorVersion = 1;
			ActivityDefinitionStruct start = new ActivityDefinitionStruct();
			start.activityDefinitionId = 2;
			start.label = "Start";
			start.activityTypeId = 0;
			ActivityDefinitionStruct approve = new ActivityDefinitionStruct();
			approve.activityDefinitionId = 3;
			approve.label = "Approve";
			approve.activityTypeId = 1;
			approve.posX = 150;
			ArrowDefinitionStruct arrow = new ArrowDefinitionStruct();
			arrow.arrowDefinitionId = 4;
			// Arrows link activities by id: this one runs from 2 (Start) to 3 (Approve).
			arrow.srcActivityDefinitionId = 2;
			arrow.targetActivityDefinitionId = 3;
			pds.activityDefinitions = new ActivityDefinitionStruct[] {start, approve};
			pds.arrowDefinitions = new ArrowDefinitionStruct[] {arrow};

			MetaDataPublisher publisher = new MetaDataPublisher(ua, "admin", "secret");
			publisher.publishMetaData(pds);
			assertTrue(publisher.isMetaDataPublished(pds));
			// Each plan is filed under BusinessProcessMetaData in a folder named server name, @
			// and plan label, here localhost@OrderPlan. The files inside are the label plus .xpdl,
			// .svg and .xml.
			File planFolder = new File(folder, "BusinessProcessMetaData/localhost@OrderPlan");
			String xpdl = new String(Files.readAllBytes(new File(planFolder, "OrderPlan.xpdl").toPath()), "UTF-8");
			assertTrue(xpdl, xpdl.contains("Approve"));
			String svg = new String(Files.readAllBytes(new File(planFolder, "OrderPlan.svg").toPath()), "UTF-8");
			// The SVG must begin with an XML declaration that is followed directly by the svg
			// element.
			assertTrue(svg, svg.startsWith("<?xml ") && svg.contains("?><svg"));
			String summary = new String(Files.readAllBytes(new File(planFolder, "OrderPlan.xml").toPath()), "UTF-8");
			assertTrue(summary, summary.contains("<Name>OrderPlan</Name>"));
			// the plan folder is found in BusinessProcessMetaData, a folder holding folders only
			publisher.unPublishMetaData("OrderPlan");
			// Unpublishing by label alone removes the whole plan folder, with its files.
			assertFalse(planFolder.exists());
		} finally {
			// Stopping the server in finally frees its port even when an assertion fails.
			dav.stop();
		}
	}

	/** Two plans that are each other's sub plan: the XPDL put into the repository holds both. */
	@Test
	public void planWithCyclicSubPlansIsPublished() throws Exception {
		File folder = Files.createTempDirectory("mdr").toFile();
		// the publisher creates its root folder once per JVM
		new File(folder, "BusinessProcessMetaData").mkdir();
		WebdavServer dav = WebdavServer.start(folder, 0);
		try {
			BaseSystemEnvironment.vMetaDataRepositoryURL = "http://localhost:" + dav.getPort() + "/webdav/";
			BaseSystemEnvironment.vMetaDataRepositoryUserName = "";
			BaseSystemEnvironment.vServerName = "localhost";
			final ProcessDefinitionStruct[] plans = {new ProcessDefinitionStruct(), new ProcessDefinitionStruct()};
			// Plan i gets one activity of type 7 whose subProcessDefinitionId is 2 - i. Outer (id
			// 1) points to id 2 and Inner (id 2) points to id 1, which forms a cycle.
			for (int i = 0; i < 2; i++) {
				ActivityDefinitionStruct sub = new ActivityDefinitionStruct();
				sub.activityDefinitionId = 10 + i;
				sub.label = "Sub" + i;
				sub.activityTypeId = 7;
				sub.subProcessDefinitionId = 2 - i;
				// Each sub-plan activity carries private data: the XML of a SubProcessPD with an
				// empty DataMapping, as UTF-8 bytes.
				sub.privateData = SubProcessPD.convertToXML(new SubProcessPD(new DataMapping())).getBytes("UTF-8");
				plans[i].processDefinitionId = i + 1;
				plans[i].label = i == 0 ? "Outer" : "Inner";
				plans[i].activityDefinitions = new ActivityDefinitionStruct[] {sub};
				plans[i].arrowDefinitions = new ArrowDefinitionStruct[0];
			}
			BaseUserAgent ua = (BaseUserAgent) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {BaseUserAgent.class}, (p, m, args) -> plans[((Long) args[0]).intValue() - 1]);
			new MetaDataPublisher(ua, "admin", "secret").publishMetaData(plans[0]);
			String xpdl = new String(Files.readAllBytes(new File(folder, "BusinessProcessMetaData/localhost@Outer/Outer.xpdl").toPath()), "UTF-8");
			// Inner appears in Outer's XPDL, so the sub plan fetched through the user agent was
			// included.
			assertTrue(xpdl, xpdl.contains("Inner"));
		} finally {
			dav.stop();
		}
	}
}
