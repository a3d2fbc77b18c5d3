/*
 * Renders a confirmation dialog for removing a stream group, together with the page script that
 * drives it, as a simple tag handler. doTag wraps the caller's context, writes fixed markup and
 * calls one private helper per nested tag, which writes localized title, message and warning text
 * and the cancel and OK buttons into the same writer. The script keeps the app, instance and group
 * given to removeStreamGroupShow in page-level variables. When OK is pressed, it posts them,
 * encoded in the browser, to a URL whose fixed parts come from EL values encoded on the server.
 * setJspContext has to run before setPage, because setPage writes into the wrapped context.
 */
package org.apache.jsp.tag.web.wmsdialog;

import java.io.Writer;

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

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonok_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

public final class removestreamgroup_tag extends SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

/**
 * Binds the EL function name wmsutil:urlEncode to TaglibUtils.urlEncode(String). This map is
 * passed to every proprietaryEvaluate call in doTag so that those expressions can resolve the
 * prefix.
 */
static private org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0;

static {
  _jspx_fnmap_0= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});
}

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Holds the four tag files this handler depends on, filled once in the static block and returned
   * by getDependants for the JspSourceDependent contract.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Holds the JspContextWrapper built in setJspContext, not the raw context, so attributes this
   * tag sets go to the wrapper and getJspContext hands out the wrapper.
   */
  private JspContext jspContext;
  private Writer _jspx_sout;
  private ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  static {
    _jspx_dependants = new java.util.ArrayList(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * The nested, at-begin and at-end lists are all null, so the wrapper declares no scripting
   * variables to copy back to the calling page.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  public JspContext getJspContext() {
    return this.jspContext;
  }

  private String page;
  public String getPage(){
    return this.page;
  }
  /**
   * Stores the value in both the field and the wrapped context under "page". If jspContext is
   * still null because setJspContext has not run, the attribute write fails.
   */
  public void setPage(String page){
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Looks up the EL expression factory and the annotation processor from the servlet context. The
   * processor is read as a context attribute, so it is whatever object, or null, is registered
   * there.
   */
  private void _jspInit(ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void doTag() throws JspException, java.io.IOException {
    // The cast holds because jspContext is the JspContextWrapper, a PageContext subclass, created
    // in setJspContext.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // Runs on every doTag call, not once per instance, so both fields are refreshed for each
    // rendering.
    _jspInit(config);
    // Makes EL expressions in this tag resolve against the wrapper. The finally block puts the
    // outer context back.
    jspContext.getELContext().putContext(JspContext.class,jspContext);

    // When page is null, no attribute is written here, and the ${page} lookups below get whatever
    // the context's scopes yield for that name.
    if (getPage() != null) _jspx_page_context.setAttribute("page", getPage());
    try {
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"removeStreamGroupModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"removeStreamGroupModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:removeStreamGroupClose()\">x</button>\n\t\t\t\t\t<h4 id=\"removeStreamGroupModalLabel\" class=\"modal-title\">");
      // Each helper writes its nested tag's output straight into out. A true return would stop
      // rendering at this point, but each helper here returns false.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t<p class=\"breakall\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_page_context))
        return;
      out.write(" <b><span id=\"removeGroupName\"></span></b>?</p>\n\t\t\t\t\t\t<p class=\"text-warning\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_page_context))
        return;
      out.write("</p>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttoncancel_005f0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttonok_005f0(_jspx_page_context))
        return;
      // The POST is deferred to the modal's hidden.bs.modal event, so the request starts only
      // after the close animation ends. Each click on OK binds a handler that runs once and is
      // then removed, so a later dialog posts only for its own group.
      out.write("\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n<script>\nvar currentInstance=\"\";\nvar currentGroup=\"\";\nvar currentApp;\n\nfunction removeStreamGroupShow(app, appInstance, streamGroup) {\n\t$('#removeGroupName').text(streamGroup);\n\tcurrentApp=app;\n\tcurrentInstance=appInstance;\n\tcurrentGroup=streamGroup;\n\t$('#removeStreamGroupModal').on(\"shown.bs.modal\", function() {});\n\t$('#removeStreamGroupModal').modal('show');\t\n}\n\nfunction removeStreamGroupClose() {\n\t$('#removeStreamGroupModal').modal('hide');\n}\n\nfunction doRemoveStreamGroup() {\n\t$('#removeStreamGroupModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('groups/");
      // The four EL values are fixed into the script when the page is rendered, while currentApp,
      // currentInstance and currentGroup are read when the button is clicked. The request has the
      // form groups/<page>/removeGroup.htm with vhost, appName, appType, appSection, instanceName,
      // group and returnPage, where page is used twice. vhost, appType and appSection are never
      // set by this tag, so they come from the scopes visible through the wrapper.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(page)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("/removeGroup.htm','vhost=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&appName='+encodeURIComponent(currentApp)+'&appType=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&appSection=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appSection)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&instanceName='+encodeURIComponent(currentInstance)+'&group='+encodeURIComponent(currentGroup)+'&returnPage=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(page)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      // The one-time handler is registered before removeStreamGroupClose hides the modal. If the
      // order were reversed, the hidden event could fire with no handler bound and no POST would
      // be sent.
      out.write("');\n\t});\n\tremoveStreamGroupClose();\n}\n\n</script>");
    } catch( Throwable t ) {
      if (t instanceof SkipPageException)
          throw (SkipPageException) t;
      if (t instanceof java.io.IOException)
          throw (java.io.IOException) t;
      if (t instanceof java.lang.IllegalStateException)
          throw (java.lang.IllegalStateException) t;
      if (t instanceof JspException)
          throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Runs on success and on failure. It restores the outer EL context, then has the wrapper
      // sync its attributes with the caller's context at the end of the tag file.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }

  /**
   * Creates a new getlocalestring tag for each call and runs it through postConstruct, context and
   * parent setup, its attributes, doTag and preDestroy. The page "removeStreamGroupDialog" and obj
   * "title" select the heading text.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    // TagAdapter wraps this SimpleTag so that the child's parent chain can be walked as classic
    // Tag objects.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage("removeStreamGroupDialog");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("title");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Same lifecycle as the title helper, with obj "message" for the question text shown before the
   * group name.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage("removeStreamGroupDialog");
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("message");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Same lifecycle again, with obj "warning" for the text inside the warning paragraph.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage("removeStreamGroupDialog");
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("warning");
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * The cancel button calls removeStreamGroupClose directly. That path never binds the
   * hidden.bs.modal handler, so closing the dialog this way sends no request.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("javascript:removeStreamGroupClose()");
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * The OK button calls doRemoveStreamGroup, which binds the one-time POST handler and then closes
   * the dialog.
   */
  private boolean _jspx_meth_wmsform_005fbuttonok_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonok
    buttonok_tag _jspx_th_wmsform_005fbuttonok_005f0 = new buttonok_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    _jspx_th_wmsform_005fbuttonok_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonok_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fbuttonok_005f0.setOnClick("javascript:doRemoveStreamGroup()");
    _jspx_th_wmsform_005fbuttonok_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    return false;
  }
}
