/*
 * Opens one MINA socket connection to the given host and port, with a codec filter from
 * MessageDecoderImpl and the given handler receiving its events. send writes messages on the
 * session that connect stores, so connect must succeed before the first send.
 */
package unnamed;

import java.net.InetSocketAddress;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * The robot's connection to the live-help server.
 */
public final class Connection {

    private final String host;

    private final int port;

    private IoSession session = null;

    public Connection(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    public final void connect(final MessageHandler handler) {
        final NioSocketConnector connector = new NioSocketConnector();
        // The codec filter turns incoming bytes into Message objects before the handler sees them,
        // and turns written messages into bytes.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageDecoderImpl()));
        connector.setHandler(handler);
        final ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
        // Blocks until the attempt succeeds or fails, so connect returns only with a session or by
        // throwing.
        future.awaitUninterruptibly();
        // Throws when the connection failed.
        session = future.getSession();
    }

    public final void send(final Message message) {
        // Before a successful connect the session is still null, so this throws
        // NullPointerException.
        session.write(message);
    }
}
