/*
 * Shows a doctor's three signing packages and the service items of the doctor's department. On
 * creation it requests the logged-in doctor's package list. The success callback stores the
 * packages in signs and fills the price texts in the list header. Each header row opens
 * EOpenSignServiceActivity with its package's fees, status and packtype, and onActivityResult
 * updates the matching text from the returned flag and needfee. Row clicks are ignored until signs
 * is loaded, and the list body shows one of three fixed service arrays chosen by the doctor's
 * department id.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.adapter.MServiceAdapter;
import net.belrirel.mother.model.entity.SignDetailInfo;
import net.belrirel.mother.model.entity.SignDetailInfo2;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomListView;

public class EDoctorSignDetailActivity extends BaseActivity implements View.OnClickListener{

    /*是否开通金额*/
    private String price;
    private String status;
    private String minfee;
    private String maxfee;
    /*data*/
    private ArrayList<SignDetailInfo2> signs;


    /*title数据*/
    private Button left;
    private Button right;
    private TextView tv_title;

    /**
     * Service list; headView, which holds the three package rows and their price texts, is added
     * to it as a header in findView.
     */
    private XtomListView lv_service;
    private MServiceAdapter adapter;
    private View headView;

    private TextView tv_halfyear;
    /**
     * Shows the package at index 0 of signs, which onClick opens with the title 签约一周.
     */
    private TextView tv_price_mouth;
    private TextView tv_priceyear;
    //各个科室的服务项目
    private String[] infertilityServices = { "内分泌",
            "不孕不育 人工受精 试管婴儿 子宫内膜异位症 输卵管堵塞 多囊卵巢综合症",
            "计划生育", "避孕 人流 引产", "遗传诊断", "产前检查 遗传代谢病 特纳综合症 胎儿先天畸形",
            "就诊指导",
            "医生会根据您的描述对病情轻重做出初步判断，对是否需要去医院治疗做出解答，对应该挂什么科室做出指导，以节省您宝贵的时间。",
            "健康指导",
            "医生会对您化验单上的指标进行解释，并向您科普最基本的医学常识，为您的健康保驾护航。",
            "用药指导",
            "医生会根据病情、医院检查结果对您的用药进行指导，包括该不该用抗生素、药品的副作用、以及科学的用药方法等问题，解决您的后顾之忧。",
            "护理指导", "医生会教给您科学的护理方法，以保证身体尽快痊愈。", "心理指导", "",
            "电话健康回访",
            "妈咪掌中宝24h专家团官方医生将对您和您家人健康情况进行回访追踪", };
    /**
     * Like the other two department arrays, entries alternate an item title and its description,
     * so each even index is a title and the next index is its text; 心理指导 is paired with an empty
     * description.
     */
    private String[] pediatricServices = {
            "喂养饮食",
            "喂养方式指导 补钙 补锌 补铁 补维生素 补蛋白质 辅食添加 配方奶粉 营养不良 饮食禁忌 牛奶 鸡蛋 鱼肝油 苹果 胡萝卜 坚果食品 肉类食品 豆类食品",
            "护理保健",
            "睡觉不踏实 训练大小便 私处护理 眼屎 鼻屎 耳屎 日光浴 剪指甲 婴儿游泳 流口水 睡眠习惯 夜啼 饮食和睡眠时间表 大便干燥 翻身",
            "生长发育", "流口水 乳牙 学爬 学步 长高 枕秃 生长发育曲线 囟门闭合 小鸡鸡 O型腿",
            "疾病防治",
            "小儿感冒 小儿腹泻 小儿咳嗽 小儿发烧 小儿便秘 小儿上火 婴儿湿疹 小儿过敏 小儿缺钙 小儿厌食 小儿哮喘 中耳炎 儿童肥胖 鼻出血 百日咳 尿布疹多汗 流行性乙型脑炎 小儿惊厥 奶瓶龋 疫苗接种 婴幼儿支气管炎 儿童弱视 鹅口疮 唇腭裂 血管瘤",
            "就诊指导",
            "医生会根据您的描述对病情轻重做出初步判断，对是否需要去医院治疗做出解答，对应该挂什么科室做出指导，以节省您宝贵的时间。",
            "健康指导",
            "医生会对您化验单上的指标进行解释，并向您科普最基本的医学常识，为您的健康保驾护航。",
            "用药指导",
            "医生会根据病情、医院检查结果对您的用药进行指导，包括该不该用抗生素、药品的副作用、以及科学的用药方法等问题，解决您的后顾之忧。",
            "护理指导", "医生会教给您科学的护理方法，以保证身体尽快痊愈。", "心理指导", "",
            "电话健康回访",
            "妈咪掌中宝24h专家团官方医生将对您和您家人健康情况进行回访追踪", };

    private String[] obstetricServices = {
            "备孕",
            "叶酸 性生活 怀孕季节 人工流产 女性生殖器 白带异常 孕酮 验孕棒",
            "怀孕",
            "畸形儿 孕妇上网 唐氏筛查 孕早期产检 性生活 孕期睡眠 补铁 防辐射 补钙 孕期用药 孕期运动 准生证 生育保险",
            "分娩", "过期妊娠 脐带绕颈 宫缩 见红 羊水 破水 侧切 难产 胎盘早剥 前置胎盘 胎盘植入",
            "月子",
            "坐月子 产后检查 上环 生化汤 束腹带 防溢乳垫 吸奶器 产妇卫生巾 哺乳文胸 阿胶 开奶 红糖水 坐月子中心 催奶 避孕",
            "就诊指导",
            "医生会根据您的描述对病情轻重做出初步判断，对是否需要去医院治疗做出解答，对应该挂什么科室做出指导，以节省您宝贵的时间。",
            "健康指导",
            "医生会对您化验单上的指标进行解释，并向您科普最基本的医学常识，为您的健康保驾护航。",
            "用药指导",
            "医生会根据病情、医院检查结果对您的用药进行指导，包括该不该用抗生素、药品的副作用、以及科学的用药方法等问题，解决您的后顾之忧。",
            "护理指导", "医生会教给您科学的护理方法，以保证身体尽快痊愈。", "心理指导", "",
            "电话健康回访",
            "妈咪掌中宝24h专家团官方医生将对您和您家人健康情况进行回访追踪", };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views that findView looks up with
        // findViewById already exist whenever it runs.
        setContentView(R.layout.doctor_signdetail);
        super.onCreate(savedInstanceState);
        // The response arrives later in callBackForServerSuccess, which fills signs and the header
        // prices.
        getInfo();
    }

    private void getInfo() {
        // The request identifies the logged-in doctor by the token and id taken from getUser_2.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getUser_2().getToken());
        map.put("doctor_id", getUser_2().getId());
        RequestInformation information = RequestInformation.GET_PACKTYPE_LIST;
        this.getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), map) {
            @Override
            public Object parse(JSONObject resultjo) throws DataParseException {
                log_w("signinfo-->" + resultjo);
                // Wraps the whole response in an MResult whose per-item parse turns each JSON
                // object into a SignDetailInfo; callBackForServerSuccess then reads only the first
                // one.
                return new MResult<SignDetailInfo>(resultjo) {
                    @Override
                    public SignDetailInfo parse(JSONObject jo)
                            throws DataParseException {
                        log_w("signinfo-->jjj"
                                + new SignDetailInfo(jo).toString());
                        return new SignDetailInfo(jo);
                    }
                };
            }
        });
    }

    @Override
    protected void findView() {
        // Inflated without a parent because it becomes a list header; the three rows and price
        // texts are looked up inside it, not in the activity layout.
        headView = LayoutInflater.from(mContext).inflate(
                R.layout.e_doctor_signdetail_head, null);
        rl_halfyear = (RelativeLayout) headView.findViewById(R.id.rl_halfyear);
        rl_mouth = (RelativeLayout) headView.findViewById(R.id.rl_mouth);
        rl_year = (RelativeLayout) headView.findViewById(R.id.rl_year);
        tv_halfyear = (TextView) headView.findViewById(R.id.tv_halfyear);
        tv_price_mouth = (TextView) headView.findViewById(R.id.tv_price_mouth);
        tv_priceyear = (TextView) headView.findViewById(R.id.tv_year);
        right = (Button) findViewById(R.id.button_title_right);
        left = (Button) findViewById(R.id.button_title_left);
        tv_title = (TextView) findViewById(R.id.text_title);
        lv_service = (XtomListView) findViewById(R.id.lv_service);
        lv_service.addHeaderView(headView);

    }

    @Override
    protected void getExras() {

    }

    //签约半年、一周、一年的入口
    private RelativeLayout rl_halfyear;
    private RelativeLayout rl_mouth;
    private RelativeLayout rl_year;
    @Override
    protected void setListener() {
        tv_title.setText("签约详情");
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EDoctorSignDetailActivity.this.finish();
            }
        });
        right.setVisibility(View.GONE);
        rl_halfyear.setOnClickListener(this);
        rl_mouth.setOnClickListener(this);
        rl_year.setOnClickListener(this);
        // The adapter is built only once. Department id "5" selects infertilityServices, "2" or
        // "4" selects pediatricServices, and "1" or "3" selects obstetricServices; for any other
        // id adapter is still null when passed to setAdapter.
        if (adapter == null) {
            if ("5".equals(getUser_2().getDoctordeptid())) {
                adapter = new MServiceAdapter(mContext,
                        infertilityServices);
            }
            if ("2".equals(getUser_2().getDoctordeptid())
                    || "4".equals(getUser_2().getDoctordeptid())) {
                adapter = new MServiceAdapter(mContext,
                        pediatricServices);
            }
            if ("1".equals(getUser_2().getDoctordeptid())
                    || "3".equals(getUser_2().getDoctordeptid())) {
                adapter = new MServiceAdapter(mContext,
                        obstetricServices);
            }
            lv_service.setAdapter(adapter);
        }

    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
        switch (taskID) {
            // GET_PACKTYPE_LIST
            case TaskConstant.GET_PACKTYPE_LIST:
                // The cast relies on the MResult built in getInfo's parse for this task.
                MResult<SignDetailInfo> signinfo = (MResult<SignDetailInfo>) result;
                SignDetailInfo info;
                // If no objects came back, signs stays null, and onClick then ignores every row
                // click.
                if (signinfo.getObjects() != null) {
                    info = signinfo.getObjects().get(0);
                    // signs is read by position everywhere: 0 is the week package, 1 the half-year
                    // package and 2 the year package.
                    signs = info.getArrs();
                    log_w("signinfo-->arr" + info.toString());
                    manageData(signs);
                }
                break;

            default:
                break;
        }
    }

    private void manageData(ArrayList<SignDetailInfo2> signs) {
        // Needs at least three entries in signs; with fewer, get throws IndexOutOfBoundsException
        // before the later texts are set.
        SignDetailInfo2 week = signs.get(0);
        // Status "0" shows 未开通 and "1" shows the fee with a ￥ prefix, so needfee "30" gives ￥30;
        // any other status leaves the text as it was.
        if ("0".equals(week.getStatus())) {

            tv_price_mouth.setText("未开通");
        } else if ("1".equals(week.getStatus())) {
            // price is overwritten by each opened package, so afterwards it holds the fee of the
            // last opened one in the order week, half year, year.
            price = week.getNeedfee();
            tv_price_mouth.setText("￥" + price);
        }

        SignDetailInfo2 halfyear = signs.get(1);
        if ("0".equals(halfyear.getStatus())) {
            tv_halfyear.setText("未开通");
        } else if ("1".equals(halfyear.getStatus())) {
            price = halfyear.getNeedfee();
            tv_halfyear.setText("￥" + price);
        }

        SignDetailInfo2 year = signs.get(2);
        if ("0".equals(year.getStatus())) {
            tv_priceyear.setText("未开通");
        } else if ("1".equals(year.getStatus())) {
            price = year.getNeedfee();
            tv_priceyear.setText("￥" + price);
        }

    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(int TaskID) {

    }

    @Override
    protected void callAfterDataBack(int TaskID) {

    }

    @Override
    public void onClick(View arg0) {
        // sign data not loaded yet
        if (signs == null) {
            return;
        }
        // Each row sends the fields of its own signs entry plus a title, and uses its view id as
        // the request code so onActivityResult can tell which text to update.
        switch (arg0.getId()) {
            case R.id.rl_halfyear:
                Intent it = new Intent(mContext, EOpenSignServiceActivity.class);
                it.putExtra("minfee", signs.get(1).getMinfee());
                it.putExtra("maxfee", signs.get(1).getMaxfee());
                it.putExtra("status", signs.get(1).getStatus());
                it.putExtra("needfee", signs.get(1).getNeedfee());
                it.putExtra("packtype", signs.get(1).getPacktype());
                it.putExtra("title", "签约半年");
                // R.id.rl_halfyear as request code is matched by the same case in
                // onActivityResult.
                mContext.startActivityForResult(it, R.id.rl_halfyear);
                break;
            case R.id.rl_year:
                Intent it2 = new Intent(mContext, EOpenSignServiceActivity.class);
                it2.putExtra("minfee", signs.get(2).getMinfee());
                it2.putExtra("maxfee", signs.get(2).getMaxfee());
                it2.putExtra("status", signs.get(2).getStatus());
                it2.putExtra("needfee", signs.get(2).getNeedfee());
                it2.putExtra("packtype", signs.get(2).getPacktype());
                it2.putExtra("title", "签约一年");
                mContext.startActivityForResult(it2, R.id.rl_year);
                break;
            case R.id.rl_mouth:
                Intent it1 = new Intent(mContext, EOpenSignServiceActivity.class);
                it1.putExtra("minfee", signs.get(0).getMinfee());
                it1.putExtra("maxfee", signs.get(0).getMaxfee());
                it1.putExtra("status", signs.get(0).getStatus());
                it1.putExtra("needfee", signs.get(0).getNeedfee());
                it1.putExtra("packtype", signs.get(0).getPacktype());
                it1.putExtra("title", "签约一周");
                mContext.startActivityForResult(it1, R.id.rl_mouth);
                break;
            default:
                break;
        }
    }

    /**
     * 从设置界面返回，判断是否开通
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates a text; any other result code leaves the header unchanged.
        if ( RESULT_OK == resultCode) {
            String flag;
            String needfee;
            switch (requestCode) {
                case R.id.rl_halfyear:
                    flag = data.getStringExtra("flag");
                    needfee = data.getStringExtra("needfee");
                    // Flag "0" means not opened; any other flag shows needfee as returned, without
                    // the ￥ prefix that manageData adds.
                    if ("0".equals(flag)) {
                        tv_halfyear.setText("未开通");
                    } else {
                        tv_halfyear.setText(needfee);
                    }
                    break;
                case R.id.rl_year:
                    flag = data.getStringExtra("flag");
                    needfee = data.getStringExtra("needfee");
                    if ("0".equals(flag)) {
                        tv_priceyear.setText("未开通");
                    } else {
                        tv_priceyear.setText(needfee);
                    }
                    break;
                case R.id.rl_mouth:
                    flag = data.getStringExtra("flag");
                    needfee = data.getStringExtra("needfee");
                    if ("0".equals(flag)) {
                        tv_price_mouth.setText("未开通");
                    } else {
                        tv_price_mouth.setText(needfee);
                    }
                    break;
            }
        }
    }
}
