/*
 * User data atom that records a name, a payload type (-1 until set), a payload string and hinf
 * data by id. The hinf entries keep insertion order, and a repeated id replaces the earlier bytes.
 */
package com.lanteza.wms.mediareader.h264.atom;

import java.util.LinkedHashMap;
import java.util.Map;

public class QTAtomudta extends QTAtom
{
	private String name = null;
	private int paytType = -1;
	private String paytStr = null;
	private Map<String, byte[]> hinfData = new LinkedHashMap<String, byte[]>();

	public QTAtomudta(QTAtom atom)
	{
		super(atom);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPaytType(int paytType)
	{
		this.paytType = paytType;
	}

	public void setPaytStr(String paytStr)
	{
		this.paytStr = paytStr;
	}

	public void addHinfData(String id, byte[] data)
	{
		hinfData.put(id, data);
	}
}
