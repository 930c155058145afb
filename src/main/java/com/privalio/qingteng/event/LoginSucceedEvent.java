/*
 * Serializable class with no fields; its type alone is the message.
 */
package com.privalio.qingteng.event;

import java.io.Serializable;

public class LoginSucceedEvent implements Serializable {
}
