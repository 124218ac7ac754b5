// Stand-in for the app's XMPP chat server (sys_chat_ip, sys_chat_port): Apache Vysper embedded on
// 127.0.0.1, domain 127.0.0.1, without TLS; its accounts are the stand-in's users (mobile and password).
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.Renderer;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import backend.Store.Row;

class ChatServer implements UserAuthorization, AccountManagement {

	private final BackendServer srv;
	private XMPPServer xmpp;
	private NioSocketAcceptor acceptor;

	ChatServer(BackendServer srv) {
		this.srv = srv;
	}

	/** Starts on a free port of 127.0.0.1 and returns the port. */
	int start() throws IOException {
		OpenStorageProviderRegistry reg = new OpenStorageProviderRegistry();
		reg.add(this);
		reg.add(new MemoryRosterManager());
		xmpp = new XMPPServer("127.0.0.1");
		xmpp.setStorageProviderRegistry(reg);
		// Vysper wants a key store: an empty one (no certificate, so no TLS)
		xmpp.setTLSCertificateInfo((InputStream) null, "");
		// Vysper's TCPEndpoint binds every address: this one binds the loopback only
		xmpp.addEndpoint(new Endpoint() {
			private ServerRuntimeContext context;

			public void setServerRuntimeContext(ServerRuntimeContext context) {
				this.context = context;
			}

			public void start() throws IOException {
				acceptor = new NioSocketAcceptor();
				acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
				XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
					// no TLS: a stream starts as if encrypted, so SASL is offered at once
					@Override
					public void sessionCreated(IoSession session) throws Exception {
						super.sessionCreated(session);
						((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
					}

					// Vysper hands each stanza to a pool of threads, so an answer could be written while the stream header
					// before it did not yet count as written, and go out with an XML prolog of its own (the client's parser
					// then fails): the I/O thread handles a session's stanzas, one after another
					private final ProtocolWorker worker = new ProtocolWorker();

					@Override
					public void messageReceived(IoSession session, Object message) throws Exception {
						if (message instanceof Stanza) {
							SessionContext c = (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION);
							keep(c, (Stanza) message);
							worker.processStanza(context, c, (Stanza) message, (SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
						} else
							super.messageReceived(session, message);
					}
				};
				handler.setServerRuntimeContext(context);
				acceptor.setHandler(handler);
				acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
			}

			public void stop() {
				acceptor.dispose();
			}
		});
		try {
			xmpp.start();
		} catch (Exception e) {
			throw new IOException(e);
		}
		return acceptor.getLocalAddress().getPort();
	}

	void stop() {
		if (xmpp != null) {
			xmpp.stop();
			xmpp = null;
		}
	}

	/** Pushes a system notice (body: two digits of systype, then the text) from xtomchatadmin to a user who is online. */
	void notice(String userId, String systype, String text) {
		Row u = srv.store.get("users", userId);
		if (xmpp == null || u == null)
			return;
		Entity to = EntityImpl.parseUnchecked(u.s("mobile") + "@127.0.0.1");
		try {
			xmpp.getServerRuntimeContext().getStanzaRelay().relay(to, StanzaBuilder.createMessageStanza(EntityImpl.parseUnchecked(
					"xtomchatadmin@127.0.0.1"), to, MessageStanzaType.CHAT, null, systype + text).build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
		} catch (DeliveryException e) {
		}
	}

	/** Keeps a chat message of a service (one with the property packdetail_id) for that service's records (get_chat_list). */
	private void keep(SessionContext session, Stanza s) {
		List<XMLElement> props = s.getInnerElementsNamed("properties");
		if (!"message".equals(s.getName()) || props == null || props.isEmpty())
			return;
		String[] kv = { "fromjid", session.getInitiatingEntity().getNode(), "tojid", s.getTo() == null ? "" : s.getTo().getNode(), "stanza",
				new Renderer(s).getComplete(), "regdate", Store.now(), "xtompacktype", "", "xtompackid", "", "xtompackcount", "", "xtompackseq",
				"", "packdetail_id", "" };
		for (XMLElement p : props.get(0).getInnerElementsNamed("property"))
			for (int i = 8; i < kv.length; i += 2)
				if (kv[i].equals(text(p, "name")))
					kv[i + 1] = text(p, "value");
		if (kv[kv.length - 1].length() > 0)
			synchronized (srv) {
				srv.store.add("chats", kv);
			}
	}

	private static String text(XMLElement e, String child) {
		List<XMLElement> l = e.getInnerElementsNamed(child);
		XMLText t = l == null || l.isEmpty() ? null : l.get(0).getInnerText();
		return t == null ? "" : t.getText();
	}

	/** The user whose mobile is the JID's node. */
	private Row user(String jid) {
		String node = jid == null ? "" : jid.split("@")[0];
		synchronized (srv) {
			return node.length() == 0 ? null : srv.store.one("users", "mobile", node);
		}
	}

	public boolean verifyCredentials(Entity jid, String password, Object credentials) {
		return verifyCredentials(jid.getFullQualifiedName(), password, credentials);
	}

	public boolean verifyCredentials(String username, String password, Object credentials) {
		Row u = user(username);
		return u != null && u.is("password", password);
	}

	public boolean verifyAccountExists(Entity jid) {
		return user(jid.getNode()) != null;
	}

	public void addUser(Entity jid, String password) throws AccountCreationException {
		throw new AccountCreationException("accounts are the users of the backend");
	}

	public void changePassword(Entity jid, String password) throws AccountCreationException {
		throw new AccountCreationException("accounts are the users of the backend");
	}
}
