/*
 * Shows the stored highscores for the current quiz as a list. onCreateView asks HighscoreManager
 * for the entries of the quiz id held by QuizState, inflates the layout and attaches the adapter.
 * The adapter has no data of its own: it reads the fragment's scores and pageStyle fields each
 * time a row is drawn. The page style from the arguments is applied to the page here and to each
 * row's text in getView.
 */
package com.branelor.quiz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.util.PageStyler;

import java.util.ArrayList;

public class QuizHighscoresFragment extends SCFragment {
    ListView listView;
    HighscoreAdapter adapter;

    private ArrayList<HighscoreEntry> scores;
    private Bundle pageStyle;

    private View rootView = null;

    private void setupList(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.quiz_highscores_list);

        adapter = new HighscoreAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        scores = new ArrayList<HighscoreEntry>(0);
        rootView = inflater.inflate(R.layout.quiz_highscores, container, false);
        // The list is read once, when the view is created, so scores added later appear only when
        // the view is recreated.
        scores = HighscoreManager.getInstance(getActivity()).getHighscores(QuizState.getInstance(getActivity()).getQuizId());
        setupList(rootView);
        rootView.setBackgroundDrawable(App.loadDrawable(QuizState.getInstance(getActivity()).getBackgroundImage()));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // pageStyle stays null when there are no arguments, and the rows are then styled with
            // null as well.
            pageStyle = bundle.getBundle("PAGE_STYLE");
            PageStyler.applyPageStyle(rootView, pageStyle);
        }
        return rootView;
    }

    protected class HighscoreAdapter extends BaseAdapter {

        private HighscoreEntry currentEntry;

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView draws no rows.
            if (scores == null) {
                return 0;
            }
            return scores.size();
        }

        @Override
        public Object getItem(int index) {
            return scores.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The id is the row's position, so it follows the order of the list rather than a
            // particular entry.
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {

            ViewGroup cellView;

            // Kept in a field, this is overwritten on every call, so it only holds the row
            // currently being bound.
            currentEntry = scores.get(index);

            ViewHolder holder;

            // A fresh row is inflated only when the ListView has no recycled view; its two text
            // views are found once and stored in the tag.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                cellView = (ViewGroup) li.inflate(R.layout.quiz_highscores_list_cell, null);
                convertView = cellView;
                holder = new ViewHolder((TextView) cellView.findViewById(R.id.quiz_highscore_player_name),
                        (TextView) cellView.findViewById(R.id.quiz_highscore_player_score));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(currentEntry.getPlayerName());
            holder.scoreView.setText(Integer.toString(currentEntry.getScore()));

            // Styling is reapplied on every bind because a recycled row is reused for another
            // entry.
            PageStyler.applyTextStyle(holder.nameView, pageStyle);
            PageStyler.applyTextStyle(holder.scoreView, pageStyle);
            return convertView;
        }
    }

    /**
     * Caches a row's name and score views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        final TextView nameView;
        final TextView scoreView;

        ViewHolder(TextView nameView, TextView scoreView) {
            this.nameView = nameView;
            this.scoreView = scoreView;
        }
    }
}
