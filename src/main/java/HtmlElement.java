/**
 * Used to represent an element in the source text of a page.
 */
public final class HtmlElement {

  /**
   * @return the element as a String (type and value/text).
   */
  public final String toString() {
    return "elt " + ((type == TEXT) ? "TEXT" : "TAG") + ": " + text;
  }

  /** Create a new HTML source text element (text, tag etc). */
  public HtmlElement() {}

  /** 
   * Create a new HtmlElement with the specified properties.
   * @param type of this element (tag or text).
   * @param tag in the page that this represents. 
   * @param text is the text in the page represented by this Element if no tag.
   */
  public HtmlElement(int type, String tag, String text) {
    // A tag built this way keeps closing false.
    this.type = type;
    this.text = text;
    this.tag = tag;
  }

  /** The type of this element (text or tag). */
  public int type = TEXT;
  
  /** Whether this is a closing tag ("</") or not. */
  public boolean closing = false;

  /**
   * Possible element type TEXT.
   */
  static final int TEXT = 0;
  
  /** Possible type element type TAG. */
  static final int TAG = 1;

  /** The name of the tag if this is a tag element. */
  public String tag;
  
  /** The source text found in this element. */
  public String text = "";

  /** String buffer holding the attribute name being read. */
  private static StringBuffer nameBuff = new StringBuffer();
  
  /** String buffer holding the attribute value being read. */
  private static StringBuffer valueBuff = new StringBuffer();
  
  /** String buffer used to hold the text so far obtained. */
  private static StringBuffer textBuff = new StringBuffer();

  /** 
   * Parse out the tag or text starting at the specified index in the
   * mark-up text of the page.
   * @param body the mark-up text of the page.
   * @param index is offset into body.
   * @return the position where the next search for an element should begin.
   */
  public final int parse(String body, int index) {
    // index must be below body.length(); charAt throws otherwise. The static buffers are shared by
    // every HtmlElement, so parse and getAttribute must not run on two threads at once.
    int len = body.length();

    char currentChar = body.charAt(index);
    // At the last character a blank stands in for the next one, so a final "<" is read as text and
    // then dropped.
    char nextChar = index == len - 1 ? ' ' : body.charAt(index + 1);
    
    // A "<" followed by whitespace is ordinary text, not a tag.
    if (currentChar == '<' && (! isWhitespace(nextChar))) {
      // the current char is a beginning of a markup indicated by "<"
      // and the next char is NOT a whitespace
      // -- this is a tagName
      ++ index; // skip '<'
      
      // find the location of where the tagName ends (/>) or ">"
      int tagEndIndex = body.indexOf('>', index);
      // Without a '>' the tag is taken to run to the end of the body.
      if (tagEndIndex == -1) { // if end tag cannot be found, use the end of the body
        tagEndIndex = len - 1;
      }

      // Only a blank separates the tag name from its attributes. The search is not bounded by '>',
      // so a blank after the tag is clamped to tagEndIndex below.
      int spaceIndex = body.indexOf(' ', index);
      int firstEndIndex;
      if (spaceIndex >= 0) {
        // Example: for "<a href=x>" at 0, index is 1, tagEndIndex 9 and spaceIndex 2, giving tag
        // "a" and text "href=x".
        firstEndIndex = spaceIndex < tagEndIndex ? spaceIndex : tagEndIndex;
      } else {
        firstEndIndex = tagEndIndex;
      }
      
      int firstValueIndex;
      if (spaceIndex >= 0) {
        // Attributes start after the first blank; clamping gives an empty text when nothing
        // follows it.
        firstValueIndex = spaceIndex + 1 < tagEndIndex ? spaceIndex + 1 : tagEndIndex;
      } else {
        firstValueIndex = tagEndIndex;
      }

      // The '/' is skipped only after the blank and '>' positions are found, so "</b>" gives tag
      // "b" with closing true.
      if (body.charAt(index) == '/') {
        closing = true;
        ++ index; // skip '/'
      } else {
        closing = false;
      }
      String keyStr = body.substring(index, firstEndIndex);
      String valueStr = body.substring(firstValueIndex, tagEndIndex);
      
      this.type = TAG;
      this.tag = keyStr;
      this.text = valueStr;

      // The returned position never goes past len.
      if (tagEndIndex + 1 >= len) {
        return len;
      }

      return tagEndIndex + 1;
    } else {
      // the current char is simply some text -- save it to the buffer

      textBuff.delete(0, textBuff.length()); // clear the textBuff
      char currChar;
      while (index < len) {
        currChar = body.charAt(index ++);
        if (currChar == '&') {
          // process escape sequence
          // check for character entity
          if (body.startsWith("#", index)) {
            // Only decimal digits are read. When there are none, parseInt throws and the character
            // stays '!'.
            index ++;
            int entityIndex;
            char currChar2 = 0;
            for (entityIndex = index; entityIndex < len; entityIndex ++) {
              currChar2 = body.charAt(entityIndex);
              if (! Character.isDigit(currChar2)) {
                break;
              }
            }

            int code = '!';
            try {
              // The cast keeps the low 16 bits, so 65601 becomes 65, 'A'. A number too large for
              // an int throws and leaves '!'.
              code = (char)Integer.parseInt(body.substring(index, entityIndex));
            } catch (Exception e) {
              // an invalid number keeps the default character
            }
            textBuff.append((char)code);
            // currChar2 is the character that ended the digit run; if the digits reach the end of
            // the body, it is the last digit.
            if (currChar2 == ';') {
              index = entityIndex + 1;
            } else {
              // the terminating semicolon may be missing
              index = entityIndex;
            }

          } else {
            // support a few named entities only
            char entityChar = 0;
            int entityIndex;
            for (entityIndex = index; entityIndex < len; entityIndex ++) {
              entityChar = body.charAt(entityIndex);
              // The entity name is the run of ASCII letters after '&'.
              if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(entityChar) == -1) {
                break;
              }
            }
            // Names are matched as prefixes ignoring case, so "&ltx;" still gives "<". Every
            // letter of the run is consumed, and an unknown name appends nothing.
            if ("AMP".regionMatches(true, 0, body, index, 3)) {
              textBuff.append("&");
            } else if ("LT".regionMatches(true, 0, body, index, 2)) {
              textBuff.append("<");
            } else if ("GT".regionMatches(true, 0, body, index, 2)) {
              textBuff.append(">");
            } else if ("QUOT".regionMatches(true, 0, body, index, 4)) {
              textBuff.append("\"");
            } else if ("COPY".regionMatches(true, 0, body, index, 4)) {
              textBuff.append((char)169);
            } else if ("NBSP".regionMatches(true, 0, body, index, 4)) {
              // A non-breaking space becomes a plain blank.
              textBuff.append(" ");
            }

            if (entityChar == ';') {
              index = entityIndex + 1;
            } else {
              // the terminating semicolon may be missing
              index = entityIndex;
            }
          }
        } else { // normal text
          if (currChar == '<') {
            // a '<' followed by whitespace is skipped, otherwise a tag starts here
            char nextChar2 = index >= len ? ' ' : body.charAt(index);
            if (! isWhitespace(nextChar2)) {
              // Step back so the next parse call starts on the '<' and reads it as a tag.
              index --;
              break;
            }
          } else {
            // Whitespace is kept as written, not collapsed.
            textBuff.append(currChar);
          }
        }
      }

      this.type = TEXT;
      this.tag = null;
      this.text = textBuff.toString();
      // This is the first unread position, which equals len once the body is used up.
      return index;
    }
  }

  /** 
   * Get the specified attribute contained in this element.
   *
   * @param property name of the attribute (e.g: the url of an image)
   * @param ignoreCase whether the name comparison ignores case
   * @return the value for the property specified minus the "property=" and
   *         surrounding quotes. If not found, return null.
   */
  public final String getAttribute(String property, boolean ignoreCase) {
    // For a tag element, text holds everything after the tag name, which is where attributes are
    // looked for.
    if (this.text == null) {
      return null;
    }

    // Modes: 0 skips blanks before a name, 1 reads the name, 2 skips blanks before '=', 3 skips
    // blanks after '=', 4 reads an unquoted value, 5 a double-quoted value, 6 compares the name.
    int mode = 0; // name
    valueBuff.delete(0, valueBuff.length());
    nameBuff.delete(0, nameBuff.length());

    int index = 0;
    char currChar;

    int len = text.length();

    while (index < len) {
      switch (mode) {
        // searching for name to start
        case 0:
          currChar = text.charAt(index ++);
          if (! isWhitespace(currChar)) {
            nameBuff.append(currChar);
            valueBuff.delete(0, valueBuff.length()); // reset value
            mode = 1;
          }
          break;
        // name
        case 1:
          currChar = text.charAt(index ++);
          if (isWhitespace(currChar)) {
            mode = 2;
          } else if (currChar == '=') {
            mode = 3;
          } else {
            nameBuff.append(currChar);
          }
          break;
        // searching for = to start
        case 2:
          currChar = text.charAt(index ++);
          if (currChar == '=') {
            mode = 3;
          } else if (! isWhitespace(currChar)) {
            // did not find the =
            -- index;
            // A name with no '=' is compared with an empty value, so "checked" gives "". The
            // character that ended it is read again as the start of the next name.
            mode = 6;
          }
          break;
        // value
        case 3:
          currChar = text.charAt(index ++);
          if (isWhitespace(currChar)) {
            // skip whitespaces
          } else if (currChar == '\"') {
            // Everything up to the next double quote, blanks and '=' included, is part of the
            // value.
            mode = 5; // value that has quotes in it
          } else { // value that has no quotes in it
            valueBuff.append(currChar);
            mode = 4; // value that has no quotes in it
          }
          break;
        // value that has no quotes in it
        case 4:
          currChar = text.charAt(index ++);
          if (isWhitespace(currChar)) {
            mode = 6;
          } else {
            valueBuff.append(currChar);
          }
          break;
        // value that has quotes in it
        case 5:
          currChar = text.charAt(index ++);
          if (currChar == '\"') {
            mode = 6;
          } else {
            valueBuff.append(currChar);
          }
          break;
        // check if name is searched one
        case 6:
          // Mode 6 reads no character and only runs while characters remain. A value that ends the
          // text is therefore checked after the loop.
          if (property.length() == nameBuff.length()
              && property.regionMatches(ignoreCase, 0, nameBuff.toString(), 0, property.length())) {
            return valueBuff.toString();
          } else {
            // reset both buffers for the next attribute
            valueBuff.delete(0, valueBuff.length());
            nameBuff.delete(0, nameBuff.length());
            mode = 0;
          }
          break;
      }
    }

    // check the last attribute found before the end of the text
    if (property.length() == nameBuff.length() && regionEqualsIgnoreCase(property, nameBuff.toString())) {
      return valueBuff.toString();
    } else {
      return null;
    }
  }

  /** 
   * Check if a character is a blank, carriage return, line feed or tab.
   *
   * @param currCh       the character to be checked
   * @return whether it is a white space or not.
   */ 
  private static boolean isWhitespace(char currCh) {
    // Only these four characters count as whitespace.
    switch (currCh) {
      case 0x20: // blank
      case 0x0D: // carriage return
      case 0x0A: // line feed
      case 0x09: // tab
        return true;
      default:
        break;
    }
    return false;
  }
  
  /** 
   * Check for equality of two strings ignoring case.
   *
   * @param src1 source1 holding one String to compare
   * @param src2 source2 holding one String to compare
   * @return if src1 equals src2
   */
  public static boolean regionEqualsIgnoreCase(String src1, String src2) {
      // Using the longer length makes regionMatches fail whenever the lengths differ, so the
      // result is whole-string equality ignoring case.
      int size = Math.max(src1.length(), src2.length());

      if (src1 != null && src2 != null) {
        return src1.regionMatches(true, 0, src2, 0, size);
      } else {
        return false;
      }
  }

  /** 
   * Get the origin string from a url.
   *  if the url is http://xxx/yyy/zzz, the origin string will be http://xxx
   * a resource:// url gives "resource://", any other url is returned unchanged
   *
   * @param url The URL to get the origin for
   * @return    The origin
   */
  public static String getOrigin(String url) {
    // The scheme is compared ignoring case. A url shorter than the prefix does not match and falls
    // through.
    if ("resource://".regionMatches(true, 0, url, 0, 11)) {
      return "resource://";
    } else if ("http://".regionMatches(true, 0, url, 0, 7)) {
      int i = url.indexOf("//") + 2;// skip "//"
      int j = url.indexOf("/", i);

      if (j != -1) {
        return url.substring(0, j);
      } else {
        return url;
      }
    }

    return url;
  }

  /** 
   * Get the directory string from a url.
   *  if the url is http://xxx/yyy/zzz, the directory string will be http://xxx/yyy
   * if url is http://xxx/yyy/zzz?a=b/qww.aw, the directory string will be http://xxx/yyy
   *
   * @param url The URL to get the directory for
   * @return    The directory
   */
  public static String getDirectory(String url) {

    // slashes in the query part are ignored
    int urlLen = url.indexOf('?');
    // With no query the search starts from the last character. Otherwise it starts at '?', so
    // slashes in the query are never found.
    if (urlLen == -1) {urlLen = url.length() - 1; } 
    int i = url.indexOf("//") + 2; // skip "//"
    int j = url.lastIndexOf('/', urlLen);
    if ("resource://".regionMatches(true, 0, url, 0, 11)) {
      if (j != -1 && j > i) {
        return url.substring(0, j);
      } else {
        return "resource://";
      }
    } else if (j != -1 && j > i) {
      return url.substring(0, j);
    } else {
      return url;
    }
  }
}
