/*
 * Expects arguments holding a list of cover paths and the index of the one to show. The path is
 * picked once, when the view is created, and is used both for the image and for sharing. The share
 * tap builds its intent when pressed, reading the sharing flag and the email from the same
 * arguments.
 */
package com.branelor.modules.cameracover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.branelor.R;
import com.branelor.modules.scnotes.util.NoteImages;

import java.io.File;

/**
 * Shows one of the covers and shares it with an ACTION_SEND intent, addressed to the page's email
 * when it has one. Without Android sharing only mail apps are offered.
 */
public class CoverShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_cover_share, container, false);
        final Bundle args = requireArguments();
        // A missing list throws NullPointerException here, and an index outside the list throws
        // IndexOutOfBoundsException; a missing index reads as 0, the first cover.
        final String path = args.getStringArrayList("COVERS_ARRAY_IDENTIFIER")
                .get(args.getInt("COVERS_INITIAL_INDEX_IDENTIFIER"));
        Glide.with(this).load(path).into((ImageView) view.findViewById(R.id.cover_share_image));
        view.findViewById(R.id.cover_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read-permission flag lets the app the user picks open the URI that
                // NoteImages.getFileUri returns for the cover file.
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .setType(args.getBoolean("allowSharingAndroid") ? "image/jpeg" : "message/rfc822")
                        .putExtra(Intent.EXTRA_STREAM, NoteImages.getFileUri(new File(path), requireContext()))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String email = args.getString("EMAIL_TO_SEND");
                // A null or empty address leaves EXTRA_EMAIL unset, so the user enters the
                // recipient in the chosen app.
                if (!TextUtils.isEmpty(email)) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                }
                startActivity(Intent.createChooser(intent, getString(R.string.cameracover_share)));
            }
        });
        return view;
    }
}
