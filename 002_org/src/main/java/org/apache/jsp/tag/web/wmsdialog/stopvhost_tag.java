/*
 * Renders a modal dialog as HTML and inline script, with a localized title, a message followed by
 * the `vhost` value, a warning, and cancel and OK buttons; clicking OK hides the modal and then
 * posts an AJAX form to `vhost/stop.htm`. The container must call `setJspContext` first, then the
 * `page` and `vhost` setters, then `doTag`. `doTag` writes fixed markup between calls to private
 * helpers. Each helper builds one nested tag handler, configures it and runs it against the same
 * page context. The shared wrapper context carries `page` and `vhost` into the EL expressions.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;

/**
 * Simple tag handler whose output depends on four tag files: three nested tag handlers are invoked
 * directly, and all four paths are reported through `getDependants`.
 */
public final class stopvhost_tag
  extends SimpleTagSupport
  implements JspSourceDependent {

  /**
   * Wrapper around the container's context, built in `setJspContext`; `getJspContext` returns it,
   * while `super` keeps the original for restoring EL resolution afterwards.
   */
  private JspContext jspContext;
  private java.io.Writer _jspx_sout;

	private String page;
	public String getPage() { return this.page; }
	/**
	 * Writes straight into `jspContext`, so this throws a `NullPointerException` if called before
	 * `setJspContext`.
	 */
	public void setPage(String page) {
		this.page = page;
		jspContext.setAttribute("page", page);
	}

	private String vhost;
	public String getVhost() { return this.vhost; }
	public void setVhost(String vhost) {
		this.vhost = vhost;
		jspContext.setAttribute("vhost", vhost);
	}

  public stopvhost_tag() {
    super();
  }

  /**
   * Wraps the supplied context with no nested, at-begin or at-end variable lists and no alias map,
   * so attributes set on the wrapper stay local to this tag invocation.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList temp = null;
    jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, temp, null, null, null);
  }

  public JspContext getJspContext() {
    return this.jspContext;
  }
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();


private static java.util.List _jspx_dependants;

static {
  // Paths of the tag files this handler was built from, returned via `JspSourceDependent` so the
  // container can check them for changes.
  _jspx_dependants = new java.util.ArrayList(4);
  _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
  _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
  _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
  _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
}

  public Object getDependants() {
    return _jspx_dependants;
  }

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Runs on every `doTag`, looking up the EL expression factory and the annotation processor
   * (stored as a servlet context attribute keyed by its class name) for the current servlet
   * context.
   */
  private void _jspInit(ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

	/**
	 * Emits the localized title by running a nested `getlocalestring` tag with key
	 * `stopVHostDialog.title` and this tag's `page` value. It returns `false` unconditionally, so
	 * `doTag` keeps writing.
	 */
	private boolean getLocaleStringTitle(PageContext _jspx_page_context)
		throws Throwable
	{
    PageContext _jspx_page_context_trim = _jspx_page_context;
    JspWriter out = _jspx_page_context_trim.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocaleString_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocaleString_0);
    _jspx_th_wmsform_getlocaleString_0.setJspContext(_jspx_page_context_trim);
    _jspx_th_wmsform_getlocaleString_0.setParent(new TagAdapter(this));
    // `${page}` is resolved against this tag's wrapper context, where the setter and `doTag`
    // stored the attribute.
    _jspx_th_wmsform_getlocaleString_0.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null,false));
    _jspx_th_wmsform_getlocaleString_0.setObj("stopVHostDialog.title");
    _jspx_th_wmsform_getlocaleString_0.doTag();
    // Lifecycle callbacks bracket each nested tag: `postConstruct` before configuration and
    // `preDestroy` after `doTag` returns; an exception from `doTag` skips `preDestroy`.
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocaleString_0);
		return false;
	}

	/**
	 * Same pattern as the title helper, using key `stopVHostDialog.message`.
	 */
	private boolean getLocaleStringMessage(PageContext _jspx_page_context)
		throws Throwable
	{
    PageContext _jspx_page_context_trim = _jspx_page_context;
    JspWriter out = _jspx_page_context_trim.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocaleString_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocaleString_1);
    _jspx_th_wmsform_getlocaleString_1.setJspContext(_jspx_page_context_trim);
    _jspx_th_wmsform_getlocaleString_1.setParent(new TagAdapter(this));
    _jspx_th_wmsform_getlocaleString_1.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null,false));
    _jspx_th_wmsform_getlocaleString_1.setObj("stopVHostDialog.message");
    _jspx_th_wmsform_getlocaleString_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocaleString_1);
		return false;
	}

	/**
	 * Same pattern, using key `stopVHostDialog.warning`; its output lands inside the warning
	 * paragraph.
	 */
	private boolean getLocaleStringWarning(PageContext _jspx_page_context)
		throws Throwable
	{
    PageContext _jspx_page_context_trim = _jspx_page_context;
    JspWriter out = _jspx_page_context_trim.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocaleString_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocaleString_2);
    _jspx_th_wmsform_getlocaleString_2.setJspContext(_jspx_page_context_trim);
    _jspx_th_wmsform_getlocaleString_2.setParent(new TagAdapter(this));
    _jspx_th_wmsform_getlocaleString_2.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null,false));
    _jspx_th_wmsform_getlocaleString_2.setObj("stopVHostDialog.warning");
    _jspx_th_wmsform_getlocaleString_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocaleString_2);
		return false;
	}

	/**
	 * Cancel button whose click calls `stopVHostClose`, a script function written at the end of
	 * `doTag`'s output.
	 */
	private boolean buttonCancel(PageContext _jspx_page_context)
		throws Throwable
	{
    PageContext _jspx_page_context_trim = _jspx_page_context;
    JspWriter out = _jspx_page_context_trim.getOut();
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_buttonCancel_0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_0);
    _jspx_th_wmsform_buttonCancel_0.setJspContext(_jspx_page_context_trim);
    _jspx_th_wmsform_buttonCancel_0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_buttonCancel_0.setOnClick("javascript:stopVHostClose()");
    _jspx_th_wmsform_buttonCancel_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_0);
		return false;
	}

	/**
	 * OK button whose click calls `doStop`, which closes the modal before posting.
	 */
	private boolean buttonOk(PageContext _jspx_page_context)
		throws Throwable
	{
    PageContext _jspx_page_context_trim = _jspx_page_context;
    JspWriter out = _jspx_page_context_trim.getOut();
    org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_buttonOk_0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonOk_0);
    _jspx_th_wmsform_buttonOk_0.setJspContext(_jspx_page_context_trim);
    _jspx_th_wmsform_buttonOk_0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_buttonOk_0.setOnClick("javascript:doStop()");
    _jspx_th_wmsform_buttonOk_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonOk_0);
		return false;
	}

  /**
   * Writes the dialog in document order: header and title, body with message, `vhost` and warning,
   * then footer buttons, then script. Any helper returning `true` would end output at that point.
   */
  public void doTag() throws JspException, java.io.IOException {
    PageContext _jspx_page_context = (PageContext)jspContext;

    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    HttpSession session = _jspx_page_context.getSession();
    ServletContext application = _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // Re-initialized per call, so the annotation processor used by the helpers reflects the
    // current servlet context.
    _jspInit(config);
 // Registers the wrapper as the EL context's `JspContext` so that `${page}` and `${vhost}` resolve
 // against it; the `finally` block undoes this.
 jspContext.getELContext().putContext(JspContext.class,jspContext);

// Only non-null values are republished here; a null `page` or `vhost` leaves whatever the setter
// already put in the wrapper.
if( getPage() != null )  
  _jspx_page_context.setAttribute("page", getPage());
if( getVhost() != null )  
  _jspx_page_context.setAttribute("vhost", getVhost());


    try {
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"stopVHostModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"stopVHostModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:stopVHostClose()\">x</button>\n\t\t\t\t\t<h4 id=\"stopVHostModalLabel\" class=\"modal-title\">");
      // Every helper returns `false`, so these early returns are never taken with the current
      // helpers.
      if (getLocaleStringTitle(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t<p class=\"breakall\">");
      if (getLocaleStringMessage(_jspx_page_context))
        return;
      // Under EL coercion to `String`, a missing or null `vhost` is written as an empty string,
      // leaving the message paragraph without a host name.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${vhost}", java.lang.String.class, (PageContext) getJspContext(), null, false)
              );
      out.write("</p>\n\t\t\t\t\t\t<p class=\"text-warning\">");
      if (getLocaleStringWarning(_jspx_page_context))
        return;
      out.write("</p>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t");
      if (buttonCancel(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t");
      if (buttonOk(_jspx_page_context))
        return;
      // `doStop` attaches a one-shot `hidden.bs.modal` handler before hiding, so the AJAX post
      // runs once and only after the modal has fully closed. `stopVHostShow` is the entry point
      // that opens the dialog.
      out.write("\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n<script>\n\nfunction stopVHostShow() {\n\t$('#stopVHostModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#stopVHostModal').modal('show');\t\n}\n\nfunction stopVHostClose() {\n\t$('#stopVHostModal').modal('hide');\n}\n\nfunction doStop() {\n\t$('#stopVHostModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('vhost/stop.htm','');\n\t});\n\tstopVHostClose();\n}\n\n</script>");
    } catch( Throwable t ) {
      // `SkipPageException`, `IOException`, `IllegalStateException` and `JspException` are
      // rethrown with their own types; anything else, including errors, is wrapped in a
      // `JspException` to fit the method signature.
      if( t instanceof SkipPageException)
          throw (SkipPageException) t;
      if( t instanceof java.io.IOException )
          throw (java.io.IOException) t;
      if( t instanceof IllegalStateException )
          throw (IllegalStateException) t;
      if( t instanceof JspException )
          throw (JspException) t;
      throw new JspException(t);
    } finally {
      // hand EL resolution back to the caller's context
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
