package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square image view that will always keep the aspect ratio 1:1, i.e. the height
 * will match the image width.
 */
public class SquareImageView extends ImageView {

  /**
   * Constructor.
   * @param context Context.
   */
  public SquareImageView(Context context) {
    super(context);
  }

  /**
   * Constructor.
   * @param context Context.
   * @param attrs Attributes.
   */
  public SquareImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Constructor.
   * @param context Context.
   * @param attrs Attributes.
   * @param defStyleAttr Style.
   */
  public SquareImageView(Context context,
                         @Nullable AttributeSet attrs,
                         @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /** {@inheritDoc} */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // super must run first because getMeasuredWidth is valid only after it. The measured height is
    // then replaced by the width regardless of the height spec, so a width of 300 gives 300x300.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // force the height to match the width
    int width = getMeasuredWidth();
    setMeasuredDimension(width, width);
  }
}
