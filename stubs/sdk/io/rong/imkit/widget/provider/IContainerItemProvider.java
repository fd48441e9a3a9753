// Stand-in for the IM SDK (the service can't be had here): the type custom message templates extend.
package io.rong.imkit.widget.provider;

import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
    }
}
