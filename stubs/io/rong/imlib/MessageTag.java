/*
 * Stand-in for the RongCloud IM client library (not served): names a message type on the wire.
 * RongIMClient.registerMessageType reads it at run time, so it is kept at RUNTIME.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();
}
