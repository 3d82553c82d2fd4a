/*
 * Splits the byte stream of a MINA session into zero-terminated frames, parses each as XML and
 * emits a message object chosen by the root element name. Bytes of an unfinished frame live in a
 * DecodeBuffer stored as a session attribute, so a frame may span any number of decode calls;
 * dispose removes it. finishDecode does nothing, so bytes left without a closing zero when the
 * session ends are never emitted.
 */
package unnamed;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.jdom.Document;

public class MessageDecoder implements ProtocolDecoder {

    /**
     * The attribute name is qualified by the class name so it does not clash with other session
     * attributes.
     */
    private static final String contextKey = MessageDecoder.class.getName()
            + ".context";

    private final MessageDecoderImpl handler;

    public MessageDecoder(final MessageDecoderImpl handler) {
        this.handler = handler;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.mina.filter.codec.ProtocolDecoder#decode(org.apache.mina.common.IoSession,
     *      org.apache.mina.common.IoBuffer,
     *      org.apache.mina.filter.codec.ProtocolDecoderOutput)
     */
    public void decode(final IoSession session, final IoBuffer in,
            final ProtocolDecoderOutput out) {
        DecodeBuffer buf = (DecodeBuffer) session.getAttribute(contextKey);
        if (buf == null) {
            buf = new DecodeBuffer(this);
            session.setAttribute(contextKey, buf);
        }

        // startPos marks the first byte of the current frame within in; for example with in
        // holding <BI/>, a zero, then <T, the zero is read at index 5, bytes 0 to 4 finish the
        // frame, startPos becomes 6 and the two bytes <T are kept for the next call.
        int trailCount = buf.getTrailingBytes();
        int startPos = in.position();
        final int limit = in.limit();
        while (in.hasRemaining()) {
            final byte b = in.get();
            boolean match = false;
            // a zero byte ends a frame
            switch (b) {
            case 0:
                match = true;
                break;
            default:
                trailCount = 0;
            }

            if (match) {
                int oldPos = in.position();
                // Limiting to oldPos - 1 leaves the zero byte out of the frame; limit and position
                // are restored afterwards so scanning resumes right after it.
                in.limit(oldPos - 1);
                in.position(startPos);
                buf.append(in);
                in.limit(limit);
                in.position(oldPos);

                final IoBuffer frame = buf.getBuffer();
                frame.flip();
                // The saved trailing-byte count is trimmed from the end of the frame before
                // parsing.
                frame.limit(frame.limit() - trailCount);

                try {
                    byte[] str = new byte[frame.limit()];
                    frame.get(str);
                    
                	final Document doc = XmlCodec.fromBytes(str);
                    AbstractMessage msg = null;
                    // The root element name picks the class; an unknown name writes nothing, but
                    // the frame is still consumed.
                    String msgType = doc.getRootElement().getName();
                    if (msgType.equals("BI")) {
                        msg = new InfoMessage();
                    } else if (msgType.equals("BL")) {
                        msg = new BlockListMessage();
                    } else if (msgType.equals("BLO")) {                    	
                        msg = new BlockOutMessage();
                    } else if (msgType.equals("TalkMsg")) {
                        msg = new TalkMessage();
                    } else if (msgType.equals("AM")) {
                    	msg = new ResultMessage();
                    } else if (msgType.equals("DM")) {
                        msg = new AlertMessage();
                    } else if (msgType.equals("EAM")) {
                        msg = new EamMessage();
                    } else if (msgType.equals("MI")) {
                        msg = new ContactListMessage();
                    } else if (msgType.equals("S")) {
                    	msg = new StaffMessage();
                    } else if (msgType.equals("LC")) {
                    	msg = new SessionListMessage();
                    } else if (msgType.equals("MC")) {
                    	msg = new MonitorMessage();
                    } else if (msgType.equals("DMC")) {
                    	msg = new MonitorStopReply();
                    } else if (msgType.equals("BS")) {
                    	msg = new SearchResultMessage();
                    } else if (msgType.equals("MT")) {
                    	msg = new TextMessage();
                    } else if (msgType.equals("BSD")) {
                    	msg = new TranscriptReport();
                    } else if (msgType.equals("ADDF")) {
                    	msg = new AddFriendMessage();
                    }

                    if (msg != null) {
                        msg.parseXml(doc);
                        out.write(msg);
                    }
                } finally {
                    // Clearing in finally empties the buffer even when parsing throws, so a bad
                    // frame is not prepended to the next one; the exception still leaves decode.
                    frame.clear();
                }
                startPos = oldPos;
                trailCount = 0;
            }
        }
        // Bytes after the last zero are kept in the session buffer together with the trailing
        // count for the next decode call.
        in.position(startPos);
        buf.append(in);
        buf.setTrailingBytes(trailCount);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.mina.filter.codec.ProtocolDecoder#finishDecode(org.apache.mina.common.IoSession,
     *      org.apache.mina.filter.codec.ProtocolDecoderOutput)
     */
    public void finishDecode(final IoSession session,
            final ProtocolDecoderOutput out) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.mina.filter.codec.ProtocolDecoder#dispose(org.apache.mina.common.IoSession)
     */
    public void dispose(final IoSession session) {
        // Drop the decode buffer from the session.
        final DecodeBuffer ctx = (DecodeBuffer) session
                .getAttribute(contextKey);
        if (ctx != null) {
            session.removeAttribute(contextKey);
        }
    }

}
