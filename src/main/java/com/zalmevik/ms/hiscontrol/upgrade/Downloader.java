/*
 * Downloads one APK over HTTP on a background thread into a caller-supplied file, with resume
 * state kept in the "upgrade" SharedPreferences (DOWNLOADING, LASTURL, LASTPOS). The constructor
 * picks the start offset: mode 13 resumes from LASTPOS when the same URL was left mid-download,
 * otherwise it starts at 0. Mode 12 starts at 0 without reading the preferences. download()
 * records the start, then the thread requests a byte Range from that offset and writes chunks
 * there, saving the position and posting progress after each chunk. An uncancelled download is
 * checked against the expected MD5 and made world-readable before reportStatus sends the finish to
 * the handler.
 */
package com.zalmevik.ms.hiscontrol.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class Downloader{
    /**
     * Reassigned on every call to getFileMD5String.
     */
    private static MessageDigest messagedigest;
    /**
     * Maps a 4-bit value to its lowercase hex character.
     */
    private static char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Expected byte size from NewVersion; used as the Range end and as the denominator of the
     * percentage.
     */
    private Long targetlength;
    /**
     * Next byte offset to write; advanced by each chunk and saved as LASTPOS, so it is where a
     * resumed download continues.
     */
    private Long startPos;
    private String curUrl;
    private String lastUrl;
    private String fileMd5;
    private String downloadedSize;
    private int forceUpgrade;
    private int verCode;
    private boolean downloading;
    /**
     * Written by cancel() from another thread and read by the download loop before each read,
     * hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Set by the chmod thread; the download thread waits for it before reporting completion.
     */
    private volatile boolean PermChanged = false;

    private File saveFile;
    private File file;
    private Context mContext;
    private Handler mHandler;
    private SharedPreferences mUpgradePreference;

    public class DownloadThread extends Thread {

        @Override
        public void run() {
            HttpURLConnection http = null;
            InputStream inStream = null;
            RandomAccessFile threadfile = null;
            try {
                URL url = new URL(curUrl);
                http = (HttpURLConnection) url
                        .openConnection();
                // A timeout ends in the SocketTimeoutException branch, which does not clear the
                // record, so LASTPOS survives for a later resume.
                http.setConnectTimeout(5 * 1000);
                http.setRequestMethod("GET");
                http.setRequestProperty("Referer", curUrl);
                // For example, resuming at 2048 of a 10000-byte file sends "bytes=2048-10000".
                http.setRequestProperty("Range", "bytes="
                        + String.valueOf(startPos) + "-"
                        + String.valueOf(targetlength));
                http.setReadTimeout(8 * 1000);
                Log.d("MS_HISCONTROL_UPGRADE", "Download with startpos: " + String.valueOf(startPos) + "to end: " + String.valueOf(targetlength));
                inStream = http.getInputStream();
                byte[] buffer = new byte[1024];
                int offset = 0;
                // Reports progress before the first byte, so a resumed download immediately shows
                // its earlier percentage, e.g. 50% when resuming halfway.
                reportStatus(9, startPos, 0, null);
                // "rwd" writes file content to storage synchronously, so the LASTPOS saved after
                // each chunk does not run ahead of the data. The seek places new bytes after those
                // already kept.
                threadfile = new RandomAccessFile(saveFile,
                        "rwd");
                threadfile.seek(startPos);
                // Cancelling ends the loop without any report; DOWNLOADING stays true and LASTPOS
                // keeps the last offset, so mode 13 can resume later.
                while (!cancelled
                        && (offset = inStream.read(buffer, 0, 1024)) != -1) {

                    threadfile.write(buffer, 0, offset);
                    // E.g. from 0, a full 1024-byte read moves startPos to 1024, which
                    // reportStatus then persists.
                    startPos += offset;
                    reportStatus(9, startPos, 0, null);
                }
                threadfile.close();
                inStream.close();
                //Compute the MD5 value of file after download finished
                if(!cancelled){
                    // An empty expected MD5 skips verification. A null checksum from
                    // getFileMD5String fails equals and takes the mismatch path, reporting 21 and
                    // clearing the resume record.
                    if(fileMd5.length() == 0 || fileMd5.equals(Downloader.getFileMD5String(saveFile))){
                        modifyAttibute();
                        // Spins until the chmod thread sets the flag, whose finally block sets it
                        // even when exec throws.
                        while(PermChanged == false){}
                        reportStatus(10, 0L, 0, null);
                    }else{
                        reportStatus(8, 0L, 21, null);
                        clearRecord();
                    }
                }

                http.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                reportStatus(8, 0L, -2, null);
                clearRecord();
                Log.d("MS_HISCONTROL_UPGRADE", "MalformedUrl exception");
            } catch (SocketTimeoutException e) {
                reportStatus(8, 0L, -2, null);
                Log.d("MS_HISCONTROL_UPGRADE", "Timeout when download new app");
            } catch (IOException e) {
                e.printStackTrace();
                reportStatus(8, 0L, 21, null);
                Log.d("MS_HISCONTROL_UPGRADE", "IO exception");
                clearRecord();
            } finally {
                closeQuietly(threadfile);
                closeQuietly(inStream);
                if (http != null) {
                    http.disconnect();
                }
            }
        }
    }

    public Downloader(Context ctx, NewVersion newApp, int downloadMode){
        mContext = ctx;
        // Mode 0 is Context.MODE_PRIVATE.
        mUpgradePreference = ctx.getSharedPreferences("upgrade", 0);
        saveFile = null;
        curUrl = newApp.getUrl();
        targetlength = newApp.getSize();
        fileMd5 = newApp.getMd5();

            // background download, resumable
            if(downloadMode == 13){
                forceUpgrade = newApp.getforceflag();
                verCode = newApp.getVercode();
                downloading = mUpgradePreference.getBoolean("DOWNLOADING", false);
                lastUrl = mUpgradePreference.getString("LASTURL", "");

                // Resume needs both an unfinished previous download and an identical URL; a new
                // URL starts at 0 and clearRecord stores that 0 as LASTPOS.
                if(downloading && lastUrl.equals(curUrl)){
                    Log.d("MS_HISCONTROL_UPGRADE", "Incomplete downloading, try to finish it");
                    startPos = mUpgradePreference.getLong("LASTPOS", 0);
                }else{
                    Log.d("MS_HISCONTROL_UPGRADE", "This is first time to download new apk file");
                    startPos = 0L;
                    clearRecord();
                }
            // simple download
            }else if(downloadMode == 12){
                Log.d("MS_HISCONTROL_UPGRADE", "Simple download mode");
                startPos = 0L;
            }

        cancelled = false;
    }

    /**
     * Writes the current startPos but clears DOWNLOADING and LASTURL, which alone disables
     * resuming in the constructor.
     */
    public void clearRecord(){
                SharedPreferences.Editor editor = mUpgradePreference.edit();
                editor.putLong("LASTPOS", startPos);
                editor.putBoolean("DOWNLOADING", false);
                editor.putString("LASTURL", "");
                editor.commit();
    }

    /**
     * mHandler and saveFile must be set before reportStatus(7), which uses the handler on the
     * caller's thread before the worker starts.
     */
    public void download(File file, Handler notifyHandler) {
        mHandler = notifyHandler;
        saveFile = file;
        DownloadThread mThread = new DownloadThread();
        //set the status of downloader
        reportStatus(7, 0L, 0, null);
        mThread.start();
    }

    public void cancel() {
        // Only raises the flag; the thread stops at its next loop check, at the latest after a
        // blocked read times out.
        cancelled = true;
    }

    /**
     * Reads the file in 1 KB chunks and returns 32 lowercase hex characters. It returns null when
     * MD5 is unavailable or reading fails.
     */
    public static String getFileMD5String(File file) {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            InputStream fis = new FileInputStream(file);
            byte buffer[] = new byte[1024];
            int read;
            Log.d("MS_HISCONTROL_UPGRADE", "Compute md5 value");
            while ((read = fis.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, read);
            }
            fis.close();
            // The first digest() returns the hash and resets the digest; the second call only
            // supplies the length, which is always 16 for MD5.
            String s = bufferToHex(messagedigest.digest(), 0,
                    messagedigest.digest().length);
            Log.d("MS_HISCONTROL_UPGRADE", "Return md5 value :" + s);
            return s;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs chmod 644 on the canonical path in its own thread; the finally block guarantees
     * PermChanged is set so the waiting loop ends.
     */
    private void modifyAttibute(){
        new Thread() {
            @Override
            public void run() {
                try{
                    Runtime.getRuntime().exec("chmod 644 " + saveFile.getCanonicalPath());
                }catch (IOException e){
                    e.printStackTrace();
                }finally{
                    PermChanged = true;
                }
            }
        }.start();

    }

    /**
     * m is the first index and n the byte count; each byte becomes two characters, hence capacity
     * 2n.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking before shifting avoids sign extension: byte 0xA7 (-89) gives 0xA0 >> 4 = 10, so
        // 'a', then low nibble 7, so "a7".
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    /**
     * Persists the resume or completion state for each status before posting it to the handler.
     */
    private void reportStatus(int downloadstatus, Long StartPos, int errorcode, Object obj){
        SharedPreferences.Editor mEditor;
        switch (downloadstatus) {
            // download started
            case 7:
                mEditor = mUpgradePreference.edit();
                mEditor.putString("LASTURL", curUrl);
                mEditor.putBoolean("DOWNLOADING", true);
                mEditor.commit();
                //update preference storaged
                Log.d("MS_HISCONTROL_UPGRADE", "Notify that downloader start to download new apk");
                mHandler.sendEmptyMessage(7);
                break;

            // progress update
            case 9:
                SharedPreferences.Editor editor = mUpgradePreference.edit();
                editor.putLong("LASTPOS", StartPos);
                editor.commit();
                // E.g. 5242880 bytes of 10485760 gives "5.0" megabytes and (int)(0.5 * 100) = 50
                // percent.
                Float tmp = (float) StartPos / 1024 / 1024;
                // 保留一位小数
                DecimalFormat fnum = new DecimalFormat("##0.0");
                Message msg = mHandler.obtainMessage(9, (int)((float)StartPos / (float)targetlength * 100), 0, fnum.format(tmp));
                mHandler.sendMessage(msg);
                break;

            // download failed
            case 8:
                Log.d("MS_HISCONTROL_UPGRADE", "Notify error when downloading");
                // This Message.obtain overload stores the boxed error code in obj, where
                // DownloadService reads it back as an Integer.
                mHandler.sendMessage(Message.obtain(mHandler, 8, errorcode));
                break;

            // download finished
            case 10:
                // Saves the version code and file path of the finished package; in mode 12 verCode
                // is never set and stays 0.
                mEditor = mUpgradePreference.edit();
                mEditor.putBoolean("DOWNLOADING", false);
                mEditor.putInt("PKGVERCODE", verCode);
                mEditor.putString("PKGPATH", saveFile.getPath());
                mEditor.commit();
                Log.d("MS_HISCONTROL_UPGRADE", "Notify downloading of new apk file finished");
                mHandler.sendEmptyMessage(10);
                break;

            // download cancelled
            case 11:
                Log.d("MS_HISCONTROL_UPGRADE", "Notify downloading is cancelled");
                mHandler.sendEmptyMessage(11);
                break;

            default:
                Log.d("MS_HISCONTROL_UPGRADE", "Should not run here");
                break;
        }
    }
}
