/*
 * Reads one chat record in two stages. First it copies the JSON keys into string fields; a
 * JSONException there becomes a DataParseException. Then it parses the stanza string as XML with
 * dom4j, taking the text of the root's body child and the values of the property entries named
 * xtomavatar and xtomclienttype under properties. An XML parse failure is only printed, leaving
 * those three fields null while the JSON fields keep their values.
 */
package net.belrirel.model.entity;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ChatRecordInfo extends XtomObject {
	private String id, fromjid, tojid, stanza, regdate, xtompacktype,
			xtompackid, xtompackcount, xtompackseq, packdetail_id;
	private String body,xtomavatar,xtomclienttype;
	public ChatRecordInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				this.id = get(jsonObject, "id");
				this.fromjid = get(jsonObject, "fromjid");
				this.tojid = get(jsonObject, "tojid");
				this.stanza = get(jsonObject, "stanza");
				this.regdate = get(jsonObject, "regdate");
				this.xtompacktype = get(jsonObject, "xtompacktype");
				this.xtompackid = get(jsonObject, "xtompackid");
				this.xtompackcount = get(jsonObject, "xtompackcount");
				this.xtompackseq = get(jsonObject, "xtompackseq");
				this.packdetail_id = get(jsonObject, "packdetail_id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
		// Runs whether or not a JSON object was given.
		log_i("stanza="+stanza);
		try {
			SAXReader reader = new SAXReader();
			// external entities in the stanza are never resolved
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = reader.read(new StringReader(stanza));  
			Element rootElement = document.getRootElement();
			// dom4j's elementText gives null when there is no body child, so body stays null
			// rather than empty.
			body = rootElement.elementText("body");
			Element properties = rootElement.element("properties");
			for (@SuppressWarnings("unchecked")
			Iterator<Element> iter = properties.elementIterator("property"); iter.hasNext();) {
				Element propertyElement = iter.next();
				String name = propertyElement.elementText("name");
				// Calling equals on the constant means a property without a name child is skipped
				// instead of failing; if a name repeats, the later value wins.
				if("xtomavatar".equals(name)){
					xtomavatar = propertyElement.elementText("value");
				}
				if("xtomclienttype".equals(name)){
					xtomclienttype = propertyElement.elementText("value");
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Includes the raw stanza and the three values taken from the XML.
	 */
	@Override
	public String toString() {
		return "ChatRecordInfo [id=" + id + ", fromjid=" + fromjid + ", tojid="
				+ tojid + ", stanza=" + stanza + ", regdate=" + regdate
				+ ", xtompacktype=" + xtompacktype + ", xtompackid="
				+ xtompackid + ", xtompackcount=" + xtompackcount
				+ ", xtompackseq=" + xtompackseq + ", packdetail_id="
				+ packdetail_id + ", body=" + body + ", xtomavatar="
				+ xtomavatar + ", xtomclienttype=" + xtomclienttype + "]";
	}
	public String getPackdetail_id() {
		return packdetail_id;
	}
	public String getId() {
		return id;
	}
	public String getFromjid() {
		return fromjid;
	}
	public String getTojid() {
		return tojid;
	}
	public String getStanza() {
		return stanza;
	}
	public String getRegdate() {
		return regdate;
	}
	public String getXtompacktype() {
		return xtompacktype;
	}
	public String getXtompackid() {
		return xtompackid;
	}
	public String getXtompackcount() {
		return xtompackcount;
	}
	public String getXtompackseq() {
		return xtompackseq;
	}
	public String getBody() {
		return body;
	}
	public String getXtomavatar() {
		return xtomavatar;
	}
	public String getXtomclienttype() {
		return xtomclienttype;
	}
	
}
