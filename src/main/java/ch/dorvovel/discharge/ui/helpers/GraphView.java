/*
 * Plots a polyline of points against labelled axes with tick values, plus an optional cursor drawn
 * as crosshair lines and a dot. setPoints widens the stored bounds and triggers a redraw; the
 * bounds are never reset, so a later setPoints keeps earlier extremes. onDraw sizes the left
 * margin from the text length of maxY, maps data linearly into the area right of and above the
 * origin, draws axes with arrowheads, ticks every 36 dp, the rotated y label, the data path and
 * the cursor. With no points it shows a centred no-data message instead. The axis labels are read
 * only in onDraw, so they should be set before drawing.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import butterknife.BindColor;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;

import java.util.ArrayList;
import java.util.Locale;

public class GraphView
        extends View
{
    private float minX = Float.MAX_VALUE;
    /**
     * Float.MIN_VALUE is the smallest positive float, so the lowest start value is the negated
     * maximum.
     */
    private float maxX = -Float.MAX_VALUE;
    private float minY = Float.MAX_VALUE;
    private float maxY = -Float.MAX_VALUE;
    private String xLabel;
    private String yLabel;
    private ArrayList<PointF> points;
    private PointF cursor;
    private Paint axesPaint;
    private Paint textPaint;
    private Paint dataPaint;
    private Paint cursorPaint;
    private Path dataPath;
    private final float density;
    @BindColor ( R.color.secondaryTextDefaultMaterialLight ) int axesColor;
    @BindColor ( R.color.colorPrimary ) int dataColor;
    @BindColor ( R.color.colorAccent ) int selectedColor;
    
    public GraphView( final Context context )
    {
        super( context );
        // Colors are resolved through the activity, so the context must be an Activity, and
        // binding must precede the paints below that read them.
        ButterKnife.bind( this, (Activity) context );
        this.density = this.getResources().getDisplayMetrics().density;
        this.axesPaint = new Paint();
        this.axesPaint.setColor( this.axesColor );
        this.axesPaint.setStrokeWidth( this.dp( 1 ) );
        this.axesPaint.setStyle( Paint.Style.STROKE );
        this.axesPaint.setAntiAlias( true );
        this.textPaint = new Paint();
        this.textPaint.setColor( this.axesColor );
        this.textPaint.setSubpixelText( true );
        this.textPaint.setTextSize( this.dp( 10 ) );
        this.textPaint.setAntiAlias( true );
        this.dataPaint = new Paint();
        this.dataPaint.setColor( this.dataColor );
        this.dataPaint.setStrokeWidth( this.dp( 2 ) );
        this.dataPaint.setStrokeCap( Paint.Cap.ROUND );
        this.dataPaint.setStyle( Paint.Style.STROKE );
        this.dataPaint.setAntiAlias( true );
        this.cursorPaint = new Paint();
        this.cursorPaint.setColor( this.selectedColor );
        this.cursorPaint.setStrokeWidth( this.dp( 1 ) );
        this.cursorPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        this.cursorPaint.setAntiAlias( true );
        this.dataPath = new Path();
    }
    
    /**
     * Rounds to whole pixels: at density 2.625, dp(10) gives 26.25, rounded to 26.
     */
    private int dp( final float value )
    {
        return Math.round( value * this.density );
    }
    
    public final void setCursor( final PointF cursor )
    {
        this.cursor = cursor;
        this.invalidate();
    }
    
    public final void setXLabel( final String xLabel )
    {
        this.xLabel = xLabel;
    }
    
    /**
     * The list is kept, not copied, and is drawn in its own order.
     */
    public final void setPoints( final ArrayList<PointF> points )
    {
        for ( final PointF p : points ) {
            this.minX = Math.min( this.minX, p.x );
            this.maxX = Math.max( this.maxX, p.x );
            this.minY = Math.min( this.minY, p.y );
            this.maxY = Math.max( this.maxY, p.y );
        }
        this.points = points;
        this.invalidate();
    }
    
    public final void setYLabel( final String yLabel )
    {
        this.yLabel = yLabel;
    }
    
    @Override
    protected void onDraw( final Canvas canvas )
    {
        super.onDraw( canvas );
        if ( this.points != null && !this.points.isEmpty() ) {
            final int H = canvas.getHeight();
            final int W = canvas.getWidth();
            final int padding = this.dp( 8 );
            // The y-tick label width is estimated from maxY's text: "12.50" has length 5, so
            // originX is 5*5 + 20 = 45 dp.
            final int labelLength = String.format( Locale.US, "%.2f", this.maxY ).length();
            final int originY = H - this.dp( 32 );
            final int originX = this.dp( 5 * labelLength + 10 + 10 );
            final int tickSpacing = this.dp( 30 + 6 );
            final int tickHalfLength = this.dp( 3 );
            // The no-data text below may have left the paint at 18 dp.
            this.textPaint.setTextSize( this.dp( 10 ) );
            // Pixels per unit: W 1000, originX 90 and an x range of 4.55 give 200. minY lands on
            // originY and maxY on the top edge.
            final float sX = (W - originX) / (this.maxX - this.minX);
            final float sY = originY / (this.maxY - this.minY);
            this.textPaint.setTextAlign( Paint.Align.CENTER );
            canvas.drawLine( originX, originY, W, originY, this.axesPaint );
            // Two short lines meeting at the axis end form the arrowhead.
            canvas.drawLine( W - padding, originY - tickHalfLength, W, originY, this.axesPaint );
            canvas.drawLine( W - padding, originY + tickHalfLength, W, originY, this.axesPaint );
            canvas.drawText( this.xLabel, W / 2, H - this.dp( 2 ), this.textPaint );
            // Each tick's value inverts the mapping, minX + (i - originX) / sX; ticks stop half a
            // spacing before the edge so the last label is not cut off.
            for ( int i = originX; i < W - tickSpacing / 2; i += tickSpacing ) {
                canvas.drawLine( i, originY - tickHalfLength, i, originY + tickHalfLength, this.axesPaint );
                canvas.drawText( String.format( Locale.US, "%.2f", this.minX + (i - originX) / sX ), i, originY + this.dp( 15 ),
                        this.textPaint );
            }
            canvas.drawLine( originX, 0, originX, originY, this.axesPaint );
            canvas.drawLine( originX - tickHalfLength, padding, originX, 0, this.axesPaint );
            canvas.drawLine( originX + tickHalfLength, padding, originX, 0, this.axesPaint );
            canvas.save();
            // Turns the canvas so the y label reads upward along the left side; restore undoes the
            // turn for the drawing that follows.
            canvas.rotate( -90, this.dp( -8 ), originY / 2 );
            canvas.drawText( this.yLabel, 0, H / 2, this.textPaint );
            canvas.restore();
            this.textPaint.setTextAlign( Paint.Align.RIGHT );
            // Ticks run up from the origin while at least half a spacing remains below the top.
            for ( int j = originY; j >= tickSpacing / 2; j -= tickSpacing ) {
                canvas.drawLine( originX - tickHalfLength, j, originX + tickHalfLength, j, this.axesPaint );
                canvas.drawText( String.format( Locale.US, "%.2f", this.minY + (originY - j) / sY ), originX - this.dp( 4 ),
                        j + (this.textPaint.getTextSize() / 2), this.textPaint );
            }
            this.dataPath.reset();
            for ( final PointF pt : this.points ) {
                final float x = originX + (pt.x - this.minX) * sX;
                final float y = originY - (pt.y - this.minY) * sY;
                if ( this.dataPath.isEmpty() ) {
                    this.dataPath.moveTo( x, y );
                }
                else {
                    this.dataPath.lineTo( x, y );
                }
            }
            canvas.drawPath( this.dataPath, this.dataPaint );
            // The cursor uses the same mapping as the data, so a cursor beyond the stored bounds
            // lands outside the plot area.
            if ( this.cursor != null ) {
                final float x = originX + (this.cursor.x - this.minX) * sX;
                final float y = originY - (this.cursor.y - this.minY) * sY;
                canvas.drawLine( originX, y, canvas.getWidth(), y, this.cursorPaint );
                canvas.drawLine( x, 0, x, originY, this.cursorPaint );
                canvas.drawCircle( x, y, this.dp( 3 ), this.cursorPaint );
            }
        }
        else {
            this.textPaint.setTextSize( this.dp( 18 ) );
            this.textPaint.setTextAlign( Paint.Align.CENTER );
            canvas.drawText( this.getContext().getString( R.string.graph_no_data ), canvas.getWidth() / 2, canvas.getHeight() / 2,
                    this.textPaint );
        }
    }
}
