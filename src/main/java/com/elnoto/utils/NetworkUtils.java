package com.elnoto.utils;

import com.google.common.base.Joiner;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.threading.ThreadRunner;
import com.elnoto.viakoolibraries.utils.log.RockonTracker;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.log4j.Logger;

public class NetworkUtils {

	private static Logger log = Logger.getLogger(NetworkUtils.class);

	/**
	 * Indicates if a ping to this InetAddress instance is returned
	 * 
	 * @param ip
	 *            An InetAddress instance to ping
	 * @return True if a response time could be gotten, false otherwise
	 */
	public static boolean isPingable(InetAddress ip) {
		// Three pings are sent, so a host counts as pingable when at least one reply yields an
		// average.
		return ping(ip, 3) != null;
	}

	/**
	 * Pings an InetAddress a single time to get a response time
	 * 
	 * @param ip
	 *            An InetAddress instance to ping
	 * @return The average millisecond response time. Null if no response could
	 *         be gotten
	 */
	public static Integer ping(InetAddress ip) {
		return ping(ip, 1);
	}

	/**
	 * Pings an InetAddress and returns the average ping time in milliseconds
	 * 
	 * @param ip
	 *            An InetAddress instance to ping
	 * @param numPings
	 *            The number of pings to perform
	 * @return The average millisecond response time. Null if no response for
	 *         any pings could be gotten
	 */
	public static Integer ping(InetAddress ip, Integer numPings) {
		List<Ping> pings = new ArrayList<Ping>();
		// The worker writes the average into this same Ping object; it stays null when no reply or
		// no parsable output was seen.
		pings.add(new Ping(ip, numPings));
		new PingRunner().execute(pings);
		return pings.get(0).getAverage();
	}

	/**
	 * Sees if a specified port is opened on an InetAddress
	 * 
	 * @param ip
	 *            InetAddress of the NIC to check
	 * @param port
	 *            Port to see if it is open
	 * @return True if the port is open, false if the port is closed/firewalled
	 */
	public static boolean isPortOpen(InetAddress ip, int port) {
		boolean reachable = false;
		try {
			TelnetClient telnetClient = new TelnetClient();
			// Two seconds bound the connect, so a filtered port returns false instead of blocking.
			telnetClient.setConnectTimeout(2000);
			telnetClient.connect(ip, port);
			reachable = telnetClient.isConnected();
			log.debug("Reachable according to telnet");
			// A disconnect error is ignored because reachability was already recorded.
			try {
				telnetClient.disconnect();
			} catch (Exception e) {
			}
		} catch (ConnectException e) {
			// ConnectException has to be caught before IOException because it is a subclass. A
			// refused connection is expected for a closed port, so it is logged only at debug
			// level.
			log.debug("Telnet - " + ip + "-" + port + ": " + e.getMessage());
		} catch (IOException e) {
			// Other I/O errors are logged in full; every failure path returns false.
			log.debug("IOException checking " + ip + ":" + port + " via telnet");
			log.error("", e);
		}
		return reachable;
	}
	
	public static class Ping {
		
		private InetAddress ipAddress;
		private Integer count;
		private Integer average;
		private Process process;
		
		public Ping(InetAddress ipAddress, Integer count) {
			this.ipAddress = ipAddress;
			this.count = count;
		}
		
		public InetAddress getIpAddress() {
			return ipAddress;
		}
		
		public Integer getCount() {
			return count;
		}
		
		public Integer getAverage() {
			return average;
		}
		
		void setAverage(Integer average) {
			this.average = average;
		}
		
		Process getProcess() {
			return process;
		}
		
		void setProcess(Process process) {
			this.process = process;
		}
	}
	
	private static class PingRunner extends ThreadRunner<Ping> {

		private Logger log = Logger.getLogger(PingRunner.class);

		@Override
		protected WorkerThread<Ping> getWorkerThread() {
			return new WorkerThread<Ping>() {
				@Override
				public Ping call() throws Exception {
					String cmd[];
					if (SystemUtils.IS_OS_WINDOWS) {
						cmd = new String[]{
							BasicConfig.getAltPingExeLoc().getAbsolutePath(), "/c", workObj.getCount().toString(), workObj.getIpAddress().getHostAddress()
						};
						PingRunner.this.log.debug("cmd: " + Joiner.on(" ").join(cmd));
					}
					else {
						cmd = new String[]{
							"ping", "-c", workObj.count.toString(), "-W", "1", workObj.ipAddress.getHostAddress()
						};
					}
					workObj.setProcess(Runtime.getRuntime().exec(cmd));
					// Output is read only after the process exits, so the whole summary is present
					// when parsed.
					workObj.getProcess().waitFor();
					String input = IOUtils.toString(workObj.getProcess().getInputStream(), "UTF-8");

					// On an OS that is neither Windows nor Linux the command still runs, but its
					// output is not parsed and the average stays null.
					if (SystemUtils.IS_OS_WINDOWS) {
						// Each matching line overwrites the average, so the last match wins. With
						// "Average: 12 ... Rate: 75%" the average is 12; with "Rate: 0%" it is
						// null.
						for (String line : input.split("\n")) {
							if (line.trim().equals("The status was success.")) {
								return null;
							}
							String regex = "Average: (\\d+).*Rate: (\\d+)%";
							Pattern p = Pattern.compile(regex);
							Matcher m = p.matcher(line);
							if (m.find() && m.groupCount() > 0) {
								try {
									int avg = Integer.parseInt(m.group(1));
									int percentSuccess = Integer.parseInt(m.group(2));
									if (percentSuccess == 0) {
										workObj.setAverage(null);
									} else {
										workObj.setAverage(avg);
									}
								} catch (NumberFormatException e) {
								}
							}
						}
					}
					else if (SystemUtils.IS_OS_LINUX) {
						// Starts at total loss, so output without a loss line yields a null
						// average.
						int percentFail = 100;
						Integer avg = null;

						for (String line : input.split("\n")) {
							Pattern p = Pattern.compile(".*(\\d+)% packet loss,.*");
							Matcher m = p.matcher(line);
							if (m.find() && m.groupCount() > 0) {
								try {
									percentFail = Integer.parseInt(m.group(1)); 
								} catch (NumberFormatException e) {}
							}

							p = Pattern.compile("rtt min/avg/max/mdev = .*/([0-9.]+)/.*/.* ms");
							m = p.matcher(line);
							if (m.find() && m.groupCount() > 0) {
								try {
									// The rounded average is used. "rtt min/avg/max/mdev =
									// 0.9/1.48/2.1/0.3 ms" gives 1.
									avg = (int)Math.round(Double.parseDouble(m.group(1))); 
								} catch (NumberFormatException e) {}
							}
						}
						if (percentFail == 100)
							workObj.setAverage(null);
						else 
							workObj.setAverage(avg);
					}
					return workObj;
				}
			};
		}
		
		@Override
		protected TimedFuture<Ping> getTimedFuture(WorkerThread<Ping> thread) {
			return new TimedFuture<NetworkUtils.Ping>(thread) {
				@Override
				protected void onTimeout(Ping workObj) {
					// Destroying the process keeps the ping command from outliving a task that
					// timed out.
					RockonTracker.addEvent(new Events("Ping hanging", "156918596", "error", "fping process did not terminate"));
					workObj.getProcess().destroy();					
				}
				
				@Override
				protected void onFailure(ExecutionException e, Ping workObj) {
					// The process is destroyed on failure as well, for the same reason.
					RockonTracker.addEvent(new Events("Ping failing", "15326918596", "error", "fping process did not terminate"));
					workObj.getProcess().destroy();					
				}
			};
		}
	}

}
