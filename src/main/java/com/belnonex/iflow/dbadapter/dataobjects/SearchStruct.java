/*
 * Holds the inputs of one search query: name filters with their operators, state, assignee and
 * role filters, date ranges, UDA filters, paging, and display and sort settings. convertToXML
 * writes these fields as child elements of a Search root, with each UDA filter as a UDA element
 * carrying four attributes under UdaFilter. convertFromXML reads those element names back into the
 * same fields. Neither method writes or reads userId, queryName, queryType or defaultQuery.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Struct holds each query input.
 *
 */
public final class SearchStruct implements Serializable,Cloneable
{
	/**
	 * Serial Version UID, must be declared and incremented if any one of the other members of this class changes so that the serialised objects contain
	 * the correct content. 
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * These three constants match the example values listed for queryType.
	 */
	public final static String TYPE_PD = "PD";
	
	public final static String TYPE_PI = "PI";
	
	public final static String TYPE_WI = "WI";
	
	
	/**user id*/
	public String userId = null;
	
	/**query name eg: To Search all Processes which contains Swift in their process definition name.*/
	public String queryName = null;
	
	/** query type. Eg: WI,PI,PD*/
	public String queryType = null;
	
	/**
	 * Like userId, queryName and queryType, this flag is kept only in the object and never appears
	 * in the XML.
	 */
	public boolean defaultQuery;
	
	/**Pre Defined filter */
	public String preDefFilter = null;
	
	/**process definition names to be included in search. eg: Swift Process;eProcurment*/
	public String pdNames = null;
	
	/**Operator for the feature filters. eq: OR,AND,NOT*/
	public String pdOp = null;
	
	/**process instance names to be included in search*/
	public String piNames = null;
	
	/**Operator for the feature filters. eq: OR,AND,NOT*/
	public String piOp = null;
	
	/**work items names to be included in search*/
	public String wiNames = null;
	
	/**work items operator*/
	public String wiOp = null;
	
	/**process instance state*/
	public String piState = null;
	
	/** assignees names to be included in search */
	public String assignees = null;
	
	/**Operator for the feature filters. eq: OR,AND,NOT*/
	public String asnOp = null;
	
	/** roles to be included in search*/
	public String roles = null;
	
	/**Roles operator */
	public String roleOp = null;
	
	/**
	 * Date bounds are kept as plain strings and copied to and from the XML as text, with no date
	 * parsing in this class.
	 */
	public String createdStartDate = null;
	
	public String createdEndDate = null;
	
	public String dueDateStarts = null;
	
	public String dueDateEnds = null;
	
	/**
	 * convertToXML checks this for null, and convertFromXML replaces it with a new array rather
	 * than adding to it.
	 */
	public SearchUdaStruct[] udaFilter = null;
	
	/*For Pagination*/
	public int pageSize;
	
	/*client display properties*/
	public String disColums = null;
	
	public String disUdas = null;
	
	public String sortBy = null;
	
	public String sortOrder = null;
	
	public DebugLog dLog = new DebugLog("SearchStruct");
	
	
	/**default constructor*/

	public SearchStruct()
	{
		// Every String field starts as an empty string rather than null. After convertFromXML, any
		// field whose element is absent from the XML keeps this value or whatever it held before.
		preDefFilter = new String();
		userId = new String();
		queryName = new String();
		queryType = new String();
		pdNames = new String();
		piNames = new String();
		wiNames = new String();
		piState = new String();
		assignees = new String();
		roles = new String();
		pdOp = new String();
		piOp = new String();
		wiOp = new String();
		asnOp = new String();
		roleOp = new String();
		createdStartDate = new String();
		createdEndDate = new String();
		dueDateStarts = new String();
		dueDateEnds = new String();
		// With an empty array, a new struct still produces a UdaFilter element, just one with no
		// UDA children.
		udaFilter = new SearchUdaStruct[0];
		disColums = new String();
		disUdas = new String();
		sortBy = new String();
		sortOrder = new String();
	}
	
	/**
	* Convert the Query Structure in to String 
	* @return String - XML representation of the Query.
	**/
	public String convertToXML() throws Exception
	{
		// The catch block rethrows the same exception, so callers see any DOMUtils failure
		// unchanged.
		try
		{
			Document doc = DOMUtils.createDocument();
			Element rootElm = doc.createElement("Search");  
			// Element order is fixed here, but convertFromXML matches by name, so the order does
			// not matter when reading.
			DOMUtils.createChildElement(doc, rootElm, "PreDefinedFilter", preDefFilter);
			DOMUtils.createChildElement(doc, rootElm, "ProcessDefinitionNames",pdNames);
			DOMUtils.createChildElement(doc, rootElm, "ProcessInstanceNames",piNames);
			DOMUtils.createChildElement(doc, rootElm, "WorkItemNames",wiNames);
			DOMUtils.createChildElement(doc, rootElm, "ProcessInstanceState",piState);
			DOMUtils.createChildElement(doc, rootElm, "Assignees",assignees);
			DOMUtils.createChildElement(doc, rootElm, "Roles",roles);
			DOMUtils.createChildElement(doc, rootElm, "ProcessDefinitionOp",pdOp);
			DOMUtils.createChildElement(doc, rootElm, "ProcessInstanceOp",piOp);
			DOMUtils.createChildElement(doc, rootElm, "WorkItemOp",wiOp);
			DOMUtils.createChildElement(doc, rootElm, "AssigneeOp",asnOp);
			DOMUtils.createChildElement(doc, rootElm, "RoleOp",roleOp);
			DOMUtils.createChildElement(doc, rootElm, "CreatedStartDate",createdStartDate);
			DOMUtils.createChildElement(doc, rootElm, "CreatedEndDate",createdEndDate);
			DOMUtils.createChildElement(doc, rootElm, "DueDateStarts",dueDateStarts);
			DOMUtils.createChildElement(doc, rootElm, "DueDateEnds",dueDateEnds);
			// The UdaFilter element is created before the null check, so it is written even when
			// udaFilter is null or empty.
			Element udaFilterElm = DOMUtils.createChildElement(doc, rootElm, "UdaFilter");
			if(udaFilter != null) 
			{
				for (int i=0; i<udaFilter.length; i++) 
				{
					Element udaElm = DOMUtils.createChildElement(doc,udaFilterElm,"UDA");
					if(udaElm != null) 
					{
						// Each SearchUdaStruct becomes one UDA element with name, value, type and
						// operation attributes, which convertFromXML reads back by the same
						// attribute names.
						udaElm.setAttribute("name",udaFilter[i].name);
						udaElm.setAttribute("value",udaFilter[i].value);
						udaElm.setAttribute("type",udaFilter[i].type);
						udaElm.setAttribute("operation",udaFilter[i].operation);
					}
				}
			}
			// pageSize is written as decimal text (25 becomes "25"), and convertFromXML turns it
			// back into an int with Integer.parseInt.
			DOMUtils.createChildElement(doc, rootElm, "PageSize",Integer.toString(pageSize));
			// These element names must match the ones tested in convertFromXML character for
			// character, because reading compares them with equals.
			DOMUtils.createChildElement(doc, rootElm, "DisplyColums",disColums);
			DOMUtils.createChildElement(doc, rootElm, "DisplyUdas",disUdas);
			DOMUtils.createChildElement(doc, rootElm, "SortBy",sortBy);
			DOMUtils.createChildElement(doc, rootElm, "SortOrder",sortOrder);
			// The root is attached to the document only after all its children have been added,
			// just before the document is turned into a string.
			doc.appendChild(rootElm);
			return  DOMUtils.convertDomToString(doc);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	* Reconstruct the Query Structure from XML String
	* -param String which contains query in xml format.
	**/
	public void convertFromXML(String xmlString) throws Exception
	{

		try
		{
			// The root tag is compared without regard to case. If the root has any other name, the
			// method returns without changing any field.
			Element root = DOMUtils.convertStringToDom(xmlString);
			if(root.getTagName().equalsIgnoreCase("Search"))
			{
				for (Enumeration children = DOMUtils.getChildElements(root); children.hasMoreElements();)
				{
					Element child = (Element) children.nextElement();
					// Children with no local name are skipped. All other names are compared
					// case-sensitively, except PageSize. Unknown names are ignored, and if a name
					// appears twice, the later element wins.
					if(child.getLocalName() == null)
					{
						continue;
					}
					else if(child.getLocalName().equals("PreDefinedFilter"))
					{
						preDefFilter = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("ProcessDefinitionNames"))
					{
						pdNames = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("ProcessInstanceNames"))
					{
						piNames = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("WorkItemNames"))
					{
						wiNames = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("ProcessInstanceState"))
					{
						piState = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("Assignees"))
					{
						assignees = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("Roles"))
					{
						roles = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("ProcessDefinitionOp"))
					{
						pdOp = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("ProcessInstanceOp"))
					{
						piOp = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("WorkItemOp"))
					{
						wiOp = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("AssigneeOp"))
					{
						asnOp = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("RoleOp"))
					{
						roleOp = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("CreatedStartDate"))
					{
						createdStartDate = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("CreatedEndDate"))
					{
						createdEndDate = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("DueDateStarts"))
					{
						dueDateStarts = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("DueDateEnds"))
					{
						dueDateEnds = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("UdaFilter"))
					{
						// Every child element with a local name becomes a SearchUdaStruct,
						// whatever its tag. Under the DOM standard, getAttribute returns an empty
						// string for a missing attribute, so absent attributes give empty fields.
						Enumeration udaChildren = DOMUtils.getChildElements(child);
						Vector udas = new Vector();
						while(udaChildren.hasMoreElements())
						{					
							Element uda = (Element) udaChildren.nextElement();
							if(uda.getLocalName() == null)
							{
								continue;
							}
							SearchUdaStruct sStruct = new SearchUdaStruct();
							sStruct.name = uda.getAttribute("name");
							sStruct.value = uda.getAttribute("value");
							sStruct.type = uda.getAttribute("type");
							sStruct.operation = uda.getAttribute("operation");
							udas.addElement(sStruct);
						}
						// The Vector is copied into an array of its exact size. An empty UdaFilter
						// element therefore gives a zero-length array, not null.
						SearchUdaStruct[] sStructs = new SearchUdaStruct[udas.size()];
						udas.copyInto(sStructs);
						udaFilter = sStructs;
					}
					else if(child.getLocalName().equalsIgnoreCase("PageSize"))
					{
						// If the text is empty or not a number, Integer.parseInt throws
						// NumberFormatException, which the catch rethrows. Any fields already
						// assigned earlier in the loop keep their new values.
						pageSize = Integer.parseInt(DOMUtils.textValueOf(child,false));
					}
					else if(child.getLocalName().equals("DisplyColums"))
					{
						disColums = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("DisplyUdas"))
					{
						disUdas = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("SortBy"))
					{
						sortBy = DOMUtils.textValueOf(child,false);
					}
					else if(child.getLocalName().equals("SortOrder"))
					{
						sortOrder = DOMUtils.textValueOf(child,false);
					}
				}
			}
		}	
		catch(Exception e)
		{
			// Parse and conversion errors reach the caller unchanged, and the struct may be left
			// partly updated.
			throw e;
		}
	}
}
