package com.lanteza.wms.stream.monitor;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

import java.util.List;

public class MediaStreamMonitor
{
	public boolean				debugLog											= false;
	
	// must update healthStateToName in sync with these values
	public static final int		MONITORSTATE_HEALTHY								= 0;
	public static final int		MONITORSTATE_NOTSTARTED								= 1;
	public static final int     MONITORSTATE_STREAMSTARTUPTIMEOUT    				= 2;
	public static final int     MONITORSTATE_STREAMTIMEOUT   						= 3;
	public static final int     MONITORSTATE_VIDEOOUTOFNEGTOLERANCE    				= 4;
	public static final int     MONITORSTATE_VIDEOOUTOFPOSTOLERANCE            	    = 5;
	public static final int     MONITORSTATE_AUDIOOUTOFNEGTOLERANCE    				= 6;
	public static final int     MONITORSTATE_AUDIOOUTOFPOSTOLERANCE           	    = 7;
	public static final int     MONITORSTATE_DATAOUTOFNEGTOLERANCE    				= 8;
	public static final int     MONITORSTATE_DATAOUTOFPOSTOLERANCE           	    = 9;
	public static final int     MONITORSTATE_AVSYNCOUTOFTOLERANCE     				= 10;
	public static final int     MONITORSTATE_VIDEOSTARTUPTIMEOUT    				= 11;
	public static final int     MONITORSTATE_VIDEOTIMEOUT    				        = 12;
	public static final int     MONITORSTATE_AUDIOSTARTUPTIMEOUT    				= 13;
	public static final int     MONITORSTATE_AUDIOTIMEOUT    				        = 14;
	
	
	protected Object 			lock                                       		 	= new Object();
	protected IMediaStream 		stream 					                        		= null;
	protected int               healthState	   		                        		= MONITORSTATE_NOTSTARTED;
	
	protected long				lastSeq                                         	= -1;
	protected long				lastVideoTC                                    		= -1;
	protected long				lastAudioTC                                    		= -1;
	protected long				lastDataTC                    					    = -1;
	protected long				lastVideoRT    					                    = -1;
	protected long				lastAudioRT    					                    = -1;
	protected long				lastDataRT    					                    = -1;
	protected long				lastNewPacketsRT			    					= -1;
	
	protected long 				firstMonitorTC    					                = -1;
	protected long 				lastMonitorTC    					                = -1;
	
	protected boolean 			isStreamStarted    					                = false;
	
	protected int 				audioOutOfToleranceCount							= 0;
	protected int 				videoOutOfToleranceCount							= 0;
	protected int 				dataOutOfToleranceCount								= 0;
	protected int 				avSyncOutOfToleranceCount							= 0;
	
	protected int  				streamMonitorStreamStartTimeout                 	= 20000;
	protected int  				streamMonitorStreamTimeout                 	        = 12000;
	protected int  				streamMonitorVideoStartTimeout                 	    = 0;
	protected int  				streamMonitorVideoTimeout                 	    	= 0;
	protected int  				streamMonitorAudioStartTimeout                 	    = 0;
	protected int  				streamMonitorAudioTimeout                 	    	= 0;
		
	protected boolean  			streamMonitorVideoTCToleranceEnable             	= false;
	protected int  				streamMonitorVideoTCPosTolerance                 	= 3000;
	protected int  				streamMonitorVideoTCNegTolerance                 	= -500;
	
	protected boolean  			streamMonitorAudioTCToleranceEnable             	= false;
	protected int  				streamMonitorAudioTCPosTolerance                 	= 3000;
	protected int  				streamMonitorAudioTCNegTolerance                 	= -500;
		
	protected boolean  			streamMonitorDataTCToleranceEnable             	    = false;
	protected int  				streamMonitorDataTCPosTolerance                 	= 3000;
	protected int  				streamMonitorDataTCNegTolerance                 	= -500;

	protected boolean  			streamMonitorAVSyncToleranceEnable             	    = false;
	protected int  				streamMonitorAVSyncTolerance                	    = 1500;
	
	public void init(IMediaStream stream) {
		this.stream = stream;
		if (WMSLoggerFactory.getLogger(MediaStreamMonitor.class).isDebugEnabled())
			debugLog = true;
	}
	
	public Object getLock() {
		return lock;
	}
	
	public void close() {
		stream = null;
	}

	private final void resetLastPacketState() {
		lastSeq = -1;
		lastVideoTC = -1;
		lastAudioTC = -1;
		lastDataTC = -1;
		lastVideoRT = -1;
		lastAudioRT = -1;
		lastDataRT = -1;
		lastNewPacketsRT = -1;
	}

	public void reset() {
		WMSLoggerFactory.getLogger(MediaStreamMonitor.class).info(JSON.substring("HccahY\u007f~hob]~|z`zd9j|i~hF", 529/100)+describeStream()+"]");
		synchronized(lock) {
			healthState = MONITORSTATE_NOTSTARTED;
			
			resetLastPacketState();
			firstMonitorTC    					                = -1;
			lastMonitorTC    					                = -1;
			isStreamStarted    					                = false;
			audioOutOfToleranceCount							= 0;
			videoOutOfToleranceCount							= 0;
			dataOutOfToleranceCount								= 0;
			avSyncOutOfToleranceCount							= 0;
		}
	}

	private final String describeStream() {
		return(stream==null?Base64.equals(610/94, "sicge|b"):stream.getContextStr());
	}

	public void monitor() {
		long currentTC = System.currentTimeMillis();
		long monitorDuration = 0;
		if (lastMonitorTC>0)
			monitorDuration = currentTC-lastMonitorTC;
		lastMonitorTC = currentTC;
		if (firstMonitorTC<0)
			firstMonitorTC = currentTC;
		
		// used for logging only
		long firstSeq = -1;
		long lastSeq2 = -1;
		try {
			boolean newData = false;
			boolean newPackets = false;
			boolean videoPositiveTCDiffOutOfTolerance = false;
			boolean audioPositiveTCDiffOutOfTolerance = false;
			boolean dataPositiveTCDiffOutOfTolerance = false;
			boolean avSyncDiffOutOfTolerance = false;
			boolean videoNegativeTCDiffOutOfTolerance = false;
			boolean audioNegativeTCDiffOutOfTolerance = false;
			boolean dataNegativeTCDiffOutOfTolerance = false;
			// used for logging only
			long audioTCDiff = 0;
			long videoTCDiff = 0;
			long dataTCDiff = 0;
			int packetCount = 0;
			int audioPacketCount = 0;
			int videoPacketCount = 0;
			int dataPacketCount = 0;
			
			synchronized(lock) {
				// get new data
				if (stream != null) {
					List<?> playPackets = stream.getPlayPackets();
					if (playPackets != null) {
						int packetsSize = playPackets.size();
						if (packetsSize > 0) {
							newData = true;
							AMFPacket tmpPacket = (AMFPacket) playPackets.get(packetsSize-1);
							int index = 0;
							if (lastSeq >= 0) {
								long newPacketCount = tmpPacket.getSeq() - lastSeq;
								index = (int) (packetsSize - newPacketCount);
								if (index < 0) {
									resetLastPacketState();
									index = 0;
								}
							}
							for (int i = index; i < packetsSize; i++) {
								AMFPacket packet = (AMFPacket) playPackets.get(i);
								lastSeq = packet.getSeq();
								packetCount++;
								int type = packet.getType();
								long ts = packet.getAbsTimecode();

								// used for logging only
								if (firstSeq < 0)
									firstSeq = lastSeq;
								lastSeq2 = lastSeq;

								switch(type) {
									case 9: // video
										// verify timecode, if needed
										if (lastVideoTC >= 0) {
											if (ts - lastVideoTC > streamMonitorVideoTCPosTolerance) {
												videoPositiveTCDiffOutOfTolerance = true;
												videoTCDiff = ts - lastVideoTC;
												videoOutOfToleranceCount++;
											}
											else if (ts - lastVideoTC < streamMonitorVideoTCNegTolerance) {
												videoNegativeTCDiffOutOfTolerance = true;
												videoTCDiff = ts - lastVideoTC;
												videoOutOfToleranceCount++;
											}
										}
										lastVideoTC = ts;
										lastVideoRT = currentTC;
										videoPacketCount++;
										break;
									
									case 8: // audio
										// verify timecode, if needed
										if (lastAudioTC >= 0) {
											if (ts - lastAudioTC > streamMonitorAudioTCPosTolerance) {
												audioPositiveTCDiffOutOfTolerance = true;
												audioTCDiff = ts - lastAudioTC;
												audioOutOfToleranceCount++;
											}
											else if (ts - lastAudioTC < streamMonitorAudioTCNegTolerance) {
												audioNegativeTCDiffOutOfTolerance = true;
												audioTCDiff = ts - lastAudioTC;
												audioOutOfToleranceCount++;
											}
										}
										lastAudioTC = ts;
										lastAudioRT = currentTC;
										audioPacketCount++;
										break;
										
									case 18: // data
									case 15:
										// verify timecode, if needed
										if (lastDataTC >= 0) {
											if (ts - lastDataTC> streamMonitorDataTCPosTolerance) {
												dataPositiveTCDiffOutOfTolerance = true;
												dataTCDiff = ts - lastDataTC;
												dataOutOfToleranceCount++;
											}
											else if (ts - lastDataTC < streamMonitorDataTCNegTolerance) {
												dataNegativeTCDiffOutOfTolerance = true;
												dataTCDiff = ts - lastDataTC;
												dataOutOfToleranceCount++;
											}
										}								
										lastDataTC = ts;
										lastDataRT = currentTC;
										dataPacketCount++;
										break;
								}
								
								if (lastVideoTC>=0 && lastAudioTC>=0) {
									// verify AV sync, if needed
									if (type==9 || type==8) {
										if (Math.abs(lastVideoTC-lastAudioTC) > streamMonitorAVSyncTolerance) {
											avSyncDiffOutOfTolerance = true;
											avSyncOutOfToleranceCount++;
										}
									}
								}
							}
							if (packetCount > 0)
								newPackets = true;
						}
					}
				}

				int tmpState = -1;

				if (!isStreamStarted) {
					if (newData)
						isStreamStarted = true;
					else if ((currentTC - firstMonitorTC) > streamMonitorStreamStartTimeout && streamMonitorStreamStartTimeout>0) {
						tmpState = MONITORSTATE_STREAMSTARTUPTIMEOUT;
					}
				}
				
				if (isStreamStarted && tmpState<0) {
					// if no new data has arrived to stream in a while this indicates a problem
					if (newPackets) {
						lastNewPacketsRT = currentTC;
					}
					else if ((currentTC - lastNewPacketsRT) > streamMonitorStreamTimeout && streamMonitorStreamTimeout>0) {
						tmpState = MONITORSTATE_STREAMTIMEOUT;
					}
					
					if (tmpState < 0) {
						// Check to see if there was a startup timeout for video
						if (lastVideoTC < 0) {
							if (streamMonitorVideoStartTimeout > 0 && (currentTC - firstMonitorTC) > streamMonitorVideoStartTimeout)
								tmpState = MONITORSTATE_VIDEOSTARTUPTIMEOUT;
						}
						else if(videoPacketCount <= 0) {
							if (streamMonitorVideoTimeout > 0 && (currentTC - lastVideoRT) > streamMonitorVideoTimeout)
								tmpState = MONITORSTATE_VIDEOTIMEOUT;
						}

						if (tmpState < 0) {
							if (lastAudioTC < 0) {
								if (streamMonitorAudioStartTimeout > 0 && (currentTC - firstMonitorTC) > streamMonitorAudioStartTimeout)
									tmpState = MONITORSTATE_AUDIOSTARTUPTIMEOUT;
							}
							else if(audioPacketCount <= 0) {
								if (streamMonitorAudioTimeout > 0 && (currentTC - lastAudioRT) > streamMonitorAudioTimeout)
									tmpState = MONITORSTATE_AUDIOTIMEOUT;
							}
							
							if (tmpState < 0) {
								// not a stream timeout, check for time code out of tolerance conditions
								if (streamMonitorVideoTCToleranceEnable) {
									if (videoNegativeTCDiffOutOfTolerance) {
										tmpState = MONITORSTATE_VIDEOOUTOFNEGTOLERANCE;
									}
									else if (videoPositiveTCDiffOutOfTolerance) {
										tmpState = MONITORSTATE_VIDEOOUTOFPOSTOLERANCE;
									}
								}
								if (streamMonitorAudioTCToleranceEnable) {
									if (audioNegativeTCDiffOutOfTolerance) {
										tmpState = MONITORSTATE_AUDIOOUTOFNEGTOLERANCE;
									}
									else if (audioPositiveTCDiffOutOfTolerance) {
										tmpState = MONITORSTATE_AUDIOOUTOFPOSTOLERANCE;
									}
								}
								if (streamMonitorDataTCToleranceEnable) {
									if (dataNegativeTCDiffOutOfTolerance) {
										tmpState = MONITORSTATE_DATAOUTOFNEGTOLERANCE;
									}
									else if (dataPositiveTCDiffOutOfTolerance) {
										tmpState = MONITORSTATE_DATAOUTOFPOSTOLERANCE;
									}
								}
								if (streamMonitorAVSyncToleranceEnable) {
									if (avSyncDiffOutOfTolerance) {
										tmpState = MONITORSTATE_AVSYNCOUTOFTOLERANCE;
									}
								}
							}
						}
					}
				}
	
				if (tmpState >= 0)
					healthState = tmpState;
				else if (healthState == MONITORSTATE_NOTSTARTED && isStreamStarted)
					healthState = MONITORSTATE_HEALTHY;
					
				if (debugLog) {
					StringBuffer sb = new StringBuffer();
					
					sb.append(Base64.equals(-21-51, "U|~r}Njm% /\u000e++/3';d&##';?#\t") + describeStream() + Base64.equals(41*19, "V6"));
					
					sb.append(Base64.equals(92+121, "u?9;c")+monitorDuration);
					sb.append(Base64.equals(1440/235, "&uigmn6")+firstSeq+"-"+lastSeq2+":"+lastSeq);
					sb.append(JSON.substring("%usi}o1", 351/61)+healthState);
					sb.append(JSON.substring("&s'h%}#i4", 818/125)+packetCount+"/"+audioPacketCount+"/"+videoPacketCount+"/"+dataPacketCount);
					sb.append(JSON.substring("0pF|x/", -66-14)+audioOutOfToleranceCount+":"+streamMonitorAudioTCToleranceEnable+":"+audioTCDiff);
					sb.append(Base64.equals(-60-3, "a4\u0017+)|")+videoOutOfToleranceCount+":"+streamMonitorVideoTCToleranceEnable+":"+videoTCDiff);
					sb.append(Base64.equals(523/92, "%bSge0")+dataOutOfToleranceCount+":"+streamMonitorDataTCToleranceEnable+":"+dataTCDiff);
					sb.append(JSON.substring("i9\u001f#!t", 35*3)+avSyncOutOfToleranceCount+":"+streamMonitorAVSyncToleranceEnable);
				
					WMSLoggerFactory.getLogger(MediaStreamMonitor.class).info(sb.toString());
				}
			}
		}
		catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMonitor.class).error(JSON.substring("I`bniZ~yilcB\u007f\u007f{g{g8zwwsoso>", 6+126), e);
		}
	}
	
	public int getHealthState() {
		synchronized(lock) {
			return healthState;
		}
	}

	public static String healthStateToName(int healthState)
	{	
		String state = JSON.substring(":>:<<#;", 63-(-48));
		
		switch (healthState)
		{
			case MONITORSTATE_HEALTHY:
				state = JSON.substring("!/* 9&6", 585);
				break;
			case MONITORSTATE_NOTSTARTED:
				state = JSON.substring("usi>lt`pwaa", -62-39);
				break;
			case MONITORSTATE_STREAMSTARTUPTIMEOUT:
				state = JSON.substring("ppwcfe)y\u007fm\u007fzz`1fzypybl", 389/129);
				break;
			case MONITORSTATE_STREAMTIMEOUT:
				state = JSON.substring("!'&07:x-3692++", 32+50);
				break;
			case MONITORSTATE_VIDEOOUTOFNEGTOLERANCE:
				state = Base64.equals(27-47, ":$**?q=& u91x7?<|)13escmg`");
				break;
			case MONITORSTATE_VIDEOOUTOFPOSTOLERANCE:
				state = JSON.substring("5-!#(h&??l\"(o >!s ::2*8489", 2915);
				break;
			case MONITORSTATE_AUDIOOUTOFNEGTOLERANCE:
				state = JSON.substring("(?/%\"n %%r<2u82?y.408,>nbg", 105);
				break;
			case MONITORSTATE_AUDIOOUTOFPOSTOLERANCE:
				state = JSON.substring("dscaf*dyy.`v1b|g5bxt|hzr~{", 1077/193);
				break;
			case MONITORSTATE_DATAOUTOFNEGTOLERANCE:
				state = Base64.equals(63*63, "ecwe%ir|)em,ckh0e}\u007fqgwy{|");
				break;
			case MONITORSTATE_DATAOUTOFPOSTOLERANCE:
				state = JSON.substring("62 4v8--z4:}.0s!vlh`tffjo", 2+112);
				break;
			case MONITORSTATE_AVSYNCOUTOFTOLERANCE:
				state = JSON.substring("dptqgi+cxz/\u007fw2g{yseywy~", 931/161);
				break;
			case MONITORSTATE_VIDEOSTARTUPTIMEOUT:
				state = Base64.equals(-17-(-54), "socmf*xxl|{ea2g}xsxmm");
				break;
			case MONITORSTATE_VIDEOTIMEOUT:
				state = JSON.substring("kw{%.b7-(#(==", 2109);
				break;
			case MONITORSTATE_AUDIOSTARTUPTIMEOUT:
				state = Base64.equals(-49+50, "`wgmj&t|hx\u007fy}.{y|w|aa");
				break;
			case MONITORSTATE_AUDIOTIMEOUT:
				state = JSON.substring(".%5;<t!?:=6//", 54+25);
				break;
		}
		
		return state;
	}

	
	
	public int getStreamMonitorStreamStartTimeout() {
		synchronized(lock) {
			return streamMonitorStreamStartTimeout;
		}
	}
	public void setStreamMonitorStreamStartTimeout(int streamMonitorStreamStartTimeout) {
		synchronized(lock) {
			this.streamMonitorStreamStartTimeout = streamMonitorStreamStartTimeout;
		}
	}
	public int getStreamMonitorStreamTimeout() {
		synchronized(lock) {
			return streamMonitorStreamTimeout;
		}
	}
	public void setStreamMonitorStreamTimeout(int streamMonitorStreamTimeout) {
		synchronized(lock) {
			this.streamMonitorStreamTimeout = streamMonitorStreamTimeout;
		}
	}
	public boolean isStreamMonitorVideoTCToleranceEnable() {
		synchronized(lock) {
			return streamMonitorVideoTCToleranceEnable;
		}
	}
	public void setStreamMonitorVideoTCToleranceEnable(boolean streamMonitorVideoTCToleranceEnable) {
		synchronized(lock) {
			this.streamMonitorVideoTCToleranceEnable = streamMonitorVideoTCToleranceEnable;
		}
	}
	public int getStreamMonitorVideoTCPosTolerance() {
		synchronized(lock) {
			return streamMonitorVideoTCPosTolerance;
		}
	}
	public void setStreamMonitorVideoTCPosTolerance(int streamMonitorVideoTCPosTolerance) {
		synchronized(lock) {
			this.streamMonitorVideoTCPosTolerance = streamMonitorVideoTCPosTolerance;
		}
	}
	public int getStreamMonitorVideoTCNegTolerance() {
		synchronized(lock) {
			return streamMonitorVideoTCNegTolerance;
		}
	}
	public void setStreamMonitorVideoTCNegTolerance(int streamMonitorVideoTCNegTolerance) {
		synchronized(lock) {
			this.streamMonitorVideoTCNegTolerance = streamMonitorVideoTCNegTolerance;
		}
	}
	public boolean isStreamMonitorAudioTCToleranceEnable() {
		synchronized(lock) {
			return streamMonitorAudioTCToleranceEnable;
		}
	}
	public void setStreamMonitorAudioTCToleranceEnable(boolean streamMonitorAudioTCToleranceEnable) {
		synchronized(lock) {
			this.streamMonitorAudioTCToleranceEnable = streamMonitorAudioTCToleranceEnable;
		}
	}
	public int getStreamMonitorAudioTCPosTolerance() {
		synchronized(lock) {
			return streamMonitorAudioTCPosTolerance;
		}
	}
	public void setStreamMonitorAudioTCPosTolerance(int streamMonitorAudioTCPosTolerance) {
		synchronized(lock) {
			this.streamMonitorAudioTCPosTolerance = streamMonitorAudioTCPosTolerance;
		}
	}
	public int getStreamMonitorAudioTCNegTolerance() {
		synchronized(lock) {
			return streamMonitorAudioTCNegTolerance;
		}
	}
	public void setStreamMonitorAudioTCNegTolerance(int streamMonitorAudioTCNegTolerance) {
		synchronized(lock) {
			this.streamMonitorAudioTCNegTolerance = streamMonitorAudioTCNegTolerance;
		}
	}
	public boolean isStreamMonitorDataTCToleranceEnable() {
		synchronized(lock) {
			return streamMonitorDataTCToleranceEnable;
		}
	}
	public void setStreamMonitorDataTCToleranceEnable(boolean streamMonitorDataTCToleranceEnable) {
		synchronized(lock) {
			this.streamMonitorDataTCToleranceEnable = streamMonitorDataTCToleranceEnable;
		}
	}
	public int getStreamMonitorDataTCPosTolerance() {
		synchronized(lock) {
			return streamMonitorDataTCPosTolerance;
		}
	}
	public void setStreamMonitorDataTCPosTolerance(int streamMonitorDataTCPosTolerance) {
		synchronized(lock) {
			this.streamMonitorDataTCPosTolerance = streamMonitorDataTCPosTolerance;
		}
	}
	public int getStreamMonitorDataTCNegTolerance() {
		synchronized(lock) {
			return streamMonitorDataTCNegTolerance;
		}
	}
	public void setStreamMonitorDataTCNegTolerance(int streamMonitorDataTCNegTolerance) {
		synchronized(lock) {
			this.streamMonitorDataTCNegTolerance = streamMonitorDataTCNegTolerance;
		}
	}
	public boolean isStreamMonitorAVSyncToleranceEnable() {
		synchronized(lock) {
			return streamMonitorAVSyncToleranceEnable;
		}
	}
	public void setStreamMonitorAVSyncToleranceEnable(boolean streamMonitorAVSyncToleranceEnable) {
		synchronized(lock) {
			this.streamMonitorAVSyncToleranceEnable = streamMonitorAVSyncToleranceEnable;
		}
	}
	public int getStreamMonitorAVSyncTolerance() {
		synchronized(lock) {
			return streamMonitorAVSyncTolerance;
		}
	}
	public void setStreamMonitorAVSyncTolerance(int streamMonitorAVSyncTolerance) {
		synchronized(lock) {
			this.streamMonitorAVSyncTolerance = streamMonitorAVSyncTolerance;
		}
	}
	public long getFirstMonitorTC() {
		synchronized(lock) {
			return firstMonitorTC;
		}
	}
	public int getAudioOutOfToleranceCount() {
		synchronized(lock) {
			return audioOutOfToleranceCount;
		}
	}
	public int getVideoOutOfToleranceCount() {
		synchronized(lock) {
			return videoOutOfToleranceCount;
		}
	}
	public int getDataOutOfToleranceCount() {
		synchronized(lock) {
			return dataOutOfToleranceCount;
		}
	}
	public int getAvSyncOutOfToleranceCount() {
		synchronized(lock) {
			return avSyncOutOfToleranceCount;
		}
	}
	public void setStream(IMediaStream stream) {
		synchronized(lock) {
			this.stream = stream;
		}
	}
	public int getStreamMonitorVideoStartTimeout() {
		synchronized(lock) {
			return streamMonitorVideoStartTimeout;
		}
	}
	public void setStreamMonitorVideoStartTimeout(int streamMonitorVideoStartTimeout) {
		synchronized(lock) {
			this.streamMonitorVideoStartTimeout = streamMonitorVideoStartTimeout;
		}
	}
	public int getStreamMonitorVideoTimeout() {
		synchronized(lock) {
			return streamMonitorVideoTimeout;
		}
	}
	public void setStreamMonitorVideoTimeout(int streamMonitorVideoTimeout) {
		synchronized(lock) {
			this.streamMonitorVideoTimeout = streamMonitorVideoTimeout;
		}
	}
	public int getStreamMonitorAudioStartTimeout() {
		synchronized(lock) {
			return streamMonitorAudioStartTimeout;
		}
	}
	public void setStreamMonitorAudioStartTimeout(int streamMonitorAudioStartTimeout) {
		synchronized(lock) {
			this.streamMonitorAudioStartTimeout = streamMonitorAudioStartTimeout;
		}
	}
	public int getStreamMonitorAudioTimeout() {
		synchronized(lock) {
			return streamMonitorAudioTimeout;
		}
	}
	public void setStreamMonitorAudioTimeout(int streamMonitorAudioTimeout) {
		synchronized(lock) {
			this.streamMonitorAudioTimeout = streamMonitorAudioTimeout;
		}
	}
}
