/*
 * Shows the current measurement's discharge curve as a graph of Q against h and marks the measured
 * water level on it. onCreateView builds the points, sorts them by height, hands them to a
 * GraphView placed in the chart frame and sets the first cursor. Points come either from sampling
 * estimateDischarge over the profile depth or, for "qh_pairs" curves, from the stored pairs. While
 * the fragment is started it is registered on the default EventBus, and each WaterLevelEvent
 * writes the level into the shared measurement, moves the cursor and posts a sticky DischargeEvent
 * with the estimate. A missing or invalid curve hides the title and chart and leaves graphView
 * null, so level events are then ignored.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.WaterLevelEvent;
import ch.dorvovel.discharge.event.DischargeEvent;
import ch.dorvovel.discharge.model.DischargeCurve;
import ch.dorvovel.discharge.model.DischargeMeasurement;

import java.util.ArrayList;
import java.util.Collections;

public class DischargeCurveFragment
        extends android.support.v4.app.Fragment
{
    private Unbinder unbinder;
    private DischargeMeasurement measurement;
    private DischargeCurve curve;
    private GraphView graphView;
    @BindView ( R.id.chart ) FrameLayout chart;
    @BindView ( R.id.txt_curve_title ) TextView txtCurveTitle;
    
    /**
     * Reads the bound view, so it is only usable between onCreateView and onDestroyView; it is
     * false when onCreateView hid the chart for a missing or invalid curve.
     */
    public final boolean isChartVisible()
    {
        return this.chart.getVisibility() == View.VISIBLE;
    }
    
    @Override
    public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View root = inflater.inflate( R.layout.fragment_discharge_curve, container, false );
        // Binding must come before any access to chart or txtCurveTitle below; onDestroyView
        // releases it.
        this.unbinder = ButterKnife.bind( this, root );
        
        this.measurement = App.getCurrentMeasurement();
        this.curve = this.measurement.getSite().getDischargeCurve();
        if ( this.curve != null && this.curve.isValid() ) {
            this.txtCurveTitle.setText( this.curve.getModel() );
            this.graphView = new GraphView( getActivity() );
            final ArrayList<PointF> points = new ArrayList<>();
            float depth = this.measurement.getSite().getProfile().getDepth();
            // A zero depth would make the step depth / 100 zero, and h would then never grow past
            // depth. With depth 2.5 the step is 0.025, and float rounding decides whether h = 2.5
            // itself is sampled.
            if ( depth == 0.0f ) {
                depth = 1.0f;
            }
            if ( !this.curve.getType().equals( "qh_pairs" ) ) {
                // sample the curve in 100 steps over the profile depth
                for ( float h = 0.0f; h <= depth; h += depth / 100.0f ) {
                    final Float q = this.curve.estimateDischarge( h );
                    // Heights for which the curve gives no estimate are left out rather than
                    // plotted.
                    if ( q != null ) {
                        points.add( new PointF( q, h ) );
                    }
                }
            }
            else {
                // the parameters hold consecutive (Q, h) pairs
                final float[] parameters = this.curve.getParameters();
                // Reads two values per step, so the parameter count must be even.
                for ( int i = 0; i < parameters.length; i += 2 ) {
                    points.add( new PointF( parameters[i], parameters[i + 1] ) );
                }
            }
            // The sampled points already rise in h, but stored pairs may come in any order, and
            // the graph joins points in list order.
            Collections.sort( points, ( p1, p2 ) -> Float.compare( p1.y, p2.y ) );
            this.graphView.setPoints( points );
            this.graphView.setXLabel( "Q (m\u00b3/s)" );
            this.graphView.setYLabel( "h (m)" );
            this.chart.addView( this.graphView );
            // Without a level no cursor is set, so the graph shows only the curve.
            if ( this.measurement.getLevel() != null ) {
                final Float discharge = this.curve.estimateDischarge( this.measurement.getLevel() );
                if ( discharge != null ) {
                    // Q/h pairs are plotted at their own heights, and a level counts from the first pair's.
                    final float offset = this.curve.getType().equals( "qh_pairs" ) ? this.curve.getParameters()[1] : 0;
                    // Example: if the first pair lies at h = 0.4 and the level is 0.3, the cursor
                    // is drawn at h = 0.7.
                    this.graphView.setCursor( new PointF( discharge, this.measurement.getLevel() + offset ) );
                }
                else {
                    this.graphView.setCursor( null );
                }
            }
        }
        else {
            this.txtCurveTitle.setVisibility( View.GONE );
            this.chart.setVisibility( View.GONE );
        }
        
        return root;
    }
    
    @Override
    public final void onStart()
    {
        super.onStart();
        // With sticky = true, registering delivers the last posted WaterLevelEvent at once, so the
        // cursor catches up with a level set while the fragment was stopped.
        org.greenrobot.eventbus.EventBus.getDefault().register( this );
    }
    
    @Override
    public final void onStop()
    {
        // Unregistering before super.onStop stops events from reaching the fragment while it is
        // not visible.
        org.greenrobot.eventbus.EventBus.getDefault().unregister( this );
        super.onStop();
    }
    
    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // After this the bound view fields are null, so isChartVisible must not be called until
        // the view is created again.
        this.unbinder.unbind();
    }
    
    /**
     * The level is written into the measurement object shared through App, so other readers see it
     * too. The DischargeEvent is posted even when the estimate is null, so sticky subscribers
     * never keep a stale discharge.
     */
    @org.greenrobot.eventbus.Subscribe ( sticky = true )
    public void onWaterLevelChanged( final WaterLevelEvent event )
    {
        if ( this.graphView != null && this.curve != null && this.curve.isValid() ) {
            this.measurement.setLevel( event.getWaterLevel() );
            final Float discharge = this.curve.estimateDischarge( this.measurement.getLevel() );
            if ( discharge != null ) {
                final float offset = this.curve.getType().equals( "qh_pairs" ) ? this.curve.getParameters()[1] : 0;
                this.graphView.setCursor( new PointF( discharge, this.measurement.getLevel() + offset ) );
            }
            else {
                this.graphView.setCursor( null );
            }
            org.greenrobot.eventbus.EventBus.getDefault().postSticky( new DischargeEvent( discharge ) );
        }
    }
}
