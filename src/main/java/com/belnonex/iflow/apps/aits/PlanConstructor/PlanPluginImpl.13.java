package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;
import java.util.Stack;

/**
 * Per-API results are kept in arrays indexed by API number, so every id passed to the dump methods
 * must be below 370.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener {
	private WFSession wfSession;
	private int passCnt = 0;
	private int failCnt = 0;
	private int passCntE = 0;
	private int failCntE = 0;
	private boolean[] totAPI = new boolean[370];
	private boolean[] totPass = new boolean[370];
	private boolean[] totFail = new boolean[370];
	private boolean[] totPassE = new boolean[370];
	private boolean[] totFailE = new boolean[370];
	private int[] totValExePass = new int[370];
	private int[] totValExeFail = new int[370];
	private int[] apiCount = new int[370];
	private int[] apiCountE = new int[370];
	private int[] apiCountEF = new int[370];

	private PlanLog log;
	private Stack stck = new Stack();

	public void logOut() {
		try {
			//Initialize the counters to zero
			passCnt = 0;
			failCnt = 0;
			passCntE = 0;
			failCntE = 0;
			dumpCheckpoint(22);
			dumpAPIName(313);
			wfSession.logOut();
			// Reached only if wfSession.logOut() returned without throwing; otherwise the catch
			// blocks report the API instead.
			dumpAPISetValidate(313, true);
			dumpCheckpoint(14);
			dumpAPIName(328);
			//Close the log file
			log.closeLogFile();
			dumpAPISetValidate(328, true);
			//Count the number of indexes in the totAPI[] which are "TRUE"
			int counter = 0;

			//Going through totAPI[] to count the number of API's called
			for (int i = 0; i < totAPI.length; i++) {
				// The counts are rebuilt from the flags on every call, which is why the counters
				// are zeroed first.
				if (totAPI[i]) {
					counter++;
				}
			}
			//Going through totPass[] to count the number of API's passed
			for (int i = 0; i < totPass.length; i++) {
				if (totPass[i]) {
					passCnt++;
				}
			}

			//Going through totFail[] to count the number of API's failed
			for (int i = 0; i < totFail.length; i++) {
				if (totFail[i]) {
					failCnt++;
				}
			}

			//Going through totPassE[] to count the number of Exceptions passed
			for (int i = 0; i < totPassE.length; i++) {
				if (totPassE[i]) {
					passCntE++;
				}
			}

			//Going through totFailE[] to count the number of Exceptions failed
			for (int i = 0; i < totFailE.length; i++) {
				if (totFailE[i]) {
					failCntE++;
				}
			}

			// From here on, passCntE holds plain passes plus passes with exceptions, while
			// failCntE still counts only exception failures.
			passCntE = passCntE + passCnt; // Add the number of passed APIs to the number of APIs passed with exceptions.

			//Method to print the content of Counters
			dumpCheckpoint(13);
			dumpSummary(apiCount, apiCountE, apiCountEF, totValExePass, totValExeFail);

			//cleaning up stack
			stck.removeAllElements();
		} catch (ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for (int i = 0; i <= (len - i); i++) {
				// Ids come off the stack newest first, so the first one popped is reported as
				// failed and the rest as validated.
				cApi = (Integer) stck.pop();
				//unwinding...
				if (i == 0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpIflowException(me);
		} catch (Exception e) {
			int cApi = 0;
			int len = stck.size();
			for (int i = 0; i <= (len - i); i++) {
				cApi = (Integer) stck.pop();
				//unwinding
				if (i == 0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpUserException(e);
		}
	}
}
