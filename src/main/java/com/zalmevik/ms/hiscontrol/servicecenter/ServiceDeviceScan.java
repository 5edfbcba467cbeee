/*
 * Runs a full-screen camera preview and decodes barcodes from its frames with the zbar
 * ImageScanner, then hands the decoded text back to ServiceOnlineActivity. onResume posts
 * startCamera, which opens the camera, picks a preview size close to the screen size, attaches a
 * CameraPreview view and registers previewCb and autoFocusCB. onPause, finish and onDestroy
 * release the camera again. Each preview frame is scanned as it arrives. A hit stops the preview
 * and sends the text as message 1001 through the static ServiceOnlineActivity.mCallbackHander
 * before the activity closes. The previewing flag, shared by the frame and focus callbacks, keeps
 * the one-second refocus loop running only while the preview is active.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.deviceadd.CameraPreview;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsScreenInfo;

import java.util.regex.Pattern;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ServiceDeviceScan extends Activity implements View.OnClickListener {

	private Context mContext = null;

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	private FrameLayout preview;
	private ViewfinderView viewfinderView;
	private ImageScanner scanner;
	private ImageButton backBtn;
	private Animation animation;
	private ImageView camera_img;

	/**
	 * Gates the refocus loop in doAutoFocus; stopCamera and releaseCamera clear it and startCamera
	 * sets it.
	 */
	private boolean previewing = true;

	/**
	 * Decoded text of the last scan; startCamera resets it to null each time it runs, and
	 * goBackToServiceOnline reads it.
	 */
	private String msCodeText = null;

	static {
		// Runs once when the class is loaded, so the native iconv library is in place before
		// onCreate creates the ImageScanner.
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(UtilsLog.DEVICE_SCAN, Build.MODEL);

		mContext = this;

		super.onCreate(savedInstanceState);
		// The title bar is removed on every model but one; requestWindowFeature has to come before
		// setContentView, which initUI calls below.
		if (!Build.MODEL.equals("U9180")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		autoFocusHandler = new Handler();
		scanner = new ImageScanner();

		initUI();

		animation = AnimationUtils.loadAnimation(mContext, R.anim.scan_line);

	}

	private void initUI() {
		setContentView(R.layout.service_device_scan);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		preview = (FrameLayout) findViewById(R.id.cameraPreview);

		// Configure barcode scanner density
		scanner.setConfig(0, Config.X_DENSITY, 3);
		// With 3 on both axes, zbar scans every third column and every third row of the image; 1
		// would scan all of them.
		scanner.setConfig(0, Config.Y_DENSITY, 3);
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Camera.open() with no argument opens the first back-facing camera and throws if it
			// is busy or absent; the exception is swallowed so callers see null, which startCamera
			// turns into a toast and finish().
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	/**
	 * Picks, from a comma list such as "640x480, 1280x720", the size with the smallest sum of
	 * width and height differences to the screen; for a 1280x768 screen the sums are 928 and 48,
	 * so 1280x720 wins. An exact match ends the search and ties keep the earlier entry. Entries
	 * without an 'x' or with non-numeric parts are logged and skipped. Returns null if no entry
	 * gave positive dimensions.
	 */
	private static Point findBestPreviewSizeValue(CharSequence previewSizeValueString, Point screenResolution) {
		int bestX = 0;
		int bestY = 0;
		int diff = Integer.MAX_VALUE;
		for (String previewSize : COMMA_PATTERN.split(previewSizeValueString)) {

			previewSize = previewSize.trim();
			int dimPosition = previewSize.indexOf('x');
			if (dimPosition < 0) {
				Log.w(UtilsLog.SERVICETAG, "Bad preview-size: " + previewSize);
				continue;
			}

			int newX;
			int newY;
			try {
				newX = Integer.parseInt(previewSize.substring(0, dimPosition));
				newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
			} catch (NumberFormatException nfe) {
				Log.w(UtilsLog.SERVICETAG, "Bad preview-size: " + previewSize);
				continue;
			}

			int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
			if (newDiff == 0) {
				bestX = newX;
				bestY = newY;
				break;
			} else if (newDiff < diff) {
				bestX = newX;
				bestY = newY;
				diff = newDiff;
			}

		}
		if (bestX > 0 && bestY > 0) {

			return new Point(bestX, bestY);
		}
		return null;
	}

	private static Point getCameraResolution(Camera.Parameters parameters, Point screenResolution) {

		// The singular key is read only when the plural list is absent.
		String previewSizeValueString = parameters.get("preview-size-values");
		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}

		Point cameraResolution = null;

		if (previewSizeValueString != null) {
			Log.d(UtilsLog.SERVICETAG, "preview-size-values parameter: " + previewSizeValueString);
			cameraResolution = findBestPreviewSizeValue(previewSizeValueString, screenResolution);
		}

		// With no usable list the screen size is rounded down to multiples of 8; for example
		// 1084x1917 becomes 1080x1912, because 1084>>3 is 135 and 135<<3 is 1080.
		if (cameraResolution == null) {
			// Ensure that the camera resolution is a multiple of 8, as the
			// screen may not be.
			cameraResolution = new Point((screenResolution.x >> 3) << 3,
					(screenResolution.y >> 3) << 3);
		}

		return cameraResolution;
	}

	/**
	 * Set at the end of startCamera and cleared by stopCamera and releaseCamera, so a second
	 * startCamera before either of those only clears msCodeText.
	 */
	private boolean hasStartCamera = false;

	private void startCamera() {

		msCodeText = null;

		if (!hasStartCamera) {

			// A null mCamera means the camera was released or never opened, so it is reopened and
			// a new CameraPreview is built; otherwise only the preview and the focus loop restart
			// on the kept instance.
			if (mCamera == null) {
				mCamera = getCameraInstance();
				if (mCamera == null) {
					UtilsHelper.onShowToast(mContext, R.string.device_camera_error);
					finish();
				} else {
					try {
						// Preview-size tuning is skipped for one device brand. A RuntimeException
						// from getParameters or setParameters is only logged, and the preview
						// still starts with the camera's current size.
						if(!Build.BRAND.equals("samsung")) {
							Camera.Parameters parameters = mCamera.getParameters();
							Point cameraResolution = getCameraResolution(parameters, new Point(
									UtilsScreenInfo.screenWidth, UtilsScreenInfo.screenHeight));
							Log.e(UtilsLog.SERVICETAG, "UtilsScreenInfo=" +
										UtilsScreenInfo.screenWidth + ", " + UtilsScreenInfo.screenHeight);
							Log.e(UtilsLog.SERVICETAG, "cameraResolution=" + cameraResolution);
							parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
							mCamera.setParameters(parameters);
						}
					} catch (RuntimeException e) {
						Log.e(UtilsLog.SERVICETAG, "CAMERA SET EXCEPTION");
						e.printStackTrace();
					}
					
					try {
						// previewing must be true before autoFocus is called, because autoFocusCB
						// keeps refocusing only while it is set.
						previewing = true;
						mCamera.setPreviewCallback(previewCb);
						mCamera.startPreview();
						mCamera.autoFocus(autoFocusCB);
						// CameraPreview also receives both callbacks; it is added to the preview
						// FrameLayout so the frames become visible, and onPause removes it again.
						mPreview = new CameraPreview(mContext, mCamera, previewCb,
								autoFocusCB);
						
						ViewGroup.LayoutParams plp = mPreview.getLayoutParams();
						if(plp != null) {
							Log.e(UtilsLog.SERVICETAG, "plp.width=" + plp.width + ", plp.height=" + plp.height);
						}
						preview.addView(mPreview);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)preview.getLayoutParams();
						if(lp != null) {
							Log.e(UtilsLog.SERVICETAG, "lp.width=" + lp.width + ", lp.height=" + lp.height);
						}
						
					} catch (RuntimeException e) {
						// Any RuntimeException while starting the preview ends the activity with
						// the camera error toast; finish() then releases the camera.
						Log.e(UtilsLog.SERVICETAG, "CAMERA SET EXCEPTION");
						e.printStackTrace();
						UtilsHelper.onShowToast(mContext, R.string.device_camera_error);
						finish();
					}
				}
			} else {
				previewing = true;
				mCamera.setPreviewCallback(previewCb);
				mCamera.startPreview();
				mCamera.autoFocus(autoFocusCB);
			}
		}
		hasStartCamera = true;
	}

	private void stopCamera() {

		hasStartCamera = false;

		previewing = false;
		if (mCamera != null) {
			// Clearing the callback before stopping keeps further frames from reaching previewCb,
			// while the Camera object stays open for a later startCamera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
	}

	private void releaseCamera() {

		hasStartCamera = false;

		previewing = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			// release() frees the camera for other apps; nulling mCamera makes the next
			// startCamera reopen it and makes repeated calls do nothing.
			mCamera.release();
			mCamera = null;
		}
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		// Called for each preview frame. The bytes are wrapped as a Y800 (8-bit gray) image of the
		// current preview size, which reads the first width*height bytes, the luminance plane that
		// the default NV21 preview format puts first.
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			// scanImage returns how many symbols it found, so 0 means no barcode in this frame.
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				// The preview stops before the results are read, so no later frame is scanned
				// while the text is handed back.
				stopCamera();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {

					// Symbols whose data is empty are skipped.
					if (!TextUtils.isEmpty(sym.getData())) {
						msCodeText = sym.getData();
						goBackToServiceOnline();
					}
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Every finished focus attempt, successful or not, schedules doAutoFocus one second
			// later on the handler created in onCreate.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// The loop ends once previewing is false; onPause also removes any pending run.
			if (previewing) {
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.btn_back: {
			finish();
			break;
		}
		default:
			break;

		}
	}

	/**
	 * Sends message 1001 with the code under SERVICE_DEVICE_SCAN_CODE only if
	 * ServiceOnlineActivity has set its static handler, then closes the scanner in either case.
	 */
	private void goBackToServiceOnline() {

		if (ServiceOnlineActivity.mCallbackHander != null) {
			Message msg = new Message();
			msg.what = 1001;
			Bundle bundle = new Bundle();
			bundle.putString("SERVICE_DEVICE_SCAN_CODE",
					msCodeText);
			msg.setData(bundle);
			ServiceOnlineActivity.mCallbackHander.sendMessage(msg);
		}
		finish();
	}

	@Override
	public void finish() {

		// Releasing right after super.finish() frees the camera at once instead of waiting for
		// onPause.
		super.finish();

		releaseCamera();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Only the back key's down event is consumed and closes the screen; every other event goes
		// through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewfinderView.drawResultBitmap(null);
		
		Handler mHandler = new Handler();			
		Runnable mRunnable = new Runnable() {			
			@Override
			public void run() {
				startCamera();
			}
		};
		// startCamera is posted to the main thread's queue, so it runs after onResume has
		// returned.
		mHandler.post(mRunnable);
	}

	@Override
	protected void onPause() {
		if (mPreview != null) {
			// The CameraPreview view is dropped here because releaseCamera leaves mCamera null,
			// and the next startCamera builds a new view for the reopened camera.
			preview.removeView(mPreview);
			mPreview = null;
		}
		releaseCamera();
		// Pending refocus runs are removed so none fires after the camera is released.
		autoFocusHandler.removeCallbacks(doAutoFocus);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// releaseCamera does nothing when finish or onPause has already released the camera.
		releaseCamera();

		super.onDestroy();
	}

}
