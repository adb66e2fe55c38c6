/*
 * Compresses one file into a gzip file by copying it through a GZIPOutputStream in 1 KB chunks. It
 * prints a message on success, and prints then rethrows any IOException.
 */
package com.norlevel.app.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {

    public void gzipFile(String source_filepath, String destination_zipfile) throws IOException {
        byte[] buffer = new byte[1024];

        // The destination is opened, and so created or truncated, before the source is opened.
        // Resources close in reverse order: input, gzip stream, then the output file.
        try (FileOutputStream fileOutputStream = new FileOutputStream(destination_zipfile);
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream);
             FileInputStream fileInput = new FileInputStream(source_filepath)) {

            int bytes_read;

            while ((bytes_read = fileInput.read(buffer)) > 0) {
                gzipOutputStream.write(buffer, 0, bytes_read);
            }

            fileInput.close();
            // finish writes the remaining compressed data and the gzip trailer before the stream
            // closes.
            gzipOutputStream.finish();
            gzipOutputStream.close();

            System.out.println("The file was compressed successfully!");

        } catch (IOException e) {
            // Errors are printed and then reach the caller; every stream opened is closed.
            e.printStackTrace();
            throw e;
        }
    }


}
