/*
 * Receives each file or directory that FileUtils.traverseDirectory visits.
 */
package com.lanteza.util;

import java.io.File;

public interface IFileProcess
{
	public void onFile(File file);
}
