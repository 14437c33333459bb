/*
 * Exercises the feature, payment-plan and summary adapters against the shared OrderManager with no
 * activity around them. show attaches an adapter to a bare RecyclerView in a themed context and
 * lays it out at 1000×5000 px, so the tests can read bound holders. newOrder borrows
 * BillingAddressTest's reset, so every test starts from a fresh order. Taps are checked both in
 * the holders' views and in the order. Summary sections are bound straight through bind and read
 * back as a six-character visibility string from rows.
 */
package com.branelor.previewer.appmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelor.R;
import com.branelor.previewer.appmart.order.adapters.FeatureAdapter;
import com.branelor.previewer.appmart.order.adapters.PaymentPlanAdapter;
import com.branelor.previewer.appmart.order.adapters.SummaryAdapter;
import com.branelor.previewer.appmart.order.data.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {
    /**
     * Wrapping the application in Theme_Branelor gives the row layouts inflated here that theme's
     * attributes.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Branelor);
    /**
     * NAMES and KEYS are parallel arrays: the row titled "Social" has the key "social", and the
     * order stores keys, not titles.
     */
    private static final String[] NAMES = {"Calls", "Social", "Shop", "QR codes"};
    private static final String[] KEYS = {"call", "social", "shop", "qr"};
    private OrderManager order;

    @Before
    public void newOrder() throws Exception {
        new BillingAddressTest().newOrder();
        order = OrderManager.getInstance();
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // With 5000 px of height, these lists lay out every row, which holder() needs since it
        // returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
    }

    /**
     * This is an unchecked cast to the caller's holder type, so asking for the wrong type fails
     * with a ClassCastException at the assignment.
     */
    private static <T extends RecyclerView.ViewHolder> T holder(RecyclerView list, int position) {
        return (T) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void tappingAFeatureTogglesItInTheOrderAndTheSelectionOutlivesTheAdapter() {
        RecyclerView list = show(new FeatureAdapter(NAMES, KEYS, context));
        FeatureAdapter.FeatureViewHolder social = holder(list, 1);
        assertEquals("Social", social.name.getText().toString());
        assertEquals(View.GONE, social.checkIcon.getVisibility());

        // Two taps select Social and QR codes, and the order joins their keys with a comma and a
        // space.
        social.card.performClick();
        FeatureAdapter.FeatureViewHolder qr = holder(list, 3);
        qr.card.performClick();
        assertTrue(social.card.isSelected());
        assertEquals(View.VISIBLE, social.checkIcon.getVisibility());
        assertTrue(order.isFeaturesSelected());
        assertEquals("social, qr", order.getFeatures());

        // Tapping a selected card again deselects it, hides its check icon and removes its key
        // from the order.
        qr.card.performClick();
        assertFalse(qr.card.isSelected());
        assertEquals(View.GONE, qr.checkIcon.getVisibility());
        assertEquals("social", order.getFeatures());

        // A new adapter over the same arrays shows Social still selected, so the selection is read
        // back from the order and not kept in the old adapter.
        list = show(new FeatureAdapter(NAMES, KEYS, context));
        assertTrue(((FeatureAdapter.FeatureViewHolder) holder(list, 1)).card.isSelected());
        assertFalse(((FeatureAdapter.FeatureViewHolder) holder(list, 3)).card.isSelected());
    }

    @Test
    public void paymentPlansShowAPeriodAndTapsSelectAndClearAPlan() {
        RecyclerView list = show(new PaymentPlanAdapter(context));
        // Monthly billing is the starting state and lists three plans.
        assertEquals(3, list.getAdapter().getItemCount());
        PaymentPlanAdapter.PlanViewHolder first = holder(list, 0);
        assertEquals("Starter", first.priceLevelTitle.getText().toString());
        assertEquals("$29 / month", first.priceText.getText().toString());
        // The plans text is the prices resource followed by one line per platform choice.
        assertEquals(context.getString(R.string.new_order_payment_plans_prices) + "\nAndroid or iOS: $29\nAndroid and iOS: $49",
                first.plansText.getText().toString());
        assertEquals(View.VISIBLE, first.switchLayout.getVisibility());
        assertEquals(0, first.switchSeekBar.getProgress());
        PaymentPlanAdapter.PlanViewHolder enterprise = holder(list, 2);
        // The third plan has no per-platform text and hides the billing-period switch.
        assertEquals("", enterprise.plansText.getText().toString());
        assertEquals(View.GONE, enterprise.switchLayout.getVisibility());

        PaymentPlanAdapter.PlanViewHolder business = holder(list, 1);
        // Tapping a plan records both the plan and its position in the order, and tapping it again
        // clears the selection.
        business.priceCard.performClick();
        assertTrue(business.priceCard.isSelected());
        assertEquals("Business", order.getSelectedPlan().getName());
        assertEquals(1, order.getSelectedPlanPosition());
        business.priceCard.performClick();
        assertFalse(business.priceCard.isSelected());
        assertNull(order.getSelectedPlan());

        // Switching to yearly after a plan is picked clears that plan and leaves two annual plans.
        // layout(list) runs a new layout pass so the holders read next show the rebound rows. The
        // switch seek bar now reads 10 instead of 0.
        business.priceCard.performClick();
        first.yearlyLabel.performClick();
        layout(list);
        assertNull(order.getSelectedPlan());
        assertFalse(order.isMonthlySelected());
        assertEquals(2, list.getAdapter().getItemCount());
        first = holder(list, 0);
        assertEquals("Starter Annual", first.priceLevelTitle.getText().toString());
        assertEquals(10, first.switchSeekBar.getProgress());
        assertFalse(((PaymentPlanAdapter.PlanViewHolder) holder(list, 1)).priceCard.isSelected());

        // Switching back to monthly brings back all three plans.
        first.monthlyLabel.performClick();
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Without a holder, one is created with a bare FrameLayout parent and view type 0. Passing an
     * existing holder rebinds it, which checks that binding one section resets rows left visible
     * by the one bound before.
     */
    private SummaryAdapter.SummaryViewHolder bind(SummaryAdapter adapter, SummaryAdapter.SummaryViewHolder holder, int position) {
        if (holder == null) {
            holder = adapter.createViewHolder(new FrameLayout(context), 0);
        }
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Gives one character per view, in the order first to fifth row and then the divider: 'V' when
     * visible and '-' otherwise. For example, "VVV--V" means three rows and the divider are shown.
     */
    private static String rows(SummaryAdapter.SummaryViewHolder holder) {
        View[] rows = {holder.firstRow, holder.secondRow, holder.thirdRow, holder.fourthRow, holder.fifthRow, holder.dividerView};
        StringBuilder shown = new StringBuilder();
        for (View row : rows) {
            shown.append(row.getVisibility() == View.VISIBLE ? 'V' : '-');
        }
        return shown.toString();
    }

    @Test
    public void summaryShowsTheTenSectionsOfTheOrder() {
        order.setOwnerName("Ada Lovelace");
        order.setCompanyName("Analytical Ltd");
        order.setCompanyAddress("12 Harbour Street");
        order.setCountry("United Kingdom");
        order.setLanguage("English");
        order.setCompanyWebsite("analytical.example");
        order.setWeChatId("ada_l");
        order.setDeviceType("Android");
        order.setTemplate("Shop");
        order.setTheme("Light");
        order.setAccentColor("#FF5722");
        order.setPrimaryColor("#3F51B5");
        order.addFeature("push");
        order.addFeature("chat");
        order.setAdditionalRequirements("Two languages");
        order.setNotes("Call after 5");
        order.setLogoUpload("logo.png");
        SummaryAdapter adapter = new SummaryAdapter();
        // The summary always has ten sections here, whatever fields the order holds.
        assertEquals(10, adapter.getItemCount());

        // Section 7 uses all five rows plus the divider, and section 3 uses three.
        String[] expected = {"VV---V", "VV---V", "VV---V", "VVV--V", "V----V", "V----V", "V----V", "VVVVVV", "VV---V", "V----V"};
        for (int position = 0; position < 10; position++) {
            assertEquals("section " + position, expected[position], rows(bind(adapter, null, position)));
        }
        SummaryAdapter.SummaryViewHolder holder = bind(adapter, null, 0);
        // Only section 0 shows the summary title; binding section 7 into the same holder hides it
        // again.
        assertEquals(View.VISIBLE, holder.summaryTitleText.getVisibility());
        assertEquals("Ada Lovelace", holder.firstValueText.getText().toString());
        assertEquals(context.getString(R.string.new_order_information_owner_company_name), holder.secondLabelText.getText().toString());
        holder = bind(adapter, holder, 7);
        assertEquals(View.GONE, holder.summaryTitleText.getVisibility());
        assertEquals("Light", holder.secondValueText.getText().toString());
        // The features row shows the keys in the order they were added, joined with a comma and a
        // space.
        assertEquals("push, chat", holder.fifthValueText.getText().toString());
        assertEquals("Call after 5", bind(adapter, null, 8).secondValueText.getText().toString());
    }

    @Test
    public void optionalSummarySectionsCollapseWhenEmpty() {
        // Only these fields are set; all others stay as a fresh order leaves them.
        order.setCompanyWebsite("");
        order.setDeviceType("");
        order.setTheme("");
        order.setNotes("Call after 5");
        SummaryAdapter adapter = new SummaryAdapter();
        // One holder bound at section 3 is rebound onto sections 4 to 9, so each result also
        // proves that rows left visible earlier get hidden.
        SummaryAdapter.SummaryViewHolder holder = bind(adapter, null, 3);

        // A fully collapsed section is "------", with the divider hidden as well.
        assertEquals("------", rows(bind(adapter, holder, 4)));
        assertEquals("------", rows(bind(adapter, holder, 5)));
        assertEquals("V----V", rows(bind(adapter, holder, 6)));
        assertEquals("V---VV", rows(bind(adapter, holder, 7)));
        // With only notes set, section 8 shows just its second row, which holds the notes.
        assertEquals("-V---V", rows(bind(adapter, holder, 8)));
        assertEquals("------", rows(bind(adapter, holder, 9)));
        order.setNotes(null);
        // A null value collapses a section just as an empty string does.
        assertEquals("------", rows(bind(adapter, holder, 8)));
        order.setDeviceType(null);
        assertEquals("------", rows(bind(adapter, holder, 6)));
    }

    @Test
    public void aCollapsedSummaryItemScrolledIntoViewTakesNoHeightAndShowsNoIcon() {
        // The list is relaid out only 300 px tall and scrolled to the end, so the last sections
        // are bound as they scroll into view.
        RecyclerView list = show(new SummaryAdapter());
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        list.scrollBy(0, 10000);
        SummaryAdapter.SummaryViewHolder logo = holder(list, 9);
        // The logo section, empty in a fresh order, collapses to zero height and so does its icon,
        // while section 7 keeps an icon with real height.
        assertEquals(0, logo.itemView.getHeight());
        assertEquals(0, logo.iconImageView.getHeight());
        assertTrue(((SummaryAdapter.SummaryViewHolder) holder(list, 7)).iconImageView.getHeight() > 0);
    }
}
