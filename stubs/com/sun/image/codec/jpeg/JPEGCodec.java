/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, which JDK 7 and later no longer ship.
 * Only the member Charts calls.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
