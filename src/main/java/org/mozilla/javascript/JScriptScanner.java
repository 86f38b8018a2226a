/*
 * Parses a JavaScript expression and rewrites its tree back into expression text in which
 * arithmetic and comparisons over decimal operands become calls such as DecimalAdd or
 * DecimalCompare. parse builds the tree and hands it to toStringExpr, which recurses over the
 * nodes and, before rendering each one, asks checkDecimal whether that node is decimal.
 * checkDecimal in turn uses checkFunction and checkVariable to look calls up among the registered
 * functions and property paths up among the registered variables. These throw on unknown variables
 * or a wrong argument count, so validation errors surface from rendering. The decimalOpt flag
 * widens what counts as decimal.
 */
package org.mozilla.javascript;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.io.StringReader;
import java.util.Vector;

public class JScriptScanner {

    /**
     * When true, integer, float and long typed values and numeric literals also count as decimal,
     * not only decimal types.
     */
    private boolean decimalOpt = false;
    /**
     * Registered JSFunction entries; when null, every call is treated as unregistered and never
     * rejected for its argument count.
     */
    private Vector functions = null;
    /**
     * DataItemRef entries that property paths must match; when null, any path containing the UDA
     * prefix is rejected.
     */
    private Vector variables = null;

    public JScriptScanner() throws Exception {
    }

    public JScriptScanner(Vector functions, Vector variables) throws Exception {
        this.functions = functions;
        this.variables = variables;
    }

    /**
     * Must be set before parse, since checkDecimal reads it on every node during rendering.
     */
    public void setDeciamlOpt(boolean decimalOpt) {
        this.decimalOpt = decimalOpt;
    }

    /**
     * The name becomes the token stream's source name, with lines counted from 1; level is passed
     * down and incremented at each nested rendering, and the result is the rendering of the tree
     * root.
     */
    public String parse(String source, String name, int level) throws Exception {
        StringReader in = new StringReader(source);
        TokenStream ts = new TokenStream(in, null, name, 1);
        new Context();
        String parsedString = "";
        Context.enter();
        IRFactory nf = new IRFactory(ts, null);
        Parser p = new Parser(nf);
        Node parsetree = (Node)p.parse(ts);
        parsedString = toStringExpr(parsetree, level);
        return parsedString;
    }

    public static String getRepresentation(String source, String name) throws Exception {
        int startIdx = source.indexOf("/*");
        int endIdx = source.indexOf("*/");
        if (startIdx != -1 && endIdx != -1) {
            return source.substring(startIdx + 2, endIdx);
        } else {
            return source;
        }
    }

    /**
     * Treats the first child of a call node as the callee, rendered to text, and counts each later
     * child as an argument, so f(a, b) yields name f and cnt 2. The first registered function with
     * that name and a non-null parameter list decides: a matching count returns it, any other
     * count throws, and no match returns null.
     */
    private JSFunction checkFunction(Node nodeTree, int level) throws Exception {
        String name = null;
        boolean init = true;
        // number of arguments following the function name
        int cnt = 0;
        for (Node cursor = nodeTree.getFirstChild(),n; cursor != null; cursor  = cursor.getNext()) {
            n = cursor;
            // use the node stored in property 5 when present
            if(cursor.getType() == TokenStream.FUNCTION) {
                Node p = (Node)cursor.getProp(Node.FUNCTION_PROP);
                if (p != null) {
                    n = p;
                }
            }
            if (init) {
                name = toStringExpr(n, level+1);
                init = false;
            }
            else {
                cnt++;
            }
        }
        if (name == null || name.trim().equals(""))
            throw new Exception("Can not find function");
        // check with functions registered
        if (functions != null) {
            int i = 0;
            for (i = 0; i < functions.size(); i++) {
                JSFunction function = (JSFunction)functions.elementAt(i);
                if (function.getName().equals(name) && function.getParameters() != null) {
                    if (function.getParameters().size() == cnt) {
                        return function;
                    } else {
                        throw new Exception("The function "+name+" does not have correct parameters ");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the dotted path of a GETPROP node from the first child's text plus a dot, then each
     * later child's text; obj with property p gives obj.p. Paths without the UDA prefix are not
     * variables and return null; otherwise the path must equal the prefix plus a registered item's
     * sanitized name, or an exception names the missing attribute.
     */
    private DataItemRef checkVariable(Node nodeTree, int level) throws Exception {
        StringBuffer sbuf = new StringBuffer();
        boolean init = true;
        for (Node cursor = nodeTree.getFirstChild(),n; cursor != null; cursor  = cursor.getNext()) {
            n = cursor;
            if (init) {
                sbuf.append(toStringExpr(n, level+1));
                sbuf.append(".");
                init = false;
            }
            else
            {
                String param = toStringExpr(n, level+1);
                // toStringExpr renders string nodes in quotes, so the first and last characters
                // are dropped to get the bare property name.
                if (param.startsWith("\"")) {
                    param = param.substring(1);
                    param = param.substring(0,param.length()-1);
                    sbuf.append(param);
                }
                else
                    sbuf.append(param);
            }
        }
        if (sbuf.toString().indexOf(ExprBuilderConstants.UDA_PREFIX) < 0)
            return null;
        // variables
        if (variables != null) {
            int i = 0;
            for (i = 0; i < variables.size(); i++) {
                DataItemRef dataItem = (DataItemRef) variables.elementAt(i);
                String udaName = ExprBuilderConstants.UDA_PREFIX + UdaNameSanitizer.getSanitizedString(dataItem.getName());
                if (udaName.equals(sbuf.toString())) return dataItem;
            }
            // The loop ends without returning only when nothing matched, so the message shows the
            // path with the prefix length cut off.
            if(i == variables.size())
                throw new Exception("Template does not contain User Defined Attribute : "+sbuf.toString().substring(ExprBuilderConstants.UDA_PREFIX.length()) + ", please check the expression.");
        }
        else
            throw new Exception("Template does not contain User Defined Attribute : "+sbuf.toString().substring(ExprBuilderConstants.UDA_PREFIX.length()) + ", please check the expression.");
        return null;
    }

    /**
     * Decides bottom-up whether a node yields a decimal value. Calls and property paths are judged
     * by their registered type, and checkFunction and checkVariable may throw while looking them
     * up; unregistered ones are not decimal. Numeric literals count only with decimalOpt.
     */
    private boolean checkDecimal(Node nodeTree, int level) throws Exception {
        boolean status = false;
        // string constants are never decimal
        if (nodeTree.getType() == TokenStream.STRING)    return false;
        if (nodeTree.getType() == TokenStream.CALL) {
            JSFunction func = null;
            func = checkFunction(nodeTree, level);
            if (func == null) return false;
            String type = func.getType();
            if (decimalOpt) {
                if (type.indexOf("Integer") >= 0 || type.indexOf("Float") >= 0 || type.indexOf("Long") >= 0 || type.indexOf("Decimal") >= 0)
                    return true;
            }
            else {
                if (type.indexOf("Decimal") >= 0)
                    return true;
            }
            return false;
        }
        else if (nodeTree.getType() == TokenStream.GETPROP) {
            DataItemRef data = null;
            data = checkVariable(nodeTree, level);
            if (data == null)    return false;
            String type = data.getType();
            if (decimalOpt) {
                if (type.equalsIgnoreCase("BIGDECIMAL") || type.equalsIgnoreCase("INTEGER") || type.equalsIgnoreCase("FLOAT") || type.equalsIgnoreCase("LONG"))
                    return true;
            }
            else {
                if (type.equalsIgnoreCase("BIGDECIMAL")) return true;
            }
            return false;
        }
        else if (nodeTree.getType() == TokenStream.NUMBER) {
            if (decimalOpt)    return true;
            else return false;
        }
        // A node without children is not decimal, and children after the second are not examined.
        // With decimalOpt off, amt + 1 is not decimal even if amt is BIGDECIMAL, because the
        // literal fails; with decimalOpt on it is.
        Node left = nodeTree.getFirstChild(), n;
        if (left != null) {
            n = left;
            // both the left and the right child
            // should be decimal to get validated
            if(left.getType() == TokenStream.FUNCTION) {
                Node p = (Node)left.getProp(Node.FUNCTION_PROP);
                if (p != null) {
                    n = p;
                }
            }
            status = checkDecimal(n, level);
            if (status == false) return false;
            Node right = left.getNext();
            if (right != null) {
                n = right;
                if(right.getType() == TokenStream.FUNCTION) {
                    Node p = (Node)right.getProp(Node.FUNCTION_PROP);
                    if (p != null) {
                        n = p;
                    }
                }
                status = checkDecimal(n, level);
            }
        }
        return status;
    }

    /**
     * Maps a comparison operation to its source symbol; any other operation yields ?.
     */
    private String getRELOPString(Node mytree) {
        int operation = mytree.getOperation();
        String op = "?";
        if ( operation == TokenStream.GT) {
            op = ">";
        }
        else if ( operation == TokenStream.GE) {
            op = ">=";
        }
        else if ( operation == TokenStream.LE) {
            op = "<=";
        }
        else if ( operation == TokenStream.LT) {
            op = "<";
        }
        else if ( operation == TokenStream.NE) {
            op = "!=";
        }
        else if ( operation == TokenStream.EQ) {
            op = "==";
        }
        return op;
    }

    /**
     * Replaces each character in escapeChars with the sequence at the same index in
     * escapeSequenceChars, always handling whichever listed character occurs earliest in the
     * remaining text. For example, a match of escapeChars[4] at index 1 of a three-character
     * string adds the first character plus escapeSequenceChars[4] to result, and the scan
     * continues on the last character.
     */
    private String convertEscapeChar(String input) {
    String remaining = input; // work copy of the input
    String result = ""; // the result to be returned

    // 102400 is the sentinel for no listed character found; during a scan it holds the earliest
    // match index so far.
    int minIndex = 100*1024; // initial index of minimum index>0
    
    int escapeChars[] =    {0x0a, 0x09, 0x08, 0x0d, 0x22, 0x5c }; 
    String escapeSequenceChars[] = { "\\n", "\\t", "\\b", "\\r", "\\\"", "\\\\" }; 
    
    int fi = 0; // index of value within escapeChars that has the minIndex
    int i, j; // loop counters
    
    // find the first of the six 'special characters' within remaining string
    // and what position within that array it occurs

    fi = 0; // index of value within escapeChars that has the minIndex
    for (j = 0; j < escapeChars.length; j++) {
        i = remaining.indexOf(escapeChars[j]);
        if ( i >= 0 )
        if ( minIndex > i ) {
            minIndex = i;
            fi = j;
        }
    }        

    // construct the result and find the next 'special characters'
    
    while    ( minIndex != (100*1024) ) {
        // add portion of remaining without the special character plus escape sequence character
        result += remaining.substring(0, minIndex) + escapeSequenceChars[fi];
            
        // if special character appears at end of remaining, done
        if ( minIndex+1 < remaining.length() ) {
        // else, set remaining to text following the escape sequence and search for another
                remaining = remaining.substring(minIndex+1);
        // Resetting the sentinel before rescanning the shorter text is needed, or matches at or
        // beyond the old index would be ignored.
        minIndex = 100*1024;
        
        fi = 0; // index of value within escapeChars that has the minIndex
        for (j = 0; j < escapeChars.length; j++) {
            i = remaining.indexOf(escapeChars[j]);
            if ( i >= 0 )
            if ( minIndex > i ) {
                minIndex = i;
                fi = j;
            }
        }        
      }
      else {
         // A listed character in last position leaves nothing to scan, so clearing remaining and
         // restoring the sentinel ends the loop.
         remaining = "";
         minIndex = (100*1024);
      }
    }

    // add the remainder -- if any -- to the result
    result += remaining;
    
    return (result);
    }

    /**
     * Renders a node back to expression text, recursing into children. checkDecimal runs first on
     * every node, so validation exceptions propagate from here, and its answer selects a Decimal
     * function for comparisons and for +, -, * and /. Leaf and statement nodes return directly;
     * operators, calls and property paths fall through to the child loop below.
     */
    private String toStringExpr(Node mytree, int level) throws Exception {
        StringBuffer out = new StringBuffer();
        String op = "?";
        boolean init = true;
        boolean initParam = true;
        boolean decimal = false;
        boolean prop = false;
        boolean testdecimal = false;
        String uop = null;
        String func = "";
        String lop = "";
        testdecimal = checkDecimal(mytree, level);
        // dispatch on the parser node type
        if (mytree.getType() == TokenStream.RELOP || mytree.getType() == TokenStream.EQOP) {
            op = getRELOPString(mytree);
            lop = op;
            // The comparison symbol is kept in lop so it can be passed as a quoted argument of
            // DecimalCompare.
            if (testdecimal) {
                func = "DecimalCompare";
                decimal = true;
                op = "@";
            }
        }
        else if (mytree.getType() == TokenStream.OR ) {
            // Logical operators and % always stay infix and are never turned into Decimal calls.
            op = "||";
        }
        else if (mytree.getType() == TokenStream.AND ) {
            op = "&&";
        }
        else if (mytree.getType() == TokenStream.ADD ) {
            op = "+";
            if (testdecimal) {
                func = "DecimalAdd";
                decimal = true;
                op = "@";
            }
        }
        else if (mytree.getType() == TokenStream.MUL ) {
            op = "*";
            if (testdecimal) {
                func = "DecimalMultiply";
                decimal = true;
                op = "@";
            }
        }
        else if (mytree.getType() == TokenStream.DIV ) {
            op = "/";
            if (testdecimal) {
                func = "DecimalDivide";
                decimal = true;
                op = "@";
            }
        }
        else if (mytree.getType() == TokenStream.SUB ) {
            op = "-";
            if (testdecimal) {
                func = "DecimalSubtract";
                decimal = true;
                op = "@";
            }
        }
        else if (mytree.getType() == TokenStream.MOD ) {
            op = "%";
        }
        else if (mytree.getType() == TokenStream.UNARYOP) {
            // Negation returns ! plus the rendered operand, with no parentheses added.
            if (mytree.getOperation() == TokenStream.NOT) {
                mytree = mytree.getFirstChild();
                return "!" + toStringExpr(mytree, level + 1);
            }
            else {
                int unary = mytree.getOperation();
                if (unary == TokenStream.ADD) {
                    op = "+";
                    uop = op;
                    // A decimal unary operator becomes a two-argument call with 0 first, so -x
                    // renders as (DecimalSubtract(0,x)).
                    if (testdecimal) {
                        func = "DecimalAdd";
                        decimal = true;
                        op = "@";
                    }
                }
                else if (unary == TokenStream.SUB) {
                    op = "-";
                    uop = op;
                    if (testdecimal) {
                        func = "DecimalSubtract";
                        decimal = true;
                        op = "@";
                    }
                }
            }
        }
        else if (mytree.getType() == TokenStream.CALL) {
            // Calls use the @ mode of the child loop; the result of checkFunction is not used
            // here, only its exception matters.
            op = "@";
            checkFunction(mytree, level);
        }
        else if (mytree.getType() == TokenStream.GETPROP) {
            op = "@";
            // prop switches the loop to dotted form, so obj.p renders as (obj.p) with the property
            // name unquoted.
            prop = true;
            checkVariable(mytree, level);
        }
        else if (mytree.getType() == TokenStream.VAR) {
            // A declaration renders its first child's first child, then a newline, then the
            // following sibling statement at the same level.
            Node varTree = mytree.getFirstChild().getFirstChild();
            out.append(toStringExpr(varTree, level+1) + "\n");
            return out.append(toStringExpr(mytree.getNext(), level)).toString();
        }
        else if (mytree.getType() == TokenStream.FUNCTION) {
            // The FUNCTION node itself produces no text; rendering continues with its next
            // sibling.
            mytree = mytree.getNext();
            return toStringExpr(mytree, level+1);
        }
        else if (mytree.getType() == TokenStream.SCRIPT) {
            mytree = mytree.getFirstChild();
            return toStringExpr(mytree, level+1);
        }
        else if (mytree.getType() == TokenStream.SCRIPT || mytree.getType() == TokenStream.EXPRSTMT) {
            if (mytree.getNext() != null) {
                throw new Exception("Multiple statements are not allowed");
            }
            mytree = mytree.getFirstChild();
            return toStringExpr(mytree, level+1);
        }
        else if ( mytree.getType() == TokenStream.STRING) {
           String myStrConst = mytree.getString();
           
           // Escaping before quoting keeps embedded quotes and backslashes from ending the literal
           // early.
           myStrConst = convertEscapeChar(myStrConst);
           
           return("\"" + myStrConst + "\"");
        }
        else if ( mytree.getType() == TokenStream.BINDNAME) {
           return(mytree.getString());
        }
        else if ( mytree.getType() == TokenStream.SETNAME) {
            // Assignments render as (lhs=rhs) from the first two children.
            return("(" + toStringExpr(mytree.getFirstChild(), level+1) + "=" + toStringExpr(mytree.getFirstChild().getNext(), level+1) + ")");
        }
        else if ( mytree.getType() == TokenStream.NAME) {
           return(mytree.getString());
        }
        else if ( mytree.getType() == TokenStream.SETPROP) {
            return("(" + toStringExpr(mytree.getFirstChild(), level+1) + "=" + toStringExpr(mytree.getFirstChild().getNext(), level+1) + ")");
        }
        else if ( mytree.getType() == TokenStream.PRIMARY) {
            // Other PRIMARY operations match neither test and fall through to the child loop.
            if ( mytree.getOperation() == TokenStream.FALSE ) {
                return ("false");
            }
            else
            {
            if ( mytree.getOperation() == TokenStream.TRUE ) {
                return ("true");
            }
            }
        }
        else {
            try {
                // A null string also falls through to the child loop; an exception from getString
                // means the node is read as a number instead.
                if (mytree.getString() != null)
                {
                    return mytree.getString();
                }
            } catch (Exception e) {
                try {
                    double dnum = mytree.getDouble();
                    // Whole values print without a fraction, so 3.0 becomes 3 and 2.5 stays 2.5;
                    // values beyond int range fail the comparison and print as doubles.
                    int inum = (int) dnum;
                    if (inum == dnum)
                        return String.valueOf(inum);
                    else
                        return String.valueOf(dnum);
                } catch (Exception ee) {
                    // A node with neither a string nor a number renders as new.
                    return("new");
                }
            }
        }
        // Every node reaching here is wrapped in one outer pair of parentheses.
        out.append("(");
        for (Node cursor = mytree.getFirstChild(),n ; cursor != null ; cursor = cursor.getNext()) {
            n = cursor;
            if(cursor.getType() == TokenStream.FUNCTION) {
                Node p = (Node)cursor.getProp(Node.FUNCTION_PROP);
                if (p != null) {
                    n = p;
                }
            }
            // In @ mode the first child becomes the callee or object text, or for decimal nodes
            // the function name followed by that same child as first argument; otherwise it is the
            // left operand, with any unary sign in front.
            if (init) {
                if (op.equals("@")) {
                    if (decimal)    out.append(func);
                    else {
                        out.append(toStringExpr(n, level+1));
                    }
                    if (!prop)    out.append("(");
                    else    out.append(".");
                     // 0, supplies the missing left operand of a unary decimal operation.
                     if (uop != null)    {
                        out.append("0,");
                    }
                    if (decimal) {
                        out.append(toStringExpr(n, level+1));
                        // The operator travels as the second argument, so a > b becomes
                        // (DecimalCompare(a,">",b)).
                        if (func.equals("DecimalCompare"))    out.append(",\""+lop+"\"");
                    }
                }
                else {
                    if (uop == null)    out.append(toStringExpr(n, level+1));
                    else    out.append(uop + toStringExpr(n, level+1));
                }
                init = false;
            }
            else {
                if (op.equals("@")) {
                    // The first argument of a call or the name after a dot follows the opener
                    // directly; decimal calls already hold one argument, so they always need the
                    // comma.
                    if (initParam && !decimal)    initParam = false;
                    else    out.append(",");
                }
                else    out.append(op);
                String param = toStringExpr(n, level+1);
                // Property names come back quoted from the STRING branch and are unquoted here.
                if (op.equals("@") && prop && param.startsWith("\"")) {
                    param = param.substring(1);
                    param = param.substring(0,param.length()-1);
                    out.append(param);
                }
                else    out.append(param);
            }
        }
        // Calls and decimal operations close their argument list; property paths never opened one.
        if (op.equals("@") && !prop)    out.append(")");
        out.append(")");
        return out.toString();
    }
}
