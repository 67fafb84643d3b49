package com.telterio.share.qqsharesdk;

import com.tencent.tauth.IUiListener;

/**
 * QQ sign-in helper. The sign-in screen keeps a field of this type and hands its listener to the
 * QQ SDK's result; no QQ sign-in is offered.
 */
public class QQLogin {
    public IUiListener loginListener;
}
