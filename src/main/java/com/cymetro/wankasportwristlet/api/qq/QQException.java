/*
 * Exception for QQ health calls that adds a fallback message lookup on top of HttpException.
 */
package com.cymetro.wankasportwristlet.api.qq;

import android.text.TextUtils;

import com.cymetro.wankasportwristlet.api.base.HttpException;

public class QQException extends HttpException {

    public QQException(int code_server, String msg) {
        super(code_server, msg);
    }

    public QQException(Throwable e, int code) {
        super(e, code);
    }

    @Override
    protected String obtainMsg() {
        String msg = super.obtainMsg();

        // When the base class produces no message, parseCode is asked again with the "code_qq"
        // key.
        if (TextUtils.isEmpty(msg)) {
            msg = parseCode("code_qq");
        }
        return msg;
    }
}
