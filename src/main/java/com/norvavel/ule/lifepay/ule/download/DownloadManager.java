/*
 * Runs file downloads on a two-thread pool and reports their progress to per-URL listeners and to
 * system notifications. download registers the listener under the URL, submits a DownloadTask that
 * is given mHandler, and posts a start notification. mHandler acts on Messages whose what code (1
 * start, 2 progress, 3 finish, 4 failure) and DownloadState obj name the URL. It calls that URL's
 * listeners and moves one notification, keyed by the URL's hashCode, from start to progress to
 * finish or failure. On finish it drops the URL's listeners and progress builder. Notifications
 * are skipped whenever UpdateUtil.isBackstage is set. One instance is created lazily through
 * getInstance.
 */
package com.norvavel.ule.lifepay.ule.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.app.Notification;
import android.app.Notification.Builder;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.update.DowloadService;
import com.norvavel.ule.lifepay.ule.ui.update.UpdateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static DownloadManager mManager ;

    private PostLifeApplication app;
    private NotificationManager nm;
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance. Listener callbacks and notification updates run on that thread, and
     * construction throws if that thread has no Looper.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            DownloadState state = (DownloadState) msg.obj;

            // Null when nothing is registered for this URL, and every case guards against that.
            List<DownloadEventListener> list = DownloadManager.this.listeners.get(state.url);
            switch (msg.what) {
                case 1: // 下载开始
                    // The list may be missing when another task for the same URL already finished;
                    // then there are no listeners to notify.
                    for (int i = 0; null != list && i < list.size(); i++) {
                        list.get(i).onStart(state.url);
                    }
                    if (!UpdateUtil.isBackstage) { //静默下载时不显示通知栏
                        // The start notification uses the same URL-hash id, so this clears its
                        // indeterminate bar before progress messages reuse the id.
                        nm.cancel(state.url.hashCode()); //去除启动消息
                    }
                    break;
                case 2: // 下载过程中百分比
                    for (int i = 0; null != list && i < list.size(); i++) {
                        list.get(i).onProgress(state.url,state.progress);
                    }
                    if (!UpdateUtil.isBackstage) {
                        // progress is read as a percentage: a state with progress 40 shows a bar
                        // at 40 of 100.
                        updateProgressNotification(state.url, state.fileName, state.progress);
                    }
                    break;
                case 3: // 下载结束
                    for (int i = 0; null != list && i < list.size(); i++) {
                        list.get(i).onFinish(state.url,state.path);
                    }

                    // Listeners are dropped after onFinish, so a later download of the same URL
                    // starts with a fresh list.
                    list = DownloadManager.this.listeners.remove(state.url);
                    if (null != list) {
                        list.clear();
                    }
                    if (!UpdateUtil.isBackstage) {
                        showFinishNotification(state.url, state.fileName);
                    }

                    // The file name is saved even when isBackstage is set, so silent downloads
                    // record it too.
                    UpdateUtil.setSaveApkName(DownloadManager.this.app, state.fileName);  //下载结束时将apk文件名字存入
                    // Removing the builder means the next progress message for this URL builds a
                    // new one.
                    progresNotis.remove(state.url);
                    break;
                case 4: // 下载异常
                    if (null != list) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).onFailure(state.url);
                        }
                        list = DownloadManager.this.listeners.remove(state.url);
                        list.clear();
                        if (!UpdateUtil.isBackstage) {
                            showFailureNotification(state.url, state.fileName);
                        }
                        progresNotis.remove(state.url);
                    }else {
                        if (!UpdateUtil.isBackstage) {
                            showFailureNotification(state.url, state.fileName);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps each URL to the listeners that mHandler notifies. An entry lives from registration
     * until that URL's finish message, or its failure message if the entry still exists then.
     */
    private Map<String, List<DownloadEventListener>> listeners = new HashMap<String, List<DownloadEventListener>>();

    /**
     * Maps each URL to its progress-notification builder, which is created on the first progress
     * message.
     */
    private Map<String, Builder> progresNotis = new HashMap<String, Builder>();

    private ExecutorService threadPool;

    private DownloadManager(PostLifeApplication app) {
        super();
        this.app = app;
        // At most two downloads run at once, and further tasks wait in the pool's queue.
        this.threadPool = Executors.newFixedThreadPool(2);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the live map, so changes a caller makes alter which listeners the handler calls.
     */
    public Map<String, List<DownloadEventListener>> getListeners() {
        return listeners;
    }

    /**
     * 设置下载进程监听器
     * @param url
     * @param listener
     */
    public void setDownloadEventListener(String url, DownloadEventListener listener) {
        // Removing and then re-putting adds the listener to the URL's list if it is not already
        // there. A URL with no list gets a new one.
        List<DownloadEventListener> lis = this.listeners.remove(url);
        if (null == lis) {
            lis = new ArrayList<DownloadManager.DownloadEventListener>();
        }
        if (!lis.contains(listener)) {
            lis.add(listener);
        }

        this.listeners.put(url, lis);
    }
    /**
     * Only the application passed on the first call is kept, and arguments to later calls are
     * ignored.
     */
    public static DownloadManager getInstance(PostLifeApplication app){
        if(null==mManager){
            mManager = new DownloadManager(app);
        }
        return mManager;
    }

    /**
     * 下载文件
     * @param url 请求资源的地址
     * @param fileName 保存到本地的文件名
     * @param listener 监听器
     */

    public void download(String url, String fileName, DownloadEventListener listener) {
        // Registering before submitting puts the listener in place before the task can be handed
        // mHandler. Calling again for the same URL adds to the existing list and still submits
        // another task.
        if (this.listeners.containsKey(url)) {
            List<DownloadEventListener> lis = this.listeners.remove(url);
            if (!lis.contains(listener)) {
                lis.add(listener);
            }

            this.listeners.put(url, lis);
        }else {
            List<DownloadEventListener> lis = new ArrayList<DownloadManager.DownloadEventListener>();
            lis.add(listener);
            this.listeners.put(url, lis);
        }
        DownloadTask task = new DownloadTask(mHandler, url, fileName);
        submit(task);

        if (!UpdateUtil.isBackstage) { //静默下载时不显示通知栏
            showStartNotification(url, fileName);
        }
    }

    private void submit(DownloadTask task){
        // If the pool has been shut down, the task is not run.
        if(null != threadPool && !threadPool.isShutdown()){
            threadPool.execute(task);
        }
        // cancel runs after every submit, registering a new callback with DowloadService each
        // time.
        cancel();
    }

    /**
     * 设置下载取消回调，暂停一段时间
     */
    private void cancel(){
        // The callback only sleeps for one second on whatever thread DowloadService calls it from.
        DowloadService.setCancel(new DowloadService.ICancel() {
            @Override
            public void downloadCancel() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateProgressNotification(String id, String name, int progress) {
        Builder progressBuilder = progresNotis.get(id);
        // The first progress message for a URL creates the builder, and createUpdateNotification
        // also stores it in progresNotis for reuse.
        if (null == progressBuilder) {
            progressBuilder = createUpdateNotification(id, name);
        }
        progressBuilder.setProgress(100, progress, false);
        // Posting under the same id as the start notification replaces it in place.
        nm.notify(id.hashCode(), progressBuilder.build());
    }



    private void showStartNotification(String id, String name) {
        Builder mBuilder = createStartNotification(id, name);
        nm.notify(id.hashCode(), mBuilder.build());
    }

    private void showFinishNotification(String id, String name) {
        // Cancels the ongoing notification under this id, then posts a dismissible one under the
        // same id.
        nm.cancel(id.hashCode());
        Builder mBuilder = createFinishNotification(id, name);
        nm.notify(id.hashCode(), mBuilder.build());
    }

    private void showFailureNotification(String id, String name) {
        nm.cancel(id.hashCode());
        Builder mBuilder = createFailureNotification(id, name);
        nm.notify(id.hashCode(), mBuilder.build());
    }


    private Builder createStartNotification(String id, String name) {
        Builder mBuilder = new Notification.Builder(app);
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        mBuilder.setContentTitle(app.getString(com.norvavel.ule.lifepay.R.string.start_download_prefix, name));
        // A max of 0 with indeterminate set shows a busy bar until real progress is known.
        mBuilder.setProgress(0, 0, true);
        mBuilder.setOngoing(true);
        // The content intent wraps an empty Intent. Newer Android releases require a mutability
        // flag on PendingIntents, which FLAG_IMMUTABLE supplies.
        PendingIntent mIntent = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(mIntent);
        return mBuilder;
    }

    private Builder createUpdateNotification(String id, String name) {
        Builder mBuilder = new Notification.Builder(app);
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        mBuilder.setContentTitle(app.getString(com.norvavel.ule.lifepay.R.string.start_download_prefix, name));
        // A determinate bar out of 100 that starts empty and is filled by
        // updateProgressNotification.
        mBuilder.setProgress(100, 0, false);
        mBuilder.setOngoing(true);
        PendingIntent mIntent = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(mIntent);
        this.progresNotis.put(id, mBuilder);
        return mBuilder;
    }

    private Builder createFinishNotification(String id, String name) {
        Builder mBuilder = new Notification.Builder(app);
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        mBuilder.setContentTitle(name);
        mBuilder.setContentText(app.getString(com.norvavel.ule.lifepay.R.string.downloading_success));
        // Auto-cancel removes the notification when it is tapped, unlike the ongoing start and
        // progress notifications.
        mBuilder.setAutoCancel(true);
        PendingIntent mIntent = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(mIntent);
        return mBuilder;
    }

    private Builder createFailureNotification(String id, String name) {
        Builder mBuilder = new Notification.Builder(app);
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        mBuilder.setContentTitle(name);
        mBuilder.setContentText(app.getString(com.norvavel.ule.lifepay.R.string.downloading_failure));
        mBuilder.setAutoCancel(true);
        PendingIntent mIntent = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(mIntent);
        return mBuilder;
    }
    /**
     * mHandler invokes these callbacks on its Looper's thread. onFinish receives the path carried
     * in the DownloadState.
     */
    public static interface DownloadEventListener {
        public void onStart(String url);

        public void onProgress(String url, int progress);

        public void onFailure(String url);

        public void onFinish(String url, String localPath);
    }
}
