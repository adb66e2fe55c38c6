package com.norlevel.app.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    public static boolean InternetConnected = false;

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. Neither stream is closed here,
     * so the caller owns both. A read or write error reaches the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        byte[] bytes=new byte[buffer_size];
        for(;;)
        {

            int count=is.read(bytes, 0, buffer_size);
            if(count==-1)
                break;
            os.write(bytes, 0, count);
        }
    }
}
