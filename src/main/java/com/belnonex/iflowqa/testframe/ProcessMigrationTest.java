/*
 * Runs a process migration test against a workflow server, using the session and helpers inherited
 * from BPMTestBase. runTests logs in and then takes one of two paths. With enough command-line
 * arguments, it migrates the listed process ids to the given plan. Otherwise it imports two XPDL
 * templates, starts NO_OF_PROCESS instances on the original plan, polls until each has a running
 * node, migrates them all to the new plan in one call, and checks each instance against the new
 * plan. Every helper reports through the shared field tr, so runTests must set it before any of
 * them is called.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 *   With four or more command line arguments, the comma separated process ids
 *   in the second argument are migrated to the plan id in the third argument.
 *
 *   Else this is self test: two templates are imported, processes are started
 *   on the first one and migrated to the second one.
 */
public class ProcessMigrationTest extends BPMTestBase {


    /**
     * Template file names, resolved against tr.getTestDir() by importTemplates.
     */
    private static final String IN_MIGRATION_PROC_DEF_XPDL = "PiMigrationOriginal.xpdl";
    private static final String OUT_MIGRATION_PROC_DEF_XPDL = "PiMigrationNew.xpdl";
    /**
     * Number of instances started on the original plan and then migrated together in a single
     * migrateProcess call.
     */
    private static final int NO_OF_PROCESS = 5;   //For Multiple Edit
    /**
     * Names and values of the two data items that addDataItem adds. verifyEnactmentResult compares
     * them as strings, so the integer value is also kept as the string "5".
     */
    private String finalStringUdaName="uda5";
    private String finalStringUdaValue="abcd";
    private String finalIntUdaName="uda6";
    private String finalIntUdaValue="5";
    /**
     * Node and arrow names that the structural edit and the structural checks look up by name;
     * they must match names in the instances' plans.
     */
    private String existingNode="act_1";
    private String newNode="act_2";
    private String arrowTodelete="arw_2";
    private String arrowToadd="arw_3";
    private String exitArrow="arw_4";

    private long oldPlanId=-1;
    /**
     * Set from the imported plan named PiMigrationNew, and overwritten by verifyStructureResult
     * with the plan id of the first instance it checks.
     */
    private long newPlanId=-1;
    /**
     * Milliseconds slept after the import and before each poll in checkForActiveNode; with its cap
     * of 100 polls, one instance is waited on for about 50 seconds at most.
     */
    private long waitTime=500;
    
    TestRecorder tr;

    public void runTests( TestRecorder ntr ) throws Exception {
    	 // Stays true unless the command-line branch ran, and so decides whether the finally block
    	 // calls close() or only logOut().
    	 boolean dleteProcDef=true;
        try {
            tr = ntr;
            init(tr);
            login();
             
            String[] commandLineArgs = tr.getCommandLineArgs();
            // Four or more arguments mean args[1] holds comma separated process ids, args[2] the
            // target plan id and args[3] a boolean string; fewer arguments run the self test.
            if (commandLineArgs.length >= 4){
                testMigration(commandLineArgs);
                dleteProcDef=false;
                return;
            }
            String[] names = new String[2];
            names[0] = IN_MIGRATION_PROC_DEF_XPDL;
            names[1] = OUT_MIGRATION_PROC_DEF_XPDL;
            // The returned ids are not assumed to follow the order of names, so the loop below
            // tells the two plans apart by plan name.
            long[] planIds = importTemplates(tr.getTestDir(),names);
            try {
                Thread.sleep(waitTime);
            } catch (Exception ignore) {}
            Plan p;
            Plan originalPlan=null ;
            Plan newPlan=null;
            // If neither plan name matches, originalPlan or newPlan stays null, and the later
            // getId() call throws into the catch below.
            for (int i = 0; i < 2; i++) {
                p = WFObjectFactory.getPlan(planIds[i], wfSession);
                if(p.getName().equals("PiMigrationOriginal"))
                    originalPlan = p;
                else if (p.getName().equals("PiMigrationNew")){
                    newPlan = p;
                    newPlanId=p.getId();
                }
            }
            // startProcesses can return fewer instances than requested, so the id array is sized
            // from what actually started.
            Vector procList=startProcesses(originalPlan.getId(),NO_OF_PROCESS);
            long[] instanceIds = new long[procList.size()];
            for(int i=0;i<procList.size();i++){
                instanceIds[i]=((ProcessInstance)procList.get(i)).getId();
            }
            // Migration waits until every instance has a running node or its polling cap is
            // reached.
            checkForActiveNode(instanceIds);
            ProcessMigrationResult pmrl=wfSession.migrateProcess(instanceIds,newPlan.getId(),true);
            printResult(pmrl);
            verifyMigrationResult(procList,pmrl,newPlan);

        } catch (Exception ex) {
            // Logs the context, then rethrows so the failure still propagates after the finally
            // block runs.
            tr.log("ProcessMigrationTest(Multiple Edit) caught exception: ");
            throw ex;
        }
        finally {
            if(dleteProcDef) {
                close();
            }
            else{
                logOut();
            }

        }

    }

    /**
     * Creates and starts numberOfProcess instances on planId and collects their ids for the pass
     * message. Any exception silently ends the loop, and the size check then records a failure but
     * still returns the instances that did start. For example, if the third start throws with 5
     * requested, 2 instances come back and "Failed to Start All Process." is recorded.
     */
    private Vector startProcesses(long planId,int numberOfProcess){
        String testCtxt = "Start Process Instance";
        ProcessInstance pi;
        Plan pln;
        String idList = "";
        Vector processList=new Vector();
        try{
            pln=WFObjectFactory.getPlan(planId,wfSession);
            for (int i=0;i<numberOfProcess;i++){
                pi=pln.createProcessInstance();
                pi.start();
                processList.add(pi);
                // The reference comparison is true only while idList is still the initial literal,
                // so the first id is written without a leading comma.
                if(idList=="")
                    idList=String.valueOf(pi.getId());
                else
                    idList=idList+","+String.valueOf(pi.getId());
            }
        }
        catch(Exception e){
        }
        if(processList.size()!=numberOfProcess){
            tr.markFailed(testCtxt,"Failed to Start All Process.");
        }
        else
            tr.markPassed(testCtxt+" started "+numberOfProcess+" process ids:"+idList);

        return processList;
    }

    /**
     * Opens an edit on the instance, adds the two data items, and always returns null.
     */
    private ProcessMigrationResult testEnactmentEdit(ProcessInstance pi)throws Exception{
        pi.startEdit();
        addDataItem(pi);
        return null;
    }

    /**
     * Opens a structural edit and adds an activity named newNode. It then removes the arrow named
     * arrowTodelete and adds two arrows from the existingNode instance to the new node; it always
     * returns null.
     */
    private  ProcessMigrationResult testStructuralEdit(ProcessInstance pi)throws Exception{ 
        NodeInstance sni;
        NodeInstance dni;
        ArrowInstance ai;

        pi.startEdit();
        pi.startStructuralEdit();
        // node type 2: activity, 1: exit
        dni=pi.addNodeInstance(newNode,2);
        sni=getNodeInstance(pi,existingNode,2);
        getNodeInstance(pi,null,1);
        ai=getArrowInstance(pi,arrowTodelete);
        // If no arrow named arrowTodelete exists, ai is null and this line throws a
        // NullPointerException.
        pi.removeArrowInstance(ai.getArrowInstanceId());
        pi.addArrowInstance(arrowToadd,0,sni,dni);
        pi.addArrowInstance(exitArrow,0,sni,dni);
        return null;
    }

    /**
     * Logs one line per process id in the result between two banner lines; an empty result logs
     * only the banners.
     */
    private void printResult(ProcessMigrationResult pmr){
        long[]ids=pmr.getAllProcessId();
        tr.log("********* ProcessMigrationResult *********");
        for (int i=0; i<ids.length; i++){
            long id=ids[i];
            String message="PID: "+id+" SUCCESS: "+pmr.isSuccess(id)+
                " NAME: "+pmr.getProcessName(id)+
                " PLANID: "+pmr.getTemplateId(id)+
                " STATE: "+pmr.getProcessState(id)+
                " EXCEPTION: "+pmr.getException(id);
            tr.log(message);

        }
        tr.log("********* ProcessMigrationResult *********");
    }

    /**
     * For each started instance, checks that its plan id and its node and arrow counts match
     * newPlan, that uda3 is present and that uda2 is gone. An exception from getDataItem is
     * swallowed and treated as a missing item.
     */
    private void verifyMigrationResult(Vector procList,ProcessMigrationResult pmr,Plan newPlan) throws Exception {
        String testCtxt=" Process Migration ";
        long pid;
        // Expected values come from the target plan, so each instance must have exactly as many
        // node and arrow instances as the plan has nodes and arrows.
        long planId=newPlan.getId();
        int noOfActivity=newPlan.getNodes().length;
        int noOfArrow=newPlan.getArrows().length;
        ProcessInstance pi;
        String ctx1="";
	
        String newUda="uda3";
        String oldUda="uda2";

	
        for(int i=0;i<procList.size();i++){
            pi=(ProcessInstance)procList.get(i);
            pid=pi.getId();
            // Re-fetched because the Vector holds the objects read before the migration.
            pi=WFObjectFactory.getProcessInstance(pid,wfSession);
            long tmpPlanId = pi.getTemplateId();
            ctx1="PID: "+pid+testCtxt+" Matching PlanId.";
            testAndReport(ctx1,String.valueOf(tmpPlanId),String.valueOf(planId));

            ctx1="PID: "+pid+testCtxt+" Matching No Of Activity.";
            testAndReport(ctx1,pi.getNodeInstances().length,noOfActivity);

            ctx1="PID: "+pid+testCtxt+" Matching No Of Arrows.";
            testAndReport(ctx1,pi.getArrowInstances().length,noOfArrow);

            DataItem di=null;
            try{
                di=pi.getDataItem(newUda);
            }
            catch(Exception e){}
            ctx1="PID: "+pid+testCtxt+" Matching Added Uda Name.";
            if ( di != null ) {
                testAndReport(ctx1,di.getName(),newUda);
            } else {
                // A missing item is reported as the placeholder "NOUDA", which fails against the
                // expected "uda3".
                testAndReport(ctx1,"NOUDA",newUda );
            }

            DataItem deletedDi=null;
            try{
                deletedDi=pi.getDataItem(oldUda);
            }
            catch(Exception e){}
            ctx1="PID: "+pid+testCtxt+" Confirm Uda Deletion.";
            // A surviving uda2 reports its own name against "NOUDA" and fails; when it is absent,
            // "NOUDA" is compared with itself and passes.
            if (deletedDi != null ) {
                testAndReport(ctx1,deletedDi.getName(),"NOUDA");
            } else {
                testAndReport(ctx1,"NOUDA","NOUDA");
            }
        }
    }

    /**
     * Re-reads each instance, checks that both added data items hold the expected values, and
     * checks that the migration result marks the instance's id as successful.
     */
    private void verifyEnactmentResult(Vector procList,ProcessMigrationResult pmr) throws Exception{
        String testCtxt=" Multiple Enactment Edit Add Data item.";
        for (int i = 0; i < procList.size(); i++) {
            ProcessInstance pi = (ProcessInstance)procList.get(i);
            pi = WFObjectFactory.getProcessInstance(pi.getId(), wfSession);
            String tmpCtxt="PID: "+pi.getId()+testCtxt;
            String value;

            value = pi.getDataItem(finalStringUdaName).getValue();
            testAndReport(tmpCtxt,value,finalStringUdaValue);

            String intValue=pi.getDataItem(finalIntUdaName).getValue();
            testAndReport(tmpCtxt,intValue,String.valueOf(finalIntUdaValue));

            String ctx1="PID: "+pi.getId()+" Process Migration For Enactment Edit.";
            String stringResult=String.valueOf(finalIntUdaValue);
            testAndReport(ctx1,"true",String.valueOf(pmr.isSuccess(pi.getId())));

        }

    }

    /**
     * Checks each instance after a structural edit: its plan id, the new activity, an arrow from
     * existingNode to the new node, and an exit arrow from the new node to the first exit node.
     */
    private void verifyStructureResult(Vector procList,ProcessMigrationResult pmr) throws Exception {
        String testCtxt=" Multiple Structural Edit ";
        long pid;
        long planId=-1;
        NodeInstance dni,sni,eni;
        Plan pl;
        for (int i = 0; i < procList.size(); i++) {

            ProcessInstance pi = (ProcessInstance)procList.get(i);
            pid=pi.getId();
            pi = WFObjectFactory.getProcessInstance(pid, wfSession);
            pl=pi.getPlan();
            long tmpPlanId = pl.getId();
            // The first instance's plan id becomes the reference that every later instance must
            // match, so the first check always passes.
            if(i==0){
                planId=tmpPlanId;
                newPlanId=planId;
            }
            String ctx1="PID: "+pid+testCtxt+" Matching PlanId.";
            testAndReport(ctx1,String.valueOf(tmpPlanId),String.valueOf(planId));
          
            boolean acFound=false;
            // node type 2: activity
            dni=getNodeInstance(pi,newNode,2);
            if ( dni != null)
                acFound = true;

            ctx1="PID: "+pid+testCtxt+" New NodeInstance Added.";
            testAndReport(ctx1,String.valueOf(acFound),"true");

            boolean arFound=false;
            ArrowInstance ai=getArrowInstance(pi,arrowToadd);
            sni=getNodeInstance(pi,existingNode,2);
            // Passes only if the arrow exists and its source and target are exactly these two node
            // instances, compared by node instance id.
            if (ai!=null 
                && (ai.getSourceNodeInstance().getNodeInstanceId() == sni.getNodeInstanceId())
                && (ai.getTargetNodeInstance().getNodeInstanceId() == dni.getNodeInstanceId())
                )
                arFound=true;

            ctx1="PID: "+pid+testCtxt+" New ArrowInstance Between Nodes Added.";
            testAndReport(ctx1,String.valueOf(arFound),"true");

            boolean earFound=false;
            ArrowInstance eai=getArrowInstance(pi,exitArrow);
            // node type 1: exit
            eni=getNodeInstance(pi,null,1);
            if (eai!=null 
                && (eai.getSourceNodeInstance().getNodeInstanceId() == dni.getNodeInstanceId())
                && (eai.getTargetNodeInstance().getNodeInstanceId() == eni.getNodeInstanceId())
                )
                earFound=true;

            ctx1="PID: "+pid+testCtxt+" New ArrowInstance To Exit Node Added.";
            testAndReport(ctx1,String.valueOf(earFound),"true");
        }

    }

    /**
     * Returns the first node instance of nodeType whose name equals nodeName, or null if none
     * matches. A null name matches any name, so getNodeInstance(pi,null,1) returns the first exit
     * node.
     */
    private NodeInstance getNodeInstance(ProcessInstance pi,String nodeName,int nodeType) throws Exception{
        NodeInstance ni;
        NodeInstance[] nis=pi.getNodeInstances();
        for(int i=0;i<nis.length;i++){
            ni=nis[i];
            if((ni.getType()==nodeType) 
               && (nodeName==null||nodeName.equals(ni.getName())))
                return ni;
        }
        return null;
       
    }

    /**
     * Returns the first arrow instance whose name equals arrowName, or null if none matches; a
     * null arrowName matches only arrows with a null name.
     */
    private ArrowInstance getArrowInstance(ProcessInstance pi,String arrowName) throws Exception{
        ArrowInstance[] ais=pi.getArrowInstances();
        for(int i=0;i<ais.length;i++){
            if(arrowName==null ? ais[i].getName()==null : arrowName.equals(ais[i].getName()))
                return ais[i];
        }
        return null;
    }


    private void addDataItem(ProcessInstance pi) throws Exception{
        DataItem dis[];
        dis=pi.getDataItems();
        pi.addDataItem(finalStringUdaName,"STRING",finalStringUdaValue);
        pi.addDataItem(finalIntUdaName,"INTEGER",finalIntUdaValue);
    }

    /**
     * Splits args[1] on commas into ids and migrates them all to the plan id in args[2] in one
     * call, then logs the result. StringTokenizer skips empty tokens, so "101,,102" yields two
     * ids. A non-numeric token throws NumberFormatException, which runTests logs and rethrows.
     */
    private void testMigration(String [] args) throws Exception {
        String Pids=args[1];
        long planId=Long.parseLong(args[2]);
        Boolean bt=Boolean.valueOf(args[3].trim());
        StringTokenizer st=new StringTokenizer(Pids,",");
        int size=st.countTokens();

        long piIds[]=new long[size];
        for(int i=0;i<size;i++){
            String x=st.nextToken();
            System.out.println("CCCC "+x);
            piIds[i]=Long.parseLong(x);
        }
        ProcessMigrationResult pmrl=wfSession.migrateProcess(piIds,planId,true);
        printResult(pmrl);



    }

    /**
     * Polls each instance in turn, fetching it again on every poll, until one of its member node
     * instances is running or 100 polls have passed. A timeout is not reported, and any exception
     * ends the polling for all remaining instances without a report.
     */
    private void checkForActiveNode(long[] piIds){
        try{
            for(int i=0;i<piIds.length;i++){
                ProcessInstance pi;
                NodeInstance []tmpNodes;
                int count=0;
                while( count < 100){
                    count++;
                    try{
                        Thread.sleep(waitTime);
                    }catch (Exception ignore) {
                    }
                    pi=WFObjectFactory.getProcessInstance(piIds[i],wfSession);
                    tmpNodes=pi.getMemberNodeInstances();
                    int j=0;
                    while(j<tmpNodes.length){
                        // state 3: node instance is active
                        if(tmpNodes[j].getState()==NodeInstance.STATE_RUNNING){
                            // Raising count to the cap ends the polling loop for this instance
                            // once the break leaves the node scan.
                            count=100;
                            break;
                        }
                        j++;
                    }
                }
            }
        }
        catch(Exception e){}
           
    }


}
