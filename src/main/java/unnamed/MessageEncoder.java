/*
 * Encodes each outgoing Message by serializing its toXml document through XmlCodec and writing the
 * bytes as one buffer; objects written must implement Message, or the cast throws
 * ClassCastException.
 */
package unnamed;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public final class MessageEncoder implements ProtocolEncoder {

    public final void dispose(final IoSession session) {
    }

    public final void encode(final IoSession session, final Object msg, final ProtocolEncoderOutput output) {
        final Message message = (Message) msg;
        // The true flag ends the frame with a zero byte.
        final byte[] bytes = XmlCodec.toBytes(message.toXml(), true);
        output.write(IoBuffer.wrap(bytes));
    }

}
