package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.archiving.ProcessInstance;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.DataSetValues;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.UserAgent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

/**
 * Remote user agent whose admin methods each call AssertAdminUser before any database or archive
 * work. It is Serializable; svcs is transient and is not carried with it.
 */
public class UserAgentImpl implements UserAgent, Serializable
{
    protected String _clientContext;
    protected String userName;
    protected DebugLog dLog;

    /**
     * Transient, so a deserialized copy holds null here, and every method that reaches svcs needs
     * it set again.
     */
    protected transient ServerEnvServices svcs;

    // Archive each of the given closed process instances
    public long[] archiveMultipleClosedProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("archiveMultipleClosedProcInsts(deleteFromDb = " + deleteFromDb + " )");
        // The admin check runs before the loop, so a non-admin caller archives nothing. A null
        // procInstIdArray fails at the loop with a NullPointerException after this check.
        AssertAdminUser("ADMIN:archiveMultipleClosedProcInsts ");

        long[] arcPI = null;

        for(int i=0; i<procInstIdArray.length; i++)
        {
            archiveProcInst(procInstIdArray[i], deleteFromDb, true,
                    _clientContext);
        }

        // Returns the same array that was passed in, not a copy. Reaching this line means every
        // archiveProcInst call returned without throwing.
        arcPI = procInstIdArray;
        return arcPI;
    }

    public long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("archiveMultipleClosedProcInsts(startDate = " + new java.util.Date(startDate).toString() + "endDate = " + new java.util.Date(endDate).toString() + "deleteFromDb = " + deleteFromDb + " )");
        AssertAdminUser("ADMIN:archiveClosedProcInstsByDateRange ");

        TWFElementIterator iter = null;
        Vector procInstIdVect = new Vector();

        // Open iterator
        try
        {
            iter = openList(FilterEnum.AllClosedProcessesForDateRange, new Date(startDate), new Date(endDate));
        }
        catch (Exception ex)
        {
            // A failure to open the list is reported as 10428. Failures while reading or archiving
            // are reported as 10001, so the two error codes separate the stages.
            ServerOperationFailed sof = new ServerOperationFailed(10428, ex);
            dLog.prn(0, "archiveClosedProcInstsByDateRange: " + sof.getMessage());
            throw sof;
        }

        // Iterate over results and archive process instances
        try
        {
            // Results are fetched in pages of 1000. The loop ends only when a page comes back
            // empty, so 2500 matches take four calls: 1000, 1000, 500, 0.
            IteratorElement[] elems = iter.getNextN(1000L);

            while (elems.length > 0)
            {
                for (int i = 0; i < elems.length; i++)
                {
                    // Archive process instance
                    Long procInstId = new Long(elems[i].values[0].value);
                    procInstIdVect.addElement(procInstId);
                    archiveProcInst(procInstId.longValue(), deleteFromDb, false, _clientContext);
                }

                elems = iter.getNextN(1000L);
            }
        }
        catch (Exception ex)
        {
            // Any failure inside the loop discards the collected ids. Instances archived before
            // the failure are not reported to the caller.
            ServerOperationFailed sof = new ServerOperationFailed(10001, ex);
            dLog.prn(0, "archiveClosedProcInstsByDateRange: " + sof.getMessage());
            throw sof;
        }

        // Create array of archived process instance IDs
        long[] procInstIdArray = new long[procInstIdVect.size()];
        for (int j = 0; j < procInstIdArray.length; j++)
        {
            procInstIdArray[j] = ((Long)procInstIdVect.elementAt(j)).longValue();
        }
        return procInstIdArray;
    }

    // Get Archived Process Definition from the iflow database
    public String getArchivedProcDef(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("getArchivedProcDef(processDefinitionId = " + processDefinitionId + " )");
        AssertAdminUser("ADMIN:getArchivedProcDef ");

        ArchivedProcessDefinitionStruct apds = null;
        DbConnection dbConn = null;
        try
        {
            // The connection is released on the success path and again in the catch. Only a
            // DbOperationFailed reaches that catch, so other exceptions leave this method without
            // the release.
            dbConn = svcs.dbAdapter.getConnection();
            apds = dbConn.getArchivedProcessDefinition(processDefinitionId);
            svcs.dbAdapter.releaseConnection(dbConn);
        }
        catch (DbOperationFailed db)
        {
            try
            {
                // No transaction can be waiting here, can we?
                svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed ex)
            {
                dLog.prn(0, "getArchivedProcDef: " + ex);
            }

            // 10533 is reported for definitions and 10534 for instances. A failed release is only
            // logged and never replaces the original error.
            ServerOperationFailed sof = new ServerOperationFailed(10533, db);
            dLog.prn(0, "getArchivedProcDef: " + sof.getMessage());
            throw sof;
        }

        return apds.xmlString;
    }

    // Get Archived Process Instance from the iflow database
    public String getArchivedProcInst(long processInstanceId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("getArchivedProcInst(processInstanceId = " + processInstanceId + " )");
        AssertAdminUser("ADMIN:getArchivedProcInst ");

        ArchivedProcessInstanceStruct apis = null;
        DbConnection dbConn = null;
        try
        {
            dbConn = svcs.dbAdapter.getConnection();
            apis = dbConn.getArchivedProcessInstance(processInstanceId);
            svcs.dbAdapter.releaseConnection(dbConn);
        }
        catch (DbOperationFailed db)
        {
            try
            {
                // No transaction can be waiting here, can we?
                svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed ex)
            {
                dLog.prn(0, "getArchivedProcInst: " + ex);
            }

            ServerOperationFailed sof = new ServerOperationFailed(10534, db);
            dLog.prn(0, "getArchivedProcInst: " + sof.getMessage());
            throw sof;
        }

        return apis.xmlString;
    }

    // Create process definition from XML String
    public long createProcDefFromXML(String XMLString, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcDefFromXML()");
        AssertAdminUser("ADMIN:createProcDefFromXML ");

        ProcessDefinitionStruct pds = null;

        // First convert the XML string into a process definition object
        try
        {
            pds = ProcessDefinition.convertFromXML(XMLString);
        }
        catch (PrivateDataException e)
        {
            // A conversion failure is reported as 10537. Any failure while creating the definition
            // is reported as 10033.
            ServerOperationFailed sof = new ServerOperationFailed(10537, e);
            dLog.prn(0, "createProcDefFromXML: " + sof.getMessage());
            throw sof;
        }

        // Now create the process definition from the struct
        try
        {
            // Set owner and fresh ids before creating

            pds.owner = userName;
            // The owner becomes the calling user, whatever owner the XML carried.
            pds = changeIds(pds);

            long procDefId = createProcessDefinition(pds, _clientContext);

            return procDefId;
        }
        catch (Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10033, ex);
            dLog.prn(0, "createProcDefFromXML: " + sof.getMessage());
            throw sof;
        }
    }

    // Create process instance struct from XML String
    public ProcessInstanceStruct createProcInstFromXML(String XMLString,
            String clientContext) throws RemoteException,
            ServerOperationFailed {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcInstFromXML()");
        AssertAdminUser("ADMIN:createProcInstFromXML ");

        ArchivedProcInstStruct apis = null;
        ProcessInstanceStruct pis = null;

        // First convert the XML string into a process instance object
        try {
            // This only converts the XML and returns the struct. Nothing in this method writes the
            // instance to the database.
            apis = ProcessInstance
                    .convertFromXML(XMLString);

            pis = apis.getProcessInstanceStruct();

            return pis;
        } catch (PrivateDataException e) {
            ServerOperationFailed sof = new ServerOperationFailed(10538, e);
            dLog.prn(0, "createProcInstFromXML: " + sof.getMessage());
            throw sof;
        }
    }

    public void publishProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        AssertAdminUser("ADMIN:publishProcessDefinition ");

        int pdState = ProcessDefinitionStatesEnum.Published.value();
        // Publish and obsolete differ only in the state value passed to setProcDefState.
        setProcDefState(procDefId, pdState);
    }

    public void obsoleteProcessDefinition(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        AssertAdminUser("ADMIN:obsoleteProcessDefinition ");

        int pdState = ProcessDefinitionStatesEnum.Obsoleted.value();
        setProcDefState(processDefinitionId, pdState);
    }

    /**
     * Create a new PD version from the latest version of the PD with the given label. The new PD version is created along with
     * it's association with the pd label if required.
     */

    public synchronized long createProcDefVersionForName(String procDefName, String versionComment, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcDefVersionForName()");
        AssertAdminUser("ADMIN:createProcDefVersionForName ");

        long processDefinitionId = -1;
        int majorVersion = 0;
        int minorVersion = 0;
        long baseProcDefId = -1;
        String parentVersion = null;

        DbConnection dbConn = null;
        ProcessDefinitionStruct procDefStruct = null;
        ProcessDefinitionVersionStruct procDefVerStruct = null;
        boolean bExists = false;

        try
        {
            dbConn = svcs.dbAdapter.getConnection();
            // The transaction begins before the locked version lookup. Together with synchronized,
            // this keeps two callers from computing the same next major version for one label.
            dbConn.beginTransaction();

            int tmpMajorVer = dbConn.getPDMajorVersionWithLock(procDefName);
            // -1 means no version row exists yet for this label. In that case the row is inserted
            // after the new definition is created.
            if (tmpMajorVer != -1)
            {
                bExists = true;
            }

            // Get the pdVer struct, check if it exists or not.
            // Look for basepd based on pdVer
            // remove the base id
            // set other fields and values.
            // call TWFPD Create with this struct

            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);
            procDefVerStruct.label = procDefName;
            baseProcDefId = procDefVerStruct.latestProcessDefinitionId;
            TWFProcessDefinition basePD = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, baseProcDefId, clientContext);
            procDefStruct = basePD.getAllDetails(_clientContext);

            majorVersion = procDefVerStruct.latestMajorVersion;
            minorVersion = procDefVerStruct.latestMinorVersion;
            // For latest 2.3, parentVersion becomes "2.3" and the new definition is 3.3. The major
            // number increases and the minor number is carried over.
            parentVersion = "" + majorVersion + "." + minorVersion; // 2.3
            majorVersion++; // Increment the version of the pd

            // Setting the fields of pds, creating the create parameter list
            procDefStruct.processDefinitionId = -1;
            procDefStruct.majorVersion = majorVersion;
            procDefStruct.minorVersion = minorVersion; // not needed to set. but we set anyway
            procDefStruct.parentVersion = parentVersion;
            procDefStruct.versionComment = versionComment;
            procDefStruct.creationTime = new java.util.Date().getTime();
            changeIds(procDefStruct);

            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(procDefStruct, 0,
                    _clientContext, 0L, procDefStruct.owner);
            ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            // This method inserts the version row only for a new label. It writes no update to an
            // existing row.
            if (!bExists)
            {
                // create ProcPDver
                ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();
                tmpVersion.label = newPds.label;
                tmpVersion.publishedProcessDefinitionId = -1;
                tmpVersion.latestMajorVersion = newPds.majorVersion;
                tmpVersion.latestMinorVersion = newPds.minorVersion;
                tmpVersion.latestProcessDefinitionId = newPds.processDefinitionId;
                dbConn.createProcessDefinitionVersion(tmpVersion, newPds.label);
            }

            dbConn.commitTransaction();

            processDefinitionId = newPds.processDefinitionId;
        }
        catch (Exception ex)
        {
            // Rollback and release are each skipped when getConnection itself failed and dbConn is
            // still null.
            try
            {
                if (dbConn != null)
                    dbConn.rollbackTransaction();
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(0, "createProcDefVersionForName: unable to Rollback : " + db);
            }

            // All three version-creating methods report failure as 10422. Parse, lookup and
            // creation errors cannot be told apart by code.
            ServerOperationFailed sof = new ServerOperationFailed(10422, ex);
            dLog.prn(0, "createProcDefVersionForName: " + sof.getMessage());
            throw sof;
        }
        finally
        {
            try
            {
                if (dbConn != null)
                    svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(0, "createProcDefVersionForName: unable to release connection : " + db);
            }

            dbConn = null;
        }
        return processDefinitionId;
    }

    /**
     * Create a new PD version for the process definition whose label is passed. We input the version that has to copied as the base.
     * The new PD version is created along with its association with the pd label if required.
     */

    public synchronized long createProcDefVersion(String procDefName, String versionComment, String parentVersion, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcDefVersion()");
        AssertAdminUser("ADMIN:createProcDefVersion ");

        boolean rollback = false; // indicates if a transaction should be rolled back in case of db

        long processDefinitionId = -1;
        int majorVersion = 0;
        int minorVersion = 0;
        long baseProcDefId = -1;
        long newProcDefId = -1;

        DbConnection dbConn = null;
        ProcessDefinitionStruct procDefStruct = null;
        ProcessDefinitionVersionStruct procDefVerStruct = null;
        boolean bExists = false;

        try
        {
            // "2" parses to 2.0 and "2.3" parses to 2.3. A non-numeric part throws
            // NumberFormatException, which is caught below, rolled back and reported as 10422. A
            // null parentVersion fails here, before any connection is taken.
            int parentMajorVersion = 1, parentMinorVersion = 0;
            int idot = parentVersion.indexOf(".");
            if (idot < 0)
                parentMajorVersion = new Integer(parentVersion).intValue();
            else
            {
                parentMajorVersion = new Integer(parentVersion.substring(0, idot)).intValue();
                parentMinorVersion = new Integer(parentVersion.substring(idot + 1)).intValue();
            }

            dbConn = svcs.dbAdapter.getConnection();
            dbConn.beginTransaction();
            rollback = true;

            int tmpMajorVer = dbConn.getPDMajorVersionWithLock(procDefName);
            if (tmpMajorVer != -1)
                bExists = true;

            // Get the pdVer struct, check if it exists or not.
            // Look for base pd based on version specified
            // remove the base id
            // set other fields and values.
            // call TWFPD Create with this struct

            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);
            procDefVerStruct.label = procDefName;
            // The base is the requested parent version, which need not be the latest one.
            procDefStruct = dbConn.getProcessDefinitionForVersion(procDefName, parentMajorVersion, parentMinorVersion);

            // Fill the dataset element values from the stored dataset definition values
            String xmlStr = dbConn.getDataSetDefinitionValues(procDefStruct.processDefinitionId);
            DataSetValues dsv = (DataSetValues)DataSetValues.convertFromXML(xmlStr);
            for(int i=0; i < procDefStruct.dataset.elements.length; i++)
            {
                procDefStruct.dataset.elements[i].value = dsv.nvset.get(procDefStruct.dataset.elements[i].name).ve.value;
            }

            // The number comes from the latest version, not the parent. With latest 4.1 and parent
            // "2.3", the new definition is 5.1 with parentVersion "2.3".
            majorVersion = procDefVerStruct.latestMajorVersion + 1;
            minorVersion = procDefVerStruct.latestMinorVersion; // we are copying the minorVersion
            baseProcDefId = procDefStruct.processDefinitionId;

            procDefStruct.processDefinitionId = -1;
            procDefStruct.majorVersion = majorVersion;
            procDefStruct.minorVersion = minorVersion; // not needed to set. but we set anyway
            procDefStruct.versionComment = versionComment;
            procDefStruct.parentVersion = parentVersion;
            procDefStruct.creationTime = new java.util.Date().getTime();
            changeIds(procDefStruct);

            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(procDefStruct, 0,
                    _clientContext, 0L, procDefStruct.owner);
            ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            if (!bExists)
            {
                // create ProcPDver
                ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();
                tmpVersion.label = newPds.label;
                tmpVersion.publishedProcessDefinitionId = -1; // set after publication.
                tmpVersion.latestMajorVersion = newPds.majorVersion;
                tmpVersion.latestMinorVersion = newPds.minorVersion; // same as parentPD
                tmpVersion.latestProcessDefinitionId = newPds.processDefinitionId;
                dbConn.createProcessDefinitionVersion(tmpVersion, newPds.label); // This is like an insert
            }

            dbConn.commitTransaction();

            processDefinitionId = newPds.processDefinitionId; // version of the created pd
        }
        catch (Exception ex)
        {
            try
            {
                if (dbConn != null)
                    dbConn.rollbackTransaction();
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(0, "createProcDefVersion: unable to Rollback : " + db);
            }

            ServerOperationFailed sof = new ServerOperationFailed(10422, ex);
            dLog.prn(0, "createProcDefVersion: " + sof.getMessage());
            throw sof;
        }
        finally
        {
            try
            {
                if (dbConn != null)
                    svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(0, "createProcDefVersion: unable to release connection : " + db);
            }

            dbConn = null;
        }
        return processDefinitionId;
    }

    /**
     * Creates a new PD version from the PD passed. The new PD version is created and the label is passed along
     * with the PD. We automatically determine whether a PD of this label exists or not and make an entry in the
     * ProcPdVer table accordingly.
     */

    public synchronized long createProcDefVersionFromProcDef(String procDefName, String versionComment, ProcessDefinitionStruct parentProcDef, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcDefVersionFromProcDef()");
        AssertAdminUser("ADMIN:createProcDefVersionFromProcDef ");

        boolean rollback = false; // indicates if a transaction should be rolled back in case of db

        long processDefinitionId = -1;
        int majorVersion = 0;
        int minorVersion = 0;
        long newProcDefId = -1;
        String parentVersion = null;

        DbConnection dbConn = null;
        ProcessDefinitionVersionStruct procDefVerStruct = null;
        boolean bExists = false;

        try
        {
            dbConn = svcs.dbAdapter.getConnection();
            dbConn.beginTransaction();
            rollback = true;

            int tmpMajorVer = dbConn.getPDMajorVersionWithLock(procDefName);
            if (tmpMajorVer != -1)
                bExists = true;

            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);
            procDefVerStruct.label = procDefName;

            // As in the methods above, latest 2.3 gives 3.3. parentVersion stays empty because the
            // base comes from the caller, not from a stored version.
            majorVersion = procDefVerStruct.latestMajorVersion + 1;
            minorVersion = procDefVerStruct.latestMinorVersion;
            parentVersion = "";

            // The caller's struct is modified in place, so after this call it carries the new
            // label, version and timestamp.
            parentProcDef.label = procDefName; // passed in struct populated accordingly
            parentProcDef.processDefinitionId = -1;
            parentProcDef.majorVersion = majorVersion;
            parentProcDef.minorVersion = minorVersion;
            parentProcDef.parentVersion = parentVersion;
            parentProcDef.versionComment = versionComment;
            parentProcDef.creationTime = new java.util.Date().getTime();
            changeIds(parentProcDef);

            // Now do the update if reqd and also create the entry in ProcDefVer
            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(parentProcDef, 0,
                    _clientContext, 0L, parentProcDef.owner);
            ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            if (!bExists)
            {
                // create ProcPDver
                ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();
                tmpVersion.label = newPds.label;
                tmpVersion.publishedProcessDefinitionId = -1; // set after publication.
                tmpVersion.latestMajorVersion = newPds.majorVersion;
                tmpVersion.latestMinorVersion = newPds.minorVersion; // same as the parentPD
                tmpVersion.latestProcessDefinitionId = newPds.processDefinitionId;
                dbConn.createProcessDefinitionVersion(tmpVersion, newPds.label); // Its like an insert
            }

            dbConn.commitTransaction();
            // Cleared right after commit, so a later failure does not try to roll back a committed
            // transaction.
            rollback = false;

            processDefinitionId = newPds.processDefinitionId; // version of the created pd

            // Here the connection is released inside the try, not in a finally. Success and
            // failure each release it on their own path.
            svcs.dbAdapter.releaseConnection(dbConn);
            dbConn = null;
        }
        catch (Exception ex)
        {
            try
            {
                // The flag is set only after beginTransaction succeeds. A failed getConnection
                // therefore never reaches rollbackTransaction on a null connection.
                if (rollback)
                    dbConn.rollbackTransaction();
                if (dbConn != null)
                    svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(0, "createProcDefVersionFromProcDef: " + db);
            }

            ServerOperationFailed sof = new ServerOperationFailed(10422, ex);
            dLog.prn(0, "createProcDefVersionFromProcDef: " + sof.getMessage());
            throw sof;
        }

        return processDefinitionId;
    }

}
