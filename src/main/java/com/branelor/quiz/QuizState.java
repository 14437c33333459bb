package com.branelor.quiz;

import android.content.Context;
import android.content.SharedPreferences;

import com.branelor.App;

import org.json.JSONObject;

/**
 * The state a quiz leaves behind in preferences: its id, the player's score and its background
 * image. Until a quiz has stored them, the id and image come from "quiz" in the app config.
 */
public class QuizState {
    public static final String PREFERENCES = "quiz_state";
    public static final String KEY_QUIZ_ID = "quizId";
    public static final String KEY_SCORE = "score";
    public static final String KEY_BACKGROUND_IMAGE = "backgroundImage";

    private final SharedPreferences preferences;
    private final JSONObject defaults;

    private QuizState(Context context) {
        // Must run first, because the defaults come from App.appConfig.
        App.ensureInitialized(context);
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        JSONObject quiz = App.appConfig.json.optJSONObject("quiz");
        // Without a "quiz" object, every default is absent.
        defaults = quiz != null ? quiz : new JSONObject();
    }

    public static QuizState getInstance(Context context) {
        return new QuizState(context);
    }

    public String getQuizId() {
        // The stored id wins, then the config's, else "".
        return preferences.getString(KEY_QUIZ_ID, defaults.optString(KEY_QUIZ_ID));
    }

    public int getScore() {
        return preferences.getInt(KEY_SCORE, 0);
    }

    public String getBackgroundImage() {
        // Null rather than "" when neither preferences nor config has an image.
        return preferences.getString(KEY_BACKGROUND_IMAGE, defaults.optString(KEY_BACKGROUND_IMAGE, null));
    }
}
