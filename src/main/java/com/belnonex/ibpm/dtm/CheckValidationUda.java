package com.belnonex.ibpm.dtm;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckValidationUda 
{
	/**
	 * Collects the UDA names used by the selected decision table's input and result mappings,
	 * checks each against the plan's data item names, and shows one error dialog listing those not
	 * found.
	 */
	public boolean checkValid(String selDecisionTable, Plan plan, List decisionTables)
	{
		List UdaNames = new ArrayList();
		// Only this exception's message is used, wrapped in the ModelException below with the
		// missing names set as parameter 0.
		Exception ex = new Exception("Please add the following udas to the process definition : ");
		//get process template data reference fields(uda)
		DataItemRef[] dataItemRefs = plan.getDataItemRefs();
		for (int i=0; i<dataItemRefs.length;i++)
		{
			DataItemRef dir = dataItemRefs[i];
			UdaNames.add(dir.getName());
		}
		DecisionTable selectedDecisionTable = null;
		
		Iterator decisionTableItr = decisionTables.iterator();
		while(decisionTableItr.hasNext())
		{
			// If several tables share the selected name, the last one in the list wins.
			DecisionTable dt = (DecisionTable)decisionTableItr.next();
			if(dt.getName().equals(selDecisionTable))
			{
				selectedDecisionTable = dt;
			}
		}
		
		//get selectedDecisionTable udas
		List totalUdas = new ArrayList();
		List mappings = selectedDecisionTable.getMappings();
		Iterator mappingsItr = mappings.iterator();
		while(mappingsItr.hasNext())
		{
			Mapping mapping = (Mapping)mappingsItr.next();
			Iterator dataFieldReferencesItr = mapping.getDataFieldReferences().iterator();
			String dataFieldReferenceKey = "";
			// Only the last reference of each mapping is kept. A mapping with no references leaves
			// the key empty and adds nothing.
			while(dataFieldReferencesItr.hasNext())
			{
				dataFieldReferenceKey = dataFieldReferencesItr.next().toString();
			}
			
			if(dataFieldReferenceKey.length()>0)
			{
				totalUdas.add(dataFieldReferenceKey);
			}
		}
		
		List resultMappings = selectedDecisionTable.getResultMappings();
		Iterator resultMappingsItr = resultMappings.iterator();
		while(resultMappingsItr.hasNext())
		{
			Mapping mapping = (Mapping)resultMappingsItr.next();
			Iterator resultDataFieldReferencesItr = mapping.getResultDataFieldReferences().iterator();
			String resultDataFieldReferenceKey = "";
			while(resultDataFieldReferencesItr.hasNext())
			{
				resultDataFieldReferenceKey = resultDataFieldReferencesItr.next().toString();
			}
			
			if(resultDataFieldReferenceKey.length()>0)
			{
				totalUdas.add(resultDataFieldReferenceKey);
			}
		}
		
		
		//check  decisionable udas with process template udas
		StringBuffer unMatchedUdas = new StringBuffer();
		boolean matched = true;
		Iterator totalUdasItr = totalUdas.iterator();
		// Matching is exact and case-sensitive. A name used by both an input and a result mapping
		// is checked, and reported, once per use.
		while(totalUdasItr.hasNext())
		{
			int flag=1;
			String decisionTableUdaName = totalUdasItr.next().toString();
			Iterator UdaNamesItr = UdaNames.iterator();
			while(UdaNamesItr.hasNext())
			{
				String templateUdaName = UdaNamesItr.next().toString();
				if(decisionTableUdaName.equals(templateUdaName))
				{
				 flag = 0;
				 break;
				}
  
				
			}
			
			if(flag==1)
			{
				unMatchedUdas.append(decisionTableUdaName+",");
			}
		}
		
		if(unMatchedUdas.length() > 0)
	      {
	         // Removes the trailing comma, so "a,b," becomes "a,b".
	         unMatchedUdas.deleteCharAt(unMatchedUdas.length() - 1);
	         ModelException me = new ModelException(ex);
	         me.setParam(0, new String(unMatchedUdas));
	         WindowUtil.errDlg("Missing Udas",me);
	         matched=true;
	      }
	      else
	      {
	         matched=false;
	      }
		return matched;
	}

}
