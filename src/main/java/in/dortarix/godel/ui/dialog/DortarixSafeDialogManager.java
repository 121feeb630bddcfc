/*
 * Shows the secure-info dialog with an image cached on the device and fetches that image when the
 * cache is missing. A single process-wide instance is bound to the fragment it was first created
 * with. showInfoDialog decodes the cached file on a background thread. If the file is absent and
 * no download is running, it posts an ImageDownloader to the main thread; on wifi, the downloader
 * fetches the image and saves it under the same file name for a later call. When a bitmap is
 * found, it goes into the inflated view and the dialog is shown. The steps report analytics events
 * through sendEvent.
 */
package in.dortarix.godel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.RestClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.FileUtil;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DortarixSafeDialogManager {

    public static final String TAG = DortarixSafeDialogManager.class.getName();
    public Dialog dialog;
    /**
     * Shared instance. Later getInstance calls ignore their fragment argument until the field is
     * set back to null.
     */
    public static DortarixSafeDialogManager instance;
    public final DortarixBrowserFragment fragment;
    /**
     * Set on the worker thread when a download begins and cleared on the main thread when it
     * finishes. showInfoDialog does not start another download while it is true.
     */
    public boolean downloading = false;

    public DortarixSafeDialogManager(DortarixBrowserFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Creates the instance on first use under the class lock. Afterwards it returns the existing
     * one, still bound to its original fragment.
     */
    public static DortarixSafeDialogManager getInstance(DortarixBrowserFragment fragment) {
        synchronized (DortarixSafeDialogManager.class) {
            if (instance == null)
                instance = new DortarixSafeDialogManager(fragment);
            return instance;
        }
    }

    /**
     * Drops the current instance so that the next one is bound to the given fragment.
     */
    public static void recreateInstance(DortarixBrowserFragment fragment) {
        instance = null;
        getInstance(fragment);
    }

    /**
     * Clears the shared static instance even though this is an instance method.
     */
    public void clearInstance() {
        instance = null;
    }

    public void showInfoDialog() {
        View view = inflateLayout(R.layout.dortarix_secure_info);
        // The root of the dortarix_secure_info layout must be an ImageView, or this cast fails.
        final ImageView dortarixSecureImage = (ImageView) view;
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            public Bitmap doInBackground(Void... params) {
                final Bitmap bmp = readImageFile(fragment.getFragmentContext(), "dortarix_info_dialog.png", false);
                // With no cached file, this call shows nothing: it returns null and may start a
                // download. For example, a first tap shows no dialog, and a tap after the image is
                // saved shows it.
                if (bmp == null && !downloading) {
                    // The downloader task is started from the main looper because an AsyncTask
                    // must be executed from the UI thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first parameter is read by doInBackground.
                            new ImageDownloader(fragment.getFragmentContext()).execute("https://assets.example/images/info_dialog.png", null, null);
                        }
                    });
                }
                return bmp;
            }

            @Override
            public void onPostExecute(Bitmap result) {
                try {
                    // A null context means the fragment is no longer attached, so no dialog is
                    // attempted.
                    if (result != null && dortarixSecureImage != null && fragment.getFragmentContext() != null) {
                        dortarixSecureImage.setImageBitmap(result);
                        showDialog(dortarixSecureImage);
                    }
                } catch (WindowManager.BadTokenException e) {
                    DortarixLogger.logError(TAG, "Activity was killed while showing Dialog", e);
                } catch (Exception e) {
                    DortarixLogger.logError(TAG, "Exception while showing Dortarix secure Dialog", e);
                }
            }
        }.execute();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            DortarixLogger.log(TAG, "Dismissing dortarix safe dialog");
            sendEvent("dismiss");
        }
    }

    private View inflateLayout(int layout) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getFragmentContext());
        return inflater.inflate(layout, null);
    }

    private void showDialog(View view) {
        // A dialog that already exists keeps the view it was built with; the view passed in is
        // only used when a new dialog is created.
        if (dialog == null) {
            dialog = new Dialog(fragment.getFragmentContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Clearing the field on cancel, including the cancel() in dismiss, makes the
                    // next showDialog build a fresh dialog.
                    dialog = null;
                }
            });
        }

        // Shows the dialog only if it is not already up and some fragment is visible. The event
        // then names that fragment's simple class name after "showing_at_".
        if (dialog != null && !dialog.isShowing() && fragment.getVisibleFragment() != null) {
            sendEvent("showing_at_" + fragment.getVisibleFragment().getClass().getSimpleName());
            dialog.show();
        } else
            sendEvent("No fragment visible. Not showing dialog");
    }

    /**
     * isAsset chooses between the app's assets and internal storage. Missing data, undecodable
     * bytes or any exception all yield null, which callers read as "no image".
     */
    private Bitmap readImageFile(Context c, String path, boolean isAsset) {
        try {
            byte[] imageData = isAsset ? FileUtil.readAssetFile(path, c) : FileUtil.readInternalFile(path, c);
            if (imageData == null) return null;
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } catch (Exception e) {
            DortarixLogger.logError(TAG, "Exception while loading bitmap file", e);
            return null;
        }
    }

    /**
     * Tracking failures are logged and swallowed so that the dialog steps still run.
     */
    private void sendEvent(String action) {
        try {
            Event e = new Event()
                    .setLabel("dortarix_secure_logo_dialog")
                    .setAction(action)
                    .setCategory(Event.Category.UI);
            GodelTracker.getInstance().trackEvent(e);
        } catch (Exception e) {
            DortarixLogger.logError(TAG, "Exception while sending dortarix safe dialog event", e);
        }
    }

    // Downloads the info image (only on wifi) and caches it in the app's private directory.
    public class ImageDownloader extends AsyncTask<String, Void, Void> {
        public final String TAG = ImageDownloader.class.getName();
        public Context c;

        private ImageDownloader(Context c) {
            this.c = c;
        }

        @Override
        public Void doInBackground(String... params) {
            try {
                // Off wifi nothing is fetched and downloading stays false.
                if (SessionInfo.getInstance().getNetworkType(c).equals("wifi")) {
                    sendEvent("downloading_image");
                    downloading = true;
                    // Only RuntimeExceptions are caught here; they are logged and the task still
                    // returns normally.
                    byte[] in = RestClient.get(params[0]);
                    final Bitmap b = BitmapFactory.decodeByteArray(in, 0, in.length);
                    sendEvent("downloaded_image");
                    saveBitmap(c, b, "dortarix_info_dialog.png");
                }
            } catch (RuntimeException e) {
                DortarixLogger.logError(TAG, "Error Downloading Image ", e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread after every download attempt, including skipped or failed
            // ones, so a later showInfoDialog may try again.
            downloading = false;
        }


        private void saveBitmap(Context context, Bitmap bitmap, String filename){
            try {
                // The image is stored as PNG in the app-private "dortarix" directory. PNG is
                // lossless, so the quality value of 100 has no effect.
                File directory = context.getDir("dortarix", Context.MODE_PRIVATE);
                File path = new File(directory, filename);
                // The finally block closes the stream even if compress throws; close errors reach
                // the IOException handler.
                FileOutputStream out = new FileOutputStream(path);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                sendEvent("saved_image");
            } catch (FileNotFoundException e) {
                DortarixLogger.logError(TAG, "File not found ", e);
            } catch (IOException e) {
                DortarixLogger.logError(TAG, "IO exception ", e);
            }
        }
    }
}
