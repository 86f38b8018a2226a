/*
 * Validates and holds a single quick-form operation: an integer opcode from the named constants 1
 * to 15, plus an optional string parameter. Both constructors check the opcode with isValidOpcode
 * before assigning anything and throw ModelException for an out-of-range value, so a constructed
 * object starts with an opcode in range.
 */
package com.belnonex.iflow.model.util;
import com.belnonex.iflow.common.ErrorMessage;

public class QuickFormOperation {

    public QuickFormOperation(int opcode, String paramValue)
        throws ModelException {
        if(!isValidOpcode(opcode)) {
            throw new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
        } else {
            this.opCode = opcode;
            this.paramValue = paramValue;
            return;
        }
    }

    /**
     * This form leaves paramValue at its default of null.
     */
    public QuickFormOperation(int opcode)
        throws ModelException {
        if(!isValidOpcode(opcode)) {
            throw new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
        } else {
            this.opCode = opcode;
            return;
        }
    }

    private boolean isValidOpcode(int code) {
        // The range is inclusive from 1 through 0xf (15), matching LOWEST_OPCODE and
        // GREATEST_OPCODE, so 0 and 16 both fail.
        return code >= 1 && code <= 0xf;
    }

    private static final int LOWEST_OPCODE = 1;
    private static final int GREATEST_OPCODE = 15;
    public static final int HTMLSTRING = 1;
    public static final int FIELD = 2;
    public static final int INPUT = 3;
    public static final int PROCESSPANEL = 4;
    public static final int ATTACHMENTPANEL = 5;
    public static final int DEFAULTUDAS = 6;
    public static final int HIDDEN = 7;
    public static final int WORKITEMHEADER = 8;
    public static final int CALENDAR = 9;
    public static final int XML = 10;
    public static final int JS = 11;
    public static final int JSXML = 12;
    public static final int HTMLCONTROL = 13;
    public static final int TEMPLATESTART = 14;
    public static final int TEMPLATEEND = 15;
    /**
     * Both fields are public and non-final, so callers read them directly.
     */
    public int opCode;
    public String paramValue;
}
