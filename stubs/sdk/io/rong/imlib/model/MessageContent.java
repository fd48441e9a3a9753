// Stand-in for the IM SDK (the service can't be had here): base of every message body.
package io.rong.imlib.model;

public abstract class MessageContent {
}
