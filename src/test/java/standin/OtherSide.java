package standin;

/**
 * What the other user's phone asks of the XMPP stand-in, run straight on the server's own handling
 * (XmppCustomIqs): the custom IQ of that namespace with these children, as its sender; returns the reply's children.
 */
public class OtherSide {

    public static String iq(BackendState.User sender, String namespace, String... childNamesAndTexts) {
        XmppStandIn.El query = new XmppStandIn.El();
        query.name = "query";
        query.ns = namespace;
        for (int i = 0; i < childNamesAndTexts.length; i += 2) {
            XmppStandIn.El kid = new XmppStandIn.El();
            kid.name = childNamesAndTexts[i];
            kid.text.append(childNamesAndTexts[i + 1]);
            query.kids.add(kid);
        }
        return new XmppCustomIqs().handle(sender, namespace, query, "set");
    }
}
