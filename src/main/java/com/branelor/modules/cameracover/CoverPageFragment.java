/*
 * Builds one full-size ImageView for a cover path passed in the fragment arguments, so the pager
 * can recreate the page after a configuration change. FIT_XY stretches the image to the view's
 * bounds without keeping its aspect ratio.
 */
package com.branelor.modules.cameracover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/** One cover overlay in the capture screen's pager, stretched over the preview. */
public class CoverPageFragment extends Fragment {

    static Fragment newInstance(String coverPath) {
        Bundle args = new Bundle();
        args.putString("coverPath", coverPath);
        CoverPageFragment fragment = new CoverPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // requireArguments throws if the fragment was not created through newInstance.
        Glide.with(this).load(requireArguments().getString("coverPath")).into(imageView);
        return imageView;
    }
}
