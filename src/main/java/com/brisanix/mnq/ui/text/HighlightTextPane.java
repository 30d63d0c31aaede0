/*
 * Shows IDL or Java source in colour and also collects log lines. Constructing the pane registers
 * named styles in its document. showIDL and showJava replace the whole text, then run regex passes
 * that set a style on every match: comments first, then numbers, then the keyword lists. Where
 * matches overlap, a later pass overwrites an earlier one. updateJava reruns the Java passes over
 * one range and is called by JavaDocumentListener after each edit. The print, append and appendln
 * methods write plain or styled text, and the appending ones that call checkSize cut from the
 * front to keep the document under a size cap.
 */
package com.brisanix.mnq.ui.text;

import com.brisanix.mnq.plugin.ILog;
import com.brisanix.mnq.tool.idl.IdlFile;

import java.awt.Color;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Text pane that colours IDL or Java source with successive regex passes and also serves as a log
 * sink through output. The styles it uses are registered by name in its document when it is made.
 */
public class HighlightTextPane extends JTextPane implements ILog {

	/**
	 * Every caught failure in this class is reported here at SEVERE with only the exception
	 * message, and none is rethrown, so callers never see an error.
	 */
	private static final Logger LOG = Logger.getLogger(HighlightTextPane.class.getName());

    public IdlFile fn = null;

	/**
	 * These word lists are shared by all instances and filled once by the static block. Entries
	 * are joined into regexes without escaping, so each one must be a plain word.
	 */
	private static List kwList = new Vector();
	private static List typeList = new Vector();
    private static List javaKwList = new Vector();

	/**
	 * This is the same document handed to the superclass: the styles are registered in it, and
	 * every helper reads and writes through it.
	 */
	private StyledDocument doc = null;

	static 
    {

        // IDL basic type names, coloured with the Types style after the keyword pass in showIDL.
        typeList.add("any");
        typeList.add("boolean");
        typeList.add("long");
        typeList.add("unsigned");
        typeList.add("char");
        typeList.add("short");
        typeList.add("float");
        typeList.add("octet");
        typeList.add("string");
        typeList.add("void");
        typeList.add("wchar");
        typeList.add("wstring");
        typeList.add("double");


		// IDL keywords for showIDL. Matching is case sensitive, so TRUE and FALSE match only in
		// capitals.
		kwList.add("abstract");
		kwList.add("exception");
		kwList.add("inout");
		kwList.add("provides");
		kwList.add("truncatable");
		kwList.add("attribute");
		kwList.add("emits");
		kwList.add("interface");
		kwList.add("public");
		kwList.add("typedef");
		kwList.add("enum");
		kwList.add("local");
		kwList.add("publishes");
		kwList.add("typeid");
		kwList.add("eventtype");
		kwList.add("raises");
		kwList.add("typeprefix");
		kwList.add("case");
		kwList.add("factory");
		kwList.add("module");
		kwList.add("readonly");
		kwList.add("FALSE");
		kwList.add("multiple");
		kwList.add("setraises");
		kwList.add("union");
		kwList.add("component");
		kwList.add("finder");
		kwList.add("native");
		kwList.add("sequence");
		kwList.add("uses");
		kwList.add("const");
		kwList.add("fixed");
		kwList.add("Object");
		kwList.add("ValueBase");
		kwList.add("consumes");
		kwList.add("valuetype");
		kwList.add("context");
		kwList.add("getraises");
		kwList.add("oneway");
		kwList.add("struct");
		kwList.add("custom");
		kwList.add("home");
		kwList.add("out");
		kwList.add("supports");
		kwList.add("default");
		kwList.add("import");
		kwList.add("primarykey");
		kwList.add("switch");
		kwList.add("in");
		kwList.add("private");
		kwList.add("TRUE");

        // Java keywords used by showJava and updateJava; showIDL does not consult this list.
        javaKwList.add("abstract");
        javaKwList.add("assert");
        javaKwList.add("boolean");
        javaKwList.add("break");
        javaKwList.add("byte");
        javaKwList.add("case");
        javaKwList.add("catch");
        javaKwList.add("char");
        javaKwList.add("class");
        javaKwList.add("const");
        javaKwList.add("continue");
        javaKwList.add("default");
        javaKwList.add("do");
        javaKwList.add("double");
        javaKwList.add("else");
        javaKwList.add("extends");
        javaKwList.add("final");
        javaKwList.add("finally");
        javaKwList.add("float");
        javaKwList.add("for");
        javaKwList.add("goto");
        javaKwList.add("if");
        javaKwList.add("implements");
        javaKwList.add("import");
        javaKwList.add("instanceof");
        javaKwList.add("int");
        javaKwList.add("interface");
        javaKwList.add("long");
        javaKwList.add("native");
        javaKwList.add("new");
        javaKwList.add("null");
        javaKwList.add("package");
        javaKwList.add("private");
        javaKwList.add("protected");
        javaKwList.add("public");
        javaKwList.add("return");
        javaKwList.add("short");
        javaKwList.add("static");
        javaKwList.add("strictfp");
        javaKwList.add("super");
        javaKwList.add("switch");
        javaKwList.add("synchronized");
        javaKwList.add("this");
        javaKwList.add("throw");
        javaKwList.add("throws");
        javaKwList.add("transient");
        javaKwList.add("try");
        javaKwList.add("void");
        javaKwList.add("volatile");
        javaKwList.add("while");
	}

	/**
	 * Works on a new DefaultStyledDocument, as JTextPane's own constructor does.
	 */
	public HighlightTextPane() 
    {
		this(new DefaultStyledDocument());
	}

	/**
	 * Registers in doc the named styles that the show, update and append methods look up. Looking
	 * up any other name returns null.
	 */
    public HighlightTextPane(StyledDocument doc) {
        // The styles below have no parent, so each carries only the attributes set on it. The log
        // styles also fix a 12 point size, while the code styles keep the pane's size.
        super(doc);
		this.doc = doc;
        Style style = doc.addStyle("KeyWords", null);
        StyleConstants.setFontFamily(style, "SansSerif");
        StyleConstants.setForeground(style, Color.blue);

        Style styleC = doc.addStyle("Comments", null);
        StyleConstants.setFontFamily(styleC, "SansSerif");
        StyleConstants.setForeground(styleC, new Color(0, 200, 0));

        Style styleN = doc.addStyle("Numbers", null);
        StyleConstants.setFontFamily(styleN, "SansSerif");
        StyleConstants.setForeground(styleN,new Color(255, 128, 64));

        Style styleT = doc.addStyle("Types", null);
        StyleConstants.setFontFamily(styleT, "SansSerif");
        StyleConstants.setForeground(styleT,new Color(255, 0, 255));

        Style styleJ = doc.addStyle("NormalJava", null);
        StyleConstants.setFontFamily(styleJ, "SansSerif");
        StyleConstants.setForeground(styleJ,Color.BLACK);

        Style styleTitle = doc.addStyle("Title", null);
        StyleConstants.setFontFamily(styleTitle, "SansSerif");
        StyleConstants.setForeground(styleTitle, Color.magenta);
        StyleConstants.setFontSize(styleTitle, 12);


        Style styleIn = doc.addStyle("Input", null);
        StyleConstants.setFontFamily(styleIn, "SansSerif");
        StyleConstants.setForeground(styleIn, Color.blue);
        StyleConstants.setFontSize(styleIn, 12);


        Style styleOut = doc.addStyle("Output", null);
        StyleConstants.setFontFamily(styleOut, "SansSerif");
        StyleConstants.setForeground(styleOut, new Color(255, 128, 0));
        StyleConstants.setFontSize(styleOut, 12);

        Style styleEx = doc.addStyle("Exception", null);
        StyleConstants.setFontFamily(styleEx, "SansSerif");
        StyleConstants.setForeground(styleEx, Color.RED);
        StyleConstants.setFontSize(styleEx, 12);

        Style styleNormal = doc.addStyle("Normal", null);
        StyleConstants.setFontFamily(styleNormal, "SansSerif");
        StyleConstants.setForeground(styleNormal, Color.BLACK);
        StyleConstants.setFontSize(styleNormal, 12);

	}

    /**
     * Replaces the whole text with unstyled content, colours it in place across the full document,
     * then moves the caret to the start.
     */
    public void showIDL(String strText) {
        print(strText);
        // With DOTALL and MULTILINE, the line-comment branch stops at the first line end, while
        // the slash-star branch may span lines and stops at the nearest star-slash.
        highlightDoc("(//.*?$)|(/\\*.*?\\*/)", doc.getStyle("Comments"));
        // Only whole digit runs match: in x1 there is no word boundary before the 1, so nothing is
        // coloured, while 12.5 yields 12 and 5.
        highlightDoc("\\b\\d+\\b", doc.getStyle("Numbers"));

        Style style = doc.getStyle("KeyWords");
        for (int i = 0; i < kwList.size(); i++) {
            String k = (String) kwList.get(i);
            // Word boundaries keep interface from matching inside interfaces.
            String word = "\\b" + k + "\\b";
            highlightDoc(word, style);
        }

        Style style2 = doc.getStyle("Types");
        for (int i = 0; i < typeList.size(); i++) {
            String k = (String) typeList.get(i);
            String word = "\\b" + k + "\\b";
            highlightDoc(word, style2);
        }
        setCaretPosition(0);
    }


    /**
     * Inserts the text in NormalJava so uncoloured code carries explicit black styling, then runs
     * the comment, number and Java keyword passes.
     */
    public void showJava(String strText) {
        print(strText,doc.getStyle("NormalJava"));
        highlightDoc("(//.*?$)|(/\\*.*?\\*/)",doc.getStyle("Comments"));
        highlightDoc("\\b\\d+\\b",doc.getStyle("Numbers"));
        Style style = doc.getStyle("KeyWords");
        for(int i = 0; i<javaKwList.size(); i++) {
            String k = (String)javaKwList.get(i);
            String word = "\\b" + k + "\\b";
            highlightDoc(word,style);
        }     
        // The caret goes to the character before the marker line. If the marker is absent (-1) or
        // at 0, i becomes 1 and the caret lands at 0. If the marker is found at 120, the caret
        // goes to 119.
        int i = strText.indexOf("        // ------------------End----------------------");
        if(i<1){
            i = 1;
        }
        setCaretPosition(i-1);
        setCaretColor(Color.RED);
        getCaret().setVisible(true);
        // Applied after the text is inserted, because setTabs covers only the text present when it
        // is called.
        setTabs(this,25);
        requestFocus();
    }
    /**
     * Recolours only the range from p to p+l. The range is first reset to NormalJava, then the
     * comment, number and Java keyword passes run inside it. When isComm is set, a block comment
     * may start or end outside the range, so the range is widened first.
     */
    public void updateJava(int p,int l,boolean isComm) {
        int p1 = p;
        int p2 = p+l;
        try {
            if(isComm) {
                // widen the range to the enclosing block comment
                int offset=doc.getText(0,p1).lastIndexOf("/*");
                // The opener is the nearest one before p1; if there is none, the start stays at p.
                if(offset>=0)p1 = offset;
                // The search starts at p2, and the +2 includes the closing marker itself. For
                // example, p=40 and l=10 with an opener at 30 and a closer 5 characters past 50
                // gives the range 30 to 57.
                offset=doc.getText(p2,doc.getLength()-p2).indexOf("*/");
                if(offset>=0)p2 = offset+p2+2;
            }
        }catch(Exception ex) {
            // If a read fails, the range keeps the bounds set before the failure.
            LOG.severe(ex.getMessage());
        }
        int start = p1;
        int length = p2-p1;
        Style nj = doc.getStyle("NormalJava");
        // Passing false merges NormalJava into the range, clearing earlier colours, so a word that
        // is no longer a keyword turns black again.
        doc.setCharacterAttributes(start,length, nj, false);

        highlightDoc("(//.*?$)|(/\\*.*?\\*/)",doc.getStyle("Comments"),start,length);
        highlightDoc("\\b\\d+\\b",doc.getStyle("Numbers"),start,length);

        Style style = doc.getStyle("KeyWords");
        for(int i = 0; i<javaKwList.size(); i++) {
            String k = (String)javaKwList.get(i);
            String word = "\\b" + k + "\\b";
            highlightDoc(word,style,start,length);
        }
    }

    /**
     * Compiles the pattern on each call and sets the style on every match in the whole document
     * text. A bad pattern or a failed read is only logged.
     */
    private void highlightDoc(String pattern, Style style) {
        try {
            Pattern patter = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
            Matcher matcher = patter.matcher(doc.getText(0, doc.getLength()));
            while (matcher.find()) {
                doc.setCharacterAttributes(matcher.start(), matcher.end() - matcher.start(), style, false);
            }
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * Matches within the substring from start to start+length, then shifts each match by start
     * back to document positions. The substring edges count as text edges, so $ and word
     * boundaries also match there.
     */
    private void highlightDoc(String pattern, Style style,int start,int length) {
        try {
            Pattern patter = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
            Matcher matcher = patter.matcher(doc.getText(start, length));
            while (matcher.find()) {
                doc.setCharacterAttributes(start+matcher.start(), matcher.end() - matcher.start(), style, false);
            }
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * Replaces all content; null attributes give the inserted text no style of its own.
     */
    public void print(String strText) {
        try {
            doc.remove(0, doc.getLength());
            doc.insertString(0, strText, null);
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    public void print(String strText,Style style) {
        try {
            doc.remove(0, doc.getLength());
            doc.insertString(0, strText, style);
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * Adds text at the end without the size check, then moves the caret to the end so the view
     * follows.
     */
    public void append(String strText) {
        try {
            doc.insertString(doc.getLength(), strText, null);
            this.setCaretPosition(doc.getLength());
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * Both appendln methods lock the pane itself, so their trim-then-insert steps never overlap
     * with each other. This one adds the text plus a newline in the Normal style.
     */
    public synchronized void appendln(String strText) {
        try {
            checkSize();
            doc.insertString(doc.getLength(), strText + "\n", doc.getStyle("Normal"));
            this.setCaretPosition(doc.getLength());
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * The style is looked up by name, and an unknown name gives a null style.
     */
    public synchronized void appendln(String strText, String style) {
        try {
            checkSize();
            int off = doc.getLength();
            Style s = doc.getStyle(style);
            doc.insertString(off, strText + "\n", s);
            this.setCaretPosition(doc.getLength());
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * Replaces all content using a style looked up by name; a name that was not registered looks
     * up to null.
     */
    public void print(String strText, String style) {
        try {
            doc.remove(0, doc.getLength());
            Style s = doc.getStyle(style);
            doc.insertString(0, strText, s);
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * Trims like appendln but adds no newline and leaves the caret where it is.
     */
    public void append(String strText, String style) {
        try {
            checkSize();
            Style s = doc.getStyle(style);
            doc.insertString(doc.getLength(), strText, s);
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    // drops the oldest text once the document grows too large
    private void checkSize() {
        try {
            // Each loop drops the first 700,000 characters until at most 2,000,000 remain. For
            // example, 2,100,000 becomes 1,400,000 in one pass, while 3,000,000 takes two passes
            // and ends at 1,600,000. The cut ignores line breaks, so the first kept line may begin
            // mid-line.
            while (doc.getLength() > 2000000) {
                doc.remove(0, 700000);
            }
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    public void clear() {
        try {
            doc.remove(0, doc.getLength());
        } catch (Exception ex) {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * Builds ten stops at multiples of the argument, so 25 gives 25, 50 and so on up to 250. The
     * argument is used directly as TabStop position spacing, with no font measurement, so it is
     * not a character count.
     */
    public void setTabs(JTextPane textPane, int charactersPerTab)
    {
        TabStop tabs[] = new TabStop[10];
        for (int i = 0; i < tabs.length; i++)
        {
           int tab = (i + 1) * charactersPerTab;
           tabs[i] = new TabStop( tab );
        }
        TabSet tabSet = new TabSet(tabs);

        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setTabSet(attributes, tabSet);
        int length = textPane.getDocument().getLength();
        // The paragraph attributes are merged (false), so other paragraph settings are kept.
        textPane.getStyledDocument().setParagraphAttributes(0, length, attributes, false);
    }

    /**
     * Each output text becomes its own line in the Normal style and is subject to the size cap.
     */
    @Override
    public void output(String text) {
        appendln(text);
    }


}
