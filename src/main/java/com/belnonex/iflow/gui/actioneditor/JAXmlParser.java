/*
 * Loads the root element of the JavaActionDef.xml configuration through DataSourceConfParser and
 * caches it in a static field. Every later call, for any session, returns the element read on the
 * first successful call.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JAXmlParser implements Serializable {

  private static Element javaActionElement = null;

  public static Element getJavaActionDOM(WFSession wfSession) throws ModelException {
    Log.println(2, "JAXmlParser.getJavaActionDOM");
    try {
      if (javaActionElement != null)
        return javaActionElement;

      Document doc = DataSourceConfParser.getXmlConfigFileDocument(wfSession, "JavaActionDef.xml");
      javaActionElement = doc.getDocumentElement();
    }
    catch (Exception ex) {
      Log.println(0, "getJavaActionDOM: " + ex);
      // The failure is logged and rethrown as a ModelException; the cache stays null, so the next
      // call tries to load again.
      throw new ModelException(ErrorMessage.JAVAACTION_XML_PARSING_FAILED, ex);
    }

    return javaActionElement;
  }

}
