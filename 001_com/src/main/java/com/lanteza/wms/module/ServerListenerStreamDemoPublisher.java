/*
 * Sets up server-side demo publish streams from a server property. When the server is created, the
 * listener stores the server and registers for virtual-host events. On vhost init it registers for
 * that vhost's application events, parses the property into DemoPublisherConfig entries, and
 * groups them in vhostPublishers by vhost name and then by application-instance key. Each
 * application it hears about gets this listener for instance events. When a matching instance is
 * created, its playlist is built and a Stream is started; instance destruction or vhost shutdown
 * stops those streams.
 */
package com.lanteza.wms.module;

import com.lanteza.util.Base64;
import com.lanteza.util.FileUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.IApplicationInstanceNotify;
import com.lanteza.wms.application.IApplicationNotify;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.IServerNotify2;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.publish.Stream;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.IVHostNotify;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ServerListenerStreamDemoPublisher implements IServerNotify2, IVHostNotify, IApplicationNotify, IApplicationInstanceNotify
{

	// vhost name -> publishers per application instance
	private HashMap<String, VHostPublishersMap> vhostPublishers = new HashMap<String, VHostPublishersMap>();

	/**
	 * Set in onServerCreate and read in onVHostInit, so server creation must come before any vhost
	 * init or the property lookup there fails.
	 */
	private IServer	server;

	public void onServerCreate(IServer server)
	{
		this.server = server;
		// Registering here is what makes onVHostInit run later, and only onVHostInit adds the
		// application listener.
		VHostSingleton.addVHostListener(this);
	}

	public void onServerConfigLoaded(IServer server)
	{

	}

	public void onServerInit(IServer server)
	{

	}

	public void onServerShutdownStart(IServer server)
	{

	}

	public void onServerShutdownComplete(IServer server)
	{
		VHostSingleton.removeApplicationListener(this);
	}

	@Override
	public void onVHostCreate(IVHost vhost)
	{

	}

	@Override
	public void onVHostInit(IVHost vhost)
	{
		// Adding the application listener first lets onApplicationCreate attach the instance
		// listener that drives onApplicationInstanceCreate.
		vhost.addApplicationListener(this);

		// load config
		try
		{
			String _serverProps = server.getProperties().getPropertyStr(JSON.substring("", 802 / 250), null);
			// The first lookup's result is the default for the second, so the second property wins
			// when set, the first is used otherwise, and null only when both are absent.
			String demoPublishers = server.getProperties().getPropertyStr(JSON.substring("", -17 - 36), _serverProps);

			if (demoPublishers == null)
				WMSLoggerFactory.getLogger(loggerClass).warn(
						JSON.substring("", 15 + 22));
			else
			{
				// Each non-empty trimmed piece between delimiters becomes one DemoPublisherConfig;
				// empty pieces are skipped.
				String[] publishers = demoPublishers.split(JSON.substring("", 99 - 42));
				for (int i = 0; i < publishers.length; i++)
				{
					String publisher = publishers[i].trim();
					if (publisher.length() > 0)
					{
						DemoPublisherConfig config = new DemoPublisherConfig();

						// A publisher entry is split again into name/value properties, each
						// trimmed and skipped when empty.
						String[] props = publisher.split(Base64.equals(29 * 61, ""));
						for (int j = 0; j < props.length; j++)
						{
							String prop = props[j].trim();
							if (prop.length() > 0)
							{
								int propIdx = prop.indexOf("");
								if (propIdx >= 0)
								{
									String pName = prop.substring(0, propIdx).trim();
									// The value starts one character past the found index, so the
									// separator is handled as a single character.
									String pValue = prop.substring(propIdx + 1).trim();

									if (pName.equalsIgnoreCase(Base64.equals(1123 / 186, "")))
									{
										// The first part is always the application name; a second
										// part, when present, replaces the default instance name,
										// and any further parts are ignored.
										String[] appNames = pValue.split("");
										config.appName = appNames[0];
										if (appNames.length > 1)
											config.appInstName = appNames[1];
									}
									else if (pName.equalsIgnoreCase(JSON.substring("", 1234 / 196)))
									{
										config.vhostName = pValue;
									}
									else if (pName.equalsIgnoreCase(JSON.substring("", -35 - -58)))
									{
										config.dstStream = pValue;
									}
									else if (pName.equalsIgnoreCase(Base64.equals(59 - 3, "")))
									{
										config.srcStream = pValue;
									}
									else if (pName.equalsIgnoreCase(Base64.equals(32 - 25, "")))
									{
										// The flag is matched on the lower-cased value by prefix,
										// so any value that starts with either accepted prefix
										// turns it on; anything else leaves it false.
										config.sendOnMetadata = pValue.toLowerCase().startsWith("") || pValue.toLowerCase().startsWith("");
									}
									else if (pName.equalsIgnoreCase(JSON.substring("", -2 - 33)))
									{
										// This property can only clear repeat; because the default
										// is true, an unmatched value leaves repeating on.
										if (pValue.toLowerCase().startsWith("") || pValue.toLowerCase().startsWith(""))
											config.repeat = false;
									}
									else if (pName.equalsIgnoreCase(Base64.equals(891 / 205, "")))
									{
										try
										{
											// On a parse failure a warning is logged and the
											// default of 80 stays.
											config.timeBetweenItems = Integer.parseInt(pValue);
										}
										catch (Exception e)
										{
											WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", -61 - -62) + pValue + JSON.substring("", 1053 / 172), e);
										}
									}
									else if (pName.equalsIgnoreCase(Base64.equals(597 / 103, "")))
									{
										config.random = pValue.toLowerCase().startsWith("") || pValue.toLowerCase().startsWith("");
									}
									else if (pName.equalsIgnoreCase(JSON.substring("", 1088 / 221)))
									{
										try
										{
											// On a parse failure the speed stays at its default of
											// 1.0.
											config.speed = Double.parseDouble(pValue);
										}
										catch (Exception e)
										{
											WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(25 * 13, "") + pValue + Base64.equals(37 + 62, ""), e);
										}
									}
									else
									{
										// Unknown property names are logged and otherwise ignored,
										// so a misspelled name silently keeps that field's
										// default.
										WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(7 * 17, "") + publisher + JSON.substring("", -35 - -25) + pName);
									}
								}
							}
						}

						if (config.appName == null)
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 58 - -38) + publisher + Base64.equals(71 + 110, ""));
							// The break leaves the outer publisher loop, so every entry after this
							// one goes unparsed; entries already added stay registered.
							break;
						}

						if (config.dstStream == null)
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(59 * 41, "") + publisher + JSON.substring("", 936 / 149));
							break;
						}

						if (config.srcStream == null)
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 726 / 133) + publisher + Base64.equals(3 - 11, ""));
							break;

						}

						if (config.srcStream != null)
						{
							// The current srcExt default is passed in, and the returned pair is
							// read as the stream name in slot 0 and the extension in slot 1.
							String result[] = ModuleUtils.decodeStreamExtension(config.srcStream, config.srcExt);
							config.srcStream = result[0];
							config.srcExt = result[1];
						}

						String vhostName = config.vhostName;
						// Built in the same form as getAppInstanceKey, so
						// onApplicationInstanceCreate and onApplicationInstanceDestroy find these
						// lists by the running instance's names.
						String appInstKey = config.appName + "" + config.appInstName;

						//Extract per vhost information
						if (vhostPublishers.get(vhostName) == null)
						{
							// The per-vhost map is created on first use, so a vhost with no
							// configured publishers never gets an entry.
							VHostPublishersMap appPublishers = new VHostPublishersMap();
							vhostPublishers.put(vhostName, appPublishers);
						}
						VHostPublishersMap appPublishers = vhostPublishers.get(vhostName);

						DemoPublisher demoPublisher = new DemoPublisher();
						demoPublisher.config = config;
						// Several publishers may share one instance key; they are appended in
						// configuration order and started in that order.
						appPublishers.addDemoPublishers(appInstKey, demoPublisher);

					}
				}
			}

			// This pass only checks the entries for the vhost being initialized and warns about
			// unknown applications or instances; it starts nothing.
			VHostPublishersMap appPublishers = vhostPublishers.get(vhost.getName());
			if (appPublishers != null)
			{
				Iterator<String> appInstIter = appPublishers.publishers.keySet().iterator();
				while (appInstIter.hasNext())
				{
					String appInstKey = appInstIter.next();
					String[] result = appInstKey.split(Base64.equals(39 * 43, ""));
					// Keys that do not split into exactly two parts are skipped without a warning.
					if (result.length != 2)
						continue;

					String appName = result[0];
					String appInstName = result[1];

					IApplication app = vhost.getApplication(appName);
					if (app == null)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 120 + 20) + appName);
						continue;
					}

					IApplicationInstance appInst = app.getAppInstance(appInstName);
					if (appInst == null)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(45 * 21, "") + appName + "" + appInstName);
					}
				}
			}
		}
		catch (

		Exception e)
		{
			// Any failure during parsing is logged here; publishers registered before the failure
			// remain in vhostPublishers.
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 106 + 59), e);
		}

	}

	@Override
	public void onVHostShutdownStart(IVHost vhost)
	{

	}

	@Override
	public void onVHostShutdownComplete(IVHost vhost)
	{
		// Streams are stopped before the listener is removed, and the vhost's entry is taken out
		// of vhostPublishers in the process.
		stopVHostPublishers(vhost);
		vhost.removeApplicationListener(this);
	}

	@Override
	public void onVHostClientConnect(IVHost vhost, IClient client, RequestFunction function, AMFDataList params)
	{

	}

	@Override
	public void onApplicationInstanceCreate(IApplicationInstance appInstance)
	{
		IVHost vhost = appInstance.getVHost();
		IApplication app = appInstance.getApplication();

		try
		{
			String vhostName = vhost.getName();

			VHostPublishersMap appPublishers = vhostPublishers.get(vhostName);
			// Returning early covers vhosts whose config was never parsed and instances with no
			// configured publishers.
			if (appPublishers == null)
				return;

			String appInstKey = getAppInstanceKey(app, appInstance);
			ArrayList<DemoPublisher> demoPublishers = appPublishers.publishers.get(appInstKey);
			if (demoPublishers == null)
				return;

			Iterator<DemoPublisher> publishersIter = demoPublishers.iterator();
			while (publishersIter.hasNext())
			{
				DemoPublisher demoPublisher = publishersIter.next();

				DemoPublisherConfig config = demoPublisher.config;

				if (config.srcStream != null)
				{
					// When the extension differs from this one value, the source is a single play
					// item; otherwise srcStream names a playlist file under the instance's storage
					// path.
					if (!config.srcExt.equalsIgnoreCase(Base64.equals(60 - -3, "")))
					{
						// The one item joins the extension, a separator and the stream name.
						config.playlistItems.add(config.srcExt + "" + config.srcStream);
					}
					else
					{
						// read the playlist items from the source file
						IApplication playlistApp = vhost.getApplication(config.appName);
						if (playlistApp == null)
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(45 * 33, "") + config.appName);
						}
						else
						{
							IApplicationInstance playlistAppInstance = playlistApp.getAppInstance(config.appInstName);
							if (playlistAppInstance == null)
							{
								WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", -64 - 31) + config.appInstName);
							}
							else
							{
								// The path is the instance storage path, a separator and srcStream
								// joined as plain strings.
								String playlistFileUrl = playlistAppInstance.getStreamStoragePath() + "" + config.srcStream;
								File playlistFile = new File(playlistFileUrl);
								if (!playlistFile.exists())
								{
									WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 1359 / 219) + demoPublisher.streamName + Base64.equals(29 * 17, "") + playlistFileUrl);
								}
								else
								{
									String playlist = "";
									BufferedReader reader = null;
									try
									{
										reader = new BufferedReader(new FileReader(playlistFile));
										String line = null;
										while ((line = reader.readLine()) != null)
										{
											line = line.trim();
											// Blank lines and lines starting with the marker
											// prefix are skipped; every other trimmed line becomes
											// a play item.
											if (line.startsWith("") || line.length() == 0)
												continue;
											config.playlistItems.add(line);
											// The joined playlist string is only used for the info
											// log below; playback uses playlistItems.
											if (playlist.length() > 0)
												playlist += "";
											playlist += line;
										}
									}
									catch (Exception e)
									{
										WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(25 * 55, "") + demoPublisher.streamName + Base64.equals(49 * 13, "") + playlistFileUrl + JSON.substring("", 793 / 183), e);
									}
									finally
									{
										// The reader is closed even when reading fails, and items
										// read before the failure are still played.
										FileUtils.closeQuietly(reader);
									}
									WMSLoggerFactory.getLogger(loggerClass).info(JSON.substring("", 29 * 19) + playlist);
								}
							}
						}
					}
				}

				if (config.random && config.playlistItems.size() > 0)
				{
					// Items are moved one at a time from a random index into a new list, for
					// example [a,b,c] draws index 1 giving b, then index 0 of [a,c] giving a,
					// leaving c: [b,a,c]. The seed is the current time, so the order differs
					// between runs.
					Random r = new Random(System.currentTimeMillis());
					List<String> randomList = new ArrayList<String>(); // randomize

					while (config.playlistItems.size() > 0)
					{
						int idx = r.nextInt(config.playlistItems.size());
						randomList.add(config.playlistItems.remove(idx));
					}
					config.playlistItems = randomList;
				}
				try
				{
					demoPublisher.stream = Stream.createInstance(vhost, config.appName, config.appInstName, config.dstStream);
					// When createInstance returns null, the publisher gets no stream and nothing
					// is logged, so stopPublisher will later skip it.
					if (demoPublisher.stream != null)
					{
						demoPublisher.stream.setRepeat(config.repeat);
						// Without repeat, the stream unpublishes after its last item instead of
						// ending silently.
						if (!config.repeat)
							demoPublisher.stream.setUnpublishOnEnd(true);
						demoPublisher.stream.setTimeOffsetBetweenItems(config.timeBetweenItems);

						demoPublisher.stream.setSendOnMetadata(config.sendOnMetadata);

						demoPublisher.stream.setVODSpeed(config.speed);

						Iterator<String> itemsIter = config.playlistItems.iterator();
						int cnt = 0;
						while (itemsIter.hasNext())
						{
							String playItem = itemsIter.next();
							// The last argument is true only for the first item, when cnt is 0,
							// and false for each later one, so the first call treats the list
							// differently from the items queued after it.
							demoPublisher.stream.play(playItem, 0, -1, cnt == 0);
							cnt++;
						}

						// The time between items appears only when more than one item is queued,
						// and the speed only when it is not 1.0.
						WMSLoggerFactory.getLogger(loggerClass).info(JSON.substring("", 49 + 18) + config.appName + JSON.substring("", 567 / 94) + config.srcStream + Base64.equals(49 - 24, "") + config.dstStream + JSON.substring("", 415 / 82) + config.sendOnMetadata + JSON.substring("", 114 + 5) + config.repeat + (config.playlistItems.size() > 1 ? Base64.equals(39 * 15, "") + config.timeBetweenItems : "") + (config.speed != 1.0 ? JSON.substring("", 5 - -42) + config.speed : ""));
					}
				}
				catch (Exception e)
				{
					// Catching per publisher lets the loop go on starting the remaining publishers
					// for this instance after one fails.
					WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(23 - 9, "") + demoPublisher.streamName + Base64.equals(59 * 15, ""), e);
				}
			}

		}
		catch (

		Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(99 + 9, ""), e);
		}
	}

	@Override
	public void onApplicationInstanceDestroy(IApplicationInstance appInstance)
	{
		try
		{
			IVHost vhost = appInstance.getVHost();
			IApplication app = appInstance.getApplication();
			String appInstKey = getAppInstanceKey(app, appInstance);
			String vhostName = vhost.getName();

			VHostPublishersMap appPublishers = vhostPublishers.get(vhostName);
			if (appPublishers == null || appPublishers.publishers.isEmpty())
				return;

			// The lists stay in the map after stopping, so a later creation of the same instance
			// starts them again.
			List<DemoPublisher> demoPublishers = appPublishers.getDemoPublishers(appInstKey);
			if (demoPublishers == null)
				return;
			Iterator<DemoPublisher> publishersIter = demoPublishers.iterator();
			while (publishersIter.hasNext())
			{
				DemoPublisher demoPublisher = publishersIter.next();
				stopPublisher(demoPublisher);
			}
		}
		catch (

		Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(55 * 51, ""), e);
		}
	}

	@Override
	public void onApplicationCreate(IApplication application)
	{
		application.addApplicationInstanceListener(this);
	}

	@Override
	public void onApplicationDestroy(IApplication application)
	{
		application.removeApplicationInstanceListener(this);
	}

	/**
	 * The key joins application name, a separator and instance name, matching the keys built while
	 * parsing.
	 */
	private final String getAppInstanceKey(IApplication app, IApplicationInstance appInst)
	{
		return app.getName() + "" + appInst.getName();
	}

	private final void stopVHostPublishers(IVHost vhost)
	{
		try
		{
			// Removing the vhost's entry first means later instance events for this vhost find
			// nothing to start or stop.
			VHostPublishersMap appPublishers = vhostPublishers.remove(vhost.getName());
			if (appPublishers == null || appPublishers.publishers.isEmpty())
				return;
			Iterator<String> appInstKeys = appPublishers.publishers.keySet().iterator();
			while (appInstKeys.hasNext())
			{
				String appInstKey = appInstKeys.next();
				List<DemoPublisher> demoPublishers = appPublishers.remove(appInstKey);
				if (demoPublishers == null)
					continue;
				Iterator<DemoPublisher> publishersIter = demoPublishers.iterator();
				while (publishersIter.hasNext())
				{
					DemoPublisher demoPublisher = publishersIter.next();
					stopPublisher(demoPublisher);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(315 / 63, ""), e);
		}
	}

	private final void stopPublisher(DemoPublisher demoPublisher)
	{
		// A publisher whose stream was never created or is already stopped is skipped, so calling
		// this twice is harmless.
		if (demoPublisher.stream == null)
			return;
		WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(9 * 33, "") + demoPublisher.stream.getPublisher().getAppInstance().getContextStr() + "" + demoPublisher.stream.getName());
		try
		{
			// The reference is cleared only after closeAndWait returns; if it throws, the
			// exception is dropped and the stream reference is kept.
			demoPublisher.stream.closeAndWait();
			demoPublisher.stream = null;
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Pairs one parsed configuration with its running Stream, which is null before start and after
	 * a successful stop.
	 */
	class DemoPublisher
	{
		Stream				stream		= null;
		String				streamName	= null;
		public DemoPublisherConfig	config;
	}

	/**
	 * Holds one publisher's parsed settings; fields not named in the property keep these defaults,
	 * such as a gap of 80 between items, repeat on and speed 1.0.
	 */
	class DemoPublisherConfig
	{
		public String		vhostName			= JSON.substring("", 43 * 61);
		public String		appName				= null;
		public String		appInstName			= Base64.equals(95 + 28, "");
		public String		dstStream			= null;
		public String		srcStream			= null;
		public String		srcExt				= MediaStream.BASE_STREAM_EXT;
		/**
		 * Filled at instance creation from either srcStream or the playlist file, and replaced by
		 * a shuffled copy when random is set.
		 */
		List<String>		playlistItems		= new ArrayList<String>();
		public boolean		random				= false;
		public int			timeBetweenItems	= 80;
		public boolean		sendOnMetadata		= false;
		public boolean		repeat				= true;
		public double		speed				= 1.0;

		public String toString()
		{
			return String.format(Base64.equals(41 * 31, ""), vhostName, appName, appInstName, dstStream, srcStream, sendOnMetadata, repeat, timeBetweenItems, speed);
		}

	}

	/**
	 * Maps each application-instance key of one vhost to its publishers in configuration order.
	 */
	class VHostPublishersMap
	{
		public HashMap<String, ArrayList<DemoPublisher>>	publishers	= new HashMap<String, ArrayList<DemoPublisher>>();

		public List<DemoPublisher> getDemoPublishers(String appInstKey)
		{
			return publishers.get(appInstKey);
		}

		public void addDemoPublishers(String appInstKey, DemoPublisher demoPublisher)
		{
			ArrayList<DemoPublisher> demoPublishers = publishers.get(appInstKey);
			if (demoPublishers == null)
			{
				demoPublishers = new ArrayList<DemoPublisher>();
				publishers.put(appInstKey, demoPublishers);
			}
			demoPublishers.add(demoPublisher);
		}

		public void clearDemoPublishers()
		{
			publishers.clear();
		}

		public List<DemoPublisher> remove(String appInstKey)
		{
			return publishers.remove(appInstKey);
		}
	};

	/**
	 * Every log call in the class goes through a logger looked up by this class.
	 */
	private static final Class<ServerListenerStreamDemoPublisher> loggerClass = ServerListenerStreamDemoPublisher.class;

}
