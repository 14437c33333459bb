/*
 * Binds a list of order features to selectable cards and records the user's choices in the shared
 * OrderManager. The selection set is a static SparseBooleanArray keyed by adapter position, so it
 * outlives any single adapter; the constructor clears it only when OrderManager reports that no
 * feature is selected. Each bind reads that array to set the card state, check icon and icon tint.
 * A click toggles the entry and adds or removes the matching feature key in OrderManager. Names,
 * keys and featureIcons are indexed by the same position, so they must line up item for item.
 */
package com.branelor.previewer.appmart.order.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.branelor.R;
import com.branelor.previewer.appmart.order.OrderResources;
import com.branelor.previewer.appmart.order.data.OrderManager;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {
    /**
     * Static, so constructing a new adapter replaces the arrays seen by every instance.
     */
    public static String[] featureNames;
    private static String[] featureKeys;

    /**
     * Positions of selected features; a missing position means unselected, since every read uses
     * get(position, false).
     */
    private static SparseBooleanArray selectedItems = new SparseBooleanArray();

    private OrderManager orderManager;
    private Context context;
    private int selectedColor;
    private int unselectedColor;

    /**
     * One icon per position, in the same order as the names and keys passed to the constructor.
     */
    private Integer[] featureIcons = {
            R.drawable.ic_call_new_order_features_mod,
            R.drawable.ic_social_new_order_features,
            R.drawable.ic_shopping_cart_new_order_features,
            R.drawable.ic_qr_code_new_order_features,
            R.drawable.ic_app_analyctis_new_order_features_mod,
            R.drawable.ic_coupon_new_order_features,
            R.drawable.ic_gps_new_order_features,
            R.drawable.ic_in_app_new_order_features,
            R.drawable.ic_credit_card_new_order,
            R.drawable.ic_notifications_new_order_features,
            R.drawable.ic_sync_new_order_features,
            R.drawable.ic_wheel_new_design_features,
    };

    public FeatureAdapter(String[] names, String[] keys, Context context) {
        featureNames = names;
        featureKeys = keys;
        orderManager = OrderManager.getInstance();
        this.context = context;

        OrderResources.getDrawable(context, R.drawable.ic_done_new_order_features);
        unselectedColor = OrderResources.getColor(context, R.color.ic_color);
        selectedColor = OrderResources.getColor(context, R.color.colorWhite);

        // If OrderManager already has features selected, the old positions are kept so the cards
        // show those choices again.
        if (!orderManager.isFeaturesSelected()) {
            // Start fresh, deleting any previous references in selected features array
            selectedItems.clear();
        }
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View featureView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_new_order_features_list_items, parent, false);

        return new FeatureViewHolder(featureView);
    }

    @Override
    public void onBindViewHolder(final FeatureViewHolder holder, int position) {
        // The position is captured at bind time and reused by the click listener, so the row must
        // be rebound if items move.
        final int adapterPosition = holder.getAdapterPosition();
        holder.name.setText(featureNames[adapterPosition]);
        // The icon must be set before setCardColor, which tints whatever drawable the icon view
        // holds at that moment.
        setIconDrawable(holder, position);

        holder.card.setSelected(selectedItems.get(adapterPosition, false));
        holder.checkIcon.setVisibility(selectedItems.get(adapterPosition, false)? View.VISIBLE : View.GONE);
        setCardColor(holder, selectedItems.get(adapterPosition, false) ? selectedColor : unselectedColor);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap deselects: the entry and the feature key are removed, but the
                // featuresSelected flag in OrderManager is left as it is.
                if (selectedItems.get(adapterPosition, false)) {
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.card.setSelected(false);
                    setCardColor(holder, unselectedColor);
                    selectedItems.delete(adapterPosition);
                    orderManager.removeFeature(featureKeys[adapterPosition]);
                } else {
                    selectedItems.put(adapterPosition, true);
                    holder.card.setSelected(true);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    setCardColor(holder, selectedColor);
                    orderManager.setFeaturesSelected(true);
                    orderManager.addFeature(featureKeys[adapterPosition]);
                }
            }
        });
    }

    private void setIconDrawable(FeatureViewHolder viewHolder, int position) {
        // From API 21 the icon is the ImageView's source drawable; older versions put it in the
        // background, and setCardColor reads it back from the same place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.icon.setImageDrawable(OrderResources.getDrawable(context,
                    featureIcons[position]));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.icon.setBackground(OrderResources.getDrawable(context, featureIcons[position]));
            } else {
                viewHolder.icon.setBackgroundDrawable(OrderResources.getDrawable(context,
                        featureIcons[position]));
            }
        }
    }

    private void setCardColor(FeatureViewHolder viewHolder, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrappedDrawable = viewHolder.icon.getDrawable();
            // The tint goes straight onto the drawable the ImageView holds.
            DrawableCompat.setTint(wrappedDrawable, color);
        }
        else {
            // Below API 21 the background is wrapped by DrawableCompat so the tint works, and the
            // wrapper has to be set back on the view to be drawn.
            Drawable wrappedDrawable = DrawableCompat.wrap(viewHolder.icon.getBackground());
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.icon.setBackground(wrappedDrawable);
            }
            else {
                viewHolder.icon.setBackgroundDrawable(wrappedDrawable);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the names array, so keys and icons need at least as many entries.
        return featureNames.length;
    }

    /**
     * ViewHolder of each cardView in the feature list
     */
    public static class FeatureViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView icon;
        public CardView card;
        public ImageView checkIcon;

        /**
         * Views are found once per holder, so binding does not search the layout again.
         */
        public FeatureViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name_features);
            icon =(ImageView) view.findViewById(R.id.image_features);
            card = (CardView) view.findViewById(R.id.card_view_features);
            checkIcon = (ImageView) view.findViewById(R.id.image_select);
        }
    }

}
