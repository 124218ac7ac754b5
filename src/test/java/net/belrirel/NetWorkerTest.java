package net.belrirel;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.concurrent.Callable;

import net.belrirel.constant.RequestInformation;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.SysInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;

/** The net worker's envelope parse and its failure types, as XtomActivity reads them. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkerTest extends AppTestBase {

	private final Object[] outcome = new Object[1];

	private void run(String path) throws Exception {
		XtomNetWorker worker = new XtomNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new XtomNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(XtomNetWorker w, XtomNetTask t) {
			}

			public void onPostExecute(XtomNetWorker w, XtomNetTask t) {
			}

			public void onExecuteSuccess(XtomNetWorker w, XtomNetTask t, Object result) {
				outcome[0] = result;
			}

			public void onExecuteFailed(XtomNetWorker w, XtomNetTask t, int failedType) {
				outcome[0] = failedType;
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("devicetype", "2");
		worker.executeTask(new XtomNetTask(15, path, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<SysInfo>(jsonObject) {
					@Override
					public SysInfo parse(JSONObject jsonObject) throws DataParseException {
						return new SysInfo(jsonObject);
					}
				};
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return outcome[0] != null;
			}
		});
	}

	@Test
	public void getInitGivesTheServerRootInTheEnvelope() throws Exception {
		run(RequestInformation.GET_INIT.getUrlPath());
		@SuppressWarnings("unchecked")
		MResult<SysInfo> result = (MResult<SysInfo>) outcome[0];
		assertEquals(1, result.getStatus());
		assertEquals(server.getRootPath(), result.getObjects().get(0).getSys_root_path());
	}

	@Test
	public void unreachableServerIsAnHttpFailure() throws Exception {
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		run("http://127.0.0.1:" + port + "/yyzj/webservice/system_service.php?action=get_init");
		assertEquals(-2, outcome[0]);
	}

	@Test
	public void aReplyThatIsNoJsonIsAParseFailure() throws Exception {
		run(RequestInformation.BASEPATH.getUrlPath() + "AliWebPay/pay.php");
		assertEquals(-3, outcome[0]);
	}
}
