/*
 * Starts the email (SMTP) adapter as a stand-alone program whose first argument is a configuration
 * directory path. main points logging at a log file beside that path, loads SystemEnvironment from
 * it, checks the operating system and SMTP settings, and builds the adapter through
 * TransportFactory. It then retries the dispatcher start until it succeeds, runs the transport and
 * logs a ready message. The static EmailAdapterImpl.SMTPAdapterReady flag controls the retry loop,
 * and the catch blocks choose between logging only and ErrorMessage.errorExit.
 */
package com.belnonex.iflow.notificationadapters.emailadapter;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.EmailOperationFailed;
import com.belnonex.iflow.notificationadapters.emailadapter.impl.EmailAdapterImpl;
import com.belnonex.iflow.notificationadapters.emailadapter.impl.TransportFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 *  
 *  
 *  The main class which starts up the email adapter.
 *  @see EmailAdapterImpl
 *
 */
public class EmailAdapterBootstrap {
	
	public static void main(String args[])
	{
		// set DebugLog instance
		DebugLog dLog = new DebugLog("EmailAdapterBootStrap");
		// set up adapter name
		String EMAIL_ADAPTER = "EmailAdapter";
		// verify existence of application configuration directory.
		if(args.length < 1)
		{
			// Without a path argument nothing below can find its configuration, so startup is
			// stopped here through ErrorMessage.
			System.out.println("Required startup parameter pointing to configuration file directory missing.");
			ErrorMessage.shutdown();
		}
		// set up DebugLog-specific output-settings
		//  => write to specified log-file
		String tmpLogName = null; // for potential error message
		try {
			// The log file sits next to the configuration path, not inside it: with args[0] =
			// "/opt/iflow/conf" the file is "/opt/iflow/SMTPAdapter.log".
			File tmpLogFile = new File(
					new File (
							new File(args[0])
								.getCanonicalPath())
							.getParent(),
					"SMTPAdapter.log"
			);
			// Set before setOutput so that a failure there can name the path; if getCanonicalPath
			// fails first, it is still null in the message.
			tmpLogName = tmpLogFile.getCanonicalPath(); // for potential error message
			dLog.setOutput(tmpLogName, false);
		} catch (IOException io) { // error setting up log-file
			try {
				// Falls back to a bare file name, resolved against the working directory; if that
				// also fails the process exits.
				dLog.prn(DebugLog.ERR,ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, tmpLogName, io);
				dLog.setOutput(
						"SMTPAdapter.log",
						false
				);
			} catch (IOException ioe) {
				ErrorMessage.errorExit(ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, "SMTPAdapter.log", ioe);
			}
		}

		try {
			// read environment variables
			Env.sysEnv = new SystemEnvironment(args[0]);
			Env.errorMessage = new ErrorMessage();
			// test existence of messagefile for SMTPAdapter
			File errMsg= new File (
					SystemEnvironment.vSMTPAdapterErrorMessageFilePath
			);
			// A missing adapter error-message file ends startup before anything else is checked.
			if ( !errMsg.exists() ) {
				ErrorMessage.errorExit(ErrorMessage.EMAILADAPTER_INITIALIZATION_FAILED, "ErrorMessageFile="+
						SystemEnvironment.vSMTPAdapterErrorMessageFilePath);
			}
			// set debug flag
			DebugLog.LOGActive = SystemEnvironment.vSMTPAdapterDebug;
			// set debug level
			DebugLog.setOutputLevel(SystemEnvironment.vDebugLevel);
			// set up DebugLog-specific output-settings
			//  => write to specified debug file
			dLog.setOutput(
					SystemEnvironment.vSMTPAdapterDebugFile,
					SystemEnvironment.vTWFServerLogFileRecycle
			);
			// write a blank line in case the file was reused
			dLog.prn(DebugLog.AUDIT, " ");
			// generate starter message
			dLog.prn( DebugLog.AUDIT, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_STARTED,
					SystemEnvironment.vSMTPAdapterName );

			// check operating system
			String osName = System.getProperty("os.name");
			// check valid environment
			if ( !osName.equals("Windows NT")
					&& !osName.equals("AIX")
					&& !osName.equals("Linux")
					&& !osName.equals("Solaris")
					&& !osName.equals("HP-UX")
					&& !osName.equals("SunOS")
					&& !osName.equals("Windows 2000")
					&& !osName.equals("Windows XP")
					&& !osName.equals("Windows 2003")
			) {
				// The os.name value must match one entry exactly, so a value such as "Windows 10"
				// is rejected; the catch for EmailOperationFailed only logs, so main then returns
				// without starting the adapter.
				throw new EmailOperationFailed(
						ErrorMessage.EMAILADAPTER_INITIALIZATION_FAILED,
						osName + " operating environment not supported");
			}

			// test if the email address is configured
			boolean validAddr = false;
			if (SystemEnvironment.vTWFServerEmailAddress == null) {
			} else {
				// An address counts as valid only if "@" is neither first nor last: "a@b" passes
				// (index 1 < 2), while "@b" and "a@" fail.
				int atLoc = SystemEnvironment.vTWFServerEmailAddress.indexOf("@");
				if (atLoc > 0 && atLoc < SystemEnvironment.vTWFServerEmailAddress.length()-1 ) {
					validAddr = true;
				}
			}
			// A bad address is only logged; startup goes on.
			if (!validAddr) {
				dLog.prn(DebugLog.ERR, ErrorMessage.EMAIL_ADDRESS_INVALID,
						"TWFServerEmailAddress=" + SystemEnvironment.vTWFServerEmailAddress);
			}
			// adapter configuration check. log the settings if any one is not configured correctly.
			if ( SystemEnvironment.vSMTPAdapterHost.equals("") ||
					SystemEnvironment.vSMTPAdapterName.equals("") ||
					SystemEnvironment.vSMTPServerHost.equals("") ||
					SystemEnvironment.vSMTPServerPort.equals("")) {
				// Empty SMTP settings are logged with their values, but the adapter is still
				// created below.
				dLog.prn(DebugLog.ERR, ErrorMessage.ADAPTER_PARAMETERS_INVALID, "SMTPAdapter");
				dLog.prn(DebugLog.ERR, " -> SMTPAdapterHost=" + SystemEnvironment.vSMTPAdapterHost );
				dLog.prn(DebugLog.ERR, " -> SMTPAdapterName=" + SystemEnvironment.vSMTPAdapterName );
				dLog.prn(DebugLog.ERR, " -> SMTPServerHost=" + SystemEnvironment.vSMTPServerHost );
				dLog.prn(DebugLog.ERR, " -> SMTPServerPort=" + SystemEnvironment.vSMTPServerPort );
				if( SystemEnvironment.vSMTPAdapterName == null ||
					SystemEnvironment.vSMTPAdapterName.trim().equals("") ) {
					dLog.prn(DebugLog.ERR, ErrorMessage.EMAIL_SMS_REQUESTS_IGNORED, EMAIL_ADAPTER);
				}
				else {
					dLog.prn(DebugLog.ERR, ErrorMessage.EMAIL_SMS_REQUESTS_IGNORED, SystemEnvironment.vSMTPAdapterName);
				}
			}
			// adapter information
			dLog.prn(DebugLog.AUDIT, ErrorMessage.SMTP_SMS_SERVER_HOST,SystemEnvironment.vSMTPServerHost);
			// create the SMTPAdapter
			EmailAdapterImpl emailAdapter =
				TransportFactory.createEmailAdapter(
						SystemEnvironment.vSMTPAdapterName,
						args[0]);
			/*
			 * Try starting the email dispatcher until it succeeds.
			 */
            while (EmailAdapterImpl.SMTPAdapterReady == false)
            {
            	// log the polling interval (minutes)
            	dLog.prn(DebugLog.ERR,ErrorMessage.SMTP_CONNECTION_EXCEPTION,
					""+SystemEnvironment.vSMTPPollingInterval);
                try
                {
	                try
					{
						// Each attempt, including the first, waits the polling interval in
						// minutes: an interval of 5 sleeps 300000 ms. An interrupt only shortens
						// the wait.
						Thread.sleep (60000 * SystemEnvironment.vSMTPPollingInterval);
					}
	                catch (InterruptedException ite)
	                {
					}
					  // start the dispatcher
	                emailAdapter.startEmailDispatcher();
                }
                catch ( IOException ioe )
                {
                	// Only IOException leads to another wait and retry; any other exception from
                	// startEmailDispatcher reaches the outer catch blocks.
                	dLog.prn(DebugLog.ERR, "startEmailDispatcher: " + ioe);
                	continue;
                }
                // Set only after a successful start, which ends the loop.
                EmailAdapterImpl.SMTPAdapterReady = true;
            }
			// make the object "run" (i.e., call it's run-method)
			TransportFactory.run();

			// ------ write info to debug-log ---------
			EmailOperationFailed sof = new EmailOperationFailed(ErrorMessage.ADAPTER_READY);
			// Parameters 0 to 5 fill the ADAPTER_READY message; parameter 4 uses the configured
			// transport type as an index into transportTypes.
			sof.setParam(0,"SMTPAdapter");
			sof.setParam(1,SystemEnvironment.vSMTPAdapterName);
			sof.setParam(2,SystemEnvironment.vVersion);
			sof.setParam(3,SystemEnvironment.vBuild);
			sof.setParam(4,
					SystemEnvironment.transportTypes[SystemEnvironment.vTWFTransportType]);
			sof.setParam(5,new Date().toString());
			dLog.prn(DebugLog.AUDIT, sof.getMessage());
		} catch(FileNotFoundException e) {
			// Caught before IOException because FileNotFoundException is a subclass and would
			// otherwise be handled there.
			ErrorMessage.errorExit(ErrorMessage.IFLOW_PARAMETER_FILE_ERROR, e);
		} catch(IOException io) {
			dLog.prn(DebugLog.ERR, ErrorMessage.IO_ERROR_WRITING_LOG_FILE,
					SystemEnvironment.vSMTPAdapterDebugFile);
			ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW,io);
		} catch(EmailOperationFailed e) {
			// Unlike the other failures, this one is logged without errorExit, so main simply
			// returns.
			dLog.prn(DebugLog.ERR, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_FAILED,
					SystemEnvironment.vSMTPAdapterName);
			if( SystemEnvironment.vSMTPAdapterName == null ||
				SystemEnvironment.vSMTPAdapterName.trim().equals("") ) {
				dLog.prn(DebugLog.ERR, ErrorMessage.EMAIL_SMS_REQUESTS_IGNORED, EMAIL_ADAPTER);
			}
			else {
				dLog.prn(DebugLog.ERR, ErrorMessage.EMAIL_SMS_REQUESTS_IGNORED, SystemEnvironment.vSMTPAdapterName);
			}
		} catch(Exception e) {
			if( SystemEnvironment.vSMTPAdapterName == null ||
				SystemEnvironment.vSMTPAdapterName.trim().equals("") ) {
				dLog.prn(DebugLog.ERR, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_FAILED, EMAIL_ADAPTER);
			}
			else {
				dLog.prn(DebugLog.ERR, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_FAILED,
						SystemEnvironment.vSMTPAdapterName);
			}
			// Any other failure, including runtime exceptions from the steps above, ends the
			// process after logging which adapter failed.
			ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW,e);
		}
	}
}
