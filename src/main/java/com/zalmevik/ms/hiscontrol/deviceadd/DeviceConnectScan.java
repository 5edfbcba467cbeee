/*
 * Lets the user supply a device ID, either by decoding a barcode from the camera preview with ZBar
 * or by typing it, then hands it to DeviceConnectScanBind together with the wifiId and device
 * type. onCreate reads the extras, builds the views and starts HttpGetDataTask, which asks the
 * cloud service whether the wifiId already has a bound device. The task's result either pre-fills
 * the typed-input mode with that ID or switches to camera mode, and only then attaches the
 * mode-toggle listener. The flags isCameraMode, hasStartCamera and previewing are shared by the
 * camera helpers, the callbacks and the task. The camera is started from onResume and released
 * from onPause, finish and onDestroy.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.DeviceBindInfoReplay;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.servicecenter.ViewfinderView;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;
import com.zalmevik.ms.hiscontrol.utils.UtilsScreenInfo;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Activity that also serves as the click listener for the back, next and mode-toggle views.
 */
public class DeviceConnectScan extends Activity implements View.OnClickListener {
	private Context mContext = null;
	private Animation animation;
	private Camera mCamera;
	private Handler autoFocusHandler = new Handler();
	private ImageScanner scanner = new ImageScanner();
	private CameraPreview mPreview;
	/**
	 * Read by doAutoFocus; once it is false the one-second autofocus loop stops re-arming.
	 */
	private boolean previewing = true;
	private String wifiId = "";
	private String type = "";
	private ImageButton backBtn;
	private Animation anim;
	private ImageView mImgSearching;
	private EditText codeText;
	private Button next;
	private TextView otherMode;
	private TextView seltctMode;
	/**
	 * True for barcode scanning and false for typed input. It starts true, so the startCamera
	 * posted from onResume can open the camera before the bind lookup finishes.
	 */
	private boolean isCameraMode = true;
	/**
	 * These four labels are filled in onCreate and swapped by setText according to the current
	 * mode.
	 */
	private String scanModeSelect = "";
	private String inputModeOther = "";
	private String inputModeSelect = "";
	private String scanModeOther = "";
	private FrameLayout preview;
	private RelativeLayout scanll;
	private LinearLayout progressll;

	private TextView mtvTitle;
	/**
	 * Created but not executed here. getDataTask finds it non-null with status PENDING, which is
	 * not RUNNING, so it replaces it with a new task and executes that one.
	 */
	private HttpGetDataTask task = new HttpGetDataTask();
	private ViewfinderView viewfinderView;

	static {
		// Loaded once at class initialization, before any instance creates its ImageScanner field.
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(UtilsLog.DEVICE_SCAN, android.os.Build.MODEL);
		mContext = this;
		super.onCreate(savedInstanceState);
		// The title bar is hidden on every model except the one named here.
		if (!android.os.Build.MODEL.equals("U9180")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// Without extras, wifiId and type keep their empty defaults. With extras, Bundle.getString
		// returns null for a missing key.
		if (mBundle != null) {
			this.wifiId = mBundle.getString("wifiId");
			Log.d(UtilsLog.BINDTAG, "wifiId:" + wifiId);
			this.type = mBundle.getString("devType");
		}
		scanModeSelect = UtilsHelper.getString(R.string.device_scan_select);
		inputModeOther = UtilsHelper.getString(R.string.device_input_other);
		inputModeSelect = UtilsHelper.getString(R.string.device_input_select);
		scanModeOther = UtilsHelper.getString(R.string.device_scan_other);
		// initUI must run before getDataTask, because the task's onPostExecute reads the views it
		// looks up.
		initUI();
		getDataTask();
	}

	private void initUI() {
		setContentView(R.layout.device_connect_scan);
		progressll = (LinearLayout) findViewById(R.id.modifyingll);
		mtvTitle = (TextView) findViewById(R.id.title_device_title);
		scanll = (RelativeLayout) findViewById(R.id.scanll);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		
		// Spinner shown while the bind lookup runs. onPostExecute hides its container, progressll.
		anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
		// 得到ImageView控件并添加动画效果
		mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
		mImgSearching.setAnimation(anim);
		anim.start();
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// A density of 3 makes ZBar scan every third pixel line in each direction, trading some
		// accuracy for speed on each preview frame.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		seltctMode = (TextView) findViewById(R.id.select_mode);
		codeText = (EditText) findViewById(R.id.codeText);
		// No click listener is set on other_mode here. onPostExecute attaches it, so the mode
		// cannot be toggled until the lookup returns.
		otherMode = (TextView) findViewById(R.id.other_mode);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
	}

	/**
	 * Updates only the labels, title, viewfinder and background for the current mode. Callers set
	 * codeText visibility themselves.
	 */
	private void setText() {
		if (isCameraMode) {
			viewfinderView.setVisibility(View.VISIBLE);
			seltctMode.setText(scanModeSelect);
			otherMode.setText(Html.fromHtml("<u>" + inputModeOther + "</u>"));
			mtvTitle.setText(mContext.getString(R.string.device_scan_title_scan));
			scanll.setBackgroundColor(getResources().getColor(R.color.transparent));
		} else {
			viewfinderView.setVisibility(View.INVISIBLE);
			seltctMode.setText(inputModeSelect);
			otherMode.setText(Html.fromHtml("<u>" + scanModeOther + "</u>"));
			mtvTitle.setText(mContext.getString(R.string.device_scan_title_input));
			scanll.setBackgroundColor(getResources().getColor(R.color.color_black));
		}
	}

	/**
	 * Flips the mode, then runs setText so the labels match. It stops the camera when leaving scan
	 * mode and starts it when entering scan mode.
	 */
	private void resetText() {
		if (isCameraMode) {
			isCameraMode = false;
			codeText.setVisibility(View.VISIBLE);
			viewfinderView.setVisibility(View.INVISIBLE);
			setText();
			stopCamera();
		} else {
			isCameraMode = true;
			codeText.setVisibility(View.INVISIBLE);
			viewfinderView.setVisibility(View.VISIBLE);
			setText();
			startCamera();
		}
	}

	/**
	 * Returns null when Camera.open throws. Every caller checks for null and falls back to typed
	 * input.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		// The frame bytes are passed as Y800 grayscale, which works because the first width*height
		// bytes of the default NV21 preview format are the luminance plane.
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			int result = scanner.scanImage(barcode);

			// On a hit the camera is stopped so no further frames arrive. Each non-empty symbol is
			// then written to codeText, so with several symbols the last one wins.
			if (result != 0) {
				stopCamera();
				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					if (!TextUtils.isEmpty(sym.getData())) {
						codeText.setVisibility(View.VISIBLE);
						codeText.setText(sym.getData());
					}
				}
			}
		}
	};
	// 自动聚焦完成回调
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		// Re-arms autofocus one second after each focus pass, so focusing repeats for as long as
		// previewing stays true.
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// RuntimeExceptions from autoFocus, for example after the camera is released, are
			// ignored and simply end the loop.
			if (previewing)
				try {
					mCamera.autoFocus(autoFocusCB);
				} catch (java.lang.RuntimeException e) {
				}
		}
	};

	/**
	 * Guards startCamera against starting the preview twice. stopCamera and releaseCamera clear
	 * it.
	 */
	private boolean hasStartCamera = false;


	/**
	 * Acts only in scan mode and only when the camera is not already running. A null mCamera means
	 * the camera was released (onPause, finish or onDestroy), so it is reopened and a new
	 * CameraPreview is attached. A non-null mCamera means it was only stopped, so the preview is
	 * restarted on the existing camera.
	 */
	private void startCamera() {
		if(isCameraMode){
			codeText.setVisibility(View.INVISIBLE);
			if (!hasStartCamera) {
				
				Log.e(UtilsLog.SERVICETAG, "HASSTARTCAMERA FALSE");
				if (mCamera == null) {
					
					Log.e(UtilsLog.SERVICETAG, "NULL == MCAMERA");
					mCamera = getCameraInstance();
					if (mCamera == null) {
						UtilsHelper.onShowToast(mContext,
								R.string.device_camera_error);
						isCameraMode = false;
						codeText.setVisibility(View.VISIBLE);
						viewfinderView.setVisibility(View.INVISIBLE);
						stopCamera();
						setText();
					}else {
						try {
							// Requests a quarter of the screen size, for example 1080x1920 gives
							// 270x480. If the device rejects the size, the RuntimeException is
							// logged and the preview starts at its current size.
							if (!android.os.Build.BRAND.equals("samsung")) {
								Camera.Parameters params = mCamera.getParameters();
								params.setPreviewSize(
										UtilsScreenInfo.screenWidth / 4,
										UtilsScreenInfo.screenHeight / 4);
								mCamera.setParameters(params);
							}
							
						}catch (RuntimeException e) {
							Log.e(UtilsLog.SERVICETAG, "CAMERA SET EXCEPTION");
						}
						
						try {
							previewing = true;
							mCamera.setPreviewCallback(previewCb);
							mCamera.startPreview();
							mCamera.autoFocus(autoFocusCB);
							// Only this branch creates and attaches a CameraPreview. The reuse
							// branch relies on the view still being attached from the earlier
							// start.
							mPreview = new CameraPreview(mContext, mCamera, previewCb, autoFocusCB);
							preview.addView(mPreview);
							hasStartCamera = true;
						}catch (RuntimeException e) {
							Log.e(UtilsLog.SERVICETAG, "CAMERA SET EXCEPTION");
							hasStartCamera = false;
							UtilsHelper.onShowToast(mContext,
									R.string.device_camera_error);
							isCameraMode = false;
							codeText.setVisibility(View.VISIBLE);
							viewfinderView.setVisibility(View.INVISIBLE);
							stopCamera();
							setText();
						}
						
					}
				}else {
					Log.e(UtilsLog.SERVICETAG, "NULL != MCAMERA");
					try {
						previewing = true;
						mCamera.setPreviewCallback(previewCb);
						mCamera.startPreview();
						mCamera.autoFocus(autoFocusCB);
						hasStartCamera = true;
					}catch (RuntimeException e) {
						Log.e(UtilsLog.SERVICETAG, "CAMERA SET EXCEPTION");
						hasStartCamera = false;
						UtilsHelper.onShowToast(mContext,
								R.string.device_camera_error);
						isCameraMode = false;
						codeText.setVisibility(View.VISIBLE);
						viewfinderView.setVisibility(View.INVISIBLE);
						stopCamera();
						setText();
					}
				}
			}else {
				Log.e(UtilsLog.SERVICETAG, "HASSTARTCAMERA TRUE");
			}
		}
	}

	/**
	 * Stops frames and the autofocus loop but keeps the camera open, so a later startCamera takes
	 * the reuse branch.
	 */
	private void stopCamera() {
		hasStartCamera = false;
		previewing = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
	}

	/**
	 * Frees the camera entirely and nulls mCamera, so the next startCamera reopens it and builds a
	 * new preview view.
	 */
	private void releaseCamera() {
		hasStartCamera = false;
		previewing = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// The typed or scanned ID must be non-empty before binding starts.
			if(!TextUtils.isEmpty(codeText.getText().toString())){
				startBindingDevice();
			}else {
				UtilsHelper.onShowToast(mContext,R.string.device_kid_empty);
			}
			break;
		case R.id.other_mode:
			resetText();
			break;
		case R.id.btn_back:
			
			this.finish();
			break;
		default:
			break;
		}
	}

	private void startBindingDevice() {
		Intent intentInfo = new Intent();
		intentInfo.setClass(mContext, DeviceConnectScanBind.class);
		intentInfo.putExtra("wifiId", wifiId);
		String deviceId = codeText.getText().toString();
		intentInfo.putExtra("wgDeviceId", deviceId);
		if(!TextUtils.isEmpty(deviceId)){
			// Any device type other than "0" looked up for the ID replaces the type received in
			// the launching intent.
			if(!HisMainManager.getInstance().getDevType(deviceId).equalsIgnoreCase("0")){
				type = HisMainManager.getInstance().getDevType(deviceId);
			}
		}
			
		
		intentInfo.putExtra("devType", type);
		mContext.startActivity(intentInfo);

		
		// This screen closes after launching the bind screen. finish also cancels the lookup and
		// releases the camera.
		DeviceConnectScan.this.finish();
	}

	@Override
	public void finish() {
		// The task is cancelled first so its onPostExecute cannot change views or restart the
		// camera after closing. The camera is released last.
		cancleHttpDealProgress();
		super.finish();
		releaseCamera();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// A back key press finishes the activity on key-down and consumes the event. All other
		// events go through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The start is posted to this thread's queue, so startCamera runs after onResume returns
		// rather than inside it.
		Handler mHandler = new Handler();
		Runnable mRunnable = new Runnable() {
			public void run() {
				startCamera();
			}
		};
		mHandler.post(mRunnable);
	}

	@Override
	protected void onPause() {
		// The camera is released while paused; onResume reopens it through startCamera.
		if (mPreview != null) {
			// The preview view is removed so that startCamera's fresh-open branch can add a new
			// one on resume.
			preview.removeView(mPreview);
			mPreview = null;
		}
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	/**
	 * Looks up, off the main thread, whether the current wifiId already has a bound device.
	 */
	private class HttpGetDataTask extends
			AsyncTask<Params, Process, DeviceBindInfoReplay> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DeviceBindInfoReplay doInBackground(Params... params) {
			Log.d(UtilsLog.BINDTAG, "binding doInBackground");
			DeviceBindInfoReplay baseInfo = null;
			HiSDKInfo info = new HiSDKInfo();
			info.setDomainName(ConfigCloud.getIp2());
			info.setLanguageId(ConfigCloud.LANGUAGE_ID);
			String token = UtilsPersistence.getToken();
			if(!TextUtils.isEmpty(token)){
				Log.d(UtilsLog.BINDTAG, "token is present");
				info.setToken(token);
				WgApiService wgApiService = HiCloudServiceFactory
						.getWgApiService(info);
				baseInfo = wgApiService.queryDeviceBindInfo(wifiId);
			}else {
				Log.d(UtilsLog.BINDTAG, "token is empty");
			}
		
			return baseInfo;

		}

		@Override
		protected void onPostExecute(DeviceBindInfoReplay result) {
			Log.d(UtilsLog.BINDTAG, "binding onPostExecute");
			progressll.setVisibility(View.INVISIBLE);
			scanll.setVisibility(View.VISIBLE);
			preview.setVisibility(View.VISIBLE);
			if (result != null && result.getErrorInfo() == null
					&& !TextUtils.isEmpty(result.getBindDeviceId())) {
				String bindDeviceId = result.getBindDeviceId();
				Log.d(UtilsLog.BINDTAG, "getBindDeviceId:" + bindDeviceId);
				isCameraMode = false;
				codeText.setVisibility(View.VISIBLE);
				viewfinderView.setVisibility(View.INVISIBLE);
				setText();
				codeText.setText(bindDeviceId);
				otherMode.setOnClickListener(DeviceConnectScan.this);
				stopCamera();
			} else {
				Log.d(UtilsLog.BINDTAG, "binding result no bind device");
				if(result != null && result.getErrorInfo() != null){
					Log.d(UtilsLog.BINDTAG, "error:"+result.getErrorInfo().getErrorCode());
					// token失效时重新获取
					if(!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())){
						HisMainManager.getInstance().clearToken();
						HisMainManager.getInstance().refreshTokenInfo();
					}
					
				}else {
					Log.d(UtilsLog.BINDTAG, "result is empty or errorinfo is empty");
				}
				isCameraMode = true;
				codeText.setVisibility(View.INVISIBLE);
				viewfinderView.setVisibility(View.VISIBLE);
				setText();
				otherMode.setOnClickListener(DeviceConnectScan.this);
				startCamera();
			}
		}

	}

	/**
	 * Cancels only a task that has not finished, and nulls the field so getDataTask will create a
	 * new one.
	 */
	public void cancleHttpDealProgress() {
		if (task != null
				&& task.getStatus() != HttpGetDataTask.Status.FINISHED) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Starts a new lookup unless one is already running. A null or finished task is replaced by a
	 * new instance, because an AsyncTask can execute only once.
	 */
	public void getDataTask() {

		if (task == null) {
			task = new HttpGetDataTask();
			task.execute(new Params[0]);
		} else if (task.getStatus() != HttpGetDataTask.Status.RUNNING) {
			task = new HttpGetDataTask();
			task.execute(new Params[0]);
		}

	}
}
