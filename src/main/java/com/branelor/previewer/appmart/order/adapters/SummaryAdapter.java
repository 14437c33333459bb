/*
 * Fills a fixed list of ten summary cards for a new order, one card per entry in the icons array,
 * and reads every shown value from the OrderManager instance at bind time instead of keeping a
 * copy. onBindViewHolder chooses each card's content by its position, writes label and value text
 * into up to five rows, and then calls setRowVisibility so that every row and the divider get an
 * explicit visibility on each bind. Because RecyclerView reuses holders, a card that leaves rows
 * unused must still hide them, or rows filled for another position would stay on screen. A change
 * made in OrderManager shows here only after the list binds that card again.
 */
package com.branelor.previewer.appmart.order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.R;
import com.branelor.previewer.appmart.order.data.OrderManager;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder>{

    /**
     * Source of every value shown; the billing form writes into the instance from the same
     * getInstance call, so an email typed there becomes the owner email on card 2.
     */
    private OrderManager orderManager;

    /**
     * Indexed by position: entry n is the icon for card n, and the array length also gives
     * getItemCount. Adding a card therefore needs both a new icon here and a matching case in
     * onBindViewHolder.
     */
    private Integer [] icons = {R.drawable.ic_perm_identity_black_new_order,
            R.drawable.ic_call_new_order,
            R.drawable.ic_mail_black_new_order,
            R.drawable.ic_location_on_new_order,
            R.drawable.ic_public_new_order,
            R.drawable.ic_memberid_new_order,
            R.drawable.ic_phone_new_order,
            R.drawable.ic_invert_colors_new_order,
            R.drawable.ic_chat_new_order,
            R.drawable.ic_attach_file_new_order};

    public SummaryAdapter() {
        // Fetched once, but the getters are called again on every bind, so later edits appear
        // after a rebind.
        this.orderManager = OrderManager.getInstance();
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing the parent with attachToRoot false gives the item the RecyclerView's layout
        // params while leaving the attach to the RecyclerView itself.
        View view = inflater.inflate(R.layout.fragment_new_order_summary_list_item, parent, false);
        return new SummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        TextView summaryTitle = holder.summaryTitleText;

        // Only the first card carries the summary heading; the else branch is needed because a
        // recycled holder may have shown the heading at position 0.
        if (position == 0) {
            summaryTitle.setVisibility(View.VISIBLE);
        } else {
            summaryTitle.setVisibility(View.GONE);
        }

        // Each case writes text only into the rows it uses; rows it skips may still hold text from
        // an earlier bind and stay unseen only because the matching setRowVisibility argument is
        // GONE.
        switch (position) {
            case 0:
                holder.iconImageView.setImageResource(icons[position]);
                holder.firstValueText.setText(orderManager.getOwnerName());
                holder.firstLabelText.setText(R.string.new_order_information_owner_name);

                holder.secondValueText.setText(orderManager.getCompanyName());
                holder.secondLabelText.setText(R.string.new_order_information_owner_company_name);

                // Owner and company values pair up in rows one and two; rows three to five are
                // hidden.
                setRowVisibility(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case 1:
                holder.iconImageView.setImageResource(icons[position]);
                holder.firstValueText.setText(orderManager.getOwnerPhoneNumber());
                holder.firstLabelText.setText(R.string.new_order_information_owner_phone_number);

                holder.secondValueText.setText(orderManager.getCompanyPhoneNumber());
                holder.secondLabelText.setText(R.string.new_order_information_owner_company_phone_number);
                setRowVisibility(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case 2:
                holder.iconImageView.setImageResource(icons[position]);
                holder.firstValueText.setText(orderManager.getOwnerEmail());
                holder.firstLabelText.setText(R.string.new_order_information_owner_email);

                holder.secondValueText.setText(orderManager.getCompanyEmail());
                holder.secondLabelText.setText(R.string.new_order_information_owner_company_email);
                setRowVisibility(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case 3:
                holder.iconImageView.setImageResource(icons[position]);
                holder.firstValueText.setText(orderManager.getCompanyAddress());
                holder.firstLabelText.setText(R.string.new_order_information_owner_company_address);

                holder.secondValueText.setText(orderManager.getCountry());
                holder.secondLabelText.setText(R.string.new_order_information_owner_country);
                holder.thirdValueText.setText(orderManager.getLanguage());
                holder.thirdLabelText.setText(R.string.new_order_information_owner_language);
                // The address card is the only fixed card that needs three rows: address, country
                // and language.
                setRowVisibility(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case 4:
                // Optional cards like the website show only for a non-null, non-empty value;
                // otherwise all five rows and the divider are hidden and the card has no visible
                // rows.
                if (orderManager.getCompanyWebsite() != null && !orderManager.getCompanyWebsite().isEmpty()) {
                    holder.iconImageView.setImageResource(icons[position]);
                    holder.firstValueText.setText(orderManager.getCompanyWebsite());
                    holder.firstLabelText.setText(R.string.new_order_information_owner_company_website);
                    setRowVisibility(holder, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                } else {
                    setRowVisibility(holder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
                break;
            case 5:
                if (orderManager.getWeChatId() != null && !orderManager.getWeChatId().isEmpty()) {
                    holder.iconImageView.setImageResource(icons[position]);
                    holder.firstValueText.setText(orderManager.getWeChatId());
                    holder.firstLabelText.setText(R.string.new_order_information_owner_we_chat_id);
                    setRowVisibility(holder, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                } else {
                    setRowVisibility(holder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
                break;
            case 6:
                // Unlike the other optional cards, device type is tested only for null, so an
                // empty string still shows the row with blank text.
                if (orderManager.getDeviceType() != null) {
                    holder.iconImageView.setImageResource(icons[position]);
                    holder.firstValueText.setText(orderManager.getDeviceType());
                    holder.firstLabelText.setText(R.string.new_order_summary_device_type);
                    setRowVisibility(holder, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                } else {
                    setRowVisibility(holder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
                break;
            case 7:
                holder.iconImageView.setImageResource(icons[position]);
                holder.firstValueText.setText(orderManager.getTemplate());
                holder.firstLabelText.setText(R.string.new_order_summary_template);

                // The template always fills the first row.
                int secondRowVisibility = View.GONE;
                // Theme, accent colour and primary colour each add a row only when non-empty, and
                // each visibility starts as GONE so a missing value hides a row a recycled holder
                // may have shown. For example, with a theme and features but no colours, rows one,
                // two and five show and rows three and four stay hidden.
                if (orderManager.getTheme() != null && !orderManager.getTheme().isEmpty()) {
                    holder.secondValueText.setText(orderManager.getTheme());
                    holder.secondLabelText.setText(R.string.new_order_summary_theme);
                    secondRowVisibility = View.VISIBLE;
                }

                int thirdRowVisibility = View.GONE;
                if (orderManager.getAccentColor() != null && !orderManager.getAccentColor().isEmpty()) {
                    holder.thirdValueText.setText(orderManager.getAccentColor());
                    holder.thirdLabelText.setText(R.string.new_order_design_accent_color);
                    thirdRowVisibility = View.VISIBLE;
                }

                int fourthRowVisibility = View.GONE;
                if (orderManager.getPrimaryColor() != null && !orderManager.getPrimaryColor().isEmpty()) {
                    holder.fourthValueText.setText(orderManager.getPrimaryColor());
                    holder.fourthLabelText.setText(R.string.new_order_design_primary_color);
                    fourthRowVisibility = View.VISIBLE;
                }

                int fifthRowVisibility = View.GONE;
                // Features are checked for null only, so an empty value still shows row five.
                if (orderManager.getFeatures() != null) {
                    holder.fifthValueText.setText(orderManager.getFeatures());
                    holder.fifthLabelText.setText(R.string.new_order_features_step);
                    fifthRowVisibility = View.VISIBLE;
                }
                setRowVisibility(holder, View.VISIBLE, secondRowVisibility, thirdRowVisibility, fourthRowVisibility, fifthRowVisibility, View.VISIBLE);
                break;
            case 8: {
                // Card 8 holds two independent optional rows; either one present turns on the
                // divider, and the icon is set inside each branch. With neither value, both rows
                // and the divider are hidden.
                int firstVisibility = View.GONE;
                int dividerVisibility = View.GONE;
                if (orderManager.getAdditionalRequirements() != null && !orderManager.getAdditionalRequirements().isEmpty()) {
                    holder.iconImageView.setImageResource(icons[position]);
                    holder.firstValueText.setText(orderManager.getAdditionalRequirements());
                    holder.firstLabelText.setText(R.string.new_order_summary_additional_requirements);
                    firstVisibility = View.VISIBLE;
                    dividerVisibility = View.VISIBLE;
                }

                int secondVisibility = View.GONE;
                if (orderManager.getNotes() != null && !orderManager.getNotes().isEmpty()) {
                    holder.iconImageView.setImageResource(icons[position]);
                    holder.secondValueText.setText(orderManager.getNotes());
                    holder.secondLabelText.setText(R.string.new_order_summary_notes);
                    secondVisibility = View.VISIBLE;
                    dividerVisibility = View.VISIBLE;
                }
                setRowVisibility(holder, firstVisibility, secondVisibility, View.GONE, View.GONE, View.GONE, dividerVisibility);
            }
            break;
            case 9:
                // Logo upload follows the same show-or-hide rule as the website card.
                if (orderManager.getLogoUpload() != null && !orderManager.getLogoUpload().isEmpty()) {
                    holder.iconImageView.setImageResource(icons[position]);
                    holder.firstValueText.setText(orderManager.getLogoUpload());
                    holder.firstLabelText.setText(R.string.new_order_summary_logo_upload);
                    setRowVisibility(holder, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                } else {
                    setRowVisibility(holder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
                break;
        }
    }

    /**
     * Sets all five rows and the divider on every call, in argument order first to fifth then
     * divider; callers pass View.VISIBLE or View.GONE for each, so no row keeps the state of a
     * previous bind.
     */
    private void setRowVisibility(SummaryViewHolder holder, int firstVisibility, int secondVisibility, int thirdVisibility, int fourthVisibility, int fifthVisibility, int dividerVisibility) {
        holder.firstRow.setVisibility(firstVisibility);
        holder.secondRow.setVisibility(secondVisibility);
        holder.thirdRow.setVisibility(thirdVisibility);
        holder.fourthRow.setVisibility(fourthVisibility);
        holder.fifthRow.setVisibility(fifthVisibility);
        holder.dividerView.setVisibility(dividerVisibility);
    }

    @Override
    public int getItemCount() {
        // Ten while the icons array holds ten entries; a position with no matching switch case
        // would bind without setting any text or visibility, so the array and the switch must stay
        // in step.
        return icons.length;
    }

    /**
     * Looks up a card's views once per holder so binds skip findViewById; each of the five rows is
     * a RelativeLayout container paired with a value TextView and a label TextView, plus a shared
     * icon, divider and heading.
     */
    public static class SummaryViewHolder extends RecyclerView.ViewHolder {
        public View dividerView;
        public ImageView iconImageView;
        public TextView firstValueText;
        public TextView firstLabelText;

        public RelativeLayout firstRow;
        public TextView secondValueText;
        public TextView secondLabelText;

        public RelativeLayout secondRow;
        public TextView thirdValueText;
        public TextView thirdLabelText;

        public RelativeLayout thirdRow;
        public TextView fourthValueText;
        public TextView fourthLabelText;

        public RelativeLayout fourthRow;
        public TextView fifthValueText;
        public TextView fifthLabelText;

        public RelativeLayout fifthRow;
        public TextView summaryTitleText;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            iconImageView = itemView.findViewById(R.id.image_view_list_item1_fragment_summary);
            dividerView = itemView.findViewById(R.id.divide_list_item);
            firstValueText = itemView.findViewById(R.id.text_view_list_item1_fragment_summary);
            firstLabelText = itemView.findViewById(R.id.description_text_view_list_item1_fragment_summary);
            firstRow = itemView.findViewById(R.id.description_list_item1);

            secondValueText = itemView.findViewById(R.id.text_view_list_item2_fragment_summary);
            secondLabelText = itemView.findViewById(R.id.description_text_view_list_item2_fragment_summary);
            secondRow = itemView.findViewById(R.id.description_list_item2);

            thirdValueText = itemView.findViewById(R.id.text_view_list_item3_fragment_summary);
            thirdLabelText = itemView.findViewById(R.id.description_text_view_list_item3_fragment_summary);
            thirdRow = itemView.findViewById(R.id.description_list_item3);

            fourthValueText = itemView.findViewById(R.id.text_view_list_item4_fragment_summary);
            fourthLabelText = itemView.findViewById(R.id.description_text_view_list_item4_fragment_summary);
            fourthRow = itemView.findViewById(R.id.description_list_item4);

            fifthValueText = itemView.findViewById(R.id.text_view_list_item5_fragment_summary);
            fifthLabelText = itemView.findViewById(R.id.description_text_view_list_item5_fragment_summary);
            fifthRow = itemView.findViewById(R.id.description_list_item5);

            summaryTitleText = itemView.findViewById(R.id.summary_new_order);
        }
    }
}
