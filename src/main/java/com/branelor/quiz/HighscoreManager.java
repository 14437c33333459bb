/*
 * Keeps each quiz id under its own preferences key as a JSON array of name and score objects, in
 * descending score order, by inserting each new entry in place rather than sorting. Both reading
 * and writing go through read, which treats a missing or malformed value as an empty list.
 */
package com.branelor.quiz;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The high scores kept on the device, one list per quiz id (a JSON array in preferences), best
 * first.
 */
public class HighscoreManager {
    public static final String PREFERENCES = "quiz_highscores";

    private final SharedPreferences preferences;

    private HighscoreManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call; all of them use the same preferences file.
     */
    public static HighscoreManager getInstance(Context context) {
        return new HighscoreManager(context);
    }

    public ArrayList<HighscoreEntry> getHighscores(String quizId) {
        ArrayList<HighscoreEntry> entries = new ArrayList<>();
        JSONArray array = read(quizId);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            entries.add(new HighscoreEntry(object.optString("name"), object.optInt("score")));
        }
        return entries;
    }

    /** Stores the score under the quiz id, after the entries with the same or a better score. */
    public boolean addHighscore(int score, String quizId, String playerName) {
        JSONArray array = read(quizId);
        JSONArray updated = new JSONArray();
        JSONObject entry = new JSONObject();
        try {
            entry.put("name", playerName).put("score", score);
            int i = 0;
            // Entries whose score is the same or higher are copied first, so ties keep older
            // entries ahead: scores [80, 50, 20] plus a new 50 become [80, 50, 50, 20], with the
            // new entry third.
            for (; i < array.length() && array.getJSONObject(i).optInt("score") >= score; i++) {
                updated.put(array.get(i));
            }
            updated.put(entry);
            for (; i < array.length(); i++) {
                updated.put(array.get(i));
            }
        } catch (JSONException e) {
            // getJSONObject throws when a stored element is not an object; the stored list is then
            // left unchanged and false is returned.
            return false;
        }
        // commit writes synchronously and returns whether the write succeeded, which becomes the
        // method's result.
        return preferences.edit().putString(quizId, updated.toString()).commit();
    }

    private JSONArray read(String quizId) {
        try {
            return new JSONArray(preferences.getString(quizId, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
