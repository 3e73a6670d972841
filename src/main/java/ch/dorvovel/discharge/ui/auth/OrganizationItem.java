/*
 * Wraps one Organization as a FlexibleAdapter list item that shows its name, its logo cut to a
 * circle and a flip icon reflecting selection. bindViewHolder either binds fully or, for the
 * "toggleSelection" payload, only flips the icon. Items are filtered by name and compared by
 * organization id. CircleTransform shapes the logo for Picasso, and OrganizationViewHolder binds
 * the two views and flips the icon on toggle.
 */
package ch.dorvovel.discharge.ui.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Organization;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IHolder;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.flexibleadapter.utils.FlexibleUtils;
import eu.davidea.flipview.FlipView;

import java.util.List;

public final class OrganizationItem extends AbstractFlexibleItem implements IFilterable, IHolder {
    private Organization organization;
    /**
     * Never changed in this class, so the left padding computed in bindViewHolder is always 0.
     */
    private int spanSize = 0;

    public OrganizationItem(Organization organization) {
        this.organization = organization;
    }

    public final Organization getOrganization() {
        return organization;
    }

    @Override
    public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List list) {
        OrganizationViewHolder holder = (OrganizationViewHolder) viewHolder;
        Context ctx = holder.itemView.getContext();

        // An empty payload list means a full bind: the background is set and the icon state
        // matches the current selection.
        if(list.size() == 0) {
            final Drawable selectableBackground = DrawableUtils.getSelectableBackgroundCompat(Color.WHITE, ContextCompat.getColor(ctx, R.color.material_color_grey_200), DrawableUtils.getColorControlHighlight(ctx));
            DrawableUtils.setBackgroundCompat(holder.itemView, selectableBackground);
            holder.icon.flipSilently(adapter.isSelected(position));
        }

        // "toggleSelection" is the payload JoinOrganizationsFragment.onItemClick sends; it only
        // flips the icon and leaves name and logo alone.
        if(list.indexOf("toggleSelection") >= 0)
            holder.toggleActivation();
        else {
            // While a search is active, the matching part of the name is highlighted.
            if (adapter.hasSearchText())
                FlexibleUtils.highlightText(holder.name, organization.getName(), adapter.getSearchText());
            else
                holder.name.setText(organization.getName());

            // Left padding is 16dp times spanSize, so 0 here.
            holder.itemView.setPadding((int) (android.support.util.DischargeUtils.dpToPx(ctx, 16.0F) * spanSize), 0, 0, 0);

            // The color is derived from the name, so the same name always gets the same icon
            // color.
            holder.icon.setChildBackgroundColor(0, com.amulyakhare.textdrawable.util.ColorGenerator.DEFAULT.getColor(organization.getName()));
            android.support.graphics.drawable.VectorDrawableCompat icon = android.support.graphics.drawable.VectorDrawableCompat.create(ctx.getResources(), R.drawable.ic_business_white_24dp, ctx.getTheme());
            // The logo is loaded at 40dp by 40dp and cut to a circle, with the business vector
            // icon as its placeholder.
            Picasso.with(App.getAppContext()).load(organization.getLogo()).resize((int) android.support.util.DischargeUtils.dpToPx(ctx, 40.0F), (int) android.support.util.DischargeUtils.dpToPx(ctx, 40.0F)).transform(new CircleTransform()).placeholder(icon).into(holder.icon.getFrontImageView());
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(final View view, final FlexibleAdapter adapter) {
        return new OrganizationViewHolder(view, adapter);
    }

    @Override
    public final boolean equals(final Object object) {
        // Only ids are compared, so the same organization from two fetches counts as equal.
        if (object instanceof OrganizationItem) {
            OrganizationItem other = (OrganizationItem) object;
            return organization.getId().equals(other.organization.getId());
        }
        return false;
    }

    @Override
    public final boolean filter(String constraint) {
        // The name is lowercased and trimmed but the constraint is used as given, e.g. name " Red
        // Cross " matches "red cross".
        return organization.getName().toLowerCase().trim().contains(constraint);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_organization;
    }

    @Override
    public final Object getModel() {
        return organization;
    }

    public final class CircleTransform implements Transformation {
        private OrganizationItem item = OrganizationItem.this;

        @Override
        public final Bitmap transform(final Bitmap source) {
            // Crops the centered square of the shorter side, e.g. 100×60 gives size 60, x 20, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap may return the source itself when the square covers it, and that bitmap
            // must not be recycled.
            if (squaredBitmap != source)
                source.recycle();

            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,  BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // The shader paints the square image, and the circle with radius half the side keeps
            // only its round part.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The intermediate square is no longer needed once drawn into the result.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public final String key() {
            // Picasso uses this key to tell results of this transformation apart in its cache.
            return "circle";
        }
    }

    public class OrganizationViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        private OrganizationItem item = OrganizationItem.this;

        @BindView(R.id.organization_icon)
        FlipView icon;

        @BindView(R.id.organization_name)
        TextView  name;

        public OrganizationViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Binds icon and name from this item's view.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public final void toggleActivation() {
            super.toggleActivation();
            // Flips the icon to match the adapter's selection at this position after the toggle.
            icon.flip(mAdapter.isSelected(getAdapterPosition()), 0L);
        }
    }
}
