/*
 * Renders a modal dialog that asks the user to confirm stopping the server, along with the browser
 * script that drives it. doTag wraps the caller's context and publishes the page attribute so that
 * ${page} resolves. It then writes fixed markup interleaved with five child tags: three
 * localized-string lookups for the title, message and warning, then a cancel button and an OK
 * button. Each child is built, attached to this tag as parent, run and released inside its own
 * helper method. The header close button and the cancel button hide the dialog, while the OK
 * button calls doStop, which posts the stop request and redirects on success.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.jasper.runtime.AnnotationHelper;

/**
 * Keeps the wrapped context and the page attribute between the setter calls and doTag.
 * setJspContext must run before setPage or doTag, because both write through the wrapper it
 * creates.
 */
public final class stopserver_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all instances and used only by _jspInit to reach the application's expression
   * factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Lists the four tag files whose output this tag embeds; getDependants returns it, and the
   * static block below fills it once.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Wrapper around the caller's context; attribute writes, EL evaluation and child tag wiring all
   * go through it rather than the original.
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet-context attribute and passed to postConstruct and preDestroy around each
   * child tag.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  static {
    // Capacity matches the four entries added below.
    _jspx_dependants = new java.util.ArrayList(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  public stopserver_tag() {
    super();
  }

  /**
   * The superclass keeps the original context, which the finally block in doTag uses to restore
   * the EL context; the field keeps the wrapper, which getJspContext returns.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, null,null,null,null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }

  private String page;
  
  public String getPage() {
    return this.page;
  }


  /**
   * Stores the value both in the field and as a context attribute, so it needs jspContext to be
   * set already.
   */
  public void setPage(String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs at the start of every doTag, so both fields are re-read from the current servlet context
   * on each invocation.
   */
  private void _jspInit(javax.servlet.ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    // The cast succeeds because the wrapper built in setJspContext is a PageContext; request,
    // response and config are all read from it.
    javax.servlet.jsp.PageContext _jspx_page_context = (javax.servlet.jsp.PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    javax.servlet.ServletConfig config = _jspx_page_context.getServletConfig();
    javax.servlet.jsp.JspWriter out = getJspContext().getOut();
    _jspInit(config);
    // Registers the wrapper in the EL context so that expressions evaluated while the body runs
    // resolve against it; the finally block undoes this.
    jspContext.getELContext().putContext(javax.servlet.jsp.JspContext.class,jspContext);


    // When page is null the attribute is left unset, and the child tags' ${page} evaluates with no
    // value from this tag.
    if (getPage() != null) _jspx_page_context.setAttribute("page", getPage());

    try {
      out.write("\n\n\n\n\n\n\n\n\n<div id=\"stopServerModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"stopServerModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:stopServerClose()\">x</button>\n\t\t\t\t\t<h4 id=\"stopServerModalLabel\" class=\"modal-title\">");
      // Every helper shown returns false, so none of these early returns is taken, and output
      // always runs in the order title, message, warning, cancel, OK.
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
      // doStop issues the POST only after the modal has finished hiding, by binding to
      // 'hidden.bs.modal' before calling stopServerClose. Each call binds a handler that runs only
      // on the next hide and is then removed. On error it reads a script variable
      // named page that this markup does not define.
      out.write("\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n<script>\n\nfunction stopServerShow() {\n\t$('#stopServerModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#stopServerModal').modal('show');\t\n}\n\nfunction stopServerClose() {\n\t$('#stopServerModal').modal('hide');\n}\n\nfunction doStop() {\n\t$('#stopServerModal').one('hidden.bs.modal', function() {\n\t\t$.ajax({\n\t        type: \"POST\",\n\t        url: \"server/stop.htm\",\n\t        data: \"\",\n\t        success: function(data) {\n\t        \tlocation.href=\"ServerStopped.html\";\n\t\t\t\t},\n\t\t\t\terror : function (jqXHR, textStatus, thrownError) {\n\t\t\t\t\tdocument.body.style.cursor = \"default\";\n\t\t\t\t\tdisplayErrorInMC(jqXHR, textStatus, thrownError,page);\n\t\t\t\t},\n\t\t\t\tcomplete: function(jqXHR, textStatus) {\n\t\t\t\t\tdocument.body.style.cursor = \"default\";\n\t\t\t\t}\n\n\t\t    });\n\t});\n\tstopServerClose();\n}\n\n</script>");
    } catch( Throwable t ) {
      // SkipPageException, IOException, IllegalStateException and JspException are rethrown
      // unchanged; any other Throwable is wrapped in a JspException, so callers see only the
      // declared types plus IllegalStateException.
      if( t instanceof javax.servlet.jsp.SkipPageException )
          throw (javax.servlet.jsp.SkipPageException) t;
      if( t instanceof java.io.IOException )
          throw (java.io.IOException) t;
      if( t instanceof java.lang.IllegalStateException )
          throw (java.lang.IllegalStateException) t;
      if( t instanceof javax.servlet.jsp.JspException )
          throw (javax.servlet.jsp.JspException) t;
      throw new javax.servlet.jsp.JspException(t);
    } finally {
      // Restores the original context in the EL context so that later expressions in the caller no
      // longer see this tag's wrapper. The wrapper then syncs its state at the end of the tag;
      // both steps run even when the body throws.
      jspContext.getELContext().putContext(javax.servlet.jsp.JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }

  /**
   * Writes the dialog title by running a localized-string child tag; returns false
   * unconditionally.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    // postConstruct runs before any setter and preDestroy after doTag; if doTag throws, preDestroy
    // is skipped and the Throwable reaches the catch block in doTag.
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new TagAdapter(this));
    // ${page} is evaluated against this tag's wrapper, where doTag stored the page attribute, and
    // coerced to String for the child.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (javax.servlet.jsp.PageContext)jspContext, null, false));
    // The key chooses the string: this call uses stopServerDialog.title, while the next two
    // helpers use the .message and .warning keys with otherwise identical wiring.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("stopServerDialog.title");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Writes the first paragraph of the modal body from the message key.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (javax.servlet.jsp.PageContext)jspContext, null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("stopServerDialog.message");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Writes the paragraph styled text-warning from the warning key.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (javax.servlet.jsp.PageContext)jspContext, null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("stopServerDialog.warning");
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * Renders the cancel button bound to stopServerClose, the same handler the header close button
   * uses, so cancelling only hides the dialog and sends no request.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("javascript:stopServerClose()");
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * Renders the OK button bound to doStop, the only path in the dialog that sends the stop request
   * to the server.
   */
  private boolean _jspx_meth_wmsform_005fbuttonok_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonok
    org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_005fbuttonok_005f0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    _jspx_th_wmsform_005fbuttonok_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonok_005f0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005fbuttonok_005f0.setOnClick("javascript:doStop()");
    _jspx_th_wmsform_005fbuttonok_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    return false;
  }
}
