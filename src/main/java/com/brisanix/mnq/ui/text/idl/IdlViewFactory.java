/*
 * Syntax-colors IDL source in a Swing text component by giving each element a PlainView subclass
 * that paints a line one token at a time. create hands every element to IdlView. Its
 * drawUnselectedText clamps the requested range and passes it to scanParagraph. That loop
 * classifies the character at the current offset, picks a color from the container's client
 * properties or from a shared static word map, draws the token with Utilities.drawTabbedText, and
 * moves both the text offset and the x position past it. Multi-line comment state that crosses
 * lines is read from an attribute on the preceding element, while single-line comment state lasts
 * only for one scan; the static map is filled by the constructor, so a factory must exist before
 * any view paints.
 */
package com.brisanix.mnq.ui.text.idl;

import com.brisanix.mnq.ui.text.SegmentCache;
import com.brisanix.mnq.ui.text.SegmentExt;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Defines the View factory to use to render IDL source code in the editor.
 * Highlighting for IDL keywords, types and comments is defined in a custom
 * View implementation.
 */
public class IdlViewFactory implements ViewFactory {

   /**
    * The name of the IDL token type for keywords
    */
   public static final String KEYWORD = "keyword";

   /**
    * The name of the IDL token type for operators
    */
   public static final String OPERATOR = "operator";

   /**
    * The name of the IDL token type for types
    */
   public static final String TYPE = "type";

   /**
    * The name of the IDL token type for reserved words
    */
   public static final String RESERVED_WORD = "reserved_word";

   /**
    * Map of IDL special words to their token type
    */
   private static Map idlSpecialWordsMap;

   /**
    * Builds the shared word map; because the field is static, views from every factory read the
    * map built by the most recent construction.
    */
   public IdlViewFactory() {
      getIdlSpecialWordsMap();
   }

   /**
    * Every element gets its own IdlView; the factory passes itself in, but words are looked up
    * through the static map.
    */
   public View create(final Element elem) {
      return new IdlView(this, elem);
   }

   /**
    * Internal class that controls rendering behavior for text.
    */
   static class IdlView extends PlainView {
      // An instance of the ViewFactory
      private final IdlViewFactory factory;

      public IdlView(final IdlViewFactory fact, final Element element) {
         super(element);
         factory = fact;
      }

      /**
       * Clamps p1 to the document length so getText never reads past the end, then turns the range
       * into a length; e.g. p0 = 40 and p1 = 55 on a 50-character document scans 10 characters
       * from offset 40. The returned x is where drawing continues.
       */
      @Override
      protected int drawUnselectedText(final Graphics g, final int x, final int y, final int p0,
            final int p1) throws BadLocationException {
         return scanParagraph(g, x, y, p0, (p1 < getDocument().getLength() ? p1 : getDocument()
               .getLength())
               - p0);
      }

      /**
       * Looks at the element holding the character just before offset and returns true only when
       * it carries the MULTILINE_COMMENT attribute with itself as value; at offset 0 there is
       * nothing earlier, so the scan starts outside a comment.
       */
      private boolean isParagraphInComment(final int offset) {
         if (offset > 0) {
            final Element root = getDocument().getDefaultRootElement();
            // Check whether the previous paragraph is marked as
            // being inside a multi-line comment.
            final Element previousRow = root.getElement(root.getElementIndex(offset - 1));

            final AttributeSet as = previousRow.getAttributes();

            if (as.containsAttribute(IdlDocument.MULTILINE_COMMENT,
                  IdlDocument.MULTILINE_COMMENT)) {
               return true;
            }
         }

         return false;
      }

      /**
       * Scan paragraph for comment delimiters and set color accordingly.
       */
      private int scanParagraph(final Graphics g, int x, final int y,
            final int lineStartOffset, final int len) throws BadLocationException {
         // The shared segment holds the whole range and is used only to classify characters; it is
         // handed back to SegmentCache after the loop.
         final SegmentExt segment = SegmentCache.getSharedSegment();
         final JTextComponent container = (JTextComponent) getContainer();
         boolean inMultiLineComment = false;
         boolean inSingleLineComment = false;

         // Every index used below is relative to lineStartOffset, the start of this segment.
         getDocument().getText(lineStartOffset, len, segment);

         // Multi-line state is seeded from the preceding element, while single-line state starts
         // false because such a comment ends at the newline of its own line.
         inMultiLineComment = isParagraphInComment(lineStartOffset);

         String word;
         String tokenType;
         int wordLength;
         Color color;
         Segment lineBuffer;

         // Each branch advances tokenRelOffset by at least one character, so the loop ends after
         // at most segment.count passes.
         int tokenRelOffset = 0;

         while (tokenRelOffset < segment.count) {
            // Do a quick scan of the current paragraph.
            final char currentChar = segment.array[segment.offset + tokenRelOffset];

            // Identifiers, numbers, strings, char literals and operators are recognised only
            // outside both comment kinds; inside a comment their characters fall through to the
            // plain branch and take the comment color.
            if (Character.isJavaIdentifierStart(currentChar) && !inMultiLineComment
                  && !inSingleLineComment) {
               word = scanIdentifier(segment, tokenRelOffset);
               // A word missing from the map yields null, which getColorForTokenType turns into
               // the component foreground; e.g. "long" maps to TYPE and gets the type color, while
               // "foo" gets the foreground.
               tokenType = (String) idlSpecialWordsMap.get(word);
               wordLength = word.length();

               color = getColorForTokenType(tokenType);
               // getLineBuffer returns one reused Segment, so each getText overwrites the previous
               // token, and the token must be drawn before the next fetch.
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, wordLength, lineBuffer);

               g.setColor(color);

               // drawTabbedText returns the x just past the drawn text, and threading that value
               // through every branch lays the tokens side by side; the document offset is passed
               // for tab expansion.
               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += wordLength;

               continue;
            } else if (Character.isDigit(currentChar) && !inMultiLineComment && !inSingleLineComment) {
               // Only decimal digits are taken, so "3.14" is drawn as "3", then the operator ".",
               // then "14".
               word = scanNumericLiteral(segment, tokenRelOffset);
               wordLength = word.length();
               color = (Color) container.getClientProperty("ucs.numeric_literal_color");
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, wordLength, lineBuffer);

               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += wordLength;

               continue;
            } else if (currentChar == '"' && !inMultiLineComment && !inSingleLineComment) {
               // The returned length runs from the opening quote through the closing quote, or
               // stops before a newline or at the end of the range when the string is unclosed.
               wordLength = scanStringLiteral(segment, tokenRelOffset);
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, wordLength, lineBuffer);

               color = (Color) container.getClientProperty("ucs.string_literal_color");
               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += wordLength;

               continue;
            } else if (currentChar == '\'' && !inMultiLineComment && !inSingleLineComment) {
               // Char literals are measured the same way as strings, ending at the next unescaped
               // single quote.
               wordLength = scanCharLiteral(segment, tokenRelOffset);
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, wordLength, lineBuffer);

               color = (Color) container.getClientProperty("ucs.char_literal_color");
               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += wordLength;

               continue;
            } else if (isSingleLineCommentStart(segment, tokenRelOffset) && !inMultiLineComment) {
               wordLength = 2;
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, wordLength, lineBuffer);

               color = (Color) container.getClientProperty("ucs.single_line_color");
               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += wordLength;
               // Every character after the two slashes, up to the newline, goes through the plain
               // branch, which uses the single-line color while this flag is set.
               inSingleLineComment = true;

               continue;
            } else if (isSingleLineCommentEnd(segment, tokenRelOffset) && inSingleLineComment) {
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, 1, lineBuffer);

               color = (Color) container.getClientProperty("ucs.single_line_color");
               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += 1;
               inSingleLineComment = false;

               continue;
            } else if (isMultiLineCommentEnd(segment, tokenRelOffset) && inMultiLineComment) {
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, 2, lineBuffer);

               color = (Color) container.getClientProperty("ucs.multi_line_color");
               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += 2;
               inMultiLineComment = false;

               continue;
            } else if (isMultiLineCommentStart(segment, tokenRelOffset) && !inSingleLineComment) {
               wordLength = 2;
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, wordLength, lineBuffer);

               color = (Color) container.getClientProperty("ucs.multi_line_color");
               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += wordLength;
               inMultiLineComment = true;

               continue;
            } else if (isOperator(currentChar) && !inMultiLineComment && !inSingleLineComment) {
               color = (Color) container.getClientProperty("ucs.operator_color");
               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, 1, lineBuffer);

               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += 1;

               continue;
            } else {
               // Plain character: colored according to the current comment state.

               if (inMultiLineComment) {
                  color = (Color) container.getClientProperty("ucs.multi_line_color");
               } else if (inSingleLineComment) {
                  color = (Color) container.getClientProperty("ucs.single_line_color");
               } else {
                  // Outside comments a plain character is drawn black, unlike an unknown
                  // identifier, which uses the component foreground.
                  color = Color.BLACK;
               }

               lineBuffer = getLineBuffer();
               getDocument().getText(lineStartOffset + tokenRelOffset, 1, lineBuffer);

               g.setColor(color);

               x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, lineStartOffset
                     + tokenRelOffset);
               tokenRelOffset += 1;

               continue;
            }
         }

         // Released only after the loop has finished reading from the segment.
         SegmentCache.releaseSharedSegment(segment);

         return x;
      }

      /**
       * Compares by reference, which works because the map's values are these same String
       * constants. Only KEYWORD and TYPE get their own colors; any other value, including null for
       * an unknown word, falls back to the foreground.
       */
      private Color getColorForTokenType(final String tokenType) {
         final JTextComponent container = (JTextComponent) getContainer();

         if (tokenType == KEYWORD) {
            return (Color) container.getClientProperty("ucs.keyword_color");
         } else if (tokenType == TYPE) {
            return (Color) container.getClientProperty("ucs.type_color");
         }

         return container.getForeground();
      }

      /**
       * Needs the second character to lie inside the range; a '/' at the last index is no comment
       * start and is later drawn as an operator.
       */
      private boolean isSingleLineCommentStart(final SegmentExt segment, final int tokenRelOffset) {
         if (segment.charAt(tokenRelOffset) == '/'
               && (tokenRelOffset + 1 < segment.length() && segment.charAt(tokenRelOffset + 1) == '/')) {
            return true;
         }
         return false;
      }

      /**
       * Matches '\n' only; scanParagraph uses this test only while a single-line comment is open.
       */
      private boolean isSingleLineCommentEnd(final SegmentExt segment, final int tokenRelOffset) {
         if (segment.charAt(tokenRelOffset) == '\n') {
            return true;
         }
         return false;
      }

      /**
       * Counts characters from tokenRelOffset up to, but not including, the next newline, or up to
       * the end of the segment; e.g. "// hi\nx" from 0 gives 5.
       */
      private int scanSingleLineComment(final SegmentExt segment, final int tokenRelOffset) {
         int tokenRelOffsetEOL;
         for (tokenRelOffsetEOL = 0; tokenRelOffsetEOL < segment.length() - tokenRelOffset; tokenRelOffsetEOL++) {
            if (segment.charAt(tokenRelOffset + tokenRelOffsetEOL) == '\n') {
               break;
            }
         }

         return tokenRelOffsetEOL;
      }

      /**
       * Uses the same bounds rule as the single-line test, requiring '/' followed by '*' inside
       * the range.
       */
      private boolean isMultiLineCommentStart(final SegmentExt segment, final int tokenRelOffset) {
         if (segment.charAt(tokenRelOffset) == '/'
               && (tokenRelOffset + 1 < segment.length() && segment.charAt(tokenRelOffset + 1) == '*')) {
            return true;
         }
         return false;
      }

      private boolean isMultiLineCommentEnd(final SegmentExt segment, final int tokenRelOffset) {
         if (segment.charAt(tokenRelOffset) == '*'
               && (tokenRelOffset + 1 < segment.length() && segment.charAt(tokenRelOffset + 1) == '/')) {
            return true;
         }
         return false;
      }

      /**
       * Maps a document offset to the child of the root element that contains it.
       */
      private Element getRowAt(final int offset) {
         final Element root = getDocument().getDefaultRootElement();
         return root.getElement(root.getElementIndex(offset));
      }

      private int scanMultiLineComment(final SegmentExt segment, final int tokenRelOffset) {
         int tokenRelOffsetEOL;
         boolean maybeEnd = false;

         for (tokenRelOffsetEOL = 0; tokenRelOffsetEOL < segment.length() - tokenRelOffset; tokenRelOffsetEOL++) {
            final char ch = segment.charAt(tokenRelOffset + tokenRelOffsetEOL);

            // We have already seen a comment end
            if (maybeEnd && ch == '/') {
               tokenRelOffsetEOL++;
               break;
            } else {
               maybeEnd = false;
            }

            if (ch == '\n') {
               break;
            } else if (ch == '*') {
               maybeEnd = true;
            }
         }

         return tokenRelOffsetEOL;
      }

      /**
       * Starts at 1 to skip the opening quote. A backslash toggles escaped, so "\\" cancels itself
       * out, and any other character clears it; e.g. "a\"b", quotes included, scans as 6
       * characters because the middle quote is escaped. A quote at the last position returns 1.
       */
      private int scanStringLiteral(final SegmentExt segment, final int tokenRelOffset) {
         int tokenRelOffsetEOL;

         boolean escaped = false;

         for (tokenRelOffsetEOL = 1; tokenRelOffsetEOL < segment.length() - tokenRelOffset; tokenRelOffsetEOL++) {
            final char ch = segment.charAt(tokenRelOffset + tokenRelOffsetEOL);

            if (ch == '\\') {
               escaped = !escaped;
            } else if (ch == '\n') {
               // Unclosed string constant
               break;
            } else if (ch == '"' && !escaped) {
               tokenRelOffsetEOL++;
               break;
            } else if (escaped) {
               escaped = false;
            }
         }

         return tokenRelOffsetEOL;
      }

      /**
       * Follows the same escape rules as scanStringLiteral, with a single quote as the closer; 'x'
       * gives 3 and '\'' gives 4.
       */
      private int scanCharLiteral(final SegmentExt segment, final int tokenRelOffset) {
         int tokenRelOffsetEOL;

         boolean escaped = false;

         for (tokenRelOffsetEOL = 1; tokenRelOffsetEOL < segment.length() - tokenRelOffset; tokenRelOffsetEOL++) {
            final char ch = segment.charAt(tokenRelOffset + tokenRelOffsetEOL);

            if (ch == '\\') {
               escaped = !escaped;
            } else if (ch == '\n') {
               // Unclosed string constant
               break;
            } else if (ch == '\'' && !escaped) {
               tokenRelOffsetEOL++;
               break;
            } else if (escaped) {
               escaped = false;
            }
         }

         return tokenRelOffsetEOL;
      }

      /**
       * Copies the whole segment into a String on each call and returns the run of Java identifier
       * characters that starts at tokenRelOffset; e.g. "abc1+x" from 0 yields "abc1".
       * scanParagraph tests the same start condition first, so it does not receive the empty
       * result.
       */
      private String scanIdentifier(final Segment segment, final int tokenRelOffset) {
         final String buf = new String(segment.array, segment.offset, segment.count);
         int tokenRelOffsetEOL = 0;

         // Check for valid first char of an IDL identifier
         if (Character.isJavaIdentifierStart(buf.charAt(tokenRelOffset))) {
            tokenRelOffsetEOL = 1;
         } else {
            return "";
         }

         // Scan for end of word
         for (; tokenRelOffsetEOL < buf.length() - tokenRelOffset; tokenRelOffsetEOL++) {
            final char ch = buf.charAt(tokenRelOffset + tokenRelOffsetEOL);
            if (Character.isJavaIdentifierPart(buf.charAt(tokenRelOffset + tokenRelOffsetEOL))) {
               continue;
            } else {
               break;
            }
         }

         return buf.substring(tokenRelOffset, tokenRelOffset + tokenRelOffsetEOL);
      }

      /**
       * Returns the run of digits from tokenRelOffset, at least one because the caller checked the
       * first character; e.g. "42u" gives "42".
       */
      private String scanNumericLiteral(final Segment segment, final int tokenRelOffset) {
         final String buf = new String(segment.array, segment.offset, segment.count);
         int tokenRelOffsetEOL;

         for (tokenRelOffsetEOL = 0; tokenRelOffsetEOL < buf.length() - tokenRelOffset; tokenRelOffsetEOL++) {
            final char ch = buf.charAt(tokenRelOffset + tokenRelOffsetEOL);
            if (!Character.isDigit(buf.charAt(tokenRelOffset + tokenRelOffsetEOL))) {
               break;
            }
         }

         return buf.substring(tokenRelOffset, tokenRelOffset + tokenRelOffsetEOL);
      }

      /**
       * Fourteen characters count as operators; parentheses, braces, brackets, commas, semicolons
       * and colons are not in the set and are drawn as plain text.
       */
      private boolean isOperator(final char ch) {
         if (ch == '-' || ch == '+' || ch == '*' || ch == '/' || ch == '<' || ch == '>' || ch == '!'
               || ch == '~' || ch == '%' || ch == '^' || ch == '&' || ch == '|' || ch == '='
               || ch == '.') {
            return true;
         }

         return false;
      }
   }

   /**
    * Get list of words that should be treated differently from normal text.
    */
   public static Map getIdlSpecialWordsMap() {
      // Each call replaces the static map with a new one, so every later lookup from any view
      // reads the new map.
      idlSpecialWordsMap = new HashMap();

      // Conventional IDL keywords
      idlSpecialWordsMap.put("abstract", KEYWORD);
      // Words are matched case-sensitively, so "TRUE" and "FALSE" are listed in upper case and
      // "true" is not matched.
      idlSpecialWordsMap.put("exception", KEYWORD);
      idlSpecialWordsMap.put("inout", KEYWORD);
      idlSpecialWordsMap.put("provides", KEYWORD);
      idlSpecialWordsMap.put("truncatable", KEYWORD);
      idlSpecialWordsMap.put("attribute", KEYWORD);
      idlSpecialWordsMap.put("emits", KEYWORD);
      idlSpecialWordsMap.put("interface", KEYWORD);
      idlSpecialWordsMap.put("public", KEYWORD);
      idlSpecialWordsMap.put("typedef", KEYWORD);
      idlSpecialWordsMap.put("enum", KEYWORD);
      idlSpecialWordsMap.put("local", KEYWORD);
      idlSpecialWordsMap.put("publishes", KEYWORD);
      idlSpecialWordsMap.put("typeid", KEYWORD);
      idlSpecialWordsMap.put("eventtype", KEYWORD);
      idlSpecialWordsMap.put("raises", KEYWORD);
      idlSpecialWordsMap.put("typeprefix", KEYWORD);
      idlSpecialWordsMap.put("case", KEYWORD);
      idlSpecialWordsMap.put("factory", KEYWORD);
      idlSpecialWordsMap.put("module", KEYWORD);
      idlSpecialWordsMap.put("readonly", KEYWORD);
      idlSpecialWordsMap.put("FALSE", KEYWORD);
      idlSpecialWordsMap.put("multiple", KEYWORD);
      idlSpecialWordsMap.put("setraises", KEYWORD);
      idlSpecialWordsMap.put("union", KEYWORD);
      idlSpecialWordsMap.put("component", KEYWORD);
      idlSpecialWordsMap.put("finder", KEYWORD);
      idlSpecialWordsMap.put("native", KEYWORD);
      idlSpecialWordsMap.put("sequence", KEYWORD);
      idlSpecialWordsMap.put("uses", KEYWORD);
      idlSpecialWordsMap.put("const", KEYWORD);
      idlSpecialWordsMap.put("fixed", KEYWORD);
      idlSpecialWordsMap.put("Object", KEYWORD);
      idlSpecialWordsMap.put("ValueBase", KEYWORD);
      idlSpecialWordsMap.put("consumes", KEYWORD);
      idlSpecialWordsMap.put("valuetype", KEYWORD);
      idlSpecialWordsMap.put("context", KEYWORD);
      idlSpecialWordsMap.put("getraises", KEYWORD);
      idlSpecialWordsMap.put("oneway", KEYWORD);
      idlSpecialWordsMap.put("struct", KEYWORD);
      idlSpecialWordsMap.put("custom", KEYWORD);
      idlSpecialWordsMap.put("home", KEYWORD);
      idlSpecialWordsMap.put("out", KEYWORD);
      idlSpecialWordsMap.put("supports", KEYWORD);
      idlSpecialWordsMap.put("default", KEYWORD);
      idlSpecialWordsMap.put("import", KEYWORD);
      idlSpecialWordsMap.put("primarykey", KEYWORD);
      idlSpecialWordsMap.put("switch", KEYWORD);
      idlSpecialWordsMap.put("in", KEYWORD);
      idlSpecialWordsMap.put("private", KEYWORD);
      idlSpecialWordsMap.put("TRUE", KEYWORD);
      idlSpecialWordsMap.put("void", KEYWORD);

      // Conventional IDL types
      idlSpecialWordsMap.put("any", TYPE);
      idlSpecialWordsMap.put("boolean", TYPE);
      idlSpecialWordsMap.put("long", TYPE);
      idlSpecialWordsMap.put("unsigned", TYPE);
      idlSpecialWordsMap.put("char", TYPE);
      idlSpecialWordsMap.put("short", TYPE);
      idlSpecialWordsMap.put("float", TYPE);
      idlSpecialWordsMap.put("octet", TYPE);
      idlSpecialWordsMap.put("string", TYPE);
      // "void" is put twice; this TYPE entry replaces the earlier KEYWORD one, so void is drawn in
      // the type color.
      idlSpecialWordsMap.put("void", TYPE);
      idlSpecialWordsMap.put("wchar", TYPE);
      idlSpecialWordsMap.put("wstring", TYPE);
      idlSpecialWordsMap.put("double", TYPE);

      // Returns the same static map the views read, so changes made by a caller affect
      // highlighting in every view.
      return idlSpecialWordsMap;
   }
}
