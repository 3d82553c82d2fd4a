package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Turns frame bytes into XML documents and back.
 */
public final class XmlCodec {

    /**
     * Parses UTF-8 XML; bad XML throws IllegalArgumentException.
     */
    public static Document fromBytes(final byte[] bytes) {
        try {
            return new SAXBuilder().build(new ByteArrayInputStream(bytes));
        } catch (JDOMException e) {
            // Both parse failures surface as the same unchecked exception, with the cause kept.
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Writes the document as UTF-8 XML without a declaration; terminated appends the zero byte
     * that ends a frame.
     */
    public static byte[] toBytes(final Document doc, final boolean terminated) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The compact format trims whitespace between elements, and no declaration is written.
            new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true)).output(doc, out);
        } catch (IOException e) {
            // The target is a ByteArrayOutputStream, so this is only reached if the outputter
            // itself fails.
            throw new IllegalStateException(e);
        }
        if (terminated) {
            // The zero byte is written after the whole document, as the last byte of the array.
            out.write(0);
        }
        return out.toByteArray();
    }
}
