package com.belnonex.iflow.common.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Enumeration;
import java.util.ResourceBundle;

import org.junit.Test;

public class ExceptionMessagesTest {

	@Test
	public void messageComesFromTheCatalogWithItsParameters() {
		assertTrue(ErrorMessage.errorCodeExists(ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION));
		String template = ErrorMessage.getErrorString(10002);
		assertTrue(template.contains("<$0>"));

		ServerOperationFailed sof = new ServerOperationFailed(10002, "4711");
		assertEquals(template.replace("<$0>", "4711"), sof.getMessage());

		DmsOperationFailed dms = new DmsOperationFailed(10002, new java.io.IOException("disk full"), "4711");
		assertTrue(dms.getMessage().startsWith(template.replace("<$0>", "4711")));
		assertTrue(dms.getMessage().endsWith("{disk full}"));

		// wrapping keeps code, parameters and text
		ServerOperationFailed wrapped = new ServerOperationFailed(dms);
		assertEquals(10002, wrapped.getErrorCode());
		assertEquals(dms.getMessage(), wrapped.getMessage());

		// a parameter the text does not place is appended
		PrivateDataException pde = new PrivateDataException(10431, "ActivityTimer");
		assertEquals(ErrorMessage.getErrorString(10431) + " (ActivityTimer)", pde.getMessage());

		WFServerException wse = new WFServerException(new RuntimeException("gone"), 10300, "Iterator.getNextBatch");
		assertTrue(wse.getMessage().contains("Iterator.getNextBatch"));
		assertTrue(wse.getMessage().contains("gone"));
	}

	@Test
	public void everyCatalogKeyIsAnErrorNumber() {
		ResourceBundle rb = ResourceBundle.getBundle("ErrorMessage");
		for (Enumeration keys = rb.getKeys(); keys.hasMoreElements();) {
			String k = (String) keys.nextElement();
			assertEquals(k, Integer.toString(Integer.parseInt(k)));
		}
	}
}
