/*
 * Adapter for XtomNetWorker callbacks that splits a finished task by server status into two
 * abstract handlers.
 */
package net.belrirel;

import net.belrirel.model.BaseResult;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import net.belrirel.constant.ServiceConstant;

/**
 * 直接使用XtomNetWorker时的监听：按返回的status分发到onServerSuccess(1)或onServerFailed
 */
public abstract class NetTaskExecuteListener implements
		XtomNetWorker.OnTaskExecuteListener {

	@Override
	public void onExecuteSuccess(XtomNetWorker netWorker, XtomNetTask task,
			Object result) {
		// The result must be a BaseResult. Only STATUS_SUCCESS goes to onServerSuccess, and any
		// other status goes to onServerFailed.
		if (((BaseResult) result).getStatus() == ServiceConstant.STATUS_SUCCESS)
			onServerSuccess(netWorker, task, result);
		else
			onServerFailed(netWorker, task, result);
	}

	public abstract void onServerSuccess(XtomNetWorker netWorker,
			XtomNetTask task, Object result);

	public abstract void onServerFailed(XtomNetWorker netWorker,
			XtomNetTask task, Object result);
}
