/*
 * Static factory that builds a BPMSession by constructing BPMSessionImpl from a user name,
 * password and properties.
 */
package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.model.bpmcore.BPMSessionImpl;
import com.belnonex.iflow.model.util.ModelException;

import java.util.Properties;

public class BPMBase {

	public static BPMSession getSession(
        String userName,
		String password,
		Properties props) throws ModelException {
		return new BPMSessionImpl(userName,password,props);
	}
}
