// Stand-in for the easemob (环信) SDK's com.easemob.chat.MessageBody: base of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
