package com.branelor.quiz;

/** One stored high score: the name the player typed and the score. */
public class HighscoreEntry {
    /**
     * Stored under "name" by HighscoreManager.
     */
    private final String playerName;
    private final int score;

    public HighscoreEntry(String playerName, int score) {
        this.playerName = playerName;
        this.score = score;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getScore() {
        return score;
    }
}
