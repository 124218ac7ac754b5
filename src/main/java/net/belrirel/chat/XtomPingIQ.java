/*
 * An IQ whose only child element is an empty ping element in the urn:xmpp:ping namespace.
 */
package net.belrirel.chat;

import org.jivesoftware.smack.packet.IQ;

/**
 * 心跳包(XEP-0199 ping)
 */
public class XtomPingIQ extends IQ {

	public XtomPingIQ() {
		super();
	}

	@Override
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
