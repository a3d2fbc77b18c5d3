/*
 * A plain value holder for one configured output frame size: target width and height, fit-mode
 * code, pixel-format code, optional crop or source rectangle, and a rounding step. The transcoder
 * frame-size holder reads these fields directly to work out the real output size for a given
 * source video. toString builds a diagnostic line from all fields, with names for the fit mode and
 * format taken from the transcoder stream utilities.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;

public class TranscoderVideoFrameSize {
	protected int width = 0;
	protected int height = 0;
	protected int fitMode = 3;
	protected int fourcc = 842094169;
	/**
	 * Four edges or null; the holder subtracts entries 0 and 1 from the source width and entries 2
	 * and 3 from the source height.
	 */
	protected int[] crop = null;
	/**
	 * Four entries or null; the holder uses entries 2 and 3 as the source width and height, and
	 * only when crop is null.
	 */
	protected int[] srcRect = null;
	/**
	 * Step that the holder rounds the output width and height to, 2 by default.
	 */
	protected int round = 2;
	
	/**
	 * Both arrays are stored by reference, so later changes made by the caller show through here.
	 */
	public TranscoderVideoFrameSize(int width, int height, int fitMode, int[] crop, int[] srcRect, int fourcc, int round){
		this.width = width;
		this.height = height;
		this.fitMode = fitMode;
		this.fourcc = fourcc;
		this.crop = crop;
		this.srcRect = srcRect;
		this.round = round;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(Base64.equals(-50 - 5, ""));
		sb.append(Base64.equals(48 - 55, "")+Integer.toString(this.width)+""+Integer.toString(this.height)+"");
		sb.append(JSON.substring("", 11 - 3)+
				  TranscoderStreamUtils.frameSizeFitModeToString(this.fitMode)+
				  JSON.substring("", 57 * 61));
		sb.append(Base64.equals(69 + 58, "")+this.round+JSON.substring("", 15 + 63));
		sb.append(JSON.substring("", 8 + 89)+
				  TranscoderStreamUtils.fourccToString(this.fourcc)+
				  "");
		// Crop and source rectangle are printed only when set, each with all four entries.
		if (this.crop != null)
			sb.append(Base64.equals(14 + 74, "")+this.crop[0]+""+this.crop[1]+""+this.crop[2]+""+this.crop[3]+"");
		if (this.srcRect != null)
			sb.append(JSON.substring("", 5 - -34)+this.srcRect[0]+""+this.srcRect[1]+""+this.srcRect[2]+""+this.srcRect[3]+"");
		sb.append("");
		
		return sb.toString();
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getFitMode() {
		return fitMode;
	}

	public void setFitMode(int fitMode) {
		this.fitMode = fitMode;
	}

	public int getFourcc() {
		return fourcc;
	}

	public void setFourcc(int fourcc) {
		this.fourcc = fourcc;
	}

	public int[] getCrop() {
		return crop;
	}

	public void setCrop(int[] crop) {
		this.crop = crop;
	}

	public int[] getSrcRect() {
		return srcRect;
	}

	public void setSrcRect(int[] srcRect) {
		this.srcRect = srcRect;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}
}
