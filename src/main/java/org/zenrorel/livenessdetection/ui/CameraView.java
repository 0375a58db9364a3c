/*
 * Drives a camera preview through a record-then-detect cycle for a liveness check. When the base
 * view starts, connectCamera prepares the video directory and writer threads and opens the camera.
 * startDetect then arms recording, and onPreviewFrame queues each frame to a handler on the
 * writefull thread, which writes fp frames through write1 and signals RecordHandler. RecordHandler
 * hands off to DetectHandler, which runs LivenessDetector on a new thread, reports the result,
 * draws face points on the saved picture and clears the busy flags. Most state is static, so all
 * instances share it.
 */
package org.zenrorel.livenessdetection.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zenrorel.livenessdetection.constant.ActionType;
import org.zenrorel.livenessdetection.constant.ErrorCode;
import org.zenrorel.livenessdetection.util.CameraSetting;
import org.zenrorel.livenessdetection.util.LiveDetectInfo;
import org.zenrorel.livenessdetection.util.LivenessDetector;

public class CameraView extends CameraBridgeView implements
		Camera.PreviewCallback {

	private static final String TAG = "MyCameraView";

	protected Camera mCamera;

	/**
	 * True from startDetect until DetectHandler finishes ENDDETECT, so it blocks a second cycle
	 * during detection as well as recording.
	 */
	private static volatile boolean mStateRecordOrDetection;
	/**
	 * True only while frames are still being written; it turns false after fp frames or on
	 * release.
	 */
	private static volatile boolean mStateRecord;

	private HandlerThread threadWriteFull;
	private HandlerThread threadWritePartial;

	private static Context mContexts;
	private static volatile int frameIndex;

	// 视频路径
	private static String mVideoPath;

	// 视频名
	private static final String VIDEO_PARTIAL_NAME = "partial.avi";
	private static final String VIDEO_FULL_NAME = "full.avi";
	// 图片名
	private static final String PICTURE_NAME = "face.jpg";

	private static final int MSG_WHAT_STARTRECORD = 0x00;
	private static final int MSG_WHAT_ENDRECORD = 0x01;
	private static final int MSG_WHAT_STARTDETECT = 0x02;
	private static final int MSG_WHAT_ENDDETECT = 0x03;

	private static Handler handlerRecord;
	private static Handler handlerDetect;
	private static String pathFull;
	private Handler handlerFull;

	private static ImageView imageView;
	private static ActionType actionType;
	private static Timer timer;
	private static TimerTask timerTask;
	private static int[] facePoints;

	private static int orientation;
	/**
	 * Number of frames per recording. setFp keeps it at 60 or in 61..180.
	 */
	private int fp = 60;

	private ArrayList<Integer> arrayList = new ArrayList<Integer>();
	private boolean flag;


	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mVideoPath is static, so only the first instance sets the default directory; later
		// instances keep whatever is already set.
		synchronized (CameraView.class) {
			if (mVideoPath == null) {
				mVideoPath = context.getFilesDir().getAbsolutePath() + "/aa/";
			}
		}
	}

	private boolean initializeCamera(int width, int height) {
		boolean connected = false;

		synchronized (this) {

			mCamera = CameraSetting.getCameraInstance(1);

			if (mCamera == null) {
				mListener.onError(ErrorCode.ERROR_CAMERA_OPEN);
				return connected;
			}

			try {

				/* Now set camera parameters */
				Camera.Parameters params = mCamera.getParameters();
				List<android.hardware.Camera.Size> previewSizes = params
						.getSupportedPreviewSizes();
				if (previewSizes != null) {
					// If no supported size fits, frameSize is null, and the dereference below
					// throws into the catch, which reports ERROR_CAMERA_PREVIEW.
					Camera.Size frameSize = calculateCameraFrameSize(previewSizes,
							width, height);

					params.setPreviewFormat(ImageFormat.NV21);
					params.setPreviewSize(frameSize.width, frameSize.height);
					mFrameWidth = frameSize.width;
					mFrameHeight = frameSize.height;

					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !android.os.Build.MODEL.equals("GT-I9100"))
						params.setRecordingHint(true);

					List<String> FocusModes = params.getSupportedFocusModes();
					if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					} else if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
					// Camera fps ranges are in thousandths, so this requests a fixed 30 fps. At
					// that rate the default 60 frames is about two seconds.
					params.setPreviewFpsRange(30000, 30000);
					mCamera.setParameters(params);
					// Casts the context to Activity, so the view must live in an Activity; any
					// other context throws and is reported as ERROR_CAMERA_PREVIEW.
					orientation = CameraSetting.setCameraDisplayOrientation((Activity) getContext(), 1);
					mCamera.setDisplayOrientation(orientation);
					mCamera.setPreviewCallback(this);

					mCamera.setPreviewDisplay(getHolder());
					mCamera.startPreview();

					connected = true;
				} else{
					connected = false;
					mListener.onError(ErrorCode.ERROR_CAMERA_NO_SIZE);
				}
			} catch (Exception e) {
				connected = false;
				mListener.onError(ErrorCode.ERROR_CAMERA_PREVIEW);
			}
		}

		return connected;
	}

	public void setImg(ImageView imageView){
		CameraView.imageView = imageView;
	}

	/**
	 * The preview is stopped and the callback cleared before release so that no frame arrives on a
	 * released camera. Clearing both flags abandons any cycle in progress. The thread fields must
	 * be non-null, so connectCamera has to have run first.
	 */
	protected void releaseCamera() {
		if (mCamera != null) {

			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();

		}
		mCamera = null;
		mStateRecord = false;
		mStateRecordOrDetection = false;

		if (threadWriteFull.isAlive())
			threadWriteFull.quit();
		if (threadWritePartial.isAlive())
			threadWritePartial.quit();

		threadWriteFull = null;
		threadWritePartial = null;

	}

	@Override
	protected boolean connectCamera(int width, int height) {
		setVideoPath(mVideoPath);
		threadWriteFull = new HandlerThread("writefull");
		threadWriteFull.start();
		threadWritePartial = new HandlerThread("writepartial");
		threadWritePartial.start();
		return initializeCamera(width, height);
	}

	@Override
	protected void disconnectCamera() {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mStateRecord) {
			// The what value is not checked by handlerFull; the message only carries the raw NV21
			// buffer to the writer thread.
			handlerFull.obtainMessage(MSG_WHAT_ENDRECORD, data).sendToTarget();
		}
	}

	/**
	 * 开始确权操作
	 *
	 * @return 如果还在录制和识别则拒绝开始
	 */
	public synchronized boolean startDetect(final ActionType actionType) {

		// Refuses to start while a cycle is busy or when no listener is set, because every stage
		// calls mListener.
		if (!mStateRecord && !mStateRecordOrDetection && mListener != null) {

			pathFull = mVideoPath + VIDEO_FULL_NAME;
			CameraView.actionType = actionType;
			frameIndex = 0;
			mStateRecord = true;
			mStateRecordOrDetection = true;
			mContexts = getContext();

			// 完全记录回调
			mListener.onRecordBegin(actionType);
			// 帧数代表2秒


			handlerFull = new Handler(threadWriteFull.getLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// Re-checked because frames queued before recording stopped must be dropped.
					if (mStateRecord) {
						byte[] data = (byte[]) msg.obj;
						// A frame is a key frame only within the first 60 frames. For blink that
						// is every 4th frame (0, 4, …, 56, giving 15); for other actions every 6th
						// (0, 6, …, 54, giving 10). With fp above 60, the later frames are never
						// key frames.
						boolean isKey = ((frameIndex < 60) && ((actionType.get() == ActionType.TYPE_BLINK.get()) ? (frameIndex % 4 == 0) : (frameIndex % 6 == 0)));
						// mFrameHeight goes in the width parameter and mFrameWidth in the height
						// parameter, along with the display rotation.
						write1(data, pathFull, mVideoPath + VIDEO_PARTIAL_NAME, mFrameHeight, mFrameWidth, fp, isKey, orientation);
						frameIndex++;

						// Counting stops at fp. For example, with fp 60 the 60th written frame
						// ends recording and notifies RecordHandler.
						if (frameIndex == fp) {
							mStateRecord = false;
							frameIndex = 0;
							handlerRecord.sendEmptyMessage(MSG_WHAT_ENDRECORD);
						}
					}
				}

			};

			// Both handlers are built without a Looper, so they bind to the calling thread's
			// Looper. startDetect must therefore run on a thread that has one, and record-end and
			// detect callbacks run there.
			handlerRecord = new RecordHandler();
			handlerDetect = new DetectHandler(getContext());
			return true;

		} else{
			return false;
		}
	}

	public native void write1(byte[] data, String file1, String file2, int width, int height, int fps, boolean key, int rotate);
	/**
	 * 识别消息处理，使用静态类和弱引用防止泄露
	 */
	private static class DetectHandler extends Handler
	{
		private WeakReference<Context> mContext;

		/**
		 *
		 * @param context 弱引用，防止泄露用
		 */
		DetectHandler(Context context) {
			this.mContext = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {

			if(msg.what == MSG_WHAT_STARTDETECT) {

				final LivenessDetector livenessDetector = new LivenessDetector(mContext.get());

				mListener.onDetectBegin(actionType);
				// 启动识别线程
				new Thread(new Runnable() {
					LiveDetectInfo liveDetectInfo = null;
					@Override
					public void run() {
						// Detection runs off the handler thread on the partial video; the result
						// comes back through handlerDetect.
						liveDetectInfo = livenessDetector.isDo(actionType,mVideoPath + VIDEO_PARTIAL_NAME);
						Message message = handlerDetect.obtainMessage();
						// arg1 is 1 when live and 0 otherwise; ENDDETECT turns it back into the
						// boolean.
						message.arg1 = liveDetectInfo.isLive?1:0;
						message.what = MSG_WHAT_ENDDETECT;
						// facePoints is set before the message is sent, so ENDDETECT reads the
						// points of this run.
						facePoints = liveDetectInfo.sites;
						message.sendToTarget();
					}
				}).start();

			} else if(msg.what == MSG_WHAT_ENDDETECT) {

				System.out.println("FacePath" + mVideoPath + PICTURE_NAME);
				mListener.onDetectEnd(actionType, pathFull, mVideoPath + PICTURE_NAME, msg.arg1 == 1);
				File file = new File(mVideoPath + PICTURE_NAME);

				if(file.exists()){

					Bitmap bitmap = BitmapFactory.decodeFile(mVideoPath + PICTURE_NAME);
					// A decoded bitmap is immutable, so a mutable ARGB_8888 copy is made for the
					// Canvas to draw on.
					Bitmap bitmapNew = bitmap.copy(Bitmap.Config.ARGB_8888, true);

					Canvas canvas =  new Canvas(bitmapNew) ;
					Paint paint;
					paint = new Paint();
					paint.setColor(Color.RED);
					paint.setStrokeWidth(5);
					paint.setStyle(Paint.Style.STROKE);

					if(facePoints.length != 0) {
						// The rectangle uses sites 0 and 1 divided by 3 for the top-left and
						// half-sums with sites 3 and 2 for the bottom-right. For example, {90, 60,
						// 40, 30} gives left 30, top 20, right 60, bottom 50.
						canvas.drawRect(facePoints[0] / 3, facePoints[1] / 3, (facePoints[0] + facePoints[3]) / 2, (facePoints[1] + facePoints[2]) / 2, paint);
						paint.setColor(Color.GREEN);
						// Even i from 4 to 12 draws five points from indices 4..13, so any
						// non-empty facePoints needs at least 14 entries.
						for (int i = 4; i < 13; i++) {
							if (i % 2 == 0) {
								canvas.drawPoint(facePoints[i], facePoints[i + 1], paint);
								System.out.println("FacePoint: " + facePoints[i] + ", " + facePoints[i + 1]);
							}
						}

					}

					if(imageView != null) {
						imageView.setImageBitmap(bitmapNew);
						// The annotated picture overwrites the original file only when an
						// ImageView was set.
						saveBitmap(bitmapNew, mVideoPath +  PICTURE_NAME);
					}
				}
				// Clearing both flags lets the next startDetect begin.
				mStateRecord = false;
				mStateRecordOrDetection = false;
			}
		}

	}

	private static class RecordHandler extends Handler {


		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_ENDRECORD) {

				// 停止录制回调
				mListener.onRecordEnd(actionType, pathFull);
				// 发送检测消息
				handlerDetect.sendEmptyMessage(MSG_WHAT_STARTDETECT);
			}
		}
	}

	/**
	 * 设置视频的缓存路径
	 * 
	 * @param videoPath
	 *            视频缓存路径
	 * @return 如果由于权限等原因失败，返回false，否则返回true
	 */
	public boolean setVideoPath(String videoPath) {
		// The path must be one or more slash-led word segments. For example, "/a/b" becomes
		// "/a/b/", but a path with dots or hyphens is rejected and mVideoPath stays as it was. The
		// current directory is still created either way.
		if (videoPath.matches("(/\\w+)+/?")) {
			if (videoPath.endsWith("/"))
				mVideoPath = videoPath;
			else
				mVideoPath = videoPath + "/";
		}
		File file = new File(mVideoPath);
		// Returns true when the directory already exists or mkdirs creates it.
		return file.exists() || file.mkdirs();
	}

	public boolean setVideoPath(File file) {
		return setVideoPath(file.getAbsolutePath());
	}

	public void setFp(int fp){
		// Values from 61 to 180 are kept; 60, smaller or larger values all reset it to 60.
		if(fp > 60 && fp <= 180)
			this.fp = fp;
		else
			this.fp = 60;
	}

	public static void saveBitmap(Bitmap mSaveBitmap, String path) {
		FileOutputStream fOut = null;
		File file = new File(path);
		try {
			// Does nothing if the file exists, while the stream below truncates it. The PNG format
			// is lossless, so the quality 100 has no effect.
			file.createNewFile();
			fOut = new FileOutputStream(file);
			mSaveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Errors are only printed, not returned, and the stream is closed whether or not
			// writing succeeded.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


}
