/*
 * Names a stored chunk by its container and artifact name plus its size in bytes; getPath joins
 * container and artifact with the DVR file system separator.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.io.IDvrFileSystem;

public class DvrChunkArtifact {

	public String container;
	public String artifact;
	public int size;

	public DvrChunkArtifact(String container, String artifact, int size) {
		this.container = container;
		this.artifact = artifact;
		this.size = size;
	}

	public String getPath() {
		return container + IDvrFileSystem.separator + artifact;
	}

	@Override
	public String toString() {
		return String.format(JSON.substring("", 31 - -37),
				this.container,
				this.artifact,
				this.size);
	}
}
