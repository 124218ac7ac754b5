/*
 * Screen for adding, editing or deleting a doctor's clinic session: weekday, working hours,
 * hospital, department and an optional phone number. Launch extras prefill the fields. A
 * surgery_id that isNull does not flag switches the screen to edit mode, which turns the right
 * title button into delete. Each field row opens a picker with startActivityForResult, and
 * onActivityResult stores and shows what comes back. Saving checks the required fields and sends
 * an add or edit request. callBeforeDataBack and callAfterDataBack wrap each request in a progress
 * dialog, and on server success the screen returns RESULT_OK with its launch intent and closes.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.SelectTopicByDistrictActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class EAddDoctorSurgery extends BaseActivity {

    /**
     * True when the screen was opened with a surgery_id; it decides between edit and add requests
     * and whether delete is offered.
     */
    private boolean bedit = false;
    private Button left, right;
    private TextView title;
    private Button savebtn;
    private LinearLayout wendaylay, hospitallay, departmentlay;
    private LinearLayout timelay, phonelay;
    private String wendaytxt, time_str, hospital_str, depart_str, tel_str, surgery_id;
    private TextView workday_txt, hospital_txt, department_txt, time_txt;
    private TextView phone_edit;
    /**
     * Request codes for the picker activities; onActivityResult switches on them.
     */
    private static final int SELECT_DAYS = 1;
    private static final int SELECT_TIME = 2;
    private static final int SELECT_HOSPITAL = 3;
    private static final int SELECT_DEPARTMENT = 4;
    private static final int SELECT_PHONE = 5;
    /**
     * Half-hour slots from the time picker, -1 until one is picked; they are passed back to the
     * picker so it can reopen at the last choice.
     */
    private int start_time = -1, end_time = -1;
    /**
     * Taken from SysCache and only sent to the department picker; the server requests read their
     * token from getUser_2 instead.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so anything the base class does with views
        // during its onCreate sees this layout.
        this.setContentView(R.layout.activity_addsurgery);
        super.onCreate(savedInstanceState);
    }

    private void addSurgeryInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getUser_2().getToken()); // 用户标识
        map.put("hospital_name", hospital_str); // 医院名称
        map.put("dept_name", depart_str); // 科室名称
        map.put("work_day", wendaytxt); // 星期几
        map.put("work_time", time_str); // 上班时间
        // tel is sent only when a number is present; the other four fields were already checked by
        // addfinish.
        if (!isNull(tel_str)) {
            map.put("tel", tel_str); // 电话号码
        }
        RequestInformation re = RequestInformation.E_ADD_DR_SURGERY;

        getDataFromServer(new XtomNetTask(re.getTaskID(), re.getUrlPath(), map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {

                return new BaseResult(json);
            }
        });
    }

    private void editSurgeryInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getUser_2().getToken()); // 用户标识
        map.put("hospital_name", hospital_str); // 医院名称
        map.put("dept_name", depart_str); // 科室名称
        map.put("work_day", wendaytxt); // 星期几
        map.put("work_time", time_str); // 上班时间
        // Same fields as an add, plus the id of the session to change.
        map.put("surgery_id", surgery_id);
        if (!isNull(tel_str)) {
            map.put("tel", tel_str); // 电话号码
        }
        RequestInformation re = RequestInformation.E_EDIT_DR_SURGERY;

        getDataFromServer(new XtomNetTask(re.getTaskID(), re.getUrlPath(), map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {

                return new BaseResult(json);
            }
        });
    }

    private void deletesurgery() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getUser_2().getToken()); // 用户标识
        // Sends only the token and the id; no confirmation is asked before the request.
        map.put("surgery_id", surgery_id);
        RequestInformation re = RequestInformation.E_REMOVE_SURGERY;

        getDataFromServer(new XtomNetTask(re.getTaskID(), re.getUrlPath(), map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {

                return new BaseResult(json);
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        this.finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        left = (Button) this.findViewById(R.id.button_title_left);
        right = (Button) this.findViewById(R.id.button_title_right);
        title = (TextView) this.findViewById(R.id.text_title);

        savebtn = (Button) this.findViewById(R.id.savebtn);

        wendaylay = (LinearLayout) this.findViewById(R.id.wendaylay);
        hospitallay = (LinearLayout) this.findViewById(R.id.hospitallay);
        departmentlay = (LinearLayout) this.findViewById(R.id.departmentlay);
        timelay = (LinearLayout) this.findViewById(R.id.timelay);
        phonelay = (LinearLayout) this.findViewById(R.id.phonelay);

        workday_txt = (TextView) findViewById(R.id.workday_txt);
        hospital_txt = (TextView) findViewById(R.id.hospital_txt);
        department_txt = (TextView) findViewById(R.id.department_txt);
        time_txt = (TextView) findViewById(R.id.time_txt);
        phone_edit = (TextView) findViewById(R.id.phone_edit);
    }

    @Override
    protected void getExras() {
        token = SysCache.getUser().getToken();
        // In edit mode the launcher passes the current values; in add mode these extras are absent
        // and stay null.
        wendaytxt = mIntent.getStringExtra("work_day");
        time_str = mIntent.getStringExtra("work_time");
        hospital_str = mIntent.getStringExtra("hospital_name");
        depart_str = mIntent.getStringExtra("dept_name");
        tel_str = mIntent.getStringExtra("tel");
        surgery_id = mIntent.getStringExtra("surgery_id");
        if (!isNull(surgery_id)) {
            bedit = true;
        }
    }

    @Override
    protected void setListener() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EAddDoctorSurgery.this.finish();
            }
        });

        // Only in edit mode are the text views filled from the extras and the right button turned
        // into delete. In add mode the button is hidden with INVISIBLE, so it still takes its
        // space.
        if (bedit) {
            right.setText(R.string.e_service_delete);
            workday_txt.setText(wendaytxt);
            time_txt.setText(time_str);
            hospital_txt.setText(hospital_str);
            department_txt.setText(depart_str);
            phone_edit.setText(tel_str);

            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deletesurgery();
                }
            });
        } else {
            right.setVisibility(View.INVISIBLE);
        }

        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addfinish();
            }
        });

        title.setText(R.string.m_menzhen);

        wendaylay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showwendaydialog();
            }
        });

        timelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gototimesel();
            }
        });

        hospitallay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotohospital();
            }
        });

        departmentlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotoderatment();
            }
        });

        phonelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotophoneedit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing, and super is also called only for RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_DAYS:
                    wendaytxt = data.getStringExtra("day");
                    workday_txt.setText(wendaytxt);
                    break;
                case SELECT_TIME:
                    // A missing extra reads as 0, which formats as 00:00.
                    start_time = data.getIntExtra("start_time", 0);
                    end_time = data.getIntExtra("end_time", 0);
                    //时间以半小时为单位，0表示0点0分，1表示0点30分，依此类推
                    String s0 = "%02d";
                    // Example: start 17 gives hour 8, and 17 % 2 = 1 becomes minute 30, so 08:30;
                    // end 36 gives 18 and 0. time_str is then "08:30 - 18:00".
                    int start_time_h = start_time / 2;
                    int start_time_m = start_time % 2;
                    if (start_time_m != 0) {
                        start_time_m = 30;
                    }

                    int end_time_h = end_time / 2;
                    int end_time_m = end_time % 2;
                    if (end_time_m != 0) {
                        end_time_m = 30;
                    }

                    time_str = String.format(s0, start_time_h) + ":" + String.format(s0, start_time_m) + " - " + String.format(s0, end_time_h) + ":" + String.format(s0, end_time_m);
                    time_txt.setText(time_str);
                    break;
                case SELECT_DEPARTMENT:
                    depart_str = data.getStringExtra("depart");
                    department_txt.setText(depart_str);
                    break;
                case SELECT_HOSPITAL:
                    // The hospital picker returns the chosen name under "name".
                    hospital_str = data.getStringExtra("name");
                    hospital_txt.setText(hospital_str);
                    break;
                case SELECT_PHONE:
                    // The phone editor returns its text under "backdata".
                    tel_str = data.getStringExtra("backdata");
                    phone_edit.setText(tel_str);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fields are checked in a fixed order and only the first missing one is reported; the phone
     * number is optional.
     */
    protected void addfinish() {
        if (isNull(wendaytxt)) {
            XtomToastUtil.showShortToast(mContext, "请选择星期");
        } else if (isNull(time_str)) {
            XtomToastUtil.showShortToast(mContext, "请选择时间");
        } else if (isNull(hospital_str)) {
            XtomToastUtil.showShortToast(mContext, "请选择医院");
        } else if (isNull(depart_str)) {
            XtomToastUtil.showShortToast(mContext, "请选择科室");
        } else {
            if (bedit) {
                editSurgeryInfo();
            } else {
                addSurgeryInfo();
            }
        }
    }

    protected void showwendaydialog() {
        Intent intent = new Intent(mContext, ESelectWenDaysActivity.class);
        this.startActivityForResult(intent, SELECT_DAYS);
    }

    protected void gototimesel() {
        Intent intent = new Intent(mContext, ESelTwoTimeActivity.class);
        // In edit mode these are still -1 unless a time was picked here, since getExras reads only
        // the formatted work_time.
        intent.putExtra("start_time", start_time);
        intent.putExtra("end_time", end_time);
        this.startActivityForResult(intent, SELECT_TIME);
    }

    protected void gotohospital() {
        Intent intent = new Intent(mContext, SelectTopicByDistrictActivity.class);
        intent.putExtra("flag", "5");
        this.startActivityForResult(intent, SELECT_HOSPITAL);
    }

    protected void gotoderatment() {
        Intent intent = new Intent(mContext, ESelectDepartActivity.class);
        // The department picker receives the SysCache token, not the one used for the server
        // requests.
        intent.putExtra("token", token);
        this.startActivityForResult(intent, SELECT_DEPARTMENT);
    }

    protected void gotophoneedit() {
        Intent intent = new Intent(mContext, EEditInfoActivity.class);
        intent.putExtra("ename", "预约电话");
        // The layout id is passed as the requestCode extra. The current value is sent only when a
        // number exists, so otherwise the editor opens without one.
        intent.putExtra("requestCode", R.id.e_layout1);
        if (!isNull(tel_str)) {
            intent.putExtra("value", tel_str);
        }
        this.startActivityForResult(intent, SELECT_PHONE);
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
        // Only the three surgery requests show the dialog; other task ids are left alone.
        switch (TaskID) {
            case TaskConstant.E_ADD_DR_SURGERY:
            case TaskConstant.E_EDIT_DR_SURGERY:
            case TaskConstant.E_REMOVE_SURGERY:
                XtomProcessDialog.show(mContext, null);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.E_ADD_DR_SURGERY:
            case TaskConstant.E_EDIT_DR_SURGERY:
            case TaskConstant.E_REMOVE_SURGERY:
                // Dismissed after every reply; callBackForServerFailed dismisses it again before
                // showing the server message.
                XtomProcessDialog.cancel();
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
        switch (taskID) {
            case TaskConstant.E_ADD_DR_SURGERY:
            case TaskConstant.E_EDIT_DR_SURGERY:
            case TaskConstant.E_REMOVE_SURGERY:
                // Add, edit and delete all end the same way, with RESULT_OK and the original
                // intent, so the launcher cannot tell from the result which one happened. The base
                // handling runs after finish.
                setResult(RESULT_OK, mIntent);
                finish();
                break;
        }
        super.callBackForServerSuccess(taskID, netTask, result);
    }

    /**
     * This overload is left empty; the three-argument version above handles success.
     */
    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {
        switch (taskID) {
            case TaskConstant.E_ADD_DR_SURGERY:
            case TaskConstant.E_EDIT_DR_SURGERY:
            case TaskConstant.E_REMOVE_SURGERY:
                XtomProcessDialog.cancel();
                // The server's message is shown and the screen stays open, so the user can change
                // the fields and save again.
                XtomToastUtil.showShortToast(mContext, result.getMsg());
                break;
        }
    }

}
