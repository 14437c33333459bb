/*
 * A dialog fragment for editing two fighter names, choosing a round count from 1 to 12, and
 * choosing whether to clear scores. Callers set the names, rounds and an apply listener before the
 * dialog is shown. onCreateDialog then inflates the layout, copies the stored names into the text
 * fields and builds the round spinner. The spinner's listener writes each selection back into
 * rounds. The name and checkbox getters read the live views, so they depend on onCreateDialog
 * having run.
 */
package com.branelor.scoreboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.branelor.R;

public class FighterInfoDialog extends DialogFragment {
    Integer rounds;
    CheckBox clearScoresBox;
    private String fighter1Name;
    private String fighter2Name;
    private EditText fighter1NameField;
    private EditText fighter2NameField;
    private DialogInterface.OnClickListener applyListener;
    private Spinner roundSpinner;

    private void setupRoundSpinner(int totalRounds, int initialRound, Context context) {
        String[] roundOptions = new String[totalRounds];
        // Builds the labels "1" to N, with i indexing the array and round running one ahead; for
        // example, totalRounds 3 gives {"1","2","3"}.
        for (int i = 0, round = 1; i < totalRounds; ++i, ++round) {
            roundOptions[i] = "" + round;
        }

        ArrayAdapter<String> roundSpinnerAdapter = new ArrayAdapter<String>(context,
            android.R.layout.simple_spinner_item, roundOptions);
        roundSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (roundSpinner != null) {
            roundSpinner.setAdapter(roundSpinnerAdapter);
        }
        roundSpinner.setPrompt(getString(R.string.scoreboard_num_of_rounds));
        roundSpinner.setOnItemSelectedListener(new RoundSelectedListener());
        // Spinner positions are zero-based while the items start at round 1
        if (initialRound >= 1 && initialRound <= totalRounds) {
            roundSpinner.setSelection(initialRound - 1);
        } else {
            // An out-of-range initial round falls back to the middle position; with 12 rounds that
            // is index 6, which shows round "7".
            roundSpinner.setSelection(totalRounds / 2);
        }
    }

    public String getFighter1Name() {
        // Reads the text field rather than fighter1Name, so it returns what the user typed, not
        // the value passed to the setter.
        return fighter1NameField.getText().toString();
    }

    public String getFighter2Name() {
        return fighter2NameField.getText().toString();
    }

    public Integer getRounds() {
        return rounds;
    }

    public boolean isClearScores() {
        return clearScoresBox.isChecked();
    }

    public void setApplyListener(DialogInterface.OnClickListener listener) {
        applyListener = listener;
    }

    public void setFighter1Name(String name) {
        // The name is kept so onCreateDialog can fill the field later; if the view already exists,
        // it is updated at once.
        fighter1Name = name;
        if (fighter1NameField != null) {
            fighter1NameField.setText(name);
        }
    }

    public void setFighter2Name(String name) {
        fighter2Name = name;
        if (fighter2NameField != null) {
            fighter2NameField.setText(name);
        }
    }

    public void setRounds(Integer roundCount) {
        // Only read by onCreateDialog to preselect the spinner, so calling this after the dialog
        // is built does not move the current selection.
        rounds = roundCount;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.scoreboard_fighter_info_picker, null);
        fighter1NameField = (EditText) dialogLayout.findViewById(R.id.scoreboard_f1_name_txt);
        fighter2NameField = (EditText) dialogLayout.findViewById(R.id.scoreboard_f2_name_txt);
        clearScoresBox = (CheckBox) dialogLayout.findViewById(R.id.scoreboard_clear_scores_chkbox);

        fighter1NameField.setText(fighter1Name);
        fighter2NameField.setText(fighter2Name);

        roundSpinner = (Spinner) dialogLayout.findViewById(R.id.scoreboard_round_spinner);
        if (rounds == null) {
            // Without a preset count, the dialog starts at round 12, the last option.
            rounds = 12;
        }
        // The option count is fixed at 12, so a stored rounds value above 12 or below 1 lands on
        // the middle fallback.
        setupRoundSpinner(12, rounds, getActivity());

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setView(dialogLayout);
        // The listener is read here, so setApplyListener must be called before the dialog is
        // created for Apply to reach it.
        alertBuilder.setPositiveButton(R.string.scoreboard_apply_button_label, applyListener);
        // A null listener means Cancel only dismisses the dialog.
        alertBuilder.setNegativeButton(R.string.scoreboard_cancel_button_label, null);

        return alertBuilder.create();
    }

    /**
     * An inner class, so it can reach roundSpinner and rounds of the enclosing dialog.
     */
    public class RoundSelectedListener implements AdapterView.OnItemSelectedListener {
        public RoundSelectedListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Get selected Item string
            String selection = (String) roundSpinner.getAdapter().getItem(pos);
            // The labels are decimal numbers, so parsing recovers the round; for example, position
            // 4 holds "5".
            rounds = Integer.parseInt(selection);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
