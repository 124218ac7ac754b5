/*
 * Holds an audio id and its URL string as read from one JSON object.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class VoiceInfo extends XtomObject{
	private String audio_id;
	private String audiourl;
	/**
	 * A null object leaves both fields null. Any exception while reading a key is wrapped in
	 * DataParseException.
	 */
	public VoiceInfo(JSONObject jsonObject)throws DataParseException {
		if (jsonObject!=null) {
			try {
				this.audio_id=get(jsonObject, "audio_id");
				this.audiourl=get(jsonObject, "audiourl");
			} catch (Exception e) {
				throw new DataParseException(e);
				}
		   }
		}
	public String getAudio_id() {
		return audio_id;
	}
	public String getAudiourl() {
		return audiourl;
	}
	@Override
	public String toString() {
		return "VoiceInfo [audio_id=" + audio_id + ", audiourl=" + audiourl
				+ "]";
	}
	
}
