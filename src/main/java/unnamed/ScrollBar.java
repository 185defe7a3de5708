/*
 * Keeps the geometry of a vertical scroll bar. It sizes and places the thumb from the content
 * height and the scroll offset, and turns pointer input into page actions or drag distances.
 * Subclasses supply setPosition and draw through paintTrack and paintThumb, which paint calls
 * inside clip rectangles before restoring the caller's clip. setScrollOffset does nothing until
 * computeThumbLength has set a thumb height. The owner reads the results through consumeAction and
 * getDragDelta.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollBar
{
  protected int visibleHeight;
  protected int trackX;
  protected int trackY;
  protected int trackWidth;
  protected int trackHeight;
  protected int viewX;
  protected int viewY;
  protected int viewWidth;
  protected int viewHeight;
  protected int thumbX;
  private int thumbY;
  protected int thumbWidth;
  private int thumbHeight;
  private int dragDelta;
  private int contentLimit;
  private int pressY;
  protected boolean pressed;
  protected int pressedPart;
  private boolean dragging;
  protected int pendingAction;

  protected abstract void setPosition(int paramInt1, int paramInt2);

  /**
   * A view of 10 px or less shows no thumb. Otherwise the thumb is visibleHeight * viewHeight /
   * contentHeight, with a 10 px minimum: 100, 200 and 400 give 50.
   */
  protected void computeThumbLength(int contentHeight)
  {
    if (viewHeight <= 10)
    {
      thumbHeight = 0;
      return;
    }

    contentLimit = contentHeight;
    thumbHeight = (visibleHeight * viewHeight / contentHeight);

    if (thumbHeight < 10)
    {
      thumbHeight = 10;
    }
  }

  public final void setScrollOffset(int offset)
  {
    if (thumbHeight == 0)
    {
      return;
    }

    // Offset 0 puts the thumb at viewY. Offset -(contentLimit - visibleHeight) puts its bottom at
    // the end of the view.
    thumbY = (-offset * (viewHeight - thumbHeight) / (contentLimit - visibleHeight) + viewY);
  }

  protected void paintTrack(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
  }

  protected void paintThumb(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
  }

  /**
   * Pulls thumbY back inside the view before drawing, so offsets or drags past either end still
   * draw at the edge.
   */
  public final void paint(Graphics paramGraphics)
  {
    int i = paramGraphics.getClipX();
    int j = paramGraphics.getClipY();
    int k = paramGraphics.getClipWidth();
    int l = paramGraphics.getClipHeight();
    paramGraphics.setClip(trackX, trackY, trackWidth, trackHeight);
    paintTrack(paramGraphics, trackX, trackY, trackWidth, trackHeight);

    if (thumbHeight == 0)
    {
      paramGraphics.setClip(i, j, k, l);
      return;
    }

    if (thumbY < viewY)
    {
      thumbY = viewY;
    }
    else if (thumbY + thumbHeight > viewY + viewHeight)
    {
      thumbY = viewY + viewHeight - thumbHeight;
    }

    paramGraphics.setClip(viewX, viewY, viewWidth, viewHeight);
    paintThumb(paramGraphics, thumbX, thumbY, thumbWidth, thumbHeight);
    paramGraphics.setClip(i, j, k, l);
  }

  public final int getDragDelta()
  {
    return dragDelta;
  }

  public final int consumeAction()
  {
    int i = pendingAction;
    pendingAction = 0;
    return i;
  }

  /**
   * The hit area reaches 4 px left of the track. A press above the thumb queues KEY_NUM1, a press
   * below it queues KEY_NUM7, and a press on it starts a drag. pressed is set even when no part
   * matches.
   */
  public boolean handlePointerPressed(int paramInt1, int paramInt2)
  {
    if (!(GraphicsUtil.containsPoint(paramInt1, paramInt2, trackX - 4, viewY, trackWidth + 4, viewHeight)))
    {
      return false;
    }

    pressed = true;

    if (GraphicsUtil.containsPoint(paramInt1, paramInt2, trackX - 4, viewY, trackWidth + 4, thumbY - viewY))
    {
      pendingAction = Canvas.KEY_NUM1;
      return true;
    }

    if (GraphicsUtil.containsPoint(paramInt1, paramInt2, trackX - 4, thumbY + thumbHeight, trackWidth + 4, viewY + viewHeight - thumbY - thumbHeight))
    {
      pendingAction = Canvas.KEY_NUM7;
      return true;
    }

    if (GraphicsUtil.containsPoint(paramInt1, paramInt2, trackX - 4, thumbY, trackWidth + 4, thumbHeight))
    {
      pressY = paramInt2;
      dragging = true;
      pressedPart = 2;
      return true;
    }

    return false;
  }

  /**
   * Clears all press and drag state. Returns true only if an earlier press was accepted.
   */
  public boolean handlePointerReleased(int paramInt1, int paramInt2)
  {
    if (!pressed)
    {
      return false;
    }

    pressed = false;
    pressedPart = 0;
    dragging = false;
    return true;
  }

  public boolean handlePointerDragged(int paramInt1, int paramInt2)
  {
    if (!dragging)
    {
      return false;
    }

    if (!(GraphicsUtil.containsPoint(paramInt1, paramInt2, trackX - 4, viewY, trackWidth + 4, viewHeight)))
    {
      return false;
    }

    // Pointer motion is scaled by the view height over the thumb height. Moving up 5 px with a
    // view of 200 and a thumb of 50 gives a dragDelta of 20.
    dragDelta = ((pressY - paramInt2) * viewHeight / thumbHeight);
    thumbY = paramInt2 - (pressY - thumbY);
    pressY = paramInt2;

    return true;
  }
}
