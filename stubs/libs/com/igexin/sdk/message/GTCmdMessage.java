/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message.GTCmdMessage): the result of a command
 * sent to the push service. The app reads none of its members, so it has none. Serializable, so it
 * can travel in an Intent extra to a GTIntentService.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
