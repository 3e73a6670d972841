/*
 * Fills the fragment's chart frame and curve title from the inflated root; a missing view or one
 * of the wrong type fails at bind time. unbind clears both fields once and throws if called again.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

public class DischargeCurveFragment_ViewBinding
        implements Unbinder
{
    private DischargeCurveFragment target;
    
    public DischargeCurveFragment_ViewBinding( DischargeCurveFragment target, View source )
    {
        this.target = target;
        
        target.chart = butterknife.internal.Utils.findRequiredViewAsType( source, R.id.chart, "field 'chart'", FrameLayout.class );
        target.txtCurveTitle = butterknife.internal.Utils.findRequiredViewAsType( source, R.id.txt_curve_title, "field 'txtCurveTitle'", TextView.class );
    }
    
    @Override
    public void unbind()
    {
        DischargeCurveFragment target = this.target;
        if ( target == null ) {
            throw new IllegalStateException( "Bindings already cleared." );
        }
        // Clearing target first is what makes a second unbind throw instead of silently passing.
        this.target = null;
        
        target.chart = null;
        target.txtCurveTitle = null;
    }
}
