/*
 * Renders a restart-server modal dialog as a simple tag. doTag writes the dialog's HTML, fills its
 * title, message and warning from three nested getlocalestring tags keyed
 * restartServerDialog.title, .message and .warning, adds nested cancel and OK button tags, then
 * emits a script whose doRestartServer posts returnPage to server/restart.htm. The page and
 * returnPage attributes reach the nested tags and the script through the wrapped JspContext built
 * in setJspContext. setJspContext must therefore run before setPage, setReturnPage and doTag. Each
 * nested tag is created, run and released by its own private helper method.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;

public final class restartserver_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every instance; _jspInit uses it to look up the expression factory for the servlet
   * context.
   */
  private final static javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Wrapper built in setJspContext; the attribute setters and doTag use it instead of the context
   * held by the superclass.
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Taken from a servlet-context attribute in _jspInit and passed to AnnotationHelper before and
   * after each nested tag runs.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  private static java.util.List _jspx_dependants;

  static {
    // Paths of the four tag files this tag uses; getDependants returns this list object itself.
    _jspx_dependants = new java.util.ArrayList(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * Wraps the container's context so this tag's attributes live in their own scope; null for the
   * three variable lists means no nested, at-begin or at-end variables are declared.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(
                        ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }

  private java.lang.String _jspx_page;

  public java.lang.String getPage() {
    return this._jspx_page;
  }

  /**
   * Also stores the value on the wrapper so ${page} resolves; calling this before setJspContext
   * throws a NullPointerException because jspContext is still null.
   */
  public void setPage(java.lang.String page) {
    this._jspx_page = page;
    this.jspContext.setAttribute("page", page);
  }

  private java.lang.String _jspx_returnPage;

  public java.lang.String getReturnPage() {
    return this._jspx_returnPage;
  }

  /**
   * Stored on the wrapper so ${returnPage} in the emitted script resolves to it; it needs the same
   * call order as setPage.
   */
  public void setReturnPage(java.lang.String returnPage) {
    this._jspx_returnPage = returnPage;
    this.jspContext.setAttribute("returnPage", returnPage);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Called at the start of every doTag, so both fields are looked up again on each invocation.
   */
  private void _jspInit(javax.servlet.ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    // The cast relies on the wrapper set in setJspContext being a PageContext.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    _jspInit(config);
    // Makes EL evaluation during this tag resolve against the wrapper; the finally block puts the
    // parent context back.
    jspContext.getELContext().putContext(JspContext.class,jspContext);
    // Null values are skipped, since PageContext.setAttribute with a null value removes the
    // attribute rather than storing it.
    if( getPage() != null )
        _jspx_page_context.setAttribute("page", getPage());
    if( getReturnPage() != null )
        _jspx_page_context.setAttribute("returnPage", getReturnPage());
    try {
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"restartServerModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"restartServerModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:restartServerClose()\">x</button>\n\t\t\t\t\t<h4 id=\"restartServerModalLabel\" class=\"modal-title\">");
      // Each helper returns false, so none of these early returns is taken.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t<p>");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_page_context))
        return;
      out.write("</p>\n\t\t\t\t\t\t<p class=\"text-warning\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_page_context))
        return;
      out.write("</p>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttoncancel_005f0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttonok_005f0(_jspx_page_context))
        return;
      // The script waits for the modal's hidden event, once, before posting, so the request is
      // sent only after the dialog has closed.
      out.write("\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n<script>\n\nfunction restartServerShow() {\n\t$('#restartServerModal').modal('show');\t\n}\n\nfunction restartServerClose() {\t\n\t$('#restartServerModal').modal('hide');\n}\n\nfunction doRestartServer() {\n\t$('#restartServerModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('server/restart.htm','returnPage=");
      // The value is written directly into the JavaScript string; for returnPage "index.htm" the
      // script posts returnPage=index.htm, and a null returnPage becomes an empty string under EL
      // coercion.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${returnPage}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("');\n\t});\n\trestartServerClose();\n}\n</script>");
    } catch( java.lang.Throwable t ) {
      // SkipPageException, IOException, IllegalStateException and JspException pass through
      // unchanged; any other Throwable, such as a runtime error from EL, is wrapped in a new
      // JspException.
      if (t instanceof javax.servlet.jsp.SkipPageException)
          throw (javax.servlet.jsp.SkipPageException) t;
      if (t instanceof java.io.IOException)
          throw (java.io.IOException) t;
      if (t instanceof java.lang.IllegalStateException)
          throw (java.lang.IllegalStateException) t;
      if (t instanceof javax.servlet.jsp.JspException)
          throw (javax.servlet.jsp.JspException) t;
      throw new javax.servlet.jsp.JspException(t);
    } finally {
      // Runs even when rendering fails, so the caller's EL context is not left pointing at this
      // tag's wrapper; syncEndTagFile then syncs variables with the outer context.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }

  /**
   * Creates a fresh getlocalestring tag for the title, runs it with the key
   * restartServerDialog.title and the current page, then releases it; it always returns false.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(
          PageContext _jspx_page_context)
          throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring:0
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    // The nested tag's parent is this tag wrapped in a TagAdapter.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // ${page} is evaluated against this tag's wrapper, not against the page context passed in.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("restartServerDialog.title");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Same steps as the title helper, but with the key restartServerDialog.message for the body
   * text.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(
          PageContext _jspx_page_context)
          throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring:1
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("restartServerDialog.message");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Same steps as the title helper, but with the key restartServerDialog.warning for the paragraph
   * styled text-warning.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(
          PageContext _jspx_page_context)
          throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring:2
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("restartServerDialog.warning");
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * Runs a cancel button tag whose click calls restartServerClose, which only hides the modal and
   * sends nothing.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(
          PageContext _jspx_page_context)
          throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel:0
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("javascript:restartServerClose()");
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * Runs an OK button tag whose click calls doRestartServer, which hides the modal and then posts
   * the restart request.
   */
  private boolean _jspx_meth_wmsform_005fbuttonok_005f0(
          PageContext _jspx_page_context)
          throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonok:0
    org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_005fbuttonok_005f0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    _jspx_th_wmsform_005fbuttonok_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonok_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fbuttonok_005f0.setOnClick("javascript:doRestartServer()");
    _jspx_th_wmsform_005fbuttonok_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    return false;
  }
}
