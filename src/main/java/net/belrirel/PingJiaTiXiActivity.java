/*
 * Shows the appraise explanation page by giving DeclareActivity its parameter and title.
 */
package net.belrirel;

/**
 * 评价说明（评价体系），与DeclareActivity同为服务器web根目录下的说明页
 */
public class PingJiaTiXiActivity extends DeclareActivity {

	@Override
	protected String getParm() {
		return "appraise";
	}

	@Override
	protected String getTitleText() {
		return "评价说明";
	}
}
