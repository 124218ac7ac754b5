package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

import net.belrirel.model.BaseResult;
import net.belrirel.util.StreamingMediaPlayer;

import xtom.frame.util.XtomToastUtil;

/**
 * 类说明 电话录音播放
 */
public class TelephoneRecordActivity extends BaseActivity {
    // 录音详情id
    private String packdetail_id;
    // 录音地址
    private String url;

    private Button left;
    private Button right;
    private TextView title;
    private TextView time;// 显示时长

    private Button button;
    private ProgressBar bar;// 进度条
    private String duration;// 通话时长
    private StreamingMediaPlayer media;

    private int flag = 0;// 0是暂停，1是播放

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_telephonerecord);
        super.onCreate(savedInstanceState);
        // The player keeps url, bar and button from this moment. All three must be assigned before
        // this line runs.
        media = new StreamingMediaPlayer(url, bar, button);

    }

    @Override
    protected boolean onKeyBack() {
        // Playback is stopped before finishing, and flag is reset to the paused state.
        try {
            media.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        flag = 0;
        finish();
        return true;
    }

    @Override
    protected void findView() {
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        button = (Button) findViewById(R.id.button);
        bar = (ProgressBar) findViewById(R.id.progressbar);
        time = (TextView) findViewById(R.id.e_textview10);
    }

    @Override
    protected void getExras() {
        packdetail_id = mIntent.getStringExtra("packdetail_id");
        // The extra is read under the key "duation". The sender has to use this exact key.
        duration = mIntent.getStringExtra("duation");
        url = mIntent.getStringExtra("url");

        log_i("packdetail_id=" + packdetail_id);

    }

    @Override
    protected void setListener() {
        title.setText("电话录音");
        right.setVisibility(View.INVISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    media.stop();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flag = 0;
                finish();
            }
        });
        int dura;
        // A missing duration counts as 0 seconds. A non-numeric string makes parseInt throw.
        if (duration == null) {
            dura = 0;
        } else {
            dura = Integer.parseInt(duration);
        }
        // Seconds are formatted as mm:ss, for example 7 becomes "00:07", 42 becomes "00:42", 125
        // becomes "02:05" and 725 becomes "12:05". At 900 or more no branch matches, and the view
        // keeps its layout text.
        if (dura < 10) {
            time.setText("00:0" + dura);
        } else if (dura < 60) {
            time.setText("00:" + dura);
        } else if (dura < 600) {
            int min = dura / 60;
            int sec = dura % 60;
            if (sec < 10) {
                time.setText("0" + min + ":0" + sec);
            } else {
                time.setText("0" + min + ":" + sec);
            }

        } else if (dura < 900) {
            int min = dura / 60;
            int sec = dura % 60;
            if (sec < 10) {
                time.setText(min + ":0" + sec);
            } else {
                time.setText(min + ":" + sec);
            }

        }
        button.setBackgroundResource(R.drawable.btn_play);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null duration means no recording exists, so the user only gets a toast and
                // playback never starts.
                if (duration == null) {
                    XtomToastUtil.showShortToast(mContext, "抱歉,电话服务时间过短,没有生成记录");
                } else {
                    switch (flag) {
                    // 点击播放
                        case 0:
                            button.setBackgroundResource(R.drawable.btn_pause);
                            flag = 1;
                            try {
                                media.start();
                                if (duration == null) {
                                    bar.setMax(10);
                                } else {
                                    // The progress bar's maximum is the call length in seconds.
                                    bar.setMax(Integer.parseInt(duration));
                                }
                                // If the player is not running right after start, the button, flag
                                // and progress go back to the stopped state.
                                if (!media.isRun) {
                                    button.setBackgroundResource(R.drawable.btn_play);
                                    flag = 0;
                                    bar.setProgress(0);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        // 点击暂停
                        case 1:
                            button.setBackgroundResource(R.drawable.btn_play);
                            flag = 0;
                            if (!media.isRun) {
                                bar.setProgress(0);
                                button.setBackgroundResource(R.drawable.btn_play);
                            }
                            try {
                                media.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Progress is reset after stopping, so the next play starts the bar
                            // from 0.
                            bar.setProgress(0);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped here too, for the case where the activity is destroyed without the
        // back key or left button being used.
        media = getMedia();
        if (media != null) {
            try {
                media.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    public StreamingMediaPlayer getMedia() {
        return media;
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {

    }

    @Override
    protected void callAfterDataBack(int TaskID) {

    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {

    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }
}
