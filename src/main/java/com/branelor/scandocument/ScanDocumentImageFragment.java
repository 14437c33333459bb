/*
 * Shows one image file in an ImageView, taking the file path from the fragment's arguments.
 * Shortly after the view is created, it shows the bitmap held in the optional cache for that path.
 * If there is none, it starts a background task that decodes the file at a size based on the
 * display, falls back to smaller fixed sizes, and stores the result in the cache. Destroying the
 * view cancels the task and clears the image. Taps on the image go to an optional listener.
 */
package com.branelor.scandocument;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branelor.App;
import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.util.ImageUtils;
import com.branelor.util.NetworkUtils;

public class ScanDocumentImageFragment extends SCFragment
{
    /**
     * Tried largest first, and only when the decode at the display-based size yields null.
     */
    private static final Point[] fallbackSizes = {
            new Point(1152, 1536),
            new Point(768, 1024),
            new Point(600, 800),
    };

    private FrameLayout rootLayout;
    private ImageView imageView;
    /**
     * The delayed load in onViewCreated reads this flag, so it does nothing once onDestroyView has
     * run.
     */
    private boolean destroyed = false;
    private LoadImageTask loadTask;
    private String imagePath; // may be null
    private BitmapCache imageCache; // may be null
    private OnImageClickListener listener; // may be null

    private void saveToCache(Bitmap bitmap)
    {
        if ((bitmap == null) || (imageCache == null)) {
            return;
        }

        // The cache is keyed by imagePath. This runs on the background thread, from
        // doInBackground.
        imageCache.put(imagePath, bitmap);
    }

    private Bitmap getCachedBitmap()
    {
        if (imageCache == null) {
            return null;
        } else {
            return imageCache.get(imagePath);
        }
    }

    private void initViews()
    {
        imageView = (ImageView) rootLayout.findViewById(R.id.imageView);
        Bundle args = getArguments();
        if (args != null) {
            imagePath = args.getString("ARG_IMAGE_PATH");
            // A page of the bundled config names a page resource instead of a path.
            if (args.getString("imagefile") != null) {
                // When both arguments are present, the resource name wins over ARG_IMAGE_PATH.
                imagePath = App.getResourceFilePath(args.getString("imagefile"));
            }
        }

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onImageClick(ScanDocumentImageFragment.this);
                }
            }
        });
    }

    private Bitmap decodeAtSize(Point expectedSize)
    {
        // OutOfMemoryError is caught and turned into null, so decodeImage can retry at a smaller
        // size instead of failing.
        try {
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(imagePath, expectedSize.x, expectedSize.y, true);
            if (bitmap != null) {
                bitmap = ImageUtils.applyOrientation(imagePath, bitmap);
            }
            return bitmap;
        } catch (OutOfMemoryError ignored) {
        }
        return null;
    }

    private Bitmap decodeImage()
    {
        Point expectedSize = NetworkUtils.getDisplaySize(getActivity());
        // Decode at 70% of the display size; if that fails, try the fixed fallback sizes in turn.
        expectedSize.x *= 0.70;
        // The int compound assignment truncates. For example, a 1080x1920 display gives 756x1344.
        expectedSize.y *= 0.70;
        Bitmap bitmap = decodeAtSize(expectedSize);
        if (bitmap == null) {
            for (Point fallbackSize : fallbackSizes) {
                bitmap = decodeAtSize(fallbackSize);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return bitmap;
    }

    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(Void... params)
        {
            if (isCancelled()) {
                return null;
            }
            Bitmap bitmap = decodeImage();
            // If the task was cancelled while decoding, nothing will display the bitmap. It is
            // recycled and not cached.
            if (isCancelled()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return null;
            }
            saveToCache(bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // Runs on the main thread. AsyncTask does not call it for a cancelled task, so a
            // destroyed view is not updated here.
            imageView.setImageBitmap(bitmap);
        }
    }

    private void loadImage(boolean useLoadTask)
    {
        if (imagePath != null) {
            Bitmap bitmap = null;
            // True always decodes and skips the cache. The delayed load in onViewCreated passes
            // false, so the cache is checked first.
            if (useLoadTask) {
                loadTask = new LoadImageTask();
                loadTask.execute();
            } else {
                bitmap = getCachedBitmap();
                if (bitmap == null) {
                    loadTask = new LoadImageTask();
                    loadTask.execute();
                }
            }

            // When a task was started, bitmap is still null here, so the view stays blank until
            // onPostExecute sets the decoded image.
            imageView.setImageBitmap(bitmap);
        }
    }

    //
    // public accessors
    //

    public String getImagePath()
    {
        return imagePath;
    }

    public void setImageCache(BitmapCache imageCache)
    {
        this.imageCache = imageCache;
    }

    public void setListener(OnImageClickListener listener)
    {
        this.listener = listener;
    }

    //
    // lifecycle code
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_scan_document_image,
                container, false);
        initViews();
        return rootLayout;
    }

    @Override
    public void onDestroyView()
    {
        destroyed = true;
        if (loadTask != null) {
            // cancel(true) may interrupt the decode. doInBackground also checks isCancelled
            // afterwards and discards the result.
            loadTask.cancel(true);
            loadTask = null;
        }
        // Releases the view's reference to the bitmap.
        imageView.setImageBitmap(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        destroyed = false;
        // Load the image shortly after the view is created, unless it has been destroyed by then.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (destroyed) {
                    return;
                }
                loadImage(false);
            }
        }, 50);
    }

    //
    // interfaces, etc
    //

    public interface OnImageClickListener
    {
        /**
         * Receives the fragment whose image was tapped, so one listener can serve several pages.
         */
        void onImageClick(ScanDocumentImageFragment fragment);
    }
}
