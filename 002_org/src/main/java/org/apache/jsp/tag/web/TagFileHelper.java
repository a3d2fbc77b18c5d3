package org.apache.jsp.tag.web;

import com.lanteza.util.TaglibUtils;
import com.lanteza.wms.webapp.ModelBase;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagAdapter;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.jasper.runtime.PageContextImpl;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContextUtils;
import org.springframework.web.servlet.tags.form.ErrorsTag;
import org.springframework.web.servlet.tags.form.FormTag;

/**
 * What the compiled tag files of the web manager share: EL evaluation, the localized strings
 * looked up by page and name, the form object of the enclosing form, and running the Spring form
 * tags that bind fields to it.
 */
public final class TagFileHelper
{
	private TagFileHelper()
	{
	}

	public static String evaluate(JspContext ctx, String expression) throws JspException
	{
		try
		{
			// Evaluates the EL expression to a String in this page context. EL errors are rethrown
			// as JspException.
			return (String) PageContextImpl.proprietaryEvaluate(expression, String.class, (PageContext) ctx, null, false);
		}
		catch (javax.servlet.jsp.el.ELException e)
		{
			throw new JspException(e);
		}
	}

	public static boolean isTrue(String value)
	{
		// Case does not matter, so "Yes" is true. Null and any other word, such as "maybe", are
		// neither true by isTrue nor false by isFalse.
		return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"));
	}

	public static boolean isFalse(String value)
	{
		return value != null && (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no"));
	}

	public static boolean isEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	public static String escapeHtml(Object value)
	{
		return value == null ? "" : StringEscapeUtils.escapeHtml(value.toString());
	}

	public static String escapeJs(Object value)
	{
		return value == null ? "" : StringEscapeUtils.escapeJavaScript(value.toString());
	}

	/**
	 * The localized string of page.obj (of obj alone when page is empty). The web application's
	 * message source is asked first, then the "messages" bundle; without either, defaultStr, or
	 * obj when defaultStr is null.
	 */
	public static String getLocaleString(JspContext ctx, String page, String obj, String defaultStr)
	{
		// Example: page "common" and obj "save" give the code "common.save". An empty page gives
		// just "save".
		String code = isEmpty(page) ? obj : page + "." + obj;
		String fallback = defaultStr != null ? defaultStr : obj;
		PageContext pc = (PageContext) ctx;
		try
		{
			WebApplicationContext wac = RequestContextUtils.getWebApplicationContext(pc.getRequest(), pc.getServletContext());
			// fallback is passed as the default, so a context that is found answers even for an
			// unknown code. The bundle is reached only when the lookup throws.
			return wac.getMessage(code, null, fallback, ModelBase.currentLocale);
		}
		catch (RuntimeException e)
		{
		}
		try
		{
			// A missing "messages" bundle, or a code it lacks, ends in the fallback.
			ResourceBundle messages = ResourceBundle.getBundle("messages", ModelBase.currentLocale);
			if (messages.containsKey(code))
				return messages.getString(code);
		}
		catch (MissingResourceException e)
		{
		}
		return fallback;
	}

	/**
	 * Name of the model object of the enclosing form, "formData" outside a form.
	 */
	public static String getCommandName(JspContext ctx)
	{
		// Spring's form tag publishes its model attribute name in request scope while the form is
		// open.
		Object name = ctx.getAttribute(FormTag.MODEL_ATTRIBUTE_VARIABLE_NAME, PageContext.REQUEST_SCOPE);
		return name != null ? name.toString() : "formData";
	}

	public static Object getFormObject(JspContext ctx)
	{
		return ctx.getAttribute(getCommandName(ctx), PageContext.REQUEST_SCOPE);
	}

	/**
	 * A property of the form object by its path, or null when it has none.
	 */
	public static Object getProperty(JspContext ctx, String path)
	{
		Object bean = getFormObject(ctx);
		if (bean == null || isEmpty(path))
			return null;
		// A map form object takes the whole path as one key, not as a nested path.
		if (bean instanceof Map)
			return ((Map<?, ?>) bean).get(path);
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		try
		{
			// Unreadable paths, and errors while reading, give null instead of failing the page.
			return wrapper.isReadableProperty(path) ? wrapper.getPropertyValue(path) : null;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	public static String getPropertyText(JspContext ctx, String path)
	{
		Object value = getProperty(ctx, path);
		if (value == null)
			return "";
		// A collection is joined with ", ": items a and b give "a, b", and an empty collection
		// gives "".
		if (value instanceof Collection)
		{
			StringBuilder sb = new StringBuilder();
			for (Object item : (Collection<?>) value)
			{
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(item);
			}
			return sb.toString();
		}
		return value.toString();
	}

	public static BindingResult getBindingResult(JspContext ctx)
	{
		// Spring keeps a model object's binding result under MODEL_KEY_PREFIX followed by the
		// object's name.
		return (BindingResult) ctx.getAttribute(BindingResult.MODEL_KEY_PREFIX + getCommandName(ctx), PageContext.REQUEST_SCOPE);
	}

	/**
	 * The warning the form object holds for a field, or null.
	 */
	public static String getWarning(JspContext ctx, String path)
	{
		Object bean = getFormObject(ctx);
		// Only ModelBase form objects carry warnings.
		if (bean instanceof ModelBase && path != null)
			return ((ModelBase) bean).getWarningMessages().get(path);
		return null;
	}

	/**
	 * The page and query, as the two arguments of loadAjaxMainContent, that edit the advanced
	 * properties of the virtual host (appType "vhost"), the server (appType "server"), the media
	 * cache and its stores and sources, a stream file, or else of the application's appSection
	 * page; the caller appends the section.
	 */
	public static String getEditAdvancedUrl(JspContext ctx, String appType, String appSection) throws JspException
	{
		// The returned text is meant to sit inside single quotes, where "','" splits it into the
		// page and query arguments; for example, vhost "v1" gives
		// server/vhostsetup/edit_adv.htm','vhost=v1. ${vhost} is evaluated and URL-encoded for
		// every branch.
		String vhost = TaglibUtils.urlEncode(evaluate(ctx, "${vhost}"));
		if ("vhost".equals(appType))
			return "server/vhostsetup/edit_adv.htm','vhost=" + vhost;
		if ("server".equals(appType))
			return "server/serversetup/edit_adv.htm','vhost=" + vhost;
		if ("mediacache".equals(appType))
			return "server/mediacache/edit_adv.htm','";
		if ("mediacachestore".equals(appType))
			return "server/mediacachestore/edit_adv.htm','storeName=" + TaglibUtils.urlEncode(evaluate(ctx, "${storeName}"));
		if ("mediacachesource".equals(appType))
			return "server/mediacachesource/edit_adv.htm','sourceName=" + TaglibUtils.urlEncode(evaluate(ctx, "${sourceName}"));
		// This branch reads appType from request scope explicitly, not from the first scope
		// ${appType} would find it in.
		if ("streamfile".equals(appType))
			return "server/vhost/streamfile/edit_adv.htm','vhost=" + vhost + "&appType=" + TaglibUtils.urlEncode(evaluate(ctx, "${requestScope.appType}")) + "&appName=" + TaglibUtils.urlEncode(evaluate(ctx, "${appName}")) + "&streamName=" + TaglibUtils.urlEncode(evaluate(ctx, "${streamName}"));
		return "applications/" + TaglibUtils.urlEncode(evaluate(ctx, "${appType}")) + "/" + appSection + "/edit_adv.htm','vhost=" + vhost + "&appName=" + TaglibUtils.urlEncode(evaluate(ctx, "${appName}"));
	}

	/**
	 * Runs a classic tag, such as a Spring form tag, in this tag's page context.
	 */
	public static void runTag(Tag tag, JspContext ctx, SimpleTag parent) throws JspException
	{
		tag.setPageContext((PageContext) ctx);
		// A classic tag takes a Tag as parent, so the simple tag is wrapped in a TagAdapter.
		tag.setParent(new TagAdapter(parent));
		try
		{
			// The return values are ignored, so the tag's body is never evaluated.
			tag.doStartTag();
			tag.doEndTag();
		}
		finally
		{
			// In finally, so doFinally and release run even when the tag throws.
			if (tag instanceof TryCatchFinally)
				((TryCatchFinally) tag).doFinally();
			tag.release();
		}
	}

	/**
	 * The validation errors of a field and its warning.
	 */
	public static void writeFieldMessages(JspWriter out, JspContext ctx, SimpleTag parent, String path) throws JspException, IOException
	{
		ErrorsTag errors = new ErrorsTag();
		errors.setPath(path);
		errors.setElement("span");
		errors.setCssClass("help-block");
		runTag(errors, ctx, parent);
		writeWarning(out, ctx, path);
	}

	/**
	 * The element that shows the warning of a field, hidden when it has none; its id is the field
	 * followed by ".warnings", which the page's setFieldWarning script also fills in.
	 */
	public static void writeWarning(JspWriter out, JspContext ctx, String path) throws IOException
	{
		String warning = getWarning(ctx, path);
		out.write("<span id=\"" + escapeHtml(path) + ".warnings\" class=\"help-block text-warning\"" + (warning == null ? " style=\"display:none\">" : ">"));
		if (warning != null)
			out.write(warning);
		out.write("</span>");
	}

	public static void writeButton(JspWriter out, String cssClass, String icon, String label, String onClick) throws IOException
	{
		out.write("<a class=\"" + escapeHtml(cssClass) + "\" onClick=\"" + (onClick == null ? "" : onClick) + "\">");
		if (!isEmpty(icon))
			out.write("<i class=\"" + escapeHtml(icon) + "\"></i> ");
		out.write(escapeHtml(label) + "</a>");
	}

	/**
	 * The label of a form field: the localized page.obj text, with an asterisk when required.
	 */
	public static void writeLabel(JspWriter out, JspContext ctx, String page, String obj, String cssClassTitle, boolean required) throws IOException
	{
		// for refers to the field whose id is obj. The class defaults to control-label.
		out.write("<label class=\"" + escapeHtml(isEmpty(cssClassTitle) ? "control-label" : cssClassTitle) + "\" for=\"" + escapeHtml(obj) + "\">");
		// With no default given, an unknown label shows obj itself.
		out.write(getLocaleString(ctx, page, obj, null));
		if (required)
			out.write(" *");
		out.write("</label>");
	}
}
