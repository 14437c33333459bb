package com.branelor.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.branelor.R;
import com.branelor.SCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FighterInfoDialogTest {
    private final StringBuilder applied = new StringBuilder();

    private FighterInfoDialog show(Integer rounds) {
        SCActivity activity = Robolectric.buildActivity(SCActivity.class).setup().get();
        FighterInfoDialog dialog = new FighterInfoDialog();
        dialog.setFighter1Name("Ali");
        dialog.setFighter2Name("Frazier");
        dialog.setRounds(rounds);
        dialog.setApplyListener((d, which) -> applied.append(dialog.getFighter1Name()).append(',')
                .append(dialog.getFighter2Name()).append(',').append(dialog.getRounds()).append(',')
                .append(dialog.isClearScores()));
        dialog.show(activity.getSupportFragmentManager(), "fighters");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static Spinner spinner(FighterInfoDialog dialog) {
        return dialog.getDialog().findViewById(R.id.scoreboard_round_spinner);
    }

    @Test
    public void fillsTheFieldsAndApplyHandsBackTheEditedValues() {
        FighterInfoDialog dialog = show(5);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        EditText fighter1 = alert.findViewById(R.id.scoreboard_f1_name_txt);
        assertEquals("Ali", fighter1.getText().toString());
        assertEquals("Frazier", ((EditText) alert.findViewById(R.id.scoreboard_f2_name_txt)).getText().toString());
        Spinner spinner = spinner(dialog);
        assertEquals(12, spinner.getCount());
        assertEquals("1", spinner.getItemAtPosition(0));
        assertEquals("5", spinner.getSelectedItem());

        fighter1.setText("Foreman");
        ((CheckBox) alert.findViewById(R.id.scoreboard_clear_scores_chkbox)).setChecked(true);
        spinner.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Foreman,Frazier,10,true", applied.toString());
    }

    @Test
    public void unsetRoundsSelectTwelveAndOutOfRangeRoundsTheMiddleItem() {
        assertEquals("12", spinner(show(null)).getSelectedItem());
        FighterInfoDialog dialog = show(15);
        assertEquals("7", spinner(dialog).getSelectedItem());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ali,Frazier,7,false", applied.toString());
    }
}
