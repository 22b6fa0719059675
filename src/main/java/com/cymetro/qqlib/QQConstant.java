package com.cymetro.qqlib;

public class QQConstant {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
}
