/*
 * Static helpers that gzip one file into another or unpack a gzip file. Each one streams through a
 * 1 KB buffer until read returns -1.
 */
package com.norlevel.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipJava {

    /**
     * Private so that no instance is made; only the static methods are used.
     */
    private GzipJava() {
    }

    public static void compressGZIP(File input, File output) throws IOException {
        // The inner try closes the input first. Closing the outer gzip stream then writes the
        // trailer and closes the output file.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(output))) {
            try (FileInputStream in = new FileInputStream(input)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }
        }
    }


    public static void decompressGzip(File input, File output) throws IOException {
        // GZIPInputStream reads the gzip header as it is built, so an input that is not gzip fails
        // before the output file is opened.
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(input))) {
            try (FileOutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }
        }
    }
}
