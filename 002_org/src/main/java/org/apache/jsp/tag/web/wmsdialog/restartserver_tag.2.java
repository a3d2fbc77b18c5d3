/*
 * Renders a modal dialog asking the user to confirm a server restart, writing its markup and
 * script straight to the tag's output. doTag wires the tag's own JspContext wrapper into the EL
 * context, copies the page and returnPage attributes into it, then writes the static HTML in
 * pieces. Five helper methods fill the gaps between those pieces: three look up localized texts
 * using the same page value, and two render the cancel and OK buttons. The closing script posts
 * returnPage to server/restart.htm once the dialog has finished hiding, and the finally block
 * hands the EL context back to the caller's context.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.el.ELContext;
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
import javax.servlet.jsp.tagext.TagAdapter;

/**
 * One instance serves one tag invocation, since attributes and the context wrapper live in
 * instance fields.
 */
public final class restartserver_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all instances and used only in _jspInit to reach the application's expression
   * factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Lists the four tag files this one calls, and getDependants returns it so the container can
   * track them.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Holds the wrapper built in setJspContext, not the caller's context; every write, attribute and
   * EL lookup goes through it.
   */
  private JspContext jspContext;
  private java.io.Writer _jspx_sout;
  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;
  /**
   * Passed on as the page attribute of each of the three localized-text lookups via ${page}.
   */
  private java.lang.String page;
  /**
   * Written into the client-side script as the returnPage form parameter sent with the restart
   * request.
   */
  private java.lang.String returnPage;

  static {
    _jspx_dependants = new java.util.ArrayList(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * Wraps the caller's context so the tag gets its own attribute scope; the three null lists mean
   * no scripting variables are copied back to the caller.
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

  public java.lang.String getPage() {
    return this.page;
  }

  /**
   * Needs setJspContext to have run first, because it stores the value as an attribute on
   * jspContext as well as in the field.
   */
  public void setPage(java.lang.String page) {
    this.page = page;
      jspContext.setAttribute("page", page);
  }

  public java.lang.String getReturnPage() {
    return this.returnPage;
  }

  /**
   * Same rule as setPage: jspContext must already be set, and the attribute makes ${returnPage}
   * resolvable in doTag.
   */
  public void setReturnPage(java.lang.String returnPage) {
    this.returnPage = returnPage;
      jspContext.setAttribute("returnPage", returnPage);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Called at the start of every doTag, so each invocation fetches the expression factory and
   * annotation processor afresh from the servlet context.
   */
  private void _jspInit(ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    ServletContext servletContext = config.getServletContext();
    // The Class is looked up once and cached in a static field; later calls skip Class.forName.
    Class clazz = class$org$apache$AnnotationProcessor;
        if (clazz == null) {
            try {
                clazz = Class.forName("org.apache.AnnotationProcessor");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
            class$org$apache$AnnotationProcessor = clazz;
        }
    // The processor is read from the servlet-context attribute whose name is the class's fully
    // qualified name; it may be null if none was registered.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) servletContext.getAttribute(clazz.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Order matters: the context must be wired into EL and attributes copied before any output,
   * because the helpers evaluate ${page} and the script evaluates ${returnPage}.
   */
  public void doTag() throws JspException, java.io.IOException {
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    // Return values are discarded; only config and out are kept.
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    _jspInit(config);
    ELContext elContext = jspContext.getELContext();
    Class clazz = class$javax$servlet$jsp$JspContext;
        if (clazz == null) {
            try {
                clazz = Class.forName("javax.servlet.jsp.JspContext");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            class$javax$servlet$jsp$JspContext = clazz;
        }
    // Makes EL expressions resolve against this tag's wrapper, so ${page} finds the value given to
    // setPage; the finally block puts the caller's context back.
    elContext.putContext(clazz,jspContext);
    // A null attribute is skipped, so any value already in the wrapper for that name stays as it
    // is.
    if( getPage() != null ) _jspx_page_context.setAttribute("page", getPage());
    if( getReturnPage() != null ) _jspx_page_context.setAttribute("returnPage", getReturnPage());

    try {

      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"restartServerModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"restartServerModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:restartServerClose()\">x</button>\n\t\t\t\t\t<h4 id=\"restartServerModalLabel\" class=\"modal-title\">");
      // Each helper here always returns false, so the early return never fires and output goes on
      // to the next piece.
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
      // doRestartServer registers a one-time handler for the dialog's hidden event and then closes
      // the dialog, so the POST starts only after the hide animation has finished.
      out.write("\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n<script>\n\nfunction restartServerShow() {\n\t$('#restartServerModal').modal('show');\t\n}\n\nfunction restartServerClose() {\t\n\t$('#restartServerModal').modal('hide');\n}\n\nfunction doRestartServer() {\n\t$('#restartServerModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('server/restart.htm','returnPage=");
      Class clazz1 = class$java$lang$String;
    if (clazz1 == null) {
        try {
            clazz1 = Class.forName("java.lang.String");
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
        class$java$lang$String = clazz1;
    }
    // Completes the quoted form data; for example a returnPage of home.htm yields
    // 'returnPage=home.htm', and under EL string coercion an unset value comes out empty.
    out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${returnPage}", clazz1, (PageContext)getJspContext(), null, false));
      out.write("');\n\t});\n\trestartServerClose();\n}\n</script>");
    } catch( java.lang.Throwable t ) {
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
        ELContext elContext1 = jspContext.getELContext();
        Class clazz1 = class$javax$servlet$jsp$JspContext;
        if (clazz1 == null) {
            try {
                clazz1 = Class.forName("javax.servlet.jsp.JspContext");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            class$javax$servlet$jsp$JspContext = clazz1;
        }
        elContext1.putContext(clazz1, super.getJspContext());
        ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }

  /**
   * Renders the dialog title through a child localized-text tag, with the lifecycle postConstruct,
   * context, parent, attributes, doTag, preDestroy; the result is always false.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    // Return value discarded; the child writes through the context given to it.
    _jspx_page_context.getOut();
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
      _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
      // The adapter lets the simple tag act as the classic parent the child expects.
      _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new TagAdapter(this));
      Class clazz = class$java$lang$String;
    if (clazz == null) {
        try {
            clazz = Class.forName("java.lang.String");
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
        class$java$lang$String = clazz;
    }
      // Evaluated against this tag's wrapper, so the child receives the value given to setPage, or
      // null when none was set.
      _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", clazz, (PageContext)getJspContext(), null, false));
      // Key of the text to look up; the other two text helpers differ only in this key.
      _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("restartServerDialog.title");
      _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Same as the title helper, but fetches the message shown in the dialog body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
      _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new TagAdapter(this));
      Class clazz = class$java$lang$String;
    if (clazz == null) {
        try {
            clazz = Class.forName("java.lang.String");
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
        class$java$lang$String = clazz;
    }
      _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", clazz, (PageContext)getJspContext(), null, false));
      _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("restartServerDialog.message");
      _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Same again, fetching the warning text rendered inside the text-warning paragraph.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
      _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(new TagAdapter(this));
      Class clazz = class$java$lang$String;
    if (clazz == null) {
        try {
            clazz = Class.forName("java.lang.String");
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
        class$java$lang$String = clazz;
    }
      _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", clazz, (PageContext)getJspContext(), null, false));
      _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("restartServerDialog.warning");
      _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * The cancel button only hides the dialog through restartServerClose, so no request is sent.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
      org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
      _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new TagAdapter(this));
      _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("javascript:restartServerClose()");
      _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * The OK button calls doRestartServer, the only path in the script that posts the restart
   * request.
   */
  private boolean _jspx_meth_wmsform_005fbuttonok_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
      org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_005fbuttonok_005f0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
      _jspx_th_wmsform_005fbuttonok_005f0.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_005fbuttonok_005f0.setParent(new TagAdapter(this));
      _jspx_th_wmsform_005fbuttonok_005f0.setOnClick("javascript:doRestartServer()");
      _jspx_th_wmsform_005fbuttonok_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    return false;
  }

    /**
     * Lazily filled Class caches shared by all instances; each one is set on its first lookup.
     */
    static java.lang.Class class$org$apache$AnnotationProcessor;
    static java.lang.Class class$javax$servlet$jsp$JspContext;
    static java.lang.Class class$java$lang$String;
}
