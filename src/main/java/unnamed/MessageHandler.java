/*
 * Relays MINA events to the SessionListener objects in the order they were added: each opened
 * session goes to handle, and each decoded message goes to onMessage.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

/**
 * Hands each opened session and each decoded message to the listeners.
 */
public final class MessageHandler extends IoHandlerAdapter {

    private final List listeners = new ArrayList();

    public final void addListener(final SessionListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void sessionOpened(final IoSession session) {
        for (Iterator it = listeners.iterator(); it.hasNext(); ) {
            ((SessionListener) it.next()).handle(session);
        }
    }

    @Override
    public final void messageReceived(final IoSession session, final Object message) {
        for (Iterator it = listeners.iterator(); it.hasNext(); ) {
            ((SessionListener) it.next()).onMessage((Message) message);
        }
    }

}
