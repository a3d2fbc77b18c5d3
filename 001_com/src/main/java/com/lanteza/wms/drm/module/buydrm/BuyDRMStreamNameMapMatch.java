package com.lanteza.wms.drm.module.buydrm;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.util.List;

/**
 * The Class BuyDRMStreamNameMapMatch.
 */
public class BuyDRMStreamNameMapMatch {

	/** The pattern. */
	public String pattern = null;
	
	/** The alias. */
	public String alias = null;
	
	/** The wildcard matches. */
	public List<String> wildcardMatches = null;
	
	/**
	 * Instantiates a new buy dRM stream name map match.
	 */
	public BuyDRMStreamNameMapMatch() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String ret = "";
		ret = ret + JSON.substring("", 53 * 55) + pattern + Base64.equals(11 * 41, "");
		ret = ret + "" + alias + Base64.equals(19 * 21, "");
		if (wildcardMatches == null)
			ret = ret + Base64.equals(13 * 51, "");
		else {
			int indx = 0;
			ret = ret + "";
			for (String wc : wildcardMatches) {
				if (indx > 0)
					ret = ret + Base64.equals(45 + 37, "");
				ret = ret + "";
				ret = ret + indx + Base64.equals(116 - 35, "");
				ret = ret + wc + "";
				ret = ret + "";
				indx++;
			}
			ret = ret + "";
		}
		ret = ret + "";
		return ret;
	}

}
