/*
 * Model behind the home dashboard. loadRESTObjects fetches the server status and the monitoring
 * configuration at the same time and stores both. setUIData runs after the base loadUIData and
 * turns the status into display fields. These cover the license text with expiry, connection
 * count, uptime, the transcoder, DRM and DVR states and their application lists, mode and version.
 * When monitoring is enabled it also adds machine metrics and the server name. The getters only
 * read the fields setUIData filled.
 */
package com.lanteza.wms.webapp;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.server.ServerStatusConfig;
import com.lanteza.wms.rest.stats.CurrentMachineStatistics;
import com.lanteza.wms.rest.stats.MonitoringConfig;
import com.lanteza.wms.webapp.server.CurrentMetricsModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.validation.ConstraintValidatorContext;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HomeModel extends ModelBase {
	
	private static final WMSLogger LOG = WMSLoggerFactory.getLogger(HomeModel.class);
	
	private String serverVersion;
	private String licenseType;
	private long currentConnections;
	/**
	 * Set from getTimeRunning narrowed to int.
	 */
	private int uptime;
	private String transcoderStatus;
	private String drmStatus; 
	private String dvrStatus;
	private String serverMode;
	private CurrentMachineStatistics machine;
	/**
	 * This list and the two after it are only appended to by setUIData, so each call adds the
	 * status entries again.
	 */
	private List<String> drmApplications = new ArrayList<String>();
	private List<String> dvrApplications = new ArrayList<String>();
	private List<String> transcoderApplications = new ArrayList<String>();
	/**
	 * This field and monitoringConfig start as empty objects, so getAllConfigBaseObjects and
	 * isStatsEnabled have a value before the REST load replaces them.
	 */
	private ServerStatusConfig serverStatus = new ServerStatusConfig();
	private MonitoringConfig monitoringConfig = new MonitoringConfig();
	private String serverName;

	public String getServerVersion() {
		return serverVersion;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public long getCurrentConnections() {
		return currentConnections;
	}

	public int getUptime() {
		return uptime;
	}

	public String getTranscoderStatus() {
		return transcoderStatus;
	}

	public String getDrmStatus() {
		return drmStatus;
	}

	public String getServerMode() {
		return serverMode;
	}
	
	public String getDvrStatus() {
		return dvrStatus;
	}

	public ServerStatusConfig getServerStatus()
	{
		return serverStatus;
	}
	
	public List<String> getDrmApplications() {
		return drmApplications;
	}

	public List<String> getDvrApplications() {
		return dvrApplications;
	}

	public List<String> getTranscoderApplications() {
		return transcoderApplications;
	}

	/**
	 * When ignoreWarnings is set, the result is false without asking the base class.
	 */
	@Override
	public boolean hasWarnings() {
		boolean retVal=false;
		
		if (!ignoreWarnings)
		{
			retVal|=super.hasWarnings();
		}
		return retVal;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		boolean retVal=true;
		retVal&=super.isValid(context, retVal);
		
		return retVal;
	}
	
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects() {
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(serverStatus);
		retVal.add(monitoringConfig);
		return retVal;
	}

	@Override
	/*
	 * Runs the REST calls for the home page in parallel.
	 */
	public boolean loadRESTObjects() {
		boolean loadedCorrectly = true;
		final WMSClientSecurity clientSecurity = getClientSecurity();
		Future<ServerStatusConfig> statusConfigFuture;
		Future<MonitoringConfig> monitoringConfigFuture;
		
		
		statusConfigFuture = getExecutorService().submit(new Callable<ServerStatusConfig>()
		{
			
			@Override
			public ServerStatusConfig call() throws Exception {
				return ServerStatusConfig.getObjectFromREST(clientSecurity);
			}
			
		});
		monitoringConfigFuture = getExecutorService().submit(new Callable<MonitoringConfig>()
		{
			
			@Override
			public MonitoringConfig call() throws Exception {
				return MonitoringConfig.getObjectFromREST(clientSecurity);
			}
			
		});
		
		try
		{
			serverStatus = statusConfigFuture.get();
			monitoringConfig = monitoringConfigFuture.get();
		}
		catch (InterruptedException e)
		{
			LOG.debug("Interrupted while retrieving rest data", e);
			loadedCorrectly = false;
		}
		catch (ExecutionException e)
		{
			LOG.debug("Interrupted while retrieving rest data", e);
			loadedCorrectly = false;
		}

		
		
		return loadedCorrectly;
	}

	@Override
	public void loadOptions() {
	}

	@Override
	public boolean loadUIData() {
		boolean retVal = super.loadUIData();
		setUIData();
		return retVal;
	}

	public boolean setUIData() {
		loadOptions();
		// When serverStatus is null, every display field keeps its previous value and the method
		// still returns true.
		if (serverStatus!=null)
		{
			licenseType=serverStatus.getLicenseType();
			// A license type containing "daily" or "monthly" in any case gets " Subscription", any
			// other type gets " License", and the expiry text from getExpireString is added after
			// either.
			if (licenseType.toLowerCase().contains("daily") || licenseType.toLowerCase().contains("monthly"))
				licenseType+=" Subscription";
			else
				licenseType+=" License";
			licenseType+=getExpireString();
			
			currentConnections=serverStatus.getCurrentConnections();
			
			// Precedence: not available, then not licensed, then running when licenses are in use
			// (count above 0), then enabled when applications are configured, otherwise licensed.
			if (!serverStatus.isTranscoderAvailable())
				transcoderStatus="Not Available";
			else
			{
				if (!serverStatus.isTranscoderLicensed())
					transcoderStatus="Not Licensed";
				else if (serverStatus.getTranscoderLicensesInUse()>0)
					transcoderStatus="Running";
				else if (serverStatus.getTranscoderApplications() != null && serverStatus.getTranscoderApplications().size() > 0)
					transcoderStatus="Enabled";
				else
					transcoderStatus="Licensed";
			}

			// DRM and DVR below use the same ladder as the transcoder, without the availability
			// step, and use an in-use flag instead of a license count.
			if (!serverStatus.isDrmLicensed())
				drmStatus="Not Licensed";
			else if (serverStatus.isDrmInUse())
				drmStatus="Running";
			else if (serverStatus.getDrmApplications() != null && serverStatus.getDrmApplications().size() > 0)
				drmStatus="Enabled";
			else
				drmStatus="Licensed";

			
			if (!serverStatus.isDvrLicensed())
				dvrStatus="Not Licensed";
			else if (serverStatus.isDvrInUse())
				dvrStatus="Running";
			else if (serverStatus.getDvrApplications() != null && serverStatus.getDvrApplications().size() > 0)
				dvrStatus="Enabled";
			else
				dvrStatus="Licensed";
			
			if (serverStatus.getDvrApplications()!=null)
				dvrApplications.addAll(serverStatus.getDvrApplications());
			
			if (serverStatus.getDrmApplications() != null)
				drmApplications.addAll(serverStatus.getDrmApplications());
			
			if (serverStatus.getTranscoderApplications() != null)
				transcoderApplications.addAll(serverStatus.getTranscoderApplications());
			uptime=(int)serverStatus.getTimeRunning();
			
			// Metrics and server name are fetched only when monitoring is enabled; otherwise
			// machine and serverName keep their earlier values.
			if (monitoringConfig.isEnabled())
			{
				CurrentMetricsModel ssm = new CurrentMetricsModel();
				ssm.loadData(getClientSecurity());
				machine=ssm.getMachineMetrics();
				setServerName(ssm.getServerName());
			}

			serverMode=serverStatus.getServerMode();
			serverVersion=serverStatus.getServerVersion();
		}
		return true;
	}
	
	/**
	 * Expects a dash-separated expiry starting year-month-day. With fewer than three parts the
	 * result is an empty string. Otherwise the days are counted from today's local midnight. For
	 * example, an expiry one day ahead gives 86400000 ms, so 1 and "1 day left". An expiry of
	 * today gives 0, which shows as expired.
	 */
	private String getExpireString()
	{
		String retVal="";
	    Date todayTmp = new Date();
	    // Today is cut to local midnight so the difference counts whole days rather than a partial
	    // one.
	    Date today = new Date(todayTmp.getYear(),todayTmp.getMonth(),todayTmp.getDate());
	    String expStr = serverStatus.getLicenseExpireDate();
        String[] splits = expStr.split("-");
        if (splits.length > 2)
        {
        	retVal="";
        	int yr=(Integer.parseInt(splits[0])-2000);
        	int mo=Integer.parseInt(splits[1]);
        	int dy=Integer.parseInt(splits[2]);
            // java.util.Date counts years from 1900 with zero-based months, so 100 plus (year
            // minus 2000) and mo-1 turn the parsed parts into that form.
            Date expDate = new Date(100+yr,mo-1,dy);
            int days = (int)((expDate.getTime()-today.getTime())/86400000);
            
			DateTime dt = new DateTime(expStr);
			DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM d, yyyy");

            if (days<=0)
            {
               retVal+=" - Expired on " + formatter.print(dt);
            }
            else
            {
                retVal+=" (Expires " + formatter.print(dt) + ")";
                if (days==1)
                	retVal+=" - "+days+" day left";
                else
                	retVal+=" - "+days+" days left";
                // Only unexpired licenses get a button linking to the license details through the
                // page's loadAboutFromHome script.
                retVal+=" <a href='javascript:loadAboutFromHome()' class='btn btn-info btn-xs'>See License Details</a>";
            }
        }
        return retVal;
	}

	@Override
	public boolean commitUIData() {
		if (!super.commitUIData())
			return false;
		loadOptions();
		return true;
	}

	@Override
	public void setFieldsToSave() {
        super.setFieldsToSave();
	}

	public CurrentMachineStatistics getMachine() {
		return machine;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	/**
	 * Reads the stored monitoringConfig, so it reflects the empty default until loadRESTObjects
	 * has replaced it.
	 */
	public boolean isStatsEnabled()
	{
		return monitoringConfig.isEnabled();
	}
}
