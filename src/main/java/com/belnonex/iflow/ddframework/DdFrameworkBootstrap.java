/*
 * Starts the adapter process from the configuration directory passed as the first argument. It
 * first sends the debug log to a file beside that directory, then loads system settings and the
 * error message table. Next it moves logging to the configured debug file and rejects operating
 * systems not on a fixed list. Finally it creates and runs the framework through
 * DdFrameworkFactory and writes a ready audit line. Any failure after the temporary log is set up
 * ends in ErrorMessage.errorExit with an error message code.
 */
package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class DdFrameworkBootstrap {

    /**
     * Starts the DD framework adapter.
     *
     * @param sysparms the configuration file directory of the adapter
     */		
    public static void main(String sysparms[]) {
        DebugLog dLog = new DebugLog("DdFrameworkBootstrap");
        if (sysparms.length < 1) {
            System.out.println("Required startup parameter pointing to configuration file directory missing.");
            ErrorMessage.shutdown();
        }

        String tmpLogName = null;
        try {
            // The temporary log goes in the parent of the canonical configuration path: for
            // /opt/iflow/conf it becomes /opt/iflow/DDFrameWorkAdapter.log.
            File tmpLogFile = new File(new File(new File(sysparms[0]).getCanonicalPath()).getParent(), "DDFrameWorkAdapter.log");
            tmpLogName = tmpLogFile.getCanonicalPath();
            dLog.setOutput(tmpLogName, false);
        } catch (IOException io) {
            // If the path cannot be resolved, tmpLogName may still be null in the logged message,
            // and the log falls back to a relative file in the working directory.
            try {
                dLog.prn(DebugLog.ERR, ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, tmpLogName, io);
                dLog.setOutput("DDFrameWorkAdapter.log", false);
            } catch (IOException ioe) {
                ErrorMessage.errorExit(ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, "DDFrameWorkAdapter.log", ioe);
            }
        }

        try {
            // Assert: sysparms[0] is the path to the configuration file directory.
            Env.sysEnv = new SystemEnvironment(sysparms[0]);
            Env.errorMessage = new ErrorMessage();
            File FF = new File(Env.sysEnv.vDDAdapterErrorMessageFilePath);
            // Startup stops here unless the configured error message file exists.
            if (!FF.exists()) ErrorMessage.errorExit(ErrorMessage.DDFRAMEWORKADAPTER_INITIALIZATION_FAILED,"ErrorMessageFile=" + Env.sysEnv.vDDAdapterErrorMessageFilePath);
            // Debug switches and level are applied before output moves, so the configured log file
            // is written with the configured settings.
            DebugLog.LOGActive = Env.sysEnv.vDDAdapterDebug;
            DebugLog.setOutputLevel(Env.sysEnv.vDebugLevel);
            dLog.setOutput(Env.sysEnv.vDDAdapterDebugFile, Env.sysEnv.vTWFServerLogFileRecycle);
            dLog.prn(DebugLog.AUDIT, " ");
            dLog.prn(DebugLog.AUDIT, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_STARTED, Env.sysEnv.vTWFDDAdapterName);

            // Assert: The log directory exists, and ddf adapter can be started.
            String osName = System.getProperty("os.name");
            // The check uses exact string equality on os.name, so any name not listed, such as a
            // newer Windows release, throws and is handled by the generic catch below.
            if (   !osName.equals("Windows NT")     && !osName.equals("AIX")        && !osName.equals("Linux")
                && !osName.equals("Solaris")        && !osName.equals("HP-UX")      && !osName.equals("SunOS")
                && !osName.equals("Windows 2000")   && !osName.equals("Windows XP") && !osName.equals("Windows 2003")
                   )
                throw new DdfOperationFailed(ErrorMessage.DDFRAMEWORKADAPTER_INITIALIZATION_FAILED,osName + " operating environment not supported");
            
            // create the DD framework through the transport factory
            DdFrameworkFactory.createDdFramework();

            DdFrameworkFactory.run();

            // The exception object is never thrown; it only formats the ready message from
            // parameters 0 to 5.
            DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.ADAPTER_READY);
            sof.setParam(0,"DDFAdapter");
            sof.setParam(1,Env.sysEnv.vTWFDDAdapterName);
            sof.setParam(2,Env.sysEnv.vVersion);
            sof.setParam(3,Env.sysEnv.vBuild);
            // vTWFTransportType is used as an index into transportTypes to log the transport's
            // name.
            sof.setParam(4,Env.sysEnv.transportTypes[Env.sysEnv.vTWFTransportType]);
            sof.setParam(5,new Date().toString());
            dLog.prn(DebugLog.AUDIT,sof.getMessage());
        } catch (FileNotFoundException e) {
            ErrorMessage.errorExit(ErrorMessage.IFLOW_PARAMETER_FILE_ERROR,e);
        } catch (IOException io) {
            dLog.prn(DebugLog.ERR, ErrorMessage.IO_ERROR_WRITING_LOG_FILE,Env.sysEnv.vDDAdapterDebugFile);
            ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW,io);
        } catch (Exception e) {
            dLog.prn(DebugLog.ERR, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_FAILED,Env.sysEnv.vTWFDDAdapterName);
            ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW,e);
        };
    }
}
