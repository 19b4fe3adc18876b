/*
 * Reads the entire contents of the file in the public file field into a byte array. It copies the
 * file through a 1 KB buffer into an in-memory stream and prints any failure instead of throwing
 * it.
 */
package com.cmcm.freevpn.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ByteFileReader {
    public String name;
    public File file;

    /**
     * Yields null when the file cannot be opened or a read fails, because data is only set once
     * the loop reaches end of file. The input stream is closed in finally on every path.
     */
    public final byte[] readFileBytes() {
        ByteArrayOutputStream buffStream = new ByteArrayOutputStream();

        FileInputStream in = null;
        byte[] data = null;
        try {
            in = new FileInputStream(file);

            final int read_buffer_size = 1024;
            byte[] read_buffer = new byte[read_buffer_size];
            int read_bytes = 0;
            while (true) {
                read_bytes = in.read(read_buffer, 0, read_buffer_size);
                if (read_bytes == -1){
                    break;
                }
                buffStream.write(read_buffer, 0, read_bytes);
            }
            data = buffStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
