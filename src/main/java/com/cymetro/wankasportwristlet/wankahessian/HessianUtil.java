/*
 * Builds the two Hessian service proxies behind the remote calls, creating each at most once and
 * sharing it afterwards. The URLs are fixed when the class loads, from the host, port and
 * directory in Constants. Both getters are synchronized so two threads cannot create a proxy at
 * the same time; when the URL is malformed the getter returns null and tries again on the next
 * call.
 */
package com.cymetro.wankasportwristlet.wankahessian;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cymetro.wankasportwristlet.Constants;

import java.net.MalformedURLException;

public class HessianUtil {

    public static final String userServiceURL = "http://" + Constants.getHost() + ":" + Constants.getHessianPort() + "/" + Constants.getSportsServiceDir()
            + "/spsservice/uservice";

    public static final String recordServiceURL = "http://" + Constants.getHost() + ":" + Constants.getHessianPort() + "/" + Constants.getSportsServiceDir()
            + "/spsservice/rservice";

    private static UService uservice;
    private static RService rservice;
    private static HessianProxyFactory factory = new HessianProxyFactory();

    public synchronized static UService getUService() {
        if (uservice == null) {
            try {
                uservice = (UService) factory.create(UService.class, userServiceURL, UService.class.getClassLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return uservice;
    }

    public synchronized static RService getRService() {
        if (rservice == null) {
            try {
                rservice = (RService) factory.create(RService.class, recordServiceURL, RService.class.getClassLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return rservice;
    }

}
