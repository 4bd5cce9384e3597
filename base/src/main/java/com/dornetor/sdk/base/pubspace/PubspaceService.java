/*
 * Downloads a game's APK into the Downloads directory, then opens the system installer for it.
 * onStartCommand builds a progress notification and starts a worker thread that runs downloadAPK
 * and, on success, installPackage. When that thread ends it posts to ServiceHandler, which waits
 * about five seconds on a background HandlerThread and then stops the service for that startId.
 * onCreate must create that thread before any start command, and onDestroy quits its looper.
 */
package com.dornetor.sdk.base.pubspace;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PubspaceService extends Service {


    private static final String TAG = PubspaceService.class.getSimpleName();

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private NotificationManager mNotifyManager;

    /**
     * Runs on the HandlerThread from onCreate, so its five-second wait never blocks the main
     * thread.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The loop recomputes the remaining time after each wake, so an early return from
            // wait, or an exception swallowed below, still ends only after the deadline.
            long endTime = System.currentTimeMillis() + 5 * 1000;
            while (System.currentTimeMillis() < endTime) {
                synchronized (this) {
                    try {
                        wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job
            PubspaceService.this.stopSelf(msg.arg1);
        }
    }

    //Service建立時會被呼叫
    @Override
    public void onCreate() {
        // To avoid cpu-blocking, we create a background handler to run our service
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * Resolves <appName>.apk inside Downloads and rejects names whose canonical parent is not that
     * directory: "g1" passes, while "../g1" or "a/g1" throw IOException.
     */
    private static File apkFile(String appName) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, appName + ".apk");
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(dir.getCanonicalFile())) {
            throw new IOException("Invalid file name: " + appName);
        }
        return file;
    }

    /**
     * Uses the same path rules as downloadAPK, so it points at the file the download wrote; an
     * invalid name is logged and nothing is launched.
     */
    public static void installPackage(Context ctx, String appName) {

        File apk;
        try {
            apk = apkFile(appName);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        // Needed because ctx can be the service itself, and starting an activity from a
        // non-activity context requires a new task.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");

        ctx.startActivity(install);
    }

    /**
     * Returns whether the whole package was downloaded; an error response or a failed read gives false.
     */
    public boolean downloadAPK(NotificationManager nm, NotificationCompat.Builder builder, String downloadPath, String gameCode) {
        try {
            URL url = new URL(downloadPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/vnd.android.package-archive");
            urlConnection.connect();
            // For error statuses, getInputStream below throws IOException, which is how an error
            // response ends as false.
            urlConnection.getResponseCode();
            // This is -1 when the server sends no length; percent is then negative, never exceeds
            // scale, and the notification keeps its starting text.
            int length = urlConnection.getContentLength();
            //create new file to store downloaded apk file
            File file = apkFile(gameCode);

            // Opened before the read so the finally block closes it whatever happens; a name
            // rejected by apkFile throws before any file is created.
            FileOutputStream fileOutput = new FileOutputStream(file);
            try {
                InputStream inputStream = urlConnection.getInputStream();

                byte[] buffer = new byte[1024];
                int bufferLength = 0; //used to store a temporary size of the buffer

                float downloaded = 0;
                int percent = 0;
                int scale = 0;

                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                    downloaded += bufferLength;
                    // With length 2048, the first 1024-byte read gives 50, so the bar jumps to
                    // 50%.
                    percent = (int) ((downloaded / (float) length) * 100);
                    // Notifies only when the whole percentage rises, so there are at most about a
                    // hundred updates however many reads occur.
                    if(percent > scale) {
                        scale = percent;
                        builder.setProgress(100, scale, false);
                        builder.setContentText("下載: " + scale + "%");
                        nm.notify(0, builder.build());
                    }
                }
                // Not posted here; the caller's later notify shows this text.
                builder.setContentText("下載完成").setProgress(0, 0, false);
                return true;
            } finally {
                //close the output stream and the connection, also when the download fails //
                fileOutput.close();
                urlConnection.disconnect();
            }

        } catch (final MalformedURLException e) {
            e.printStackTrace();

        } catch (final IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    //每次透過startService()方法啟動Service都會被呼叫到
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "開始下載", Toast.LENGTH_SHORT).show();
        // Both extras come from FakeActivity; gameCode names both the download and the saved file.
        final String gameCode = (String) intent.getExtras().get("game_code");
        final String campaign = (String) intent.getExtras().get("campaign");
        mNotifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(gameCode)
                .setContentText("下載: 0%")
                //還沒下載完成前先顯示下載圖示
                .setSmallIcon(android.R.drawable.stat_sys_download);

        Thread aThread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // Both values go through Uri.encode, so characters such as "&" or "/" in them
                    // stay inside their path segment or query value.
                    if (downloadAPK(mNotifyManager, builder, "https://www.pubspace.example/game/" + Uri.encode(gameCode) + "/apk?type=service&referrer=" + Uri.encode(campaign), gameCode)) {
                        installPackage(PubspaceService.this, gameCode);
                    }
                    //下載完成後把圖示換成完成圖示
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    //再呼叫一次 mNotifyManager.notify() 更新通知畫面
                    mNotifyManager.notify(0 , builder.build());
                    //取消通知
                    mNotifyManager.cancel(0);

                    // the service stops once the download has ended
                    Message msg = mServiceHandler.obtainMessage();
                    // Each start keeps its own startId, so stopSelf stops the service only once
                    // the most recent start has finished.
                    msg.arg1 = startId;
                    mServiceHandler.sendMessage(msg);
                }
            });
        aThread.setName("APK Thread");
        aThread.start();

        // restarted after the process is killed, the service gets its intent again and downloads anew
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Ends the HandlerThread; a stop message still waiting in its queue is dropped.
        mServiceLooper.quit();
    }
}
