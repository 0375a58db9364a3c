package org.zenrorel.livenessdetection.ui;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zenrorel.livenessdetection.constant.ActionType;

/**
 * Keeps the camera connected only while the view is enabled, has a surface and is visible.
 * Subclasses supply connectCamera and disconnectCamera.
 */
public abstract class CameraBridgeView extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final String TAG = "CameraBridge";
	private static final int MAX_UNSPECIFIED = -1;

	private static final int STOPPED = 0;
	private static final int STARTED = 1;

	private int mState = STOPPED;
	private final Object mSyncObject = new Object();

	/**
	 * This is static, so setListener on any instance replaces the listener for every view.
	 */
	protected static OnDetectListener mListener;

	protected boolean mEnabled;

	protected int mFrameWidth;
	protected int mFrameHeight;
	protected int mMaxWidth;
	protected int mMaxHeight;

	private SurfaceHolder holder;
	private TimerTask timerTask;
	private Timer timer;

	private int StrokeWidth = 5;
	private Rect rect = new Rect(0, 0, 0, 0);
	// 视频路径
	private static String mVideoPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/aa/";

	// 视频名
	private static final String VIDEO_PARTIAL_NAME = "partial.avi";
	private static final String VIDEO_FULL_NAME = "full.avi";
	// 图片名
	private static final String PICTURE_NAME = "face.jpg";

	private boolean mSurfaceExist;

	public CameraBridgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		mMaxWidth = MAX_UNSPECIFIED;
		mMaxHeight = MAX_UNSPECIFIED;
	}

	public void stopTimer() {
		// No timer is started in this class, so there may be none to cancel.
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
	}

	/**
	 * The first change starts the camera. The width and height given here are unused, because the
	 * connect step reads getWidth and getHeight.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		synchronized (mSyncObject) {
			if (!mSurfaceExist) {
				mSurfaceExist = true;
				checkCurrentState();
			} else {
				// Surface changed. We need to stop camera and restart with new
				// parameters
				// Pretend that old surface has been destroyed
				mSurfaceExist = false;
				checkCurrentState();
				// Now use new surface. Say we have it now
				mSurfaceExist = true;
				checkCurrentState();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mSyncObject) {
			mSurfaceExist = false;
			checkCurrentState();
		}
	}

	public void setListener(OnDetectListener mListener) {
		CameraBridgeView.mListener = mListener;
	}

	public void enableView() {
		synchronized (mSyncObject) {
			mEnabled = true;
			checkCurrentState();
		}
	}

	public void disableView() {
		synchronized (mSyncObject) {
			mEnabled = false;
			checkCurrentState();
		}
	}

	/**
	 * Connects the camera when the view is enabled, has a surface and is
	 * visible; disconnects it otherwise.
	 */
	private void checkCurrentState() {
		int targetState;

		// Visibility is read only when one of the surface or enable callbacks in this class runs.
		if (mEnabled && mSurfaceExist && getVisibility() == View.VISIBLE) {
			targetState = STARTED;
		} else {
			targetState = STOPPED;
		}

		// The old state is exited before the new one is entered, so the camera is released before
		// it reconnects. A call that leaves the target state unchanged does nothing, so repeated
		// enableView calls are harmless.
		if (targetState != mState) {
			// The state change detected. Need to exit the current state and
			// enter target state
			processExitState(mState);
			mState = targetState;
			processEnterState(mState);
		}
	}

	private void processEnterState(int state) {
		switch (state) {
		case STARTED:
			onEnterStartedState();
			break;
		case STOPPED:
			break;
		}
	}

	private void processExitState(int state) {
		switch (state) {
		case STARTED:
			onExitStartedState();
			break;
		case STOPPED:
			break;
		}
	}

	private void onEnterStartedState() {
		/* Connect camera */
		connectCamera(getWidth(), getHeight());
	}

	private void onExitStartedState() {
		disconnectCamera();
	}

	protected abstract boolean connectCamera(int width, int height);

	/** Disconnects and release the particular camera object being connected to */
	protected abstract void disconnectCamera();

	/**
	 * Calculates the camera frame size according to the surface size.
	 * 
	 * @param sizes
	 *            - the supported preview sizes.
	 * @param width
	 *            - the width of the surface.
	 * @param height
	 *            - the height of the surface.
	 * @return the largest fitting size of the ratio nearest the surface's, or null if none fits
	 */
	protected Camera.Size calculateCameraFrameSize(List<Camera.Size> sizes, int width, int height) {
		// A configured maximum caps the surface size only when it is set and smaller.
		int maxWidth = width;
		int maxHeight = height;
		if (mMaxHeight != MAX_UNSPECIFIED && mMaxHeight < height)
			maxHeight = mMaxHeight;
		if (mMaxWidth != MAX_UNSPECIFIED && mMaxWidth < width)
			maxWidth = mMaxWidth;

		int calculatedWidth = 0;
		int calculatedHeight = 0;

		// Preview sizes are landscape, so h/w of a size is compared with width/height of a
		// portrait surface. Example: a 1080x1920 surface gives 0.5625, and a 1920x1080 preview
		// also gives 1080/1920 = 0.5625.
		double screenRatio = (double) width / (double) height;
		double ratioDist = Double.MAX_VALUE;
		Camera.Size bestSize = null;

		for (Camera.Size item : sizes) {

			int w = item.width;
			int h = item.height;
			// preview sizes are landscape, so width is compared with the surface height
			if ((w <= maxHeight) && (h <= maxWidth) && (w >= calculatedWidth)
					&& (h >= calculatedHeight)) {

				double ratio = (double) h / (double) w;
				if (Math.abs(ratio - screenRatio) <= ratioDist) {
					calculatedHeight = h;
					calculatedWidth = w;
					bestSize = item;
					ratioDist = Math.abs(ratio - screenRatio);
				}

			}
		}

		return bestSize;
	}

	/**
	 * A single detection calls onRecordBegin, onRecordEnd, onDetectBegin and onDetectEnd in that
	 * order. onError is called only during camera setup.
	 */
	public interface OnDetectListener {

		/**
		 * 录制开始
		 */
		void onRecordBegin(ActionType type);

		/**
		 * 录制结束
		 */
		void onRecordEnd(ActionType type, String fullPath);

		/**
		 * 识别开始
		 */
		void onDetectBegin(ActionType type);

		/**
		 * 识别结束
		 */
		void onDetectEnd(ActionType type, String videoPath, String picPath,
				boolean isLive);

		/**
		 * The value is one of the ErrorCode constants.
		 */
		void onError(int errorCode);

	}
}
