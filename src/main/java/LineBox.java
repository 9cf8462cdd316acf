import java.util.Vector;

/**
 * A line of page content holding a sequence of tokens.
 */
public final class LineBox {
  /**
   * The type of this line.
   */
	public int kind = 0;

	/** All of the tokens that are part of this {@link LineBox} of text. */
	public Vector elements;
  
	/** The index of this LineBox within the page. */
  public int index = 0;
	
  /** 
   * Reset this LineBox for reuse.
   */
  private void reset() {
    // The Vector is kept and emptied, not replaced, so a reused box allocates nothing.
    index = 0;
    kind = 0;
    
    if (elements == null) {
      elements = new Vector();
    } else {
      elements.removeAllElements();
    }      
  }
  
  /**
   * Obtain a LineBox from the reusable pool.
   * @param type
   * @return a LineBox from the reusables pool.
   */
  public static LineBox obtain(int type) {
    // The returned box is empty with index 0 and the given kind. A box must not be used after
    // recycle, because obtain may hand it out again.
    LineBox lineBox = takeFromPool();
    lineBox.reset();
    lineBox.kind = type;
    return lineBox;
  }
 
  /**
   * Take a LineBox from the pool to re-use it.
   * @return the LineBox in the reusables pool.
   */
  private synchronized static final LineBox takeFromPool() {
    LineBox lineBox;
    // The pool is a stack linked through next, so the box recycled last is reused first.
    if (pool != null) {
      lineBox = pool;
      pool = lineBox.next;
    } 
    else {
      lineBox = new LineBox();
    }
    return lineBox;
  }
  
  /**
   * Recycle the current LineBox (add it back in the pool).
   * @param lineBox
   */
  public synchronized static final void recycle(LineBox lineBox) {
    // Contents are cleared on obtain, not here. Each box must be recycled once per obtain, or it
    // would sit in the pool twice.
    lineBox.next = pool;
    pool = lineBox;
  }

  /**
   * LineBox to link the pool together when in the reusables pool.
   */
  private LineBox next;
  
  /**
   * Pool of LineBox objects available for reuse.
   */
  private static LineBox pool;

  /**
   * Add the specified Token to this line.
   */
  public final void addChild(Token token) {
    // elements is created by reset, so a box must come from obtain before tokens are added.
    elements.addElement(token);
  }
  
  /**
   * Get the number of elements found in this line.
   */
  public final int size() {
    return elements.size();
  }
  
  /**
   * Get the Object in this line at the given index.
   * @param index element index
   * @return the Object found at the specified index.
   */
  public final Object get(int index) {
    return elements.elementAt(index);
  }
  
}
