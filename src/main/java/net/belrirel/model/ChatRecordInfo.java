/*
 * Builds a chat record from one JSON row, then reads the XML stanza it carries to pull out the
 * message body and two named properties. The constructor copies the plain string fields first and
 * parses stanza with dom4j afterwards, so body, xtomavatar and xtomclienttype all depend on that
 * earlier copy having filled stanza. Only the constructor writes fields; every other method reads
 * them back.
 */
package net.belrirel.model;

import java.io.StringReader;
import java.util.Collections;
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

/**
 * 聊天记录信息实体
 * 
 * 
 */
public class ChatRecordInfo extends XtomObject{

	//ID
	private String id;
	//FROMJID
	private String fromjid;
	//TOJID
	private String tojid;
	//STANZA
	private String stanza;
	//REGDATE
	private String regdate;
	//PACKET TYPE
	private String xtompacktype;
	//PACKET ID 
	private String xtompackid;
	//PACKET总数
	private String xtompackcount;
	//PACKET序号
	private String xtompackseq;
	//消息内容
	private String body;
	//头像URL
	private String xtomavatar;
	//用户类型
	private String xtomclienttype;
	
	/**
	 * 构造方法
	 * 
	 * @throws DataParseException 
	 */
	public ChatRecordInfo(JSONObject res) throws DataParseException {
		// A null object skips the copy and leaves every JSON-backed field null, but the stanza
		// step below still runs.
		if(res != null){
			try {
				id = get(res,"id");
				fromjid = get(res,"fromjid");
				// The target field is read from the key "jid", not "tojid".
				tojid = get(res,"jid");
				stanza = get(res,"stanza");
				regdate= get(res,"regdate");
				xtompacktype= get(res,"xtompacktype");
				xtompackid= get(res,"xtompackid");
				xtompackcount= get(res,"xtompackcount");
				xtompackseq= get(res,"xtompackseq");
			} catch (JSONException e) {
				// A failed lookup is rethrown as DataParseException, so construction stops and no
				// object reaches the caller.
				throw new DataParseException(e);
			}
		}
		//stanza解析
		log_i("stanza="+stanza);
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// Each external entity the stanza refers to resolves to an empty reader, so
				// nothing is read from its system ID and it expands to no text.
				return new InputSource(new StringReader(""));
			}
		});
        Document document=null;;
		try {
			// Only a DocumentException is caught here; a stanza without a properties element leaves
			// xtomavatar and xtomclienttype null.
			document = reader.read(new StringReader(stanza));
			 Element root=document.getRootElement();
			 // elementText returns null when the root has no body child, so body stays null in
			 // that case.
			 body = root.elementText("body") ;
			 Element xtomAvatar = null;
			 Element xtomClienttype = null;
			Element propertyElm= root.element("properties") ;
			// A missing properties element becomes an empty iterator, so the loop below runs zero
			// times instead of needing a separate null check.
			Iterator iter = propertyElm == null ? Collections.emptyList().iterator() : propertyElm.elementIterator("property");
			while (iter.hasNext()) {
					Element pro = (Element) iter.next();
					String name = pro.elementText("name") ;
					// Matching uses the text of each property's name child, and a later match
					// overwrites an earlier one. Example: two xtomavatar properties with values a
					// and b leave xtomavatar as b.
					if("xtomavatar".equals(name)){
						xtomAvatar = pro;
						xtomavatar = xtomAvatar.elementText("value");
					}
					// This is a separate if rather than an else-if, but the two names differ, so
					// at most one branch matches a given property.
					if("xtomclienttype".equals(name)){
						xtomClienttype = pro;
						xtomclienttype = xtomClienttype.elementText("value");
					}
			}
			 
		} catch (DocumentException e) {
			// A malformed stanza is only printed, and the object is still built, with body and
			// both properties left null.
			e.printStackTrace();
		} ;
	}
	
	/**
	 * Leaves out body, xtomavatar and xtomclienttype, so the output shows the raw stanza but not
	 * the values parsed from it.
	 */
	public String toString(){
		return "ChatRecordInfo [id=" + id + ",fromjid=" + fromjid + ",tojid=" + tojid +
				",stanza=" + stanza + ",regdate=" + regdate + ",xtompacktype=" + xtompacktype +
				",xtompackid=" + xtompackid + ",xtompackcount=" + xtompackcount + ",xtompackseq=" + xtompackseq + "]";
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
