/*
 * Compresses text with GZIP into a String and back, passing null through as null and wrapping any
 * IOException, such as input that is not GZIP data, in UncheckedIOException.
 */
package com.elnoto.libraries.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * GZIP compression of text. The compressed form is a String holding one char (0-255) per
 * compressed byte, so it round-trips through ISO-8859-1 bytes.
 */
public class ZipUtils {

	public static String zipCompress(String data) {
		if (data == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Closing the stream in try-with-resources writes the GZIP trailer, so bos is complete
		// only after this block.
		try (GZIPOutputStream gos = new GZIPOutputStream(bos)) {
			gos.write(data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// ISO-8859-1 maps each byte 0-255 to exactly one char, so no byte is lost as it could be
		// with UTF-8 decoding.
		return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	public static String zipDecompress(String compressed) {
		if (compressed == null) {
			return null;
		}
		try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed.getBytes(StandardCharsets.ISO_8859_1)))) {
			return new String(IOUtils.toByteArray(gis), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
