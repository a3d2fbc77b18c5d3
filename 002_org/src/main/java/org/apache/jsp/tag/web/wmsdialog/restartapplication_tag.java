/*
 * Renders a confirmation modal for restarting an application, then a script that shows it, hides
 * it and sends the restart request. doTag writes fixed HTML around five child tags: three
 * localized-string lookups for the title, message and warning, and a cancel and an OK button. The
 * application name in the body is HTML-escaped, while vhost and appName in the request data are
 * URL-encoded. The page attribute is stored in a wrapped JspContext and passed to every string
 * lookup, so all three resolve against the same page. Each child tag is created, wired to this
 * context and parent, run and disposed inside its own helper method.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.ProtectedFunctionMapper;

/**
 * Simple tag handler whose getDependants reports the four tag files listed in the static block
 * below.
 */
public final class restartapplication_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL function wmsutil:escapeHtml to the static TaglibUtils.escapeHtml(String); only
   * the appName expression in the dialog body uses it.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("wmsutil:escapeHtml", com.lanteza.util.TaglibUtils.class, "escapeHtml", new Class[] {String.class});

  /**
   * Binds wmsutil:urlEncode to TaglibUtils.urlEncode(String); used for both vhost and appName in
   * the restart request data.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_1 = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {String.class});

    private static final javax.servlet.jsp.JspFactory _jspxFactory =
            javax.servlet.jsp.JspFactory.getDefaultFactory();

    /**
     * Paths of the included tag files, returned as-is by getDependants; the initial capacity of 4
     * matches the four entries added.
     */
    private static java.util.List _jspx_dependants;

    static {
        _jspx_dependants = new java.util.ArrayList(4);
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
        _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
    }

    /**
     * Wrapper around the caller's context, through which all attribute access and output go;
     * setJspContext must run before setPage, since setPage writes into it.
     */
    private javax.servlet.jsp.JspContext jspContext;
    private java.io.Writer _jspx_sout;
    private javax.el.ExpressionFactory _el_expressionfactory;
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;
    private java.lang.String page;

    /**
     * super keeps the caller's own context, which the finally block in doTag puts back into the EL
     * context when rendering ends.
     */
    public void setJspContext(javax.servlet.jsp.JspContext ctx) {
        super.setJspContext(ctx);
        jspContext = new org.apache.jasper.runtime.JspContextWrapper(
                         ctx, null, null, null, null);
    }

    public javax.servlet.jsp.JspContext getJspContext() {
        return jspContext;
    }

    public java.lang.String getPage() {
        return page;
    }

    /**
     * Stores the value both in the field and as the "page" attribute, so the ${page} expressions
     * in the string lookups can read it.
     */
    public void setPage(java.lang.String page) {
        this.page = page;
        jspContext.setAttribute("page", page);
    }

    public Object getDependants() {
      return _jspx_dependants;
    }

    /**
     * Runs on every doTag call; the annotation processor read from the servlet context attribute
     * is what postConstruct and preDestroy receive in each helper.
     */
    private void _jspInit(ServletConfig config) {
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
        _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
    }

    public void _jspDestroy() {
    }

    /**
     * Writes the whole dialog in document order; every helper returns false, so rendering always
     * reaches the closing script unless an exception is thrown.
     */
    public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
        // The cast holds because the wrapper set in setJspContext is a PageContext.
        PageContext _jspx_page_context = (PageContext)jspContext;
        HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
        HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
        _jspx_page_context.getSession();
        _jspx_page_context.getServletContext();
        ServletConfig config = _jspx_page_context.getServletConfig();
        JspWriter out = jspContext.getOut();
        _jspInit(config);
        // Makes EL expressions evaluated during this tag see the wrapper as the JspContext; the
        // finally block undoes this.
        jspContext.getELContext().putContext(JspContext.class,jspContext);

      // A null page leaves any existing "page" attribute untouched instead of clearing it.
      if (getPage() != null)
        _jspx_page_context.setAttribute("page",getPage());
      
        try {
            out.write("\n\n\n\n\n\n\n\n\n\n");
                    out.write("<div id=\"restartApplicationModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"restartApplicationModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:restartApplicationClose()\">x</button>\n\t\t\t\t\t<h4 id=\"restartApplicationModalLabel\" class=\"modal-title\">");
                    // A true result from a helper would stop output mid-dialog, leaving the markup
                    // unclosed.
                    if (_jspx_meth_wmsform_getlocalestring_0(_jspx_page_context))
                        return;
                    out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t<p class=\"breakall\">");
                    if (_jspx_meth_wmsform_getlocalestring_1(_jspx_page_context))
                        return;
                    out.write(" <b>");
                    // appName is resolved from the wrapper's scopes and escaped before it is
                    // placed inside the bold tag.
                    out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(appName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
                    out.write("</b>?</p>\n\t\t\t\t\t\t<p class=\"text-warning\">");
                    if (_jspx_meth_wmsform_getlocalestring_2(_jspx_page_context))
                        return;
                    out.write("</p>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t");
                    if (_jspx_meth_wmsform_buttoncancel_0(_jspx_page_context))
                        return;
                    out.write("\n\t\t\t\t\t");
                    if (_jspx_meth_wmsform_buttonok_0(_jspx_page_context))
                        return;
                    // doRestart registers a one-shot handler for the modal's hidden event before
                    // hiding it, so the POST is sent only after the dialog has fully closed.
                    out.write("\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n<script>\n$(document).ready(function() {\n});\n\nfunction restartApplicationShow() {\n\t$('#restartApplicationModal').modal('show');\t\n}\n\n\nfunction restartApplicationClose() {\n\t$('#restartApplicationModal').modal('hide');\n}\n\nfunction doRestart() {\n\t$('#restartApplicationModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('applications/");
                    // appType and appSection are evaluated with no function mapper and written as
                    // they are; for example appType "live" and appSection "main" give the path
                    // applications/live/main/restart.htm.
                    out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)getJspContext(), null, false));
                    out.write('/');
                    out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appSection}", java.lang.String.class, (PageContext)getJspContext(), null, false));
                    out.write("/restart.htm','vhostName=");
                    // The request data takes the form vhostName=...&appName=..., with each value
                    // passed through urlEncode.
                    out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_1, false));
                    out.write("&appName=");
                    out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_1, false));
                    out.write("');\t\t\n\t});\n\trestartApplicationClose();\n}\n\n</script>\n");
        } catch( java.lang.Throwable t ) {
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
            // Runs even after a SkipPageException, restoring the caller's context in the EL
            // context and syncing the wrapper's end-of-tag state.
            jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
            ((org.apache.jasper.runtime.JspContextWrapper) this.jspContext).syncEndTagFile();
        }
    }

    /**
     * Renders the title: a new lookup tag receives this tag's context, a TagAdapter parent (which
     * lets a simple tag sit in a classic tag parent chain), the current ${page} value and the key
     * restartApplicationDialog.title. Its doTag writes to the current output, and preDestroy runs
     * only if doTag returns normally.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_0(PageContext _jspx_page_context)
                throws java.lang.Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
        _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_0.setParent(new javax.servlet.jsp.tagext.TagAdapter( (javax.servlet.jsp.tagext.SimpleTag) this ));
        _jspx_th_wmsform_getlocalestring_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocalestring_0.setObj("restartApplicationDialog.title");
        _jspx_th_wmsform_getlocalestring_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
        return false;
    }

    /**
     * Same steps as the title lookup, with the key restartApplicationDialog.message; its text
     * comes just before the bold application name.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_1(PageContext _jspx_page_context)
                throws java.lang.Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
        _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_1.setParent(new javax.servlet.jsp.tagext.TagAdapter( (javax.servlet.jsp.tagext.SimpleTag) this ));
        _jspx_th_wmsform_getlocalestring_1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocalestring_1.setObj("restartApplicationDialog.message");
        _jspx_th_wmsform_getlocalestring_1.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
        return false;
    }

    /**
     * Same steps again, with the key restartApplicationDialog.warning, shown in the text-warning
     * paragraph.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_2(PageContext _jspx_page_context)
                throws java.lang.Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
        _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_2.setParent(new javax.servlet.jsp.tagext.TagAdapter( (javax.servlet.jsp.tagext.SimpleTag) this ));
        _jspx_th_wmsform_getlocalestring_2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocalestring_2.setObj("restartApplicationDialog.warning");
        _jspx_th_wmsform_getlocalestring_2.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
        return false;
    }

    /**
     * The cancel button calls restartApplicationClose, the same function as the header's x button,
     * so cancelling only hides the modal and sends nothing.
     */
    private boolean _jspx_meth_wmsform_buttoncancel_0(PageContext _jspx_page_context)
                throws java.lang.Throwable {
        _jspx_page_context.getOut();
        //  wmsform:buttoncancel
        org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_buttoncancel_0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
        _jspx_th_wmsform_buttoncancel_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_buttoncancel_0.setParent(new javax.servlet.jsp.tagext.TagAdapter( (javax.servlet.jsp.tagext.SimpleTag) this ));
        _jspx_th_wmsform_buttoncancel_0.setOnClick("javascript:restartApplicationClose()");
        _jspx_th_wmsform_buttoncancel_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
        return false;
    }

    /**
     * The OK button calls doRestart, which sends the restart request once the modal has closed.
     */
    private boolean _jspx_meth_wmsform_buttonok_0(PageContext _jspx_page_context)
                throws java.lang.Throwable {
        _jspx_page_context.getOut();
        //  wmsform:buttonok
        org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_buttonok_0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonok_0);
        _jspx_th_wmsform_buttonok_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_buttonok_0.setParent(new javax.servlet.jsp.tagext.TagAdapter( (javax.servlet.jsp.tagext.SimpleTag) this ));
        _jspx_th_wmsform_buttonok_0.setOnClick("javascript:doRestart()");
        _jspx_th_wmsform_buttonok_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonok_0);
        return false;
    }
}
