/*
 * Loads an XML data source definition file from a server base URL, through a file: URL or an HTTP
 * GET, and answers queries about the DataSource elements in it. Callers get a parser from
 * getInstance: the WFSession form reads the server option TWFServerBaseURL and keeps the first
 * parsed result in a static field for later calls, while the String form parses afresh on each
 * call. getDataSources lists the name attribute of every DataSource element, and getDsProperties
 * turns the children of one named DataSource into a name-to-text table, caching non-empty tables
 * per name on the instance. Every fetch builds its URL as base, then Config/, then the file name.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.workflow.WFSession;

import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Using "DataSourceDefinition.xml" file from a given server fetch and expose data source config info
 */
public final class DataSourceConfParser
{
  /**
   * Directory under the server base URL that holds the config file, joined in by both fetch
   * methods.
   */
  public final static String DMS_CONFIG_FILE_DIR = "Config";
  public final static String DEFAULT_DATASOURCE_CONF_FILE_NAME = "DataSourceDefinition.xml";
  private final static String DATASOURCE_XML_TAG = "DataSource";
  private final static String NAME_ATTR = "name";

  /**
   * Values of the name attribute expected on the children of a DataSource element; they become
   * keys in the table from getDsProperties.
   */
  public final static String DRVR_CLASS_NAME_PROPERTY = "DriverClassName";
  public final static String DB_URL_PROPERTY = "URL";
  public final static String DB_USER_PROPERTY = "UserName";
  public final static String DB_PWD_PROPERTY = "Password";
  
  /**
   * Shared instance for the WFSession form of getInstance; once set it is never replaced, so a
   * later session with a different base URL still gets the first file's contents.
   */
  private static DataSourceConfParser me = null;
  private Document doc;
  
  /**
   * Initialize 'me' with parsed doc
   */
  private DataSourceConfParser(Document dom)
  {
    doc = dom;
  }

  /**
   * This guy is Singleton!
   * @param wfSession
   * @throws ModelException
   * @throws Exception
   */
  public static DataSourceConfParser getInstance(WFSession wfSession) throws ModelException, Exception
  {
    // Only the first call fetches; the document is null when the session has no base URL option,
    // and the instance then answers with empty results.
    if (me == null)
    {
      Document d = DataSourceConfParser.getXmlConfigFileDocument(wfSession, DEFAULT_DATASOURCE_CONF_FILE_NAME);
      me = new DataSourceConfParser(d);
    }
    return me;
  }
  /**
   * The data sources as the workflow server reads them: the file under its own base URL
   * (ServerBaseURL), read afresh on each call.
   */
  public static DataSourceConfParser getInstance(String serverBaseURL) throws Exception
  {
    return new DataSourceConfParser(getXmlConfigFileDocument(serverBaseURL, DEFAULT_DATASOURCE_CONF_FILE_NAME));
  }
  public List getDataSources()
  {
    ArrayList ds = new ArrayList();
    // A null document gives an empty list rather than an exception.
    if (doc != null)
    {
      //-- Find DataSources
      NodeList nl = doc.getElementsByTagName(DATASOURCE_XML_TAG);
      for (int i=0; i < nl.getLength(); i++)
      {
        Element elem = (Element)nl.item(i);
        String dsname = elem.getAttribute(NAME_ATTR);
        // DOM getAttribute returns an empty string, not null, for a missing attribute, so an
        // unnamed DataSource adds an empty name to the list.
        if (dsname != null) ds.add(dsname);
      }
    }
    return ds;
  }
  /**
   * Per-instance cache from data source name to its property table; on the shared WFSession
   * instance it lives as long as that instance.
   */
  private Hashtable cachedProps = null;
  
  public Hashtable getDsProperties(String forDataSource) throws Exception
  {
    // A cache hit returns the stored table object itself, so a caller that changes it changes what
    // later calls return.
    if (cachedProps != null)
    {
      Hashtable rslt = (Hashtable)cachedProps.get(forDataSource);
      if (rslt != null) return rslt;
    }
    
    //-- Find DSProperties
    Hashtable dsProps = new Hashtable();
    
    if (doc == null) return dsProps;
    
    doc.getDocumentElement();
    NodeList nl = doc.getElementsByTagName(DATASOURCE_XML_TAG);
    int length = nl.getLength();//-- Should be just one DataSource with a given name
    
    for (int i=0; i < length; i++)
    {
      //-- Element 'name' attr == DataSource name
      Node node = nl.item(i);
      Element elem = (Element)node;
      
      String dsname = elem.getAttribute(NAME_ATTR);
      // forDataSource must not be null once the document holds any DataSource element, since
      // equals is called on it.
      if (forDataSource.equals(dsname))
      {
        //-- Children are DriverClassName, URL, etc
        NodeList childnl = node.getChildNodes();
        int len = childnl.getLength();
        for (int j=0; j < len; j++)
        {
          String name = "";
          String value = "";
          Node childNode = childnl.item(j);
          
          //-- Skip Text nodes
          if (childNode.getNodeType() == Node.ELEMENT_NODE)
          {
            // NAME from attr
            Element elem1 = (Element)childNode;
            // The key comes from the child's name attribute, not its tag; a child with name="URL"
            // and text "  jdbc:x  " yields the pair URL -> jdbc:x.
            name = elem1.getAttribute(NAME_ATTR);
            
            // VALUE from TEXT node
            Node n = childNode.getFirstChild();
            // Only the first child node is read as the value, then trimmed; an element with no
            // children keeps the empty value.
            if (n != null)
            {
              value = n.getNodeValue();
              if (value == null)
                value = "";
              else
                value = value.trim();
            }
          }
          
          dsProps.put(name, value);
        }
      }
    }
    
    //-- Save properties to minimize Server calls
    if (dsProps.size() > 0)
    {
      // Reached only for non-empty tables, so a name that matches nothing is scanned for again on
      // every call.
      if (cachedProps == null)
        cachedProps = new Hashtable();
      cachedProps.put(forDataSource, dsProps);
    }
    return dsProps;
  }

  public static Document getXmlConfigFileDocument(WFSession wfSession, String fileName) throws Exception
  {
    Log.println(2, "DataSourceConfParser.getXmlConfigFileDocument");
    // The session's TWFServerBaseURL option picks the server; a null option makes the String
    // overload return a null document.
    String bpmServerBaseURL = wfSession.getServerOption("TWFServerBaseURL");
    return getXmlConfigFileDocument(bpmServerBaseURL, fileName);
  }
  public static Document getXmlConfigFileDocument(DocRepository docRepository, String fileName) throws ModelException,
      Exception
  {
    Log.println(2, "DataSourceConfParser.getXmlConfigFileDocument");
    // A null repository yields a null document rather than an exception.
    if (docRepository == null) return null;
    // The DMS must be a DMSImpl for this cast; its user agent supplies the same TWFServerBaseURL
    // option as the session path.
    String bpmServerBaseURL = ((DMSImpl)docRepository.getDMS()).getUserAgent().getServerOption("TWFServerBaseURL");    
    return getXmlConfigFileDocument(bpmServerBaseURL, fileName);
  }
  public static Document getXmlConfigFileDocument(String serverBaseURL, String fileName) throws ModelException,
      Exception
  {
    Log.println(2, "DataSourceConfParser.getXmlConfigFileDocument");
    if (serverBaseURL == null) return null;
    serverBaseURL = serverBaseURL.trim();
    // Trimming first keeps leading blanks from hiding the prefix; only a lowercase file: at
    // position 0 picks the file path, anything else goes over HTTP.
    if (serverBaseURL.indexOf("file:") == 0)
      return getXMLDocumentViaFile(serverBaseURL, fileName);
    else
      return getXMLDocumentViaHttp(serverBaseURL, fileName);
  }
  public static Document getXMLDocumentViaFile(String serverBaseUrl, String fileName) throws Exception
  {
    Document doc = null;
    URLConnection conn = null;
    // A missing trailing slash is added, so base file:/srv/app and file:/srv/app/ both fetch
    // file:/srv/app/Config/DataSourceDefinition.xml.
    if ((serverBaseUrl != null) && !serverBaseUrl.endsWith("/"))
      serverBaseUrl = serverBaseUrl.concat("/");
    String urlToBeFetched = serverBaseUrl + DataSourceConfParser.DMS_CONFIG_FILE_DIR + "/" + fileName;
    // Any failure from here on, parse errors included, is caught below and rethrown as a
    // ModelException carrying the URL as parameter 0.
    try
    {
      java.net.URL url = new java.net.URL(urlToBeFetched);
      conn = url.openConnection();
      Object xmlIs = conn.getInputStream();
      if (xmlIs instanceof java.io.InputStream)
      {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs in the fetched config
        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        docFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = docFactory.newDocumentBuilder();
        doc = builder.parse((java.io.InputStream)xmlIs);
      }
      else
      {
        throw new Exception("Unable to fetch from URL " + url.toString());
      }
    }
    catch(Exception ex)
    {
      // The stack trace goes to standard error, and the rethrown ModelException is built from only
      // the error code and the URL.
      ex.printStackTrace();
      ModelException me = new ModelException(ErrorMessage.COMPONENT_OR_RESOURCE_MANAGMENT_ERROR);
      me.setParam(0, urlToBeFetched);
      throw me;
    }
    return doc;
  }

  public static Document getXMLDocumentViaHttp(String serverBaseUrl, String fileName) throws Exception
  {
    Document doc = null;
    HttpURLConnection conn = null;
    if ((serverBaseUrl != null) && !serverBaseUrl.endsWith("/"))
      serverBaseUrl = serverBaseUrl.concat("/");
    String urlToBeFetched = serverBaseUrl + DataSourceConfParser.DMS_CONFIG_FILE_DIR + "/" + fileName;
    try
    {
      java.net.URL url = new java.net.URL(urlToBeFetched);
      conn = (HttpURLConnection)url.openConnection();
      // Any status other than 200 fails before the body is read; the catch below turns it into a
      // ModelException like other failures.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        throw new Exception("getXMLDocumentViaHttp() Attempted http get from: " + urlToBeFetched +
            " failed with response code: " + conn.getResponseCode());
      }
      
      Object xmlIs = conn.getInputStream();
      if (xmlIs instanceof java.io.InputStream)
      {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs in the fetched config
        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        docFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = docFactory.newDocumentBuilder();
        doc = builder.parse((java.io.InputStream)xmlIs);
      }
      else
      {
        throw new Exception("Unable to fetch from URL " + url.toString());
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      ModelException me = new ModelException(ErrorMessage.COMPONENT_OR_RESOURCE_MANAGMENT_ERROR);
      me.setParam(0, urlToBeFetched);
      throw me;
    }
    finally
    {
      // Runs on success and failure alike, after parse has consumed the stream inside the try.
      if (conn != null) conn.disconnect();
    }
    return doc;
}
}
