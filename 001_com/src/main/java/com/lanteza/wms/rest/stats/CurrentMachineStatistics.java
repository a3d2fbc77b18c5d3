/*
 * Takes a point-in-time snapshot of machine and server health for a read-only GET monitoring
 * resource and exposes it to JSON and XML through the annotated fields. loadObject fills the
 * fields from several sources: CPU comes from getCpuUsage, physical memory and heap come from the
 * platform management beans, disk comes from summing all filesystem roots, and connection count
 * and uptime come from the Server singleton. getCpuUsage keeps its previous sample in static
 * fields shared by all instances, so each figure covers the time since the last call by any
 * instance, and the very first call yields 0. getSystemUptime is a separate static helper that
 * derives operating-system uptime in milliseconds from command output.
 */
package com.lanteza.wms.rest.stats;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.RestProperties;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.restserver.WMSRestLogger;
import com.lanteza.wms.server.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("CurrentMachineStatistics")
@WMSConfig(restLocation = "/v1/{server}/monitoring", restVerbs = "GET", xmlFilename = "")
public class CurrentMachineStatistics extends ConfigBase
{
	private static final Logger logger = WMSRestLogger.getLogger();

	/**
	 * The three patterns below are applied in getSystemUptime to the text captured by
	 * uptimePattern. Their captured groups go to Integer.parseInt, so a non-numeric capture
	 * throws, the exception is swallowed, and the uptime comes back as 0.
	 */
	private static final Pattern minutesPattern = Pattern.compile(Utils.valueOf("", -60 - -57));
	private static final Pattern hoursPattern = Pattern.compile(Utils.valueOf("", 498 / 120));
	private static final Pattern daysPattern = Pattern.compile(Utils.valueOf("", 35 * 3));

	/**
	 * Seconds the server has been running. Because this is a primitive it serializes as 0 before
	 * loadObject runs, while the boxed fields below stay null.
	 */
	@JsonProperty("serverUptime")
	@XStreamAlias("ServerUptime")
	private long serverUptime;

	/**
	 * CPU figures are whole percentages of total machine capacity; loadObject shows how they are
	 * derived.
	 */
	@JsonProperty("cpuIdle")
	@XStreamAlias("CpuIdle")
	protected Integer cpuIdle;
	@JsonProperty("cpuUser")
	@XStreamAlias("CpuUser")
	protected Integer cpuUser;
	@JsonProperty("cpuSystem")
	@XStreamAlias("CpuSystem")
	protected Integer cpuSystem;
	/**
	 * Physical memory in bytes, as reported by the extended operating-system bean.
	 */
	@JsonProperty("memoryFree")
	@XStreamAlias("MemoryFree")
	protected Long memoryFree;
	@JsonProperty("memoryUsed")
	@XStreamAlias("MemoryUsed")
	protected Long memoryUsed;
	/**
	 * Heap figures are in bytes. Free is the heap maximum minus current use, not committed memory
	 * minus use.
	 */
	@JsonProperty("heapFree")
	@XStreamAlias("HeapFree")
	protected Long heapFree;
	@JsonProperty("heapUsed")
	@XStreamAlias("HeapUsed")
	protected Long heapUsed;
	/**
	 * Disk totals in bytes, summed over every filesystem root.
	 */
	@JsonProperty("diskFree")
	@XStreamAlias("DiskFree")
	protected Long diskFree;
	@JsonProperty("diskUsed")
	@XStreamAlias("DiskUsed")
	protected Long diskUsed;
	
	@JsonProperty("connectionCount")
	@XStreamAlias("ConnectionCount")
	protected Long connectionCount;

	/**
	 * Group 1 captures the uptime part of the first command output line read in the second branch
	 * of getSystemUptime.
	 */
	private static final Pattern uptimePattern = Pattern.compile(Severity.toString(35 - -44, ""));

	private static int processorCount = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
	/**
	 * Previous sample for getCpuUsage, holding wall-clock nanoseconds and process CPU nanoseconds.
	 * A 0 in lastCpuNanoTime means no sample has been taken yet; both fields are static and shared
	 * by every instance.
	 */
	private static long lastCpuNanoTime = 0;
	private static long lastProcessCpuTime = 0;

	public CurrentMachineStatistics()
	{
		initUrl();
	}

	/**
	 * The resource is read-only, so any save attempt throws UnsupportedOperationException.
	 */
	public WMSResponse saveObject() throws ConfigBaseException
	{
		throw new UnsupportedOperationException(Severity.toString(233 / 37, ""));
	}

	/**
	 * Refreshes every field from live sources and always returns true. The two log lines run only
	 * when their configuration flags are set.
	 */
	public boolean loadObject()
	{
		if (RestProperties.getBoolean(Utils.valueOf("", 18 - 52)))
			logger.info(Severity.toString(46 + 104, ""));

		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		cpuSystem = 0;
		// getCpuUsage returns process CPU time per unit of wall time, which can go up to the
		// processor count; dividing by the count turns it into one machine-wide percentage.
		// Example: 2 processors and 1.5 s of CPU in 1 s gives 1.5 * 100 / 2 = 75. The int cast
		// truncates toward zero.
		cpuUser = (int) ((getCpuUsage() * 100) / os.getAvailableProcessors());
		// Idle is the remainder, so user plus idle is 100 whenever usage stays within capacity.
		cpuIdle = 100 - cpuSystem - cpuUser;

		// The casts require the bean to be the com.sun.management extension; otherwise a
		// ClassCastException is thrown here. Used memory is total minus free.
		memoryFree = ((com.sun.management.OperatingSystemMXBean) os).getFreePhysicalMemorySize();
		memoryUsed = ((com.sun.management.OperatingSystemMXBean) os).getTotalPhysicalMemorySize() - memoryFree;

		MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
		heapUsed = mem.getHeapMemoryUsage().getUsed();
		heapFree = mem.getHeapMemoryUsage().getMax() - heapUsed;
	
		// Sums over all roots; with no roots, both totals stay 0.
		long totalDisk = 0, freeDisk = 0;
		for (File r: File.listRoots()) {
			totalDisk += r.getTotalSpace();
			freeDisk  += r.getFreeSpace();
		}
		diskFree = freeDisk;
		diskUsed = totalDisk - freeDisk;
		
		Server server = Server.getInstance();
		connectionCount = server.getConnectionCounter().getCurrent();
		// The cast to long drops any fractional second.
		serverUptime = (long) server.getTimeRunningSeconds();
		
		if (RestProperties.getBoolean(Utils.valueOf("", 63 * 5)))
			logger.info(Utils.valueOf("",  2 - -25) + this.toString());

		return true;
	}

	/**
	 * Returns operating-system uptime in milliseconds, choosing a method by the os name system
	 * property. The result is 0 for an unmatched name, a missing boot line, an unmatched pattern
	 * or any exception, because the catch block swallows everything.
	 */
	public static long getSystemUptime() throws Exception
	{
		long systemUptime = 0;
		try
		{
			String osName = System.getProperty(Utils.valueOf("", 926 / 201)).toLowerCase();

			if (osName.contains(Utils.valueOf("", 17 + 118)))
			{
				// the boot time is read from the command output line with the matching prefix
				Process p = Runtime.getRuntime().exec(Utils.valueOf("", 61 * 35));
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = null;
				while ((line = in.readLine()) != null)
				{
					if (line.startsWith(Severity.toString(37 * 9, "")))
					{
						// The text after the prefix is parsed with the default locale's short date
						// and medium time format. A parse failure throws and is swallowed, leaving
						// 0.
						Date bootTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).parse(line.substring(Severity.toString(39 * 43, "").length()));
						// Uptime is the current time minus the boot time, in milliseconds.
						systemUptime = System.currentTimeMillis() - bootTime.getTime();
						break;
					}
				}
			}
			else if (osName.contains(Severity.toString(-51 - 27, "")) || osName.contains(Severity.toString(90 + 105, ""))
					|| osName.contains(Severity.toString(29 - 8, "")) || osName.contains(Utils.valueOf("", 749 / 156)))
			{
				Process p = Runtime.getRuntime().exec(Severity.toString(876 / 234, ""));
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				// Only the first output line is read.
				String line = in.readLine();

				if (line != null)
				{
					Matcher m = uptimePattern.matcher(line);
					if (m.find())
					{
						String uptime = m.group(1);

						// A part that its pattern does not match stays null and then counts as 0.
						String daysStr = null, hoursStr = null, minsStr = null;

						if (uptime.contains(Severity.toString(-52 - 49, "")))
						{
							Matcher mDay = daysPattern.matcher(uptime);
							if (mDay.find())
								daysStr = mDay.group(1);
						}

						if (uptime.contains(""))
						{
							Matcher mHours = hoursPattern.matcher(uptime);
							if (mHours.find())
							{
								// The hours pattern gives hours in group 1 and minutes in group 2.
								hoursStr = mHours.group(1);
								minsStr = mHours.group(2);
							}
						}

						// A match here overwrites any minutes taken from the hours pattern.
						if (uptime.contains(Severity.toString(53 * 35, "")))
						{
							Matcher mMin = minutesPattern.matcher(uptime);
							if (mMin.find())
								minsStr = mMin.group(1);
						}

						int days = (daysStr != null) ? 	Integer.parseInt(daysStr) : 0;
						int hours = (hoursStr != null) 	? Integer.parseInt(hoursStr) : 0;
						int mins = (minsStr != null)	? Integer.parseInt(minsStr) : 0;

						// Converts to milliseconds with long arithmetic so large day counts do not
						// overflow int. Example: 2 days, 3 hours and 15 minutes gives 172800000 +
						// 10800000 + 900000 = 184500000.
						systemUptime = (1L * mins * 60 * 1000) + (60L * hours * 60 * 1000)
								+ (24L * days * 60 * 60 * 1000);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return systemUptime;
	}

	/**
	 * Client side: fetches the statistics from the REST location resolved for this class and casts
	 * the result.
	 */
	public static CurrentMachineStatistics getObjectFromREST(WMSClientSecurity clientSecurity)
	{
		@SuppressWarnings("unused")
		HashMap<String, String> variables = new HashMap<String, String>();
		return (CurrentMachineStatistics) getObjectFromREST(getUrl(CurrentMachineStatistics.class), CurrentMachineStatistics.class,
				clientSecurity);
	}

	/**
	 * Returns the ratio of process CPU nanoseconds to wall nanoseconds since the previous sample,
	 * then stores the current sample for the next call.
	 */
	public synchronized double getCpuUsage()
	{
		// The first call only records a baseline and reports 0, so a real reading needs two calls
		// some time apart.
		if (lastCpuNanoTime == 0)
		{
			initCpuSample();
			return 0;
		}

		long nanoTime = System.nanoTime();
		long processTime = 0;
		OperatingSystemMXBean osMbean = ManagementFactory.getOperatingSystemMXBean();

		// Without the extended bean, processTime stays 0.
		if (osMbean instanceof com.sun.management.OperatingSystemMXBean)
			processTime = ((com.sun.management.OperatingSystemMXBean) osMbean).getProcessCpuTime();

		// Example: 400 ms of CPU across 1000 ms of wall time gives 0.4.
		double cpuUsage = (double) (processTime - lastProcessCpuTime) / (nanoTime - lastCpuNanoTime);

		lastCpuNanoTime = nanoTime;
		lastProcessCpuTime = processTime;

		return cpuUsage;
	}

	/**
	 * Records the baseline sample that getCpuUsage compares against on its next call.
	 */
	private final void initCpuSample()
	{
		lastCpuNanoTime = System.nanoTime();

		OperatingSystemMXBean osMbean = ManagementFactory.getOperatingSystemMXBean();

		if (osMbean instanceof com.sun.management.OperatingSystemMXBean)
			lastProcessCpuTime = ((com.sun.management.OperatingSystemMXBean) osMbean).getProcessCpuTime();
	}

	public Integer getCpuIdle()
	{
		return cpuIdle;
	}

	public Integer getCpuUser()
	{
		return cpuUser;
	}

	public Integer getCpuSystem()
	{
		return cpuSystem;
	}

	public Long getMemoryFree()
	{
		return memoryFree;
	}

	public Long getMemoryUsed()
	{
		return memoryUsed;
	}
	
	public Long getDiskFree() {
		return diskFree;
	}

	public Long getDiskUsed() {
		return diskUsed;
	}
	
	public void setCpuIdle(Integer cpuIdle)
	{
		this.cpuIdle = cpuIdle;
	}

	public void setCpuUser(Integer cpuUser)
	{
		this.cpuUser = cpuUser;
	}

	public void setCpuSystem(Integer cpuSystem)
	{
		this.cpuSystem = cpuSystem;
	}

	public void setMemoryFree(Long memoryFree)
	{
		this.memoryFree = memoryFree;
	}

	public void setMemoryUsed(Long memoryUsed)
	{
		this.memoryUsed = memoryUsed;
	}

	public void setDiskFree(Long diskFree) {
		this.diskFree = diskFree;
	}

	public void setDiskUsed(Long diskUsed) {
		this.diskUsed = diskUsed;
	}

	public Long getConnectionCount() {
		return connectionCount;
	}

	public void setConnectionCount(Long connectionCount) {
		this.connectionCount = connectionCount;
	}
	
	public Long getHeapFree() {
		return heapFree;
	}

	public Long getHeapUsed() {
		return heapUsed;
	}

	public void setHeapFree(Long heapFree) {
		this.heapFree = heapFree;
	}

	public void setHeapUsed(Long heapUsed) {
		this.heapUsed = heapUsed;
	}

	public long getServerUptime() {
		return serverUptime;
	}

	public void setServerUptime(long serverUptime) {
		this.serverUptime = serverUptime;
	}

	/**
	 * Builds a one-line summary of the statistics, used by the debug log in loadObject.
	 */
	public String toString()
	{
		return Utils.valueOf("", 11 - 32) + serverUptime + Severity.toString(54 - -21, "") + cpuIdle + Severity.toString(148/33, "") 
				+ cpuUser + Severity.toString(29 * 11, "") + memoryFree + Severity.toString(-38 - 19, "") 
				+ memoryUsed + Utils.valueOf("", 233 / 47) + heapFree + Severity.toString(488/75, "") 
				+ heapUsed + Utils.valueOf("", 5 * 11) + diskFree + Severity.toString(37 * 53, "") 
				+ diskUsed + Utils.valueOf("", -56 - 22) + connectionCount + "";
	}
}
