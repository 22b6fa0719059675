// Stand-in for the QQ SDK (com.tencent.tauth.UiError): an error of a QQ sign-in.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
