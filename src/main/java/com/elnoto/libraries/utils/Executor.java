package com.elnoto.libraries.utils;

import com.google.common.base.Joiner;
import com.elnoto.libraries.threading.ExtraInfoRunnable;
import com.elnoto.libraries.threading.ThreadingHelpers;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.AccessDeniedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.naming.AuthenticationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * This class executes exe commands on the command line / in the background of the os.
 */
@Deprecated
public class Executor
{
	/**
	 * The class keeps no state; every method is static except CreateFullPath in FileSystemUtils.
	 */
	private final static Logger log = Logger.getLogger(Executor.class.getName());
	
	/**
	 * This function starts an executable on Windows without waiting for it.
	 * @param pathToExe, the path of the executable on the machine
	 * @throws IOException if the process could not be started
	 * @throws UnsupportedOperationException if the OS is not Windows
	 */
	@Deprecated
	public static void runExe(String pathToExe) throws IOException
	{
		if(!SystemUtils.IS_OS_WINDOWS) throw new UnsupportedOperationException();
		// The path is wrapped in literal double quotes and passed as the single command element,
		// so a path with spaces is not split into arguments.
		new ProcessBuilder().command("\"" + pathToExe + "\"").start();
	}

	
	/**
	 * This function runs an os command
	 *   also
	 *   ensures that the output buffer is cleared
	 *   also
	 *   returns the output of the command
	 *   also
	 *   properly closes input and error streams
	 *   also
	 *   logs any error encountered while running the command or reading its output
	 * @param command, the command and its arguments
	 * @return the trimmed stdout of the command, "" if the command could not be run
	 */
	@Deprecated
	public static String Exec(String[] command)
	{
		String retVal = "";
		StringBuilder retBuilder = new StringBuilder();
		Integer retCode = null;
		Process child = null;
		
		try
		{
			// The array form runs without a shell, and each element reaches the process as one
			// argument.
			child = Runtime.getRuntime().exec(command);
			OutputStream stdin = child.getOutputStream();
			InputStream  stderr = child.getErrorStream();
			InputStream stdout = new BufferedInputStream(child.getInputStream());
			// stderr is read on its own thread from the start, so a child that fills the stderr pipe
			// is not blocked while stdout is read to its end below.
			FutureTask<String> stderrText = new FutureTask<String>(() -> getStream(new BufferedInputStream(stderr)));
			new Thread(stderrText).start();
			
			// exitValue throws IllegalThreadStateException while the child is running, so this
			// loop polls until an exit code exists and reads stdout between polls.
			while(retCode == null)
			{
				try
				{
					retCode = child.exitValue();
					if(retCode != 0)
					{
						log.warn("Process[" + 
								Joiner.on(" ").join(command)
								+ "] terminated abnormally with code " + retCode);
					}
					try
					{
						// stderr is logged only for a non-zero exit; on success it is closed once
						// its reader has finished.
						String stderrOutput = stderrText.get();
						if(retCode != 0)
						{
							log.warn("stderr: " + stderrOutput);
						}
						else
						{
							stderr.close();
						}
					} 
					catch (Exception e)
					{
						log.error("",e);
					}
					try
					{
						stdin.close();
					} 
					catch (Exception e)
					{
						log.error("",e);
					}
				}
				catch(IllegalThreadStateException itse)
				{
					// exit code not ready, read the pending stdout!
					// HOWEVER: if it took too long, we can't guarantee that this won't block
					// this is an artifact of the java Process class and a potential weakness of this implementation
					retBuilder.append(Executor.getStream(stdout));
				}
			}

			retVal = retBuilder.append(Executor.getStream(stdout)).toString();
		} 
		catch (IOException ex) 
		{
			log.error("",ex);
		} 
		catch (Exception ex) 
		{
			log.error("",ex);
		}
		finally
		{
			//validate the streams are closed
			if(child != null)
			{
				// Each stream is closed in its own try, so one failing close does not skip the
				// others.
				try {
					try
					{
						child.getErrorStream().close();
					}catch(Exception e){};
					try
					{
						child.getInputStream().close();
					}catch(Exception e){};
					try
					{
						child.getOutputStream().close();
					}catch(Exception e){};
				}catch(Exception e){};
			}
		}
		
		if(retVal != null)
		{ 
			// if somebody echo'ed with a newline, we will get an extra newline at the end of output, clear it here
			// trimming white space is necessary for most version methods
			retVal = retVal.trim();
		}
		
		return retVal;
	}
	
	/**
	 * This implementation allows the user to actually just pass a space separated string instead of array
	 * On Windows the command is run through "cmd.exe /c".
	 * @param command, space separated string
	 * @return the trimmed stdout of the command
	 */
	@Deprecated
	public static String Exec(String command)
	{
		// The string is split on whitespace, so an argument that itself contains spaces is broken
		// into several arguments.
		return Exec(PrivateInner.commandToArray(command));
	}
	
	/**
	 * This function takes an InputStream and converts it to a string.
	 * @param is, input stream to be converted.
	 * @return String containing data from the input stream, null on error.
	 */
	public static String getStream(InputStream is)
	{
		try
		{
			// IOUtils.toString reads until end of stream, so for a process stream this waits until
			// the child closes its end.
			return IOUtils.toString(is, "UTF-8");
		} catch (Exception e)
		{
			log.debug("input stream get stream exception");
			log.error("",e);
			return null;
		}
	}
	
	
	public static class PrivateInner
	{
		/**
		 * On Windows, "dir C:\" becomes [cmd.exe, /c, ", dir, C:\, "]; elsewhere "ls -l /tmp"
		 * becomes [ls, -l, /tmp]. Leading whitespace yields an empty first element.
		 */
		public static String[] commandToArray(String command)
		{
			List<String> list = new ArrayList<String>();
			if(SystemUtils.IS_OS_WINDOWS)
			{
				list.add("cmd.exe");
				list.add("/c");
				list.add("\"");
			}

			list.addAll(Arrays.asList(command.split("\\s+")));
			
			if(SystemUtils.IS_OS_WINDOWS)
			{
				list.add("\"");
			}

			return list.toArray(new String[0]);
		}
	}
	
	/**
	 * If you use any string input that has the '\n' character it will cause issues with this method IMPORTANTLY 'echo argument1=x\nargumen2=y' 
	 * @param command, array of commands
	 * @return array of lines from command line return
	 */
	@Deprecated
	public static String[] execAndGetLines(String[] command)
	{
		String output = Exec(command);
		if(output != null)
		{
			output = output.replace("\r\n", "\n"); //if they have up ended the lines as '\r\n' adjust to be'\n'
		}
		else
		{
			output = ""; // make sure its not null
		}
		// split drops trailing empty strings, and empty output gives a one-element array holding
		// "".
		return output.split("\n");
	}
	
	
	/**
	 * Starts the command and wraps the process in a stream reader.
	 * @param command, the command and its arguments
	 * @return a reader for the started process, null on error
	 */
	public static ProcessStreamReader execAndGetStreamReader(String[] command)
	{
		Process child = null;
		
		try
		{
			child = Runtime.getRuntime().exec(command);
			// The caller owns the returned reader and the process inside it.
			return new ProcessStreamReader(child);
			
		} 
		catch (IOException ex) 
		{
			log.error("",ex);
		} 
		catch (Exception ex) 
		{
			log.error("",ex);
		}

		return null;
	}
	
	/**
	 * Runs Exec(String) on a single worker thread and waits up to msTimeout through finishThreads.
	 * The result depends only on whether the worker added a reply, not on whether finishThreads
	 * threw.
	 */
	public static String ThreadedTimeoutExec(String command, int msTimeout) throws ThreadingHelpers.ThreadCancellationException
	{
		final String cmd = command;
		final Vector<String> errorLog = new Vector<String>();
		// Vector is used because the worker thread adds to it while this thread reads it.
		final Vector<String> cmdReply = new Vector<String>();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		HashMap<Future, ExtraInfoRunnable> futureRunnableMap = new HashMap<Future, ExtraInfoRunnable>();
		List<ExtraInfoRunnable> runnableList = new ArrayList<>();
		
		runnableList.add(new ExtraInfoRunnable(command, msTimeout)
		{
			@Override
			public void job()
			{
				cmdReply.add(Executor.Exec(cmd));
			}
		});
					
		for(final ExtraInfoRunnable runnable : runnableList)
		{
			Future future = executor.submit(runnable);
			futureRunnableMap.put(future,runnable);
		}
		
		try 
		{
			ThreadingHelpers.finishThreads(futureRunnableMap, errorLog,executor,msTimeout);
		}catch (ThreadingHelpers.ThreadCancellationException ex){log.error("",ex);} //threads take care of their own errors
		
		if(!cmdReply.isEmpty())
		{
			return cmdReply.get(0);
		}
		else
		{
			// With no reply, the collected error log is serialized to JSON into the exception
			// message.
			throw new ThreadingHelpers.ThreadCancellationException("Exceptioned in Threaded Executor - ERRORLOG: " + GsonUtils.getBasicGson().toJson(errorLog));
		}
	}
	
	
	/**
	 * starts the executable at exeLoc, writes cmd to its stdin and returns its stdout
	 * @return the output of the process, one line per line
	 * @throws AuthenticationException when the output contains an 'unauthorized' substring
	 * @throws IOException when the output contains an 'error' substring
	 * @throws IllegalArgumentException when the output contains an 'Invalid input' substring
	 */
	public static String executeCommand(String exeLoc, String cmd) throws AuthenticationException, IOException {
	    String line = "";
	    StringBuilder response = new StringBuilder();

	    // The single-string form is tokenized on whitespace, so exeLoc must not contain spaces
	    // inside one argument.
	    Process process = Runtime.getRuntime().exec(exeLoc);
	    // stderr is drained on its own thread, so a child that fills it does not block the read below.
	    new Thread(() -> getStream(process.getErrorStream())).start();

	    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
	    writer.write(cmd);
	    // Closing stdin sends end-of-input to the child; a child that waits for more input would
	    // otherwise never finish its output, and the read loop below would block.
	    writer.close();

	    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    while ((line = reader.readLine()) != null) {
	        response.append(line);
	        response.append("\n");

	        // The checks are case sensitive and run in this order, so a line containing both
	        // "unauthorized" and "error" raises AuthenticationException. AccessDeniedException is
	        // an IOException, which matches the throws clause.
	        if (line.contains("unauthorized")) {
	            throw new AuthenticationException();
	        } else if (line.contains("error")) {
	            throw new AccessDeniedException("Failed to connect");
	        } else if (line.contains("Invalid input")) {
	            throw new IllegalArgumentException();
	        }
	    }
	    reader.close();
	    return response.toString();
	}
}
