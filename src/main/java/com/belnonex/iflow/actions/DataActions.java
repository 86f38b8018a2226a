package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.utilities.XPATHUtils;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.TreeMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The built-in actions of the "Data" group of JavaActionDef.xml: SQL statements on the data
 * sources of Config/DataSourceDefinition.xml (under the server's ServerBaseURL), and XML values
 * put into process attributes.
 */
public class DataActions
{
	private static DebugLog dLog = new DebugLog("DataActions");

	/** The mappings of the XML search, XPath and UDDI editors with a name and an XPath. */
	static final String MAPPINGS = "//UDAName[@name != '' and @value != '']";

	/**
	 * SQLEditor: runs the query with its '?' parameters taken from the attributes of the input
	 * mapping; the attributes of the output mapping take the columns of the first row, in order.
	 */
	public void selectSQL(String sql, String dataMappings, String dataSource, ServerEnactmentContext sec) throws Exception
	{
		Connection c = connect(dataSource);
		try
		{
			Element root = DOMUtils.convertStringToDom(dataMappings);
			PreparedStatement ps = c.prepareStatement(sql);
			bind(ps, positions(root, "InputQueryParam"), sec);
			ResultSet rs = ps.executeQuery();
			TreeMap out = positions(root, "OutputQueryParam");
			if (rs.next())
			{
				int col = 1;
				for (java.util.Iterator it = out.values().iterator(); it.hasNext(); col++)
				{
					String uda = (String) it.next();
					if (uda.length() > 0)
						sec.setProcessAttribute(uda, rs.getString(col));
				}
			}
			else if (DebugLog.TRACE_INF)
				dLog.prn("selectSQL: no row for " + sql);
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * UpdateSQLEditor: runs the statement with its '?' parameters taken from the attributes of
	 * the input mapping; returns the number of rows changed.
	 */
	public int updateSQL(String sql, String dataMappings, String dataSource, String statementType, ServerEnactmentContext sec)
			throws Exception
	{
		Connection c = connect(dataSource);
		try
		{
			PreparedStatement ps = c.prepareStatement(sql);
			bind(ps, positions(DOMUtils.convertStringToDom(dataMappings), "InputQueryParam"), sec);
			int n = ps.executeUpdate();
			if (DebugLog.TRACE_INF)
				dLog.prn(statementType + "SQL: " + n + " rows");
			return n;
		}
		finally
		{
			c.close();
		}
	}

	/** DeleteSQLEditor: as updateSQL. */
	public int deleteSQL(String sql, String dataMappings, String dataSource, String statementType, ServerEnactmentContext sec)
			throws Exception
	{
		return updateSQL(sql, dataMappings, dataSource, statementType, sec);
	}

	/**
	 * AssignXMLToUDA: the attribute takes the XML, its {{Field name}}, {{Xml name}}, {{Js expr}}
	 * and {{JsXml expr}} tags replaced.
	 */
	public void assignXMLToUDA(String udaName, String xml, ServerEnactmentContext sec) throws Exception
	{
		sec.setProcessAttribute(udaName, XPATHUtils.resolveJsSpecialTags(xml, sec));
	}

	/**
	 * EvaluateXPathToUDA: each attribute of the mapping takes the value of its XPath in the XML
	 * held by the source attribute.
	 */
	public void evaluateXPathToUDA(String sourceUda, String mappingXml, ServerEnactmentContext sec) throws Exception
	{
		XPATHUtils.resolveAllXpathExpressions(DOMUtils.convertStringToDocument(mappingXml), MAPPINGS,
				sec.getProcessAttribute(sourceUda), sec);
	}

	/**
	 * XMLSearchEngineEditor: asks the search server (http://server:port/ with the parameters
	 * search, return and count) for the XML of the results; the result attribute takes it, the
	 * XSL output attribute its transformation by the style sheet at the URL given, and the
	 * attributes of the mapping the values of their XPaths in it.
	 */
	public void searchXML(String server, String port, String searchExpr, String returnExpr, String returnCount, String resultUda,
			String xslPath, String xslOutputUda, String mappingXml, ServerEnactmentContext sec) throws Exception
	{
		String url = "http://" + server.trim() + ":" + port.trim() + "/?search=" + URLEncoder.encode(searchExpr, "UTF-8")
				+ "&return=" + URLEncoder.encode(returnExpr, "UTF-8") + "&count=" + URLEncoder.encode(returnCount.trim(), "UTF-8");
		InputStream in = new URL(url).openStream();
		String result;
		try
		{
			result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
		if (resultUda != null && resultUda.length() > 0)
			sec.setProcessAttribute(resultUda, result);
		if (xslPath != null && xslPath.trim().length() > 0 && xslOutputUda != null && xslOutputUda.length() > 0)
		{
			Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(xslPath.trim()));
			StringWriter sw = new StringWriter();
			t.transform(new StreamSource(new StringReader(result)), new StreamResult(sw));
			sec.setProcessAttribute(xslOutputUda, sw.toString());
		}
		if (mappingXml != null && mappingXml.trim().length() > 0)
			XPATHUtils.resolveAllXpathExpressions(DOMUtils.convertStringToDocument(mappingXml), MAPPINGS, result, sec);
	}

	/** The attribute names of a mapping (InputQueryParam or OutputQueryParam) by position. */
	private static TreeMap positions(Element root, String param)
	{
		TreeMap m = new TreeMap();
		NodeList l = root.getElementsByTagName(param);
		for (int i = 0; i < l.getLength(); i++)
		{
			NodeList ps = ((Element) l.item(i)).getElementsByTagName("Position");
			for (int k = 0; k < ps.getLength(); k++)
			{
				Element p = (Element) ps.item(k);
				m.put(Integer.valueOf(p.getAttribute("id")), p.getAttribute("value"));
			}
		}
		return m;
	}

	/** The '?' parameters in order, each typed as its attribute. */
	private static void bind(PreparedStatement ps, TreeMap in, ServerEnactmentContext sec) throws Exception
	{
		int i = 1;
		for (java.util.Iterator it = in.values().iterator(); it.hasNext(); i++)
		{
			String uda = (String) it.next();
			String v = uda.length() == 0 ? null : sec.getProcessAttribute(uda);
			if (v == null || v.trim().length() == 0)
			{
				ps.setString(i, v);
				continue;
			}
			switch (sec.getProcessAttributeType(uda))
			{
				case DataTypeEnum._DtInteger:
				case DataTypeEnum._DtLong:
					ps.setLong(i, Long.parseLong(v.trim()));
					break;
				case DataTypeEnum._DtFloat:
				case DataTypeEnum._DtDouble:
					ps.setDouble(i, Double.parseDouble(v.trim()));
					break;
				case DataTypeEnum._DtBigDecimal:
					ps.setBigDecimal(i, new BigDecimal(v.trim()));
					break;
				case DataTypeEnum._DtBoolean:
					ps.setBoolean(i, Boolean.valueOf(v.trim()).booleanValue());
					break;
				case DataTypeEnum._DtDate:
					ps.setTimestamp(i, new Timestamp(Long.parseLong(v.trim())));
					break;
				default:
					ps.setString(i, v);
			}
		}
	}

	private static Connection connect(String dataSource) throws Exception
	{
		Hashtable props = DataSourceConfParser.getInstance(SystemEnvironment.vTWFServerBaseURL).getDsProperties(dataSource);
		String url = (String) props.get(DataSourceConfParser.DB_URL_PROPERTY);
		if (url == null)
			throw new ServerOperationFailed(ErrorMessage.ERROR_PARSING_DATASOURCE_XML_CONF, dataSource);
		Class.forName((String) props.get(DataSourceConfParser.DRVR_CLASS_NAME_PROPERTY));
		return DriverManager.getConnection(url, (String) props.get(DataSourceConfParser.DB_USER_PROPERTY),
				(String) props.get(DataSourceConfParser.DB_PWD_PROPERTY));
	}
}
