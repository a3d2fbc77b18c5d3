/*
 * Renders a confirmation dialog for deleting a stream name group, writing the modal markup, three
 * localized text fragments, cancel and OK buttons, and a client script that performs the delete.
 * setJspContext must run before doTag, because doTag casts the wrapped context stored there to
 * PageContext and reads the request, the writer and the servlet config from it. Each nested tag is
 * created fresh, gets its context, parent and attributes, renders, and is then released through
 * the annotation processor. When doTag ends or throws, the finally block restores the caller's
 * context in the EL context and syncs the wrapper.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.ProtectedFunctionMapper;

public final class deletestreamnamegroup_tag extends SimpleTagSupport implements org.apache.jasper.runtime.JspSourceDependent {

	// *********************************************************************
	// ** INITIALIZATION MANAGEMENT
	// *********************************************************************

	private static final javax.servlet.jsp.JspFactory jspFactory = javax.servlet.jsp.JspFactory
			.getDefaultFactory();

	/**
	 * Binds the EL function prefix wmsutil:urlEncode to a static urlEncode(String) method, so the
	 * four query values in the script are encoded on the server.
	 */
	private static ProtectedFunctionMapper __proprietaryFunctionMapper;

	/**
	 * The wrapper built in setJspContext, not the raw context passed in; getJspContext and doTag
	 * both read this field.
	 */
	private JspContext jspContext;
	private java.io.Writer _jspx_sout; 
	/**
	 * Paths of the four tag files this tag embeds (locale string, mark, cancel and OK buttons),
	 * reported through getDependants.
	 */
	private static java.util.List _jspx_dependants;

	private javax.el.ExpressionFactory _el_expressionfactory;
	private org.apache.AnnotationProcessor _jsp_annotationprocessor;

	public Object getDependants() {
		return _jspx_dependants;
	}

	static {
		// The mapper is built once per class and shared by all instances, since the function
		// binding never changes.
		__proprietaryFunctionMapper = ProtectedFunctionMapper
				.getMapForFunction(
						"wmsutil:urlEncode",
						com.lanteza.util.TaglibUtils.class,
						"urlEncode",
						new Class[] { java.lang.String.class });
		_jspx_dependants = new java.util.ArrayList(4);
		_jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
		_jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
	}

	public void setJspContext(JspContext ctx) {
		super.setJspContext(ctx);

		java.util.ArrayList _jspx_nested = null;
		java.util.ArrayList _jspx_at_begin = null;
		java.util.ArrayList _jspx_at_end = null;
		// Null lists for nested, at-begin and at-end variables mean no variables are named for
		// copying between this tag's scope and the page's.
		this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx,
				_jspx_nested, _jspx_at_begin, _jspx_at_end, null);
	}

	public JspContext getJspContext() {
		return this.jspContext;
	}

	/**
	 * Runs on every doTag call, so the expression factory and annotation processor always come
	 * from the servlet context of the current request.
	 */
	private void _jspInit(ServletConfig config) {
		_el_expressionfactory = jspFactory.getJspApplicationContext(
				config.getServletContext()).getExpressionFactory();
		ServletContext servletContext = config.getServletContext();
		_jsp_annotationprocessor = (org.apache.AnnotationProcessor) servletContext
				.getAttribute(org.apache.AnnotationProcessor.class.getName());
	}

	public void _jspDestroy() {
	}
	
	// ***** Tag Attributes ****************************************************************

	private String page;
	
	public String getPage() {
		return this.page;
	}
	
	public void setPage(String page) {
		this.page = page;
		// The attribute also goes into the wrapped context, so EL expressions such as ${page} in
		// the nested tags can read it as soon as it is set.
		getJspContext().setAttribute("page", page);
	}

	// *********************************************************************
	// ** ACTION IMPLEMENTATIONS
	// *********************************************************************

	public void doTag() throws JspException, java.io.IOException {
		// This cast works only because the wrapper set in setJspContext is itself a PageContext;
		// calling doTag before setJspContext leaves the field null and fails here.
		PageContext pageContext = (PageContext) jspContext;
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext
				.getResponse();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		ServletContext application = pageContext.getServletContext();
		ServletConfig config = pageContext.getServletConfig();
		JspWriter out = getJspContext().getOut();
		// Must run before any nested tag is invoked, because each invoke method passes
		// _jsp_annotationprocessor to postConstruct and preDestroy.
		_jspInit(config);

		// Register our root JspContext with our current ELContext
		getJspContext().getELContext().putContext(JspContext.class,
				getJspContext());

		// A null page skips the page-scope attribute, and the nested locale tags then get whatever
		// ${page} resolves to without it.
		if ( getPage() != null ) pageContext.setAttribute("page", getPage());
		
		try {

			out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"deleteStreamNameGroupModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"deleteStreamNameGroupModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\">\n\t\t\t\t<fieldset>\n\t\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:deleteStreamNameGroupClose()\">x</button>\n\t\t\t\t\t\t<h4 id=\"deleteStreamNameGroupModalLabel\" class=\"modal-title\">");
			// Each invoke method returns true only to stop rendering early; all five here return
			// false, so the whole dialog is always written unless an exception is thrown.
			if (invokeGetLocaleStringTitle(pageContext))
				return;
			out.write("</h4>\n\t\t\t\t\t  </div>\n\t\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t\t<p class=\"breakall\">");
			if (invokeGetLocaleStringMessage(pageContext))
				return;
			out.write(" <b><span id=\"deleteStreamNameGroup\"></span></b>?</p>\n\t\t\t\t\t\t\t<p class=\"text-warning\">");
			if (invokeGetLocaleStringWarning(pageContext))
				return;
			out.write("</p>\n\t\t\t\t\t  </div>\n\t\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t\t");
			if (invokeButtonCancel(pageContext))
				return;
			out.write("\n\t\t\t\t\t\t");
			if (invokeButtonOk(pageContext))
				return;
			// deleteStreamNameGroupShow copies a page-level JavaScript variable named
			// deleteStreamNameGroup into the span before showing the modal, so that variable must
			// be set first. doDelete registers a one-time hidden handler and then closes the
			// modal, so the delete request is loaded only after the modal has fully hidden.
			out.write("\n\t\t\t\t\t  </div>\n\t\t\t\t</fieldset>\n\t\t\t</form>\n\t\t</div>\n\t</div>\t\n</div>\n\n<script>\n\nfunction deleteStreamNameGroupShow() {\n\t$('#deleteStreamNameGroup').text(deleteStreamNameGroup);\n\t$('#deleteStreamNameGroupModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#deleteStreamNameGroupModal').modal('show');\t\n}\n\nfunction deleteStreamNameGroupClose() {\n\t$('#deleteStreamNameGroupModal').modal('hide');\n}\n\nfunction doDelete() {\n\t$('#deleteStreamNameGroupModal').one('hidden.bs.modal', function() {\n\t\tloadAjaxMainContent('server/transcodertemplate/delete_streamnamegroups.htm','vhost=");
			// The escape flag is false, so the value goes out unescaped; urlEncode is what keeps
			// characters such as & in vhost from splitting the query string.
			out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl
					.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class,
							(PageContext) getJspContext(), __proprietaryFunctionMapper, false));
			out.write("&appType=");
			out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl
					.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", java.lang.String.class,
							(PageContext) getJspContext(), __proprietaryFunctionMapper, false));
			out.write("&appName=");
			out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl
					.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class,
							(PageContext) getJspContext(), __proprietaryFunctionMapper, false));
			out.write("&templateName=");
			out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl
					.proprietaryEvaluate("${wmsutil:urlEncode(templateName)}", java.lang.String.class,
							(PageContext) getJspContext(), __proprietaryFunctionMapper, false));
			// The group name is known only in the browser, so it is encoded client-side. The
			// second argument becomes 'vhost=<encoded
			// vhost>&appType=<…>&appName=<…>&templateName=<…>&streamNameGroup=' plus the encoded
			// group name.
			out.write("&streamNameGroup='+encodeURIComponent(deleteStreamNameGroup));\n\t});\n\tdeleteStreamNameGroupClose();\n\treturn;\n}\n\n</script>");
		} catch (Throwable t) {
			// doTag may throw only JspException and IOException, plus unchecked exceptions. These
			// four types are rethrown as they are, and any other Throwable is wrapped in a
			// JspException.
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
			// Inside finally, so the parent's JspContext is put back in the EL context even when
			// rendering throws. Otherwise later expressions on the page would resolve against this
			// tag's wrapper.
			getJspContext().getELContext().putContext(JspContext.class,
					super.getJspContext());
			((org.apache.jasper.runtime.JspContextWrapper) jspContext)
					.syncEndTagFile();
		}
	}

	// *********************************************************************
	// ** TAG HANDLER IMPLEMENTATIONS
	// *********************************************************************

	private boolean invokeGetLocaleStringTitle(PageContext _jspx_page_context)
			throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_tag_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor,
				_jspx_th_wmsform_getlocalestring_tag_0);
		_jspx_th_wmsform_getlocalestring_tag_0.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_getlocalestring_tag_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(
				this));
		// ${page} is evaluated against this tag's wrapped context, which setPage filled in, and no
		// function mapper is passed because the expression calls no functions.
		_jspx_th_wmsform_getlocalestring_tag_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl
				.proprietaryEvaluate("${page}", java.lang.String.class,
						(PageContext) getJspContext(), null, false));
		// Each of the three locale methods differs only in this key (title, message, warning); the
		// nested tag looks it up and writes the text into the element left open before the call.
		_jspx_th_wmsform_getlocalestring_tag_0.setObj("deleteStreamNameGroupDialog.title");
		_jspx_th_wmsform_getlocalestring_tag_0.doTag();
		// Called only after doTag returns normally; if the nested tag throws, preDestroy is
		// skipped and the exception goes on to doTag's catch block.
		AnnotationHelper.preDestroy(_jsp_annotationprocessor,
				_jspx_th_wmsform_getlocalestring_tag_0);
		return false;
	}

	private boolean invokeGetLocaleStringMessage(PageContext _jspx_page_context)
			throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_tag_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor,
				_jspx_th_wmsform_getlocalestring_tag_1);
		_jspx_th_wmsform_getlocalestring_tag_1.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_getlocalestring_tag_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(
				this));
		_jspx_th_wmsform_getlocalestring_tag_1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl
				.proprietaryEvaluate("${page}", java.lang.String.class,
						(PageContext) getJspContext(), null, false));
		_jspx_th_wmsform_getlocalestring_tag_1.setObj("deleteStreamNameGroupDialog.message");
		_jspx_th_wmsform_getlocalestring_tag_1.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor,
				_jspx_th_wmsform_getlocalestring_tag_1);
		return false;
	}

	private boolean invokeGetLocaleStringWarning(PageContext _jspx_page_context)
			throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_tag_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor,
				_jspx_th_wmsform_getlocalestring_tag_2);
		_jspx_th_wmsform_getlocalestring_tag_2.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_getlocalestring_tag_2.setParent(new javax.servlet.jsp.tagext.TagAdapter(
				this));
		_jspx_th_wmsform_getlocalestring_tag_2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl
				.proprietaryEvaluate("${page}", java.lang.String.class,
						(PageContext) getJspContext(), null, false));
		_jspx_th_wmsform_getlocalestring_tag_2.setObj("deleteStreamNameGroupDialog.warning");
		_jspx_th_wmsform_getlocalestring_tag_2.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor,
				_jspx_th_wmsform_getlocalestring_tag_2);
		return false;
	}

	private boolean invokeButtonCancel(PageContext _jspx_page_context)
			throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_buttoncancel_tag_0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor,
				_jspx_th_wmsform_buttoncancel_tag_0);
		_jspx_th_wmsform_buttoncancel_tag_0.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_buttoncancel_tag_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(
				this));
		// This onClick target is the same close function the header's x button uses, so cancel
		// only hides the modal and sends no request.
		_jspx_th_wmsform_buttoncancel_tag_0.setOnClick("javascript:deleteStreamNameGroupClose()");
		_jspx_th_wmsform_buttoncancel_tag_0.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor,
				_jspx_th_wmsform_buttoncancel_tag_0);
		return false;
	}

	private boolean invokeButtonOk(PageContext _jspx_page_context)
			throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_buttonok_tag_0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor,
				_jspx_th_wmsform_buttonok_tag_0);
		_jspx_th_wmsform_buttonok_tag_0.setJspContext(_jspx_page_context);
		_jspx_th_wmsform_buttonok_tag_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(
				this));
		// This onClick calls doDelete from the script written after the footer. The function is
		// defined later in the same output, so it exists by the time the button is clicked.
		_jspx_th_wmsform_buttonok_tag_0.setOnClick("javascript:doDelete()");
		_jspx_th_wmsform_buttonok_tag_0.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor,
				_jspx_th_wmsform_buttonok_tag_0);
		return false;
	}
}
