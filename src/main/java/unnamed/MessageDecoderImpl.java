/*
 * Builds a new MessageEncoder or MessageDecoder on each call and ignores the session. The decoder
 * is given this factory.
 */
package unnamed;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.common.IoSession;

/**
 * Codec factory for the live-help frames.
 */
public final class MessageDecoderImpl implements ProtocolCodecFactory {

    public final ProtocolEncoder getEncoder(final IoSession session) {
        return new MessageEncoder();
    }

    public final ProtocolDecoder getDecoder(final IoSession session) {
        return new MessageDecoder(this);
    }
}
