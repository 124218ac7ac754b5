/*
 * Tests check how XtomNetWorker parses a reply, which failure type it reports, and the order in
 * which it answers. Each worker gets a listener that puts the parsed result or the failure type
 * into outcome and adds each answered task's id to answered. run sends one task whose parse wraps
 * the reply in an MResult of SysInfo and waits until outcome is set. The tests cover a successful
 * init call, a port nobody listens on, a reply that is not JSON, and three tasks on one worker
 * that must answer in the order they were given.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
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

/** The net worker's envelope parse, its failure types, as XtomActivity reads them, and its order. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkerTest extends AppTestBase {

	/**
	 * Stays null until an answer comes; a single-slot array lets the anonymous listener write it,
	 * holding either the result or the failure type boxed as an Integer.
	 */
	private final Object[] outcome = new Object[1];
	/** The ids of the tasks answered, in the order of their answers. */
	private final ArrayList<Integer> answered = new ArrayList<Integer>();

	private XtomNetWorker worker() {
		XtomNetWorker worker = new XtomNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new XtomNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(XtomNetWorker w, XtomNetTask t) {
			}

			// Each answered task's id is added here, so answered keeps the order in which answers
			// arrived.
			public void onPostExecute(XtomNetWorker w, XtomNetTask t) {
				answered.add(t.getId());
			}

			public void onExecuteSuccess(XtomNetWorker w, XtomNetTask t, Object result) {
				outcome[0] = result;
			}

			public void onExecuteFailed(XtomNetWorker w, XtomNetTask t, int failedType) {
				outcome[0] = failedType;
			}
		});
		return worker;
	}

	private void run(String path) throws Exception {
		XtomNetWorker worker = worker();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("devicetype", "2");
		// parse hands the reply to an MResult whose own parse makes a SysInfo from each object it
		// is given.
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
		// Polls until either callback has written to outcome.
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
		assertEquals(ServiceConstant.STATUS_SUCCESS, result.getStatus());
		// The first object's root path must equal the path the server reports.
		assertEquals(server.getRootPath(), result.getObjects().get(0).getSys_root_path());
	}

	@Test
	public void unreachableServerIsAnHttpFailure() throws Exception {
		// Binding port 0 gets a free port, and closing it right away leaves nothing listening
		// there, so the request is refused.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		run("http://127.0.0.1:" + port + "/yyzj/webservice/system_service.php?action=get_init");
		// The test expects a failure type of -2 for a server that cannot be reached.
		assertEquals(-2, outcome[0]);
	}

	@Test
	public void aReplyThatIsNoJsonIsAParseFailure() throws Exception {
		// The reply from this path is not JSON, and the test expects failure type -3 for it.
		run(RequestInformation.BASEPATH.getUrlPath() + "AliWebPay/pay.php");
		assertEquals(-3, outcome[0]);
	}

	/** One worker runs its tasks one after another: they answer in the order given, a slow first one too. */
	@Test
	public void tasksAnswerInTheOrderGiven() throws Exception {
		XtomNetWorker worker = worker();
		for (int i = 0; i < 3; i++) {
			// Only task 0 sleeps, for 500 ms, inside parse; if tasks ran side by side, tasks 1 and
			// 2 would answer first and give [1, 2, 0].
			final long parsing = i == 0 ? 500 : 0;
			worker.executeTask(new XtomNetTask(i, RequestInformation.GET_INIT.getUrlPath(), new HashMap<String, String>()) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					try {
						Thread.sleep(parsing);
					} catch (InterruptedException e) {
					}
					return jsonObject;
				}
			});
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answered.size() == 3;
			}
		});
		// An ArrayList equals Arrays.asList element by element, so this checks both which tasks
		// answered and their order.
		assertEquals(Arrays.asList(0, 1, 2), answered);
	}
}
