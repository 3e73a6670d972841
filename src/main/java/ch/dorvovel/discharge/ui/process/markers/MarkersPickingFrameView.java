/*
 * Draws four adjustable circular markers over an image that the base view scales, and lets the
 * user drag and pinch-resize them. The activity picks a marker through selectMarker, which zooms
 * onto that marker's corner. Touches then move or scale only the active marker, clamped to its
 * quadrant and to radii 20 to 200. Every change edits the shared markers array in place, posts it
 * as a sticky MarkersCoordinatesEvent, and posts a MarkerMovedEvent with the marker's screen
 * position. Coordinates are kept in image pixels, and onDraw maps them to the screen.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import butterknife.BindColor;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.MarkerMovedEvent;
import ch.dorvovel.discharge.event.MarkersCoordinatesEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.greenrobot.eventbus.EventBus;

public class MarkersPickingFrameView extends SubsamplingScaleImageView {


    /**
     * Stored by component rather than by marker: indices 0 to 3 hold y, 4 to 7 hold x and 8 to 11
     * hold the radius. Marker i is therefore at markers[i + 4], markers[i] with radius markers[i +
     * 8].
     */
    private float[] markers = new float[4 * 3]; // 4 markers * 3 components (x, y, radius)
    /**
     * Image origin in view pixels from the last onDraw. Touch hit tests use it to convert back to
     * image units.
     */
    private PointF offset = new PointF();

    /**
     * selectedMarker is 0 for the overview or 1 to 4. activeMarker is selectedMarker - 1, the
     * index that touches move; in the overview a touch-down resets it to the touched quadrant.
     */
    private int selectedMarker;
    private int activeMarker;

    @BindColor(R.color.colorPrimary)
    int colorPrimary;

    @BindColor(R.color.colorAccent)
    int colorAccent;

    /**
     * Last touch position, so each move adds only the change since the previous event.
     */
    private float lastX;
    private float lastY;
    /**
     * Set when a pinch begins and cleared on the next touch-down. While it is set, moves do not
     * drag the marker.
     */
    private boolean scaling;

    private Paint gridPaint;
    private Paint fillPaint;
    private Paint ringPaint;
    private Paint crossPaint;

    private final float density;
    private final ScaleGestureDetector scaleDetector;

    /**
     * Holds the scale from onReady. The overview zoom returns to it, and marker zoom uses 1.95
     * times it.
     */
    private float baseRadius;


    /* inner classes */

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {

            // The pinch factor scales the active radius, which is then clamped to 20 to 200 image
            // pixels. For example, radius 180 with factor 1.2 gives 216, which is kept at 200.
            markers[activeMarker + 8] *= detector.getScaleFactor();

            markers[activeMarker + 8] = Math.min(
                    Math.max(markers[activeMarker + 8], 20f),
                    200f
            );

            invalidate();

            EventBus.getDefault().postSticky(new MarkersCoordinatesEvent(markers));


            // posX and posY are the negated offset of the marker from the view centre, in screen
            // pixels. Example: centre x 500, marker x 600, scale 2 and width 1000 give posX -200
            // and an event x of 700.
            float posX = (getCenter().x - markers[activeMarker + 4]) * getScale();
            float posY = (getCenter().y - markers[activeMarker + 0]) * getScale();

            // When getCenter() equals the marker position, posX and posY are 0 and the event reports the
            // view centre.
            EventBus.getDefault().postSticky(
                    new MarkerMovedEvent(
                            getWidth() / 2 - posX,
                            getHeight() / 2 - posY,
                            markers[activeMarker + 8] * getScale()
                    )
            );

            return true;
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

    }

    public MarkersPickingFrameView(Context context) {
        this(context, null);
    }

    public MarkersPickingFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast needs an Activity context. Binding comes first so colorPrimary is loaded before
        // the paints below read it.
        ButterKnife.bind(this, (Activity)context);

        // Used by toImageUnits to turn stroke widths into device pixels.
        density = getResources().getDisplayMetrics().density;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        crossPaint = new Paint();
        crossPaint.setColor(colorPrimary);
        crossPaint.setStrokeWidth(2);

        ringPaint = new Paint();
        ringPaint.setColor(colorPrimary);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);

        fillPaint = new Paint();
        fillPaint.setColor(colorPrimary);
        fillPaint.setAlpha(100);
        fillPaint.setStyle(Paint.Style.FILL);

        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(150);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Records the selection even before the image is ready, but animates only once it is. Marker 0
     * returns to the ready scale around the current centre. Markers 1 to 4 zoom to 1.95 times that
     * scale, centred on the top-left, top-right, bottom-left and bottom-right corners, matching
     * each marker's quadrant. Any other id sets the fields and returns without animating.
     */
    private void animateMarker(int markerId, int duration) {

        selectedMarker = markerId;
        activeMarker = selectedMarker - 1;

        if (!isReady())
            return;

        SubsamplingScaleImageView.AnimationBuilder anim;

        switch (selectedMarker) {
            case 0:
                anim = animateScale(baseRadius);

                break;

            case 1:
                anim = animateScaleAndCenter(baseRadius * 1.95f, new PointF(0, 0));

                break;

            case 2:
                anim = animateScaleAndCenter(baseRadius * 1.95f, new PointF(getSWidth(), 0));

                break;

            case 3:
                anim = animateScaleAndCenter(baseRadius * 1.95f, new PointF(0, getSHeight()));

                break;

            case 4:
                anim = animateScaleAndCenter(baseRadius * 1.95f, new PointF(getSWidth(), getSHeight()));
                anim.withDuration(duration).start();
                return;

            default:
                return;
        }

        anim.withDuration(duration).start();
    }

    private void drawMarker(Canvas canvas, float markerX, float markerY, float markerRadius) {
        canvas.drawCircle(markerX, markerY, markerRadius, fillPaint);
        canvas.drawCircle(markerX, markerY, markerRadius, ringPaint);
        // The cross arms reach 1.25 times the radius, so radius 40 gives arms 50 long on each
        // side.
        markerRadius *= 1.25f;
        canvas.drawLine(markerX, markerY - markerRadius, markerX, markerY + markerRadius, crossPaint);
        canvas.drawLine(markerX - markerRadius, markerY, markerX + markerRadius, markerY, crossPaint);
    }

    /**
     * Keeps line thickness constant on screen under the getScale() scale. For example, 1.5 at density 2
     * with getScale() 4 gives 0.75, which is drawn as 3 px.
     */
    private float toImageUnits(float pixels) {
        return pixels * density / getScale();
    }

    @Override
    protected final void onReady() {

        super.onReady();

        // The scale the base view chose on load. The max scale is set to double it, just above the
        // 1.95 times used for marker zoom.
        baseRadius = getScale();

        setMaxScale(baseRadius * 2);

        // Only markers with radius 0 get defaults: a quarter point of the image and radius 50.
        // With getSWidth() 1000, marker 1 gets x 750.
        for (int i = 0; i < 4; i++) {
            if (markers[i + 8] == 0) {
                markers[i + 4] = (i % 2 == 0 ? getSWidth() : getSWidth() * 3) / 4;
                markers[i + 0] = (i / 2 == 0 ? getSHeight() : getSHeight() * 3) / 4;
                markers[i + 8] = 50;
            }
        }

        // Posted non-sticky, so only subscribers registered at this moment get the array, which
        // may now hold defaults.
        EventBus.getDefault().post(new MarkersCoordinatesEvent(markers));

        // Starts on marker 1, matching the activity's first step.
        animateMarker(1, 1000);
    }

    public final void selectMarker(int markerId) {
        animateMarker(markerId, 500);
    }

    /**
     * The array is kept, not copied, so later drags and pinches write into the caller's array.
     */
    public final void setMarkers(float[] markers) {
        this.markers = markers;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Nothing is drawn over the image until it is ready, or while no marker array is set.
        if (!isReady() || markers == null) return;

        canvas.save();

        // Translating to the image origin and scaling by getScale() lets everything below be drawn
        // in image pixels.
        offset = sourceToViewCoord(0f, 0f);
        canvas.translate(offset.x, offset.y);
        canvas.scale(getScale(), getScale());

        // Widths are recomputed every frame because getScale() changes with each zoom.
        gridPaint.setStrokeWidth(toImageUnits(1));
        ringPaint.setStrokeWidth(toImageUnits(1.5f));
        crossPaint.setStrokeWidth(toImageUnits(1.5f));


        int height = getSHeight();
        int width = getSWidth();
        // The grid lines split the image into the four quadrants that bound the markers.
        canvas.drawLine(0, (int)(height / 2f), width, (int)(height / 2f), gridPaint);
        canvas.drawLine((int)(width / 2f), 0, (int)(width / 2f), height, gridPaint);


        drawMarker(canvas, markers[4], markers[0], markers[8]);
        drawMarker(canvas, markers[5], markers[1], markers[9]);
        drawMarker(canvas, markers[6], markers[2], markers[10]);
        drawMarker(canvas, markers[7], markers[3], markers[11]);

        canvas.restore();
    }

    /* Motion detection: move/scale markers */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch sets scaling before the move
        // handling below runs. super.onTouchEvent is never called, so the base view gets none of
        // these touches.
        scaleDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                lastX = event.getX();
                lastY = event.getY();

                // With no single marker selected, a touch picks the marker whose quadrant contains
                // it, in image units as onDraw maps them. Points on the centre lines count as left
                // or top.
                if (selectedMarker == 0) {
                    // Example: offset 0 and scale 0.5 map a touch at 300, 100 on a 1000 by 800
                    // image to 600, 200. That is the right and top halves, so activeMarker becomes
                    // 1.
                    if ((lastX - offset.x) / getScale() <= getSWidth() / 2 && (lastY - offset.y) / getScale() <= getSHeight() / 2) {
                        activeMarker = 0;
                    } else if ((lastX - offset.x) / getScale() > getSWidth() / 2 && (lastY - offset.y) / getScale() <= getSHeight() / 2) {
                        activeMarker = 1;
                    } else if ((lastX - offset.x) / getScale() <= getSWidth() / 2 && (lastY - offset.y) / getScale() > getSHeight() / 2) {
                        activeMarker = 2;
                    } else if ((lastX - offset.x) / getScale() > getSWidth() / 2 && (lastY - offset.y) / getScale() > getSHeight() / 2) {
                        activeMarker = 3;
                    }
                }

                return true;

            case MotionEvent.ACTION_MOVE:

                if (scaling) return true; // no movement while scaling

                // activeMarker is -1 after marker 0 is selected, until a touch-down picks a
                // quadrant.
                if (activeMarker < 0) return false;

                // Screen deltas are divided by getScale() so the marker moves in image units.
                markers[activeMarker + 4] += (event.getX() - lastX) / getScale();
                markers[activeMarker + 0] += (event.getY() - lastY) / getScale();

                // Even indices stay in the left half and odd ones in the right. getSWidth() / 2 is integer
                // division, so getSWidth() 1001 gives 500.
                if (activeMarker % 2 == 0)
                    markers[activeMarker + 4] = Math.min(Math.max(markers[activeMarker + 4], 0), getSWidth() / 2);
                else
                    markers[activeMarker + 4] = Math.min(Math.max(markers[activeMarker + 4], getSWidth() / 2), getSWidth());

                if (activeMarker / 2 == 0)
                    markers[activeMarker + 0] = Math.min(Math.max(markers[activeMarker + 0], 0), getSHeight() / 2);
                else
                    markers[activeMarker + 0] = Math.min(Math.max(markers[activeMarker + 0], getSHeight() / 2), getSHeight());


                lastX = event.getX();
                lastY = event.getY();

                invalidate();

                // The array itself is posted, so subscribers hold a reference that later edits
                // also change.
                EventBus.getDefault().postSticky(new MarkersCoordinatesEvent(markers));

                float posX = (getCenter().x - markers[activeMarker + 4]) * getScale();
                float posY = (getCenter().y - markers[activeMarker + 0]) * getScale();

                EventBus.getDefault().postSticky(
                        new MarkerMovedEvent(
                                getWidth() / 2 - posX,
                                getHeight() / 2 - posY,
                                markers[activeMarker + 8] * getScale()
                        )
                );

                return true;

            default:
                return false;
        }
    }

}
