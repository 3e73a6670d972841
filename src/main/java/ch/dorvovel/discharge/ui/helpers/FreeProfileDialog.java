/*
 * Dialog that draws a cross-section profile from a flat float array and lists its points as text.
 * newInstance stores the array in the arguments; onCreate splits it into points, the first half
 * giving x and the second half y, and records bounds and whether x rises from first to last point.
 * onCreateView shows a "no points" message or adds the inner ProfileView and a column-aligned
 * point table. ProfileView fits the bounds into its size in onLayout and onMeasure, then draws the
 * polyline, its filled closed shape, a dot per point and numbered labels pushed off the line.
 * Arrays shorter than 8 values or of odd length yield no points.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

import java.util.ArrayList;
import java.util.Locale;

public class FreeProfileDialog
        extends android.support.v4.app.DialogFragment
{
    private Unbinder unbinder;
    /**
     * Filled once in onCreate and read by ProfileView through the outer instance.
     */
    private ArrayList<PointF> points = new ArrayList<>();
    /**
     * Starting from the infinities lets the first point set each bound; they stay infinite only
     * when there are no points, in which case no ProfileView is created.
     */
    private float minX = Float.POSITIVE_INFINITY;
    private float minY = Float.POSITIVE_INFINITY;
    private float maxX = Float.NEGATIVE_INFINITY;
    private float maxY = Float.NEGATIVE_INFINITY;
    private float[] params;
    /**
     * True when the first x is below the last x; ProfileView uses it to pick the side its labels
     * go on.
     */
    private boolean ascending;
    @BindColor ( R.color.colorPrimary ) int fillColor;
    @BindColor ( R.color.colorAccent ) int pointColor;
    @BindColor ( R.color.secondaryTextDefaultMaterialLight ) int textColor;
    @BindColor ( android.R.color.background_light ) int backgroundColor;
    @BindView ( R.id.main_content ) FrameLayout content;
    @BindView ( R.id.txt_points ) TextView txtPoints;
    @BindView ( R.id.txt_no_points ) TextView txtNoPoints;
    
    /**
     * Keeping the array in the arguments bundle lets the framework hand it back when the dialog is
     * recreated.
     */
    public static FreeProfileDialog newInstance( final float[] params )
    {
        final FreeProfileDialog dlg = new FreeProfileDialog();
        final Bundle args = new Bundle();
        args.putFloatArray( "params", params );
        dlg.setArguments( args );
        return dlg;
    }
    
    @Override
    public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View root = inflater.inflate( R.layout.fragment_free_profile, container );
        this.getDialog().requestWindowFeature( Window.FEATURE_NO_TITLE );
        this.unbinder = ButterKnife.bind( this, root );
        this.txtNoPoints.setVisibility( this.points.isEmpty() ? View.VISIBLE : View.GONE );
        if ( !this.points.isEmpty() ) {
            this.content.addView( new ProfileView( this.getContext() ) );
            final StringBuilder sbPoints = new StringBuilder();
            // Column widths come from the formatted extremes so every number is right-aligned.
            // Example: minX -1.5 gives "-1.500" and maxX 12.25 gives "12.250", so xLen is 6.
            final int xLen = Math.max( String.format( Locale.US, "%.3f", this.maxX ).length(),
                    String.format( Locale.US, "%.3f", this.minX ).length() );
            final int yLen = Math.max( String.format( Locale.US, "%.3f", this.maxY ).length(),
                    String.format( Locale.US, "%.3f", this.minY ).length() );
            final int idLen = String.valueOf( this.points.size() ).length();
            // Builds the row pattern, e.g. 12 points, xLen 6 and yLen 5 give "%2d: (%6.3f,
            // %5.3f)", printing " 3: ( 2.500, 0.750)".
            final String pointFormat = String.format( Locale.US, "%%%dd: (%%%d.3f, %%%d.3f)", idLen, xLen, yLen );
            for ( int i = 0; i < this.points.size(); i++ ) {
                final PointF p = this.points.get( i );
                sbPoints.append( String.format( pointFormat, i + 1, p.x, p.y ) );
                // A newline goes between rows only, so the text has no empty last line.
                if ( i < this.points.size() - 1 ) {
                    sbPoints.append( "\n" );
                }
            }
            this.txtPoints.setText( sbPoints.toString() );
        }
        
        return root;
    }
    
    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        final Bundle args = this.getArguments();
        if ( args != null ) {
            this.params = args.getFloatArray( "params" );
        }
        
        // the first half of the parameters holds the x values, the second half the y values
        if ( this.params.length >= 8 && this.params.length % 2 == 0 ) {
            for ( int i = 0; i < this.params.length / 2; i++ ) {
                final float x = this.params[i];
                final float y = this.params[i + (this.params.length / 2)];
                this.points.add( new PointF( x, y ) );
                this.minX = Math.min( this.minX, x );
                this.minY = Math.min( this.minY, y );
                this.maxX = Math.max( this.maxX, x );
                this.maxY = Math.max( this.maxY, y );
            }
            
            // Only the first and last x are compared, so the direction ignores how x runs in
            // between.
            this.ascending = this.params[0] < this.params[(this.params.length / 2) - 1];
        }
    }
    
    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        this.unbinder.unbind();
    }
    
    /**
     * Renders the profile in model units scaled uniformly, with y pointing up, inside a 16 dp
     * margin. onLayout must run before onDraw because it sets scale and offsets.
     */
    final class ProfileView
            extends View
    {
        private final float density;
        private float offsetX;
        private float offsetY;
        private float scale;
        private Paint linePaint;
        private Paint fillPaint;
        private Paint pointPaint;
        private Paint textPaint;
        private Path path;
        private float labelOffset;
        
        public ProfileView( final Context context )
        {
            super( context );
            // labelPosition pushes labels along (-dy, dx), to the left of travel; flipping the
            // sign by direction puts them below a roughly level line whichever way x runs.
            this.labelOffset = FreeProfileDialog.this.ascending ? -8.0f : 8.0f;
            this.density = this.getResources().getDisplayMetrics().density;
            this.linePaint = new Paint();
            this.linePaint.setColor( FreeProfileDialog.this.textColor );
            this.linePaint.setStrokeWidth( 1.0f * this.density );
            this.linePaint.setStyle( Paint.Style.STROKE );
            this.linePaint.setAntiAlias( true );
            this.fillPaint = new Paint();
            this.fillPaint.setColor( FreeProfileDialog.this.fillColor );
            this.fillPaint.setAlpha( 150 );
            this.fillPaint.setStrokeCap( Paint.Cap.ROUND );
            this.fillPaint.setStyle( Paint.Style.FILL );
            this.fillPaint.setAntiAlias( true );
            this.pointPaint = new Paint();
            this.pointPaint.setColor( FreeProfileDialog.this.pointColor );
            this.pointPaint.setStrokeWidth( 1.0f * this.density );
            this.pointPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            this.pointPaint.setAntiAlias( true );
            this.textPaint = new Paint();
            this.textPaint.setColor( FreeProfileDialog.this.textColor );
            this.textPaint.setSubpixelText( true );
            this.textPaint.setTextSize( 10 * this.density );
            this.textPaint.setAntiAlias( true );
            this.textPaint.setTextAlign( Paint.Align.CENTER );
            this.path = new Path();
        }
        
        /**
         * Model y grows upward, screen y downward, hence the subtraction. Example: scale 10,
         * offsetX 16, offsetY 300 map (2, 5) to (36, 250).
         */
        private PointF toScreen( final PointF p )
        {
            final float x = this.offsetX + p.x * this.scale;
            final float y = this.offsetY - p.y * this.scale;
            return new PointF( x, y );
        }
        
        // moves p by radius perpendicular to the polyline through prev, p and next
        private PointF labelPosition( final PointF prev, final PointF p, final PointF next, final float radius )
        {
            // Stays p when an endpoint's only segment has zero length.
            PointF labelPos = p;
            // Endpoints use the unit normal (-dy, dx) of their only segment; coincident points
            // make the inverse length infinite and leave the label on the point.
            if ( prev == null ) {
                if ( p != null && next != null ) {
                    final double dx = next.x - p.x;
                    final double dy = next.y - p.y;
                    final double length = 1.0 / Math.sqrt( dx * dx + dy * dy );
                    if ( !Double.isInfinite( length ) ) {
                        final float x = (float) (p.x - radius * dy * length);
                        final float y = (float) (p.y + radius * dx * length);
                        labelPos = new PointF( x, y );
                    }
                }
            }
            else if ( next == null ) {
                final double dx = p.x - prev.x;
                final double dy = p.y - prev.y;
                final double length = 1.0 / Math.sqrt( dx * dx + dy * dy );
                if ( !Double.isInfinite( length ) ) {
                    final float x = (float) (p.x - radius * dy * length);
                    final float y = (float) (p.y + radius * dx * length);
                    labelPos = new PointF( x, y );
                }
            }
            else {
                // For an inner point the label goes to the miter point where the lines offset by
                // radius from both segments meet, at distance radius / cos(half the turn): radius
                // on a straight run, radius times the square root of 2 at a right angle.
                final double inX = p.x - prev.x;
                final double inY = p.y - prev.y;
                final double outX = next.x - p.x;
                final double outY = next.y - p.y;
                final double inLen = Math.sqrt( inX * inX + inY * inY );
                final double outLen = Math.sqrt( outX * outX + outY * outY );
                final double tx;
                final double ty;
                // The denominator is zero when a segment has zero length or the path doubles
                // straight back; then the plain normal of the outgoing segment is used, else that
                // of the incoming one, else no offset.
                if ( inLen * outLen + inX * outX + inY * outY == 0 ) {
                    tx = outLen != 0 ? radius * outY / outLen : inLen != 0 ? radius * inY / inLen : 0;
                    ty = outLen != 0 ? radius * outX / outLen : inLen != 0 ? radius * inX / inLen : 0;
                }
                else {
                    final double factor = radius / (inLen * outLen + inX * outX + inY * outY);
                    tx = factor * (inLen * outY + outLen * inY);
                    ty = factor * (inLen * outX + outLen * inX);
                }
                final float x = (float) (p.x - tx);
                final float y = (float) (p.y + ty);
                labelPos = new PointF( x, y );
            }
            
            return labelPos;
        }
        
        @Override
        protected final void onDraw( final Canvas canvas )
        {
            super.onDraw( canvas );
            PointF labelPos;
            double labelsDistance;
            // The path is rebuilt on every draw from the current points and scale.
            this.path.reset();
            for ( int i = 0; i < FreeProfileDialog.this.points.size(); i++ ) {
                final PointF pt = this.toScreen( FreeProfileDialog.this.points.get( i ) );
                if ( this.path.isEmpty() ) {
                    this.path.moveTo( pt.x, pt.y );
                }
                else {
                    this.path.lineTo( pt.x, pt.y );
                }
            }
            // The open polyline is stroked before closing, so the closing edge is not outlined but
            // the filled area still runs along it.
            canvas.drawPath( this.path, this.linePaint );
            this.path.close();
            canvas.drawPath( this.path, this.fillPaint );
            // Seeds the last-label position so the loop can measure distances from the start.
            // Radius is converted from 8 dp to model units because toScreen multiplies by scale;
            // density 2 and scale 40 give 0.4 units, 16 px on screen. Needs two points, which
            // onCreate guarantees.
            labelPos = this.toScreen( labelPosition( null, FreeProfileDialog.this.points.get( 0 ), FreeProfileDialog.this.points.get( 1 ),
                    this.labelOffset * this.density / this.scale ) );
            labelsDistance = 0;
            for ( int i = 0; i < FreeProfileDialog.this.points.size(); i++ ) {
                final PointF pt = this.toScreen( FreeProfileDialog.this.points.get( i ) );
                canvas.drawCircle( pt.x, pt.y, 1.5f * this.density, this.pointPaint );
                final PointF prev = i > 0 ? FreeProfileDialog.this.points.get( i - 1 ) : null;
                final PointF p = this.toScreen( labelPosition( prev, FreeProfileDialog.this.points.get( i ),
                        i < FreeProfileDialog.this.points.size() - 1 ? FreeProfileDialog.this.points.get( i + 1 ) : null,
                        this.labelOffset * this.density / this.scale ) );
                labelsDistance = Math.hypot( labelPos.x - p.x, labelPos.y - p.y );
                // skip labels that would overlap the last drawn one
                if ( prev == null || labelsDistance > (this.density * 15) ) {
                    labelPos = p;
                    // Lowering the baseline by half the text size centres the number on the label
                    // position.
                    canvas.drawText( String.valueOf( i + 1 ), p.x, p.y + (this.textPaint.getTextSize() / 2), this.textPaint );
                }
            }
        }
        
        @Override
        protected final void onLayout( final boolean changed, final int left, final int top, final int right, final int bottom )
        {
            super.onLayout( changed, left, top, right, bottom );
            // Uses the smaller axis scale so x and y keep the same units per pixel. Example: width
            // 600 px at density 2 leaves 536 px over an x range of 10, giving 53.6; height 300
            // leaves 236 over a y range of 2, giving 118; scale is 53.6.
            final float sX = (this.getWidth() - (16 * this.density) * 2) / (FreeProfileDialog.this.maxX - FreeProfileDialog.this.minX);
            final float sY = (this.getHeight() - (16 * this.density) * 2) / (FreeProfileDialog.this.maxY - FreeProfileDialog.this.minY);
            this.scale = Math.min( sX, sY );
            this.offsetX = -FreeProfileDialog.this.minX * this.scale + (16 * this.density);
            // Places minY 16 dp above the bottom edge and minX 16 dp from the left.
            this.offsetY = this.getHeight() + FreeProfileDialog.this.minY * this.scale - (16 * this.density);
        }
        
        @Override
        protected final void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec )
        {
            final int width = MeasureSpec.getSize( widthMeasureSpec );
            final int suggestedMinimumHeight = this.getSuggestedMinimumHeight();
            // Height follows the profile's aspect ratio from the full width, but at least the
            // suggested minimum, plus 32 dp of margin. Example: width 600, ranges 2 and 10,
            // density 2 give 120 + 64 = 184 px.
            final int height = (int) (Math.max( (int) ((width
                    * ((FreeProfileDialog.this.maxY - FreeProfileDialog.this.minY) / (FreeProfileDialog.this.maxX - FreeProfileDialog.this.minX))))
                    , suggestedMinimumHeight ) + (16 * this.density) * 2);
            this.setMeasuredDimension( width, height );
        }
    }
}
