package com.belnonex.iflow.common.server.privatedata.definitionpd;

import java.io.Serializable;

/**
 * One entry of a DataMapping: a source dataSet element copied to a target dataSet element.
 * fromSource/fromTarget tell in which direction the value flows (into the sub or chained process,
 * back out of it, or both).
 */
public class DataMappingElement implements Serializable {

    public String sourceDataSetElementName;
    public boolean fromSource;
    public String targetDataSetElementName;
    public boolean fromTarget;

    public DataMappingElement(){}

    public DataMappingElement(String sourceDataSetElementName, String targetDataSetElementName,
                              boolean fromSource, boolean fromTarget){
        this.sourceDataSetElementName = sourceDataSetElementName;
        this.targetDataSetElementName = targetDataSetElementName;
        this.fromSource = fromSource;
        this.fromTarget = fromTarget;
    }
}
