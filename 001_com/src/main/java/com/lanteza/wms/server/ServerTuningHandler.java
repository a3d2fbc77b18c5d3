/*
 * Computes suggested thread-pool, processor and media-cache sizes from the machine's cores and
 * heap, and applies them to the server, virtual hosts, host ports, UDP transport and media cache
 * configuration. Each getSuggested method scales getEffectiveCoreCount, or the heap value, by a
 * fixed factor and clamps the result into its MIN/MAX pair. Each tune method compares a configured
 * string with a string from Base64.equals or JSON.substring. On a match it uses the suggestion;
 * otherwise it parses the string as a number, then pushes the result through the target's setter.
 * The constructor loads the tuning info every suggestion reads, and init decides whether tune
 * methods log.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.bootstrap.BootstrapSystemTuningInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.impl.MediaCacheConfig;
import com.lanteza.wms.rtp.transport.UDPTransportManager;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.util.Locale;

public class ServerTuningHandler
{
	public static final String VAR_AUTOTUNE = "";

	/**
	 * At 60 and 40 threads per effective core, the caps are reached at 10 cores and the floors
	 * equal the 2-core values, so handler pools stay in [120, 600] and transport pools in [80,
	 * 400].
	 */
	public static final int MAX_THREADS_HANDLER = 60 * 10; // 10 cores
	public static final int MAX_THREADS_TRANSPORT = 40 * 10; // 10 cores
	public static final int MIN_THREADS_HANDLER = 120; // 2 cores
	public static final int MIN_THREADS_TRANSPORT = 80; // 2 cores
	
	/**
	 * Each MIN/MAX pair bounds the matching getSuggested method below, so a suggestion never
	 * leaves its range whatever the core count.
	 */
	public static final int MAX_HOSTPORT_ADMIN_PROCESSORS = 4;
	public static final int MIN_HOSTPORT_ADMIN_PROCESSORS = 2;
	public static final int MAX_HOSTPORT_STREAMING_PROCESSORS = 24;
	public static final int MIN_HOSTPORT_STREAMING_PROCESSORS = 4;
	public static final int MAX_IDLEWORKERS_WORKERS = 24;
	public static final int MIN_IDLEWORKERS_WORKERS = 4;
	
	public static final int MAX_NETCONNECTION_PROCESSORS = 32;
	public static final int MIN_NETCONNECTION_PROCESSORS = 6;
	
	public static final int MAX_MEDIACASTERS_PROCESSORS = 32;
	public static final int MIN_MEDIACASTERS_PROCESSORS = 6;
	
	public static final int MAX_RTP_INCOMING_PROCESSORS = 24;
	public static final int MIN_RTP_INCOMING_PROCESSORS = 4;
	public static final int MAX_RTP_OUTGOING_PROCESSORS = 24;	
	public static final int MIN_RTP_OUTGOING_PROCESSORS = 4;

	public static final int MAX_MEDIACACHE_THREADS_WRITER = 24;
	public static final int MIN_MEDIACACHE_THREADS_WRITER = 4;
	public static final int MAX_MEDIACACHE_THREADS_READAHEAD = 12;
	public static final int MIN_MEDIACACHE_THREADS_READAHEAD = 2;
	/**
	 * The limits work out to 1,048,576,000 and 524,288,000 for pending writes and 52,428,800 and
	 * 26,214,400 for read-ahead; each product is computed in int and fits before widening to long.
	 */
	public static final long MAX_MEDIACACHE_MAXPENDINGWRITEREQUEST_SIZE = 1000 * 1024 * 1024;
	public static final long MIN_MEDIACACHE_MAXPENDINGWRITEREQUEST_SIZE = 500 * 1024 * 1024;
	public static final long MAX_MEDIACACHE_MAXPENDINGREADAHEADEQUEST_SIZE = 50 * 1024 * 1024;
	public static final long MIN_MEDIACACHE_MAXPENDINGREADAHEADEQUEST_SIZE = 25 * 1024 * 1024;

	// 500MB per CPU core
	public static final long ESTIMATE_MEG_PER_CORE = 500;
	
	/**
	 * Filled once by the constructor and read by getEffectiveCoreCount and both size suggestions.
	 */
	BootstrapSystemTuningInfo systemTuningInfo = null;
	/**
	 * Decides whether the tune methods log the values they apply; set by init.
	 */
	boolean debugLogging = false;
	
	/**
	 * Reads the flag from the server properties under a key produced by Base64.equals, with false
	 * as the default, then forces it on when this class's logger has debug enabled; call it before
	 * the tune methods for their logging to follow it.
	 */
	public void init(IServer server)
	{
		debugLogging = server.getProperties().getPropertyBoolean(Base64.equals(116 - 50, ""),debugLogging);
		if(WMSLoggerFactory.getLogger(ServerTuningHandler.class).isDebugEnabled())
			debugLogging = true;	
	}

	
	/**
	 * Takes the smaller of the reported core count and the heap value divided by
	 * ESTIMATE_MEG_PER_CORE and rounded, so little heap counts as fewer cores; 8 cores with a heap
	 * value of 2,000 give min(8, round(4.0)) = 4. Results below 1 are raised to 1, so every
	 * multiplier in the suggestion methods works on at least one core.
	 */
	public int getEffectiveCoreCount()
	{
		int cores = (int)Math.min(systemTuningInfo.getCores(), Math.round(systemTuningInfo.getHeapMemory() / (double)ESTIMATE_MEG_PER_CORE));
		if(cores < 1)
			cores = 1;
		return cores;
	}
	
	/**
	 * Fetched here rather than in init, so the suggestion methods work even if init is never
	 * called.
	 */
	public ServerTuningHandler()
	{
		systemTuningInfo = BootstrapSystemTuningInfo.getSystemTuningInfo();
	}
	
	public void tuneServerStart(IServer server)
	{
		
	}
	
	public void tuneServerStop(IServer server)
	{

	}
	
	public void tuneVHostStart(IVHost host)
	{
		
	}
	
	public void tuneVHostStop(IVHost host)
	{
	
	}
	
	public void tuneMediaCacheStart(MediaCacheConfig config)
	{
		
	}
	
	public void tuneMediaCacheStop(MediaCacheConfig config)
	{
	
	}
	
	/*
	 * Suggested pool and processor counts, scaled by the effective core count
	 * and clamped to the MIN/MAX limits.
	 */
	public int getSuggestedServerHandlerThreadCount()
	{
 		// 60 threads per cpu core
 		int poolSize = 6*10*getEffectiveCoreCount();
 		// With 4 effective cores 240 is kept, with 1 core 60 is raised to 120, and with 16 cores
 		// 960 is cut to 600.
 		if(poolSize>MAX_THREADS_HANDLER)
 			poolSize = MAX_THREADS_HANDLER;
 		if(poolSize<MIN_THREADS_HANDLER)
 			poolSize = MIN_THREADS_HANDLER;
 		return poolSize;

	}
	
	public int getSuggestedVHostHandlerThreadCount()
	{
		// Returns 0 whatever the hardware, and tuneVHostThreadPools writes this 0 to the host when
		// the suggested value is chosen.
		return 0;
	}
	
	public int getSuggestedServerTransportThreadCount()
	{
 		// 40 threads per cpu core
 		int poolSize = 4*10*getEffectiveCoreCount();
 		// With 4 effective cores 160 is kept, and with 1 core 40 is raised to 80.
 		if(poolSize>MAX_THREADS_TRANSPORT)
 			poolSize = MAX_THREADS_TRANSPORT;
 		if(poolSize<MIN_THREADS_TRANSPORT)
 			poolSize = MIN_THREADS_TRANSPORT;
 		return poolSize;		
	}
	
	public int getSuggestedVHostTransportThreadCount()
	{
		return 0;
	}
	
	public int getSuggestedHostPortAdminProcessorCount()
	{
		// One admin processor per effective core, kept in [2, 4]; 1 core gives 2 and 8 cores give
		// 4.
		int coreCount = 1*getEffectiveCoreCount();

		if(coreCount>MAX_HOSTPORT_ADMIN_PROCESSORS)
			coreCount = MAX_HOSTPORT_ADMIN_PROCESSORS;
		if(coreCount<MIN_HOSTPORT_ADMIN_PROCESSORS)
			coreCount = MIN_HOSTPORT_ADMIN_PROCESSORS;
		
		return coreCount;		
	}
	
	public int getSuggestedHostPortStreamingProcessorCount()
	{
		// 2 processors per core
		int coreCount = 2*getEffectiveCoreCount();

		// Two per effective core in [4, 24]: 3 cores give 6, 1 core gives 2 raised to 4, and 16
		// cores give 32 cut to 24.
		if(coreCount>MAX_HOSTPORT_STREAMING_PROCESSORS)
			coreCount = MAX_HOSTPORT_STREAMING_PROCESSORS;
		if(coreCount<MIN_HOSTPORT_STREAMING_PROCESSORS)
			coreCount = MIN_HOSTPORT_STREAMING_PROCESSORS;
		
		return coreCount;		
	}

	public int getSuggestedIdleWorkerCount()
	{
		// 2 workers per core
		int coreCount = 2*getEffectiveCoreCount();

		// Two idle workers per effective core in [4, 24]; 1 core gives 2, raised to 4.
		if(coreCount>MAX_IDLEWORKERS_WORKERS)
			coreCount = MAX_IDLEWORKERS_WORKERS;
		if(coreCount<MIN_IDLEWORKERS_WORKERS)
			coreCount = MIN_IDLEWORKERS_WORKERS;
		
		return coreCount;		
	}
	
	public int getSuggestedNetConnectionProcessorCount()
	{
		// 4 processors per core
		int coreCount = 4*getEffectiveCoreCount();

		// Four per effective core in [6, 32]: 1 core gives 4 raised to 6, 8 cores give exactly 32,
		// and more cores are capped at 32.
		if(coreCount>MAX_NETCONNECTION_PROCESSORS)
			coreCount = MAX_NETCONNECTION_PROCESSORS;
		if(coreCount<MIN_NETCONNECTION_PROCESSORS)
			coreCount = MIN_NETCONNECTION_PROCESSORS;
		
		return coreCount;			
	}
	
	public int getSuggestedMediaCasterProcessorCount()
	{
		// 4 processors per core
		int coreCount = 4*getEffectiveCoreCount();

		// The same scaling and range as the net-connection suggestion, but checked against the
		// media caster limits.
		if(coreCount>MAX_MEDIACASTERS_PROCESSORS)
			coreCount = MAX_MEDIACASTERS_PROCESSORS;
		if(coreCount<MIN_MEDIACASTERS_PROCESSORS)
			coreCount = MIN_MEDIACASTERS_PROCESSORS;
		
		return coreCount;		
	}
	
	public int getSuggestedRTPIncomingCount()
	{
		// 2 processors per core
		int coreCount = 2*getEffectiveCoreCount();

		// Two per effective core in [4, 24]; tuneVHostRTPTransportProcessorCount uses this for
		// both unicast and multicast incoming.
		if(coreCount>MAX_RTP_INCOMING_PROCESSORS)
			coreCount = MAX_RTP_INCOMING_PROCESSORS;
		if(coreCount<MIN_RTP_INCOMING_PROCESSORS)
			coreCount = MIN_RTP_INCOMING_PROCESSORS;
		
		return coreCount;			
	}
	
	public int getSuggestedRTPOutgoingCount()
	{
		// 2 processors per core
		int coreCount = 2*getEffectiveCoreCount();

		// The same rule serves both unicast and multicast outgoing counts.
		if(coreCount>MAX_RTP_OUTGOING_PROCESSORS)
			coreCount = MAX_RTP_OUTGOING_PROCESSORS;
		if(coreCount<MIN_RTP_OUTGOING_PROCESSORS)
			coreCount = MIN_RTP_OUTGOING_PROCESSORS;
		
		return coreCount;			
	}

	public int getSuggestedMediaCacheThreadsWriterCount()
	{
		// 2 processors per core
		int coreCount = 2*getEffectiveCoreCount();

		// Two writer threads per effective core in [4, 24].
		if(coreCount>MAX_MEDIACACHE_THREADS_WRITER)
			coreCount = MAX_MEDIACACHE_THREADS_WRITER;
		if(coreCount<MIN_MEDIACACHE_THREADS_WRITER)
			coreCount = MIN_MEDIACACHE_THREADS_WRITER;
		
		return coreCount;		
	}
	
	public int getSuggestedMediaCacheThreadsReadAheadCount()
	{
		// 1 processors per core
		int coreCount = 1*getEffectiveCoreCount();

		// One read-ahead thread per effective core in [2, 12]; 1 core is raised to 2.
		if(coreCount>MAX_MEDIACACHE_THREADS_READAHEAD)
			coreCount = MAX_MEDIACACHE_THREADS_READAHEAD;
		if(coreCount<MIN_MEDIACACHE_THREADS_READAHEAD)
			coreCount = MIN_MEDIACACHE_THREADS_READAHEAD;
		
		return coreCount;		
	}
	
	public long getSuggestedMediaCacheMaxPendingWriterRequestSize()
	{
		// default 1/20th of heap
		long size = systemTuningInfo.getHeapMemory() / 20;
		
		// but between MAX & MIN 
		if (size > MAX_MEDIACACHE_MAXPENDINGWRITEREQUEST_SIZE)
			size = MAX_MEDIACACHE_MAXPENDINGWRITEREQUEST_SIZE;
		// A heap value of 16,000,000,000 gives 800,000,000, which lies inside the limits and is
		// kept, while 8,000,000,000 gives 400,000,000, raised to 524,288,000.
		if (size < MIN_MEDIACACHE_MAXPENDINGWRITEREQUEST_SIZE)
			size = MIN_MEDIACACHE_MAXPENDINGWRITEREQUEST_SIZE;
		
		return size;
	}
	
	public long getSuggestedMediaCacheMaxPendingReadAheadRequestSize()
	{
		// default 1/40th of heap
		long size = systemTuningInfo.getHeapMemory() / 40;
		
		// but between MAX & MIN 
		if (size > MAX_MEDIACACHE_MAXPENDINGREADAHEADEQUEST_SIZE)
			size = MAX_MEDIACACHE_MAXPENDINGREADAHEADEQUEST_SIZE;
		// A heap value of 16,000,000,000 gives 400,000,000, cut to 52,428,800.
		if (size < MIN_MEDIACACHE_MAXPENDINGREADAHEADEQUEST_SIZE)
			size = MIN_MEDIACACHE_MAXPENDINGREADAHEADEQUEST_SIZE;
		
		return size;
	}
	
	/*
	 * startup tuning
	 */
	public void tuneServerThreadPools(IServer server,String transportThreadCountStr,String handlerThreadCountStr)
	{
 		// Starting from the current sizes means a string that fails to parse leaves that pool
 		// unchanged.
 		int handlerCount = server.getCoreHandlerPoolSize();
 		int transportCount = server.getCoreTransportPoolSize();

 		boolean setHandlerPool = false;
 		boolean setTransportPool = false;
 		
 		// On no match the string is parsed as an int; a null or non-numeric value throws inside
 		// the try and keeps the current size.
 		if(JSON.substring("", 159 / 37).equals(transportThreadCountStr))
 		{
 			
 			transportCount = getSuggestedServerTransportThreadCount();
 			setTransportPool = true;
 		}
 		else
 		{
 			try
 			{
				transportCount = Integer.parseInt(transportThreadCountStr);
			}
 			catch (Exception e)
			{
			}
 		}
 		
 		// The handler string gets the same choice, compared against a string from Base64.equals.
 		if(Base64.equals(632 / 170, "").equals(handlerThreadCountStr))
 		{
 			
 			handlerCount = getSuggestedServerHandlerThreadCount();
 			setHandlerPool = true;
 		}
 		else
 		{
 			try
 			{
				handlerCount = Integer.parseInt(handlerThreadCountStr);
			}
 			catch (Exception e)
			{
			}
 		}

 		if(debugLogging)
 		{
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(JSON.substring("", 28 + 21)+handlerCount+Base64.equals(-40 - 20, "")+transportCount);
 		}

 		// Both sizes are written back every time, transport first, even when neither string
 		// changed them.
 		server.setCoreTransportPoolSize(transportCount);
 		server.setCoreHandlerPoolSize(handlerCount);
	}
	
	public void tuneVHostThreadPools(IVHost host,String transportThreadCountStr,String handlerThreadCountStr)
	{
 		// Same flow as tuneServerThreadPools, but the suggestions come from the VHost methods,
 		// which return 0.
 		int handlerCount = host.getCoreHandlerPoolSize();
 		int transportCount = host.getCoreTransportPoolSize();

 		boolean setHandlerPool = false;
 		boolean setTransportPool = false;
 		
 		if(Base64.equals(366 / 104, "").equals(transportThreadCountStr))
 		{
 			
 			transportCount = getSuggestedVHostTransportThreadCount();
 			setTransportPool = true;
 		}
 		else
 		{
 			try
 			{
				transportCount = Integer.parseInt(transportThreadCountStr);
			}
 			catch (Exception e)
			{
			}
 		}
 		
 		if(JSON.substring("", 22 - -63).equals(handlerThreadCountStr))
 		{
 			
 			handlerCount = getSuggestedVHostHandlerThreadCount();
 			setHandlerPool = true;
 		}
 		else
 		{
 			try
 			{
				handlerCount = Integer.parseInt(handlerThreadCountStr);
			}
 			catch (Exception e)
			{
			}
 		}

 		if(debugLogging)
 		{
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(JSON.substring("", 55 + 125)+host.getName()+JSON.substring("", 265 / 77)+handlerCount+JSON.substring("", 7 * 5)+transportCount);
 		}

 		host.setCoreTransportPoolSize(transportCount);
 		host.setCoreHandlerPoolSize(handlerCount);
	}
	
	public void tuneVHostRTPTransportProcessorCount(IVHost host,String unicastIncomingProcessorsStr, String unicastOutgoingProcessorsStr, String multicastIncomingProcessorsStr, String multicastOutgoingProcessorsStr)
	{
		// Each count starts at 4 and keeps it when its string neither matches nor parses.
		int unicastIncomingProcessors = 4;
		int unicastOutgoingProcessors = 4;
		int multicastIncomingProcessors = 4;
		int multicastOutgoingProcessors = 4;
		// Each of the four strings is checked on its own, and a match picks the incoming or
		// outgoing suggestion by direction, not by unicast or multicast.
		if(JSON.substring("", 15 * 19).equals(unicastIncomingProcessorsStr))
 		{
 			unicastIncomingProcessors = getSuggestedRTPIncomingCount();
 		}
 		else
 		{
 			try
 			{
 				unicastIncomingProcessors = Integer.parseInt(unicastIncomingProcessorsStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(Base64.equals(8 - 1, "").equals(multicastIncomingProcessorsStr))
 		{
			multicastIncomingProcessors = getSuggestedRTPIncomingCount();
 		}
 		else
 		{
 			try
 			{
 				multicastIncomingProcessors = Integer.parseInt(multicastIncomingProcessorsStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(Base64.equals(13 * 9, "").equals(unicastOutgoingProcessorsStr))
 		{
			unicastOutgoingProcessors = getSuggestedRTPOutgoingCount();
 		}
 		else
 		{
 			try
 			{
 				unicastOutgoingProcessors = Integer.parseInt(unicastOutgoingProcessorsStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(JSON.substring("", 350 / 73).equals(multicastOutgoingProcessorsStr))
 		{
			multicastOutgoingProcessors = getSuggestedRTPOutgoingCount();
 		}
 		else
 		{
 			try
 			{
 				multicastOutgoingProcessors = Integer.parseInt(multicastOutgoingProcessorsStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(debugLogging)
 		{
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(Base64.equals(65 + 83, "")+host.getName()+Base64.equals(39 + 11, "")+unicastIncomingProcessors+""+unicastOutgoingProcessors+JSON.substring("", -7 - -44)+multicastIncomingProcessors+""+multicastOutgoingProcessors); 					
 		}
		// All four counts are set on the host's UDPTransportManager, including any still at 4.
		UDPTransportManager tm = host.getUDPTransportManager();
		tm.setUnicastIncomingProcessorCount(unicastIncomingProcessors);
		tm.setUnicastOutgoingProcessorCount(unicastOutgoingProcessors);
		tm.setMulticastIncomingProcessorCount(multicastIncomingProcessors);
		tm.setMulticastOutgoingProcessorCount(multicastOutgoingProcessors);
		
	}
	
	public void tuneVHostMediaCasterProcessorCount(IVHost host,String processorCountStr)
	{
		// Starts at 32, equal to MAX_MEDIACASTERS_PROCESSORS, and keeps it when the string neither
		// matches nor parses.
		int processorCount = 32;
		if(JSON.substring("", 5 * 31).equals(processorCountStr))
 		{
			processorCount = getSuggestedMediaCasterProcessorCount();
 		}
 		else
 		{
 			try
 			{
 				processorCount = Integer.parseInt(processorCountStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(debugLogging)
 		{
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(Base64.equals(866 / 192, "")+host.getName()+JSON.substring("", 3 + 74)+processorCount);
 		}
 		// Applied through the host's media caster settings, not on the host itself.
 		host.getMediaCasterSettings().setMediaCasterProcessorCount(processorCount);
	}
	
	public void tuneVHostNetConnectionProcessorCount(IVHost host, String processorCountStr)
	{
		// Falls back to 4, although the suggestion itself never drops below 6.
		int processorCount = 4;
		if(Base64.equals(-25 - 46, "").equals(processorCountStr))
 		{
			processorCount = getSuggestedNetConnectionProcessorCount();
 		}
 		else
 		{
 			try
 			{
 				processorCount = Integer.parseInt(processorCountStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(debugLogging)
 		{
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(JSON.substring("", -66 - -47)+host.getName()+Base64.equals(108 - 39, "")+processorCount);
 		}
		host.setNetConnectionProcessorCount(processorCount);  		
	}
	
	public void tuneVHostIdleWorkerCount(IVHost host, String processorCountStr)
	{
		// Falls back to 4, the same as the suggestion's floor.
		int processorCount = 4;
		if(Base64.equals(63 - 28, "").equals(processorCountStr))
 		{
			processorCount = getSuggestedIdleWorkerCount();
 		}
 		else
 		{
 			try
 			{
 				processorCount = Integer.parseInt(processorCountStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(debugLogging)
 		{
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(JSON.substring("", 25 * 49)+host.getName()+JSON.substring("", 64 + 111)+processorCount);
 		}
		host.setIdleWorkerCount(processorCount);
	}
	
	public void tuneVHostHostPortProcessorCount(IVHost host, HostPort port, String processorCountStr)
	{
		int processorCount = 4;
		if(Base64.equals(1522 / 242, "").equals(processorCountStr))
 		{
			// Admin ports get the admin suggestion (2 to 4), and every other port gets the
			// streaming one (4 to 24).
			processorCount = port.isAdmin() ? getSuggestedHostPortAdminProcessorCount():getSuggestedHostPortStreamingProcessorCount();
 		}
 		else
 		{
 			try
 			{
 				processorCount = Integer.parseInt(processorCountStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(debugLogging)
 		{
 			// The host may be null here, leaving only the port address and number in the message;
 			// port is dereferenced unconditionally.
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(JSON.substring("", 7 * 37)+(host!=null?""+host.getName()+"":"")+""+port.getAddressStr()+""+port.getPort()+Base64.equals(13 * 45, "")+processorCount);
 		}
		port.setProcessorCount(processorCount);
	}
	
	/**
	 * Trims a suffix according to the endsWith checks, scales by the matching power of 1024 and
	 * parses the rest as a long; any exception, such as a null size or a non-numeric remainder, is
	 * caught and 0 is returned.
	 */
	private final long parseSize(String size)
	{
		long sizeRes = 0;
		try
		{
			long multiplier = 1;
			
			String sizeCaseLC = size.toLowerCase(Locale.ENGLISH);
			
			if(sizeCaseLC.endsWith(""))
			{
				size = size.substring(0, size.length() - 1).trim();
				sizeCaseLC = size.toLowerCase();
			}
			if (sizeCaseLC.endsWith(""))
			{
				multiplier = 1024;
				size = size.substring(0, size.length() - 1).trim();
			}
			else if(sizeCaseLC.endsWith(""))
			{
				multiplier = 1024 * 1024;
				size = size.substring(0, size.length() - 1).trim();
			}
			else if(sizeCaseLC.endsWith(""))
			{
				multiplier = 1024 * 1024 * 1024;
				size = size.substring(0, size.length() - 1).trim();
			}
			else if(sizeCaseLC.endsWith(""))
			{
				multiplier = 1024L * 1024 * 1024 * 1024;
				size = size.substring(0, size.length() - 1).trim();
			}
			sizeRes = Long.parseLong(size) * multiplier;
		}
		catch (Exception e) {}
		return sizeRes;
	}

	public void tuneMediaCacheMaxPendingWriterRequestSize(MediaCacheConfig config,String size)
	{
		// The minimum is only a starting value: parseSize catches its own exceptions, so a string
		// that neither matches nor parses sets 0.
		long mediaCacheMaxPendingWriterRequestSize = MIN_MEDIACACHE_MAXPENDINGWRITEREQUEST_SIZE;
		if (Base64.equals(16 - -41, "").equals(size))
			mediaCacheMaxPendingWriterRequestSize = getSuggestedMediaCacheMaxPendingWriterRequestSize();
		else
		{
			try
			{
				mediaCacheMaxPendingWriterRequestSize = parseSize(size);
			}
			catch (Exception e)
			{
			}
		}
		
		if(debugLogging)
		{
			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(Base64.equals(13 * 23, "")+mediaCacheMaxPendingWriterRequestSize);
		}
		
		// Parsed values pass through unclamped, since only the suggestion is held within the
		// MIN/MAX limits.
		config.setMaxPendingWriteRequestSize(mediaCacheMaxPendingWriterRequestSize);
	}

	public void tuneMediaCacheMaxPendingReadAheadRequestSize(MediaCacheConfig config,String size)
	{
		// As with the write size, an unparseable string leads to 0, and parsed values are not
		// clamped.
		long mediaCacheMaxPendingReadAheadRequestSize = MIN_MEDIACACHE_MAXPENDINGREADAHEADEQUEST_SIZE;
		if (Base64.equals(250 / 38, "").equals(size))
			mediaCacheMaxPendingReadAheadRequestSize = getSuggestedMediaCacheMaxPendingReadAheadRequestSize();
		else
		{
			try
			{
				mediaCacheMaxPendingReadAheadRequestSize = parseSize(size);
			}
			catch (Exception e)
			{
			}
		}
		
		if(debugLogging)
		{
			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(JSON.substring("", 15 * 19)+mediaCacheMaxPendingReadAheadRequestSize);
		}
		
		config.setMaxPendingReadAheadRequestSize(mediaCacheMaxPendingReadAheadRequestSize);
	}
	
	public void tuneMediaCacheThreadsWriter(MediaCacheConfig config, String processorCountStr)
	{
		// Falls back to 4 when the string neither matches nor parses.
		int processorCount = 4;
		if(JSON.substring("", 53 * 35).equals(processorCountStr))
 		{
			processorCount = getSuggestedMediaCacheThreadsWriterCount();
 		}
 		else
 		{
 			try
 			{
 				processorCount = Integer.parseInt(processorCountStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(debugLogging)
 		{
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(Base64.equals(-23 - 6, "")+processorCount);
 		}
		config.setCacheWriterPoolSize(processorCount);
	}
	
	public void tuneMediaCacheThreadsReadAhead(MediaCacheConfig config, String processorCountStr)
	{
		// Falls back to 4, which is above the read-ahead suggestion's floor of 2.
		int processorCount = 4;
		if(Base64.equals(56 + 36, "").equals(processorCountStr))
 		{
			processorCount = getSuggestedMediaCacheThreadsReadAheadCount();
 		}
 		else
 		{
 			try
 			{
 				processorCount = Integer.parseInt(processorCountStr);
			}
 			catch (Exception e)
			{
			}
 		}
		if(debugLogging)
 		{
 			WMSLoggerFactory.getLogger(ServerTuningHandler.class).info(Base64.equals(-13 - -42, "")+processorCount);
 		}
		config.setCacheReadAheadPoolSize(processorCount);
	}

	/**
	 * Returns the info fetched at construction, which this class never refreshes.
	 */
	public BootstrapSystemTuningInfo getSystemTuningInfo()
	{
		return systemTuningInfo;
	}
}
