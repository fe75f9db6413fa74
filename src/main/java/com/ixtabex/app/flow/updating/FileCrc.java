/*
 * Computes a file's CRC32 by memory-mapping the file read-only and updating the checksum byte by
 * byte, and formats a CRC as hex.
 */
package com.ixtabex.app.flow.updating;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.CRC32;

final class FileCrc {
    static int computeCrc32(String file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
        FileChannel ch = fis.getChannel();
        CRC32 crc = new CRC32();
        int cp;
        int size = (int) ch.size();
        MappedByteBuffer mb = ch.map(FileChannel.MapMode.READ_ONLY, 0, size);
        for (int i = 0; i < size; i++) {
            cp = mb.get(i);
            crc.update(cp);
        }
        return (int) crc.getValue();
        }
    }

    static String toHex(int crc) {
        // Pads to 8 lowercase digits, and negative ints print as their unsigned bits; for example,
        // -1 gives ffffffff.
        return String.format("%08x", crc);
    }
}
