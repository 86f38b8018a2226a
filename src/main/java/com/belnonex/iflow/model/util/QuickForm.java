package com.belnonex.iflow.model.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * A form template parsed into operations. The template is text with special tags of the form
 * {{Keyword parameter}}, for example {{Field Amount}}, {{Xml Order}} or {{Js a + b}}. Text
 * between tags becomes an HTMLSTRING operation holding the text; each tag becomes the operation
 * of its keyword (compared without regard to case) holding the rest of the tag as parameter. A
 * tag with an unknown keyword is kept as text.
 */
public class QuickForm {

    private static final String TAG_START = "{{";
    private static final String TAG_END = "}}";

    /** Keywords in opcode order: KEYWORDS[i] is the keyword of opcode i + 2. */
    private static final String[] KEYWORDS = {
        "Field", "Input", "ProcessPanel", "AttachmentPanel", "DefaultUdas", "Hidden",
        "WorkItemHeader", "Calendar", "Xml", "Js", "JsXml", "HtmlControl", "TemplateStart",
        "TemplateEnd"
    };

    public QuickFormOperation[] opList;

    private String name;

    /**
     * Reads the whole template and parses it.
     *
     * @param name names the form in error messages
     * @param template the template text
     * @exception ModelException 19508 when a tag is not closed
     */
    public QuickForm(String name, Reader template) throws IOException, ModelException {
        this.name = name;
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[4096];
        int n;
        while ((n = template.read(buf)) > 0)
            sb.append(buf, 0, n);
        opList = parse(sb.toString());
    }

    private QuickFormOperation[] parse(String text) throws ModelException {
        Vector ops = new Vector();
        int pos = 0;
        while (pos < text.length()) {
            int start = text.indexOf(TAG_START, pos);
            if (start < 0) {
                ops.addElement(new QuickFormOperation(QuickFormOperation.HTMLSTRING, text.substring(pos)));
                break;
            }
            if (start > pos)
                ops.addElement(new QuickFormOperation(QuickFormOperation.HTMLSTRING, text.substring(pos, start)));
            int end = text.indexOf(TAG_END, start + TAG_START.length());
            if (end < 0) {
                ModelException me = new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
                me.setParam(0, "QuickForm " + name + ": unclosed tag at " + start);
                throw me;
            }
            String tag = text.substring(start + TAG_START.length(), end);
            ops.addElement(tagOperation(tag, text.substring(start, end + TAG_END.length())));
            pos = end + TAG_END.length();
        }
        QuickFormOperation[] result = new QuickFormOperation[ops.size()];
        ops.copyInto(result);
        return result;
    }

    private static QuickFormOperation tagOperation(String tag, String whole) throws ModelException {
        String body = tag.trim();
        int space = 0;
        while (space < body.length() && !Character.isWhitespace(body.charAt(space)))
            space++;
        String keyword = body.substring(0, space);
        for (int i = 0; i < KEYWORDS.length; i++) {
            if (KEYWORDS[i].equalsIgnoreCase(keyword))
                return new QuickFormOperation(i + 2, body.substring(space));
        }
        return new QuickFormOperation(QuickFormOperation.HTMLSTRING, whole);
    }

    /**
     * Writes the text with the HTML special characters escaped; null writes nothing.
     */
    public static void writeHtml(Writer out, String text) throws IOException {
        if (text == null)
            return;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': out.write("&lt;"); break;
            case '>': out.write("&gt;"); break;
            case '&': out.write("&amp;"); break;
            case '"': out.write("&quot;"); break;
            default: out.write(c);
            }
        }
    }
}
