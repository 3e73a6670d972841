/*
 * Adapts one DischargeMeasurement to a row of a FlexibleAdapter list, placed under a
 * MeasurementsHeaderItem section. createViewHolder builds a MeasurementViewHolder, whose views
 * ButterKnife binds. bindViewHolder then fills those views from the measurement: the day number on
 * the flip icon, the time and site, either the processed values or a not-processed note, a status
 * icon, and the size of the local video file. Selection is shown by flipping the icon. On local
 * items, a tap on the icon goes through the adapter's long-click listener and then toggles
 * activation. equals matches items by local id first and by remote id second.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.DischargeMeasurement;

import com.google.common.base.Strings;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IHolder;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.flipview.FlipView;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Wrapper of the {@link DischargeMeasurement} model.
 */
public final class MeasurementItem extends AbstractSectionableItem
        implements IFilterable, IHolder {

    /**
     * The wrapped model; every getter, the filter, equality and the binding all read from it.
     */
    private DischargeMeasurement measurement;

    public MeasurementItem(DischargeMeasurement measurement, MeasurementsHeaderItem header) {
        super(header);
        this.measurement = measurement;
    }

    /**
     * Generate a <code>Date</code> object with milliseconds set to zero.
     *
     * @return This item's date with no milliseconds
     */

    public final Date getTruncatedDate() {
        // Removes the millisecond remainder, e.g. 1234567 becomes 1234000; before 1970 the Java
        // remainder is negative, so such times move toward zero.
        long tt = measurement.getDate().getTime();
        tt = tt - (tt % 1000);
        return new Date(tt);
    }

    public final boolean isCloud()
    {
        // Read by the holder's constructor and by bindViewHolder to decide what a tap on the icon
        // does.
        return measurement.isCloudMeasurement();
    }


    @Override
    public final void bindViewHolder(
            final FlexibleAdapter adapter,
            final RecyclerView.ViewHolder viewHolder,
            final int position,
            List payloads
    ) {
        // The cast holds because createViewHolder only ever builds a MeasurementViewHolder for
        // this item.
        MeasurementViewHolder holder = (MeasurementViewHolder) viewHolder;
        Context context = holder.itemView.getContext();

        // Full bind only: set the selectable backgrounds
        if (payloads.size() == 0) {
            // A rebind with payloads keeps the backgrounds from the last full bind; one drawable
            // instance is set on both the row and its front view.
            Drawable drawable = DrawableUtils.getSelectableBackgroundCompat(
                    Color.WHITE,
                    ContextCompat.getColor(context, R.color.material_color_grey_200),
                    DrawableUtils.getColorControlHighlight(context));
            DrawableUtils.setBackgroundCompat(holder.itemView, drawable);
            DrawableUtils.setBackgroundCompat(holder.frontView, drawable);

        }

        // Sets the icon face to match the adapter's current selection, so a recycled holder does
        // not keep the previous row's state.
        holder.measurementIcon.flipSilently(adapter.isSelected(position));
        // A holder built for a cloud item is reused for a local one and the reverse, so the icon
        // tap is set again for the bound item: the icon's own flip for cloud items.
        holder.measurementIcon.setOnClickListener(isCloud() ? holder.measurementIcon : holder::notifyItemLongClick);

        // Pattern d gives the unpadded day of the month, e.g. 7, in the measurement's time zone
        // rather than the device's.
        SimpleDateFormat ft = new SimpleDateFormat("d", Locale.getDefault());
        ft.setTimeZone(measurement.getTimeZone());
        holder.measurementIcon.setFrontText(ft.format(measurement.getDate()));


        // Time and site name
        ft = new SimpleDateFormat("H:mm", Locale.getDefault());

        // Each new SimpleDateFormat starts in the default zone, so the zone has to be set again
        // here.
        ft.setTimeZone(measurement.getTimeZone());
        // Produces, for example, 9:05 @ followed by the site name; H is the 24-hour clock without
        // padding.
        holder.measurementTime.setText(String.format("%s @ %s", ft.format(measurement.getDate()), measurement.getSite().getName()));

        // Measurement content

        if (measurement.isProcessed()) {

            // Texts are set first, and the visibility of each view is decided below from the same
            // getters.
            holder.measurementLevel.setText(android.support.util.DischargeUtils.formatLength(measurement.getLevel()));
            holder.measurementVelocity.setText(android.support.util.DischargeUtils.formatVelocity(measurement.getVelocity()));
            // A measured discharge takes precedence; the estimate is used only when the measured
            // value is null, and it may itself be null.
            Float discharge;
            if (measurement.getDischarge() != null)
                discharge = measurement.getDischarge();
            else {
                discharge = measurement.getEstimatedDischarge();
            }
            holder.measurementDischarge.setText(android.support.util.DischargeUtils.formatFlowRate(discharge));
            holder.measurementDisplacement.setText(android.support.util.DischargeUtils.formatPxPerFrame(measurement.getDisplacement()));

            holder.measurementNotProcessed.setVisibility(View.GONE);

            holder.measurementLevel.setVisibility(measurement.getLevel() != null ? View.VISIBLE : View.GONE);
            holder.measurementVelocity.setVisibility(measurement.getVelocity() != null ? View.VISIBLE : View.GONE);
            holder.measurementDischarge.setVisibility(measurement.getDischarge() != null || measurement.getEstimatedDischarge() != null ? View.VISIBLE : View.GONE);
            // Displacement appears only as a fallback: it needs a value and needs the discharge
            // view hidden by the line above, so the two lines must keep this order. For example,
            // with no discharge, no estimate and a displacement of 3.2, only the displacement
            // shows.
            holder.measurementDisplacement.setVisibility(measurement.getDisplacement() != null && holder.measurementDischarge.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            if (measurement.isCloudMeasurement())
            {
                // For cloud items, a null or empty video URL gives the plain cloud icon and
                // otherwise the download icon; the front view is tinted grey 100.
                holder.measurementStatusIcon.setImageResource(Strings.isNullOrEmpty(measurement.getVideoUrl()) ? R.drawable.ic_cloud_black_24dp : R.drawable.ic_cloud_download_black_24dp);
                holder.frontView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.material_color_grey_100));
            }
            else {
                // Local items show their sync status: 2, 1, 0 and -1 map to the done, pending,
                // upload and error icons. Any other value leaves whatever icon the holder already
                // had.
                switch (measurement.getSyncStatus()) {
                    case 2:
                        holder.measurementStatusIcon.setImageResource(R.drawable.ic_cloud_done_black_24dp);
                        break;
                    case 1:
                        holder.measurementStatusIcon.setImageResource(R.drawable.ic_cloud_pending_black_24dp);
                        break;
                    case 0:
                        holder.measurementStatusIcon.setImageResource(R.drawable.ic_cloud_upload_black_24dp);
                        break;
                    case -1:
                        holder.measurementStatusIcon.setImageResource(R.drawable.ic_cloud_error_black_24dp);
                        break;
                }
            }
        } else {
            // An unprocessed measurement hides all four value views and shows the memory icon,
            // whatever its cloud or sync state.
            holder.measurementNotProcessed.setVisibility(View.VISIBLE);

            holder.measurementLevel.setVisibility(View.GONE);
            holder.measurementVelocity.setVisibility(View.GONE);
            holder.measurementDischarge.setVisibility(View.GONE);
            holder.measurementDisplacement.setVisibility(View.GONE);

            holder.measurementStatusIcon.setImageResource(R.drawable.ic_memory_black_24dp);
        }


        // The video icon depends only on the URL, not on whether a local file exists.
        holder.measurementVideoIcon.setVisibility(!Strings.isNullOrEmpty(measurement.getVideoUrl()) ? View.VISIBLE : View.GONE);
        // If a local video file exists, its size is reported through measurements_space_recovered.
        if (measurement.getVideoFile().exists()) {
            long size = measurement.getVideoFile().length();
            // Sizes above 1e6 bytes are divided by 1048576 and shown with one decimal, and sizes
            // above 1e3 are divided by 1024 and rounded. For example, 2,500,000 bytes gives 2.4
            // MB, 1500 gives 1 KB, and 800 gives 800 bytes. Locale.US keeps a dot as the decimal
            // separator.
            holder.measurementVideoAction.setText(context.getString(R.string.measurements_space_recovered,
                    (size > 1e6) ? String.format(Locale.US, "%.1f MB", size / 1048576f) : ((size > 1e3) ? String.format(Locale.US, "%.0f KB", size / 1024f) : String.format(Locale.US, "%.0f bytes", (float) size))));
        }
        else
        {
            holder.measurementVideoAction.setText(R.string.measurements_nothing_to_delete);
        }

    }

    public final DischargeMeasurement getMeasurement() {
        return measurement;
    }


    @Override
    public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // Each holder is built for one item and reads that item's isCloud in its constructor.
        return new MeasurementViewHolder(view, adapter);
    }


    @Override
    public final boolean equals(Object inObject) {
        // The local id is compared first. Only when it is null does a positive remote id decide.
        // An item with neither is unequal to everything, itself included. For example, two items
        // with a null id and remote id 5 are equal.
        if (inObject instanceof MeasurementItem) {
            MeasurementItem inItem = (MeasurementItem) inObject;
            if (measurement.getId() != null) {
                return measurement.getId().equals(inItem.measurement.getId());
            } else if (measurement.getRemoteId() != null && measurement.getRemoteId() > 0) {
                return measurement.getRemoteId().equals(inItem.measurement.getRemoteId());
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public final boolean filter(String constraint) {
        // The constraint is used as given, so matching ignores case only if the caller passes
        // lowercase text.
        return measurement.toString().toLowerCase().trim().contains(constraint);
    }


    @Override
    public final int getLayoutRes() {
        return R.layout.item_measurement;

    }

    @Override
    public final Object getModel() {
        return measurement;
    }

    @Override
    public final int hashCode() {
        return measurement.hashCode();
    }

    @Override
    public final boolean isDraggable() {
        return false;
    }

    @Override
    public final boolean isSwipeable() {
        // Only local measurements can be swiped; cloud rows stay in place.
        return !measurement.isCloudMeasurement();
    }

    @Override
    public final String toString() {
        return measurement.toString();
    }


    /**
     * This is an inner class because the constructor reads isCloud() of the item that created the
     * holder. bindViewHolder sets the icon tap again for each item that the holder shows.
     */
    public class MeasurementViewHolder extends FlexibleViewHolder {

        /**
         * ButterKnife.bind fills these fields in the constructor; they are package-visible so the
         * binding class can assign and later clear them.
         */
        @BindView(R.id.measurement_icon)
        FlipView measurementIcon;

        @BindView(R.id.measurement_time)
        TextView measurementTime;

        @BindView(R.id.measurement_not_processed)
        TextView measurementNotProcessed;

        @BindView(R.id.measurement_level)
        TextView measurementLevel;

        @BindView(R.id.measurement_velocity)
        TextView measurementVelocity;

        @BindView(R.id.measurement_discharge)
        TextView measurementDischarge;

        @BindView(R.id.measurement_displacement)
        TextView measurementDisplacement;

        @BindView(R.id.measurement_status_icon)
        ImageView measurementStatusIcon;

        @BindView(R.id.measurement_video_icon)
        ImageView measurementVideoIcon;

        @BindView(R.id.measurement_video_action)
        TextView measurementVideoAction;

        @BindView(R.id.front_view)
        View frontView;

        @BindView(R.id.rear_left_view)
        View rearLeftView;

        @BindView(R.id.rear_right_view)
        View rearRightView;


        public MeasurementViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Must run before the isCloud check below, because that branch uses measurementIcon.
            ButterKnife.bind(this, itemView);

            if (!isCloud()) {
                measurementIcon.setOnClickListener(v -> notifyItemLongClick(v));
            }
        }

        private void notifyItemLongClick(View v) {
            // Without a long-click listener, the tap does nothing and toggleActivation() is not called.
            if (mAdapter.mItemLongClickListener != null) {
                // The listener runs first. Then toggleActivation reads the adapter's selection for
                // this position to choose the icon face.
                mAdapter.mItemLongClickListener.onItemLongClick(getAdapterPosition());
                toggleActivation();
            }
        }

        @Override
        public final void toggleActivation() {
            super.toggleActivation();
            // A zero delay starts the flip at once; the face shown follows whether the adapter has
            // this position selected.
            measurementIcon.flip(mAdapter.isSelected(getAdapterPosition()), 0L);
        }

        @Override
        public View getFrontView() {
            // These three getters hand the bound front and rear views to the base holder, which
            // uses them for swipeable rows.
            return frontView;
        }

        @Override
        public View getRearLeftView() {
            return rearLeftView;
        }

        @Override
        public View getRearRightView() {
            return rearRightView;
        }

    }


}
