/*
 * Draws a vector plot of a measurement's image displacement field, plus an optional level line,
 * over a zoomable image. Once the image is ready and a displayable measurement is set,
 * updateGeometry turns each field sample into an arrow outline. It picks each arrow's colour
 * bucket from the displacement magnitude and sizes arrows from the spacing of the sample grid. The
 * arrows are gathered into four shared Path objects, which onDraw paints in source-image
 * coordinates.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import butterknife.BindColor;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.DischargeMeasurement;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;

public class MeasurementFrameView extends SubsamplingScaleImageView {

    /* UI */

    private DischargeMeasurement measurement;

    @BindColor(R.color.colorPrimary)
    int colorPrimary;

    private Paint levelPaint;

    /**
     * One path and one paint per magnitude bucket; every arrow in a bucket is appended to the same
     * path, so onDraw needs only four drawPath calls however many arrows there are.
     */
    private Path[] arrowPaths = new Path[4];
    private Paint[] arrowPaints = new Paint[4];

    /**
     * Indexed by bucket, so it must have as many entries as arrowPaints.
     */
    private int[] arrowColors = new int[]{0xFF00FFFF, 0xFF98FB98, 0xFFFFFF00, 0xFFFFA500};

    /**
     * Smallest spacing between neighbouring samples along each axis, in source pixels, capped at
     * the PIV window size.
     */
    private float gridX, gridY;
    /**
     * Canvas length per unit of displacement: the smallest ratio of neighbour spacing to that
     * sample's displacement component over all neighbour pairs counted.
     */
    private float arrowScale;
    private float density;

    /* Functions  */

    public MeasurementFrameView(Context context) {
        this(context, null);
    }

    public MeasurementFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast needs an Activity context; the binding fills colorPrimary during this call.
        ButterKnife.bind(this, (Activity) context);

        // Used by scaledDimension so stroke and arrow sizes scale with screen density.
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * onDraw scales the canvas by getScale(), so this size ends up as px*density screen pixels. Example:
     * px 2, density 3, getScale() 1.5 gives 4 canvas units, drawn as 6 pixels.
     */
    private float scaledDimension(float px) {
        return px*density/getScale();
    }

    /* Event handlers  */

    @Override
    protected final void onReady() {
        super.onReady();
        // Allows zooming to four times the scale in effect when the image became ready.
        setMaxScale(4*getScale());
        // Stroke and arrow widths depend on getScale(), so paints and paths are rebuilt here.
        updateGeometry();
    }

    public final void setMeasurement(DischargeMeasurement measurement) {
        this.measurement = measurement;

        updateGeometry();
    }

    /**
     * The difference is cast to int, so positions less than one unit apart compare equal: 3.7 and
     * 3.2 give (int) 0.5 = 0. Collections.sort is stable, so such ties keep their earlier order.
     */
    private static int compareX(FieldSample a, FieldSample b) { return (int) (a.posX - b.posX); }

    /**
     * Holds one sample's position and displacement together so both sorts reorder them as a unit.
     */
    final class FieldSample {
        public float posX, posY, dispX, dispY;

        public FieldSample(float posX, float posY, float dispX, float dispY) {
            this.posX = posX;
            this.posY = posY;
            this.dispX = dispX;
            this.dispY = dispY;
        }
    }

    private static int compareY(FieldSample a, FieldSample b) { return (int) (a.posY - b.posY); }

    private void updateGeometry() {
        // Does nothing until all three conditions hold. Both onReady() and setMeasurement call it, so
        // whichever of them runs last builds the geometry.
        if (!isReady() || measurement == null || !measurement.canBeDisplayed()) return;

        ArrayList<FieldSample> samples = new ArrayList<>();

        /* Field rows: 1 = x position, 0 = y position, 3 = x displacement, 2 = y displacement */

        float posX[] = measurement.getImageDisplacementField()[1];
        float posY[] = measurement.getImageDisplacementField()[0];
        float dispX[] = measurement.getImageDisplacementField()[3];
        float dispY[] = measurement.getImageDisplacementField()[2];

        // Index 0 holds the window width, index 1 the height.
        int pivX = measurement.getPivWindowSize()[0];
        int pivY = measurement.getPivWindowSize()[1];

        /* Setup paths and paints */

        levelPaint = new Paint();
        levelPaint.setColor(colorPrimary);
        levelPaint.setStrokeWidth(scaledDimension(2));
        levelPaint.setStyle(Paint.Style.STROKE);
        levelPaint.setAntiAlias(true);

        for (int i = 0; i < arrowPaints.length; ++i) {
            arrowPaints[i] = new Paint();
            arrowPaints[i].setStyle(Paint.Style.FILL);
            arrowPaints[i].setStrokeWidth(scaledDimension(2));
            arrowPaints[i].setAntiAlias(true);
            arrowPaints[i].setColor(arrowColors[i]);
        }

        for (int i = 0; i < arrowPaths.length; ++i)
            arrowPaths[i] = new Path();

        /* Scales */

        gridX = pivX;
        gridY = pivY;
        arrowScale = Float.MAX_VALUE;

        float dxMax = 0;
        float dyMax = 0;
        // Bounded by posX.length, so the other three rows must be at least that long; dxMax and
        // dyMax are only logged.
        for (int i = 0; i < posX.length; ++i) {
            samples.add(new FieldSample(posX[i], posY[i], dispX[i], dispY[i]));

            dxMax = Math.max(dxMax, Math.abs(dispX[i]));
            dyMax = Math.max(dyMax, Math.abs(dispY[i]));
        }

        // Sorting by y places samples of the same row next to each other, so a pair whose x gap
        // exceeds its y gap counts as horizontal neighbours. Example: gaps dx 16, dy 0 and dispX 4
        // bring gridX to at most 16 and arrowScale to at most 4.
        Collections.sort(samples, (a, b) -> compareY(a, b));

        /* Grid scale */

        for (int i = 0; i < samples.size() - 1; ++i) {
            float dx = Math.abs(samples.get(i+1).posX - samples.get(i).posX);
            float dy = Math.abs(samples.get(i+1).posY - samples.get(i).posY);

            if (!(dx > dy))
                continue;

            gridX = Math.min(gridX, dx);
            arrowScale = Math.min(arrowScale, dx/Math.abs(samples.get(i).dispX));
        }

        // Same pass for columns: sorting by x puts vertical neighbours next to each other, and
        // only pairs whose y gap exceeds their x gap count.
        Collections.sort(samples, (a, b) -> compareX(a, b));

        for (int i = 0; i < samples.size() - 1; ++i) {
            float dx = Math.abs(samples.get(i+1).posX - samples.get(i).posX);
            float dy = Math.abs(samples.get(i+1).posY - samples.get(i).posY);

            if (!(dy > dx))
                continue;

            gridY = Math.min(gridY, dy);
            arrowScale = Math.min(arrowScale, dy/Math.abs(samples.get(i).dispY));
        }

        /* DEBUG */

        Timber.d("Site: %s", measurement.getSite().getName());
        Timber.d("sw = %d, sh = %d", getSWidth(), getSHeight());
        Timber.d("w = %d, h = %d", getWidth(), getHeight());
        Timber.d("dxMax = %f, dyMax = %f", dxMax, dyMax);
        Timber.d("gridX = %f, gridY = %f", gridX, gridY);
        Timber.d("pivX = %d, pivY = %d", pivX, pivY);
        Timber.d("arrowScale = %f", arrowScale);
        Timber.d("density = %f, scale = %f", density, getScale());

        // Fills the fresh paths built above, so arrows from an earlier measurement do not remain.
        for (FieldSample s : samples)
            drawArrow(s);

        // Schedules onDraw so the new paths and paints are shown.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isReady() || measurement == null || !measurement.canBeDisplayed()) return;

        // Translating to the screen position of source point (0, 0) and scaling by getScale() lets
        // the level line and arrows use source-image coordinates; restore keeps this transform
        // from reaching later drawing.
        canvas.save();
        {
            /* Move to the origin of the measurement scenario */

            PointF origin = sourceToViewCoord(0f, 0f);
            canvas.translate(origin.x, origin.y);
            canvas.scale(getScale(), getScale());

            float[] geometry = measurement.getLevelGeometry();
            // The line is drawn only when the geometry holds exactly four values: start x, start
            // y, end x, end y.
            if ((null != geometry) && (4 == geometry.length))
                canvas.drawLine(geometry[0], geometry[1], geometry[2], geometry[3], levelPaint);

            /* Draw the vector plot */

            for (int i = 0; i < arrowPaths.length; ++i)
                canvas.drawPath(arrowPaths[i], arrowPaints[i]);
        }
        canvas.restore();
    }

    /**
     * Appends one arrow outline to the path of its bucket; nothing is drawn until onDraw.
     */
    private void drawArrow(FieldSample sample) {
        float originX = sample.posX;
        float originY = sample.posY;
        float displacementX = sample.dispX;
        float displacementY = sample.dispY;

        float vel = (float) Math.sqrt(Math.pow(displacementY, 2) + Math.pow(displacementX, 2));

        // Magnitudes of 2 or less get no arrow.
        if (vel <= 2f) return;

        // Buckets: above 2 up to 5 is 0, up to 10 is 1, up to 20 is 2, above 20 is 3. Example:
        // dispX 6, dispY 8 gives vel 10, bucket 1.
        int ic;
        if (vel <= 5f)
            ic = 0;
        else if (vel <= 10f)
            ic = 1;
        else if (vel <= 20f)
            ic = 2;
        else
            ic = 3;

        float length = vel*arrowScale;

        // Arrows are lengthened to at least half the grid spacing along their dominant axis.
        // Example: vel 10 and arrowScale 1 give 10, raised to 16 when gridX is 32 and x dominates.
        // Equal components get no minimum.
        if ((Math.abs(displacementX) > Math.abs(displacementY)) && length < gridX/2)
            length = gridX/2;
        else if ((Math.abs(displacementY) > Math.abs(displacementX)) && length < gridY/2)
            length = gridY/2;

        // The head is capped at 8 scaled units and at half the length, so it always fits on the
        // arrow.
        float width = Math.min(scaledDimension(8), length/2);

        // Closed outline of an arrow pointing along +x: a shaft of half-thickness width/6 up to
        // length - width, then a head of half-width width/2 ending at the tip, starting and ending
        // at the origin.
        float[] arrowPoints = new float[]{
                originX,  originY,
                originX,  originY + width/6,
                originX + length - width, originY + width/6,
                originX + length - width, originY - width/2,
                originX + length, originY,
                originX + length - width, originY + width/2,
                originX + length - width, originY - width/6,
                originX, originY - width/6,
                originX, originY};

        Matrix rotation = new Matrix();
        // Rotates about the sample position by the displacement angle, converted to the degrees
        // that Matrix expects.
        rotation.setRotate((float) (Math.atan2(displacementY, displacementX)*180/Math.PI), originX, originY);
        rotation.mapPoints(arrowPoints);

        arrowPaths[ic].moveTo(arrowPoints[0], arrowPoints[1]);
        for (int i = 2; i < arrowPoints.length; i += 2)
            arrowPaths[ic].lineTo(arrowPoints[i], arrowPoints[i+1]);
        arrowPaths[ic].close();
    }

}
