/*
 * Binds a camera supplied by the owner to this view's surface. surfaceCreated attaches the
 * display. Each surfaceChanged stops the preview, reattaches the display and frame callback,
 * restarts it and asks for one autofocus. Camera failures are logged, not thrown, so the view
 * stays up without a preview.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalmevik.ms.hiscontrol.utils.UtilsLog;

import java.io.IOException;

/**
 * Shows the camera's preview on its surface. When the surface is ready or changes, the preview is
 * started again on it with the given frame and focus callbacks. The owner opens and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
            Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        // Registering this view makes the holder deliver the created, changed and destroyed calls
        // below.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            Log.e(UtilsLog.SERVICETAG, "preview display: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface the preview cannot be shown, so the restart is skipped.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before the display is set again, so the restart runs on the
            // changed surface.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            mCamera.autoFocus(autoFocusCallback);
        } catch (IOException | RuntimeException e) {
            Log.e(UtilsLog.SERVICETAG, "preview restart: " + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
