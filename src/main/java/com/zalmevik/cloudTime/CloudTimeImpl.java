/*
 * Runs the cloud calls for timed tasks, each on a newly started Thread. Every call runs
 * onPreExecute, rebuilds the WgApiService through initConfig with the current domain, language and
 * token, makes one request, then reports back. A null result gives onError("N/A", null), a result
 * with error info gives onError(name, code), and anything else gives onSucess(result, null).
 * Listeners are therefore called on the worker thread. getTaskTime also caches its reply for
 * CloudTimeEdit to read.
 */
package com.zalmevik.cloudTime;

import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskItem;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskResultReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskTimeReplay;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.hitv.hicloud.util.SDKUtil;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.HashMap;
import java.util.List;

public class CloudTimeImpl {

	/**
	 * Created eagerly, and the private constructor keeps it the only instance.
	 */
	private static CloudTimeImpl mInstance = new CloudTimeImpl();

	private String TAG = CloudTimeImpl.class.getSimpleName();

	/**
	 * Replaced by initConfig at the start of every request thread, so concurrent requests
	 * overwrite the same field.
	 */
	private WgApiService mWgApiService;

	/**
	 * Written by getTaskTime and the setter; CloudTimeEdit reads it when it is not in create mode.
	 */
	private TaskTimeReplay mTaskTimeReplay;

	private CloudTimeImpl() {
	}

	public static CloudTimeImpl getInstance() {
		return mInstance;
	}

	public void setTaskTimeReplayInfo(TaskTimeReplay task) {
		mTaskTimeReplay = task;
	}

	public TaskTimeReplay getTaskTimeReplayInfo() {
		return mTaskTimeReplay;
	}

	public void getTaskResult(final String wifiId,
			final OnGetDataListener listener) {
		Thread th = new Thread() {

			@Override
			public void run() {
				listener.onPreExecute();

				initConfig();

				TaskResultReplay ret = mWgApiService.getTaskResult(wifiId);

				Log.d(TAG, "-------getTaskResult ---ret:" + ret);

				if (ret == null) {
					listener.onError("N/A", null);
				} else {
					if (ret.getErrorInfo() == null) {

						listener.onSucess(ret, null);
					} else {
						listener.onError(ret.getErrorInfo().getErrorName(),
								ret.getErrorInfo().getErrorCode());
					}
				}
			}

		};
		th.start();
	}

	/**
	 * Sends the caller's string map, which CloudTimeEdit fills with wifiId, available, taskMode
	 * and the task list JSON.
	 */
	public void uploadTaskTime(final HashMap<String, String> map,
			final List<TaskItem> taskItemList, final OnGetDataListener listener) {
		Thread th = new Thread() {

			@Override
			public void run() {
				listener.onPreExecute();
				Log.d(TAG, "-------uploadTaskTime ---enter");
				initConfig();

				BaseInfo ret = mWgApiService.uploadTaskTime(map);

				Log.d(TAG, "-------uploadTaskTime ---ret:" + ret);

				if (ret == null) {
					listener.onError("N/A", null);
				} else {
					if (ret.getErrorInfo() == null) {

						listener.onSucess(ret, null);
					} else {

						Log.d(TAG,
								"-------uploadTaskTime ---error:"
										+ ret.getErrorInfo().toString());

						listener.onError(ret.getErrorInfo().getErrorName(), ret
								.getErrorInfo().getErrorCode());
					}
				}
			}

		};
		th.start();
	}

	public void uploadTaskAvaiable(final String wifiId, final String flag,
			final OnGetDataListener listener) {
		Thread th = new Thread() {

			@Override
			public void run() {
				listener.onPreExecute();

				initConfig();

				BaseInfo ret = mWgApiService.uploadTaskAvaiable(wifiId, flag);

				Log.d(TAG, "-------uploadTaskAvaiable ---ret:" + ret);

				if (ret == null) {
					listener.onError("N/A", null);
				} else {
					if (ret.getErrorInfo() == null) {

						listener.onSucess(ret, null);
					} else {

						Log.d(TAG, "-------uploadTaskAvaiable ---error"
								+ ret.getErrorInfo());

						listener.onError(ret.getErrorInfo().getErrorName(), ret
								.getErrorInfo().getErrorCode());
					}
				}
			}
		};
		th.start();
	}

	public void getTaskTime(final String wifiId,
			final OnGetDataListener listener) {
		Thread th = new Thread() {

			@Override
			public void run() {
				listener.onPreExecute();

				initConfig();

				TaskTimeReplay ret = mWgApiService.getTaskTime(wifiId);

				// Cached before the null and error checks, so a failed fetch replaces the earlier
				// cache with null or the error reply.
				setTaskTimeReplayInfo(ret);

				Log.d(TAG, "-------getTaskTime ---ret:" + ret);

				if (ret == null) {
					listener.onError("N/A", null);
				} else {
					if (ret.getErrorInfo() == null) {

						listener.onSucess(ret, null);
					} else {
						listener.onError(ret.getErrorInfo().getErrorName(), ret
								.getErrorInfo().getErrorCode());
					}
				}
			}

		};
		th.start();
	}

	/**
	 * The second setLanguageId call wins, so the locale language is sent. The token is read each
	 * time, so a renewed token applies to the next request.
	 */
	private void initConfig() {

		Log.d(TAG, "-------initConfig");

		HiSDKInfo info = new HiSDKInfo();

		info.setDomainName(ConfigCloud.getIp2());
		info.setLanguageId(ConfigCloud.LANGUAGE_ID);

		info.setLanguageId(SDKUtil.getLocaleLanguage());
		info.setToken(UtilsPersistence.getToken());

		mWgApiService = HiCloudServiceFactory.getWgApiService(info);

		Log.d(TAG, "-------mWgApiService:" + mWgApiService);
	}
}
