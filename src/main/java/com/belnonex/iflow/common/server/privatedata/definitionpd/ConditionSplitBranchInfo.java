package com.belnonex.iflow.common.server.privatedata.definitionpd;

import java.io.Serializable;

/**
 * One branch of a condition split: the outgoing arrow it selects, the comparison operator code
 * (0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=) and the value the condition attribute is compared with.
 * The default branch is taken when no other branch matches.
 */
public class ConditionSplitBranchInfo implements Serializable {

    public String arrowLabel;
    public boolean isDefault;
    public int comparisionOperandValue;
    /** Kept as text in the XML form; the server reads it in the type of the condition attribute. */
    public Object comparisionValue;

    public ConditionSplitBranchInfo(){}

    public ConditionSplitBranchInfo(String arrowLabel, boolean isDefault, int comparisionOperandValue,
                                    Object comparisionValue){
        this.arrowLabel = arrowLabel;
        this.isDefault = isDefault;
        this.comparisionOperandValue = comparisionOperandValue;
        this.comparisionValue = comparisionValue;
    }
}
