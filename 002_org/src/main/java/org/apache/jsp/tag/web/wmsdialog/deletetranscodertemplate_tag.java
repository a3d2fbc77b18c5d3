/*
 * Renders a confirmation dialog for deleting a transcoder template by writing a Bootstrap modal's
 * HTML and a small jQuery script to the page writer. doTag writes fixed markup and, at set points,
 * calls one helper per child tag: three getlocalestring tags for the title, message and warning
 * text, then a cancel and an OK button tag. Each helper builds a new child tag, gives it this
 * tag's page context, runs it and releases it, so the child's output lands at that spot in the
 * stream. The optional page attribute is put into the context so the children can read it as
 * ${page}.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspContextWrapper;
import org.apache.jasper.runtime.ProtectedFunctionMapper;

public final class deletetranscodertemplate_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Wrapper around the context the container passes in; all output and EL evaluation in doTag go
   * through it, and setPage needs it to be set first.
   */
  private JspContext jspContext;
  private java.io.Writer _jspx_sout;
  private ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;
  /**
   * Binds the EL name wmsutil:urlEncode to the static urlEncode(String) of TaglibUtils; passed to
   * the three evaluations that put vhost, appType and appName into the delete URL.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0;

  /**
   * Value of the tag's page attribute; stays null when the caller omits it.
   */
  private String page;
  static {
    _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {String.class});
  }

  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    // The three variable lists are null, so the wrapper declares no nested, at-begin or at-end
    // variables to copy back to the caller.
    java.util.ArrayList<Object> tmpNestedIds = null;
    java.util.ArrayList<Object> tmpAtBegin = null;
    java.util.ArrayList<Object> tmpAtEnd = null;
    jspContext = new JspContextWrapper(ctx, tmpNestedIds, tmpAtBegin, tmpAtEnd, null);
  }

  public JspContext getJspContext() {
    return jspContext;
  }
    public String getPage() {
        return this.page;
    }

    public void setPage( String page ) {
        this.page = page;
        // Throws NullPointerException if called before setJspContext. A null value has the same
        // effect as removing the "page" attribute.
        jspContext.setAttribute("page", page);
    }
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  private static java.util.List<String> _jspx_dependants;

  static {
    // The four tag files this tag uses, handed to the container through getDependants.
    _jspx_dependants = new java.util.ArrayList<String>(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs on every doTag call. The annotation processor is read from a servlet-context attribute
   * and may be null if that attribute is absent.
   */
  private void _jspInit(ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    ServletContext _servlet_context = config.getServletContext();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) _servlet_context.getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public deletetranscodertemplate_tag() {
    super();
  }

  public void doTag() throws JspException, java.io.IOException {
    // Works because the JspContextWrapper built in setJspContext is itself a PageContext.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    _jspInit(config);
    // Makes EL evaluated during rendering resolve against this tag's wrapper; the finally block
    // puts the caller's context back.
    jspContext.getELContext().putContext(JspContext.class,jspContext);
// Stores page only when it is non-null. If it is null, ${page} in the child tags resolves from
// whatever the wrapper's scopes hold.
if( getPage() != null ) {
	// add attribute from attribute
	_jspx_page_context.setAttribute("page", getPage());
}

    try {
      // The deleteTemplateName span is written empty and filled later in the browser by
      // deleteTranscoderTemplateShow.
      out.write("\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"<div id=\"deleteTranscoderTemplateModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"deleteTranscoderTemplateModalLabel\" aria-hidden=\"true\">\n" +
"\t<div class=\"modal-dialog\">\n" +
"\t\t<div class=\"modal-content\">\n" +
"\t\t\t<form class=\"form-modal\">\n" +
"\t\t\t\t<fieldset>\n" +
"\t\t\t\t\t  <div class=\"modal-header\">\n" +
"\t\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:deleteTranscoderTemplateClose()\">x</button>\n" +
"\t\t\t\t\t\t<h4 id=\"deleteTranscoderTemplateModalLabel\" class=\"modal-title\">");
      // Every helper in this class returns false or throws, so these early returns are not taken.
      // If one were taken, the rest of the markup, including the closing tags and the script,
      // would be left out.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</h4>\n" +
"\t\t\t\t\t  </div>\n" +
"\t\t\t\t\t  <div class=\"modal-body\">\n" +
"\t\t\t\t\t\t\t<p class=\"breakall\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_page_context))
        return;
      // The span gets its text from the script variable deleteTemplateDisplayName, which must
      // exist in the browser before the dialog is shown.
      out.write(" <b><span id=\"deleteTemplateName\"></span></b>?</p>\n" +
"\t\t\t\t\t\t\t<p class=\"text-warning\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_page_context))
        return;
      out.write("</p>\n" +
"\t\t\t\t\t  </div>\n" +
"\t\t\t\t\t  <div class=\"modal-footer\">\n" +
"\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttoncancel_005f0(_jspx_page_context))
        return;
      out.write("\n" +
"\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttonok_005f0(_jspx_page_context))
        return;
      out.write("\n" +
"\t\t\t\t\t  </div>\n" +
"\t\t\t\t</fieldset>\n" +
"\t\t\t</form>\n" +
"\t\t</div>\n" +
"\t</div>\n" +
"</div>\n" +
"\n" +
"<script>\n" +
"\n" +
"function deleteTranscoderTemplateShow() {\n" +
"\t$(\"#deleteTemplateName\").text(deleteTemplateDisplayName);\n" +
"\t$('#deleteTranscoderTemplateModal').on(\"shown.bs.modal\", function() {\n" +
"\t});\n" +
"\t$('#deleteTranscoderTemplateModal').modal('show');\t\n" +
"}\n" +
"\n" +
"function deleteTranscoderTemplateClose() {\n" +
"\t$('#deleteTranscoderTemplateModal').modal('hide');\n" +
"}\n" +
"\n" +
"function doDelete() {\n" +
"\t$('#deleteTranscoderTemplateModal').one('hidden.bs.modal', function() {\n" +
"\t\tloadAjaxMainContent(\"transcoder/deletetemplate.htm\", \"vhost=");
      // Each value is looked up by name through EL and URL-encoded on the server before it goes
      // into the query string inside the script.
      out.write( (String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false) );
      out.write("&appType=");
      out.write( (String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false) );
      out.write("&appName=");
      out.write( (String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false) );
      // The template name is encoded in the browser with encodeURIComponent. It comes from
      // deleteTemplateName, a different variable from the one shown in the dialog. doDelete binds
      // a one-time hidden.bs.modal handler before it hides the dialog, so the request starts only
      // after the hide finishes and runs once per click.
      out.write("&templateName=\"+encodeURIComponent(deleteTemplateName)); \t\n" +
"\t});\n" +
"\tdeleteTranscoderTemplateClose();\n" +
"\treturn;\n" +
"}\n" +
"\n" +
"</script>");
    } catch( Throwable t ) {
      // Known exception types are rethrown unchanged so that a SkipPageException can still stop
      // page processing; any other throwable, including one from a child tag, is wrapped in a
      // JspException.
      if( t instanceof SkipPageException )
          throw (SkipPageException) t;
      if( t instanceof java.io.IOException )
          throw (java.io.IOException) t;
      if( t instanceof IllegalStateException )
          throw (IllegalStateException) t;
      if( t instanceof JspException )
          throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Runs even when rendering fails: it restores the caller's context in the EL context and
      // then syncs the wrapper's variables back.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((JspContextWrapper) jspContext).syncEndTagFile();
    }
  }

  /**
   * Builds a new getlocalestring tag for each call, with postConstruct before it runs and
   * preDestroy after. Its page comes from ${page} in this tag's context, and obj is the message
   * key. The three getlocalestring helpers differ only in key: title, message and warning.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    // TagAdapter wraps this simple tag so the child can see it as its parent.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("deleteTranscoderTemplateDialog.title");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("deleteTranscoderTemplateDialog.message");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("deleteTranscoderTemplateDialog.warning");
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * The cancel button only hides the dialog through the page script; it sends no request.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("javascript:deleteTranscoderTemplateClose()");
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * The OK button calls doDelete, which hides the dialog and then loads the delete URL into the
   * main content.
   */
  private boolean _jspx_meth_wmsform_005fbuttonok_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonok
    org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_005fbuttonok_005f0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    _jspx_th_wmsform_005fbuttonok_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonok_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fbuttonok_005f0.setOnClick("javascript:doDelete()");
    _jspx_th_wmsform_005fbuttonok_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    return false;
  }
}
