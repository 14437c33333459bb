/*
 * Shows the player's final quiz score and lets them save it under a name as a highscore. initViews
 * reads the page style from the arguments, fills in the score from QuizState and wires both the
 * name field's editor action and the finish button to submitScore followed by closing the
 * fragment. onCreateView must call initViews before applying the page style, because initViews is
 * what sets pageStyle.
 */
package com.branelor.quiz;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.util.PageStyler;

public class QuizResultFragment extends SCFragment {
    private View rootView;
    private EditText playerNameInput;
    private TextView scoreText;
    private Button finishButton;
    private Bundle pageStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quiz_result, container, false);
        initViews();
        rootView.setBackgroundDrawable(App.loadDrawable(QuizState.getInstance(getActivity())
                .getBackgroundImage()));
        // pageStyle is null here if the fragment was created without arguments.
        PageStyler.applyPageStyle(rootView, pageStyle);
        return rootView;
    }

    /**
     * An empty name saves nothing and returns false; otherwise the score and quiz id from
     * QuizState are stored under that name and the manager's result is returned.
     */
    protected boolean submitScore() {
        String submittedPlayerName = playerNameInput.getText().toString();
        if (submittedPlayerName.length() > 0) {
            return HighscoreManager.getInstance(getActivity()).addHighscore(
                QuizState.getInstance(getActivity()).getScore(),
                QuizState.getInstance(getActivity()).getQuizId(),
                submittedPlayerName);
        } else {
            return false;
        }
    }

    protected void initViews() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            pageStyle = bundle.getBundle("PAGE_STYLE");
        }
        scoreText = (TextView) rootView.findViewById(R.id.quiz_result_score_tw);
        scoreText.setText(Integer.toString(QuizState.getInstance(getActivity()).getScore()));

        playerNameInput = (EditText) rootView.findViewById(R.id.quiz_result_score_amount);
        playerNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key-up of a hardware Enter comes after its key-down has already submitted.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // Any other editor action, including one with a null event, submits the score and
                // closes the fragment, so a failed or empty entry still leaves the screen.
                boolean success = submitScore();
                App.closeFragment(QuizResultFragment.this);
                return success;
            }
        });

        finishButton = (Button) rootView.findViewById(R.id.quiz_result_finish_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is ignored, so the button closes the screen whether or not a
                // highscore was saved.
                submitScore();
                App.closeFragment(QuizResultFragment.this);
            }
        });
        PageStyler.applyTextStyle(playerNameInput, pageStyle);
        PageStyler.applyTextStyle(scoreText, pageStyle);
    }
}
