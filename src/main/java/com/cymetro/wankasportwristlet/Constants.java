/*
 * Builds the server Config once, when the class loads, and derives the service URLs from it in
 * static initialisers. The source is the saved preference if it parses and DEFAULT_CONFIG
 * otherwise. The static getters read that same Config instance, and QueryHostTask resolves its
 * host in the background. The class also holds shared mutable entities and a dp-to-pixel helper.
 */
package com.cymetro.wankasportwristlet;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.common.util.StorageUtils;
import com.cymetro.wankasportwristlet.entity.GoalEntity;

import java.io.File;
import java.net.InetAddress;

/**
 * The server setting and shared constants. The server comes from the preference
 * R.string.pref_key_custom_service (edited in DebugActivity), read once per process; empty or bad
 * text means the default server, DEFAULT_CONFIG.
 */
public class Constants {
    private static final String TAG = "Constants";

    /**
     * Parsed by Config exactly like user text and without any fallback, so it has to stay in the
     * "host:hessianPort:xmppPort/dir" form.
     */
    public static final String DEFAULT_CONFIG = "sport.example:8080:5222/SportsService";

    public static final String WX_APP_ID = "wx_app_id";
    public static final String WX_APP_SECRET = "wx_app_secret";

    public static final String ACTION_FINISH_ELECTRONIC_SCALE_ACTIVITY =
            "com.cymetro.wankasportwristlet.ACTION_FINISH_ELECTRONIC_SCALE_ACTIVITY";
    /** The manifest's signature permission that the logout receivers ask of a broadcast's sender. */
    public static final String PERMISSION_APP_BROADCAST = "com.cymetro.wankasportwristlet.permission.APP_BROADCAST";

    /**
     * Static fields initialise in the order they are written, so this must stay above the service
     * URLs that read it; placed below them, it would still be null when they are built.
     */
    private static final Config sConfig = readConfig();

    /** Hessian BasicAPI services: http://host:port/dir/userService, fileService, rserService. */
    public static final String userService = sConfig.getServiceBase() + "/userService";
    public static final String fileService = sConfig.getServiceBase() + "/fileService";
    public static final String rserService = sConfig.getServiceBase() + "/rserService";
    /** Icons are fetched as iconsUrl + the icon name that the server gives. */
    public static final String iconsUrl = sConfig.getServiceBase() + "/icons/";
    /** Local folder of images made by the app. */
    public static final String image_path =
            new File(StorageUtils.getDir(false, true), "image").getAbsolutePath();

    /**
     * Public mutable statics shared across the app; they start as fresh default objects for each
     * process.
     */
    public static GoalEntity goalEntity = new GoalEntity();
    public static LoginerEntity loginerEntity = new LoginerEntity();

    /**
     * A server: text "host:hessianPort:xmppPort/dir", e.g. "127.0.0.1:8080:5222/SportsService".
     */
    public static class Config {
        private final String host;
        private final int hessianPort;
        private final int xmppPort;
        private final String dir;

        /** @throws IllegalArgumentException when text is not "host:hessianPort:xmppPort/dir" */
        public Config(String text) {
            String[] hostDir = text.trim().split("/", 2);
            // split drops trailing empty parts, so "h:8080:/d" yields only two parts and is
            // rejected, while ":8080:5222/d" fails the empty-host check.
            String[] parts = hostDir[0].split(":");
            if (hostDir.length != 2 || parts.length != 3 || parts[0].isEmpty()
                    || hostDir[1].isEmpty() || hostDir[1].contains("/")) {
                throw new IllegalArgumentException("not host:hessianPort:xmppPort/dir: " + text);
            }
            host = parts[0];
            hessianPort = port(parts[1]);
            xmppPort = port(parts[2]);
            dir = hostDir[1];
        }

        private static int port(String text) {
            // A non-numeric port throws NumberFormatException, which is itself an
            // IllegalArgumentException, as the constructor documents.
            int port = Integer.parseInt(text);
            if (port < 1 || port > 65535) {
                throw new IllegalArgumentException("bad port " + text);
            }
            return port;
        }

        public String getConfigHost() {
            return host;
        }

        /**
         * The xmpp port is not part of this URL; only host, Hessian port and dir are.
         */
        String getServiceBase() {
            return "http://" + host + ":" + hessianPort + "/" + dir;
        }

        @Override
        public String toString() {
            // Gives back text in the same form the constructor accepts, so a Config can be saved
            // and read again.
            return host + ":" + hessianPort + ":" + xmppPort + "/" + dir;
        }

        public String toDetailString() {
            return "host: " + host + "\nhessian port: " + hessianPort + "\nxmpp port: " + xmppPort
                    + "\nservice dir: " + dir + "\nuser service: " + getServiceBase() + "/userService";
        }
    }

    /** The logged-in user's band password; empty leaves it unchanged on the server. */
    public static class LoginerEntity {
        private String btpwd = "";

        public String getBtpwd() {
            return btpwd;
        }
    }

    /** Looks up the default server's address in the background and logs it. */
    public static class QueryHostTask extends MyAsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Resolves the current server's host, which may be the custom one, through DNS on
                // a pool thread; any failure, such as no network or an unknown name, becomes null.
                return InetAddress.getByName(getHost()).getHostAddress();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String address) {
            if (address == null) {
                Log.w(TAG, "cannot resolve " + getHost());
            } else {
                Log.i(TAG, getHost() + " is " + address);
            }
        }
    }

    private static Config readConfig() {
        // Runs while the class initialises, so the App instance must already exist when Constants
        // is first touched.
        Context context = App.getInstance();
        String text = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_custom_service), null);
        // isEmpty covers both a missing preference (null) and empty text, and both fall through to
        // the default.
        if (!TextUtils.isEmpty(text)) {
            try {
                return new Config(text);
            } catch (Exception e) {
                Log.w(TAG, "bad server setting, using the default: " + text);
            }
        }
        return new Config(DEFAULT_CONFIG);
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static String getHost() {
        return sConfig.host;
    }

    public static int getHessianPort() {
        return sConfig.hessianPort;
    }

    public static int getXMPPort() {
        return sConfig.xmppPort;
    }

    public static String getSportsServiceDir() {
        return sConfig.dir;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
