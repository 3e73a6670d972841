/*
 * Shows a zoomable frame image with water surface lines drawn over it, and lets the user drag a
 * line to choose a water level. setWaterSurfaceMap keeps the levels whose first surface is valid
 * and builds a fill gradient for each visited level. A WaterLevelEvent from the bus sets
 * selectedLevel and places the line ends; until then onDraw and onTouchEvent add nothing to the
 * base view. Dragging moves the line between the first and last surfaces, snaps selectedLevel to a
 * surface and posts a new WaterLevelEvent. This view's own subscriber ignores that event while the
 * drag lasts. All geometry is in source image coordinates.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import butterknife.BindColor;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.WaterLevelEvent;
import ch.dorvovel.dischargeprocessing.WaterSurfaceMap;

import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedSet;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Allows touch navigation between water stage levels. Draws orthogonal water cross section lines and their aggregated surface areas.
 */
public class LevelPickingFrameView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {
    /**
     * Filled by the generated binding during ButterKnife.bind in the constructor. The paints copy
     * colorPrimary right after that, so binding has to come first.
     */
    @BindColor(R.color.colorPrimary)
    int colorPrimary;
    @BindColor(R.color.colorAccent)
    int colorAccent;

    private Paint linePaint;
    private Paint fillPaint;
    private Paint textPaint;
    private final float density;
    /**
     * Key of the chosen entry in surfaces, or null until the first WaterLevelEvent arrives. While
     * it is null, drawing and touch handling fall through to the base view.
     */
    private Float selectedLevel;
    /**
     * Start point of selected orthogonal line for touch interaction.
     */
    private PointF leftEnd;
    /**
     * End point of selected orthogonal line for touch interaction.
     */
    private PointF rightEnd;
    /**
     * Gradients for filling areas of orthogonal lines (key is water level).
     */
    private NavigableMap<Float, LinearGradient> gradients = new TreeMap<>();
    /**
     * Reused on every frame: first for the fill polygon in source coordinates, then for the label
     * baseline in view coordinates.
     */
    private Path areaPath;
    /**
     * All known water surfaces grouped by water level.
     */
    private NavigableMap<Float, ArrayList<WaterSurfaceMap.WaterSurface>> surfaces = new TreeMap<>();

    /**
     * Default (video) bottom left corner of area
     */
    private PointF defaultBottomLeft;
    /**
     * Default (video) bottom right corner of area
     */
    private PointF defaultBottomRight;

    /**
     * True from a touch down near the line until the finger lifts or a second finger lands. While
     * true, incoming level events are ignored and the line is drawn with a white outline.
     */
    private boolean lineSelected = false;
    /**
     * Smallest level gap between drawn surfaces and gradients: 0.1 when the largest level exceeds
     * 1.0, else 0.01. Only setWaterSurfaceMap sets it.
     */
    private float levelStep;
    private PointF labelPoint;
    /**
     * View position of the source origin, used to translate the canvas.
     */
    private PointF viewOrigin;

    public LevelPickingFrameView(Context context) {
        this(context, null);
    }

    public LevelPickingFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context. Binding here fills colorPrimary and colorAccent
        // before the paints below read them.
        ButterKnife.bind(this, (Activity) context);
        this.density = getResources().getDisplayMetrics().density;
        this.linePaint = new Paint();
        this.linePaint.setColor(this.colorPrimary);
        // toPixels depends on the current zoom, so onDraw sets the stroke width again on every
        // frame.
        this.linePaint.setStrokeWidth(toPixels(1));
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setAntiAlias(true);
        this.fillPaint = new Paint();
        this.fillPaint.setColor(this.colorPrimary);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.textPaint = new Paint();
        this.textPaint.setColor(this.colorPrimary);
        // onDraw replaces this with a size in view pixels before any text is drawn.
        this.textPaint.setTextSize(toPixels(10));
        this.textPaint.setSubpixelText(true);
        this.textPaint.setAntiAlias(true);
        this.leftEnd = new PointF();
        this.rightEnd = new PointF();
        this.labelPoint = new PointF();
        this.areaPath = new Path();
    }

    /**
     * Evaluates at x the straight line through p1 and p2, extended beyond both points. Example: p1
     * (0, 10), p2 (10, 20) and x 5 give m 1 and t 5, so the result is 15. Equal x values make m
     * infinite or NaN.
     */
    private static float interpolateY(PointF p1, PointF p2, float x) {
        float m = (p2.y - p1.y) / (p2.x - p1.x);
        float t = x - p1.x;
        return m * t + p1.y;
    }

    /**
     * Divides by getScale(), the same factor onDraw scales the canvas by, so a drawn size ends up as
     * sizeDp*density screen pixels. With density 2 and getScale() 4, 1 dp becomes 0.5 units, which is 2
     * px after scaling.
     */
    private float toPixels(float sizeDp) {
        return (sizeDp * this.density) / getScale();
    }

    /**
     * Initializes view with a water surface map.
     *
     * @param map water surface map
     */
    public final void setWaterSurfaceMap(WaterSurfaceMap map) {
        // check validity before adding to surfaces
        for (Float level : map.keySet()) {
            // Only the first surface of each level is checked, and everywhere in this class only
            // that one is used; a level with an empty list makes get(0) throw. Entries from
            // earlier calls stay in surfaces and gradients.
            if (map.get(level).get(0).isValid()) {
                this.surfaces.put(level, map.get(level));
            }
        }

        if (!this.surfaces.isEmpty()) {
            final WaterSurfaceMap.WaterSurface firstSurface = this.surfaces.firstEntry().getValue().get(0);
            // p1 is the point on the first (smallest-level) surface's top edge at half of
            // topRight.x. p2 is where the perpendicular to that edge through p1 meets y = 0; the
            // offset q works out to p1y*m. Example: edge (0, 100) to (200, 100) gives p1 (100,
            // 100), m 0, q 0 and p2 (100, 0), a vertical segment.
            final float p1x = firstSurface.topRight.x / 2;
            final float p1y = interpolateY(firstSurface.topLeft, firstSurface.topRight, p1x);
            final float m = (firstSurface.topRight.y - firstSurface.topLeft.y) / (firstSurface.topRight.x - firstSurface.topLeft.x);
            final float q = (0 - p1y) / (-1 / m);
            final float p2x = p1x + q;
            final float p2y = 0;
            final float startLevel = this.surfaces.firstKey();
            final float stopLevel = this.surfaces.lastKey();
            this.levelStep = this.surfaces.lastKey() > 1.0F ? 0.1F : 0.01F;
            // The next level is the smallest key at least levelStep above the current one, so
            // closer keys are skipped. Example: keys 0.0, 0.05 and 0.12 with step 0.1 visit 0.0
            // and 0.12.
            for (Float level = startLevel; level != null; level = this.surfaces.ceilingKey(level + this.levelStep)) {
                final WaterSurfaceMap.WaterSurface surface = this.surfaces.get(level).get(0);
                // colorAlpha starts at 100 at startLevel and rises by the level's share of
                // stopLevel. Example: start 0.5, stop 2.5 and level 1.5 give 1.0 / 2.5 * 100 + 100
                // = 140.
                final int COLOR_ALPHA_MIN = 100;
                // alpha proportional to water level
                final int colorAlpha = (int) ((level - startLevel) / stopLevel * COLOR_ALPHA_MIN + COLOR_ALPHA_MIN);

                // line segment intersection
                final float p3x = surface.topLeft.x;
                final float p3y = surface.topLeft.y;
                final float p4x = surface.topRight.x;
                final float p4y = surface.topRight.y;
                // d is the cross product of the two segment directions. Zero means they are
                // parallel, and this level gets no gradient.
                final double d = (p4y - p3y) * (p2x - p1x) - (p4x - p3x) * (p2y - p1y);
                PointF safePoint = null;
                if (d != 0) {
                    final float QpxPx = p1x - p3x;
                    final float QpyPy = p1y - p3y;
                    // pRatio is the position of the crossing along p1 to p2, and qRatio is its
                    // position along the surface edge. When both lie within 0..1 the segments
                    // really cross, and the crossing becomes the gradient's end point.
                    final double pRatio = ((p4x - p3x) * QpyPy - (p4y - p3y) * QpxPx) / d;
                    final double qRatio = ((p2x - p1x) * QpyPy - (p2y - p1y) * QpxPx) / d;
                    if (pRatio >= 0 && pRatio <= 1 && qRatio >= 0 && qRatio <= 1) {
                        final double x = p1x + pRatio * (p2x - p1x);
                        final double y = p1y + pRatio * (p2y - p1y);
                        safePoint = new PointF((float) x, (float) y);
                    }
                }
                if (safePoint != null) {
                    final float ex = safePoint.x;
                    final float ey = safePoint.y;

                    // The gradient fades from the level's alpha at p1 to alpha 50 at the crossing,
                    // and CLAMP keeps the end colors beyond them. Levels without a crossing get no
                    // gradient, so onDraw falls back to the nearest lower one.
                    int color1 = android.support.v4.graphics.ColorUtils.setAlphaComponent(this.colorPrimary, colorAlpha);
                    int color2 = android.support.v4.graphics.ColorUtils.setAlphaComponent(this.colorPrimary, 50);
                    this.gradients.put(level,
                            new LinearGradient(p1x, p1y, ex, ey,
                                    color1,
                                    color2,
                                    Shader.TileMode.CLAMP));
                }
            }
        }
    }

    /**
     * Exports dragging line coordinates.
     *
     * @return [left x, left y, right x, right y] or null if not set yet
     */
    public final float[] getLineCoordinates() {
        // leftEnd and rightEnd are created in the constructor, so before the first level event
        // this returns four zeros. Each call builds a new array.
        if (this.leftEnd != null && this.rightEnd != null) {
            return new float[]{this.leftEnd.x, this.leftEnd.y, this.rightEnd.x, this.rightEnd.y};
        }
        return null;
    }

    /**
     * Determines whether water surfaces have been processed.
     *
     * @return whether orthogonal frame has water surfaces to be shown
     */
    public final boolean hasSurfaces() {
        return !this.surfaces.isEmpty();
    }

    @Override
    protected final void onImageLoaded() {
        super.onImageLoaded();
        // Allows zooming in to ten times the scale the image had when it loaded.
        setMaxScale(getScale() * 10);
        // Corners of the last pixel row in source coordinates. onDraw uses them when a surface's
        // bottom corners have negative x.
        this.defaultBottomLeft = new PointF(0, getSHeight() - 1);
        this.defaultBottomRight = new PointF(getSWidth() - 1, getSHeight() - 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription is sticky, so registering also delivers the latest WaterLevelEvent
        // posted with postSticky, and the line is placed as soon as the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the bus keeps a reference to the detached view and keeps calling it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady() && this.selectedLevel != null && this.surfaces != null && !this.surfaces.isEmpty()) {
            canvas.save();
            // Everything up to restore() is drawn in source coordinates, after translating to the
            // origin and scaling by getScale().
            this.viewOrigin = sourceToViewCoord(0, 0);
            canvas.translate(this.viewOrigin.x, this.viewOrigin.y);
            canvas.scale(getScale(), getScale());
            this.linePaint.setStrokeWidth(toPixels(1));

            // draw every single water surface underneath
            Float level = this.surfaces.firstKey();
            Float stopLevel = this.selectedLevel;
            // Surfaces from the first key up to the selected level are drawn, stepping by
            // levelStep the same way setWaterSurfaceMap does. Surfaces with a negative topLeft.x
            // are skipped.
            while (level != null && level <= stopLevel) {
                WaterSurfaceMap.WaterSurface surface = this.surfaces.get(level).get(0);
                if (surface.topLeft.x >= 0) {
                    canvas.drawLine(surface.topLeft.x, surface.topLeft.y, surface.topRight.x, surface.topRight.y, this.linePaint);
                }
                level = this.surfaces.ceilingKey(level + this.levelStep);
            }

            // fill selected surface section
            final Map.Entry<Float, ArrayList<WaterSurfaceMap.WaterSurface>> selectedSurfaceEntry = this.surfaces.floorEntry(this.selectedLevel);
            WaterSurfaceMap.WaterSurface selectedSurface;
            // floorEntry is null when selectedLevel lies below every key; the first surface is
            // used then.
            if (selectedSurfaceEntry != null) {
                selectedSurface = selectedSurfaceEntry.getValue().get(0);
            } else {
                selectedSurface = this.surfaces.firstEntry().getValue().get(0);
            }
            PointF s1p;
            // A negative bottom x takes the matching image corner instead.
            if (selectedSurface.bottomLeft.x >= 0) {
                s1p = selectedSurface.bottomLeft;
            } else {
                s1p = this.defaultBottomLeft;
            }
            PointF s2p;
            if (selectedSurface.bottomRight.x >= 0) {
                s2p = selectedSurface.bottomRight;
            } else {
                s2p = this.defaultBottomRight;
            }
            // check for upcoming, upper surfaces
            SortedSet<Float> laterKeys = this.surfaces.subMap(this.selectedLevel, true, this.surfaces.lastKey(), true).navigableKeySet();
            // Any surface at or above the selected level whose bottomLeft.y is positive and
            // smaller than the current s1p.y replaces both corners, so the smallest such y wins.
            // Example: s1p.y 400 and later values 380, 0 and 350 end at 350; the 0 is ignored.
            for (Float laterKey: laterKeys) {
                final WaterSurfaceMap.WaterSurface laterSurface = this.surfaces.get(laterKey).get(0);
                if (laterSurface.bottomLeft.y > 0 && laterSurface.bottomLeft.y < s1p.y) {
                    s1p = laterSurface.bottomLeft;
                    s2p = laterSurface.bottomRight;
                }
            }
            // apply filling color
            if (!this.gradients.isEmpty()) {
                final Map.Entry<Float, LinearGradient> selectedGradientEntry = this.gradients.floorEntry(this.selectedLevel);
                Map.Entry<Float, LinearGradient> selectedGradient;
                if (selectedGradientEntry != null) {
                    selectedGradient = selectedGradientEntry;
                } else {
                    selectedGradient = this.gradients.firstEntry();
                }
                this.fillPaint.setShader(selectedGradient.getValue());
            }
            // add polygon
            areaPath.reset();
            // The polygon runs along the dragging line, down the right side to s2p, across to s1p
            // and back up. When a corner lies on the last image row but not at the image corner,
            // the path also passes through that image corner.
            areaPath.moveTo(this.leftEnd.x, this.leftEnd.y);
            areaPath.lineTo(this.rightEnd.x, this.rightEnd.y);
            if (s2p.x != this.defaultBottomRight.x && s2p.y == this.defaultBottomRight.y) {
                areaPath.lineTo(this.defaultBottomRight.x, this.defaultBottomRight.y);
            }
            areaPath.lineTo(s2p.x, s2p.y);
            areaPath.lineTo(s1p.x, s1p.y);
            if (s1p.x != this.defaultBottomLeft.x && s1p.y == this.defaultBottomLeft.y) {
                areaPath.lineTo(this.defaultBottomLeft.x, this.defaultBottomLeft.y);
            }
            areaPath.close();
            canvas.drawPath(areaPath, this.fillPaint);

            // dragging line
            if (this.lineSelected) {
                this.linePaint.setStrokeWidth(toPixels(4));
                this.linePaint.setColor(Color.WHITE);
                canvas.drawLine(this.leftEnd.x, this.leftEnd.y, this.rightEnd.x, this.rightEnd.y, this.linePaint);
            }
            this.linePaint.setStrokeWidth(toPixels(2));
            this.linePaint.setColor(this.colorPrimary);
            canvas.drawLine(this.leftEnd.x, this.leftEnd.y, this.rightEnd.x, this.rightEnd.y, this.linePaint);

            // add line representing the lowest surface
            this.linePaint.setColor(this.colorPrimary);
            // Drawn last so the first surface's line stays visible over the fill.
            final WaterSurfaceMap.WaterSurface lowestSurface = this.surfaces.firstEntry().getValue().get(0);
            canvas.drawLine(lowestSurface.topLeft.x, lowestSurface.topLeft.y, lowestSurface.topRight.x, lowestSurface.topRight.y, this.linePaint);

            // From here on the canvas is in view pixels, so sizes use density directly instead of
            // toPixels.
            canvas.restore();

            this.textPaint.setTextSize(14 * this.density);
            areaPath.reset();
            // areaPath is reused as the label baseline, running from view x 0 on the extended
            // dragging line to the right end. drawTextOnPath places the level text 10 dp along it
            // and 5 dp above it.
            areaPath.moveTo(0, interpolateY(sourceToViewCoord(this.leftEnd), sourceToViewCoord(this.rightEnd), 0));
            areaPath.lineTo(sourceToViewCoord(this.rightEnd).x, sourceToViewCoord(this.rightEnd).y);

            this.labelPoint.x = Math.max(0, viewToSourceCoord(0, 0).x);
            this.labelPoint.y = interpolateY(this.leftEnd, this.rightEnd, this.labelPoint.x);
            this.labelPoint = sourceToViewCoord(this.labelPoint);
            this.labelPoint.offset(10 * this.density, -5 * this.density);
            // While dragging, a white stroked copy is drawn under the filled text as an outline.
            if (this.lineSelected) {
                this.textPaint.setColor(Color.WHITE);
                this.textPaint.setStyle(Paint.Style.STROKE);
                this.textPaint.setStrokeWidth(1.5f * this.density);
                canvas.drawTextOnPath(android.support.util.DischargeUtils.formatLength(this.selectedLevel), areaPath, 10 * this.density, -5 * this.density, this.textPaint);
            }
            this.textPaint.setColor(this.colorPrimary);
            this.textPaint.setStyle(Paint.Style.FILL);
            canvas.drawTextOnPath(android.support.util.DischargeUtils.formatLength(this.selectedLevel), areaPath, 10 * this.density, -5 * this.density, this.textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean updateCalled = false;
        // Without a loaded image and a selected level, every event goes to the base view for
        // panning and zooming.
        if (isReady() && this.selectedLevel != null && this.surfaces != null && !this.surfaces.isEmpty()) {
            PointF touchDown = null;
            PointF touch = null;
            final int pointerCount = event.getPointerCount();
            touch = viewToSourceCoord(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels the drag, so a pinch goes to the base view.
                    if (event.getActionIndex() > 0) {
                        // stop in case of multitouch
                        this.lineSelected = false;
                        break;
                    }
                    touchDown = touch;
                    // check if close enough to dragging line
                    boolean closeEnough = false;
                    // The hit test allows 24 dp on screen, converted to source units by toPixels.
                    // When the two ends are that close in x, only the x distance is tested.
                    // Otherwise the test uses the vertical distance from the touch to the line y =
                    // slope * x + y0.
                    if (Math.abs(this.leftEnd.x - this.rightEnd.x) < toPixels(24)) {
                        // close
                        if (Math.abs(touchDown.x - this.leftEnd.x) < toPixels(24)) {
                            closeEnough = true;
                        }
                    } else {
                        final float slope = (this.rightEnd.y - this.leftEnd.y) / (this.rightEnd.x - this.leftEnd.x);
                        final float y0 = this.leftEnd.y - slope * this.leftEnd.x;
                        if (Math.abs(touchDown.y - (slope * touchDown.x + y0)) < toPixels(24)) {
                            closeEnough = true;
                        }
                    }
                    this.lineSelected = closeEnough;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only a single finger drags. The line moves by the share of the way the touch
                    // lies between the lastEntry and firstEntry surface lines, measured at the
                    // touch x.
                    if (this.lineSelected && pointerCount == 1) {
                        // relative position of water level line end
                        final WaterSurfaceMap.WaterSurface bottomSurface = this.surfaces.lastEntry().getValue().get(0);
                        final WaterSurfaceMap.WaterSurface topSurface = this.surfaces.firstEntry().getValue().get(0);
                        final float bottomY = interpolateY(bottomSurface.topLeft, bottomSurface.topRight, touch.x);
                        final float topY = interpolateY(topSurface.topLeft, topSurface.topRight, touch.x);
                        // Example: bottomY 100, topY 300 and touch.y 150 give a travelRatio of
                        // 0.25. Each end is then placed a quarter of the way from the lastEntry
                        // line to the firstEntry line at its own x.
                        final float travelRatio = (touch.y - bottomY) / (topY - bottomY);

                        final float bottomLeftY = interpolateY(bottomSurface.topLeft, bottomSurface.topRight, this.leftEnd.x);
                        final float topLeftY = interpolateY(topSurface.topLeft, topSurface.topRight, this.leftEnd.x);
                        final float bottomRightY = interpolateY(bottomSurface.topLeft, bottomSurface.topRight, this.rightEnd.x);
                        final float topRightY = interpolateY(topSurface.topLeft, topSurface.topRight, this.rightEnd.x);

                        // dragging line ends
                        this.leftEnd.y = bottomLeftY + (topLeftY - bottomLeftY) * travelRatio;
                        this.rightEnd.y = bottomRightY + (topRightY - bottomRightY) * travelRatio;
                        // limit line ends to factual surface dimensions
                        this.leftEnd.y = Math.min(topLeftY, Math.max(bottomLeftY, this.leftEnd.y));
                        this.rightEnd.y = Math.min(topRightY, Math.max(bottomRightY, this.rightEnd.y));

                        // set equivalent water surface floor
                        Map.Entry<Float, ArrayList<WaterSurfaceMap.WaterSurface>> entry = this.surfaces.floorEntry(this.selectedLevel);
                        final float intersectY = interpolateY(this.leftEnd, this.rightEnd, touch.x);
                        // check for lower cross sections
                        while (entry != null) {
                            final float upperSurfaceY = interpolateY(entry.getValue().get(0).topLeft, entry.getValue().get(0).topRight, touch.x);
                            if (intersectY < upperSurfaceY) {
                                break;
                            }
                            this.selectedLevel = entry.getKey();
                            entry = this.surfaces.lowerEntry(this.selectedLevel);
                        }
                        if (entry != null) {
                            // check for upper cross sections
                            do {
                                this.selectedLevel = entry.getKey();
                                entry = this.surfaces.higherEntry(this.selectedLevel);
                            } while (entry != null
                                    && !(intersectY > interpolateY(entry.getValue().get(0).topLeft, entry.getValue().get(0).topRight, touch.x)));
                            // The posted event also reaches this view's own subscriber, which
                            // ignores it while lineSelected is true. Other subscribers, such as
                            // LevelPickingInfoFragment, see the new level.
                            EventBus.getDefault().post(new WaterLevelEvent(this.selectedLevel));
                        } else {
                            // Every visited edge had a y no larger than intersectY, so the first
                            // key is chosen.
                            this.selectedLevel = this.surfaces.firstKey();
                            EventBus.getDefault().post(new WaterLevelEvent(this.selectedLevel));
                        }
                        invalidate();
                        updateCalled = true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Redraws without the white outline.
                    invalidate();
                    this.lineSelected = false;
                    break;
            }
        }
        // When a drag moved the line, the base view is not called, so the image does not pan along
        // with the finger.
        return updateCalled || super.onTouchEvent(event);
    }

    /**
     * Selects the water surface matching the posted level and moves the dragging line to it.
     */
    @Subscribe(sticky = true)
    public void onWaterLevelChanged(WaterLevelEvent event) {
        // Ignored during a drag so the line stays under the finger, including for the events this
        // view posts itself.
        if (!this.lineSelected) {
            final float eventLevel;
            if (event.getWaterLevel() != null) {
                eventLevel = event.getWaterLevel();
            } else {
                // A null level is treated as 0.
                eventLevel = 0;
            }

            if (this.surfaces != null && !this.surfaces.isEmpty()) {
                // select equivalent water surface
                this.selectedLevel = this.surfaces.floorKey(eventLevel);
                if (this.selectedLevel == null) {
                    this.selectedLevel = this.surfaces.ceilingKey(eventLevel);
                }
                final WaterSurfaceMap.WaterSurface selectedSurface = this.surfaces.get(this.selectedLevel).get(0);
                // The line is extended to at least x = 0 and to at least getSWidth(), with y taken on the
                // extended edge.
                this.leftEnd.x = Math.min(selectedSurface.topLeft.x, 0);
                this.leftEnd.y = interpolateY(selectedSurface.topLeft, selectedSurface.topRight, this.leftEnd.x);
                this.rightEnd.x = Math.max(selectedSurface.topRight.x, getSWidth());
                this.rightEnd.y = interpolateY(selectedSurface.topLeft, selectedSurface.topRight, this.rightEnd.x);

                invalidate();
            }
        }
    }
}
