/*
 * Smack IQ provider that returns a new XtomPingIQ without reading anything from the parser.
 */
package net.belrirel.chat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class XtomPingIQProvider implements IQProvider {
	public XtomPingIQProvider() {
		super();
	}

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new XtomPingIQ();
	}
}
