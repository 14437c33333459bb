/*
 * Shows the price plans from OrderManager as selectable cards, split into monthly and annual
 * lists, with a monthly/yearly switch drawn in the first row. The constructor sorts plans by
 * whether the name contains "Annual" and picks the visible list from the static showMonthly flag.
 * Tapping a period label flips that flag, clears the selection and rebinds every row. A card tap
 * selects or deselects one plan, storing the plan and its position in OrderManager and in the
 * static selectedPosition, so at most one card is marked at a time. The static fields carry this
 * state across adapter instances.
 */
package com.branelor.previewer.appmart.order.adapters;

import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.branelor.R;
import com.branelor.previewer.appmart.order.OrderResources;
import com.branelor.previewer.appmart.order.data.OrderManager;
import com.branelor.previewer.appmart.order.data.PricePlan;

import java.util.ArrayList;
import java.util.List;

public class PaymentPlanAdapter extends RecyclerView.Adapter<PaymentPlanAdapter.PlanViewHolder> {

    /**
     * True while the monthly list is visible (visiblePlans = monthlyPlans).
     */
    private static boolean showMonthly;
    /**
     * Index of the selected card in visiblePlans, or -1 after clearSelection; it is reloaded from
     * OrderManager in the constructor.
     */
    private static int selectedPosition;
    private static SparseBooleanArray selectedItems = new SparseBooleanArray();

    private Context context;
    private OrderManager orderManager;

    private List<PricePlan> monthlyPlans;
    private List<PricePlan> annualPlans;
    private List<PricePlan> visiblePlans;

    private int textColor;
    private int accentColor;

    public PaymentPlanAdapter(Context context) {
        this.context = context;
        orderManager = OrderManager.getInstance();

        // filter all plans by category: monthly vs annual plans
        List<PricePlan> plans = orderManager.getPricePlans();

        annualPlans = new ArrayList<>();
        monthlyPlans = new ArrayList<>();
        for (PricePlan plan : plans) {
            // The match is case-sensitive: "Pro Annual" goes to the annual list, while "Pro
            // annual" or "Pro Yearly" goes to the monthly list.
            if (plan.getName().contains("Annual")) {
                annualPlans.add(plan);
            } else {
                monthlyPlans.add(plan);
            }
        }

        // If monthly was chosen earlier, the monthly list is shown. Otherwise the previous static
        // value of showMonthly is kept.
        if (orderManager.isMonthlySelected()) {
            showMonthly = true;
        }

        visiblePlans = (showMonthly) ? monthlyPlans : annualPlans;
        // The stored position indexes whichever list was visible when it was chosen.
        selectedPosition = orderManager.getSelectedPlanPosition();

        // If OrderManager already holds a plan selection, the old entries are kept.
        if (!orderManager.hasPlanSelection()) {
            // Start fresh, deleting any previous references in selected plans array
            selectedItems.clear();
        }

        textColor = OrderResources.getColor(context, R.color.colorTextBlack);
        OrderResources.getColor(context, R.color.colorWhite);
        accentColor = OrderResources.getColor(context, R.color.ic_color);
    }

    @Override
    public PaymentPlanAdapter.PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View planView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_new_order_payment_list_item, parent, false);

        return new PlanViewHolder(planView);
    }

    @Override
    public void onBindViewHolder(final PaymentPlanAdapter.PlanViewHolder holder, final int position) {
        final int adapterPosition = holder.getAdapterPosition();

        // Consuming every touch makes the seek bar display-only; updatePeriodToggle moves its
        // thumb, and the period changes only through the labels.
        holder.switchSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout switchTabLayout = holder.switchLayout;
        // Only row 0 shows the period switch, so it appears once at the top of the list.
        if (adapterPosition > 0) {
            switchTabLayout.setVisibility(View.GONE);
        }
        else {
            switchTabLayout.setVisibility(View.VISIBLE);
        }

        TextView unselectedTab;
        // visiblePlans is reassigned on every bind, so it always follows the static showMonthly
        // flag.
        if (showMonthly) {
            // monthly payment
            visiblePlans = monthlyPlans;
            // Progress 0 puts the thumb on the monthly side and 10 on the yearly side.
            updatePeriodToggle(holder.monthlyLabel, holder.switchSeekBar, 0);
            unselectedTab = holder.yearlyLabel;
        } else {
            // yearly payment
            visiblePlans = annualPlans;
            updatePeriodToggle(holder.yearlyLabel, holder.switchSeekBar, 10);
            unselectedTab = holder.monthlyLabel;
        }

        // Only the unselected label gets the accent color here; the selected label takes its look
        // from updatePeriodToggle.
        unselectedTab.setTextColor(accentColor);

        holder.monthlyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The monthly choice is kept only in the static flag; the monthly flag in
                // OrderManager is not written here.
                showMonthly = true;
                visiblePlans = monthlyPlans;
                updatePeriodToggle(holder.monthlyLabel, holder.switchSeekBar, 0);
                // deselect the previously selected card from other payment period
                selectedItems.clear();
                holder.yearlyLabel.setTextColor(accentColor);
                // The old position indexes the other list, so the stored plan is dropped and
                // selectedPosition becomes -1 before every row is rebound against the new list and
                // count.
                clearSelection();

                notifyDataSetChanged();
            }
        });
        holder.yearlyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthly = false;
                orderManager.setMonthlySelected(false);
                visiblePlans = annualPlans;
                updatePeriodToggle(holder.yearlyLabel, holder.switchSeekBar, 10);
                // deselect the previously selected monthly plan
                holder.monthlyLabel.setTextColor(accentColor);
                selectedItems.clear();
                clearSelection();
                notifyDataSetChanged();
            }
        });

        // The heading and the price details go on separate lines, and the text is blanked when
        // there are no details so a recycled view shows nothing left over.
        if (visiblePlans.get(adapterPosition).getPlansPrices() != null) {
            holder.plansText.setText(context.getResources().getString(R.string.new_order_payment_plans_prices)
                    + "\n" + visiblePlans.get(adapterPosition).getPlansPrices());
        }
        else {
            holder.plansText.setText("");
        }
        holder.priceLevelTitle.setText(visiblePlans.get(adapterPosition).getName());
        holder.priceText.setText(visiblePlans.get(adapterPosition).getPrice());

        // A card counts as selected only when its position matches and OrderManager still holds a
        // plan; for example, selectedPosition 2 with the plan cleared leaves every card
        // unselected.
        boolean isSelected = (selectedPosition == adapterPosition && orderManager.getSelectedPlan() != null);
        holder.priceCard.setSelected(isSelected);
        holder.priceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deselect the previously selected card
                if (selectedPosition >= 0 && selectedPosition != adapterPosition) {
                    notifyItemChanged(selectedPosition);
                }
                // Tapping the selected card again deselects it and clears the stored plan.
                if (selectedPosition == adapterPosition) {
                    holder.priceCard.setSelected(false);
                    clearSelection();
                }
                else {
                    holder.priceCard.setSelected(true);
                    // The plan and its position are both stored in OrderManager, and the
                    // constructor reloads the position from there next time.
                    orderManager.setSelectedPlan(visiblePlans.get(adapterPosition));
                    orderManager.setSelectedPlanPosition(adapterPosition);
                    selectedPosition = adapterPosition;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list currently shown, so it changes when the period flips.
        return visiblePlans.size();
    }

    @Override
    public void onViewAttachedToWindow(PlanViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Resets both the stored plan and the position, so onBindViewHolder then treats every card as
     * unselected.
     */
    private void clearSelection() {
        orderManager.setSelectedPlan(null);
        selectedPosition = -1;
    }

    private void updatePeriodToggle(TextView labelView, AppCompatSeekBar seekBar, int progress) {
        // setTextAppearance(int) exists only from API 23, so older versions set just the text
        // color, while newer ones apply the Material subhead style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            labelView.setTextColor(textColor);
        }
        else {
            labelView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        }

        seekBar.setProgress(progress);
    }

    /**
     * ViewHolder of each cardView in the price level list
     */
    public class PlanViewHolder extends RecyclerView.ViewHolder {
        public TextView priceLevelTitle;
        public TextView priceText;
        public TextView plansText;
        public AppCompatSeekBar switchSeekBar;
        public CardView priceCard;
        public TextView monthlyLabel;
        public TextView yearlyLabel;
        public RelativeLayout switchLayout;

        /**
         * Views are found once per holder, so binding does not search the layout again.
         */
        public PlanViewHolder(View view) {
            super(view);

            priceLevelTitle = (TextView) view.findViewById(R.id.price_level_card_view_fragment_payment);
            priceText = (TextView) view.findViewById(R.id.price_card_view_fragment_payment);
            LinearLayout priceInfoLayout = (LinearLayout) view.findViewById(R.id.show_hide_info_price_level_fragment_payment);
            plansText = (TextView) view.findViewById(R.id.plans_and_price_info);
            priceCard = (CardView) view.findViewById(R.id.card_view_price_fragment_payment);
            monthlyLabel = (TextView) view.findViewById(R.id.monthly_text_view);
            yearlyLabel = (TextView) view.findViewById(R.id.yearly_text_view);
            switchSeekBar = (AppCompatSeekBar) view.findViewById(R.id.switch_monthly_yearly);
            switchLayout = (RelativeLayout) view.findViewById(R.id.switch_monthly_yearly_layout);

        }
    }
}
