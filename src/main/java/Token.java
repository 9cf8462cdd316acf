import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A piece of page content (such as a word) drawn with a style
 * such as bold, italic, etc., and placed on a single line of text.
 */
public final class Token {
  /**
   * Tokens are only created through the pool.
   */
  private Token() {
  }
 
  /**
   * The type of this token.
   */
  public int type = 0;

  /**
   * The image being shown by the Token if it is a Image type.
   */
  public Image image;

  /**
   * The Setting this token belongs to, if any.
   */
  public Setting setting;

  /**
   * The LineBox object that contains the Token in it (if any).
   */
  public LineBox line;

  /**
   * The horizontal position of the Token.
   */
  public int left;
  
  /**
   * The width of the Token.
   */
  public int width;

  /**
   * The distance from the top of the page that this token is drawing at.
   */
  public int top;

  /**
   * The Font used to draw the Token, such as PLAIN | BOLD | ITALIC.
   */
  public Font font = Font.getDefaultFont();

  /**
   * The text this token is showing.
   */
  public String text;

  /** The padding of the displayed token. */
  public int padding = 0;

  /** Horizontal anchoring, -1 when none. */
  public int anchor = -1;

  /** The URL of the token (href of anchors). */
  public String url = null;

  /** Clear this token, so that it can be used again. */
  private void reset() {
    // Fields go back to the same defaults their initializers give.
    type = 0;
    image = null;
    line = null;
    text = null;
    left = 0;
    width = 0;
    top = 0;
    font = Font.getDefaultFont();
    padding = 0;
    anchor = -1;
    url = null;
  }

  /** Obtain a Token from the pool of objects; kind is not used. */
  public static Token obtain(int left, int kind,
                             int top, int width,
                             Font font, LineBox line) {
    // kind is ignored and type stays 0, so callers set it themselves.
    Token token = takeFromPool();
    token.reset();
    token.font = font;
    token.left = left;
    token.line = line;
    token.top = top;
    token.width = width;
    return token;
  }

  /**
   * Obtain a Token from the available pool, or create a new one.
   * @return the Token from the reusables pool.
   */
  private synchronized static final Token takeFromPool() {
    Token token;
    // The pool is a stack linked through next, so the token recycled last is reused first.
    if (pool != null) {
      token = pool;
      pool = token.next;
    } 
    else {
      // Tokens are only ever created here, since the constructor is private.
      token = new Token();
    }
    return token;
  }

  /**
   * Add this token into the pool of those available for reuse.
   * @param token to be added back into the reusables pool.
   */
  public synchronized static final void recycle(Token token) {
    // A recycled token keeps its fields until it is obtained again. It must not be used afterwards
    // or recycled twice.
    token.next = pool;
    pool = token;
  }

  /** A link to the next Token in the pool waiting to be used. */
  private Token next;
  
  /**
   * Pool of Tokens available for reuse.
   */
  private static Token pool;

}
