/*
 * Stand-in for the app's own servers: starts the Hessian/HTTP and the XMPP stand-ins together on 127.0.0.1
 * and prints the server setting (DebugActivity's preference) that points the app at them.
 */
package standin;

public class StandIns {

    /** Starts both servers once; returns the server setting "127.0.0.1:hessianPort:xmppPort/SportsService". */
    public static String start() throws java.io.IOException {
        return "127.0.0.1:" + HessianStandIn.start() + ":" + XmppStandIn.start() + "/SportsService";
    }

    public static void main(String[] args) throws Exception {
        System.out.println("server setting: " + start());
        Thread.currentThread().join();
    }
}
