/*
 * Builds a small workflow plan with a start node, one activity, an exit node, two arrows and a
 * data item, and attaches an XML extended-attributes document to the plan, the activity node, the
 * START arrow and the data item. runTests logs in, creates and saves the plan, then logs out and
 * back in and reloads the plan by its id. It then checks that each reloaded object's serialized
 * attributes still contain the exact original string. The four string fields link the two methods,
 * so createTemplate must run before the checks read them.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;

import org.w3c.dom.Document;

public class ExtendedAttributesTest extends BPMTestBase {
    /**
     * Each field holds the exact markup attached in createTemplate. runTests searches for it as a
     * substring. The fields stay null until createTemplate runs, and indexOf(null) would throw
     * NullPointerException.
     */
    String planExtendedAttributes = null;
    String nodeExtendedAttributes = null;
    String arrowExtendedAttributes = null;
    String dataItemRefExtendedAttributes = null;
    
    public Plan createTemplate() throws Exception {
        Plan plan = null;
        String planName = "ExtendedAttributesTest";
        plan = WFObjectFactory.getPlan();
        plan.setWFSession(wfSession);
        plan.startEdit();
        plan.setName(planName);
        plan.setTitle(planName + " Title");
        plan.setDesc(planName + " Description");
        plan.setPlanIdentifier("Global");

        // Start
        Node startNode=plan.addNode("Start",Node.TYPE_START);
       	// The other nodes are placed relative to these coordinates: the activity at (250,100) and
       	// the exit at (250,300).
       	int startX = 50;
       	int startY = 100;
        startNode.setPosition(new Point(startX,startY));
        
        // actNode
        Node firstActNode = plan.addNode("ExtendedAttributesNode",Node.TYPE_ACTIVITY);
    	firstActNode.setPosition(new Point(startX + 200,startY));
    	firstActNode.setRole("Role");

    	// Set Node extended attributes
    	nodeExtendedAttributes = "<ExtendedAttributes><ExtendedAttribute Name=\"Node-ParticipantID-1\" Value=\"ID_CSE\"/><ExtendedAttribute Name=\"XOffset\" Value=\"400\"/><ExtendedAttribute Name=\"YOffset\" Value=\"140\"/></ExtendedAttributes>";
    	// Each attribute string is parsed into a DOM Document before it is attached, and the same
    	// doc variable is reused for every object.
    	Document doc = DOMUtils.convertStringToDocument(nodeExtendedAttributes);
    	firstActNode.setExtendedAttributes(doc);
    	
    	// Arrow
    	Arrow arrow = plan.addArrow("START", startNode, firstActNode);

    	// Set Arrow extended attributes
    	arrowExtendedAttributes = "<ExtendedAttributes><ExtendedAttribute Name=\"Arrow-ParticipantID-1\" Value=\"ID_CSE\"/><ExtendedAttribute Name=\"XOffset\" Value=\"400\"/><ExtendedAttribute Name=\"YOffset\" Value=\"140\"/></ExtendedAttributes>";
    	doc = DOMUtils.convertStringToDocument(arrowExtendedAttributes);
    	arrow.setExtendedAttributes(doc);
        
        // EXIT
        Node exitNode=plan.addNode("EXIT",Node.TYPE_EXIT);
        exitNode.setPosition(new Point(startX + 200,startY + 200));
        // The DONE arrow gets no extended attributes, and runTests never inspects it.
        plan.addArrow("DONE", firstActNode, exitNode);
        
    	// Data Items
        DataItemRef data1 = plan.addDataItemRef("test1", "STRING", "TEST");
    	
    	// Set DataItem extended attributes
    	dataItemRefExtendedAttributes = "<ExtendedAttributes><ExtendedAttribute Name=\"DataItemRef-ParticipantID-1\" Value=\"ID_CSE\"/><ExtendedAttribute Name=\"XOffset\" Value=\"400\"/><ExtendedAttribute Name=\"YOffset\" Value=\"140\"/></ExtendedAttributes>";
    	doc = DOMUtils.convertStringToDocument(dataItemRefExtendedAttributes);
    	data1.setExtendedAttributes(doc);
  
    	// Set Plan extended attributes
    	planExtendedAttributes = "<ExtendedAttributes><ExtendedAttribute Name=\"Plan-ParticipantID-1\" Value=\"ID_CSE\"/><ExtendedAttribute Name=\"XOffset\" Value=\"400\"/><ExtendedAttribute Name=\"YOffset\" Value=\"140\"/></ExtendedAttributes>";
    	doc = DOMUtils.convertStringToDocument(planExtendedAttributes);
    	plan.setExtendedAttributes(doc);

    	// The plan returned by createProcessDef replaces the edited one, and runTests takes its id
    	// from that returned object.
    	plan = plan.createProcessDef();
    	return plan;    	
    }
    
    public void runTests(TestRecorder ntr) throws Exception {
        try {
            tr = ntr;       
            init(tr);
            login();
            Plan plan = createTemplate();
            // Only the id is kept. After the logout and fresh login, the plan is read back by id
            // through the new session rather than reused from memory.
            long id = plan.getId();
            plan = null;
            logOut();
            login();
            plan = WFObjectFactory.getPlan(id, wfSession);
            Document doc = plan.getExtendedAttributes();
        	String xml = DOMUtils.convertDomToString(doc);
        	// The check is a substring match, so the serialized document may carry extra text
        	// around the markup. Attribute order, quoting and spacing must still match the
        	// original exactly.
        	if (xml.indexOf(planExtendedAttributes) != -1) {
        		tr.markPassed("Plan ExtendedAttributes test passed");
        	} else {
        		// Only the plan check throws on a mismatch. The node, arrow and data item checks
        		// below call markPassed only when their text is found.
        		throw new Exception("Plan ExtendedAttributes test failed: " + xml);
        	}
      
            Node[] nodes = plan.getNodes();
            for (int i = 0; i < nodes.length; i++) {
                // The loop matches the activity by its name and stops at the first match.
                if (nodes[i].getName().equals("ExtendedAttributesNode")) {
                	doc = nodes[i].getExtendedAttributes();
                	xml = DOMUtils.convertDomToString(doc);
                	if (xml.indexOf(nodeExtendedAttributes) != -1) {
                		tr.markPassed("Node ExtendedAttributes test passed");
                	}
                	break;
                }
            }
            
            Arrow[] arrows = plan.getArrows();
            for (int i = 0; i < arrows.length; i++) {
                if (arrows[i].getName().equals("START")){
                	doc = arrows[i].getExtendedAttributes();
                	xml = DOMUtils.convertDomToString(doc);
                	if (xml.indexOf(arrowExtendedAttributes) != -1) {
                		tr.markPassed("Arrow ExtendedAttributes test passed");
                	}
                	break;
                } 
            }
            DataItemRef dataItem = plan.getDataItemRef("test1");
           	doc = dataItem.getExtendedAttributes();
           	xml = DOMUtils.convertDomToString(doc);
           	if (xml.indexOf(dataItemRefExtendedAttributes) != -1) {
           		tr.markPassed("DataItemRef ExtendedAttributes test passed");
        	}         
        } catch (Exception e) {
            // The exception is logged and then rethrown, so the caller still sees the failure.
            tr.log("ExtendedAttributesTest caught exception: ");
            throw e;
        } finally {  
            // This runs after success too, ending the session opened by the second login.
            logOut();
        }
    }

}
