/*
 * Fills the dialog's three views from the inflated root and reads its four colors once, through
 * the root's context. A missing view or one of the wrong type fails at bind time. unbind clears
 * the view fields only, so the colors keep their values, and calling it a second time throws.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

public class FreeProfileDialog_ViewBinding
        implements Unbinder
{
    private FreeProfileDialog target;
    
    public FreeProfileDialog_ViewBinding( FreeProfileDialog target, View source )
    {
        this.target = target;
        
        target.content = butterknife.internal.Utils.findRequiredViewAsType( source, R.id.main_content, "field 'content'", FrameLayout.class );
        target.txtPoints = butterknife.internal.Utils.findRequiredViewAsType( source, R.id.txt_points, "field 'txtPoints'", TextView.class );
        target.txtNoPoints = butterknife.internal.Utils.findRequiredViewAsType( source, R.id.txt_no_points, "field 'txtNoPoints'", TextView.class );
        // Colors are resolved here through the inflated root's context, not re-read later.
        Context context = source.getContext();
        target.fillColor = ContextCompat.getColor( context, R.color.colorPrimary );
        target.pointColor = ContextCompat.getColor( context, R.color.colorAccent );
        target.textColor = ContextCompat.getColor( context, R.color.secondaryTextDefaultMaterialLight );
        target.backgroundColor = ContextCompat.getColor( context, android.R.color.background_light );
    }
    
    @Override
    public void unbind()
    {
        FreeProfileDialog target = this.target;
        if ( target == null ) {
            throw new IllegalStateException( "Bindings already cleared." );
        }
        // Clearing target first makes a repeated unbind throw.
        this.target = null;
        
        target.content = null;
        target.txtPoints = null;
        target.txtNoPoints = null;
    }
}
