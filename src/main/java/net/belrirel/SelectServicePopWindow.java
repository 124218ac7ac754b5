/*
 * Shows a full-width popup where the user picks one of up to three service packages for a doctor
 * and goes on to payment. On create it requests the doctor's package list, and the first result's
 * entries reveal the week, half-year and year rows and fill in their prices. Row taps act as
 * single-choice toggles that keep fee and packtype in step with the ticked row. The pay button
 * sends these, plus doctor_id, to MPayActivity. A successful payment result is passed back to the
 * caller and closes the popup, and a touch that no view handles also closes it.
 */
package net.belrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.MPayActivity;
import net.belrirel.mother.model.entity.SignDetailInfo;
import net.belrirel.mother.model.entity.SignDetailInfo2;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 *选择服务类型的弹出小窗口
 */
public class SelectServicePopWindow extends BaseActivity implements View.OnClickListener {
    private String doctor_id;
    private RelativeLayout rl_week, rl_halfyear, rl_year;
    private TextView tv_week, tv_halfyear, tv_year, tv_maxhalfyear, tv_maxweek, tv_maxyear;
    private ImageView iv_week, iv_halfyear, iv_year;
    private LinearLayout layout_pay;
    /**
     * Selection flags per row, "1" when ticked and "0" otherwise; after any row tap at most one of
     * them is "1".
     */
    private String week = "0", halfyear = "0", year = "0";
    /**
     * fee holds the ticked row's price text including its leading currency sign, or is empty after
     * an untick. packtype is "1", "2" or "3" for week, half-year or year and is not cleared on
     * untick.
     */
    private String fee, packtype;
    private ArrayList<SignDetailInfo2> signs;
    private LinearLayout layout_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.alter_dialog);
        // The window manager is fetched here, and its display is read after super.onCreate to size
        // the window.
        WindowManager m = getWindowManager();
        super.onCreate(savedInstanceState);

        Display d = m.getDefaultDisplay();// 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();// 获取对话框当前的参数值
        // Width is stretched to the full screen width; the other window attributes keep their
        // current values.
        p.width = d.getWidth();// 宽度设置为屏幕
        getWindow().setAttributes(p);//设置生效
        // This listener consumes taps inside the content area so they do not reach onTouchEvent,
        // which would close the popup; it shows a hint instead.
        layout_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
            }
        });
        // The package request is sent only after layout and window setup are done.
        getInfo();
    }

    //点击窗口外部关闭窗口
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view handled, such as those outside
        // the content. Any such event, even a down press, finishes the popup.
        finish();
        return true;
    }

    private void getInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getUser_2().getToken());
        // doctor_id comes from the intent in getExras and selects whose packages are listed.
        params.put("doctor_id", doctor_id);
        log_w("doctor_id-->" + doctor_id);
        RequestInformation information = RequestInformation.GET_PACKTYPE_LIST;
        // No description is passed; the callbacks here tell results apart by task id only.
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                log_w("signinfo-->" + jsonObject);
                return new MResult<SignDetailInfo>(jsonObject) {

                    @Override
                    public SignDetailInfo parse(JSONObject jsonObject) throws DataParseException {
                        log_w("signinfo-->jjj" + new SignDetailInfo(jsonObject).toString());
                        return new SignDetailInfo(jsonObject);
                    }
                };
            }
        });
    }

    @Override
    protected void findView() {
        rl_week = (RelativeLayout) findViewById(R.id.rl_week);
        rl_halfyear = (RelativeLayout) findViewById(R.id.rl_halfyear);
        rl_year = (RelativeLayout) findViewById(R.id.rl_year);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_halfyear = (TextView) findViewById(R.id.tv_halfyear);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_maxhalfyear = (TextView) findViewById(R.id.tv_maxhalfyear);
        tv_maxweek = (TextView) findViewById(R.id.tv_maxweek);
        tv_maxyear = (TextView) findViewById(R.id.tv_maxyear);
        iv_week = (ImageView) findViewById(R.id.iv_week);
        iv_halfyear = (ImageView) findViewById(R.id.iv_halfyear);
        iv_year = (ImageView) findViewById(R.id.iv_year);
        layout_pay = (LinearLayout) findViewById(R.id.layout_pay);
        layout_ll = (LinearLayout) findViewById(R.id.layout_ll);
    }

    @Override
    protected void setListener() {
        rl_halfyear.setOnClickListener(this);
        rl_week.setOnClickListener(this);
        rl_year.setOnClickListener(this);
        layout_pay.setOnClickListener(this);
    }

    @Override
    protected void getExras() {
        doctor_id = mIntent.getStringExtra("doctor_id");
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {

    }

    @Override
    protected void callAfterDataBack(int TaskID) {

    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_PACKTYPE_LIST:
                MResult<SignDetailInfo> infos = (MResult<SignDetailInfo>) result;
                if (infos.getObjects() != null) {
                    // Only the first returned SignDetailInfo is used, and its arrs list decides
                    // which rows appear.
                    SignDetailInfo info = infos.getObjects().get(0);
                    signs = info.getArrs();
                    log_w("signinfo-->arr" + info.toString());
                    manageData(signs);
                }
                break;
        }
    }

    /**
     * Each entry with status "1" reveals the row for its packtype and fills that row's price and
     * max price, prefixed with ￥. For example, packtype "2" with needfee 300 gives tv_halfyear
     * "￥300". Rows with no matching entry keep the visibility set in the layout, and a later entry
     * with the same packtype overwrites the earlier text.
     */
    private void manageData(ArrayList<SignDetailInfo2> signs2) {
        int size = signs2.size();
        for (int i = 0; i < size; i++) {
            SignDetailInfo2 info = signs2.get(i);
            if ("1".equals(info.getPacktype()) && "1".equals(info.getStatus())) {
                // 套餐类型打包类型（1：使用期为一周，2：使用期为半年，3：使用期为一年）
                rl_week.setVisibility(View.VISIBLE);
                tv_week.setText("￥" + info.getNeedfee());
                tv_maxweek.setText("￥" + info.getMaxfee());
            }
            if ("2".equals(info.getPacktype()) && "1".equals(info.getStatus())) {
                rl_halfyear.setVisibility(View.VISIBLE);
                tv_halfyear.setText("￥" + info.getNeedfee());
                tv_maxhalfyear.setText("￥" + info.getMaxfee());
            }
            if ("3".equals(info.getPacktype()) && "1".equals(info.getStatus())) {
                rl_year.setVisibility(View.VISIBLE);
                tv_year.setText("￥" + info.getNeedfee());
                tv_maxyear.setText("￥" + info.getMaxfee());
            }
        }
    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_week:
                // Ticking a row unticks the other two and copies its displayed price into fee.
                // Tapping the ticked row again clears fee, which is what the pay button checks.
                if ("0".equals(week)) {
                    iv_week.setVisibility(View.VISIBLE);
                    week = "1";
                    halfyear = "0";
                    year = "0";
                    iv_halfyear.setVisibility(View.INVISIBLE);
                    iv_year.setVisibility(View.INVISIBLE);
                    fee = tv_week.getText().toString();
                    packtype = "1";
                }
                else {
                    if ("1".equals(week)) {
                        iv_week.setVisibility(View.INVISIBLE);
                        week = "0";
                        fee = "";
                    }
                }
                break;
            case R.id.rl_halfyear:
                if ("0".equals(halfyear)) {
                    iv_halfyear.setVisibility(View.VISIBLE);
                    halfyear = "1";
                    week = "0";
                    year = "0";
                    iv_year.setVisibility(View.INVISIBLE);
                    iv_week.setVisibility(View.INVISIBLE);
                    fee = tv_halfyear.getText().toString();
                    packtype = "2";
                }
                else {
                    if ("1".equals(halfyear)) {
                        iv_halfyear.setVisibility(View.INVISIBLE);
                        halfyear = "0";
                        fee = "";
                    }
                }
                break;
            case R.id.rl_year:
                if ("0".equals(year)) {
                    iv_year.setVisibility(View.VISIBLE);
                    week = "0";
                    halfyear = "0";
                    year = "1";
                    iv_week.setVisibility(View.INVISIBLE);
                    iv_halfyear.setVisibility(View.INVISIBLE);
                    fee = tv_year.getText().toString();
                    packtype = "3";
                }
                else {
                    if ("1".equals(year)) {
                        iv_year.setVisibility(View.INVISIBLE);
                        year = "0";
                        fee = "";
                    }
                }
                break;
            case R.id.layout_pay:
                // Pay is refused while fee is null (nothing ever ticked) or empty (last tick
                // undone), whatever packtype still holds.
                if (fee == null || fee.length() == 0) {
                    XtomToastUtil.showLongToast(mContext, "您尚未选择服务类型");
                }
                else {
                    Intent it = new Intent(mContext, MPayActivity.class);
                    // 去掉开头的货币符号
                    it.putExtra("fee", fee.substring(1));
                    it.putExtra("packtype", packtype);
                    it.putExtra("doctor_id", doctor_id);
                    // The pay button's id is reused as the request code and matched in
                    // onActivityResult.
                    mContext.startActivityForResult(it, R.id.layout_pay);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from payment forwards its data to this popup's caller and closes it; a
        // cancel or any other result leaves the popup open for another choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case R.id.layout_pay: //支付成功
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }
}
