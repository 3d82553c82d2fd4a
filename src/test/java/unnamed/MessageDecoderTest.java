/*
 * Feeds UTF-8 byte chunks to a `MessageDecoder` built on `MessageDecoderImpl` and collects each
 * decoded `Message` in `out`. The tests show the expected framing. Zero-terminated frames are
 * joined across reads, and several frames can come in one read. Unknown root elements yield
 * nothing. An empty frame throws, yet messages decoded before it stay output and later reads
 * decode normally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.DummySession;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.junit.Test;

public class MessageDecoderTest {

    /**
     * The same session goes to every `decode` call within one test. This matters because the
     * split-frame test depends on what carries over between calls.
     */
    private final DummySession session = new DummySession();

    private final MessageDecoder decoder = new MessageDecoder(new MessageDecoderImpl());

    private final List<Message> out = new ArrayList<Message>();

    private void decode(String bytes) {
        decoder.decode(session, IoBuffer.wrap(bytes.getBytes(StandardCharsets.UTF_8)), new ProtocolDecoderOutput() {
            public void write(Object message) {
                out.add((Message) message);
            }

            public void flush() {
            }
        });
    }

    @Test
    public void frameSplitAcrossTwoReadsIsJoined() {
        // No zero byte has arrived yet, so the decoder must hold the bytes and write nothing.
        decode("<BL account=\"robot@exa");
        assertEquals(0, out.size());
        decode("mple.com\" password=\"pw\"/>\0");
        BlockListMessage login = (BlockListMessage) out.get(0);
        assertEquals("robot@example.com", login.getAccount());
        assertEquals("pw", login.getPassword());
    }

    @Test
    public void twoFramesInOneReadAreBothDecodedAndUnknownRootsDropped() {
        // Three frames arrive but only two messages come out, because the `XX` root is dropped
        // without an error.
        decode("<AM messenger=\"bob@example.com\" r=\"0\"/>\0<XX/>\0<BLO/>\0");
        assertEquals(2, out.size());
        assertEquals("bob@example.com", out.get(0).getKey());
        assertEquals(0, ((ResultMessage) out.get(0)).getResult());
        assertEquals("BLO", out.get(1).getTypeCode());
    }

    @Test
    public void zeroByteBeforeTheTerminatorMakesAnEmptyFrameThatFailsAndIsCleared() {
        try {
            // `BI` is written before the second zero byte closes an empty frame, and only that
            // empty frame throws.
            decode("<BI/>\0\0");
            fail("an empty frame is no XML");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("BI", out.get(0).getTypeCode());
        // Decoding cleanly here shows the failed empty frame left nothing behind to corrupt the
        // next read.
        decode("<BLO/>\0");
        assertEquals("BLO", out.get(1).getTypeCode());
    }
}
