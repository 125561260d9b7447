package com.elnoto.libraries.utils;

import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;

public class ProcessStreamReader {

	private static CustomLoggerAwareLogger log = CustomLoggerAwareLogger.getLogger(ProcessStreamReader.class.getName());
	
	private Process process;
	private LineIterator iterator;

	/**
	 *
	 * Wraps the input stream of the given process so its output can be read line by line.
	 *
	 * @param proc process
	 */
	public ProcessStreamReader(Process proc) {
		CustomLoggerAwareLogger logger = CustomLoggerAwareLogger.getLogger("StreamReader constructor");
		process = proc;
		try {
			// Only the process's standard output is read, decoded as UTF-8. If this fails,
			// iterator stays null and the reader reports no lines.
			iterator = IOUtils.lineIterator(process.getInputStream(), "UTF-8");
		} catch (IOException e) {
			logger.error("InputStream is bad", e);
			iterator = null;
		}
	}

	/**
	 * Checks whether there is another line of output from the process.
	 * Closes the process streams when there is none.
	 *
	 * @return true if another line can be read. false otherwise.
	 */
	public boolean hasNextLine(){
		// Not read-only: once no line remains, this closes all process streams, and it does so on
		// every later call too.
		if (iterator != null && iterator.hasNext()) {
			return true;
		} else {
			//signals end of stream, or some other error. finishing.
			closeStreams();
			return false;
		}
	}

	/**
	 * gets a String containing next line included in process InputStream.
	 *
	 * @return next line included in process InputStream, or null if no more lines to return.
	 */
	public String getNextLine() {
		// Returns null once the output is exhausted.
		Collection<String> lines = getNextLines(1);

		Iterator<String> iter = lines.iterator();

		if (iter.hasNext()) {
			return iter.next();
		} else {
			return null;
		}
	}

	/**
	 * gets a list containing neighbouring lines included in process InputStream.
	 *
	 * @param numberOfLines number of lines to be returned.
	 *
	 * @return list of neighbouring lines included in process InputStream.
	 */
	public Collection<String> getNextLines(int numberOfLines) {
		Collection<String> results = new ArrayList<>();
		// May return fewer lines than asked for. Zero or negative counts return an empty list.
		for (int i = 0; i < numberOfLines && hasNextLine(); i++) {
			String line = iterator.nextLine();
			results.add(line);
		}


		return results;
	}

	/**
	 * This method will close the error, input and output streams of the process,
	 * ignoring any errors
	 *
	 */
	public void closeStreams() {
	    // Each close is tried separately, so one failing stream does not stop the others from
	    // being closed.
	    if (process != null){
    		try {
            	process.getErrorStream().close();
            } catch (Exception e) {}
    		try {
    	       	process.getInputStream().close();
            } catch (Exception e) {}
    		try {
    	        process.getOutputStream().close();
    		} catch (Exception e) {}
	    }
	}
}
