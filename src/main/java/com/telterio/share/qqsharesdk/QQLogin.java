package com.telterio.share.qqsharesdk;

/**
 * QQ sign-in helper. The sign-in screen keeps a field of this type; no QQ sign-in is offered.
 */
public class QQLogin {
}
