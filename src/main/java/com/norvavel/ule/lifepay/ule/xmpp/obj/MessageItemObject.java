package com.norvavel.ule.lifepay.ule.xmpp.obj;

/**
 * A row of the chat list; the rows are the ChatMessages of one conversation.
 */
public interface MessageItemObject {
}
