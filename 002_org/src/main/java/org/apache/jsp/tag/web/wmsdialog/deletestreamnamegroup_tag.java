/*
 * Renders a confirmation dialog for deleting a stream name group, written as fixed HTML plus an
 * inline script to the caller's output. doTag publishes the optional page attribute, then writes
 * the markup in order, handing the title, message, warning text and the two footer buttons to
 * nested tag instances, each built, run and released in turn. The script's delete request embeds
 * vhost, appType, appName and templateName, each URL-encoded through the wmsutil:urlEncode EL
 * function bound in the static block. When output ends, the finally block points the EL context
 * back at the caller's context and syncs the wrapper.
 */
package org.apache.jsp.tag.web.wmsdialog;

import com.lanteza.util.TaglibUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspContextWrapper;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonok_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

public final class deletestreamnamegroup_tag extends SimpleTagSupport implements org.apache.jasper.runtime.JspSourceDependent {
	/**
	 * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String); built once in the
	 * static block and shared by every instance.
	 */
	private static ProtectedFunctionMapper urlEncodeFunctionMapper;
	private static final JspFactory jspFactory;
	/**
	 * Tag file paths returned by getDependants, filled in the static block.
	 */
	private static List dependants;
	/**
	 * Wrapper built in setJspContext; setPage writes into it, so setJspContext must run before
	 * setPage or setPage throws a NullPointerException.
	 */
	private JspContext jspContext;
	private Writer sout;
	private ExpressionFactory elExpressionFactory;
	private AnnotationProcessor annotationProcessor;
	private String page;

	public void setJspContext(JspContext ctx) {
		super.setJspContext(ctx);
		// The four nulls declare no scripting variables and no aliases for the wrapper to copy
		// between itself and the caller's context.
		this.jspContext = new JspContextWrapper(ctx, null, null, null, null);
	}

	public JspContext getJspContext() {
		return this.jspContext;
	}

	public String getPage() {
		return this.page;
	}

	public void setPage(String page) {
		this.page = page;
		// Storing page in the wrapper lets the ${page} lookups in the nested locale-string tags
		// resolve to it.
		this.jspContext.setAttribute("page", page);
	}

	public Object getDependants() {
		return dependants;
	}

	/**
	 * Runs on each doTag call; the annotation processor is read from the servlet context attribute
	 * keyed by its class name.
	 */
	private void initJsp(ServletConfig config) {
		this.elExpressionFactory = jspFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
		this.annotationProcessor = (AnnotationProcessor)config.getServletContext().getAttribute(AnnotationProcessor.class.getName());
	}

	public void _jspDestroy() { }

	public void doTag() throws JspException, IOException {
		// The wrapper is itself a PageContext, so request, response and config all come from the
		// caller's context through it.
		PageContext pageContext = (PageContext)this.jspContext;
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
		pageContext.getSession();
		pageContext.getServletContext();
		ServletConfig config = pageContext.getServletConfig();
		JspWriter out = this.jspContext.getOut();
		
		initJsp(config);

		// Syncronize Page EL context with Tag EL context, so we will leave no garbage after tag.
		this.jspContext.getELContext().putContext(JspContext.class, this.jspContext);
		
		// pageContext is the same wrapper object, so this re-sets page in its page scope; a null
		// page is skipped rather than written.
		if (this.getPage() != null) {
			pageContext.setAttribute("page", this.getPage());
		}

		try {
			// The header's close button and the Cancel button both call
			// deleteStreamNameGroupClose, so either one only hides the dialog.
			out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"deleteStreamNameGroupModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"deleteStreamNameGroupModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\">\n\t\t\t\t<fieldset>\n\t\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:deleteStreamNameGroupClose()\">x</button>\n\t\t\t\t\t\t<h4 id=\"deleteStreamNameGroupModalLabel\" class=\"modal-title\">");
			// Every invoke method returns false, so none of these early returns is taken and all
			// five nested tags run in order between the markup chunks.
			if(invokeGetLocaleStringTitle(pageContext)) return;
			out.write("</h4>\n\t\t\t\t\t  </div>\n\t\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t\t<p class=\"breakall\">");
			if(invokeGetLocaleStringMessage(pageContext)) return;
			out.write(" <b><span id=\"deleteStreamNameGroup\"></span></b>?</p>\n\t\t\t\t\t\t\t<p class=\"text-warning\">");
			if(invokeGetLocaleStringWarning(pageContext)) return;
			out.write("</p>\n\t\t\t\t\t  </div>\n\t\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t\t");
			if(invokeButtonCancel(pageContext)) return;
			out.write("\n\t\t\t\t\t\t");
			if(invokeButtonOk(pageContext)) return;
			// doDelete attaches a one-time hidden.bs.modal handler before hiding the dialog, so
			// the ajax load starts only after the modal has finished closing;
			// deleteStreamNameGroupShow fills the span from a script variable named
			// deleteStreamNameGroup.
			out.write("\n\t\t\t\t\t  </div>\n\t\t\t\t</fieldset>\n\t\t\t</form>\n\t\t</div>\n\t</div>\t\n</div>\n\n<script>\n\nfunction deleteStreamNameGroupShow() {\n\t$('#deleteStreamNameGroup').text(deleteStreamNameGroup);\n\t$('#deleteStreamNameGroupModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#deleteStreamNameGroupModal').modal('show');\t\n}\n\nfunction deleteStreamNameGroupClose() {\n\t$('#deleteStreamNameGroupModal').modal('hide');\n}\n\nfunction doDelete() {\n\t$('#deleteStreamNameGroupModal').one('hidden.bs.modal', function() {\n\t\tloadAjaxMainContent('server/transcodertemplate/delete_streamnamegroups.htm','vhost=");
			// Each value is found through the wrapper's scopes and encoded on the server. For
			// templateName "t1", the second argument becomes
			// "vhost=…&appType=…&appName=…&templateName=t1&streamNameGroup=" plus the
			// browser-encoded group.
			out.write((String)PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", String.class, (PageContext)this.getJspContext(), urlEncodeFunctionMapper, false));
			out.write("&appType=");
			out.write((String)PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", String.class, (PageContext)this.getJspContext(), urlEncodeFunctionMapper, false));
			out.write("&appName=");
			out.write((String)PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", String.class, (PageContext)this.getJspContext(), urlEncodeFunctionMapper, false));
			out.write("&templateName=");
			out.write((String)PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(templateName)}", String.class, (PageContext)this.getJspContext(), urlEncodeFunctionMapper, false));
			// Only streamNameGroup is encoded in the browser, by encodeURIComponent, because it is
			// known only after the dialog is shown.
			out.write("&streamNameGroup='+encodeURIComponent(deleteStreamNameGroup));\n\t});\n\tdeleteStreamNameGroupClose();\n\treturn;\n}\n\n</script>");
		} catch (Throwable t) {
			if (t instanceof SkipPageException)
				throw (SkipPageException) t;
			if (t instanceof java.io.IOException)
				throw (java.io.IOException) t;
			if (t instanceof IllegalStateException)
					throw (IllegalStateException) t;
			if (t instanceof JspException)
				throw (JspException) t;
			throw new JspException(t);
		} finally {
			// Synchronize Tag EL context with Page EL context, so we will leave no garbage after tag.
			this.jspContext.getELContext().putContext(JspContext.class, ((JspContext)super.getJspContext()));

			((JspContextWrapper) this.jspContext).syncEndTagFile();
		}
	}

	/**
	 * Builds a fresh getlocalestring_tag, runs its postConstruct, binds it to the page context
	 * with this tag as parent, passes ${page} and the key deleteStreamNameGroupDialog.title, runs
	 * it, then calls preDestroy. It always returns false, and a thrown error skips preDestroy.
	 */
	private boolean invokeGetLocaleStringTitle(PageContext _jspx_page_context) throws Throwable {
		_jspx_page_context.getOut();
		getlocalestring_tag _jspx_th_wmsform_getLocaleString_0 = new getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_getLocaleString_0);
		_jspx_th_wmsform_getLocaleString_0.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_getLocaleString_0.setParent(new TagAdapter(this));
		_jspx_th_wmsform_getLocaleString_0.setPage((String)PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)this.getJspContext(), null, false));
		_jspx_th_wmsform_getLocaleString_0.setObj("deleteStreamNameGroupDialog.title");
		_jspx_th_wmsform_getLocaleString_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_getLocaleString_0);
		return false;
	}

	/**
	 * Same steps as invokeGetLocaleStringTitle, with the key deleteStreamNameGroupDialog.message,
	 * which fills the text before the bold group name.
	 */
	private boolean invokeGetLocaleStringMessage(PageContext _jspx_page_context) throws Throwable {
		_jspx_page_context.getOut();
		getlocalestring_tag _jspx_th_wmsform_getLocaleString_1 = new getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_getLocaleString_1);
		_jspx_th_wmsform_getLocaleString_1.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_getLocaleString_1.setParent(new TagAdapter(this));
		_jspx_th_wmsform_getLocaleString_1.setPage((String)PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)this.getJspContext(), null, false));
		_jspx_th_wmsform_getLocaleString_1.setObj("deleteStreamNameGroupDialog.message");
		_jspx_th_wmsform_getLocaleString_1.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_getLocaleString_1);
		return false;
	}

	/**
	 * Same steps as invokeGetLocaleStringTitle, with the key deleteStreamNameGroupDialog.warning,
	 * which fills the text-warning paragraph.
	 */
	private boolean invokeGetLocaleStringWarning(PageContext _jspx_page_context) throws Throwable {
		_jspx_page_context.getOut();
		getlocalestring_tag _jspx_th_wmsform_getLocaleString_2 = new getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_getLocaleString_2);
		_jspx_th_wmsform_getLocaleString_2.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_getLocaleString_2.setParent(new TagAdapter(this));
		_jspx_th_wmsform_getLocaleString_2.setPage((String)PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)this.getJspContext(), null, false));
		_jspx_th_wmsform_getLocaleString_2.setObj("deleteStreamNameGroupDialog.warning");
		_jspx_th_wmsform_getLocaleString_2.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_getLocaleString_2);
		return false;
	}

	/**
	 * Renders the cancel button with its click set to deleteStreamNameGroupClose, which hides the
	 * dialog without deleting anything; always returns false.
	 */
	private boolean invokeButtonCancel(PageContext _jspx_page_context) throws Throwable {
		_jspx_page_context.getOut();
		buttoncancel_tag _jspx_th_wmsform_buttonCancel_0 = new buttoncancel_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_buttonCancel_0);
		_jspx_th_wmsform_buttonCancel_0.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_buttonCancel_0.setParent(new TagAdapter(this));
		_jspx_th_wmsform_buttonCancel_0.setOnClick("javascript:deleteStreamNameGroupClose()");
		_jspx_th_wmsform_buttonCancel_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_buttonCancel_0);
		return false;
	}

	/**
	 * Renders the OK button with its click set to doDelete, which starts the delete request;
	 * always returns false.
	 */
	private boolean invokeButtonOk(PageContext _jspx_page_context) throws Throwable {
		_jspx_page_context.getOut();
		buttonok_tag _jspx_th_wmsform_buttonOk_0 = new buttonok_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_buttonOk_0);
		_jspx_th_wmsform_buttonOk_0.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_buttonOk_0.setParent(new TagAdapter(this));
		_jspx_th_wmsform_buttonOk_0.setOnClick("javascript:doDelete()");
		_jspx_th_wmsform_buttonOk_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_buttonOk_0);
		return false;
	}

	static {
		// Sets up shared state for all instances before any doTag call: the JSP factory, the
		// dependant list and the function mapper.
		jspFactory = JspFactory.getDefaultFactory();
		dependants = new ArrayList(4);
		// The mapper knows only this single one-argument function, so an EL call to any other
		// wmsutil function in these expressions would fail to resolve.
		urlEncodeFunctionMapper = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", TaglibUtils.class, "urlEncode", new Class[]{String.class});
		dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
		dependants.add("/WEB-INF/tags/re/mark.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
	}
}
