/*
 * Log4j appender that stores each formatted event as a gzip-compressed byte array in a static
 * queue shared by all instances. It also keeps a static flag recording whether an error-level
 * event carried a throwable. getLog drains the queue and decompresses it into strings in insertion
 * order, then replaces the queue. hasException and clearException read and reset the flag
 * independently of the log.
 */
package com.elnoto.viakoolibraries.utils.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

//not thread safe - lost some logs if multiple threads modify
public class JsonAppender extends AppenderSkeleton {

    private static Queue<byte[]> compressed = new ConcurrentLinkedQueue<>();
    private static boolean exception = false;

    @Override
    protected void append(LoggingEvent event) {
        try {
            // Only events at ERROR or above that carry a throwable set the flag, and it stays set
            // until clearException.
            if (event.getThrowableInformation() != null &&
                    event.getLevel().toInt() >= Priority.ERROR_INT ) {
                exception = true;
            }
            compressed.add(compress(layout.format(event)));
            // When the layout does not render throwables, each stack trace line is stored as its
            // own entry after the message.
            if (layout.ignoresThrowable()) {
                String[] throwableLines = event.getThrowableStrRep();
                if (throwableLines != null) {
                    for (String line : throwableLines) {
                        compressed.add(compress(line));
                    }
                }
            }
        } catch (IOException ioe) {
            System.out.println("Could not compress string: " + layout.format(event));
        }
    }

    @Override
    public void close() {
        // Any entries not yet read by getLog are dropped.
        compressed = new ConcurrentLinkedQueue<>();
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }

    public static List<String> getLog() {
        List<String> log = new LinkedList<>();
        byte[] entry;
        // poll returns null once the queue is empty, which ends the loop. An entry that fails to
        // decompress is skipped with a console note.
        while ((entry = compressed.poll()) != null) {
            try {
                log.add(decompress(entry));
            } catch (IOException ioe) {
                System.out.println("Could not decompress string");
            }
        }

        //reset the queue to free up memory between calls
        compressed = new ConcurrentLinkedQueue<>();
        return log;
    }

    private static byte[] compress(String data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        // Carriage returns and line feeds are removed before the UTF-8 bytes are compressed, so
        // each entry decompresses to a single line.
        gos.write(data.replaceAll("[\r\n]", "").getBytes("UTF-8"));
        // Closing the gzip stream writes its trailer, so the bytes must be read from bos only
        // after this.
        gos.close();
        byte[] compressed = bos.toByteArray();
        bos.close();
        return compressed;
    }

    private static String decompress(byte[] compressed) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(bis);
        byte[] bytes = IOUtils.toByteArray(gis);
        return new String(bytes, "UTF-8");
    }

    public static boolean hasException() {
        return exception;
    }

    public static void clearException() {
        exception = false;
    }
}
