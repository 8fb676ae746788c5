/*
 * Declares a single method that returns an object's encoded bytes and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface Encodable {
    byte[] getEncoded() throws IOException;
}
