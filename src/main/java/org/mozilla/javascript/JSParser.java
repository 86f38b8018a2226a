/*
 * Wraps Rhino parsing: initContext builds a standard scope inside a context it enters and exits,
 * and getParseTree enters a context and feeds the reader through the token stream, IR factory and
 * parser.
 */
package org.mozilla.javascript;

import java.io.StringReader;

public class JSParser {
    
    private Context initialContext = null;
    private Scriptable sharedScope = null;

    public void initContext () {
        initialContext = Context.enter();
        sharedScope = initialContext.initStandardObjects(null);
        Context.exit();
    }
    
    /**
     * A failure to enter the context is only printed, so parsing still runs; parse failures are
     * printed and rethrown.
     */
    public Node getParseTree(StringReader reader, String triggerName) throws Exception {    
        new Context();
        try {
            Context.enter();
        } catch (Exception e) {
            System.out.println("Exception in creating context : " + e);
            e.printStackTrace();
        }
        Node parsetree = null;
        try {
            TokenStream ts = new TokenStream(reader,null,triggerName,1);
            IRFactory nf = new IRFactory(ts,null);
            Parser p = new Parser(nf);
            parsetree = (Node)p.parse(ts);
        } catch (Exception e) {
            System.out.println("Exception in parsing : " + e);
            e.printStackTrace();
            throw e;
        }
        return parsetree;
    }
}
