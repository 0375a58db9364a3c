/*
 * Runs one liveness check. It opens the camera view, and on a button press picks a random face
 * action, announces it by toast and by a sound played twice, waits out a two-second countdown and
 * then asks the camera view to detect that action. The camera view reports back through the
 * OnDetectListener callbacks. onDetectEnd turns the recorded video and picture paths into the
 * activity result and finishes, while onError only reports the code and re-enables the button for
 * another try. The actiontype field links the click, the countdown and onDetectBegin.
 */
package com.obbenix.base.func.body;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.obbenix.base.R;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.func.audio.AudioHelper;
import com.obbenix.base.tool.AppFileUtils;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.util.Random;

import org.zenrorel.livenessdetection.constant.ActionType;
import org.zenrorel.livenessdetection.ui.CameraBridgeView;
import org.zenrorel.livenessdetection.ui.CameraView;
import org.zenrorel.livenessdetection.util.LivenessDetectionHelper;

/**
 * @description 人体识别
 */
public class BodyTestActivity extends BaseActivity implements View.OnClickListener, CameraBridgeView.OnDetectListener {

    static {
        // Runs once when the class is loaded, before any instance creates its camera view.
        LivenessDetectionHelper.init();
    }

    private Button mButton_startCheck;//开始检测
    private CameraView mCameraview;
    private String action_type;//动作类型：1—>张嘴；2—>点头；3—>摇头；4—>眨眼
    private ActionType actiontype;
    private String facePicUrl;//人脸图片地址
    private String faceVideoUrl;//人脸视频地址
    private File video;
    private TextView mText;//倒计时显示
    /**
     * Countdown length in seconds; the timer below runs for this many seconds and ticks every
     * second.
     */
    private final int COUNT_DOWN_LENGTH = 2;
    private AlertDialog alertDialog;
    private CountDownTimer countDownTimer = new CountDownTimer(COUNT_DOWN_LENGTH * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 1999 ms left shows 1.
            mText.setText(String.valueOf(millisUntilFinished / 1000));
        }

        public void onFinish() {
            mText.setText("");
            //开始人脸检测
            mCameraview.startDetect(actiontype);
        }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_test);

        //设置导航
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle("人脸识别");
        setSupportActionBar(toolbar);

        mCameraview = findViewById(R.id.cameraview);
        mButton_startCheck = findViewById(R.id.btn_startCheck);
        mText = findViewById(R.id.text);

        mButton_startCheck.setOnClickListener(this);
        findViewById(R.id.helper).setOnClickListener(this);

        //设置页面颜色
        RelativeLayout mLayout = findViewById(R.id.bodytestActivity);
        // The launching intent must carry a PARAMS bundle. A non-empty background string is passed
        // to Color.parseColor, which throws IllegalArgumentException on a string it cannot parse;
        // a parsed colour then tints the toolbar, status bar, button and page.
        Bundle bundle = getIntent().getBundleExtra("PARAMS");
        String background = bundle.getString("background");
        if(UtilPub.isNotEmpty(background)) {
            int bgColor = Color.parseColor(background);
            toolbar.setBackgroundColor(bgColor);
            getWindow().setStatusBarColor(bgColor);
            mButton_startCheck.setBackgroundColor(bgColor);
            mLayout.setBackgroundColor(bgColor);
        }
        initCameraView();
    }

    /**
     * 初始化
     */
    private void initCameraView() {
        // 设置视频存放路径
        mCameraview.setVideoPath(AppFileUtils.getCacheDir(this, "body_test"));
        // 设置检测监听器
        mCameraview.setListener(this);
        // 启动相机
        mCameraview.enableView();
    }

    /**
     * description：Button点击事件
     */
    @Override
    public void onClick(View view) {
        // The button stays disabled from here until onDetectEnd or onError, so a second detection
        // cannot start while one is running.
        if (R.id.btn_startCheck == view.getId()) {
            disableBtns();

            // nextInt(4) returns 0 to 3, so each of the four actions is picked with equal chance
            // and the default branch is not reached.
            int[] actionNumbers = new int[]{1,2,3,4};
            int actionNumber = actionNumbers[new Random().nextInt(actionNumbers.length)];
            switch (actionNumber) {
                case 1:
                    action_type = "1";
                    actiontype = ActionType.TYPE_MOUTHOPEN;
                    showToast("请张嘴");
                    // Loop 2 and interval 2 play the prompt twice with a two-second pause; if
                    // another AudioHelper sound is still playing, the call returns without playing
                    // this one.
                    AudioHelper.play(AudioHelper.body_test_type_1, 2, 2, view.getContext());
                    break;
                case 2:
                    action_type = "2";
                    showToast("请点头");
                    actiontype = ActionType.TYPE_NOD;
                    AudioHelper.play(AudioHelper.body_test_type_2, 2, 2, view.getContext());
                    break;
                case 3:
                    action_type = "3";
                    showToast("请摇头");
                    actiontype = ActionType.TYPE_HEADSHAKE;
                    AudioHelper.play(AudioHelper.body_test_type_3, 2, 2, view.getContext());
                    break;
                case 4:
                    action_type = "4";
                    showToast("请眨眼");
                    actiontype = ActionType.TYPE_BLINK;
                    AudioHelper.play(AudioHelper.body_test_type_4, 2, 2, view.getContext());
                    break;
                default:
                    break;
            }
            // Detection starts in the timer's onFinish, about two seconds later, with the
            // actiontype chosen above.
            countDownTimer.start();
        } else if (R.id.helper == view.getId()) {
            // The dialog is built on first use and reused afterwards; the isShowing check stops a
            // second show while it is open.
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("帮助")
                        .setMessage("请点击开始检测按钮，根据提示进行操作")
                        .setPositiveButton("确定", (dialog, which) -> {
                        }).create();
            }
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    private void enableBtns() {
        // Only the enabled state is restored; the label set by disableBtns is left as it is.
        mButton_startCheck.setEnabled(true);
    }

    private void disableBtns() {
        mButton_startCheck.setEnabled(false);
        mButton_startCheck.setText("正在检测中...");
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would start detection on the released camera.
        countDownTimer.cancel();
        super.onDestroy();
    }

    //设置导航图标点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * description：录制开始，在主线程回调
     */
    @Override
    public void onRecordBegin(ActionType actionType) {
        // The recording callbacks only log and show a toast; they change no state.
        MLog.i("开始：", String.valueOf(actionType));
        showToast("开始录制");
    }

    /**
     * description：录制结束，在主线程回调
     */
    @Override
    public void onRecordEnd(ActionType actionType, String videoPath) {
        MLog.i("结束：", actionType + "视频目录：" + videoPath);
        showToast("结束录制：" + actionType);
    }

    /**
     * description：识别开始，在主线程回调
     */
    @Override
    public void onDetectBegin(ActionType actionType) {
        String typeName = "";
        // The name comes from the actiontype field chosen in onClick, not from the actionType
        // argument; values with no case leave it empty.
        switch (actiontype) {
            case TYPE_NONE:
                typeName = "无状态";
                break;
            case TYPE_BLINK:
                typeName = "眨眼";
                break;
            case TYPE_HEADSHAKE:
                typeName = "摇头";
                break;
            case TYPE_MOUTHOPEN:
                typeName = "张嘴";
                break;
            case TYPE_NOD:
                typeName = "点头";
                break;
        }
        MLog.i("开始识别：", typeName);
        showToast("开始识别："+typeName);
    }

    /**
     * description：识别结束，在主线程回调
     */
    @Override
    public void onDetectEnd(ActionType actionType, String videoPath, String picPath, boolean actionOk) {
        MLog.i("识别结束：", actionType + "视频目录：" + videoPath + "图片目录：" + picPath);

        enableBtns();

        // The switch holds only a default branch, so every action type takes the same path.
        switch (actionType) {
            default:
                File imageFile = new File(picPath);
                video = new File(videoPath);

                faceVideoUrl = video.getAbsolutePath();
                // The video path is passed on whether or not the file exists, while a missing
                // picture file yields an empty face_pic_url.
                facePicUrl = imageFile.exists() ? picPath : "";

                returnCheckResult(actionOk);

                break;
        }
    }

    /**
     * description：封装返回给我们的识别结果
     *
     * @param actionOk   动作是否正确
     */
    private void returnCheckResult(boolean actionOk) {
        //返回视频数据：
        Intent intent = new Intent();
        intent.putExtra("action_ok", actionOk);
        intent.putExtra("face_pic_url", facePicUrl);
        intent.putExtra("face_video_url", faceVideoUrl);
        // RESULT_OK is set whether or not the action was recognised; the caller must read
        // action_ok to tell success from failure.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * description：错误回调，在主线程回调
     */
    @Override
    public void onError(int errorCode) {
        // The activity stays open: the raw numeric code is logged and shown, and the button is
        // re-enabled so the user can start another check.
        Log.e("errorCode", String.valueOf(errorCode));
        Toast.makeText(this, String.valueOf(errorCode), Toast.LENGTH_LONG).show();
        enableBtns();
    }
}
