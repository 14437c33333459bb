/*
 * Opens the quiz result and high-score pages from the bundled config in SCActivity and checks them
 * against QuizState's preferences and HighscoreManager. quizLeftBehind writes a quiz id and score
 * into those preferences. The result page shows that score and saves it under the typed name for
 * that quiz, and the high-score page lists only that quiz's scores. STYLE_TEXT_COLOR is the text
 * colour both pages are expected to take from their page style.
 */
package com.branelor.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.SCPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizPagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private static final int STYLE_TEXT_COLOR = Color.parseColor("#4E342E");

    @Before
    public void setUp() {
        App.appConfig = null;
        App.ensureInitialized(context);
    }

    private void quizLeftBehind(String quizId, int score) {
        // commit writes synchronously, so the page sees the quiz id and score as soon as it opens.
        context.getSharedPreferences(QuizState.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(QuizState.KEY_QUIZ_ID, quizId).putInt(QuizState.KEY_SCORE, score).commit();
    }

    private SCActivity open(String pageId) {
        // The page is looked up by its id in the config and started in SCActivity through a
        // fragment intent with that page's arguments.
        SCPage page = App.appConfig.getPages().get(pageId);
        Intent intent = App.createFragmentIntent(new FragmentInfo(page.getModule(), App.pageArguments(page)), context);
        return Robolectric.buildActivity(SCActivity.class, intent).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void resultPageShowsTheScoreAndFinishSavesItUnderTheNameForThatQuiz() {
        quizLeftBehind("capitals", 42);
        SCActivity activity = open("quiz_result");
        TextView score = activity.findViewById(R.id.quiz_result_score_tw);
        assertEquals("42", text(score));
        assertEquals(STYLE_TEXT_COLOR, score.getCurrentTextColor());
        // The page style also gives the fragment's root view a bitmap background.
        assertTrue(activity.getCurrentFragment().getView().getBackground() instanceof BitmapDrawable);

        ((EditText) activity.findViewById(R.id.quiz_result_score_amount)).setText("Ann");
        // Pressing finish with a name stores exactly one entry for the current quiz and closes the
        // page.
        activity.findViewById(R.id.quiz_result_finish_btn).performClick();
        assertTrue(activity.isFinishing());
        List<HighscoreEntry> saved = HighscoreManager.getInstance(context).getHighscores("capitals");
        assertEquals(1, saved.size());
        assertEquals("Ann", saved.get(0).getPlayerName());
        assertEquals(42, saved.get(0).getScore());
    }

    @Test
    public void keyboardActionWithAnEmptyNameSavesNothingAndCloses() {
        quizLeftBehind("capitals", 42);
        SCActivity activity = open("quiz_result");
        ((EditText) activity.findViewById(R.id.quiz_result_score_amount)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An IME DONE action on the still-empty name field closes the page by itself, and no score
        // is stored.
        assertTrue(activity.isFinishing());
        assertTrue(HighscoreManager.getInstance(context).getHighscores("capitals").isEmpty());
    }

    @Test
    public void highScoresPageListsThatQuizsScoresBestFirstWithThePageStyle() {
        // The rivers score must not appear, since only the current quiz's scores are listed.
        HighscoreManager.getInstance(context).addHighscore(5, "capitals", "Bo");
        HighscoreManager.getInstance(context).addHighscore(9, "capitals", "Al");
        HighscoreManager.getInstance(context).addHighscore(5, "capitals", "Di");
        HighscoreManager.getInstance(context).addHighscore(7, "rivers", "Cy");
        quizLeftBehind("capitals", 0);
        SCActivity activity = open("quiz_highscores");
        ListView list = activity.findViewById(R.id.quiz_highscores_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        TextView name = adapter.getView(0, null, list).findViewById(R.id.quiz_highscore_player_name);
        // The best score comes first. The two scores of 5 are expected in the order they were
        // added, Bo and then Di.
        assertEquals("Al", text(name));
        assertEquals(STYLE_TEXT_COLOR, name.getCurrentTextColor());
        assertEquals("9", text(adapter.getView(0, null, list).findViewById(R.id.quiz_highscore_player_score)));
        assertEquals("Bo", text(adapter.getView(1, null, list).findViewById(R.id.quiz_highscore_player_name)));
        assertEquals("Di", text(adapter.getView(2, null, list).findViewById(R.id.quiz_highscore_player_name)));

        // A quiz id with no stored scores gives an empty list.
        quizLeftBehind("lakes", 0);
        ListView other = open("quiz_highscores").findViewById(R.id.quiz_highscores_list);
        assertEquals(0, other.getAdapter().getCount());
    }
}
