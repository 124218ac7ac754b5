package net.belrirel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 类说明 systemmessage详情
 */
public class SystemNoticeActivity extends BaseActivity {
    private Button left;
    private Button right;
    private TextView title;
    private TextView system_name;
    private TextView text_content;
    private TextView text_time;

    private String content;
    private String time;

    private String keyid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // keyid is only assigned in getExras, and saveflag sends it. So saveflag has to stay after
        // the point where the extras are read.
        setContentView(R.layout.activity_sysnotice);
        super.onCreate(savedInstanceState);
        saveflag();
    }

    /**
     * 描述:将通知置位已浏览
     */
    private void saveflag() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser_2().getToken());
        params.put("keytype", "1");
        params.put("keyid", keyid);
        RequestInformation reqInfo = RequestInformation.SAVE_LOOKFLAG;
        getDataFromServer(new XtomNetTask(reqInfo.getTaskID(), reqInfo.getUrlPath(), params) {
            /**
             * 将数据解析为BaseResult
             */
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });

    }

    @Override
    protected boolean onKeyBack() {
        // Returning true tells the caller the back key was handled here.
        finish();
        return true;
    }

    @Override
    protected void findView() {
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        system_name = (TextView) findViewById(R.id.e_textview1);
        text_content = (TextView) findViewById(R.id.e_textview3);
        text_time = (TextView) findViewById(R.id.e_textview8);
    }

    @Override
    protected void getExras() {
        content = mIntent.getStringExtra("content");
        time = mIntent.getStringExtra("time");
        keyid = mIntent.getStringExtra("keyid");

    }

    @Override
    protected void setListener() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        title.setText("系统提醒");
        right.setText("删除");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();

            }

        });
        system_name.setText("【妈咪掌中宝】 官方账号");
        text_content.setText(content);
        // Drops the last three characters, so "10:20:30" is shown as "10:20". time must be
        // non-null and at least three characters long, or this throws.
        text_time.setText(time.substring(0, time.length() - 3));

    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("删除系统通知");
        builder.setItems(R.array.m_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in R.array.m_delete. Item 0 confirms and item 1 cancels,
                // so the array order must match these cases.
                switch (which) {
                // 确定
                    case 0:
                        HashMap<String, String> params1 = new HashMap<String, String>();
                        params1.put("token", SysCache.getUser().getToken());
                        params1.put("keytype", "1");
                        params1.put("keyid", keyid);
                        RequestInformation reqInfo1 = RequestInformation.REMOVE_NOTICE;
                        getDataFromServer(new XtomNetTask(reqInfo1.getTaskID(),
                                reqInfo1.getUrlPath(), params1) {
                            /**
                             * 将数据解析为BaseResult
                             */
                            @Override
                            public Object parse(JSONObject jo) throws DataParseException {
                                return new BaseResult(jo);
                            }
                        });
                        // The dialog closes right after the request is sent. The screen itself
                        // closes only when the server reports success.
                        dialog.cancel();
                        break;
                    // 取消
                    case 1:
                        dialog.cancel();
                        break;
                }
            }
        });
        builder.create().show();

    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
        switch (taskID) {
        // 删除系统消息
            case TaskConstant.REMOVE_NOTICE:
                // A failed delete shows the server's message and keeps the screen open. Any other
                // status does nothing.
                switch (result.getStatus()) {
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, result.getMsg());
                        break;
                    case ServiceConstant.STATUS_SUCCESS:
                        finish();
                        break;

                }
        }
    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.REMOVE_NOTICE:
                // Only the delete request shows the progress dialog. The look-flag request runs
                // without one.
                XtomProcessDialog.show(mContext, null);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.REMOVE_NOTICE:
                XtomProcessDialog.cancel();
                break;
        }

    }

}
