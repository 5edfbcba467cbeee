/*
 * Drives the app's self-upgrade through one shared instance. It holds the NewVersion that
 * HiCloudInterface.checkServer fills, decides whether to show the offer, downloads the apk and
 * starts the system installer. The calls expect this order: isUpgrade, then checkSpace to pick
 * internal or external storage, then startDownload, then startInstall once the file exists. State
 * lives both in fields (chosen directory, target file, whether an optional version was found) and
 * in the "upgrade" shared preferences. There, NOPROMPT holds a declined version code, and
 * PKGVERCODE and PKGPATH describe an apk already downloaded.
 */
package com.zalmevik.ms.hiscontrol.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {
	private static UpgradeManager mInstance = null;

	/**
	 * These values record the storage choice made by checkSpace. NOSPACE means no directory has
	 * been picked, and then neither download method sets saveFile.
	 */
	private static final int INTERNALDIR = 1;
	private static final int EXTERDIR = 2;
	private static final int NOSPACE = 3;

	/**
	 * These are the query pieces for the private checkServer, which appends key=value pairs after
	 * URL_HEAD and joins them with URL_SEP.
	 */
	private static final String URL_HEAD = "XX";
	private static final String URL_SEP = "&";
	private static final String KEY_PKNAME = "packagename";
	private static final String KEY_CURVERSION = "currentversion";
	private static final String KEY_IP = "ip";
	private static final String KEY_FTURECODE = "featurecode";
	private static final String KEY_LANMAC = "mac";
	private static final String KEY_RESERVE = "reserve";

	private SharedPreferences upgradePreferences = null;
		
	private int installDir = NOSPACE;
	
	Float bufsize; 
	DecimalFormat fnum = new DecimalFormat("##0.0");
	/**
	 * The target apk file, set by checkLocalApk or by a download method and read by startInstall.
	 */
	File saveFile = null;
	
	private boolean attached;
	
	private boolean hasFound = false;
	/**
	 * Set when isUpgrade sees an optional version, and setNotPrompt refuses to store a choice
	 * before then.
	 */
	private boolean b_checked = false;
	private Context m_ctx;
	
	/**
	 * The single offer that HiCloudInterface fills through getNewVersion.
	 */
	private NewVersion newApp = new NewVersion();
	
	private Downloader mDownloader;

	
	public UpgradeManager(Context ctx) {
		m_ctx = ctx;
		mDownloader = null;
		upgradePreferences = m_ctx.getSharedPreferences("upgrade",
				Context.MODE_PRIVATE);
		attached = false;
	}
		
	/**
	 * Lazy singleton without locking. The context is used only on the first call, which also
	 * clears Status.newAppFind.
	 */
	public static UpgradeManager getUniqueInstance(Context ctx) {
		if (mInstance == null) {
			Log.d("MS_HISCONTROL_UPGRADE", "Create upgrade manager");
			Status.newAppFind = false;
			mInstance = new UpgradeManager(ctx);
		}
		return mInstance;
	}
	
	// Returns 1 when there is nothing to offer, 2 for an optional and 3 for a forced upgrade
	public int isUpgrade(boolean mannual){
    	int ret;
        // Cleared first so that an error result such as -2 leaves it false.
        Status.newAppFind = false;

        Log.d("MS_HISCONTROL_UPGRADE", "Enter CheckUpgrade");
		// Runs before the query so that a NOPROMPT value at or below the current version is reset
		// and cannot hide a newer offer.
		checkPersisStat();
        ret = HiCloudInterface.checkServer(Status.getPckName(),
                                           String.valueOf(Status.getCurVerCode()),
                                           null,
                                           null);

        // Only an optional offer can be hidden. It becomes 1 when its code equals the declined
        // code in NOPROMPT and the check is not manual; for example, NOPROMPT 20103 with version
        // "2.1.3" gives 1. A forced offer (3) is always reported.
        if (ret == 2) {
            b_checked = true;
            Log.d("MS_HISCONTROL_UPGRADE", "Check whether need notify new version to user");

            if (this.isPrompt(newApp) || mannual) {
                Log.d("MS_HISCONTROL_UPGRADE", "Notify this version to user");
            } else {
                Log.d("MS_HISCONTROL_UPGRADE", "Do not need prompt this version to user");
                ret = 1;
            }
        }

        if (ret == 1 ) {
            Status.newAppFind = false;
        } else if (ret == 2 || ret == 3) {
            Status.newAppFind = true;
        }

		return ret;
	}
	
	public boolean hasAttached() {
		return attached;	
	}
	
	/**
	 * Tries internal storage first, then external storage if it is mounted (a total size of -5
	 * marks it as unmounted), and records the winner in installDir. When the method returns false,
	 * installDir keeps its previous value.
	 */
	public boolean checkSpace(long size) {
		boolean ret = false;
		long avalibleSize = Status.getAvailableInternalMemorySize(); 
		if (avalibleSize < size) {
		    Log.d("MS_HISCONTROL_UPGRADE", "There has not enough internal space for downloading new apk file, let's check external storage device");
			avalibleSize = Status.getTotalExternalMemorySize();
			if (avalibleSize == -5L) {
			    Log.d("MS_HISCONTROL_UPGRADE", "External memory device is not mounted");
			} else {
				avalibleSize = Status.getAvailableExternalMemorySize();
				if(avalibleSize < size) {
				    Log.d("MS_HISCONTROL_UPGRADE", "There has not enough external space for downloading new apk file");
				} else {
				    Log.d("MS_HISCONTROL_UPGRADE", "There has enough external space for downloading new apk file");
					ret = true;
					installDir = EXTERDIR;
				}
			}
			
		} else {
			Log.d("MS_HISCONTROL_UPGRADE", "Enough internal space for downloading new apk file");
			ret = true;
			installDir = INTERNALDIR;
		}
		return ret;
	}
	
	/**
	 * Cancels only the downloader made by the latest startDownload or simpleDownload.
	 */
	public void cancelDownload() {
		if (mDownloader != null) {
		    Log.d("MS_HISCONTROL_UPGRADE", "Cancel current downloading");
			mDownloader.cancel();
		}
	}
	
	/**
	 * Returns 0 when a stored apk matches both the offered version code and its MD5, so the apk
	 * can be reused; otherwise it returns 1. A stored code of 0 means no apk is recorded.
	 */
	public int checkLocalApk() {
		int ret = 1;
		// Has downloaded this app file
		if (upgradePreferences.getInt("PKGVERCODE", 0) != 0 
				&& upgradePreferences.getInt("PKGVERCODE", 0) == newApp.getVercode()) {
		    Log.d("MS_HISCONTROL_UPGRADE", "Apk file alreadyt exists, check validation");
			// saveFile points at the stored file even when the MD5 check then fails. startDownload
			// replaces it only if installDir has been chosen.
			saveFile = new File(upgradePreferences.getString("PKGPATH", ""));
			if(!newApp.getMd5().equals(Downloader.getFileMD5String(saveFile))) {
			    Log.d("MS_HISCONTROL_UPGRADE", "Need download new apk file again");
			} else { //file valid
			    Log.d("MS_HISCONTROL_UPGRADE", "Notify download completed directly");
			    ret = 0;
			}
		}
		return ret;
	}
	
    /**
     * Works on the shared newApp, not on targetApp. If checkLocalApk finds a valid copy, it skips
     * the download and sends empty message 10 to notifyHandler at once.
     */
    public void startDownload(Handler notifyHandler, NewVersion targetApp) {
    	Log.d("MS_HISCONTROL_UPGRADE", "Start download newer app from upgrade server");
        mDownloader = new Downloader(m_ctx, newApp, 13);
        if (checkLocalApk() == 1) {
        	Log.d("MS_HISCONTROL_UPGRADE", "No valid local apk file,need download again");
            mDownloader.clearRecord();

            // The file name is the application name plus ".apk", and the full path is saved under
            // INSTALLDIR.
            String insdir = Status.getApplicationName() + ".apk";
            SharedPreferences.Editor editor = upgradePreferences.edit();
            if(installDir == EXTERDIR) {
            	saveFile = new File(Environment.getExternalStorageDirectory() + "/", insdir);
            	editor.putString("INSTALLDIR", Environment.getExternalStorageDirectory()
            			+ "/" + insdir);
            	Log.d("MS_HISCONTROL_UPGRADE", "Install dir is " + Environment.getExternalStorageDirectory()
            			+ "/" + insdir);
            } else if (installDir == INTERNALDIR) {
            	saveFile = new File(HisControlApp.getAppContext().getFilesDir()
            			+ "/" + insdir);
            	editor.putString("INSTALLDIR", HisControlApp.getAppContext().getFilesDir()
            			+ "/" + insdir);
            	Log.d("MS_HISCONTROL_UPGRADE", "Install dir is " + HisControlApp.getAppContext().getFilesDir()
            			+ "/" + insdir);
            }
            // commit writes synchronously, so the path is stored before the download begins.
            editor.commit();
		mDownloader.download(saveFile, notifyHandler);
            }else {
		Log.d("MS_HISCONTROL_UPGRADE", "No need donwload");
		notifyHandler.sendEmptyMessage(10);
	}
	
    }

    /**
     * Downloads targetApp to a fixed file name in the directory chosen by checkSpace. It saves the
     * path under SMPINSTALLDIR, and checkPersisStat deletes that file on the next upgrade check.
     */
    public void simpleDownload(Handler notifyHandler, NewVersion targetApp) {
        Log.d("MS_HISCONTROL_UPGRADE", "Start simple download");
        mDownloader = new Downloader(m_ctx, targetApp, 12);

        String insdir = "webcam.apk";

        SharedPreferences.Editor editor = upgradePreferences.edit();

        if (installDir == EXTERDIR) {
            saveFile = new File(Environment.getExternalStorageDirectory() + "/", insdir);
            editor.putString("SMPINSTALLDIR", Environment.getExternalStorageDirectory() + "/" + insdir);
            Log.d("MS_HISCONTROL_UPGRADE", "Install dir is " + Environment.getExternalStorageDirectory() + "/" + insdir);
        } else if (installDir == INTERNALDIR) {
            saveFile = new File(HisControlApp.getAppContext().getFilesDir() + "/" + insdir);
            editor.putString("SMPINSTALLDIR", HisControlApp.getAppContext().getFilesDir() + "/" + insdir);
            Log.d("MS_HISCONTROL_UPGRADE", "Install dir is " + HisControlApp.getAppContext().getFilesDir() + "/" + insdir);
        }
        editor.commit();

        mDownloader.download(saveFile, notifyHandler);

    }

	/**
	 * Brings persisted state in line with the current version code. A declined version at or below
	 * it stops blocking prompts, a stored apk at or below it is deleted along with its record, and
	 * any simple-download file is removed. For example, current code 20103 with PKGVERCODE 20103
	 * deletes the stored apk.
	 */
	public void checkPersisStat() {
		SharedPreferences.Editor editor = upgradePreferences.edit();
		if (upgradePreferences != null) {
		    if(upgradePreferences.getInt("NOPROMPT", 0) != 0 
				    && upgradePreferences.getInt("NOPROMPT", 0) <= Status.getCurVerCode()) {
			editor.putInt("NOPROMPT", 0);
		}
		if (upgradePreferences.getInt("PKGVERCODE", 0) != 0 
				&& upgradePreferences.getInt("PKGVERCODE", 0) <= Status.getCurVerCode()){
		    Log.d("MS_HISCONTROL_UPGRADE", "Delete old apk file");
			File file = new File(upgradePreferences.getString("PKGPATH", ""));
			if (file.exists()) {
				file.delete();
			}
			editor.putString("PKGPATH", "");
			editor.putInt("PKGVERCODE", 0);
		}
		if(upgradePreferences.getString("SMPINSTALLDIR", "") != "") {
			File file = new File(upgradePreferences.getString("SMPINSTALLDIR", ""));
			if (file.exists()) {
				file.delete();
			}
			editor.putString("SMPINSTALLDIR", "");
		}	

		// All changes are written in a single commit at the end.
		editor.commit();
	}
	}

	
	/**
	 * Needs saveFile to be set by checkLocalApk or a download method. If the file does not exist,
	 * nothing happens.
	 */
	public void startInstall() {
		if (saveFile.exists()) {
			// The installer is another app: an apk kept in the private files folder must be readable to it.
			saveFile.setReadable(true, false);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + saveFile.toString()),
					"application/vnd.android.package-archive");
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			HisControlApp.getAppContext().startActivity(i);		
		}
	}
			
	public NewVersion getNewVersion() {
		return newApp;
	}
	
	public boolean hasFound() {
		return hasFound;
	}
	
	/**
	 * Performs one GET with 10-second connect and read timeouts and parses the body as a JSON
	 * object. Status 400, 404 and 500 each throw MyHttpError with their own message, and any other
	 * non-200 status throws a generic one.
	 */
	public static JSONObject getHTTPGetJson(String url) throws ClientProtocolException,
		IOException, JSONException, MyHttpError {
		HttpClient mHttpClient = new DefaultHttpClient();
		mHttpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		mHttpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 10000);
		try {
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = mHttpClient.execute(httpGet);
		int statuscode = response.getStatusLine().getStatusCode();
		if (statuscode == HttpStatus.SC_OK) {
			HttpEntity resEntity = response.getEntity();
			String reString = EntityUtils.toString(resEntity);
			if (resEntity != null) {
			    Log.d("MS_HISCONTROL_UPGRADE", "resEntity: " + reString);
				resEntity.consumeContent();
			}
			return new JSONObject(reString);
		} else {
			if (statuscode == HttpStatus.SC_BAD_REQUEST) {
			    Log.d("MS_HISCONTROL_UPGRADE", "BAD REQUEST");
				throw new MyHttpError("BAD REQUEST");
			} else {
				if(statuscode == HttpStatus.SC_NOT_FOUND) {
				    Log.d("MS_HISCONTROL_UPGRADE", "REQUEST NOT_FOUND");
					throw new MyHttpError("REQUEST NOT_FOUND");
				} else {
					if(statuscode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					    Log.d("MS_HISCONTROL_UPGRADE", "SERVER ERROR");
						throw new MyHttpError("SERVER ERROR");
					} else {
					    Log.d("MS_HISCONTROL_UPGRADE", "Http response:"
								+ Integer.toString(statuscode));
						throw new MyHttpError("UNKNOW HTTP ERROR");
					}
				}
			}
		}
		} finally {
			// Shuts down the connection manager in every case, so each call uses its own client.
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Stores the offered version code as declined and returns 0. Returns -1 if no optional version
	 * has been found yet.
	 */
	public int setNotPrompt() {
    	int ret = -1;
		if (b_checked) {
			SharedPreferences.Editor editor = upgradePreferences.edit();
			Log.d("MS_HISCONTROL_UPGRADE", "User do not want upgrade version : "
					+ newApp.getVername());
			editor.putInt("NOPROMPT", newApp.getVercode());
			editor.commit();
			ret = 0;
		} else {
		    Log.d("MS_HISCONTROL_UPGRADE", "Please check upgrade server");
        }
		return ret;
	}
	
	/**
	 * Returns true unless the offered code equals the stored NOPROMPT code. The default of 0 means
	 * nothing was declined.
	 */
	private boolean isPrompt(NewVersion app) {
	    Log.d("MS_HISCONTROL_UPGRADE", "New app version name is " + app.getVername());
	    Log.d("MS_HISCONTROL_UPGRADE", "Last setting of not prompt version is null?" 
	    		+ String.valueOf(upgradePreferences.getInt("NOPROMPT", 0)));
		return !(app.getVercode() == upgradePreferences.getInt("NOPROMPT", 0));
	}
	
	/**
	 * Queries the server directly by URL and reads resultcode and updateflag. It fills newApp from
	 * the first entry of the downloadurl, md5 and filesize arrays. It returns 1 for no update, 3
	 * when forceflag is 1, 2 for any other offer, and -4 for bad data.
	 */
	@SuppressWarnings("unused")
	private int checkServer(String packName, String curVersion, String platformIP, String featureCode,
			String lanMac, String reserve) throws ClientProtocolException,
			IOException, JSONException, MyHttpError {
		StringBuilder getUrl = new StringBuilder();
        JSONObject js;
        int i;

        Log.d("MS_HISCONTROL_UPGRADE", "Check upgrade server");
		getUrl.append(URL_HEAD);
		getUrl.append(KEY_PKNAME + "=" + packName);
		getUrl.append(URL_SEP);
		getUrl.append(KEY_CURVERSION + "=" + curVersion);
		getUrl.append(URL_SEP);
		getUrl.append(KEY_IP + "=" + platformIP);
		getUrl.append(URL_SEP);
		getUrl.append(KEY_FTURECODE + "=" + featureCode);
		getUrl.append(URL_SEP);
		getUrl.append(KEY_LANMAC + "=" + lanMac);
		getUrl.append(URL_SEP);
		getUrl.append(KEY_RESERVE + "=" + reserve);
		Log.d("MS_HISCONTROL_UPGRADE", "postUrl is " + getUrl.toString());
		// Get version info
		js = getHTTPGetJson(getUrl.toString());

        // A missing resultcode counts as -1. That takes the error path, which sets newApp to null
        // and returns -4.
        int resultcode = js.optInt("resultcode", -1);
		if (resultcode == 0) {
		    Log.d("MS_HISCONTROL_UPGRADE", "get version info sucessfully");
			if (js.optInt("updateflag") == 0) {
			    Log.d("MS_HISCONTROL_UPGRADE", "Cannot find apk newer than current version");
				i = 1;
			} else {
                if (newApp == null) {
                    Log.d("MS_HISCONTROL_UPGRADE", "Error happened--newApp instance is null");
                    i = 1;
                } else {
                	newApp.setVername(js.optString("latestversionname"));
                	newApp.setSignature(js.optString("signatureserver"));
                	newApp.setVerdesp(js.optString("versiondesp"));
                	newApp.setforceflag(js.optInt("forceflag"));
                	newApp.setAttached(false);
                	JSONArray urlaArray = js.optJSONArray("downloadurl");
				JSONArray md5Array = js.optJSONArray("md5");
				JSONArray sizeArray = js.optJSONArray("filesize");
					// An empty downloadurl array counts as unusable data and gives -4.
					if (urlaArray.length() != 0) {
						if (urlaArray.length() != 2) {
						this.attached = false;
						} 
						newApp.setDownloadUrl(urlaArray.getString(0));
						newApp.setMd5(md5Array.getString(0));
						// filesize arrives as a string and is parsed to a long.
						newApp.setSize(Long.valueOf(sizeArray.getString(0)));
						if(newApp.getforceflag() == 1) {
							Log.d("MS_HISCONTROL_UPGRADE", "This version should be force upgrade");
							i = 3;
						} else {
							Log.d("MS_HISCONTROL_UPGRADE", "This version can be upgrade");
                            i = 2;
                        }
                } else {
		    Log.d("MS_HISCONTROL_UPGRADE", "Error in json data, just discard them");
					i = -4;
				}
			}
            }
        }else{
            newApp = null;
            i = -4;
        }
        return i;
	}
}
