/*
 * Converts a process definition struct into a BPEL process document and back again. convertToBPEL
 * writes a <process> with variables, partner links and a flow named "ibpm". That flow holds a
 * process header, one link per arrow and one while per activity, and each while embeds the native
 * activity XML plus its action sets and scripts; the DOM is then serialized to the stream.
 * convertFromBPEL restores the struct from that embedded data when the "ibpm" flow is present.
 * Otherwise it derives activities and arrows from receive, sequence, flow, while and terminate
 * elements placed between a Start and an Exit node. actCount and partnerLinks are instance state
 * that these steps share.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.utilities.XPDLConverter;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Keeps per-conversion state in its fields, so one instance goes on counting activities and
 * collecting partner links across every call made on it.
 */
public class BPELConverter {
    /**
     * Helper that reads and writes the native element formats: data fields, activities,
     * transitions, implementation, timers, participants and private data are all produced or
     * parsed through it, so both directions share its layout.
     */
    private XPDLConverter xpdlConverter = new XPDLConverter();
    /**
     * Starts at 1 and goes up by one on each constructActivity call. It supplies the number in
     * default names such as Activity-3 or Trigger-3 and drives node coordinates. While it is still
     * 1, convertFromBPEL knows no node exists yet and adds the Start node.
     */
    private int actCount = 1;
    /**
     * Maps an action name to its operation. mapJavaActions adds an entry for each exported action
     * whose method name starts with invokeWebService, and getPrtnerLinks turns every entry into a
     * partnerLink. A repeated action name replaces the earlier operation.
     */
    private Hashtable partnerLinks = new Hashtable();


    /**
     * Only logs; all state comes from the field initialisers.
     */
    public BPELConverter() {
        Log.println(2, "BPELConverter: BPELConverter()");
    }

 /**
  * Writes pds as a BPEL document to out. A null pds returns at once and nothing is written.
  * pds.dataset, pds.arrowDefinitions and pds.activityDefinitions must be non-null, because each is
  * iterated without a check. Any failure while building or serializing is logged and rethrown as
  * ModelException.
  */
 public void convertToBPEL(WFSession wfs, ProcessDefinitionStruct pds, String serverName, OutputStream out)
    throws ModelException {
        Log.println(2, "BPELConverter: convertToBPEL()");
        if (pds == null) {
            return;
        }

        try {
            Document doc = DOMUtils.createDocument();


            // <process> element
            Element process = doc.createElement("process");
            // Namespace declarations are set as ordinary attributes, so the serializer emits them
            // as given. The label becomes the process name that convertFromBPEL reads back into
            // pds.label.
            process.setAttribute("name", pds.label);
            process.setAttribute("targetNamespace", "http://samples.otn.com");
            process.setAttribute("xmlns", "http://schemas.xmlsoap.org/ws/2003/03/business-process/");
            process.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            process.setAttribute("xmlns:ibpm", "http://www.ibpm.com");
            process.setAttribute("suppressJoinFailure", "no");
            process.setAttribute("enableInstanceCompensation", "no");
            process.setAttribute("abstractProcess", "no");

            //variables 
            process.appendChild(getVariables(pds, doc));
            
            //flow 
            Element flow = doc.createElement("flow");
            // The name "ibpm" is the marker that convertFromBPEL tests, after trimming, to take
            // the path that restores the embedded native data instead of deriving nodes from the
            // BPEL structure.
            flow.setAttribute("name", "ibpm");

            // mapProcess appends the process header as the first child of the flow; on import it
            // supplies the description and the data fields.
            mapProcess(doc, flow, pds);
            //links 
            flow.appendChild(getLinks(pds, doc));
            
            // Each activity becomes a while element appended after the links; exporting its action
            // sets through mapJavaActions may add entries to partnerLinks.
            ActivityDefinitionStruct[] ativities = pds.activityDefinitions;
            
            for (int i=0; i<ativities.length;i++) {
                flow.appendChild(getAtivityElement(pds, ativities[i], doc));
            }

            // Built only after the activity loop, because that loop is what fills partnerLinks;
            // calling it earlier would emit just the fixed client link.
            process.appendChild(getPrtnerLinks(doc));

            // Appended after partnerLinks, so the children of process come out in the order
            // variables, partnerLinks, flow.
            process.appendChild(flow);


            doc.appendChild(process);


            // An identity Transformer serializes the finished DOM unchanged to out.
            DOMSource docSource = new DOMSource(doc);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            
            transformer.transform(docSource, new StreamResult(out));


        } catch (Exception e) {
            // The cause is logged with its stack and also kept inside the ModelException.
            Log.printStack(0, e);
            Log.println(0, "Convert to BPELFailed");
            throw new ModelException(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, e);
        }
    }

    /**
     * Always emits a fixed client link first, then one partnerLink per entry in partnerLinks. An
     * entry getQuote mapped to Quote gives name getQuote, partnerLinkType tns:Quote and myRole
     * getQuoteProvider. Hashtable enumeration order is not defined, so the order of these links
     * can vary between runs.
     */
    private Element getPrtnerLinks(Document doc) throws Exception {
        Element partnerLinksElement = doc.createElement("partnerLinks");
        Element partnerLink = DOMUtils.createChildElement(doc,partnerLinksElement, "partnerLink");
        partnerLink.setAttribute("name", "client");
        partnerLink.setAttribute("partnerLinkType", "tns:IBPM");
        partnerLink.setAttribute("myRole", "IBPMProvider");
         partnerLinksElement.appendChild(partnerLink);
            
        Enumeration partEnum = partnerLinks.keys();
        while (partEnum.hasMoreElements()) {
            String name = (String)partEnum.nextElement();
            partnerLink = DOMUtils.createChildElement(doc,partnerLinksElement, "partnerLink");
            partnerLink.setAttribute("name", name);
            partnerLink.setAttribute("partnerLinkType", "tns:"+partnerLinks.get(name));
            partnerLink.setAttribute("myRole", name+"Provider");
            partnerLinksElement.appendChild(partnerLink);
        }
        return partnerLinksElement;
    }

    /**
     *
     * @param in InputStream
     * @return ProcessDefinitionStruct
     * @throws ModelException
     */
    public ProcessDefinitionStruct convertFromBPEL(InputStream in, ProcessDefinitionProxy pdProxy)
    throws ModelException {
        // Builds a new struct, and every new id it needs comes from pdProxy. Activities and arrows
        // are gathered in two vectors during the walk and copied into the struct's arrays only at
        // the end. source tracks the node that the next terminate or the closing Exit arrow starts
        // from.
        Log.println(2, "BPELonverter: convertFromBPEL()");
        Vector actDefStructVect = new Vector();
        Vector arrDefStructVect = new Vector();
        ActivityDefinitionStruct[] adsArray = null;
        ArrowDefinitionStruct[] ardsArray = null;
        ActivityDefinitionStruct source = null;
        ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
        // Set once the flow named ibpm is seen; from then on it stops the automatic Start node for
        // later elements and stops the closing Exit node after the loop.
        boolean ibpmProcess = false;


        try {
            // Namespace-aware, validating parse. Whitespace-only text is dropped only where a
            // validating grammar declares the content element-only.
            DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
            dfactory.setNamespaceAware(true);
            dfactory.setValidating(true);
            dfactory.setIgnoringElementContentWhitespace(true);
            // do not resolve external entities from the imported document
            dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder bldr = dfactory.newDocumentBuilder();
            // Warnings and recoverable errors, which include validation errors when the document
            // declares no grammar, are swallowed so parsing continues. Only fatal errors abort,
            // and they reach the catch below and leave as ModelException.
            bldr.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException exception) throws SAXException {}

                public void error(SAXParseException exception) throws SAXException {}

                public void fatalError(SAXParseException exception) throws SAXException {throw exception;}
            });

            Document doc = bldr.parse(new InputSource(in));
            Element root = doc.getDocumentElement();
            // getAttribute yields an empty string, not null, when the root has no name.
            pds.label = root.getAttribute("name"); 
            Enumeration childEnum = DOMUtils.getChildElements(root);

            while (childEnum.hasMoreElements()) {
                    Element element = (Element)childEnum.nextElement();
                    if (element.getTagName() == null) {
                        continue;
                    }
                    // This element and an ibpm flow both assign pds.dataset outright, so whichever
                    // of the two comes later in the document wins. Any child element of variables
                    // counts, whatever its tag.
                    if (element.getTagName().equals("variables")) {
                        // the process variables become the plan's data items
                        mapVariablesToUDA(pds, element);
                        continue;
                    }
                    // Partner links are not read back; export derives them from the actions.
                    if (element.getTagName().equals("partnerLinks")) {
                        continue;
                    }
                    
                    // Native path: the children are the header, the while elements and the links
                    // written by convertToBPEL. Each is restored through xpdlConverter instead of
                    // being mapped as BPEL structure.
                    if (element.getTagName().equals("flow") && element.getAttribute("name").trim().equals("ibpm")) {
                        ibpmProcess = true;
                        Enumeration enumw = DOMUtils.getChildElements(element);
                        // Filled by parseDataFields from the header and assigned to pds.dataset
                        // once all children have been read.
                        DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();

                        while (enumw.hasMoreElements()) {
                            Element elementLevel2 = (Element)enumw.nextElement();
                            if (element.getTagName() == null) {
                                continue;
                            }
                            // The header contributes only its Description text and its DataFields;
                            // owner, version, roles, timers and forms written by mapProcess are
                            // not read here.
                            if (elementLevel2.getTagName().equals("ibmpWorkflowProcess")) {
                                Enumeration enuma1 = DOMUtils.getChildElements(elementLevel2);
                                while (enuma1.hasMoreElements()) {
                                    Element elementLevel3 = (Element)enuma1.nextElement();
                                     if (elementLevel3.getTagName() == null) {
                                        continue;
                                    }
                                     if (elementLevel3.getTagName().equals("Description")) {
                                        pds.description = DOMUtils.textValueOf(elementLevel3, true); 
                                    }
                                    if (elementLevel3.getTagName().equals("DataFields")) {
                                        xpdlConverter.parseDataFields(pds, elementLevel3, dsds);
                                    }
                                }
                            }

                            // Each while holds an ibpmActivity followed by a sequence. ads carries
                            // the activity parsed from the ibpmActivity into
                            // mapEmptyToJavaActionSet for the sequence, so an Activity must come
                            // first whenever the sequence carries role, body or epilogue entries.
                            // Export writes them in that order. The target and source children of
                            // the while are skipped.
                            if (elementLevel2.getTagName().equals("while")) {
                                Enumeration enuma = DOMUtils.getChildElements(elementLevel2);
                                ActivityDefinitionStruct ads = null;
                                while (enuma.hasMoreElements()) {
                                    Element elementLevel3 = (Element)enuma.nextElement();
                                    if (elementLevel3.getTagName() == null) {
                                        continue;
                                    }
                                    if (elementLevel3.getTagName().equals("ibpmActivity")) {
                                        Enumeration enumIbpm = DOMUtils.getChildElements(elementLevel3); 
                                        while (enumIbpm.hasMoreElements()) {
                                            Element elementActivity = (Element)enumIbpm.nextElement();
                                            if (elementActivity.getTagName() == null) {
                                                continue;
                                            }
                                            if (elementActivity.getTagName().equals("Activity")) {
                                                ads = xpdlConverter.parseActivity(elementActivity); 
                                                actDefStructVect.addElement(ads);
                                            }
                                        }

                                    }
                                    if (elementLevel3.getTagName().equals("sequence")) {
                                        Enumeration enumSequence = DOMUtils.getChildElements(elementLevel3); 
                                        while (enumSequence.hasMoreElements()) {
                                            Element elementEmpty = (Element)enumSequence.nextElement();
                                            if (elementEmpty.getTagName() == null) {
                                                continue;
                                            }
                                            if (elementEmpty.getTagName().equals("empty")) {
                                                mapEmptyToJavaActionSet(pds, ads, elementEmpty);

                                            }
                                        }
                                    }
                                }
                            }
                            // Arrows are rebuilt from the Transition inside each link's ibpmLink,
                            // not from the target and source elements inside the while elements.
                            if (elementLevel2.getTagName().equals("links")) {
                                Enumeration enuma = DOMUtils.getChildElements(elementLevel2);
                                while (enuma.hasMoreElements()) {
                                    Element elementLink = (Element)enuma.nextElement();
                                     if (elementLink.getTagName() == null) {
                                        continue;
                                    }
                                     if (elementLink.getTagName().equals("link")) {
                                        Enumeration enumiBpm = DOMUtils.getChildElements(elementLink);
                                        while (enumiBpm.hasMoreElements()) {
                                            Element elementIbpmLink = (Element)enumiBpm.nextElement();
                                            if (elementIbpmLink.getTagName() == null) {
                                                continue;
                                            }
                                            if (elementIbpmLink.getTagName().equals("ibpmLink")) {
                                                Enumeration enumTransaction = DOMUtils.getChildElements(elementIbpmLink);
                                                while (enumTransaction.hasMoreElements()) {
                                                    Element elementTransaction = (Element)enumTransaction.nextElement();
                                                    if (elementTransaction.getTagName() == null) {
                                                        continue;
                                                    }
                                                    if (elementTransaction.getTagName().equals("Transition")) {
                                                        arrDefStructVect.addElement(xpdlConverter.parseArrow(pds,elementTransaction));

                                                    }


                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Replaces any dataset set from a variables element seen earlier.
                        pds.dataset = dsds; 
                        // Skips the generic flow branch below, so the ibpm flow is not also mapped
                        // as a fork.
                        continue;
                    }

                    // Adds the Start node before the first element of a non-native document that
                    // reaches this point. actCount is still 1 only until the first
                    // constructActivity call, so this happens once; variables, partnerLinks and
                    // the ibpm flow never get here because of their continue statements.
                    if (actCount == 1 && !ibpmProcess) {
                           actDefStructVect.addElement(constructActivity("Start",0, pdProxy));
                    }
                    // A top-level receive becomes the process trigger set, with -1 passed as the
                    // activity id; a later receive replaces the earlier array.
                    if (element.getTagName().equals("receive")) {
                        pds.triggerDefinitions = constructTriggerSet(element, pds.processDefinitionId, -1L, pdProxy);
                    }

                    // The sequence hangs off the last node added, which is the Start node for a
                    // first sequence. It returns the While node of a nested while, or the node its
                    // terminate linked from, and null when it has neither. A null makes the next
                    // terminate or the closing Exit fall back to the last node added.
                    if (element.getTagName().equals("sequence")) {
                        source = (ActivityDefinitionStruct)actDefStructVect.lastElement();
                        source = mapSequenceToActivity(element, actDefStructVect, arrDefStructVect, source, pds, pdProxy);
                    }
                    // The same receive also yields the commit action set: one WSDynamicInvoker
                    // action named after the receive, with no arguments because it is not an
                    // invoke. The size test below is met here, since exactly one action was added.
                    if (element.getTagName().equals("receive")) {
                        JavaActionSet jaSet = new JavaActionSet();
                        Vector jasVector = new Vector();
                           jaSet.setActionSetName("commitActionset");     
                           jasVector.addElement(constructJavaAction(element));
                        
                        int noOfJas = jasVector.size();
                        if (noOfJas > 0) {
                            JavaAction[] jas = new JavaAction[noOfJas];
                            jasVector.copyInto(jas);
                            jaSet.setJavaActionsArray(jas);
                            pds.commitJavaActionSet = jaSet.toString();
                        }
                    }

                    // A top-level flow that is not the ibpm flow forks from the last node added.
                    // source is left as it was, so when it is null the following terminate or the
                    // closing Exit starts from FlowEnd, the last node added.
                    if (element.getTagName().equals("flow")) {
                       ActivityDefinitionStruct flowSource = (ActivityDefinitionStruct)actDefStructVect.lastElement();
                       mapFlowToActivity(element, actDefStructVect, arrDefStructVect, flowSource, pds, pdProxy);
            
                    }
                   
                    // source becomes the While node, so the following Exit is linked from the loop
                    // head and not from the last node inside the loop.
                    if (element.getTagName().equals("while")) {
                        ActivityDefinitionStruct whileSource = (ActivityDefinitionStruct)actDefStructVect.lastElement();
                        source = mapWhileToActivity(element, actDefStructVect, arrDefStructVect, whileSource, pds, pdProxy);

                    }
                    // Adds an Exit node linked from source, or from the last node added when
                    // source is null.
                    if (element.getTagName().equals("terminate")) {
                        if (source == null)
                            source = (ActivityDefinitionStruct)actDefStructVect.lastElement();
                        ActivityDefinitionStruct target = constructActivity("Exit",1, pdProxy);
                        actDefStructVect.addElement(target);
                        arrDefStructVect.addElement(constructArrow(source, target, pds.processDefinitionId, pdProxy));
                    }


            }
            // Non-native documents always end with an Exit node. Example: a root holding one
            // sequence named A with an invoke yields Start, added while actCount is 1. Then comes
            // A, with the invoke in its body action set, and the arrow Start-A. source is then
            // null, so Exit is linked from A, the last node added, giving three activities and two
            // arrows.
            if (!ibpmProcess) {
                   
                
                if (source == null)
                    source = (ActivityDefinitionStruct)actDefStructVect.lastElement();
                ActivityDefinitionStruct target = constructActivity("Exit",1, pdProxy);
                actDefStructVect.addElement(target);
                arrDefStructVect.addElement(constructArrow(source, target, pds.processDefinitionId, pdProxy));
            }
            // With no activities both arrays stay null. On the non-native path the closing Exit
            // means this never happens; the native path can end with none.
            if (actDefStructVect.size()>0)  {
                adsArray = new ActivityDefinitionStruct[actDefStructVect.size()];
                actDefStructVect.copyInto(adsArray);
                ardsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
                arrDefStructVect.copyInto(ardsArray);
            }
            pds.activityDefinitions = adsArray;
            pds.arrowDefinitions = ardsArray;

            return pds;
        }  catch (Exception e) {
            // The stack trace goes both to standard error and to the log before the failure is
            // wrapped.
            e.printStackTrace();
            Log.printStack(0, e);
            Log.println(0, "Convert From BPEL Failed");
            throw new ModelException(ErrorMessage.CREATE_TEMPLATE_FROM_BPEL_FAILED, e);
        }
    }

    /**
     * Builds a fork and join around the flow's sequence children. FlowStart (type 2) is linked
     * from source, each sequence starts from FlowStart, and the node a sequence ends on is linked
     * to FlowEnd (type 6). Other child elements are ignored. Example: sequences B and C without
     * nested nodes give arrows into FlowStart, then FlowStart-B, B-FlowEnd, FlowStart-C and
     * C-FlowEnd.
     */
    private void mapFlowToActivity(Element element, Vector seqAdsVect, Vector seqArrVect, ActivityDefinitionStruct source, ProcessDefinitionStruct pds, ProcessDefinitionProxy pdProxy)
    throws Exception {
        ActivityDefinitionStruct flowStart = constructActivity("FlowStart", 2, pdProxy);
        seqAdsVect.addElement(flowStart);
        seqArrVect.addElement(constructArrow(source, flowStart, pds.processDefinitionId, pdProxy));
        Enumeration childEnum = DOMUtils.getChildElements(element);
        // FlowEnd is constructed before the branches, so it takes the next id and layout slot, but
        // it joins the vector only after them. This keeps lastElement on the branch nodes during
        // the loop and leaves FlowEnd as the last node when the method returns.
        ActivityDefinitionStruct flowEnd = constructActivity("FlowEnd", 6, pdProxy);
        ActivityDefinitionStruct squenceEnd = null;
        while (childEnum.hasMoreElements()) {
            Element elementLevel = (Element)childEnum.nextElement();
            if (elementLevel.getTagName() == null) {
                continue;
            }
            if (elementLevel.getTagName().equals("sequence")) {
                // A branch returning null ends on whatever node it added last, such as the
                // sequence node itself or a delay node from a wait.
                squenceEnd = mapSequenceToActivity(elementLevel, seqAdsVect, seqArrVect, flowStart, pds, pdProxy);
                if (squenceEnd ==null)
                   squenceEnd = (ActivityDefinitionStruct)seqAdsVect.lastElement();
                seqArrVect.addElement(constructArrow(squenceEnd, flowEnd, pds.processDefinitionId, pdProxy));
           }

        }
        seqAdsVect.addElement(flowEnd);
    }
    /**
     * Builds a loop: a While node (type 2) linked from source, and for each child sequence a
     * branch from While whose last added node is linked back to While. It returns While, so the
     * caller chains the next node from the loop head. Example: one sequence D inside gives arrows
     * source-While, While-D (added by mapSequenceToActivity as it finishes) and D-While.
     */
    private ActivityDefinitionStruct mapWhileToActivity(Element element, Vector seqAdsVect, Vector seqArrVect, ActivityDefinitionStruct source, ProcessDefinitionStruct pds, ProcessDefinitionProxy pdProxy)
        throws Exception {
        ActivityDefinitionStruct whileStart = constructActivity("While", 2, pdProxy);
        seqAdsVect.addElement(whileStart);
        seqArrVect.addElement(constructArrow(source, whileStart, pds.processDefinitionId, pdProxy));
         Enumeration childEnum = DOMUtils.getChildElements(element);

        while (childEnum.hasMoreElements()) {
            Element elementLevel = (Element)childEnum.nextElement();
            if (elementLevel.getTagName() == null) {
                continue;
            }
            if (elementLevel.getTagName().equals("sequence")) {
                mapSequenceToActivity(elementLevel, seqAdsVect, seqArrVect, whileStart, pds, pdProxy);
                // The sequence's return value is not used. The back edge starts from the last node
                // added, which is the sequence node itself unless a wait, empty, flow or other
                // nested element added nodes after it.
                ActivityDefinitionStruct squenceEnd = (ActivityDefinitionStruct)seqAdsVect.lastElement();
                seqArrVect.addElement(constructArrow(squenceEnd, whileStart, pds.processDefinitionId, pdProxy));
            }

            
        }
        return whileStart;

    }
    
 


    
    /**
     * Maps one sequence to one activity of type 2 and attaches its children. Invoke, assign and
     * reply become body actions, and receive and pick set triggers. Wait and empty add nodes hung
     * off this activity, while, flow and nested sequence chain from the last node added, and
     * terminate adds an Exit. The arrow from source into this activity is added after all
     * children.
     */
    private ActivityDefinitionStruct mapSequenceToActivity(Element element, Vector seqAdsVect, Vector seqArrVect, ActivityDefinitionStruct source, ProcessDefinitionStruct pds, ProcessDefinitionProxy pdProxy)
    throws Exception {
            JavaActionSet jaSet = new JavaActionSet();
            Vector jasVector = new Vector();

            String name = element.getAttribute("name");
            // A blank name falls back to Activity- plus actCount read before constructActivity
            // increments it; on a fresh converter the third node constructed gets Activity-3.
            if (name.trim().length() == 0) {
                name = "Activity-"+actCount;
            }
            ActivityDefinitionStruct target = constructActivity(name, 2, pdProxy);
            seqAdsVect.addElement(target);


        jaSet.setActionSetName("initActionset");    
        Enumeration enumLevel2 = DOMUtils.getChildElements(element);
        // Stays null until a while or terminate child sets it, and it is what the method returns.
        ActivityDefinitionStruct rSource = null;
        while (enumLevel2.hasMoreElements()) {
            Element elementLevel2 = (Element)enumLevel2.nextElement();
            if (elementLevel2.getTagName() == null) {
                continue;
            }
            if (elementLevel2.getTagName().equals("receive")) {
                target.triggerDefinitions = constructTriggerSet(elementLevel2, pds.processDefinitionId, target.activityDefinitionId, pdProxy);
            }

            // Actions are collected in document order across all children of the sequence.
            if (elementLevel2.getTagName().equals("invoke") || elementLevel2.getTagName().equals("assign") || elementLevel2.getTagName().equals("reply")) {
                jasVector.addElement(constructJavaAction(elementLevel2));
            }
           
            // Once it has an action, the set is serialized again after every child, so
            // bodyJavaActionSet ends up holding all collected actions.
            int noOfJas = jasVector.size();
            if (noOfJas > 0) {
                JavaAction[] jas = new JavaAction[noOfJas];
                jasVector.copyInto(jas);
                jaSet.setJavaActionsArray(jas);
                target.bodyJavaActionSet = jaSet.toString();
            }


             // A wait becomes a delay node branching from this sequence's activity. Nothing is
             // chained after it here, but it becomes the last node added for later siblings.
             if (elementLevel2.getTagName().equals("wait")) {
                ActivityDefinitionStruct targetDelay = mapWaitToDelayNode(elementLevel2, pdProxy);
                seqAdsVect.addElement(targetDelay);
                seqArrVect.addElement(constructArrow(target, targetDelay, pds.processDefinitionId, pdProxy));
            }
            if (elementLevel2.getTagName().equals("switch")) {
            }
             if (elementLevel2.getTagName().equals("while")) {
                ActivityDefinitionStruct whileSource = (ActivityDefinitionStruct)seqAdsVect.lastElement();
                rSource = mapWhileToActivity(elementLevel2, seqAdsVect, seqArrVect, whileSource, pds, pdProxy);
            }
            // The empty node (type 4) takes its label from the enclosing sequence's name
            // attribute, with the same Activity- fallback, and branches from this sequence's
            // activity.
            if (elementLevel2.getTagName().equals("empty")) {
                name = element.getAttribute("name");
                if (name.trim().length() == 0) {
                    name = "Activity-"+actCount;
                }
                ActivityDefinitionStruct targetEmpty = constructActivity(name, 4, pdProxy);
                seqAdsVect.addElement(targetEmpty);
                seqArrVect.addElement(constructArrow(target, targetEmpty, pds.processDefinitionId, pdProxy));

            }
            // A pick sets the trigger set just as a receive does, replacing any set from an
            // earlier receive or pick in this sequence.
            if (elementLevel2.getTagName().equals("pick")) {
                target.triggerDefinitions = constructTriggerSet(elementLevel2, pds.processDefinitionId, target.activityDefinitionId, pdProxy);

            }

            // A nested flow forks from the last node added, which may be this sequence's activity
            // or a node from an earlier child.
            if (elementLevel2.getTagName().equals("flow")) {
               ActivityDefinitionStruct flowSource = (ActivityDefinitionStruct)seqAdsVect.lastElement();
               mapFlowToActivity(elementLevel2, seqAdsVect, seqArrVect, flowSource, pds, pdProxy);

            }
            // A nested sequence chains from the last node added; its own return value is dropped.
            if (elementLevel2.getTagName().equals("sequence")) {
                ActivityDefinitionStruct sourceSequence = (ActivityDefinitionStruct)seqAdsVect.lastElement();
                mapSequenceToActivity(elementLevel2,  seqAdsVect, seqArrVect, sourceSequence, pds, pdProxy);

            }

            // The Exit is linked from the While of an earlier while child, or else from the last
            // node added. rSource keeps that node, so it is what the method returns.
            if (elementLevel2.getTagName().equals("terminate")) {
               if (rSource == null)
                   rSource = (ActivityDefinitionStruct)seqAdsVect.lastElement();
               ActivityDefinitionStruct exit = constructActivity("Exit", 1, pdProxy);
               seqAdsVect.addElement(exit );
               seqArrVect.addElement(constructArrow(rSource, exit, pds.processDefinitionId, pdProxy));
            }

        }
        // Added last, so the arrows of nested elements come before the arrow into this activity in
        // seqArrVect.
        seqArrVect.addElement(constructArrow(source, target, pds.processDefinitionId, pdProxy));
        return rSource;
    }


    /**
     * Creates a node with a fresh id from pdProxy, a fixed description and role, and a position
     * derived from actCount before it is incremented: x gains 50+(actCount%3)*175 and y gains
     * 50+actCount*100. For actCount 1, 2 and 3 that adds x 225, 400, 50 and y 150, 250, 350, so
     * nodes cycle over three columns while moving 100 down each time.
     */
    private ActivityDefinitionStruct constructActivity(String name, int activityType, ProcessDefinitionProxy pdProxy) throws Exception{
        ActivityDefinitionStruct ads = new ActivityDefinitionStruct();
        ads.label = name;
        ads.description="BPEL Activity";
        ads.activityDefinitionId = pdProxy.getUniqueId();
        ads.activityTypeId = activityType;
        ads.role="Role";
        ads.posX += 50+(actCount % 3)*175;
        ads.posY += 50+actCount*100;
        actCount++;
        return ads;

    }

    /**
     * Builds a single node of type 5, labelled from the name attribute, or Delay- plus actCount
     * when that is blank.
     */
    private ActivityDefinitionStruct mapSwitchToConditionActivity(Element element, ProcessDefinitionProxy pdProxy)
    throws Exception {
       element.getAttribute("until"); 
       String name = element.getAttribute("name");
       if (name.trim().length() == 0) {
           name = "Delay-"+actCount;
       }
               
       ActivityDefinitionStruct conditionNode = constructActivity(name, 5, pdProxy);
       
       return conditionNode;
    }

    /**
     * Builds a node of type 8 with one timer definition tied to it through activityDefinitionId.
     * The wait's until expression is stored as given in timerData.
     */
    private ActivityDefinitionStruct mapWaitToDelayNode(Element element, ProcessDefinitionProxy pdProxy)
    throws Exception {
    String until = element.getAttribute("until"); 
    String name = element.getAttribute("name");
    if (name.trim().length() == 0) {
        name = "Delay-"+actCount;
    }
            
    ActivityDefinitionStruct delayNode = constructActivity(name, 8, pdProxy);
    ActivityTimerDefinitionStruct timerdef =  new ActivityTimerDefinitionStruct();
    timerdef.activityDefinitionId = delayNode.activityDefinitionId;
    timerdef.description = "BPEL wait Activity";
    timerdef.label = "name";
    timerdef.timerDefinitionId = pdProxy.getUniqueId();
    timerdef.timerData = until;
    ActivityTimerDefinitionStruct[] timers = new ActivityTimerDefinitionStruct[1];
    timers[0] = timerdef;
    delayNode.timerDefinitions = timers;
    return delayNode;
    }

    /**
     * Links source to target under a fresh id, with a label joining both labels by a hyphen, e.g.
     * Start-A. Both nodes must already have ids, which constructActivity assigns at creation.
     */
    private ArrowDefinitionStruct constructArrow(ActivityDefinitionStruct source, ActivityDefinitionStruct target, long procId, ProcessDefinitionProxy pdProxy) throws Exception{
        ArrowDefinitionStruct ards = new ArrowDefinitionStruct(); 
        ards.arrowDefinitionId = pdProxy.getUniqueId(); 
        ards.processDefinitionId = procId;
        ards.label = source.label+"-"+target.label;
        ards.srcActivityDefinitionId = source.activityDefinitionId;
        ards.targetActivityDefinitionId = target.activityDefinitionId;
        return ards;

    }
    /**
     * Returns a one-element array holding a trigger of typeId 1 with a fresh id, labelled from the
     * name attribute, or Trigger- plus the current actCount.
     */
    private TriggerDefinitionStruct[] constructTriggerSet(Element element, long procId, long actId, ProcessDefinitionProxy pdProxy) throws Exception {
        TriggerDefinitionStruct tgrDef = new TriggerDefinitionStruct();
        String name = element.getAttribute("name");
        if (name.trim().length() == 0) {
            name = "Trigger-"+actCount;
        }
        tgrDef.label = name;
        tgrDef.description="BPEL Receive Activity";
        tgrDef.processDefinitionId = procId;
        tgrDef.id = pdProxy.getUniqueId();
        tgrDef.typeId = 1;
        TriggerDefinitionStruct[] tgrDefs =  new TriggerDefinitionStruct[1];
        tgrDefs[0] = tgrDef;
        return tgrDefs;
    }

    /**
     * Each invoke, assign or reply becomes an action that runs WSDynamicInvoker.invokeService, an
     * invoke with its partner link, port type, operation and variables as arguments. It is set not
     * to abort the sequence on error.
     */
    private JavaAction constructJavaAction(Element element)
        throws Exception {
        
        JavaAction ja = new JavaAction(); 
        String name = element.getAttribute("name");
        // The fallback uses actCount without changing it, so unnamed actions with no node created
        // between them get the same name.
        if (name.trim().length() == 0) {
            name = "JavaAction-"+actCount;
        }
        ja.setActionName(name);
        ja.setAbortSequenceOnError(false);
        ja.setActionDescription("BPEL Invoke Activity");
        ja.setClassName("com.belnonex.iflow.actions.WSDynamicInvoker");
        ja.setMethodName("invokeService");
        // An invoke keeps what it calls: partner link, port type, operation and its variables.
        if (element.getTagName().equals("invoke")) {
            // Each attribute is wrapped by Utils.makeETags and appended in this fixed order. A
            // value with a colon after its first character loses everything up to that colon,
            // except partnerLink, which is kept whole: portType ns:QuotePT becomes QuotePT. An
            // absent attribute reads as an empty string and is passed unchanged.
            String[] attrs = {"partnerLink", "portType", "operation", "inputVariable", "outputVariable"};
            StringBuffer args = new StringBuffer();
            for (int i = 0; i < attrs.length; i++) {
                String v = element.getAttribute(attrs[i]);
                args.append(Utils.makeETags(v.indexOf(':') > 0 && !attrs[i].equals("partnerLink") ? v.substring(v.indexOf(':') + 1) : v, true));
            }
            // A sixth argument, sec, is appended last, wrapped with the flag false, unlike the
            // five attribute values.
            args.append(Utils.makeETags("sec", false));
            ja.setArgumentsUDANames(args.toString());
        }
        return ja;
    }

    /**
     * Builds one dataset element per child of the variables element and replaces pds.dataset.
     * Types map xsd:int to 2, xsd:float to 3, xsd:long to 4, xsd:boolean to 0, xsd:decimal to 8
     * and xsd:date to 9. STRING, PERFORMER and anything else map to 1, including the xsd:string
     * that getVariables writes. Every element is marked as neither dimension, measure nor
     * work-item data.
     */
    private void mapVariablesToUDA(ProcessDefinitionStruct pds, Element ele) throws Exception{
        Log.println(2, "BPELConverter: mapVariablesToUDA()");
        DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();
        Vector dataSetDefStructVect = new Vector();
        Enumeration childEnum = DOMUtils.getChildElements(ele);

        while (childEnum.hasMoreElements()) {
            DataSetDefinitionElementStruct dses = new DataSetDefinitionElementStruct();
            
            Element element = (Element)childEnum.nextElement();          
            dses.name = element.getAttribute("name"); 
            String dtType = element.getAttribute("type"); 

            if (dtType.equals("STRING") ||  dtType.equals("PERFORMER")) {
                dses.type = 1;
            } else if (dtType.equals("xsd:int")) {
                dses.type = 2;
            } else if (dtType.equals("xsd:float")) {
                dses.type = 3;
            }   else if (dtType.equals("xsd:long")) {  
                dses.type = 4;
            }  else if (dtType.equals("xsd:boolean")) {
                dses.type = 0;
            }  else if (dtType.equals("xsd:decimal")) {
                dses.type = 8;
            }  else if (dtType.equals("xsd:date")) {
                dses.type = 9;
            } else {
                dses.type = 1;
            }

            dses.cubeNames = "";
            dses.aggregates = "";
            dses.isDimension = false;
            dses.isMeasure = false;
            dses.isWorkItemUDA = false;
            dataSetDefStructVect.add(dses);
        }   

        // An empty variables element gives a dataset with a zero-length array, not null.
        DataSetDefinitionElementStruct[] dsesArray = new DataSetDefinitionElementStruct[dataSetDefStructVect.size()];
        dataSetDefStructVect.copyInto(dsesArray);
        dsds.elements = dsesArray;
        pds.dataset = dsds;
    }

    /**
     * Writes one variable per dataset element, with a sanitized name and the xsd type that
     * mapVariablesToUDA reads back. A type code other than 0 to 4, 8 or 9 produces a variable with
     * no type attribute, which reads back as 1. pds.dataset and its elements must be non-null.
     */
    private Element getVariables(ProcessDefinitionStruct pds, Document doc) throws Exception{
        Element variables = doc.createElement("variables");
        for (int i=0;  i<pds.dataset.elements.length; i++) {
            Element variable = DOMUtils.createChildElement(doc, variables, "variable");
            DataSetDefinitionElementStruct oneElem = pds.dataset.elements[i];
            variable.setAttribute("name", UdaNameSanitizer.getSanitizedString(oneElem.name));
            switch (oneElem.type) {
                case 1:
                    variable.setAttribute("type", "xsd:string");
                break;
                case 2:
                    variable.setAttribute("type", "xsd:int");
                break;
                case 3:
                    variable.setAttribute("type", "xsd:float");
                break;
                case 4:
                    variable.setAttribute("type", "xsd:long");
                break;
                case 0:
                    variable.setAttribute("type", "xsd:boolean");
                    break;
                case 8:
                    variable.setAttribute("type", "xsd:decimal");
                    break;
                case 9:
                    variable.setAttribute("type", "xsd:date");
                    break;
                    } 
                variables.appendChild(variable);
        }

        return variables;
    }

    /**
     * One link per arrow, named from the sanitized arrow label and the arrow id: Start-A and 42
     * give Start-A_42 when sanitizing leaves the label unchanged. The Transition inside ibpmLink
     * is what convertFromBPEL turns back into the arrow.
     */
    private Element getLinks(ProcessDefinitionStruct pds, Document doc) throws Exception {
        Element links = doc.createElement("links");
        ArrowDefinitionStruct[] arrows = pds.arrowDefinitions;

        for (int i=0; i<arrows.length; i++) {
            Element link = DOMUtils.createChildElement(doc, links, "link");
            link.setAttribute("name", UdaNameSanitizer.getSanitizedString(arrows[i].label)+"_"+arrows[i].arrowDefinitionId);
            Element ibpmLink = DOMUtils.createChildElement(doc, link, "ibpmLink");
            ibpmLink.setAttribute("xmlns" , "http://workflow.example");
            ibpmLink.appendChild(xpdlConverter.getTransition(arrows[i], doc));

            links.appendChild(link);
        }
        return links;
    }

  /**
   * Wraps one activity in a while with the fixed condition true(), whose ibpmActivity child holds
   * the native Activity element. Each arrow into the activity adds a target and each arrow out of
   * it adds a source, both named label_id; an arrow from the activity to itself gets only a
   * target. The following sequence carries the action sets and scripts as empty elements, each
   * named after the field it came from so that mapEmptyToJavaActionSet can put it back.
   */
  private Element getAtivityElement(ProcessDefinitionStruct pds, ActivityDefinitionStruct activity,Document doc)
        throws Exception {
            Element whileElement = doc.createElement("while");
            whileElement.setAttribute("name",UdaNameSanitizer.getSanitizedString(activity.label));
            whileElement.setAttribute("condition", "true()");
            Element ibpmActivity = DOMUtils.createChildElement(doc, whileElement, "ibpmActivity");
             ibpmActivity.setAttribute("xmlns" , "http://workflow.example");
             ibpmActivity.appendChild(mapActivity(pds, activity, doc));
                  
            
            ArrowDefinitionStruct[] ardsArray =  pds.arrowDefinitions;

            if(ardsArray != null ) {
               for(int i=0; i<ardsArray.length; i++) {
                    if(ardsArray[i].targetActivityDefinitionId == activity.activityDefinitionId) {
                        Element target = DOMUtils.createChildElement(doc, whileElement, "target");
                        target.setAttribute("linkName", ardsArray[i].label+"_"+ardsArray[i].arrowDefinitionId);
                        whileElement.appendChild(target);
                    }
                    else if(ardsArray[i].srcActivityDefinitionId == activity.activityDefinitionId) {
                        Element source = DOMUtils.createChildElement(doc, whileElement, "source");
                        source.setAttribute("linkName", ardsArray[i].label+"_"+ardsArray[i].arrowDefinitionId);
                        whileElement.appendChild(source);                       
                    }
                }
            }

           // The sequence follows ibpmActivity, and convertFromBPEL relies on that order so the
           // activity exists before its empty elements are mapped.
           Element sequenceElement = DOMUtils.createChildElement(doc, whileElement, "sequence");

            // The Start node (type 0) also carries the process-level init and process-owner action
            // sets and scripts.
            if(activity.activityTypeId == 0L) {
                if ( pds.initJavaActionSet.trim().length() > 0  ) {
                    JavaActionSet jactionSet  =  (JavaActionSet)JavaActionSet.convertFromXML(pds.initJavaActionSet);
                    mapJavaActions(doc, sequenceElement, jactionSet,"initJavaActionSet");
                }
                  
                if ( pds.processOwnerJavaActionSet.trim().length() > 0 ) {
                    JavaActionSet jactionSet  =  (JavaActionSet)JavaActionSet.convertFromXML(pds.processOwnerJavaActionSet);
                    mapJavaActions(doc, sequenceElement, jactionSet, "processOwnerJavaActionSet");
                }
                if ( pds.initScript.trim().length() > 0 ) {
                    mapJavaScript(doc, sequenceElement, pds.initScript, "initScript");
                }
                if ( pds.processOwnerScript.trim().length() > 0  ) {
                    mapJavaScript(doc, sequenceElement, pds.processOwnerScript, "processOwnerScript");
                }
             }


            // The Exit node (type 1) carries the process commit action set and script; when there
            // are several type 1 nodes, each one repeats them.
            if(activity.activityTypeId == 1L) {  
                if ( pds.commitJavaActionSet.trim().length() > 0  ) {
                    JavaActionSet jactionSet  =  (JavaActionSet)JavaActionSet.convertFromXML(pds.commitJavaActionSet);
                    mapJavaActions(doc, sequenceElement, jactionSet,"commitJavaActionSet");
                }
                if ( pds.commitScript.trim().length() > 0  ) {
                    mapJavaScript(doc, sequenceElement, pds.commitScript, "commitScript");
                }
            }

        
             // Every activity exports its role, body and epilogue sets and scripts. Each field
             // must be non-null, since trim is called on it, and an empty string skips it.
             if ( activity.roleJavaActionSet.trim().length() > 0 ) {
                JavaActionSet jactionSet  =  (JavaActionSet)JavaActionSet.convertFromXML(activity.roleJavaActionSet);
                mapJavaActions(doc, sequenceElement, jactionSet, "roleJavaActionSet");
            }

             if ( activity.roleScript.trim().length() > 0 ) {
                mapJavaScript(doc, sequenceElement, activity.roleScript, "roleScript");
            }


            if ( activity.bodyJavaActionSet.trim().length() > 0  ) {
               JavaActionSet jactionSet  =  (JavaActionSet)JavaActionSet.convertFromXML(activity.bodyJavaActionSet);
               mapJavaActions(doc, sequenceElement, jactionSet, "bodyJavaActionSet");
            }

             if ( activity.bodyScript.trim().length() > 0  ) {
                mapJavaScript(doc, sequenceElement, activity.bodyScript, "bodyScript");
            }


            if ( activity.epilogueJavaActionSet.trim().length() > 0 ) {
                JavaActionSet jactionSet  =  (JavaActionSet)JavaActionSet.convertFromXML(activity.epilogueJavaActionSet);
                mapJavaActions(doc, sequenceElement, jactionSet, "epilogueJavaActionSet");
            }
            if ( activity.epilogueScript.trim().length() > 0 ) {
                mapJavaScript(doc, sequenceElement, activity.epilogueScript, "epilogueScript");
            }
             return whileElement;     

        }

/**
 * Restores one empty element. Its name attribute selects the field: ibpmJavaActionSet children
 * rebuild an action set stored there, and a javaScript child's Script text becomes the script.
 * Role, body and epilogue names write to ads, the other names to pds, and a name that matches none
 * leaves everything unchanged.
 */
private void mapEmptyToJavaActionSet(ProcessDefinitionStruct pds, ActivityDefinitionStruct ads, Element  elment )
	throws Exception {
        JavaActionSet jas = new JavaActionSet();
        Enumeration enumEmpty = DOMUtils.getChildElements(elment);
        String actiontype = elment.getAttribute("name");
        jas.setActionSetName(actiontype);
        while (enumEmpty.hasMoreElements()) {
            Element elementIbpmJavaAction = (Element)enumEmpty.nextElement();
            if (elementIbpmJavaAction.getTagName() == null) {
                continue;
            }
            // Every child element is parsed as a JavaAction, whatever its tag; with no children,
            // setJavaActionsArray is not called before the set is stored.
            if (elementIbpmJavaAction.getTagName().equals("ibpmJavaActionSet")) {
                Vector jaVector = new Vector();
                Enumeration enumIbpmJavaAction = DOMUtils.getChildElements(elementIbpmJavaAction);
                while (enumIbpmJavaAction.hasMoreElements()) {
                    Element elementLevelJS = (Element)enumIbpmJavaAction.nextElement();
                    if (elementLevelJS.getTagName() == null) {
                        continue;
                    }

                    JavaAction ja = (JavaAction)JavaAction.convertFromDomXML( elementLevelJS );
                    jaVector.addElement(ja);
                }

                int size = jaVector.size();
               if ( jaVector != null && size > 0 ) {
                    JavaAction[] javaActions = new JavaAction[size];
                    jaVector.copyInto(javaActions);
                    jas.setJavaActionsArray(javaActions);
                }

                if ( actiontype.equals( "initJavaActionSet" ) ) {
                    pds.initJavaActionSet = jas.toString();
                }
                if ( actiontype.equals( "processOwnerJavaActionSet" ) ) {
                    pds.processOwnerJavaActionSet = jas.toString();
                }
                if ( actiontype.equals( "commitJavaActionSet" ) ) {
                    pds.commitJavaActionSet= jas.toString();
                }
                if( actiontype.equals( "roleJavaActionSet" ) ) {
                    ads.roleJavaActionSet = jas.toString();
                }
                if( actiontype.equals( "bodyJavaActionSet" ) ) {
                    ads.bodyJavaActionSet = jas.toString();
                }
                if( actiontype.equals( "epilogueJavaActionSet" ) ) {
                    ads.epilogueJavaActionSet = jas.toString();
                }
            }   
            // A javaScript element under an action-set name is stored nowhere, just as an
            // ibpmJavaActionSet under a script name is not.
            if ( elementIbpmJavaAction.getTagName().equals("javaScript")) {
               if ( actiontype.equals("initScript")) {
                    pds.initScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
               }
                if ( actiontype.equals("processOwnerScript")) {
                    pds.processOwnerScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
               }
                if ( actiontype.equals("commitScript")) {
                    pds.commitScript  = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
               }
                if ( actiontype.equals("roleScript")) {
                    ads.roleScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
               }
                if ( actiontype.equals("bodyScript")) {
                    ads.bodyScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
               }
                if ( actiontype.equals("epilogueScript")) {
                    ads.epilogueScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
               }
            }
        }   
 }

	/**
	 * Writes a script as an empty element named after its field, holding a javaScript element
	 * whose Script child contains the text; a null or blank script adds nothing.
	 */
	private void mapJavaScript( Document doc, Element parent, String script, String mode) throws Exception {
            if (script == null || script.trim().length() == 0) {
                return;
            }
            Element empty = DOMUtils.createChildElement(doc, parent, "empty");
            empty.setAttribute("name", mode);
            Element ibpm = DOMUtils.createChildElement(doc, empty, "javaScript");
            ibpm.setAttribute("xmlns", "http://workflow.example");
            DOMUtils.createChildElement(doc, ibpm, "Script",  script);
    }


   /**
    * Writes the set as an empty element named after its field, with each action's DOM inside
    * ibpmJavaActionSet; a null set or a null actions array adds nothing. An action whose method
    * name starts with invokeWebService also gets a BPEL invoke element created under parent and
    * registers its operation in partnerLinks.
    */
   private void mapJavaActions(Document doc, Element parent, JavaActionSet jas, String mode) throws Exception {
            if ( jas == null ) {
                return;
            }
           JavaAction[] jaa = jas.getJavaActionsArray();
           if ( jaa == null ) {
            return;
           }
        Element empty = DOMUtils.createChildElement(doc, parent, "empty");
        empty.setAttribute("name", mode);
        Element ibpm = DOMUtils.createChildElement(doc, empty, "ibpmJavaActionSet");
        ibpm.setAttribute("xmlns", "http://workflow.example");


        for (int i=0; i<jaa.length; i++) {
                JavaAction ja = jaa[i];
                ibpm.appendChild(JavaAction.convertToDom(doc, ja)); 
                if (ja.getMethodName().startsWith("invokeWebService")) {
                    Element invoke = DOMUtils.createChildElement(doc, parent, "invoke");
                    invoke.setAttribute("name", ja.getActionName());
                    // The argument list is read by position. The first token is replaced by the
                    // action name as partnerLink; the next four give operation, portType,
                    // inputVariable and outputVariable, each with double quotes turned into spaces
                    // and then trimmed. Tokens past the fifth are ignored. Example: tokens x,
                    // "getQuote", "QuotePT" give partnerLink set to the action name, operation
                    // getQuote and portType QuotePT.
                    String[] list = JavaAction.getParametersList(ja.getArgumentsUDANames());
                    String name = null;
                    String operation = null;
                    
                    for (int j=0; j<list.length; j++) {
                        String token = list[j].trim(); 
                        if (j == 0)
                            {
                            name = ja.getActionName();
                            invoke.setAttribute("partnerLink", name);
                        }
                        else if (j == 1) {
                            if (token != null) {
                                operation = token.replaceAll("\"", " ");
                                invoke.setAttribute("operation", operation.trim());
                                if (name != null) {
                                    partnerLinks.put(name, operation);
                                }
                            }
                        }
                        else if (j == 2) {
                            if (token != null) {
                                String portType = token.replaceAll("\"", " ");
                                invoke.setAttribute("portType", portType.trim());
                            }

                        } else if (j == 3) {
                            if (token != null) {
                                String inputVariable = token.replaceAll("\"", " ");
                                invoke.setAttribute("inputVariable", inputVariable.trim());
                            } 
                        } else if (j == 4) {
                            if (token != null) {
                                String outputVariable = token.replaceAll("\"", " ");
                                invoke.setAttribute("outputVariable", outputVariable.trim());
                            } 
                        }
                    }
                }
        }
    }

      /**
       * Writes the process header into the flow: Id and Name, abstractProcess (NO when state is 1
       * or 3, YES otherwise), data fields, Description, owner and Version. It then adds one role
       * per participant, the timers when present, and the forms list decoded from formPath. Import
       * reads back only Description and DataFields.
       */
      private void mapProcess(Document doc, Element parent,ProcessDefinitionStruct pds) throws Exception {
        Element iBPMProcessEle = DOMUtils.createChildElement(doc, parent, "ibmpWorkflowProcess");
        iBPMProcessEle.setAttribute("xmlns", "http://workflow.example");
        iBPMProcessEle.setAttribute("Id", ""+pds.processDefinitionId);
        iBPMProcessEle.setAttribute("Name", pds.label);
        String pStatus = ((pds.state==1) || (pds.state==3)) ? "NO" : "YES";
        iBPMProcessEle.setAttribute("abstractProcess", pStatus);
       
        //data field
        iBPMProcessEle.appendChild(xpdlConverter.getDataFieldsElement(doc, pds));
        
        Element descriptionEle = doc.createElement("Description");
        descriptionEle.appendChild(doc.createTextNode(pds.description));
        iBPMProcessEle.appendChild(descriptionEle);
    	// owner
        Element ownerEle = doc.createElement("owner");
        ownerEle.appendChild(doc.createTextNode(pds.owner));
        iBPMProcessEle.appendChild(ownerEle);
        Element versionEle = doc.createElement("Version");
        // Version joins major and minor with a dot, so 2 and 5 give 2.5.
        versionEle.appendChild(doc.createTextNode(pds.majorVersion+"."+pds.minorVersion));
        iBPMProcessEle.appendChild(versionEle);

        Element rolesEle = doc.createElement("roles");
        // Each participant name fills both Id and Name of its role, which also gets an empty
        // roleType.
        String[] roles = xpdlConverter.getAllParticipants(pds.activityDefinitions);
        for (int i=0; i<roles.length; i++) {
           Element roleEle = doc.createElement("role");
           roleEle.setAttribute("Id", roles[i]);
           roleEle.setAttribute("Name", roles[i]);
           Element roleType  = doc.createElement("roleType");
           roleEle.appendChild(roleType);
           rolesEle.appendChild(roleEle);
        }
        iBPMProcessEle.appendChild(rolesEle);

	// timers information
        if (pds.timerDefinitions != null && pds.timerDefinitions.length > 0)
            iBPMProcessEle.appendChild(xpdlConverter.getProcessTimerDefSet(pds.timerDefinitions,doc));
        
	// form resource information
        if (pds.formPath == null || pds.formPath.length <= 0) {
        	// Without form data the header ends here, and no formsList element is written.
        	return;
        }
        FileListPD flpd = null;
        // formPath holds the UTF-8 bytes of a file-list XML; each entry yields a form with its
        // name, path, type and additionalInfo.
        flpd = (FileListPD) FileListPD.convertFromXML(new String(pds.formPath, "UTF-8"));
        Element formsListEle = doc.createElement("formsList");
        for (int l=0; l < flpd.fileListVec.size(); l++) {
            Element formEle = doc.createElement("form");
            formEle.setAttribute("name", ((FileListElement) flpd.fileListVec.elementAt(l)).name);
            formEle.setAttribute("path", ((FileListElement) flpd.fileListVec.elementAt(l)).path);
            formEle.setAttribute("type", ((FileListElement) flpd.fileListVec.elementAt(l)).type);
    		formEle.setAttribute("additionalInfo", ((FileListElement) flpd.fileListVec.elementAt(l)).additionalInfo);
            formsListEle.appendChild(formEle);
        }
        iBPMProcessEle.appendChild(formsListEle);
       
   }
      
   /**
    * Writes the native Activity element for one node: description when non-empty, Route or
    * Implementation, Performer from role, automatic start, finish mode, transition restrictions,
    * then extended attributes. The type number decides most choices, and outgoing arrows are
    * counted from pds.arrowDefinitions.
    */
   private Element mapActivity(ProcessDefinitionStruct pds, ActivityDefinitionStruct activity, Document doc) throws Exception {
       // <Activity>
       ActivityDefinitionStruct actDef = activity;
       Element activityEle = doc.createElement("Activity");
       activityEle.setAttribute("Id", ""+actDef.activityDefinitionId);
       activityEle.setAttribute("Name", actDef.label);

       if(actDef.description!=null && actDef.description.length() > 0) {
           Element descEle = doc.createElement("Description");
           descEle.appendChild(doc.createTextNode(actDef.description));
           activityEle.appendChild(descEle);
       }

       // routing node types get a Route element, all other nodes
       // get an Implementation element
       if(actDef.activityTypeId==0L
          || actDef.activityTypeId==1L
          || actDef.activityTypeId==3L
          || actDef.activityTypeId==4L
          || actDef.activityTypeId==6L
          || actDef.activityTypeId==8L 
          || actDef.activityTypeId==5L) {
           // Types 0, 1, 3, 4, 5, 6 and 8 get an empty Route; every other type gets its
           // Implementation from xpdlConverter.
           Element routeEle = doc.createElement("Route");
           activityEle.appendChild(routeEle);
       }
       else {
           activityEle.appendChild(xpdlConverter.getImplementation(actDef, doc));
       }

       Element performerEle = doc.createElement("Performer");
       performerEle.appendChild(doc.createTextNode(actDef.role));
       activityEle.appendChild(performerEle);

       Element startModeEle = doc.createElement("StartMode");
       Element startAutoEle = doc.createElement("Automatic");
       startModeEle.appendChild(startAutoEle);
       activityEle.appendChild(startModeEle);

       Element finishtModeEle = doc.createElement("FinishMode");
       Element finishAutoEle = null;
       // Only type 2 finishes manually; all other types finish automatically.
       if(actDef.activityTypeId==2L) {
           finishAutoEle = doc.createElement("Manual");
       }
       else {
           finishAutoEle = doc.createElement("Automatic");
       }
       finishtModeEle.appendChild(finishAutoEle);
       activityEle.appendChild(finishtModeEle);

       Element priorityEle = doc.createElement("Priority");
       activityEle.appendChild(priorityEle);

       Element docEle = doc.createElement("Documentation");
       activityEle.appendChild(docEle);

       Element transRestsEle = doc.createElement("TransitionRestrictions");

       Element transRestEle = doc.createElement("TransitionRestriction");

       // Join is AND for type 4 and XOR for every other type except 0, which gets no Join.
       if(actDef.activityTypeId!=0L) {
           // start node need not have join defined
           String joinType = null;
           if(actDef.activityTypeId==4L)
           {
               joinType = "AND";
           }
           else {
               joinType = "XOR";
           }
           Element joinEle = doc.createElement("Join");
           joinEle.setAttribute("Type", joinType);
           transRestEle.appendChild(joinEle);
       }

       // Counts the arrows leaving this node; the count only affects the split for types other
       // than 2, 5 and 10.
       int outGoingArrowCount = 0;

       ArrowDefinitionStruct[] ardsArray = pds.arrowDefinitions;
       if(ardsArray != null ) {
           for(int i=0; i<ardsArray.length; i++) {
               if(ardsArray[i].srcActivityDefinitionId == actDef.activityDefinitionId) {
                outGoingArrowCount++;
               }
           }
       }
       if(actDef.activityTypeId!=1L) {
           // exit node need not have split defined
           String splitType = null;

           if(actDef.activityTypeId==2L
              || actDef.activityTypeId==10L
              || actDef.activityTypeId==5L) {
               splitType = "XOR";
           }
           else {
               // For the remaining types the split depends on fan-out: a type 6 node with two
               // outgoing arrows gets AND, and with one it gets XOR.
               if(outGoingArrowCount>=2) {
                   splitType = "AND";
               }
               else {
                   splitType = "XOR";
               }
           }
           Element splitEle = doc.createElement("Split");
           splitEle.setAttribute("Type", splitType);
           // TransitionRefs is written whenever the process has arrows and lists the ids of this
           // node's outgoing ones, so it is empty for a node with none.
           if(ardsArray!=null && ardsArray.length>0) {
           	   Element transRefsEle = doc.createElement("TransitionRefs");
               for (int j=0; j< ardsArray.length; j++) {
                   ArrowDefinitionStruct ards = ardsArray[j];
                   if(ards.srcActivityDefinitionId == actDef.activityDefinitionId) {
                       Element transRefEle = doc.createElement("TransitionRef");
                       transRefEle.setAttribute("Id", ""+ards.arrowDefinitionId);
                       transRefsEle.appendChild(transRefEle);
                   }
               }

           	   splitEle.appendChild(transRefsEle);

           }

           transRestEle.appendChild(splitEle);


       }

       transRestsEle.appendChild(transRestEle);
       activityEle.appendChild(transRestsEle);

       Element actExtAttrsEle = doc.createElement("ExtendedAttributes");
       Element actExtAttrEle = doc.createElement("ExtendedAttribute");
       actExtAttrEle.setAttribute("Name", "NodeType");
       // NodeType and InTransaction are always written; the remaining attributes depend on the
       // node type or on data being present.
       actExtAttrEle.setAttribute("Value", ""+actDef.activityTypeId);
       actExtAttrsEle.appendChild(actExtAttrEle);

        if (actDef.customNodeType != null) {
           actExtAttrEle = doc.createElement("ExtendedAttribute");
           actExtAttrEle.setAttribute("Name", "CustomNodeType");
           actExtAttrEle.setAttribute("Value", actDef.customNodeType);
           actExtAttrsEle.appendChild(actExtAttrEle);
        }
        
       // inTxn
       actExtAttrEle = doc.createElement("ExtendedAttribute");
       actExtAttrEle.setAttribute("Name", "InTransaction");
       actExtAttrEle.setAttribute("Value", String.valueOf(actDef.inTxn));
       actExtAttrsEle.appendChild(actExtAttrEle);

       if(actDef.activityTypeId==7L
          || actDef.activityTypeId==9L
          || actDef.activityTypeId==11L) {
           // child plan
           actExtAttrEle = doc.createElement("ExtendedAttribute");
           // Types 7, 9 and 11 also record the child plan id, name and URI here, and their data
           // mapping further down.
           actExtAttrEle.setAttribute("Name", "ChildPlanId");
           actExtAttrEle.setAttribute("Value", ""+actDef.subProcessDefinitionId);
           actExtAttrsEle.appendChild(actExtAttrEle);

           actExtAttrEle = doc.createElement("ExtendedAttribute");
           actExtAttrEle.setAttribute("Name", "ChildPlan");
           actExtAttrEle.setAttribute("Value", actDef.subProcessDefinitionName);
           actExtAttrsEle.appendChild(actExtAttrEle);
           
           actExtAttrEle = doc.createElement("ExtendedAttribute");
           actExtAttrEle.setAttribute("Name", "subProcessDefinitionURI");
           actExtAttrEle.setAttribute("Value", actDef.subProcessDefinitionURI);
           actExtAttrsEle.appendChild(actExtAttrEle);
       }
       // Coordinates
       actExtAttrEle = doc.createElement("ExtendedAttribute");
       actExtAttrEle.setAttribute("Name", "Coordinates");

       // posX and posY are written as the xpos and ypos of a nested Coordinates element.
       Element extAttrEle = doc.createElement("Coordinates");
       extAttrEle.setAttribute("xpos", ""+actDef.posX);
       extAttrEle.setAttribute("ypos", ""+actDef.posY);
       actExtAttrEle.appendChild(extAttrEle);

       actExtAttrsEle.appendChild(actExtAttrEle);

       if(actDef.activityTypeId==7L
          || actDef.activityTypeId==9L
          || actDef.activityTypeId==11L) {
           // data mapping
           actExtAttrsEle.appendChild(xpdlConverter.getDataMapping(actDef, doc));
       }


       // Timers, such as the one a wait becomes on import, are written as a TimerDefSet.
       if (actDef.timerDefinitions != null && actDef.timerDefinitions.length > 0) {
           actExtAttrEle = doc.createElement("ExtendedAttribute");
           actExtAttrEle.setAttribute("Name", "TimerDefSet");

           actExtAttrEle.appendChild(xpdlConverter.getActivityTimerDefSet(actDef.timerDefinitions,doc));

           actExtAttrsEle.appendChild(actExtAttrEle);
       }

        // Form Resource
        if (actDef.formPath != null && actDef.formPath.length > 0) {
            actExtAttrEle = doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute("Name", "FormsList");

            FileListPD flpd = null;
            // Same form-list decoding as in mapProcess, written under a FormsList extended
            // attribute.
            flpd = (FileListPD) FileListPD.convertFromXML(new String(actDef.formPath, "UTF-8"));
            Element flpdele = doc.createElement("FormsList");
            for (int l=0; l < flpd.fileListVec.size(); l++) {
                Element fleele = doc.createElement("Form");
                fleele.setAttribute("name", ((FileListElement) flpd.fileListVec.elementAt(l)).name);
                fleele.setAttribute("path", ((FileListElement) flpd.fileListVec.elementAt(l)).path);
                fleele.setAttribute("type", ((FileListElement) flpd.fileListVec.elementAt(l)).type);
         		fleele.setAttribute("additionalInfo", ((FileListElement) flpd.fileListVec.elementAt(l)).additionalInfo);
                flpdele.appendChild(fleele);
            }
            actExtAttrEle.appendChild(flpdele);
            actExtAttrsEle.appendChild(actExtAttrEle);
        }

         // off-line Data
        if(actDef.privateData!=null && actDef.privateData.length > 0) {
            actExtAttrEle = doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute("Name", "PrivateData");
            actExtAttrEle.appendChild(xpdlConverter.getPrivateData(actDef, doc));    
            actExtAttrsEle.appendChild(actExtAttrEle);
        }


       // Trigger
        if(actDef.triggerDefinitions != null && actDef.triggerDefinitions.length > 0) {
           actExtAttrEle = doc.createElement("ExtendedAttribute");
           actExtAttrEle.setAttribute("Name", "TriggerDefSet");
           // Triggers set from a receive or pick are written through ProcessDefinition's trigger
           // serializer.
           actExtAttrEle.appendChild(ProcessDefinition.getDomXMLfromTriggerDefStruct(doc, actDef.triggerDefinitions));
           actExtAttrsEle.appendChild(actExtAttrEle);
        }



       activityEle.appendChild(actExtAttrsEle);

       return activityEle;
   }

}
