/*
 * Runs the APK upgrade download in a bound service and mirrors it in one notification. Clients
 * bind and receive the binder of a Messenger around mHandler. Message 22 carries a Bundle holding
 * a NewVersion under "HISCTL_UPGRADE"; the service builds the notification, checks free space and
 * starts UpgradeManager's download. It passes that same handler, so the downloader's status codes
 * (7 started, 8 failed, 9 progress, 10 finished) arrive in the same switch. Finishing starts the
 * install and stops the service, while message 20 kills the whole process.
 */
package com.zalmevik.ms.hiscontrol.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalmevik.ms.control.R;

public class DownloadService extends Service{
    private static final String TAG = "MS_HISCTL_DLDSERVICE";
    /**
     * Every notify call uses this id, so each update replaces the previous notification instead of
     * adding one.
     */
    private static final int NOTIFY_ID = 0;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    /**
     * Last percentage posted to the notification manager, used to skip re-posting identical
     * progress.
     */
    private int lastPoint = 0;
    /**
     * Set only by message 22; cases 7, 9 and 10's predecessors read it, so a download must be
     * requested through 22 first.
     */
    private NewVersion newApp;
    private UpgradeManager mUpgradeManager;
    private Messenger mMessenger;
    private ServiceBinder binder;

    RemoteViews contentView;

    /**
     * Created during field initialisation on the thread that constructs the service, so both
     * client messages and downloader messages run here one at a time.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                // download started
                case 7:
                    Log.d(TAG, "Start downloading new apk file");
                    Log.d(TAG, "file md5 is:" + newApp.getMd5());
                    break;

                // download failed
                case 8:
                    // obj is the error code boxed by Message.obtain in the downloader: -2 for
                    // timeout or bad URL, 21 for I/O failure or checksum mismatch. Other codes
                    // keep the current text.
                    if((Integer)msg.obj == -2){
                        Log.d(TAG, "Receive network error message");
                        mNotification.contentView.setTextViewText(R.id.name, "网络错误，请检查您的网络");
                    }else if((Integer)msg.obj == 21){
                        Log.d(TAG, "Error when write local file");
                        mNotification.contentView.setTextViewText(R.id.name, "文件下载错误，请重试");
                    }
                    // Replaces the ongoing flag set in setUpNotification, so the user can now
                    // dismiss the notification.
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                    break;

                // download cancelled
                case 11:
                    break;

                // download finished
                case 10:
                    Log.d(TAG, "Install new apk file");
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    // Dropping the custom layout lets setLatestEventInfo show its standard title
                    // and text layout.
                    mNotification.contentView = null;
                    Intent it= new Intent();
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification.setLatestEventInfo(getApplicationContext(), "下载完成", "文件已下载完毕", contentIntent);
                    mNotificationManager.notify(NOTIFY_ID, mNotification);

                    // stopSelf only ends the service once no client is still bound to it.
                    mUpgradeManager.startInstall();
                    Log.d(TAG, "Stop service");
                    stopSelf();

                    break;

                // kill request
                case 20:
                    Log.d(TAG, "Handle KILL message");
                    // Ends the whole process, not just this service.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;

                 // progress update
                 case 9:
                     // arg1 is the percentage and obj the downloaded megabytes with one decimal,
                     // e.g. 3.5 of a 10 MB file gives "3.5M/" plus the size. With 1024-byte
                     // chunks, one percent of 10 MB is about 102 messages, yet only the first of
                     // them passes the check below and is posted.
                     int i = msg.arg1/*取出当前进度比例*/;
                     // 更新通知栏中的进度条
                     mNotification.contentView.setProgressBar(R.id.progressbar, 100, i, false);
                     // 更新通知栏中的进度文字
                     mNotification.contentView.setTextViewText(R.id.tx_progress, (String)msg.obj + "M" + "/" + newApp.getSizeInMB() + "M");
                     // 避免过度绘制－若需要更新的进度量与上次相同，则不发送
                     if (i != lastPoint) {
                         lastPoint = i;
                         mNotificationManager.notify(NOTIFY_ID, mNotification);
                     }
                    break;

                // start download request
                case 22:{
                    // setUpNotification runs before the space check so the out-of-space text has a
                    // notification to go into.
                    Bundle bundle = (Bundle)msg.obj;
                    newApp = (NewVersion)bundle.getSerializable("HISCTL_UPGRADE");
                    setUpNotification();
                    // When space is short the download is never started and the notification
                    // becomes dismissible; either branch is posted by the single notify below.
                    if(!mUpgradeManager.checkSpace(newApp.getSize())){
                        mNotification.contentView.setTextViewText(R.id.name, "检测到空间不足，请清理后重试");
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    }else{
                        Log.d(TAG, "app vername is" + newApp.getVername());
                        Log.d(TAG, "app vercode is" + newApp.getVercode());
                        mNotification.contentView.setTextViewText(R.id.tx_progress, "0.0M" + "/" + newApp.getSizeInMB() + "M");
                        mUpgradeManager.startDownload(mHandler, newApp);
                    }
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                    break;
                }

                default:
                    Log.d(TAG, "Should not run here");
                    break;
            }
        }
    };

    public class ServiceBinder extends Binder{
        public void start(){}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it; it is driven only through
        // binding.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind");
        // mMessenger is built in onCreate, which always runs before onBind.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(TAG, "onRebind");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mUpgradeManager = UpgradeManager.getUniqueInstance(this);
        mMessenger = new Messenger(mHandler);
    }

    /**
     * 下载Notification通知栏的UI
     */
    private void setUpNotification() {
        int icon = R.drawable.app_icon;
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();
        // A new Notification is built for every download request, and the ongoing flag keeps it
        // from being swiped away until a later case switches to auto-cancel.
        mNotification = new Notification(icon, tickerText, when);

        // 放置在“正在进行中”栏中
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        // 声明 notification ui
        contentView = new RemoteViews(getPackageName(), R.layout.upgrade_download);
        contentView.setTextViewText(R.id.name, Status.getApplicationName() + " " + "正在下载...");
        mNotification.contentView = contentView;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }
}
