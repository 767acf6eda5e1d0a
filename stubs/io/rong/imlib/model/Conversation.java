/*
 * Stand-in for the RongCloud IM client library (not served): the kinds of conversation a message
 * belongs to.
 */
package io.rong.imlib.model;

/**
 * The library's ConversationType also has kinds this stub lacks, such as DISCUSSION and CHATROOM.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM
    }
}
