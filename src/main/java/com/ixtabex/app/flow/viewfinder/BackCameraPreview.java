/*
 * Shows a live preview from the back-facing camera on a SurfaceView and keeps the preview
 * orientation in step with landscape rotation. The constructor finds the back camera, opens it and
 * starts the preview, then registers for surface callbacks, so surfaceCreated reopens the camera
 * and starts the preview again. The inherited rotation poller calls onDisplayRotationChanged,
 * which restarts the preview with a new orientation. stopPreview stops the poller, releases the
 * camera and unregisters the surface callback, so later surface events no longer reach this
 * object.
 */
package com.ixtabex.app.flow.viewfinder;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

final class BackCameraPreview extends RotationWatcher implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final int cameraId;
    private Camera camera;

    BackCameraPreview(SurfaceView surfaceView, WindowManager windowManager) {
        super(windowManager);
        this.surfaceView = surfaceView;
        cameraId = findBackCameraId();
        startPreview();
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * Any camera already held is released before opening, so repeated starts never hold two
     * handles. Any exception from opening is printed and returns false, and camera then stays null
     * because releaseCamera has already cleared it.
     */
    private boolean openCamera(int cameraId) {
        try {
            releaseCamera();
            camera = Camera.open(cameraId);
            return camera != null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the index of the first camera that faces back, or -1 when no camera does.
     */
    private int findBackCameraId() {
        int foundId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                foundId = i;
                break;
            }
        }
        return foundId;
    }

    /**
     * Uses 270 for ROTATION_90 and 90 for every other rotation, adds the sensor orientation, then
     * mirrors the sum. Example: a sensor at 90 with ROTATION_90 gives (90+270)%360=0, then 0. The
     * same sensor at ROTATION_270 gives 180, then 180.
     */
    private int computeDisplayOrientation() {
        int degrees = getDisplayRotation() == Surface.ROTATION_90
                ? 270
                : 90;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int result = (cameraInfo.orientation + degrees) % 360;
        return (360 - result) % 360;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDisplayRotationChanged() {
        if (camera != null) {
            camera.stopPreview();
            camera.setDisplayOrientation(computeDisplayOrientation());
            camera.startPreview();
        }
    }

    public void startPreview() {
        if (openCamera(cameraId)) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setDisplayOrientation(computeDisplayOrientation());
            camera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview(false);
    }

    @Override
    public void stopPreview(boolean finishing) {
        super.stopPreview(finishing);
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }

            camera.release();
            camera = null;
        }

        surfaceView.getHolder().removeCallback(this);
    }
}
