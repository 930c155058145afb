/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.share.QQShare): the app only declares
 * a field of this type and never uses it, so the class has no members.
 */
package com.tencent.connect.share;

public class QQShare {
}
