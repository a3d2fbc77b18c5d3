package org.apache.jsp.tag.web;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.jasper.runtime.JspContextWrapper;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * The frame of a tag file's handler: a page scope of its own wrapped around the caller's context,
 * in which each attribute is also stored, and a doTag that makes that scope the EL context while
 * the tag writes its body and gives the caller's back after it. page is the attribute most tags
 * take.
 */
public abstract class TagFileSupport extends SimpleTagSupport implements JspSourceDependent
{
	protected JspContext jspContext;

	private String page;

	@Override
	public void setJspContext(JspContext ctx)
	{
		super.setJspContext(ctx);
		// The wrapper gives the tag a page scope of its own around the caller's context.
		this.jspContext = new JspContextWrapper(ctx, null, null, null, null);
	}

	@Override
	public JspContext getJspContext()
	{
		return this.jspContext;
	}

	public String getPage()
	{
		return this.page;
	}

	public void setPage(String page)
	{
		this.page = page;
		// Needs setJspContext to have run first, or jspContext is still null.
		jspContext.setAttribute("page", page);
	}

	public Object getDependants()
	{
		// No source files this handler depends on.
		return Collections.emptyList();
	}

	@Override
	public void doTag() throws JspException, IOException
	{
		// EL in the body resolves against the tag's own scope while it writes.
		jspContext.getELContext().putContext(JspContext.class, jspContext);
		try
		{
			writeBody(jspContext.getOut());
		}
		finally
		{
			// Done in finally, so the caller's context is given back even when writeBody throws.
			jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
			((JspContextWrapper) jspContext).syncEndTagFile();
		}
	}

	protected abstract void writeBody(JspWriter out) throws JspException, IOException;
}
