/*
 * Manages image files attached to notes: it deletes one image or every image referenced in a
 * note's JSON, builds a Uri that other apps can open for a file, and writes a bitmap to disk as
 * JPEG. Deletion paths are resolved against the per-score folder from StorageDirs.getImagesDir, so
 * callers pass the same scoreId under which the images were stored. All methods are static and
 * share no state.
 */
package com.branelor.modules.scnotes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteImages {
    private static final String LOG_TAG = "NoteImages";

    public static void deleteImage(String filename, String scoreId) {

        // Delete from local storage
        File filePath = new File(StorageDirs.getImagesDir(scoreId) + "/" + filename);
        // A missing file is skipped; deleteQuietly reports failure by returning false instead of
        // throwing, so only successful deletions are logged.
        if (filePath.exists()) {
            if (FileUtils.deleteQuietly(filePath)) {
                Log.i(LOG_TAG, "Image deleted! ");
            }
        }

    }

    /**
     * Expects JSON such as {"Note":[{"type":"image","path":"a.jpg"},{"type":"text",...}]}; only
     * elements whose type is "image" lead to a deletion.
     */
    public static void deleteNoteImages(String jsonNote, String scoreId) {

        // Remove images
        if (jsonNote != null) {
            // A parse error or a missing "Note", "type" or "path" key throws, which ends the loop;
            // images listed after that point are left on disk.
            try {
                JSONObject noteData = new JSONObject(jsonNote);
                JSONArray elements = noteData.getJSONArray("Note");

                for (int i = 0; i < elements.length(); i++) {
                    JSONObject elem = elements.getJSONObject(i);
                    if (elem.getString("type").equals("image")) {
                        File filePath = new File(StorageDirs.getImagesDir(scoreId) + "/" +
                                elem.getString("path"));
                        if (filePath.exists()) {
                            if (FileUtils.deleteQuietly(filePath)) {
                                Log.i(LOG_TAG, "Image deleted! ");
                            }
                        }
                    }

                }
            } catch (JSONException je) {
                Log.e(LOG_TAG, "Could not parse malformed JSON: ", je);
            }
        }
    }

    public static Uri getFileUri(File file, Context context) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            String strAuthority = context.getPackageName() + ".SCNotesFileProvider";
            imageUri = FileProvider.getUriForFile(context, strAuthority, file);
        } else {
            imageUri =Uri.fromFile(file);
        }
        return imageUri;
    }

    public static boolean saveBitmap(Bitmap image, String path, String fileName) {
        File dir = new File(path);
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream fails
        // and false is returned.
        dir.mkdirs();
        String bitmapPath = dir.toString() + "/" + fileName;
        BufferedOutputStream outStream = null;

        try {
            FileOutputStream fos = new FileOutputStream(bitmapPath);
            outStream = new BufferedOutputStream(fos);
            // Quality 100 asks for the highest JPEG quality.
            image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            return true;
        } catch (FileNotFoundException e){
            Log.w(LOG_TAG, "Error saving image file: ", e);
            return false;
        } catch (IOException e){
            Log.w(LOG_TAG, "Error saving image file: ", e);
            try {
                outStream.close();
            } catch(IOException ex) {
                Log.w(LOG_TAG, "Error saving image file: ", ex);
            }
        }
        return false;
    }
}
