/*
 * Shows a doctor's signing-service details: a list whose header names the doctor, whose rows come
 * from one of three fixed service tables picked by department id, and whose footer opens the
 * service selection screen. Intent extras are read in getExras; findView builds the list's header
 * and footer; setListener wires the title bar and footer and chooses the adapter. The server
 * callbacks at the end do nothing.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.SelectServicePopWindow;
import net.belrirel.model.BaseResult;
import net.belrirel.mother.adapter.MServiceAdapter;

import xtom.frame.view.XtomListView;

/**
 * 签约服务明细
 */
public class DoctorSignDetailActivity extends BaseActivity {
	private Button btn_left;
	private Button btn_right;
	private String doctor_id;
	private String doctorname;
	private String doctordeptid;
	private XtomListView lv_service;
	private View headView;
	private View footView;
	// 同意协议
	private LinearLayout layout_agree;
	private TextView tv_title;
	private MServiceAdapter adapter;
	private TextView tv_illustrate;
	/**
	 * Entries alternate between a service title and its detail text; here 18 entries make 9 pairs.
	 * A pair may have an empty detail, as with 心理指导.
	 */
	private String[] serviceItemsDept5 = { "内分泌", "不孕不育 人工受精 试管婴儿 子宫内膜异位症 输卵管堵塞 多囊卵巢综合症",
			"计划生育", "避孕 人流 引产", "遗传诊断", "产前检查 遗传代谢病 特纳综合症 胎儿先天畸形", "就诊指导",
			"医生会根据您的描述对病情轻重做出初步判断，对是否需要去医院治疗做出解答，对应该挂什么科室做出指导，以节省您宝贵的时间。", "健康指导",
			"医生会对您化验单上的指标进行解释，并向您科普最基本的医学常识，为您的健康保驾护航。", "用药指导",
			"医生会根据病情、医院检查结果对您的用药进行指导，包括该不该用抗生素、药品的副作用、以及科学的用药方法等问题，解决您的后顾之忧。",
			"护理指导", "医生会教给您科学的护理方法，以保证身体尽快痊愈。", "心理指导", "", "电话健康回访",
			"妈咪掌中宝24h专家团官方医生将对您和您家人健康情况进行回访追踪" };
	/**
	 * Same title-then-detail layout: four child-care topics followed by the six general services,
	 * 20 entries in all.
	 */
	private String[] serviceItemsDept2Or4 = { "喂养饮食",
			"喂养方式指导 补钙 补锌 补铁 补维生素 补蛋白质 辅食添加 配方奶粉 营养不良 饮食禁忌 牛奶 鸡蛋 鱼肝油 苹果 胡萝卜 坚果食品 肉类食品 豆类食品",
			"护理保健", "睡觉不踏实 训练大小便 私处护理 眼屎 鼻屎 耳屎 日光浴 剪指甲 婴儿游泳 流口水 睡眠习惯 夜啼 饮食和睡眠时间表 大便干燥 翻身",
			"生长发育", "流口水 乳牙 学爬 学步 长高 枕秃 生长发育曲线 囟门闭合 小鸡鸡 O型腿", "疾病防治",
			"小儿感冒 小儿腹泻 小儿咳嗽 小儿发烧 小儿便秘 小儿上火 婴儿湿疹 小儿过敏 小儿缺钙 小儿厌食 小儿哮喘 中耳炎 儿童肥胖 鼻出血 百日咳 尿布疹多汗 流行性乙型脑炎 小儿惊厥 奶瓶龋 疫苗接种 婴幼儿支气管炎 儿童弱视 鹅口疮 唇腭裂 血管瘤",
			"就诊指导",
			"医生会根据您的描述对病情轻重做出初步判断，对是否需要去医院治疗做出解答，对应该挂什么科室做出指导，以节省您宝贵的时间。", "健康指导",
			"医生会对您化验单上的指标进行解释，并向您科普最基本的医学常识，为您的健康保驾护航。", "用药指导",
			"医生会根据病情、医院检查结果对您的用药进行指导，包括该不该用抗生素、药品的副作用、以及科学的用药方法等问题，解决您的后顾之忧。",
			"护理指导", "医生会教给您科学的护理方法，以保证身体尽快痊愈。", "心理指导", "", "电话健康回访",
			"妈咪掌中宝24h专家团官方医生将对您和您家人健康情况进行回访追踪" };
	/**
	 * Same layout: four pregnancy-stage topics followed by the six general services, 20 entries in
	 * all.
	 */
	private String[] serviceItemsDept1Or3 = { "备孕",
			"叶酸 性生活 怀孕季节 人工流产 女性生殖器 白带异常 孕酮 验孕棒", "怀孕",
			"畸形儿 孕妇上网 唐氏筛查 孕早期产检 性生活 孕期睡眠 补铁 防辐射 补钙 孕期用药 孕期运动 准生证 生育保险",
			"分娩", "过期妊娠 脐带绕颈 宫缩 见红 羊水 破水 侧切 难产 胎盘早剥 前置胎盘 胎盘植入", "月子",
			"坐月子 产后检查 上环 生化汤 束腹带 防溢乳垫 吸奶器 产妇卫生巾 哺乳文胸 阿胶 开奶 红糖水 坐月子中心 催奶 避孕",
			"就诊指导",
			"医生会根据您的描述对病情轻重做出初步判断，对是否需要去医院治疗做出解答，对应该挂什么科室做出指导，以节省您宝贵的时间。", "健康指导",
			"医生会对您化验单上的指标进行解释，并向您科普最基本的医学常识，为您的健康保驾护航。", "用药指导",
			"医生会根据病情、医院检查结果对您的用药进行指导，包括该不该用抗生素、药品的副作用、以及科学的用药方法等问题，解决您的后顾之忧。",
			"护理指导", "医生会教给您科学的护理方法，以保证身体尽快痊愈。", "心理指导", "", "电话健康回访",
			"妈咪掌中宝24h专家团官方医生将对您和您家人健康情况进行回访追踪" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first, because findView's findViewById lookups need it to be in place.
		setContentView(R.layout.doctor_signdetail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		// Header and footer are inflated without a parent and added here, before setListener sets
		// the adapter.
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.doctor_signdetail_head, null);
		footView = LayoutInflater.from(mContext).inflate(
				R.layout.doctor_service_foot, null);
		layout_agree = (LinearLayout) footView.findViewById(R.id.layout_agree);
		tv_illustrate = (TextView) headView.findViewById(R.id.tv_illustrate);
		btn_right = (Button) findViewById(R.id.button_title_right);
		btn_left = (Button) findViewById(R.id.button_title_left);
		tv_title = (TextView) findViewById(R.id.text_title);
		lv_service = (XtomListView) findViewById(R.id.lv_service);
		lv_service.addHeaderView(headView);
		lv_service.addFooterView(footView);
	}

	@Override
	protected void getExras() {
		// A missing extra leaves the field null; a null doctorname shows as the text "null" in the
		// header, and a null doctordeptid matches no department table.
		doctor_id = mIntent.getStringExtra("doctor_id");
		doctorname = mIntent.getStringExtra("doctorname");
		doctordeptid = mIntent.getStringExtra("doctordeptid");
	}

	@Override
	protected void setListener() {
		tv_title.setText("服务明细");
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right.setVisibility(View.GONE);
		layout_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择服务
				Intent it = new Intent(mContext, SelectServicePopWindow.class);
				// Only the doctor id goes to the selection screen; name and department stay here.
				it.putExtra("doctor_id", doctor_id);
				// The payment's result ("sign") goes on to the home page that asked for it.
				it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				mContext.startActivity(it);
			}
		});
		// 说明文字中填入医生姓名
		tv_illustrate.setText("签约后，您将享有“" + doctorname + "医生”的以下特权");
		// The guard keeps a second setListener call from replacing an adapter that is already set.
		if (adapter == null) {
			// The three checks do not overlap, so at most one adapter is built. For example, "4"
			// picks serviceItemsDept2Or4. Any other id, such as "6" or null, leaves adapter null,
			// and setAdapter receives null.
			if ("5".equals(doctordeptid)) {
				adapter = new MServiceAdapter(mContext, serviceItemsDept5);
			}
			if ("2".equals(doctordeptid) || "4".equals(doctordeptid)) {
				adapter = new MServiceAdapter(mContext, serviceItemsDept2Or4);
			}
			if ("1".equals(doctordeptid) || "3".equals(doctordeptid)) {
				adapter = new MServiceAdapter(mContext, serviceItemsDept1Or3);
			}
			lv_service.setAdapter(adapter);
		}
	}

	/**
	 * All four callbacks are empty because nothing in this activity starts a server task.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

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
}
