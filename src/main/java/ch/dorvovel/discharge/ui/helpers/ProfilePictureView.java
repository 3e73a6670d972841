package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Zoomable picture view with a grid overlay on the thirds.
 */
public class ProfilePictureView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

  /** Paint tool. */
  private final Paint paint = new Paint();

  /**
   * Constructor.
   * @param context Context.
   */
  public ProfilePictureView(Context context) {
    this(context, null);
  }

  /**
   * Constructor.
   * @param context Context.
   * @param attr Attributes.
   */
  public ProfilePictureView(Context context, AttributeSet attr) {
    super(context, attr);
    // A stroke width of 1 and alpha of 200 out of 255 draw thin, partly transparent white lines.
    paint.setStrokeWidth(1);
    paint.setColor(Color.WHITE);
    paint.setAlpha(200);
    paint.setStyle(Paint.Style.STROKE);
    setMinimumScaleType(SCALE_TYPE_CENTER_CROP);
    setOrientation(ORIENTATION_USE_EXIF);
  }

  /** {@inheritDoc} */
  @Override
  protected final void onReady() {
    super.onReady();

    // ensure a zoom of 4x as default to make the photo not too small
    setMaxScale(getScale() * 4);
  }

  /** {@inheritDoc} */
  @Override
  protected void onDraw(Canvas canvas) {
    // Drawing after super puts the grid on top of the picture. Positions are truncated to whole
    // pixels, so a height of 1000 puts lines at 333 and 666.
    super.onDraw(canvas);
    int height = getHeight();
    int width = getWidth();

    // draw a typical photo cropper grid on the third levels
    canvas.drawLine(0, (int) (height / 3.0F), width, (int) (height / 3.0F), this.paint);
    canvas.drawLine((int) (width / 3.0F), 0, (int) (width / 3.0F), height, this.paint);
    canvas.drawLine(0, (int) (2 * height / 3.0F), width, (int) (2 * height / 3.0F), this.paint);
    canvas.drawLine((int) (2 * width / 3.0F), 0, (int) (2 * width / 3.0F), height, this.paint);
  }
}
