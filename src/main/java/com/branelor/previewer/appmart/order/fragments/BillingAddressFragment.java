/*
 * Collects the order's billing address in a form whose fields write into the shared OrderManager
 * as the user types, and checks the form on demand through validateForm. onCreateView builds the
 * country spinner from the device's locales, looks up every field, and attaches one TextWatcher
 * per field that stores the trimmed text and clears that field's error. validateForm uses the
 * views found in onCreateView, so it can only run after the view exists. The country reaches
 * OrderManager through the spinner listener, and the placeholder entry at position 0 counts as no
 * country.
 */
package com.branelor.previewer.appmart.order.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.previewer.appmart.order.data.OrderManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class BillingAddressFragment extends SCFragment {

    /**
     * The spinner has no TextInputLayout of its own, so its error is this separate view, shown by
     * validateCountry and hidden on selection.
     */
    private TextView countryErrorView;
    private TextInputLayout emailLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;

    private TextInputLayout streetLayout;
    private TextInputLayout street2Layout;
    private TextInputLayout cityLayout;
    private TextInputLayout stateLayout;
    private TextInputLayout zipLayout;
    private TextInputLayout phoneLayout;
    private EditText emailEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;

    private EditText streetEdit;
    private EditText street2Edit;
    private EditText cityEdit;
    private EditText stateEdit;
    private EditText zipEdit;
    private EditText phoneEdit;
    /**
     * Same instance the summary list reads, so values stored here appear in its cards.
     */
    private OrderManager orderManager;

    /**
     * Returns true in the failing case, when the field is empty or only whitespace, after setting
     * the generic error and asking the parent to scroll to and focus the field. For example, "   "
     * trims to an empty string and fails, while " a " passes.
     */
    private boolean validateNotEmpty(EditText element, TextInputLayout layout) {
        if ((element.getText() != null)) {
            String text = element.getText().toString();

            if (text.isEmpty() || text.trim().length() <= 0) {
                showFieldError(element,layout);
                return true;
            }
        } else {
            showFieldError(element, layout);
            return true;
        }
        return false;
    }

    private boolean validateCountry() {
        // Compares the stored country with the placeholder text that the spinner list holds at
        // index 0; a match means no real country was chosen, so the error view is shown and
        // brought into focus, and the method returns true.
        if (orderManager.getBillingCountry().equals(getResources().getString(R.string.new_order_billing_address_select_country))) {
            countryErrorView.setVisibility(View.VISIBLE);

            countryErrorView.getParent().requestChildFocus(countryErrorView, countryErrorView);

            return true;
        }
        return false;
    }

    /**
     * Reversed sense from validateNotEmpty: returns true when the email is valid. An empty field
     * returns false with the required-field error already set; a non-empty trimmed value that does
     * not match Patterns.EMAIL_ADDRESS gets the incorrect-email error instead.
     */
    private boolean validateEmail(EditText element, TextInputLayout layout) {
        if (!validateNotEmpty(element, layout)) {
            String text = element.getText().toString().trim();
            if (!text.matches(Patterns.EMAIL_ADDRESS.pattern())) {
                layout.setError(getResources().getString(R.string.new_order_error_incorrect_email));
                element.getParent().requestChildFocus(element, element);

                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Shared error step for blank fields: sets the required-field message and requests focus for
     * the field through its parent.
     */
    private void showFieldError(EditText element, TextInputLayout layout) {
        layout.setError(getResources().getString(R.string.new_order_error_text_appearance));
        element.getParent().requestChildFocus(element, element);
    }

    // Returns true when a required field is invalid; the non-short-circuit pass marks every invalid field.
    public boolean validateForm() {
        // The single & is evaluated in full, so the chain is true only when all nine checks fail.
        // The second pass below re-runs the checks in form order and stops at the first invalid
        // one, so its focus request is the last one made. Example: with only the city blank, the
        // chain is false and the pass returns true at the city check.
        if (!validateEmail(emailEdit, emailLayout)
                & validateNotEmpty(firstNameEdit, firstNameLayout)
                & validateNotEmpty(lastNameEdit, lastNameLayout)
                & validateNotEmpty(streetEdit, streetLayout)
                & validateNotEmpty(cityEdit,cityLayout)
                & validateNotEmpty(stateEdit, stateLayout)
                & validateNotEmpty(zipEdit, zipLayout)
                & validateNotEmpty(phoneEdit, phoneLayout) & validateCountry()) {
            return true;
        }

        if (!validateEmail(emailEdit, emailLayout)) return true;

        if (validateNotEmpty(firstNameEdit, firstNameLayout)) return true;

        if (validateNotEmpty(lastNameEdit, lastNameLayout)) return true;

        if (validateNotEmpty(streetEdit, streetLayout)) return true;

        if (validateNotEmpty(cityEdit, cityLayout)) return true;

        if ((validateNotEmpty(stateEdit, stateLayout))) return true;

        if ((validateNotEmpty(zipEdit, zipLayout))) return true;

        if ((validateNotEmpty(phoneEdit, phoneLayout))) return true;

        if ((validateCountry())) return true;

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderManager = OrderManager.getInstance();

        View view = inflater.inflate(R.layout.fragment_new_order_billing_address, container, false);

        // Uses each available locale's country name in the default display language; locales
        // without a country give an empty name and are skipped, and contains() keeps one entry per
        // name, so locales that share a country, such as two languages of the same country, add it
        // once.
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<>();
        for (Locale locale : locales) {
            String name = locale.getDisplayCountry();
            if( (name.length() > 0) && (!countries.contains(name)) ) {
                countries.add(name);
            }
        }

        // The placeholder is inserted after sorting so it stays at index 0, the position the
        // adapter disables and validateCountry treats as unselected.
        Collections.sort(countries);
        countries.add(0,  getResources().getString(R.string.new_order_billing_address_select_country));

        final AppCompatSpinner spinner = view.findViewById(R.id.billing_address_country_spinner);

        emailEdit = view.findViewById(R.id.billing_address_email);
        emailLayout = view.findViewById(R.id.billing_email_input_layout);

        firstNameEdit = view.findViewById(R.id.billing_address_first_name);
        firstNameLayout = view.findViewById(R.id.billing_address_first_name_input_layout);

        lastNameEdit = view.findViewById(R.id.billing_address_last_name);
        lastNameLayout = view.findViewById(R.id.billing_address_last_name_input_layout);

        streetEdit = view.findViewById(R.id.billing_address_street);
        streetLayout = view.findViewById(R.id.billing_address_street_input_layout);

        street2Edit = view.findViewById(R.id.billing_address_street2);
        street2Layout = view.findViewById(R.id.billing_address_street2_input_layout);

        cityEdit = view.findViewById(R.id.billing_address_city);
        cityLayout = view.findViewById(R.id.billing_address_city_input_layout);

        stateEdit = view.findViewById(R.id.billing_address_state);
        stateLayout = view.findViewById(R.id.billing_address_state_input_layout);

        zipEdit = view.findViewById(R.id.billing_address_zip);
        zipLayout = view.findViewById(R.id.billing_address_zip_input_layout);

        phoneEdit = view.findViewById(R.id.billing_address_phone_number);
        phoneLayout = view.findViewById(R.id.billing_address_phone_input_layout);

        countryErrorView = view.findViewById(R.id.billing_address_country_error);

        // Each required-field watcher stores the trimmed text only when it is non-empty, so
        // clearing a field leaves its last non-empty value in OrderManager; typing any visible
        // text also clears that field's error.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = s.toString().trim();
                if (!email.isEmpty()) {
                    // The billing email is saved as the owner email, the value card 2 of the
                    // summary shows.
                    orderManager.setOwnerEmail(email);
                    emailLayout.setError(null);
                }
            }
        });
        // Runs after the watcher is attached, so prefilling also passes the stored email through
        // the watcher and clears any email error; the other fields are not prefilled here.
        emailEdit.setText(orderManager.getOwnerEmail());

        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String firstName = s.toString().trim();
                if (!firstName.isEmpty()) {
                    orderManager.setBillingFirstName(firstName);
                    firstNameLayout.setError(null);
                }
            }
        });

        lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String lastName = s.toString().trim();
                if (!lastName.isEmpty()) {
                    orderManager.setBillingLastName(lastName);
                    lastNameLayout.setError(null);
                }
            }
        });

        streetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String street = s.toString().trim();
                if (!street.isEmpty()) {
                    orderManager.setBillingStreet(street);
                    streetLayout.setError(null);
                }
            }
        });

        street2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Street 2 is optional and never validated, so a cleared field is stored empty.
                String street2 = s.toString().trim();
                orderManager.setBillingStreet2(street2);
                if (!street2.isEmpty()) {
                    street2Layout.setError(null);
                }
            }
        });

        cityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String city = s.toString().trim();
                if (!city.isEmpty()) {
                    orderManager.setBillingCity(city);
                    cityLayout.setError(null);
                }
            }
        });

        stateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String state = s.toString().trim();
                if (!state.isEmpty()) {
                    orderManager.setBillingState(state);
                    stateLayout.setError(null);
                }
            }
        });

        zipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String zip = s.toString().trim();
                if (!zip.isEmpty()) {
                    orderManager.setBillingZip(zip);
                    zipLayout.setError(null);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString().trim();
                if (!phone.isEmpty()) {
                    orderManager.setBillingPhoneNumber(phone);
                    phoneLayout.setError(null);
                }
            }
        });

        // Position 0 is the placeholder: isEnabled returning false stops it being picked from the
        // open dropdown, and getDropDownView greys it while painting every other entry black,
        // which also resets the colour on a reused row view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.new_order_spinner_item, countries){
            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                }
                return true;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        // The closed spinner uses the app's item layout; the open list uses the platform dropdown
        // item, whose root is a TextView, which the cast in getDropDownView needs.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Whatever position is reported is stored, including the placeholder at 0; its
                // text is then what validateCountry checks for. Hiding the error here means any
                // reported selection clears it until validation runs again.
                String selectedCountry = (String) parent.getItemAtPosition(position);

                orderManager.setBillingCountry(selectedCountry);
                countryErrorView.setVisibility(View.GONE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The fields above stay bound to views inside this returned layout, which validateForm
        // later reads and marks.
        return view;
    }
}
