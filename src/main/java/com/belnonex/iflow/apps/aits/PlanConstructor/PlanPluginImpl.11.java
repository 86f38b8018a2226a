package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ConditionNode;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.ExitNode;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Checks the properties of workflow model objects (nodes, arrows, data item refs) against expected
 * values and records each API call and its result through the dump methods. Objects are found by
 * name in the parallel vectors below.
 */
public class PlanPluginImpl implements PlanPlugin,PlanListener,WFObjectListListener,NtfxListener{
	
	
	private Plan p=null;
	/**
	 * Flat pairs: even index is a node name (String), the next index is the node itself.
	 */
	private Vector v = new Vector();
	/**
	 * Flat pairs of arrow name (String) and Arrow.
	 */
	private Vector aVect=new Vector();
	/**
	 * Flat pairs of data item name (String) and DataItemRef.
	 */
	private Vector dataItems = new Vector();
	/**
	 * Flat triples: node name (String), owning Plan, expected node id (Long).
	 */
	private Vector  valV=new Vector();
	 /**
	  * Flat triples: arrow name (String), owning Plan, expected arrow id (Long).
	  */
	 private Vector  arrowValV=new Vector();
	/**
	 * Holds API ids for the current call. It is cleared at the end of every successful call, so a
	 * catch block only unwinds entries from the call that failed.
	 */
	private Stack stck=new Stack();
	
	public void getChainedProcessNodeProp(
			String nName,
			String nDesc,
			int nPositionX,
			int nPositionY,
			String nType,
			String epiScript,
			String proScript,
			Vector vDataME,
			String planName)
	{
		boolean tFlag=true;
		ChainedProcessNode sNode = null;
		try {
			if(nName !=null) {
				// The loop has no break, so if a name is stored twice the last pair wins. A node
				// of another kind under this name makes the cast throw, and the generic catch
				// handles it.
				for(int i = 0;i<v.size();i+=2) {
					if(((String)v.elementAt(i)).equals(nName)) {
						sNode = (ChainedProcessNode) v.elementAt(i+1);
					}
				}
			}
			
			long cId=0;
			if(sNode != null) {
				dumpCheckpoint(57, nName, sNode.getNodeId());
				// With no planName, cId stays 0, so the chained plan id check passes only when
				// that id is 0.
				if (planName != null) cId= getSubPlanId(planName);
				dumpAPIName(227);
				if (sNode.getChainedPlanId()==cId){
					dumpAPIValidate(227,true);
				}
				else {
					dumpAPIValidate(227,false);
					
				}
				dumpAPISetValidate(227,true);
				
				
				if(nType != null && nType.equalsIgnoreCase("TYPE_CHAINED_PROCESS")) {
					// for getType api
					dumpAPIName(235);
					if(sNode.getType() == 9) {
						dumpAPIValidate(235,true);
					}
					else {
						dumpAPIValidate(235,false);
					}
					
					dumpAPISetValidate(235,true);
				}
				
				// for getName api
				if(nName != null) {
					dumpAPIName(230);
					if(nName.equals(sNode.getName())) {
						dumpAPIValidate(230,true);
					}
					else {
						dumpAPIValidate(230,false);
					}
					dumpAPISetValidate(230,true);
				}
				
				// for getDesc api
				if(nDesc != null) {
					dumpAPIName(228);

					if(nDesc.equals(sNode.getDesc())) {
						dumpAPIValidate(228,true);
					}
					else {
						dumpAPIValidate(228,false);
					}
					dumpAPISetValidate(228,true);
				}
				// for getPosition api
				double x = 0;
				double y = 0;
				Point p=null;
				
				dumpAPIName(233);
				
				p = sNode.getPosition();
				dumpAPISetValidate(233,true);
				x = p.x;
				y  = p.y;
				// An expected position of 0,0 (or negative) means there is nothing to compare.
				// getPosition is still called and recorded either way.
				if(nPositionX > 0 || nPositionY > 0) {
					if(nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(233,true);
					}
					else {
						dumpAPIValidate(233,false);
					}
				}
				
				
				// for getPlan api
				if(nName != null) {
					// Checks run once for each triple stored under this name, so duplicates log
					// more than one result.
					for(int i = 0;i<valV.size();i+=3) {
						if(((String)valV.elementAt(i)).equals(nName)) {
							dumpAPIName(232);
							if(sNode.getPlan().getName().equals(((Plan) valV.elementAt(i+1)).getName())) {
								dumpAPIValidate(232,true);
							}
							else {
								dumpAPIValidate(232,false);
							}
							dumpAPISetValidate(232,true);
							
							// for getNodeId api
							dumpAPIName(231);
							if(sNode.getNodeId() == ((Long) valV.elementAt(i+2)).longValue()) {
								dumpAPIValidate(231,true);
							}
							else {
								dumpAPIValidate(231,false);
							}
							dumpAPISetValidate(231,true);
						}
					}
				}
				
				// for getEpilogueScript api
				if(epiScript != null) {
					dumpAPIName(229);
					if(sNode.getEpilogueScript().equals(epiScript)) {
						dumpAPIValidate(229,true);
					}
					else {
						dumpAPIValidate(229,false);
					}
					dumpAPISetValidate(229,true);
				}
				
				// for getPrologueScript api
				if(proScript != null) {
					dumpAPIName(234);
					
					if(sNode.getPrologueScript().equals(proScript)) {
						dumpAPIValidate(234,true);
					}
					else {
						dumpAPIValidate(234,false);
					}
					dumpAPISetValidate(234,true);
				}
				
				
				
				// for getDataMappingElements api
				dumpAPIName(226);
				
				DataItemMappingElement[] dme = sNode.getDataMappingElements();
				// A second fetch, compared element by element with dme in the equals check below.
				// If dme1 is shorter, the index throws into the catch block.
				DataItemMappingElement[] dme1=sNode.getDataMappingElements();
				
				dumpAPISetValidate(226,true);
				// for getParentDataItemName api
				
				
				if(vDataME.size() > 0) {
					for(int i = 0;i<dme.length;i++) {
						dumpAPIName(272);
						dumpAPIName(271);
						// vDataME is read in triples: parent name at j, child name at j+1. The
						// third entry is not read here.
						for(int j = 0;j<vDataME.size();j+=3) {
							if(dme[i].getParentDataItemName().equals((String)vDataME.elementAt(j)) &&
									dme[i].getChildDataItemName().equals((String)vDataME.elementAt(j+1))
									) {
								dumpAPISetValidate(271,true);
								// Once any element matches, tFlag stays false and the outer loop
								// no longer stops early. If element 0 has no match, the scan stops
								// there and all three checks fail.
								tFlag = false;
								break;
							}
						}
						if(tFlag)
							break;
					}
					dumpAPISetValidate(271,true);
					dumpAPISetValidate(272,true);
					if(tFlag == false){
						dumpAPIValidate(226,true);
						dumpAPIValidate(272,true);
						dumpAPIValidate(271,true);
					}
					else {
						dumpAPIValidate(226,false);
						dumpAPIValidate(272,false);
						dumpAPIValidate(271,false);
					}
					
					for(int i = 0;i<dme.length;i++) {
						dumpAPIName(273);
						// Only input elements log a validation result. Every element still logs
						// its API name and completion.
						if(dme[i].isInput()){
							
							dumpAPIValidate(273,true);
						}
						dumpAPISetValidate(273,true);
					}
					// Reset so that the equals check below starts from "no equal element found".
					tFlag =true;
					for(int i=0;i<dme.length;i++){
						dumpAPIName(270);
						
						if (dme[i].equals(dme1[i])) {
							
							tFlag=false;
						}
						dumpAPISetValidate(270,true);
						
					}
					// Passes if at least one element equals its counterpart from the second fetch.
					if(tFlag==false)
						dumpAPIValidate(270,true);
					else
						dumpAPIValidate(270,false);
				}
			}
			else {
				dumpToolError(11);
			}
			stck.removeAllElements();
		}catch (ModelException me) {
			// Pops the API ids in the order shown. The first id popped, the most recent, is marked
			// as not completed and the rest as completed, so the failing call can be told apart
			// from the ones before it.
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpIflowException(me);

			
		}
		catch (Exception e) {

			
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}	
			dumpUserException( e);

		}

}
	
	
	/**
	 * Same flow as the chained process check, with the condition attribute compared in addition.
	 */
	public void getConditionNodeProp(
				String nName,
				String nDesc,
				int nPositionX,
				int nPositionY,
				String nType,
				String epiScript,
				String proScript,
				String condAttr)
	{
	     
	    ConditionNode sNode = null;
		try {
			if(nName !=null) {
				for(int i = 0;i<v.size();i+=2) {
					if(((String)v.elementAt(i)).equals(nName)) {
						sNode = (ConditionNode) v.elementAt(i+1);
					}
				}
			}
			
			if(sNode != null) {
				dumpCheckpoint(52, nName, sNode.getNodeId());
				if(nType != null && nType.equals("TYPE_CONDITION")) {
					// for getType api
					
					dumpAPIName(128);
	                if(sNode.getType() == 5) {
						dumpAPIValidate(128,true);
					}
					else {
						dumpAPIValidate(128,false);
					}
						
					dumpAPISetValidate(128,true);
				}
				
				// for getName api
				if(nName != null) {
					dumpAPIName(123);
					if(nName.equals(sNode.getName())) {
						dumpAPIValidate(123,true);
					}
					else {
						dumpAPIValidate(123,false);
					}
					dumpAPISetValidate(123,true);
				}
				
				// for getDesc api
				if(nDesc != null) {
					dumpAPIName(121);

					if(nDesc.equals(sNode.getDesc())) {
						dumpAPIValidate(121,true);
					}
					else {
						dumpAPIValidate(121,false);
					}
					dumpAPISetValidate(121,true);
				}
				// for getPosition api
				double x = 0;
				double y = 0;
				Point p=null;
				
				dumpAPIName(126);
				
				p = sNode.getPosition();
				dumpAPISetValidate(126,true);
				x = p.x;
				y  = p.y;
				if(nPositionX > 0 || nPositionY > 0) {
					if(nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(126,true);
					}
					else {
						dumpAPIValidate(126,false);
					}
				}
				
				
				// for getPlan api
				if(nName != null) {
					for(int i = 0;i<valV.size();i+=3) {
						if(((String)valV.elementAt(i)).equals(nName)) {
							dumpAPIName(125);
							if(sNode.getPlan().getName().equals(((Plan) valV.elementAt(i+1)).getName())) {
								dumpAPIValidate(125,true);
							}
							else {
								dumpAPIValidate(125,false);
							}
							dumpAPISetValidate(125,true);
							
							// for getNodeId api
							dumpAPIName(124);
							if(sNode.getNodeId() == ((Long) valV.elementAt(i+2)).longValue()) {
								dumpAPIValidate(124,true);
							}
							else {
								dumpAPIValidate(124,false);
							}
							dumpAPISetValidate(124,true);
						}
					}
				}
				
				// for getEpilogueScript api
				if(epiScript != null) {
					dumpAPIName(122);
					if(sNode.getEpilogueScript().equals(epiScript)) {
						dumpAPIValidate(122,true);
					}
					else {
						dumpAPIValidate(122,false);
					}
					dumpAPISetValidate(122,true);
				}
				
				// for getPrologueScript api
				if(proScript != null) {
					dumpAPIName(127);
					
					if(sNode.getPrologueScript().equals(proScript)) {
						dumpAPIValidate(127,true);
					}
					else {
						dumpAPIValidate(127,false);
					}
					dumpAPISetValidate(127,true);
				}
				
				// for getConditionAttribute api
				if(condAttr != null) {
					dumpAPIName(120);
					dumpAPIName(327);
					
					// The condition attribute is read through getConditionSpec. Both API ids are
					// logged, but only the attribute id gets a validation result.
					if(sNode.getConditionSpec().getConditionAttribute().equals(condAttr)) {
						dumpAPIValidate(120,true);
					}
					else {
						dumpAPIValidate(120,false);
					}
					dumpAPISetValidate(327,true);
					dumpAPISetValidate(120,true);
				}
				
				
			}
			else {
				dumpToolError(12);
			}
			stck.removeAllElements();
		}catch (ModelException me) {
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpIflowException(me);

			
		}
		catch (Exception e) {

			
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}	
			dumpUserException( e);

		}

	}
	
	
	/**
	 * Same flow as the other node checks, without scripts or mappings. Only the generic Exception
	 * handler is used here.
	 */
	public void getExitNodeProp(
				String nName,
				String nDesc,
				int nPositionX,
				int nPositionY,
				String nType)
	{
	    ExitNode sNode = null;
		try {
			if(nName !=null) {
				for(int i = 0;i<v.size();i+=2) {
					if(((String)v.elementAt(i)).equals(nName)) {
						sNode = (ExitNode) v.elementAt(i+1);
					}
				}
			}
			
			if(sNode != null) {
				dumpCheckpoint(53, nName, sNode.getNodeId());
				if(nType != null && nType.equals("TYPE_EXIT")) {
					// for getType api
	
					dumpAPIName(248);
					if(sNode.getType() == 1) {
						dumpAPIValidate(248,true);
					}
					else {
						dumpAPIValidate(248,false);
					}
						
					dumpAPISetValidate(248,true);
				}
				
				// for getName api
				if(nName != null) {
					dumpAPIName(244);

					if(nName.equals(sNode.getName())) {
						dumpAPIValidate(244,true);
					}
					else {
						dumpAPIValidate(244,false);
					}
					dumpAPISetValidate(244,true);
				}
				
				// for getDesc api
				if(nDesc != null) {
					dumpAPIName(243);

					
					if(nDesc.equals(sNode.getDesc())) {
						dumpAPIValidate(243,true);
					}
					else {
						dumpAPIValidate(243,false);
					}
					dumpAPISetValidate(243,true);
				}
				// for getPosition api
				double x = 0;
				double y = 0;
				Point p=null;
				
				
				dumpAPIName(247);

				p = sNode.getPosition();
				dumpAPISetValidate(247,true);
				x = p.x;
				y  = p.y;
				if(nPositionX > 0 || nPositionY > 0) {
					if(nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(247,true);
					}
					else {
						dumpAPIValidate(247,false);
					}
				}
				
				
				// for getPlan api
				if(nName != null) {
					for(int i = 0;i<valV.size();i+=3) {
						if(((String)valV.elementAt(i)).equals(nName)) {
							dumpAPIName(246);

							if(sNode.getPlan().getName().equals(((Plan) valV.elementAt(i+1)).getName())) {
								dumpAPIValidate(246,true);
							}
							else {
								dumpAPIValidate(246,false);
							}
							dumpAPISetValidate(246,true);
							
							// for getNodeId api
							dumpAPIName(245);
							if(sNode.getNodeId() == ((Long) valV.elementAt(i+2)).longValue()) {
								dumpAPIValidate(245,true);
							}
							else {
								dumpAPIValidate(245,false);
							}
							dumpAPISetValidate(245,true);
						}
					}
				}
				
			}
			else {
				dumpToolError(13);
			}
			stck.removeAllElements();
		}
		catch (Exception e) {

			
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}	
			dumpUserException( e);

		}

	}
	
	/**
	 * Looks up a data item by name and compares its name, type and value, each only when an
	 * expected value is given.
	 */
	public void getDataItemRefProp(String dName,String dType,String dValue)
	{
		
		
		DataItemRef df=null;
		Node node=null;
		try{
			// If no items are stored, nothing is logged and the stack is simply cleared.
			if(dataItems.size()>0){
				for(int i=0;i<dataItems.size();i+=2){
					if(((String)dataItems.elementAt(i)).equals(dName)){
						df=(DataItemRef)dataItems.elementAt(i+1);
					}
				}
				// If no stored name matches, df stays null and the first requested check throws
				// into the catch block.
				if(dName!=null){
					dumpAPIName(275);
					if(df.getName().equals(dName))
						dumpAPIValidate(275,true);
					else
						dumpAPIValidate(275,false);
					dumpAPISetValidate(275,true);
				}
				if(dType!=null){
					dumpAPIName(276);
					if(df.getType().equals(dType))
						dumpAPIValidate(276,true);
					else
						dumpAPIValidate(276,false);
					dumpAPISetValidate(276,true);
				}
				if(dValue!=null){
					dumpAPIName(277);
					if(df.getValue().equals(dValue))
						dumpAPIValidate(277,true);
					else
						dumpAPIValidate(277,false);
					dumpAPISetValidate(277,true);
				}
				
			}
			stck.removeAllElements();
		}
		catch (Exception e) {

			
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}	
			dumpUserException( e);

		}
	}
	
	/**
	 * Looks up an arrow by name and compares its type, name, description, end points, plan, id,
	 * source and target against the expected values.
	 */
	public void getArrowProp(String aName,String aDesc,String nSource,String nTarget,int stPointX,int stPointY,int endPointX,int endPointY){
		
		Arrow arrow=null;
		double x=0;
		double y=0;
		Point po=null;
		Vector av = new Vector();
		try{
			
			if(aName !=null) {
				for(int i = 0;i<aVect.size();i+=2) {
					if(((String)aVect.elementAt(i)).equals(aName)) {
						arrow = (Arrow) aVect.elementAt(i+1);
					}
				}
			}
			
			if(arrow != null) {
				dumpCheckpoint(55, aName, arrow.getArrowId());
				
				dumpAPIName(257);
				if(arrow.getType() == 0) {
					dumpAPIValidate(257,true);
				}
				else {
					dumpAPIValidate(257,false);
				}
					
				dumpAPISetValidate(257,true);
				
				
				if(aName != null) {
					dumpAPIName(255);

					if(aName.equals(arrow.getName())) {
						dumpAPIValidate(255,true);
					}
					else {
						dumpAPIValidate(255,false);
					}
					dumpAPISetValidate(255,true);
				}
				if(aDesc!=null){
					dumpAPIName(254);
					if(aDesc.equals(arrow.getDesc()))
						dumpAPIValidate(254,true);
					else
						dumpAPIValidate(254,false);
					dumpAPISetValidate(254,true);
				}
				
				// for getStartPoint api
				dumpAPIName(259);
				po=arrow.getStartPoint();
				dumpAPISetValidate(259,true);
				x = po.x;
				y  = po.y;
				// Unlike the node position checks, both expected coordinates must be positive for
				// a comparison to be made.
				if(stPointX > 0 && stPointY > 0) {
					if(stPointX == (int) x && stPointY == (int) y) {
						dumpAPIValidate(259,true);
					}
					else {
						dumpAPIValidate(259,false);
					}
				}
				
				//for getEndPoint api
				dumpAPIName(258);
				po=arrow.getEndPoint();
				dumpAPISetValidate(258,true);
				x = po.x;
				y  = po.y;
				if(endPointX > 0 && endPointY > 0) {
					if(endPointX == (int) x && endPointY == (int) y) {
						dumpAPIValidate(258,true);
					}
					else {
						dumpAPIValidate(258,false);
					}
				}
				// for getPlan api
				if(aName != null) {
					
					// Collects every expected id stored under this arrow name.
					for(int i = 0;i<arrowValV.size();i+=3) {
						if(((String)arrowValV.elementAt(i)).equals(aName)) {
							av.addElement(arrowValV.elementAt(i+2));
						}
					}
					
					dumpAPIName(256);
					// One validation result is logged for each triple with this name, but
					// completion is logged only once.
					for(int i = 0;i<arrowValV.size();i+=3) {
						if(((String)arrowValV.elementAt(i)).equals(aName)) {
							
							if(arrow.getPlan().getName().equals(((Plan) arrowValV.elementAt(i+1)).getName())) {
								dumpAPIValidate(256,true);
							}
							else {
								dumpAPIValidate(256,false);
							}
							
						}
					}
					dumpAPISetValidate(256,true);
					
					// for getArrowId api
					boolean aflag=false;
					// aflag is overwritten for each id, so the logged result reflects only the
					// last id stored under this name.
					if(av.size()>1){
						dumpAPIName(253);
						for(int i=0;i<av.size();i++){
							if(arrow.getArrowId()==((Long) av.elementAt(i)).longValue())
								aflag=true;
							else
								aflag=false;
						}
						dumpAPISetValidate(253,true);
						if(aflag)
							dumpAPIValidate(253,true);
						else
							dumpAPIValidate(253,false);
					}
					else{
						dumpAPIName(253);
						// With one or no stored id, the triples are scanned directly. If none
						// match, aflag stays false and the check fails.
						for(int i = 0;i<arrowValV.size();i+=3) {
							if(((String)arrowValV.elementAt(i)).equals(aName)) {
								if(arrow.getArrowId()==((Long) arrowValV.elementAt(i+2)).longValue())
									aflag=true;
								else
									aflag=false;
								
							}
						}
						dumpAPISetValidate(253,true);
						if(aflag)
							dumpAPIValidate(253,true);
						else
							dumpAPIValidate(253,false);
					}
				}
				if(nSource!=null){
					dumpAPIName(260);
					// A null source node throws into the catch block before any result is logged.
					if(arrow.getSourceNode().getName().equals(nSource))
						dumpAPIValidate(260,true);
					else
						dumpAPIValidate(260,false);
					dumpAPISetValidate(260,true);
				}
				if(nTarget!=null){
					dumpAPIName(261);
					
					if(arrow.getTargetNode().getName().equals(nTarget))
						dumpAPIValidate(261,true);
					else
						dumpAPIValidate(261,false);
					dumpAPISetValidate(261,true);
				}
				
				dumpAPIName(252);

				if(arrow.equals(arrow))
					dumpAPIValidate(252,true);
				else
					dumpAPIValidate(252,false);
				dumpAPISetValidate(252,true);
				
			}
			else {
				dumpToolError(14);
			}
			stck.removeAllElements();
		}
		catch (Exception e) {

			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++){
				

				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpUserException( e);
		}

		
	}
	
}
