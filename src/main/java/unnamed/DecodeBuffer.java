/*
 * Per-session state for MessageDecoder: an auto-expanding buffer that collects the bytes of a
 * frame whose closing zero byte has not yet arrived, plus a trailing-byte count carried between
 * decode calls.
 */
package unnamed;

import org.apache.mina.common.IoBuffer;

final class DecodeBuffer {

    private final IoBuffer buf;

    private int trailingBytes = 0;

    DecodeBuffer(final MessageDecoder codec) {
        this.buf = IoBuffer.allocate(80).setAutoExpand(true);
    }

    public final IoBuffer getBuffer() {
        return buf;
    }

    public final int getTrailingBytes() {
        return trailingBytes;
    }

    public final void setTrailingBytes(final int trailingBytes) {
        this.trailingBytes = trailingBytes;
    }

    public final void append(final IoBuffer buffer) {
        this.buf.put(buffer);
    }

}
