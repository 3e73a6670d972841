/*
 * Draws a centred crosshair over the camera preview and turns a single tap into a camera autofocus
 * on that spot. A tap goes from onTouchEvent through the gesture detector to FocusTapListener. The
 * listener stores the tap point and starts a bouncing radius animation that redraws through
 * updateFocusRadius. It then converts the point into a focus and metering rectangle in the
 * camera's -1000..1000 space and starts autoFocus. The result comes back in onAutoFocusResult,
 * which colours the circle green or red and, on failure, restores the saved focus mode and
 * schedules clearFocus to hide the circle.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.util.CameraSizes;

import java.util.ArrayList;
import java.util.List;

/**
 * View that displays a grid and a focus indicator on top of the camera preview.
 * Also handles tap gestures to adjust the camera focus onscreen.
 */
public final class CameraFocusView extends View {
    private final Paint focusPaint;
    private final Camera camera;
    private final float density;
    private final Paint gridPaint;
    /**
     * Chosen once in the constructor; only its width-to-height ratio is used, to size the view in
     * onMeasure.
     */
    private final android.hardware.Camera.Size previewSize;
    private final GestureDetectorCompat gestureDetector;
    private final MediaActionSound shutterSound;
    /**
     * Kept as one instance so onSingleTapUp can cancel, through removeCallbacks, the very clear
     * that onAutoFocusResult posted.
     */
    private final Runnable clearFocus = () -> clearFocusPoint();
    /**
     * Null while no circle should be drawn; set by each tap and reset by clearFocusPoint.
     */
    private PointF focusPoint;
    /**
     * Circle radius in dp, multiplied by density when drawn; animated from 18 to 30 on each tap.
     */
    private float focusRadius;
    /**
     * Focus mode in effect before the first tap. It is set only while null and never cleared here,
     * so later taps keep the original mode to restore.
     */
    private String savedFocusMode;

    public CameraFocusView(Activity activity, Camera camera) {
        super(activity);
        this.camera = camera;

        // compute camera preview size from video dimensions and aspect ratio
        float displayAspectRatio = CameraSizes.getScreenAspectRatio(activity);
        previewSize = CameraSizes.chooseVideoSize(camera, App.getCurrentSite().getVideoResolution(), displayAspectRatio);

        // paint for the focus indicator and grid
        density = getResources().getDisplayMetrics().density;
        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        // Alpha 77 of 255, about 30% opacity, keeps the grid faint.
        gridPaint.setAlpha(77);
        gridPaint.setStyle(Paint.Style.STROKE);
        focusPaint = new Paint();
        focusPaint.setStrokeWidth(2);
        focusPaint.setColor(Color.WHITE);
        focusPaint.setStyle(Paint.Style.STROKE);

        // detect focus tap events from user
        gestureDetector = new GestureDetectorCompat(activity, new FocusTapListener());
        shutterSound = new MediaActionSound();
    }

    // clamp value between bounds
    private static int clamp(int x) {
        // Limits x to -1000..1000, the coordinate range of Camera.Area rectangles; for example,
        // 1125 becomes 1000 and -1200 becomes -1000.
        if (x > 1000) {
            return 1000;
        }
        if (x < -1000) {
            return -1000;
        }
        return x;
    }

    private void clearFocusPoint() {
        focusPoint = null;
        invalidate();
    }

    private void updateFocusRadius(ValueAnimator animator) {
        focusRadius = (float) animator.getAnimatedValue();
        invalidate();
    }

    /**
     * Receives the same params object that was applied before autoFocus, so on failure it is
     * edited and applied again with the focus areas removed and the saved mode back.
     */
    private void onAutoFocusResult(Camera.Parameters parameters, boolean success, Camera camera) {
        if (!success) {
            // autofocus failed
            camera.cancelAutoFocus();
            parameters.setFocusAreas(null);
            parameters.setFocusMode(savedFocusMode);
            camera.setParameters(parameters);
            // Hides the red circle after one second; on success no clear is posted, and the green
            // circle stays until the next tap replaces it.
            postDelayed(clearFocus, 1000);
        } else {
            shutterSound.play(MediaActionSound.FOCUS_COMPLETE);
        }
        // Both colours use alpha 150 so the preview stays visible through the circle.
        focusPaint.setColor(success ? Color.argb(150, 0, 255, 0) : Color.argb(150, 255, 0, 0));
        invalidate();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loaded here and freed in onDetachedFromWindow, so the play call in onAutoFocusResult
        // finds the sound ready.
        shutterSound.load(MediaActionSound.FOCUS_COMPLETE);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shutterSound.release();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        // The (int) cast snaps the line to a whole pixel; for example, height 1441 gives y 720
        // rather than 720.5.
        float y = (int) (height / 2f);
        canvas.drawLine(0, y, width, y, gridPaint);
        float x = (int) (width / 2f);
        canvas.drawLine(x, 0, x, height, gridPaint);

        if (focusPoint != null) {
            canvas.drawCircle(focusPoint.x, focusPoint.y, focusRadius * density, focusPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get frame size
        float ratio = (float) previewSize.width / (float) previewSize.height;
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // Height is width times preview width over height, because the preview is turned 90
        // degrees; for example, a 1920x1080 size at width 1080 gives height 1920.
        setMeasuredDimension(width, (int) (width * ratio));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class FocusTapListener extends GestureDetector.SimpleOnGestureListener {
        private CameraFocusView view;

        private FocusTapListener() {
            super();
            view = CameraFocusView.this;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning true claims the gesture from its down event; otherwise the view gets no
            // further events for it and onSingleTapUp never fires.
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            // Cameras without auto focus ignore taps: no circle and no autofocus, but the tap is
            // still consumed.
            if (!view.camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                return true;
            }

            // A clear still pending from an earlier failure would hide this new point.
            view.removeCallbacks(view.clearFocus);
            view.focusPoint = new PointF(event.getX(), event.getY());
            view.focusPaint.setColor(Color.WHITE);

            // animate focus radius
            ValueAnimator animator = ValueAnimator.ofFloat(18f, 30f);
            // The radius grows from 18 to 30 dp over 600 ms, bouncing at the end; each frame calls
            // updateFocusRadius, which stores the value and redraws.
            animator.setDuration(600);
            animator.setInterpolator(new BounceInterpolator());
            animator.addUpdateListener(animation -> view.updateFocusRadius(animation));
            animator.start();

            // focus camera autofocus
            if (view.camera != null) {
                Camera.Parameters params = view.camera.getParameters();
                List<String> supportedFocusModes = params.getSupportedFocusModes();

                // save old focus mode
                if (view.savedFocusMode == null) {
                    view.savedFocusMode = view.camera.getParameters().getFocusMode();
                }

                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // compute size of focus rectangle in camera coordinates
                    float camYScale = 2000f / view.getHeight();
                    float camXScale = 2000f / view.getWidth();
                    float camFocusLen = 60f * view.density * camYScale;
                    float camFocusWid = 60f * view.density * camXScale;

                    // map the tap location to camera coordinates, the preview being rotated by 90 degrees
                    int unclampedLeft = (int) (view.focusPoint.y * camYScale - 1000f - camFocusLen / 2f);
                    int unclampedTop = (int) (-view.focusPoint.x * camXScale + 1000f - camFocusWid / 2f);

                    // clamp focus area to the camera's -1000..1000 range
                    int left = clamp(unclampedLeft);
                    int top = clamp(unclampedTop);
                    int right = clamp((int) (unclampedLeft + camFocusLen));
                    int bottom = clamp((int) (unclampedTop + camFocusWid));
                    Rect focusRect = new Rect(left, top, right, bottom);

                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                    List<Camera.Area> focus = new ArrayList<>();
                    // Weight 800 lies within the 1..1000 range that Camera.Area accepts.
                    focus.add(new Camera.Area(focusRect, 800));
                    // Areas are set only where the camera reports room for at least one of that
                    // kind.
                    if (params.getMaxNumFocusAreas() > 0) {
                        params.setFocusAreas(focus);
                    }
                    if (params.getMaxNumMeteringAreas() > 0) {
                        params.setMeteringAreas(focus);
                    }

                    view.camera.setParameters(params);
                    // Parameters are applied before autoFocus so the scan uses the auto mode and
                    // the new area; params is passed on so a failure can roll the settings back.
                    view.camera.autoFocus((success, camera) -> view.onAutoFocusResult(params, success, camera));
                }
            }
            return true;
        }
    }
}
