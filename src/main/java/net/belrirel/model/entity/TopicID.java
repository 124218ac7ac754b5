/*
 * Wraps the single topic_id value of a JSON response, reading it through the inherited get helper,
 * logging toString and exposing it as a string.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 该类里面只有一个话题id。
 <pre>
 {"topic_id":"28"}
 </pre>
 */
public class TopicID extends XtomObject {

	private String topic_id;

	public TopicID(JSONObject object) throws DataParseException {
		if (null != object) {
			try {
				topic_id = get(object, "topic_id");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getTopic_id() {
		return topic_id;
	}

	@Override
	public String toString() {
		return "MTopicID [topic_id=" + topic_id + "]";
	}

}
