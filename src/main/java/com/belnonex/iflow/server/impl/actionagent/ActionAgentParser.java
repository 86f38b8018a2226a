/*
 * Turns the ActionAgent elements of an XML file into ActionAgent objects, in document order. The
 * no-argument constructor points at ActionAgents.xml in the server root, and getAllActionAgents
 * parses that file again on each call.
 */
package com.belnonex.iflow.server.impl.actionagent;

import com.belnonex.iflow.common.SystemEnvironment;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the action agents from &lt;ServerRoot&gt;/ActionAgents.xml:
 * &lt;ActionAgents&gt;&lt;ActionAgent Name="..." ClassName="..." ConfigFile="..."/&gt;...&lt;/ActionAgents&gt;.
 * Without the file there are no agents.
 */
public class ActionAgentParser
{
	public static final String FILE_NAME = "ActionAgents.xml";

	private File file;

	public ActionAgentParser()
	{
		// With no server root set, the file is looked for in the working directory.
		this(new File(SystemEnvironment.vTWFServerRoot == null ? "." : SystemEnvironment.vTWFServerRoot, FILE_NAME));
	}

	public ActionAgentParser(File file)
	{
		this.file = file;
	}

	public ActionAgent[] getAllActionAgents() throws Exception
	{
		// A missing path or a directory gives an empty array, not an error.
		if (!file.isFile())
			return new ActionAgent[0];
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		NodeList nodes = root.getElementsByTagName("ActionAgent");
		Vector agents = new Vector();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element e = (Element) nodes.item(i);
			String name = e.getAttribute("Name").trim();
			// Only Name is required; ClassName and ConfigFile come back empty when absent, because
			// DOM getAttribute returns an empty string for a missing attribute.
			if (name.length() == 0)
				throw new Exception(file + ": an ActionAgent without Name");
			agents.addElement(new ActionAgent(name, e.getAttribute("ClassName").trim(), e.getAttribute("ConfigFile").trim()));
		}
		ActionAgent[] a = new ActionAgent[agents.size()];
		agents.copyInto(a);
		return a;
	}
}
