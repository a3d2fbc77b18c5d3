/*
 * Builds the server status snapshot that is answered for GET on the server status REST location.
 * loadObject() runs the base load and then gathers live values into the annotated fields that
 * Jackson and XStream serialize. Those values come from release info, JVM system properties, the
 * runtime, the Server singleton and each virtual host's application config. The private override
 * fields are left out of XML output, and at the end of loadObject() they replace selected live
 * values. An instance comes either from a local load that getThreadLocalObject() caches once per
 * thread, or from a remote fetch through getObjectFromREST().
 */
package com.lanteza.wms.rest.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.admin.AdminAgent;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSFieldName;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.application.AppShortObject;
import com.lanteza.wms.rest.application.ApplicationsConfig;
import com.lanteza.wms.rest.vhosts.VHostShortObject;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.transcoder.model.LiveStreamTranscoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias(value = "ServerInfo")
@WMSConfig(restLocation = "/v1/{server}/server/status", restVerbs = "GET", xmlFilename = "Server.xml")
public class ServerStatusConfig extends ConfigBase
{
	/**
	 * These initializer values survive only when loadObject() is never called or exits at the
	 * Class.forName check; otherwise later assignments replace them.
	 */
	@JsonProperty("wseName")
	@XStreamAlias(value = "WSEName")
	protected String WSEName = Utils.valueOf("", 13 - 1);

	@JsonProperty("serverVersion")
	@XStreamAlias(value = "ServerVersion")
	protected String serverVersion = Utils.valueOf("", 59 * 3);

	@JsonProperty("serverBuild")
	@XStreamAlias(value = "ServerBuild")
	protected String serverBuild = Utils.valueOf("", 103 - 13);

	@JsonProperty("licenseType")
	@XStreamAlias(value = "LicenseType")
	protected String licenseType = Utils.valueOf("", 37 * 39);

	@JsonProperty("licenseExpireDate")
	@XStreamAlias(value = "LicenseExpireDate")
	protected String licenseExpireDate = Severity.toString(59 * 45, "");

	/**
	 * From here on, fields without an initializer stay null or zero until loadObject() fills them.
	 */
	@JsonProperty("serverMode")
	@XStreamAlias(value = "ServerMode")
	protected String serverMode;

	@JsonProperty("osName")
	@XStreamAlias(value = "OSName")
	protected String osName;

	@JsonProperty("osVersion")
	@XStreamAlias(value = "OSVersion")
	protected String osVersion;

	@JsonProperty("osArchitecture")
	@XStreamAlias(value = "OSArchitecture")
	protected String osArchitecture;

	@JsonProperty("osBitness")
	@XStreamAlias(value = "OSBitness")
	protected String osBitness;

	@JsonProperty("totalMemory")
	@XStreamAlias(value = "TotalMemory")
	protected long totalMemory;

	@JsonProperty("availableMemory")
	@XStreamAlias(value = "AvailableMemory")
	protected long availableMemory;

	@JsonProperty("processorCores")
	@XStreamAlias(value = "ProcessorCores")
	protected int processorCores;

	@JsonProperty("gpuAcceleration")
	@XStreamAlias(value = "GPUAcceleration")
	protected String gpuAcceleration;

	@JsonProperty("javaVersion")
	@XStreamAlias(value = "JavaVersion")
	protected String javaVersion;
	
	@JsonProperty("javaVMVersion")
	@XStreamAlias(value = "JavaVMVersion")
	protected String javaVMVersion;

	@JsonProperty("javaBitness")
	@XStreamAlias(value = "JavaBitness")
	protected String javaBitness;
	
	@JsonProperty("javaName")
	@XStreamAlias(value = "JavaName")
	protected String javaName;
	
	@JsonProperty("javaVendor")
	@XStreamAlias(value = "JavaVendor")
	protected String javaVendor;
	
	@JsonProperty("javaHome")
	@XStreamAlias(value = "JavaHome")
	protected String javaHome;

	@JsonProperty("javaMaxHeapSize")
	@XStreamAlias(value = "JavaMaxHeapSize")
	protected String javaMaxHeapSize;

	/**
	 * Holds the value of Server.getTimeRunningSeconds() at load time, not a live clock.
	 */
	@JsonProperty("timeRunning")
	@XStreamAlias(value = "TimeRunning")
	protected double timeRunning;

	
	@JsonProperty("currentConnections")
	@XStreamAlias(value = "CurrentConnections")
	protected long currentConnections;

	@JsonProperty("maxConnections")
	@XStreamAlias(value = "MaxConnections")
	protected long maxConnections;
	
	@JsonProperty("maxIncommingStreams")
	@XStreamAlias(value = "MaxIncommingStreams")
	protected long maxIncommingStreams;
	
	@JsonProperty("restAPIAvailable")
	@XStreamAlias(value = "")
	protected boolean restAPIAvailable;

	@JsonProperty("httpOriginAvailable")
	@XStreamAlias(value = "HTTPOriginAvailable")
	protected boolean httpOriginAvailable;

	/**
	 * The feature flags and counts are public and are written directly by loadObject(). Override
	 * values may later replace the live values.
	 */
	@JsonProperty("transcoderLicensed")
	@XStreamAlias(value = "TranscoderLicensed")
	public boolean transcoderLicensed;

	@JsonProperty("transcoderAvailable")
	@XStreamAlias(value = "TranscoderAvailable")
	public boolean transcoderAvailable;
	
	@JsonProperty("transcoderWatermark")
	@XStreamAlias(value = "TranscoderWatermark")
	public boolean transcoderWatermark;	

	@JsonProperty("transcoderLicenses")
	@XStreamAlias(value = "TranscoderLicenses")
	public int transcoderLicenses;

	@JsonProperty("transcoderLicensesInUse")
	@XStreamAlias(value = "TranscoderLicensesInUse")
	public int transcoderLicensesInUse;

	/**
	 * Each entry is a virtual host id directly followed by an application id. The list is replaced
	 * with a new one on every load.
	 */
	@JsonProperty("transcoderApplications")
	@XStreamAlias(value = "TranscoderApplications")
	public List<String> transcoderApplications;

	@JsonProperty("dvrLicensed")
	@XStreamAlias(value = "DVRLicensed")
	public boolean dvrLicensed;

	@JsonProperty("dvrInUse")
	@XStreamAlias(value = "DVRInUse")
	public boolean dvrInUse;

	@JsonProperty("dvrApplications")
	@XStreamAlias(value = "DVRApplications")
	public List<String> dvrApplications;

	@JsonProperty("drmLicensed")
	@XStreamAlias(value = "DRMLicensed")
	public boolean drmLicensed;

	@JsonProperty("drmInUse")
	@XStreamAlias(value = "DRMInUse")
	public boolean drmInUse;

	@JsonProperty("drmApplications")
	@XStreamAlias(value = "DRMApplications")
	public List<String> drmApplications;

	/**
	 * Keeps this initial value on any OS other than Windows, Linux or macOS, unless the nativeBase
	 * override is applied.
	 */
	@JsonProperty("nativeBase")
	@XStreamAlias(value = "NativeBase")
	public String nativeBase = Utils.valueOf("", -2 + 39);

	/**
	 * The override fields are tied by WMSXMLProperty to debugREST properties under
	 * /Root/Server/RESTInterface. XStreamOmitField keeps them out of the serialized status.
	 */
	@XStreamOmitField
	@WMSFieldName(name = "overrideServerVersion")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideServerVersion")
	private String overrideServerVersion = null;

	@XStreamOmitField
	@WMSFieldName(name = "overrideTranscoderLicensed")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideTranscoderLicensed")
	private boolean overrideTranscoderLicensed = false;

	@XStreamOmitField
	@WMSFieldName(name = "overrideTranscoderAvailable")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideTranscoderAvailable")
	private boolean overrideTranscoderAvailable = false;

	/**
	 * Both license-count overrides start at -99. loadObject() copies such a value over the live
	 * count only when its name is absent from missingVariables.
	 */
	@XStreamOmitField
	@WMSFieldName(name = "overrideTranscoderLicenses")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideTranscoderLicenses")
	private int overrideTranscoderLicenses = -99;

	@XStreamOmitField
	@WMSFieldName(name = "overrideTranscoderLicensesInUse")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideTranscoderLicensesInUse")
	private int overrideTranscoderLicensesInUse = -99;

	@XStreamOmitField
	@WMSFieldName(name = "overrideDVRLicensed")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideDVRLicensed")
	private boolean overrideDVRLicensed = false;

	@XStreamOmitField
	@WMSFieldName(name = "overrideDVRInUse")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideDVRInUse")
	private boolean overrideDVRInUse = false;

	@XStreamOmitField
	@WMSFieldName(name = "overrideDRMLicensed")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideDRMLicensed")
	private boolean overrideDRMLicensed = false;

	@XStreamOmitField
	@WMSFieldName(name = "overrideDRMInUse")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideDRMInUse")
	private boolean overrideDRMInUse = false;

	@XStreamOmitField
	@WMSFieldName(name = "overrideNativeBase")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideNativeBase")
	private String overrideNativeBase = null;
	
	@XStreamOmitField
	@WMSFieldName(name = "overrideLicenseType")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideLicenseType")
	private String overrideLicenseType = null;	
	
	@XStreamOmitField
	@WMSFieldName(name = "overrideLicenseExpireDate")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideLicenseExpireDate")
	private String overrideLicenseExpireDate = null;		

	/**
	 * The getters return fields as loadObject() or deserialization left them; none of them
	 * computes or refreshes anything.
	 */
	public String getWSEName()
	{
		return WSEName;
	}

	public String getServerVersion()
	{
		return serverVersion;
	}

	public String getServerBuild()
	{
		return serverBuild;
	}

	public String getLicenseType()
	{
		return licenseType;
	}

	public String getServerMode()
	{
		return serverMode;
	}

	public String getOsArchitecture()
	{
		return osArchitecture;
	}

	public String getOsBitness()
	{
		return osBitness;
	}

	public long getTotalMemory()
	{
		return totalMemory;
	}

	public long getAvailableMemory()
	{
		return availableMemory;
	}

	public int getProcessorCores()
	{
		return processorCores;
	}

	public String getGpuAcceleration()
	{
		return gpuAcceleration;
	}

	public String getJavaVersion()
	{
		return javaVersion;
	}

	public String getJavaBitness()
	{
		return javaBitness;
	}

	public String getNativeBase()
	{
		return nativeBase;
	}

	public boolean isTranscoderAvailable()
	{
		return transcoderAvailable;
	}

	public boolean isOverrideTranscoderAvailable()
	{
		return overrideTranscoderAvailable;
	}

	public boolean isTranscoderLicensed()
	{
		return transcoderLicensed;
	}

	public int getTranscoderLicenses()
	{
		return transcoderLicenses;
	}

	public int getTranscoderLicensesInUse()
	{
		return transcoderLicensesInUse;
	}

	/**
	 * Returns the same field as isOverrideTranscoderLicensed().
	 */
	public boolean isOverrideLicensed()
	{
		return overrideTranscoderLicensed;
	}

	/**
	 * Returns the same field as getOverrideTranscoderLicenses(); getOverrideLicensesInUse()
	 * likewise mirrors getOverrideTranscoderLicensesInUse().
	 */
	public int getOverrideLicenses()
	{
		return overrideTranscoderLicenses;
	}

	public int getOverrideLicensesInUse()
	{
		return overrideTranscoderLicensesInUse;
	}

	public String getOverrideNativeBase()
	{
		return overrideNativeBase;
	}

	public String getLicenseExpireDate()
	{
		return licenseExpireDate;
	}

	public long getCurrentConnections()
	{
		return currentConnections;
	}

	public double getTimeRunning()
	{
		return timeRunning;
	}

	public boolean isDvrLicensed()
	{
		return dvrLicensed;
	}

	public boolean isDvrInUse()
	{
		return dvrInUse;
	}

	public boolean isDrmLicensed()
	{
		return drmLicensed;
	}

	public boolean isDrmInUse()
	{
		return drmInUse;
	}


	public boolean isOverrideTranscoderLicensed()
	{
		return overrideTranscoderLicensed;
	}

	public int getOverrideTranscoderLicenses()
	{
		return overrideTranscoderLicenses;
	}

	public int getOverrideTranscoderLicensesInUse()
	{
		return overrideTranscoderLicensesInUse;
	}

	public boolean isOverrideDVRLicensed()
	{
		return overrideDVRLicensed;
	}

	public boolean isOverrideDVRInUse()
	{
		return overrideDVRInUse;
	}

	public boolean isOverrideDRMLicensed()
	{
		return overrideDRMLicensed;
	}

	public boolean isOverrideDRMInUse()
	{
		return overrideDRMInUse;
	}

	public String getOsName()
	{
		return osName;
	}

	public String getOsVersion()
	{
		return osVersion;
	}
	
	public String getJavaVMVersion()
	{
		return javaVMVersion;
	}
	
	public String getJavaName()
	{
		return javaName;
	}
	
	public String getJavaVendor()
	{
		return javaVendor;
	}
	
	public String getJavaHome()
	{
		return javaHome;
	}
	
	public String getJavaMaxHeapSize()
	{
		return javaMaxHeapSize;
	}
	
	public long getMaxConnections()
	{
		return maxConnections;
	}
	
	public long getMaxIncommingStreams()
	{
		return maxIncommingStreams;
	}
	
	public String getOverrideServerVersion()
	{
		return overrideServerVersion;
	}
	
	public String getOverrideLicenseType()
	{
		return overrideLicenseType;
	}
	
	public String getOverrideLicenseExpireDate()
	{
		return overrideLicenseExpireDate;
	}

	/**
	 * Calls the base class's initUrl() on every construction, including the construction inside
	 * getThreadLocalObject(). Construction alone does not load any status.
	 */
	public ServerStatusConfig()
	{
		this.initUrl();
	}

	public List<String> getTranscoderApplications()
	{
		return transcoderApplications;
	}

	public List<String> getDvrApplications()
	{
		return dvrApplications;
	}

	public List<String> getDrmApplications()
	{
		return drmApplications;
	}

	public boolean isRestAPIAvailable()
	{
		return restAPIAvailable;
	}

	public boolean isHttpOriginAvailable()
	{
		return httpOriginAvailable;
	}
	
	public boolean isTranscoderWatermark()
	{
		return transcoderWatermark;
	}

	/**
	 * Fills every status field from live server state, then applies the configured overrides. It
	 * returns true in every case that does not throw.
	 */
	@Override
	public boolean loadObject()
	{
		// The base load runs before any field here is computed.
		super.loadObject();

		try
		{
			// If this class cannot be found, the empty catch swallows the ClassNotFoundException
			// and every step below is skipped. The fields then keep their initializer values, and
			// true is still returned.
			Class.forName(Severity.toString(11 * 25, ""));

			// The tune config supplies the heap size that selects serverMode, and the vhosts
			// config supplies the hosts whose applications are scanned further down.
			ServerTuneConfig serverTuneConfig = new ServerTuneConfig();
			serverTuneConfig.loadObject();

			VHostsConfig vHostsConfig = new VHostsConfig();
			vHostsConfig.loadObject();

			// The first match wins. A heap size string that contains the first marker gets the
			// first mode even if it also contains the second. Lowercasing makes both checks ignore
			// case.
			if (serverTuneConfig.getHeapSize().toLowerCase().contains(Utils.valueOf("", 571 / 179)))
			{
				serverMode = Severity.toString(178 / 53, "");
			}
			else if (serverTuneConfig.getHeapSize().toLowerCase().contains(Utils.valueOf("", 30 - -47)))
			{
				serverMode = Utils.valueOf("", 677 / 186);
			}
			else
			{
				serverMode = Utils.valueOf("", -45 - -52);
			}

			// The license type comes from a static lookup, and the licenseType override may
			// replace it near the end of this method.
			licenseType = ServerLicensesConfig.getServerLicenseType();

			MediaStreamBase.sinfo.get(Severity.toString(19 * 55, ""));
			MediaStreamBase.sinfo.get(Severity.toString(55 * 5, ""));

			String exp_date = null;
			// Only a lookup result of six or more characters changes licenseExpireDate; anything
			// shorter leaves the initializer value.
			if(MediaStreamBase.sinfo.get(Severity.toString(17 * 59, "")) != null)
				exp_date = MediaStreamBase.sinfo.get(Utils.valueOf("", 108 + 11)).toString();

			if(exp_date != null && exp_date.length() >=6)
			{
				// The first six characters are taken in pairs after a fixed prefix, and anything
				// after them is dropped. For example, "abcdefgh" gives the prefix followed by
				// "ab", "cd" and "ef".
				this.licenseExpireDate = Utils.valueOf("", 50 + 43) + exp_date.subSequence(0, 2) + "" + exp_date.substring(2, 4) + "" + exp_date.substring(4, 6);	
			}
			WSEName = MediaStreamBase.p;
			// The build number is turned into a string by concatenating it with "".
			serverVersion = ReleaseInfo.getVersion();
			serverBuild = ReleaseInfo.getBuildNumber() + "";
			// The OS and Java fields are read once per load through System.getProperty. A missing
			// property leaves its field null.
			osName = System.getProperty(Severity.toString(92 - 4, ""));
			osVersion = System.getProperty(Utils.valueOf("", 111 - 110));
			osArchitecture = System.getProperty(Severity.toString(871 / 246, ""));
			osBitness = Severity.toString(673 / 105, "");
			// Total and available memory come from MBean values looked up through AdminAgent.
			totalMemory = AdminAgent.getMBeanValueLong(Severity.toString(74 + 36, ""), "", -1);
			availableMemory = AdminAgent.getMBeanValueLong(Severity.toString(-5 - -6, ""), "", -1);
			processorCores = Runtime.getRuntime().availableProcessors();
			gpuAcceleration = Severity.toString(21 - 40, "");
			javaVersion = System.getProperty(Utils.valueOf("", 35 - -63));
			javaVMVersion = System.getProperty(Utils.valueOf("", 5 * 37));
			javaBitness = System.getProperty(Utils.valueOf("", 47 * 21));
			javaName = System.getProperty(Utils.valueOf("", 25 * 13));
			javaVendor = System.getProperty(Severity.toString(9 * 21, ""));
			javaHome = System.getProperty(Utils.valueOf("", 76 - 15));
			// maxMemory() bytes are divided by 1048576 with integer division, which truncates, and
			// then a suffix is appended. For example, 2147483648 bytes gives "2048" followed by
			// the suffix.
			javaMaxHeapSize = Runtime.getRuntime().maxMemory() / 1048576 + Severity.toString(9 * 27, "");

			// Connection limits, uptime and the feature availability flags are all read from this
			// one Server instance.
			Server server = Server.getInstance();

			currentConnections = server.getConnectionCounter().getCurrent();
			maxConnections = server.getConnectionsMaximum();
			maxIncommingStreams = server.getPublishersMaximum();
			timeRunning = server.getTimeRunningSeconds();
			
			
			// nativeBase is chosen by the running OS, checking Windows, then Linux, then macOS.
			if (SystemUtils.IS_OS_WINDOWS)
				nativeBase = Severity.toString(8 - -10, "");
			else if (SystemUtils.IS_OS_LINUX)
				nativeBase = Severity.toString(17 * 9, "");
			else if (SystemUtils.IS_OS_MAC_OSX)
				nativeBase = Utils.valueOf("", 26 - 63);

			httpOriginAvailable = server.isHTTPOriginAvailable();
			restAPIAvailable = server.isRESTAPIAvailable();

			// Transcoder availability is asked of LiveStreamTranscoder with false passed in, while
			// the watermark flag and the license counts come from the server.
			transcoderAvailable = LiveStreamTranscoder.isTranscoderAvailable(false);
			transcoderWatermark = server.isTranscoderWatermark();
			// The long totals are narrowed to int with a cast, so any value above
			// Integer.MAX_VALUE wraps.
			transcoderLicenses = (int) server.getTranscoderLicenseTotal();
			
			// Any nonzero total counts as licensed, negative totals included, and a total of 0
			// does not. The override can still change this flag later.
			transcoderLicensed = transcoderLicenses != 0;			
			transcoderLicensesInUse = (int) server.getTranscoderLicenseInUse();

			dvrLicensed = server.isDVRAvailable();
			dvrInUse = server.isDVRInUse();

			drmLicensed = server.isDRMAvailable();
			drmInUse = server.isDRMInUse();

			/** Populate **/
			dvrApplications = new ArrayList<>();
			// New lists are made on each load, so calling loadObject() again does not pile up
			// entries from an earlier load.
			drmApplications = new ArrayList<>();
			transcoderApplications = new ArrayList<>();

			// A separate ApplicationsConfig is built and loaded for each virtual host, so the cost
			// grows with the number of hosts.
			for (VHostShortObject vhost : vHostsConfig.getVhosts2())
			{
				ApplicationsConfig appConfig = new ApplicationsConfig(vhost.getId());
				appConfig.loadObject();

				for (AppShortObject app : appConfig.getApplicationsList())
				{
					// The three checks are independent, so one application can appear in all three
					// lists. For example, host "vh1" with app "live" adds "vh1live" to each list
					// whose feature is enabled.
					if (app.getDvrEnabled())
						dvrApplications.add(vhost.getId() + "" + app.getId());
					if (app.getDrmEnabled())
						drmApplications.add(vhost.getId() + "" + app.getId());
					if (app.getTranscoderEnabled())
						transcoderApplications.add(vhost.getId() + "" + app.getId());
				}
			}

			// The overrides run last so that they win over the live values. Each override is
			// copied only when its looked-up name is absent from the inherited missingVariables,
			// and otherwise the live value stays.
			if (!super.missingVariables.contains(Severity.toString(17 - 39, "")))
				transcoderAvailable = this.overrideTranscoderAvailable;
			if (!super.missingVariables.contains(Severity.toString(-56 - -3, "")))
				transcoderLicensed = this.overrideTranscoderLicensed;
			if (!super.missingVariables.contains(Severity.toString(-19 - 47, "")))
				transcoderLicenses = this.overrideTranscoderLicenses;
			if (!super.missingVariables.contains(Severity.toString(5 * 31, "")))
				transcoderLicensesInUse = this.overrideTranscoderLicensesInUse;

			if (!super.missingVariables.contains(Utils.valueOf("", 37 - -46)))
				dvrLicensed = this.overrideDVRLicensed;
			if (!super.missingVariables.contains(Severity.toString(122 - 88, "")))
				dvrInUse = this.overrideDVRInUse;

			if (!super.missingVariables.contains(Severity.toString(29 * 49, "")))
				drmLicensed = this.overrideDRMLicensed;
			if (!super.missingVariables.contains(Severity.toString(53 - -28, "")))
				drmInUse = this.overrideDRMInUse;
			
			// A present licenseType override replaces the value unconditionally, even when the
			// override itself is still null.
			if(!super.missingVariables.contains(Utils.valueOf("", 1033 / 156)))
				licenseType = this.overrideLicenseType;
			
			if(!super.missingVariables.contains(Severity.toString(492 / 78, "")))
				licenseExpireDate = this.overrideLicenseExpireDate;

			// nativeBase and serverVersion follow the same rule. Whenever their names are absent
			// from missingVariables, the override is copied, whatever its value.
			if (!super.missingVariables.contains(Utils.valueOf("", 185 / 56)))
				nativeBase = this.overrideNativeBase;
			if (!super.missingVariables.contains(Utils.valueOf("", 807 / 189)))
				serverVersion = this.overrideServerVersion;
		}
		catch (ClassNotFoundException e)
		{
		}

		// Callers cannot tell from this result whether the Class.forName check stopped the load.
		return true;
	}

	/**
	 * Fetches the status remotely from the URL that ConfigBase derives for this class, passing
	 * security along, and casts the result without checking its type.
	 */
	public static ServerStatusConfig getObjectFromREST(WMSClientSecurity security)
	{
		ServerStatusConfig ret = (ServerStatusConfig) ConfigBase.getObjectFromREST(ConfigBase.getUrl(ServerStatusConfig.class), ServerStatusConfig.class, security);
		return ret;
	}

	/**
	 * Returns one status object per thread, kept in the map from getUserthreadlocal() under the
	 * class's simple name. If the thread has no map yet, an empty one is stored first.
	 */
	public static ServerStatusConfig getThreadLocalObject()
	{
		HashMap<String, Object> hm = getUserthreadlocal().get();
		if (hm == null)
		{
			getUserthreadlocal().set(new HashMap<String, Object>());
			hm = getUserthreadlocal().get();
		}

		String id = ServerStatusConfig.class.getSimpleName();
		// Only the first call on a thread builds and loads the object. Later calls return that
		// same instance without reloading, so its values stay as they were at that first load.
		if (!hm.containsKey(id))
		{

			ServerStatusConfig ret = new ServerStatusConfig();
			ret.loadObject();
			hm.put(id, ret);
		}

		// The cast holds because this method is the only code shown that writes under this key.
		return (ServerStatusConfig) hm.get(id);
	}
}
