/*
 * Lets an expert build a new service package from four picker screens and one text-entry screen,
 * then sends it to the server. Clicking a row launches EServiceKindActivity, or
 * ESetInputInfoActivity for the description, with the row's view id as request code;
 * onActivityResult uses the same id to store the chosen label in a field and show it. commit
 * validates those fields, strips the unit characters from the labels, maps the kind to a numeric
 * packtype and sends E_SAVE_SHOW_SERVICE. The network callbacks show a progress dialog around the
 * request and close the screen once the server reports success.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * @ClassName: EAddNewServiceActivity
 * @Description: 专家 新增服务
 */
public class EAddNewServiceActivity extends BaseActivity {
    /**
     * 返回
     */
    private Button left;
    /**
     * 完成
     */
    private Button right;
    /**
     * 标题
     */
    private TextView title;
    private ImageView mImageView;
    // 服务种类
    private LinearLayout layout_kind;
    private TextView text_kind;
    private TextView value_kind;
    // 服务次数
    private LinearLayout layout_times;
    private TextView text_times;
    private TextView value_times;
    // 服务价格
    private LinearLayout layout_price;
    private TextView text_price;
    private TextView value_price;
    // 服务有效期
    private LinearLayout layout_validdays;
    private TextView text_validdays;
    private TextView value_validdays;
    // 服务描述
    private LinearLayout layout_desc;
    private TextView text_description;
    private TextView value_description;

    /**
     * Session token taken from the "token" extra and sent unchanged with the save request.
     */
    private String token;
    /**
     * kind, times, price and validdays hold labels exactly as the pickers return them (for example
     * "3次" or "￥100"); each stays null until its picker returns RESULT_OK, which commit checks
     * first.
     */
    private String kind;
    private String times;
    private String price;
    private String validdays;
    private String description;

    /**
     * Picker choices passed as the "value" extra. commit depends on their format: kinds must match
     * the packtype mapping, counts and days end in one unit character, and fees start with one
     * currency character.
     */
    private String[] kinds = {"电话咨询", "图文咨询"};
    private String[] totalcount = {"1次", "3次", "5次", "15次", "30次", "50次"};
    private String[] needfee = {"￥0", "￥50", "￥100", "￥600", "￥1000", "￥1500"};
    private String[] days = {"10天", "30天", "90天", "180天", "365天"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout is in place before the base
        // class's onCreate runs.
        setContentView(R.layout.e_activity_addservice);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        layout_kind = (LinearLayout) findViewById(R.id.e_layout1);
        text_kind = (TextView) findViewById(R.id.e_textview1);
        value_kind = (TextView) findViewById(R.id.e_textview2);
        layout_times = (LinearLayout) findViewById(R.id.e_layout2);
        text_times = (TextView) findViewById(R.id.e_textview3);
        value_times = (TextView) findViewById(R.id.e_textview4);
        layout_price = (LinearLayout) findViewById(R.id.e_layout3);
        text_price = (TextView) findViewById(R.id.e_textview5);
        value_price = (TextView) findViewById(R.id.e_textview6);
        layout_validdays = (LinearLayout) findViewById(R.id.e_layout4);
        text_validdays = (TextView) findViewById(R.id.e_textview7);
        value_validdays = (TextView) findViewById(R.id.e_textview8);
        layout_desc = (LinearLayout) findViewById(R.id.layout_description);
        text_description = (TextView) findViewById(R.id.e_textview20);
        value_description = (TextView) findViewById(R.id.e_textview21);
        mImageView = (ImageView) findViewById(R.id.e_imageview);
    }

    @Override
    protected void getExras() {
        this.token = mIntent.getStringExtra("token");
    }

    @Override
    protected void setListener() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(R.string.e_newservice);
        right.setText(R.string.commit);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        layout_validdays.setBackgroundResource(R.drawable.bg_ring_middle_clickable);
        // 服务须知介绍
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service-notes screen; nothing is returned or read back from it.
                Intent i = new Intent(mContext, EServiceInfo.class);
                startActivity(i);
            }
        });
        // All five rows share one listener factory; the clicked view's id picks the target screen.
        setListener(layout_kind);
        setListener(layout_times);
        setListener(layout_price);
        setListener(layout_validdays);
        setListener(layout_desc);
    }

    /**
     * The listener branches on the clicked view's id, so it only acts for the five row layouts and
     * does nothing for any other view. Each picker gets the row's label text as "contentname", the
     * option array as "value" and a code from "1" to "4" as "kind", and it is started with the row
     * id as request code.
     */
    private void setListener(LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.e_layout1:
                        Intent it = new Intent(mContext, EServiceKindActivity.class);
                        it.putExtra("contentname", text_kind.getText().toString());
                        it.putExtra("value", kinds);
                        it.putExtra("kind", "1");
                        startActivityForResult(it, R.id.e_layout1);
                        break;
                    case R.id.e_layout2:
                        Intent it1 = new Intent(mContext, EServiceKindActivity.class);
                        it1.putExtra("contentname", text_times.getText().toString());
                        it1.putExtra("value", totalcount);
                        it1.putExtra("kind", "2");
                        startActivityForResult(it1, R.id.e_layout2);
                        break;
                    case R.id.e_layout3:
                        Intent it2 = new Intent(mContext, EServiceKindActivity.class);
                        it2.putExtra("contentname", text_price.getText().toString());
                        it2.putExtra("value", needfee);
                        it2.putExtra("kind", "3");
                        startActivityForResult(it2, R.id.e_layout3);
                        break;
                    case R.id.e_layout4:
                        Intent it3 = new Intent(mContext, EServiceKindActivity.class);
                        it3.putExtra("contentname", text_validdays.getText().toString());
                        it3.putExtra("value", days);
                        it3.putExtra("kind", "4");
                        startActivityForResult(it3, R.id.e_layout4);
                        break;
                    // The description uses a text-entry screen instead of a picker; its id is also
                    // passed in the "requestCode" extra.
                    case R.id.layout_description:
                        Intent it4 = new Intent(mContext, ESetInputInfoActivity.class);
                        it4.putExtra("ename", text_description.getText().toString());
                        it4.putExtra("requestCode", R.id.layout_description);
                        startActivityForResult(it4, R.id.layout_description);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen leaves the previous value untouched; super is called only for
        // RESULT_OK results.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R.id.e_layout1:
                    kind = data.getStringExtra("servicename");
                    setdata(kind, value_kind);
                    break;
                case R.id.e_layout2:
                    times = data.getStringExtra("servicename");
                    setdata(times, value_times);
                    break;
                case R.id.e_layout3:
                    price = data.getStringExtra("servicename");
                    setdata(price, value_price);
                    break;
                case R.id.e_layout4:
                    validdays = data.getStringExtra("servicename");
                    setdata(validdays, value_validdays);
                    break;
                // The text-entry screen returns its text under "backdata", not under "servicename"
                // as the pickers do.
                case R.id.layout_description:
                    description = data.getStringExtra("backdata");
                    value_description.setText(description);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only sets the text; the caller has already stored the value in the matching field.
     */
    private void setdata(final String name, final TextView textView) {
        textView.setText(name);
    }

    /**
     * 提交服务
     */
    protected void commit() {
        // Checks run in on-screen order, so only the first missing field is reported, and nothing
        // is sent until all five are set.
        if (isNull(kind)) {
            XtomToastUtil.showShortToast(mContext, "请选择服务种类");
        } else if (isNull(times)) {
            XtomToastUtil.showShortToast(mContext, "请选择服务次数");
        } else if (isNull(price)) {
            XtomToastUtil.showShortToast(mContext, "请选择服务价格");
        } else if (isNull(validdays)) {
            XtomToastUtil.showShortToast(mContext, "请选择服务有效期");
        } else if (isNull(description)) {
            XtomToastUtil.showShortToast(mContext, "请填写服务描述");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            // Only the two known kinds map to a packtype (1 for phone, 2 for text-and-image); any
            // other label stops the commit with the same prompt as a missing kind.
            if ("电话咨询".equals(kind)) {
                params.put("packtype", "1");
            } else if ("图文咨询".equals(kind)) {
                params.put("packtype", "2");
            } else {
                XtomToastUtil.showShortToast(mContext, "请选择服务种类");
                return;
            }
            // Drops the trailing unit, so "15次" becomes "15".
            String count = times.substring(0, times.length() - 1);
            params.put("totalcount", count);
            // Drops the leading currency sign, so "￥600" becomes "600". This local hides the
            // needfee option array for the rest of the method.
            String needfee = price.substring(1);
            params.put("needfee", needfee);
            // Same as the count: "365天" becomes "365".
            String valid = validdays.substring(0, validdays.length() - 1);
            params.put("validdays", valid);
            params.put("description", description);
            if ("报到服务".equals(kind) && !needfee.equals("0")) {
                XtomToastUtil.showShortToast(mContext, "报到服务的费用必须为0元");
            } else if ("电话咨询".equals(kind) && needfee.equals("0")) {
                XtomToastUtil.showShortToast(mContext, "电话咨询的费用不能为0元");
            } else {

                // The parser wraps the response in an MResult whose items are built as
                // EExpertServiceInfo; callBackForGetDataSuccess reads only its status and message.
                RequestInformation information = RequestInformation.E_SAVE_SHOW_SERVICE;
                getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(),
                        params) {
                    @Override
                    public Object parse(JSONObject jsonObject) throws DataParseException {
                        return new MResult<EExpertServiceInfo>(jsonObject) {
                            @Override
                            public EExpertServiceInfo parse(JSONObject jsonObject)
                                    throws DataParseException {
                                return new EExpertServiceInfo(jsonObject);
                            }
                        };
                    }
                });
            }
        }
    }

    /**
     * Shows a progress dialog while the save request runs; callAfterDataBack cancels it.
     */
    @Override
    protected void callBeforeDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.E_SAVE_SHOW_SERVICE:
                XtomProcessDialog.show(mContext, R.string.e_saveinfor);
                break;
        }

    }

    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.E_SAVE_SHOW_SERVICE:
                XtomProcessDialog.cancel();
                break;
        }
    }

    /**
     * For the save task, a failed status shows the server message and a success status closes the
     * screen; each branch passes the result to super and then returns, so the last super call runs
     * only for other tasks.
     */
    @Override
    protected void callBackForGetDataSuccess(int taskID, Object result) {
        switch (taskID) {
            case TaskConstant.E_SAVE_SHOW_SERVICE:
                BaseResult baseResult = (BaseResult) result;
                switch (baseResult.getStatus()) {
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
                        super.callBackForGetDataSuccess(taskID, result);
                        break;
                    case ServiceConstant.STATUS_SUCCESS:
                        finish();
                        super.callBackForGetDataSuccess(taskID, result);
                        break;
                    default:
                        super.callBackForGetDataSuccess(taskID, result);
                }
                return;
        }
        super.callBackForGetDataSuccess(taskID, result);
    }

    /**
     * A server outcome for the save task only shows its message; closing the screen is left to
     * callBackForGetDataSuccess.
     */
    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
        switch (taskID) {
            case TaskConstant.E_SAVE_SHOW_SERVICE:
                XtomToastUtil.showShortToast(mContext, result.getMsg());
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {
        switch (taskID) {
            case TaskConstant.E_SAVE_SHOW_SERVICE:
                XtomToastUtil.showShortToast(mContext, result.getMsg());
                break;
        }
    }
}
