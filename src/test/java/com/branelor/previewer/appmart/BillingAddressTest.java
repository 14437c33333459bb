/*
 * Checks the billing address form against the shared OrderManager. Text typed into the form must
 * reach the order trimmed, and validateForm must flag empty required fields, a malformed email and
 * a country placeholder left selected. validateForm returns true when it found errors and false
 * when the form passes. newOrder throws away the static order and reloads the app config before
 * each test, and OrderListsTest calls it for the same reset. openPage launches the config's
 * billing address page in SCActivity and keeps its fragment and root view for the helpers.
 */
package com.branelor.previewer.appmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.SCPage;
import com.branelor.previewer.appmart.order.data.OrderManager;
import com.branelor.previewer.appmart.order.fragments.BillingAddressFragment;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BillingAddressTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the eight required fields whose layouts show an error; the second street line is
     * optional and is left out.
     */
    private static final int[] REQUIRED_LAYOUTS = {R.id.billing_email_input_layout,
            R.id.billing_address_first_name_input_layout, R.id.billing_address_last_name_input_layout,
            R.id.billing_address_street_input_layout, R.id.billing_address_city_input_layout,
            R.id.billing_address_state_input_layout, R.id.billing_address_zip_input_layout,
            R.id.billing_address_phone_input_layout};

    private BillingAddressFragment fragment;
    private View view;

    // a new order and the bundled config
    @Before
    public void newOrder() throws Exception {
        // Clearing the static field named instance by reflection drops the order built by an
        // earlier test.
        Field instance = OrderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        App.appConfig = null;
        App.ensureInitialized(RuntimeEnvironment.getApplication());
    }

    /** Opens the billing address page of the bundled config. */
    private void openPage() {
        SCPage page = null;
        // The loop keeps the last page whose module is the fragment class; if no page matches,
        // page stays null and building the intent fails.
        for (SCPage each : App.appConfig.getPages().values()) {
            if (BillingAddressFragment.class.getName().equals(each.getModule())) {
                page = each;
            }
        }
        SCActivity activity = Robolectric.buildActivity(SCActivity.class,
                App.createFragmentIntent(new FragmentInfo(page.getModule(), App.pageArguments(page)), context)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (BillingAddressFragment) activity.getCurrentFragment();
        view = fragment.getView();
    }

    /**
     * Text typed here is expected to reach the order with no further step, as the next test's
     * checks show.
     */
    private void type(int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /**
     * Most values have leading or trailing spaces, so the order must hold them trimmed. The
     * optional second street line is filled too.
     */
    private void fillAll(String email) {
        type(R.id.billing_address_email, email);
        type(R.id.billing_address_first_name, " Ada ");
        type(R.id.billing_address_last_name, "Lovelace ");
        type(R.id.billing_address_street, " 12 Harbour Street");
        type(R.id.billing_address_street2, " Flat 3 ");
        type(R.id.billing_address_city, "London");
        type(R.id.billing_address_state, "Greater London");
        type(R.id.billing_address_zip, " N1 9GU ");
        type(R.id.billing_address_phone_number, "+44 20 7946 0000");
    }

    private Spinner countries() {
        return view.findViewById(R.id.billing_address_country_spinner);
    }

    private CharSequence error(int layoutId) {
        return ((TextInputLayout) view.findViewById(layoutId)).getError();
    }

    private int countryErrorVisibility() {
        return view.findViewById(R.id.billing_address_country_error).getVisibility();
    }

    @Test
    public void typedAddressLandsTrimmedInTheOrderAndPasses() {
        // The owner email is set before the page opens so the email field can be checked for being
        // prefilled from the order.
        OrderManager.getInstance().setOwnerEmail("ada@example.com");
        openPage();
        OrderManager order = OrderManager.getInstance();
        assertEquals("ada@example.com", ((EditText) view.findViewById(R.id.billing_address_email)).getText().toString());

        fillAll(" ada@lovelace.org ");
        // The label at position 3 is read first. The looper is idled after the selection so the
        // spinner's listener runs and writes the country into the order.
        String country = (String) countries().getItemAtPosition(3);
        countries().setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ada@lovelace.org", order.getOwnerEmail());
        assertEquals("Ada", order.getBillingFirstName());
        assertEquals("Lovelace", order.getBillingLastName());
        assertEquals("12 Harbour Street", order.getBillingStreet());
        assertEquals("Flat 3", order.getBillingStreet2());
        assertEquals("London", order.getBillingCity());
        assertEquals("Greater London", order.getBillingState());
        assertEquals("N1 9GU", order.getBillingZip());
        assertEquals("+44 20 7946 0000", order.getBillingPhoneNumber());
        assertEquals(country, order.getBillingCountry());
        type(R.id.billing_address_email, "ada@lovelace.org");
        // false here means no errors, so every required layout must have a null error.
        assertFalse(fragment.validateForm());
        for (int layout : REQUIRED_LAYOUTS) {
            assertNull(error(layout));
        }
    }

    @Test
    public void emptyFormMarksEveryRequiredFieldAndTheCountry() {
        openPage();
        // Before any country is picked, the order's country holds the placeholder text from
        // resources.
        assertEquals(context.getString(R.string.new_order_billing_address_select_country),
                OrderManager.getInstance().getBillingCountry());
        assertTrue(fragment.validateForm());
        for (int layout : REQUIRED_LAYOUTS) {
            // Every empty required field shows the same error text resource, while the optional
            // street2 layout stays clear.
            assertEquals(context.getString(R.string.new_order_error_text_appearance), String.valueOf(error(layout)));
        }
        assertNull(error(R.id.billing_address_street2_input_layout));
        assertEquals(View.VISIBLE, countryErrorVisibility());

        // Typing into the city field clears its error straight away, without another validateForm.
        type(R.id.billing_address_city, "London");
        assertNull(error(R.id.billing_address_city_input_layout));
    }

    @Test
    public void malformedEmailGetsTheIncorrectEmailMessage() {
        openPage();
        fillAll("ada@");
        // Position 1 is a real country, so only the email problem is left to report.
        countries().setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.validateForm());
        assertEquals(context.getString(R.string.new_order_error_incorrect_email),
                String.valueOf(error(R.id.billing_email_input_layout)));
        assertNull(error(R.id.billing_address_first_name_input_layout));
        assertEquals(View.GONE, countryErrorVisibility());
    }

    @Test
    public void countryPlaceholderLeftSelectedShowsTheCountryError() {
        openPage();
        // All fields are filled but no country is picked, so the placeholder alone makes
        // validation fail, shown by the country error view.
        fillAll("ada@lovelace.org");
        assertTrue(fragment.validateForm());
        assertEquals(View.VISIBLE, countryErrorVisibility());
        for (int layout : REQUIRED_LAYOUTS) {
            assertNull(error(layout));
        }
    }
}
