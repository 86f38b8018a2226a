/*
 * Turns index-aligned vectors of arrow names and condition expressions into a JavaScript
 * if/else-if chain, and reads such a script back into those vectors. Each branch calls noOp with
 * the marker, the arrow name and the condition text, then sets the __condition process attribute
 * to that arrow. A final else chooses the last arrow with condition "dummy". getParseTree parses a
 * script and walks the tree collecting the noOp arguments. The modify, add and remove methods
 * parse an existing script, edit the vectors and regenerate the script. All public methods share
 * the static vectors and result array under the class lock.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.StringReader;
import java.util.Vector;

import org.mozilla.javascript.JSParser;
import org.mozilla.javascript.Node;

/**
 * This class is a helper for complex (multi-arrows with conditions from one output-port) condition handling.
 * Generating scripts for complex conditions,
 * Getting parse trees,
 * And checking and modifying complex conditions operations are performed in this helper.
 */
public class ComplexConditionHelper {
    /**
     * Passed as noOp's first argument to tag the calls this helper writes; only calls carrying it
     * are collected when parsing.
     */
    private static final String COMPLEX_CONDITION_MARKER = "complexCondition";
    private static final String NO_OP_FUNCTION = "noOp";
    /**
     * Process attribute that each branch sets to the name of its chosen arrow.
     */
    private static final String CONDATTRIBUTE = "__condition";
    /**
    * Condition value recorded for the final else branch (the default arrow);
    * conditions with this value are not turned into if branches.
    */
    private static final String DUMMY = "dummy";
    /**
     * Static vectors reused across calls; getParseTree empties and refills them in place.
     */
    private static Vector actionConditions = new Vector();
    private static Vector actionParams = new Vector();
    /**
     * Slot 0 holds arrow names and slot 1 holds conditions. The same array is returned by every
     * getParseTree call, so an earlier result changes when a later call runs.
     */
    private static Vector[] resultVec = new Vector[2];
    
    
    /**
     * Needs at least one arrow, because the default branch uses lastElement; an empty arrow vector
     * makes that throw, which surfaces as ModelException. For arrows [A, B, D] and conditions
     * [x>1, y<2, dummy] it emits "if (x>1) … else if (y<2) … else{…D}".
     */
    public static synchronized String generateComplexConditionScripts(Vector actionParams, Vector actionCond) throws Exception {
    
        Log.println(Log.LEVEL2, "ComplexConditionHelper.generateComplexConditionScripts()");
        actionConditions = actionCond;
        resultVec[0] = actionParams;
        resultVec[1] = actionConditions;
        String scripts = new String();
        
        try {
            StringBuffer strBuf = new StringBuffer();
            int vectSize = actionConditions.size();
            
            for (int i=0;i<vectSize;i++) {
              String actCond = (String)actionConditions.elementAt(i);
              // Every condition other than dummy becomes a branch, and only the first branch has
              // no else prefix.
              if (actCond==null || !actCond.equals(DUMMY)) {
                  if (strBuf.length()>0) strBuf.append("else ");
                  strBuf.append("if (");
                  strBuf.append((String)actionConditions.elementAt(i));
                  strBuf.append(")\n");
                  strBuf.append("{\n\t\n\t");
                  strBuf.append(NO_OP_FUNCTION);
                  strBuf.append("(\"");
                  strBuf.append(COMPLEX_CONDITION_MARKER);
                  strBuf.append("\", ");
                  // The arrow name and condition are written as noOp arguments so
                  // processTwoParameterNoOps can read them back as strings. Conditions are
                  // recovered from this argument, not from the if expression.
                  JSConversions.quote4JS(strBuf, ((String)actionParams.elementAt(i)));
                  strBuf.append(", ");
                  JSConversions.quote4JS(strBuf, ((String)actionConditions.elementAt(i)));
                  strBuf .append(");\n");
                  strBuf.append("\tsetProcessAttribute(\"");
                  strBuf.append(CONDATTRIBUTE);
                  strBuf.append("\", \"string\",");
                  JSConversions.quote4JS(strBuf, ((String)actionParams.elementAt(i)));
                  strBuf.append(");\n");
                  strBuf.append("}\n");
              }
            }
            //The final else branch selects the last (default) arrow
            //when none of the above if conditions are true.
            if (strBuf.length()>0) strBuf.append("else");
            // When every condition is dummy, strBuf is still empty here, so the script is just
            // this bare block.
            strBuf.append("{\n\t");
            strBuf.append(NO_OP_FUNCTION);
            strBuf.append("(\"");
            strBuf.append(COMPLEX_CONDITION_MARKER);
            strBuf.append("\", ");
            JSConversions.quote4JS(strBuf, (String)actionParams.lastElement());
            strBuf.append(", ");
            strBuf.append("\"");
            strBuf.append(DUMMY);
            strBuf.append("\"");
            strBuf.append(");\n");
            strBuf.append("\tsetProcessAttribute(\"");
            strBuf.append(CONDATTRIBUTE);
            strBuf.append("\",\"string\",");
            JSConversions.quote4JS(strBuf, (String)actionParams.lastElement());
            strBuf.append(");\n");
            strBuf.append("}\n");
            
            // The parse that follows clears the static vectors, including the caller's condition
            // vector held in actionConditions, and refills them from this script.
            scripts = strBuf.toString();
            
            //parse the generated script; this refills the arrow and condition vectors
            getParseTree(scripts);
            
        } catch (Exception e) {
            Log.println(Log.LEVEL0, ErrorMessage.GENERATE_SCRIPT_FAILED);
            // Any failure, from a bad vector element to a parse error, is rethrown as the same
            // GENERATE_SCRIPT_FAILED code.
            throw new ModelException(ErrorMessage.GENERATE_SCRIPT_FAILED, e);
        }
        return scripts;
    }

    
    
    /**
     * Uses a parser loaded through Util's URL class loader in a web container, and a directly
     * constructed one otherwise. initContext must run before getParseTree.
     */
    public static synchronized Vector[] getParseTree(String jsScript) throws Exception {

        try {
            StringReader strReader = new StringReader(jsScript);

            JSParser parser = null;
            
            if (WFSessionImpl.RUN_IN_WEB_CONTAINER) {
                parser = (JSParser)Util.getClassFromURLClassLoader(jsScript,
                    "org.mozilla.javascript.JSParser").newInstance();
            } else {
                parser = new JSParser();
            }
            
            parser.initContext();
            Node node = parser.getParseTree(strReader, COMPLEX_CONDITION_MARKER);
            // Clearing before the walk keeps entries from an earlier parse out of this result.
            actionParams.removeAllElements();
            actionConditions.removeAllElements();
            resultVec[0] = actionParams;
            resultVec[1] = actionConditions;

            // The collected arrows and conditions line up by index, each pair taken from the same
            // noOp call.
            getComplexConditions(node, resultVec);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.println(Log.LEVEL0, "Caught Exception in getParseTree().");
            throw new ModelException(ErrorMessage.PARSE_SCRIPT_FAILED, e);
        }

        return resultVec;
    }


    private static Vector[] getComplexConditions(Node node, Vector[] results) {
        return processTwoParameterNoOps(node, results, COMPLEX_CONDITION_MARKER);
    }


    /**
     * Depth-first over every child, recursing into matched nodes as well. Under a call node the
     * first child is the function name and the next one is the first argument. When that argument
     * equals the marker, the following two arguments are the arrow and the condition.
     */
    private static Vector[] processTwoParameterNoOps(Node node, Vector[] res, String marker) {
        Node cursor = null;
        for (cursor = node.getFirstChild(); cursor != null; cursor = cursor.getNext()) {
            //search the NoOp call node first
            if (isNoOpFunctionNode(cursor)) {
                //check the marker in the parameter
                Node child = cursor.getFirstChild().getNext();
                if (child.getString().compareTo(marker) == 0) {
                    //get the two more parameters
                    res[0].addElement(child.getNext().getString());//first parameter is arrow name
                    res[1].addElement(child.getNext().getNext().getString());//second parameter is condition
                }
            }
            processTwoParameterNoOps(cursor, res, marker);
        }
        return res;
    }


    /**
     * True for any node whose first child is a name node spelled noOp, which is how a call to noOp
     * appears in the tree.
     */
    private static boolean isNoOpFunctionNode(Node cursor) {
        Node firstChild = cursor.getFirstChild();
        String funcName = null;

        // 44 is the parser's token type for a name node
        if (firstChild != null && firstChild.getType() == 44) {
            funcName = firstChild.getString();
            if (funcName != null && funcName.compareTo(NO_OP_FUNCTION) == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Renames every arrow equal to oldName, the default arrow included, and leaves conditions
     * untouched.
     */
    public static synchronized String modifyComplexConditionScript(String oldName, String newName, String script) throws Exception {
        String scripts = "";
        try {
            Vector[] conds = getParseTree(script);
            Vector vec = conds[0];
            for (int j=0;j<vec.size();j++) {
                String value = (String)vec.elementAt(j);
                if (value.equals(oldName)) {
                    vec.setElementAt(newName,j);
                }
            }
            conds[0] = vec;
            
            // These are the same static vectors getParseTree just filled, so the assignment does
            // not change which objects are used.
            actionParams = conds[0];
            actionConditions = conds[1];
            
            scripts = generateComplexConditionScripts(actionParams, actionConditions);
        } catch (Exception e) { 
            Log.println(Log.LEVEL0, "ComplexConditionHelper.modifyComplexConditionScript()");
            throw new ModelException(ErrorMessage.GENERATE_SCRIPT_FAILED, e);
        }
        
        return scripts;
    }
    
    /**
     * Trace for arrows [A, D] and conditions [c, dummy]: the vectors become [A, D, N, D] and [c,
     * dummy, false]. Generation skips index 1 because its condition is dummy, writes "else if
     * (false)" for N and ends with D. The reparse yields [A, N, D] and [c, false, dummy].
     */
    public static synchronized String addComplexCondition(String arrowName, String script) throws Exception {
        String scripts = "";
      try {
          Vector[] conds = getParseTree(script);

          actionParams = conds[0];
          actionConditions = conds[1];
          Object defaultArrow = actionParams.lastElement();
          actionParams.addElement(arrowName);
          actionParams.addElement(defaultArrow);
          // The new arrow starts with a condition that never holds, so flow still reaches the
          // default until the condition is edited.
          actionConditions.addElement("false");
          scripts = generateComplexConditionScripts(actionParams, actionConditions);
      } catch (Exception e) {
        Log.println(Log.LEVEL0, "ComplexConditionHelper.addComplexCondition()");
        throw new ModelException(ErrorMessage.GENERATE_SCRIPT_FAILED, e);
      }
      return scripts;
  }
  
  /**
   * Removes each arrow with this name together with the condition at the same index, so the two
   * vectors stay aligned for regeneration.
   */
  public static synchronized String removeComplexCondition(String arrowName, String script) throws Exception {
      String scripts = "";
      try {
          Vector[] conds = getParseTree(script);
          Vector arrows = conds[0];
          Vector conditions = conds[1];
          for (int j=0;j<arrows.size();j++) {
              String value = (String)arrows.elementAt(j);
              if (value.equals(arrowName)) {
                  arrows.removeElementAt(j);
                  // The guard keeps the condition removal within bounds when the condition vector
                  // is shorter than the arrow vector.
                  if (j < conditions.size()){
                      conditions.removeElementAt(j);
                  }
              }
          }
          actionParams = arrows;
          actionConditions = conditions;
          
          scripts = generateComplexConditionScripts(actionParams, actionConditions);
      } catch (Exception e) {
          Log.println(Log.LEVEL0, "ComplexConditionHelper.modifyComplexConditionScript()");
          throw new ModelException(ErrorMessage.GENERATE_SCRIPT_FAILED, e);
      }
      
      return scripts;
  }
    
}
