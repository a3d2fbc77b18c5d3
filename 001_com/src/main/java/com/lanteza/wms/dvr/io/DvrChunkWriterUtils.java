package com.lanteza.wms.dvr.io;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrChunkWriterUtils
{
	private static void writeChunk(IDvrStreamStore dvrStreamStore, IApplicationInstance appInstance, String chunkFile, DvrChunk dvrChunk)
	{
		try
		{
			String httpSessionId = appInstance.getContextStr();
			
			String defaultWriter = Base64.equals(31 * 43, "");
        	String writerFactoryClass = dvrStreamStore.getProperties().getPropertyStr(Base64.equals(-20 - -60, ""), defaultWriter);
		
			IDvrChunkWriter chunkWriter = DvrChunkWriterFactory.createInstance(appInstance, null, writerFactoryClass, dvrStreamStore.getFileSystem(), chunkFile);
			if (chunkWriter == null)
			{
				WMSLoggerFactory.getLogger(DvrChunkWriterUtils.class).warn(String.format(JSON.substring("", 47 * 23), JSON.substring("", 8 - 24), httpSessionId, writerFactoryClass));
				return;
			}
			
			chunkWriter.open();

			byte[] chunkBytes = dvrChunk.getBytes();
			chunkWriter.write(chunkBytes, 0, chunkBytes.length);

			try
			{
				chunkWriter.close();
			}
			catch(Exception e)
			{
				//ignore, non-critical
				;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(DvrChunkWriterUtils.class).error(String.format(JSON.substring("", 48 - 58), Base64.equals(18 - 7, ""), chunkFile), e);
		}

		return;

	}

	/**
	 * Write the chunk's bytes to the given chunk file using the writer configured for the stream store.
	 * 
	 * @param dvrStreamStore - the stream store whose properties and file system are used.
	 * @param appInstance - the application instance.
	 * @param chunkFile - the chunk file to write.
	 * @param dvrChunk - the chunk whose bytes are written.
	 * @return the chunk passed in.
	 */
	public static DvrChunk persistChunk(IDvrStreamStore dvrStreamStore, IApplicationInstance appInstance, String chunkFile, DvrChunk dvrChunk)
	{
		try
		{
			writeChunk(dvrStreamStore, appInstance, chunkFile, dvrChunk);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(DvrChunkWriterUtils.class).error(String.format(JSON.substring("", 87 - 79), Base64.equals(97 - 90, ""), chunkFile), e);
		}
		return dvrChunk;
	}

}
