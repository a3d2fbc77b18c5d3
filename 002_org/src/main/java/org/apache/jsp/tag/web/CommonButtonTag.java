package org.apache.jsp.tag.web;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * A button of a form or dialog labelled with a string of the "common" page; onClick is the script
 * it runs.
 */
public abstract class CommonButtonTag extends TagFileSupport
{
	private final String cssClass;
	private final String icon;
	private final String key;
	private final String defaultLabel;
	private String onClick;

	protected CommonButtonTag(String cssClass, String icon, String key, String defaultLabel)
	{
		this.cssClass = cssClass;
		this.icon = icon;
		this.key = key;
		this.defaultLabel = defaultLabel;
	}

	public String getOnClick()
	{
		return this.onClick;
	}

	public void setOnClick(String onClick)
	{
		// Also stored in the tag's own page scope, as the tag's attributes are.
		this.onClick = onClick;
		jspContext.setAttribute("onClick", onClick);
	}

	@Override
	protected void writeBody(JspWriter out) throws IOException
	{
		// The label is the message common.<key>; defaultLabel is shown when no message defines it.
		TagFileHelper.writeButton(out, cssClass, icon, TagFileHelper.getLocaleString(jspContext, "common", key, defaultLabel), onClick);
	}
}
