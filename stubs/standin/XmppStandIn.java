/*
 * Stand-in for the app's own XMPP server (XMPP.md), for Smack 4.0.7 clients on 127.0.0.1: stream and
 * features, SASL PLAIN without STARTTLS, resource bind, session, an empty roster, ping, disco#info,
 * presence, the custom IQs (XmppCustomIqs), chat messages to <groupId>@gpchat.<host> fanned out to the
 * circle's or activity's other members, and the pushes of XMPP.md section 5. Users come from BackendState.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accepts each loopback connection on its own daemon thread running a Session, which reads the
 * stream with a pull parser, turns each top-level stanza into an El and dispatches it by name,
 * ignoring everything but auth until a login succeeds. Binding registers the session in the shared
 * online map, and a later bind for the same user replaces it and ends the older session. send
 * writes to the bound session, or else queues the message with a delay stamp in the offline map.
 * That queue is emptied only when the user sends presence with neither type nor to. Group messages
 * are fanned out through the member lists from XmppCustomIqs.
 */
public class XmppStandIn {

    public static final String RESOURCE = "SportWirstlet";
    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";

    private static XmppStandIn instance;

    private final ServerSocket server;
    private final BackendState state = BackendState.get();
    private final XmppCustomIqs iqs = new XmppCustomIqs();
    /** userId -> its bound session */
    private final Map<String, Session> online = new LinkedHashMap<String, Session>();
    /** userId -> messages kept while the user is offline, with their delay stamp */
    private final Map<String, List<String>> offline = new LinkedHashMap<String, List<String>>();
    private final AtomicInteger ids = new AtomicInteger();
    /** The host the clients name in their stream header (Constants.getHost()). */
    private volatile String domain = "127.0.0.1";

    private XmppStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread("xmpp-standin") {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread session = new Thread(new Session(server.accept()), "xmpp-standin-session");
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        log("accept failed: " + e);
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the server once per JVM; returns its port. */
    public static synchronized int start() throws IOException {
        if (instance == null) {
            instance = new XmppStandIn();
            log("listening on 127.0.0.1:" + instance.server.getLocalPort());
        }
        return instance.server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("XMPP stand-in on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }

    /**
     * Sends a push (XMPP.md section 5) from one user to another; kept until the user comes online.
     * The Hessian stand-in may call it too.
     */
    public static void push(String toUserId, String fromUserId, JSONObject body) {
        if (instance != null) {
            instance.send(toUserId, fromUserId, null, null, body.toString());
        }
    }

    static void log(String line) {
        System.out.println("[xmpp-standin] " + line);
    }

    String jid(String userId) {
        return userId + "@" + domain;
    }

    /** A message to a user: written at once when online, else kept with a delay stamp. */
    void send(String toUserId, String fromUserId, String type, String id, String body) {
        String head = "<message from='" + esc(fromUserId == null ? domain : jid(fromUserId) + "/" + RESOURCE)
                + "' to='" + esc(jid(toUserId)) + "' id='" + esc(id == null ? "push" + ids.incrementAndGet() : id) + "'"
                + (type == null ? "" : " type='" + esc(type) + "'") + "><body>" + esc(body) + "</body>";
        Session session;
        synchronized (online) {
            session = online.get(toUserId);
            if (session == null) {
                SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
                List<String> queue = offline.get(toUserId);
                if (queue == null) {
                    queue = new ArrayList<String>();
                    offline.put(toUserId, queue);
                }
                queue.add(head + "<delay xmlns='urn:xmpp:delay' stamp='" + stamp.format(new Date()) + "'/></message>");
                return;
            }
        }
        session.write(head + "</message>");
    }

    /** Escapes text and single-quoted attribute values. */
    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    /** A stanza read from the stream: local names only, children and text. */
    static class El {
        String name;
        String ns;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<El> kids = new ArrayList<El>();
        final StringBuilder text = new StringBuilder();

        /** Reads the element the parser stands on, up to its end tag. */
        static El read(XmlPullParser p) throws Exception {
            El el = new El();
            el.name = p.getName();
            el.ns = p.getNamespace();
            for (int i = 0; i < p.getAttributeCount(); i++) {
                el.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
            }
            while (true) {
                int ev = p.next();
                if (ev == XmlPullParser.START_TAG) {
                    el.kids.add(read(p));
                } else if (ev == XmlPullParser.TEXT) {
                    el.text.append(p.getText());
                } else if (ev == XmlPullParser.END_TAG || ev == XmlPullParser.END_DOCUMENT) {
                    return el;
                }
            }
        }

        String attr(String name) {
            return attrs.get(name);
        }

        El child(String name) {
            for (El kid : kids) {
                if (kid.name.equals(name)) {
                    return kid;
                }
            }
            return null;
        }

        /** The text of the child of that local name, or null when there is none. */
        String childText(String name) {
            El kid = child(name);
            return kid == null ? null : kid.text.toString();
        }
    }

    /** One client connection. */
    class Session implements Runnable {
        private final Socket socket;
        private Writer out;
        private BackendState.User user;
        private boolean bound;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser p = factory.newPullParser();
                p.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                    if (ev == XmlPullParser.START_TAG && "stream".equals(p.getName())) {
                        openStream(p.getAttributeValue(null, "to"));
                    } else if (ev == XmlPullParser.START_TAG) {
                        El el = El.read(p);
                        try {
                            handle(el);
                        } catch (JSONException e) {
                            log("bad " + el.name + " from " + (user == null ? "?" : user.id) + ": " + e);
                        }
                    } else if (ev == XmlPullParser.END_TAG && "stream".equals(p.getName())) {
                        write("</stream:stream>");
                        break;
                    }
                }
            } catch (Exception e) {
                log("connection " + (user == null ? "" : user.id + " ") + "ended: " + e);
            } finally {
                close();
            }
        }

        synchronized void write(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (user != null) {
                synchronized (online) {
                    if (online.get(user.id) == this) {
                        online.remove(user.id);
                    }
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void openStream(String to) {
            if (to != null && to.length() > 0) {
                domain = to;
            }
            String features = user == null
                    ? "<mechanisms xmlns='" + SASL_NS + "'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
            write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' from='" + esc(domain) + "' id='s"
                    + ids.incrementAndGet() + "' version='1.0'><stream:features>" + features + "</stream:features>");
        }

        private void handle(El el) throws JSONException {
            if ("auth".equals(el.name)) {
                auth(el);
            } else if (user == null) {
                return;
            } else if ("iq".equals(el.name)) {
                iq(el);
            } else if ("presence".equals(el.name)) {
                if (el.attr("type") == null && el.attr("to") == null) {
                    List<String> queue;
                    synchronized (online) {
                        queue = offline.remove(user.id);
                    }
                    if (queue != null) {
                        for (String message : queue) {
                            write(message);
                        }
                    }
                }
            } else if ("message".equals(el.name)) {
                message(el);
            }
        }

        /** SASL PLAIN: "[authzid]\0login\0password"; the TCL login is {"email":..,"versionLog":"tcl"}. */
        private void auth(El el) {
            BackendState.User found = null;
            String login = null;
            try {
                String[] parts = new String(java.util.Base64.getDecoder().decode(el.text.toString().trim()), "UTF-8").split("\0", -1);
                login = parts[1];
                if (login.startsWith("{")) {
                    login = new JSONObject(login).optString("email");
                }
                found = state.findUser(login);
                if (found != null && !parts[2].equals(found.password)) {
                    found = null;
                }
            } catch (Exception e) {
                log("bad auth: " + e);
            }
            if (!"PLAIN".equals(el.attr("mechanism")) || found == null) {
                log("login refused: " + login);
                write("<failure xmlns='" + SASL_NS + "'><not-authorized/></failure>");
            } else {
                user = found;
                log("login " + login + " as " + user.id);
                write("<success xmlns='" + SASL_NS + "'/>");
            }
        }

        private void iq(El iq) throws JSONException {
            String type = iq.attr("type");
            if (!"get".equals(type) && !"set".equals(type)) {
                return;
            }
            El q = iq.kids.isEmpty() ? null : iq.kids.get(0);
            String ns = q == null || q.ns == null ? "" : q.ns;
            String reply = null;
            if ("bind".equals(q == null ? null : q.name)) {
                bind();
                reply = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid(user.id) + "/" + RESOURCE) + "</jid></bind>";
            } else if (ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("urn:xmpp:ping")) {
                reply = "";
            } else if (ns.equals("jabber:iq:roster")) {
                reply = "<query xmlns='jabber:iq:roster'/>";
            } else if (ns.equals("http://jabber.org/protocol/disco#info")) {
                reply = "<query xmlns='" + ns + "'><identity category='server' type='im'/>"
                        + "<feature var='" + ns + "'/><feature var='urn:xmpp:ping'/></query>";
            } else if (ns.startsWith("com.lvtech.")) {
                log(user.id + " iq " + ns);
                reply = "<query xmlns='" + esc(ns) + "'>" + iqs.handle(user, ns, q, type) + "</query>";
            }
            String head = "<iq id='" + esc(iq.attr("id")) + "' to='" + esc(jid(user.id) + "/" + RESOURCE) + "' from='" + esc(domain) + "'";
            if (reply != null) {
                write(head + " type='result'>" + reply + "</iq>");
            } else {
                write(head + " type='error'><error type='cancel'><service-unavailable "
                        + "xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        /** The same user logged in again: the older session gets a conflict stream error. */
        private void bind() {
            Session old;
            synchronized (online) {
                old = online.put(user.id, this);
                bound = true;
            }
            if (old != null && old != this) {
                old.write("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                old.close();
            }
        }

        /** Chat (type 40) and activity posts (type 17) to <groupId>@gpchat.<host>; other users directly. */
        private void message(El el) throws JSONException {
            String to = el.attr("to");
            String body = el.childText("body");
            if (to == null || body == null || !bound) {
                return;
            }
            String local = to.split("@")[0];
            if (!to.contains("@gpchat.")) {
                synchronized (state) {
                    if (!state.users.containsKey(local)) {
                        return;
                    }
                }
                send(local, user.id, el.attr("type"), el.attr("id"), body);
                return;
            }
            JSONObject json = new JSONObject(body);
            if (!json.has("username")) {
                json.put("username", user.id);
            }
            List<String> members = iqs.membersOf(local, json.optInt("destType", 1));
            if (members == null || !members.contains(user.id)) {
                log(user.id + " not a member of " + local);
                write("<message type='error' id='" + esc(el.attr("id")) + "' from='" + esc(to) + "'><body>" + esc(body)
                        + "</body><error type='cancel'><not-allowed xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></message>");
                return;
            }
            log(user.id + " message " + json.optInt("type") + " to " + local + ", " + (members.size() - 1) + " members");
            for (String member : members) {
                if (!member.equals(user.id)) {
                    send(member, user.id, el.attr("type"), el.attr("id"), json.toString());
                }
            }
        }
    }
}
