/*
 * Loads drawables and their sizes from resources, scales sizes by screen density, and fetches a
 * remote image on a background task to show above a TextView's text. getBitmapFromURL starts a
 * LoadImage task. Its doInBackground downloads and decodes the bitmap off the UI thread. Its
 * onPostExecute scales the bitmap's intrinsic size through changePixelToDp and then attaches it.
 * LoadImage's fields carry the context, view and bitmap between those two phases.
 */
package com.dornetor.sdk.base.widget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class IconUtil {
    private static final String TAG = IconUtil.class.getSimpleName();

    /**
     * Plain holder for the width and height pair that getResourceConfig returns.
     */
    public static class ImageData {
        public int width;
        public int height;
    }

    /**
     * Returns the drawable's intrinsic size; either field is -1 when the drawable has none.
     */
    public static ImageData getResourceConfig(Context context, int resourceId) {
        Drawable d = context.getResources().getDrawable(resourceId);

        ImageData resourceConfig = new ImageData();
        resourceConfig.width = d.getIntrinsicWidth();
        resourceConfig.height = d.getIntrinsicHeight();
        return resourceConfig;
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        Drawable d = context.getResources().getDrawable(resourceId);
        return d;
    }

    /**
     * Scales by densityDpi/160, e.g. 10 at 320 dpi gives 20.
     */
    public static float changePixelToDp(Context context, float px) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // densityDpi is an int, so the divisor is cast to float; integer division would truncate,
        // e.g. 240/160 would give 1 instead of 1.5.
        float dp = px * (dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);

        return dp;
    }

    private static class LoadImage extends AsyncTask<String, String, Bitmap> {
        /**
         * Stays null when the download or decode fails, and that null is what doInBackground
         * returns.
         */
        private Bitmap mBitmap;
        private Context mContext;
        private TextView mTextView;

        public LoadImage(Context context, TextView textView) {
            mContext = context;
            mTextView = textView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any failure is printed and leaves the result null.
         */
        protected Bitmap doInBackground(String... args) {
            try {
                // Only the first argument is used as the address; the fetched content object is
                // cast to a stream.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    mBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // Closes the stream even when decoding throws, before the outer catch handles
                    // the exception.
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mBitmap;
        }

        /**
         * Runs on the UI thread, so the TextView may be updated here.
         */
        protected void onPostExecute(Bitmap image) {

            Drawable d = new BitmapDrawable(image);
            int imageHeight;
            int imageWidth;

            imageHeight = d.getIntrinsicHeight();
            imageWidth = d.getIntrinsicWidth();

            // setCompoundDrawables uses the bounds already set, so they must be set first.
            d.setBounds(0, 0, (int) IconUtil.changePixelToDp(mContext, imageWidth),
                    (int) IconUtil.changePixelToDp(mContext, imageHeight));

            // Passing null for left, right and bottom leaves only the top slot filled, so the
            // image sits above the text.
            mTextView.setCompoundDrawables(null, d, null, null);

        }
    }

    public static void getBitmapFromURL(final Context context, final TextView textView, String image_url) {
        LoadImage loadImage = new LoadImage(context, textView);
        loadImage.execute("http://" + image_url);
    }

    public static float getDisplayDensity(Context context) {
        // This is the logical density factor, e.g. 2.0 on a 320 dpi screen.
        return context.getResources().getDisplayMetrics().density;
    }
}
