/*
 * Renders a Bootstrap modal that asks the user to confirm deleting a publisher, and defines the
 * jQuery functions that show, close and confirm it. doTag writes fixed markup and script around
 * five child tags: three locale-string lookups for the title, message and warning, and a cancel
 * and an OK button wired to the dialog's JavaScript. The optional page attribute is stored in this
 * tag's wrapped context, and each locale lookup reads it back through the ${page} expression.
 * setJspContext must run before setPage, because setPage writes into the wrapper that
 * setJspContext creates.
 */
package org.apache.jsp.tag.web.wmsdialog;

/**
 * getDependants hands the container the list of tag files this tag relies on.
 */
public final class deletepublisher_tag extends javax.servlet.jsp.tagext.SimpleTagSupport implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all instances; used only in _jspInit to reach the application's expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List dependants;

  static {
    // The initial capacity of 4 matches the four paths added below.
    dependants = new java.util.ArrayList(4);
    dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    dependants.add("/WEB-INF/tags/re/mark.tag");
    dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * Wrapper built in setJspContext; getJspContext returns it, while super.getJspContext() still
   * returns the caller's original context.
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Looked up in the servlet context under the class name on every doTag, so it is null when no
   * such attribute is stored; each child tag is passed to it before and after running.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Null until setPage is called.
   */
  private String page;

  // Lazily resolved class references
  static Class annotationProcessorClass;
  /**
   * Each is filled on first use and shared by all instances; a concurrent first use only repeats
   * the same Class.forName lookup.
   */
  static Class jspContextClass;
  static Class stringClass;

  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    // All three scripting-variable lists are null, so no variables are declared for copying
    // between this tag and its caller.
    java.util.ArrayList nestedList = null;
    java.util.ArrayList atBeginList = null;
    java.util.ArrayList atEndList = null;

    // The wrapper gives the tag its own page scope, so the "page" attribute stored by setPage
    // stays separate from any attribute of that name in the caller's page scope.
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, nestedList, atBeginList, atEndList,
            null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return jspContext;
  }

  public java.lang.String getPage() {
    return this.page;
  }

  /**
   * Throws NullPointerException if called before setJspContext, since jspContext is still null
   * then.
   */
  public void setPage(java.lang.String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public Object getDependants() {
    return dependants;
  }

  /**
   * Runs at the start of every doTag, so both fields are refreshed per invocation rather than once
   * per instance.
   */
  private void _jspInit(javax.servlet.ServletConfig config) {
    this._el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    javax.servlet.ServletContext servletContext = config.getServletContext();
    Class c = annotationProcessorClass;
    if (c == null) {
      try {
        c = Class.forName("org.apache.AnnotationProcessor");
      } catch (ClassNotFoundException cnfe) {
        // Turns the checked exception into an Error so the method needs no throws clause.
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
      annotationProcessorClass = c;
    }
    this._jsp_annotationprocessor = (org.apache.AnnotationProcessor) servletContext.getAttribute(c.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Renders the whole dialog in one pass: set up EL, store page, write markup with child tags in
   * between, then restore the caller's EL context in finally, even when rendering fails.
   */
  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    // The cast works because the wrapper built in setJspContext is itself a PageContext.
    javax.servlet.jsp.PageContext pageContext = (javax.servlet.jsp.PageContext)jspContext;
    javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest) pageContext.getRequest();
    javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse) pageContext.getResponse();
    javax.servlet.http.HttpSession session = pageContext.getSession();
    javax.servlet.ServletContext application = pageContext.getServletContext();
    javax.servlet.ServletConfig config = pageContext.getServletConfig();
    javax.servlet.jsp.JspWriter out = jspContext.getOut();
    _jspInit(config);

    javax.el.ELContext elContext = jspContext.getELContext();
    Class c = jspContextClass;
    if (c == null) {
      try {
        c = Class.forName("javax.servlet.jsp.JspContext");
      } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
      jspContextClass = c;
    }
    // Registers the wrapper as the JspContext for EL so ${page} in the child tags resolves against
    // this tag's scope; the finally block swaps the caller's context back in.
    elContext.putContext(c, jspContext);

    // Repeats what setPage stored; when page was never set, no attribute is written here.
    if (this.getPage() != null) {
      pageContext.setAttribute("page", this.getPage());
    }

    try {
      out.write("\n" +
              "\n" +
              "\n" +
              "\n" +
              "\n" +
              "\n" +
              "\n" +
              "\n" +
              "\n" +
              "<div id=\"deletePublisherModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"deletePublisherModalLabel\" aria-hidden=\"true\">\n" +
              "\t<div class=\"modal-dialog\">\n" +
              "\t\t<div class=\"modal-content\">\n" +
              "\t\t\t<form class=\"form-modal\">\n" +
              "\t\t\t\t<fieldset>\n" +
              "\t\t\t\t\t  <div class=\"modal-header\">\n" +
              "\t\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:deletePublisherClose()\">x</button>\n" +
              "\t\t\t\t\t\t<h4 id=\"deletePublisherModalLabel\" class=\"modal-title\">");
      // Each helper below returns false, so rendering continues; a true result would end doTag
      // with the dialog only partly written.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(pageContext)) return;
      out.write("</h4>\n" +
              "\t\t\t\t\t  </div>\n" +
              "\t\t\t\t\t  <div class=\"modal-body\">\n" +
              "\t\t\t\t\t\t\t<p class=\"breakall\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f1(pageContext)) return;
      // The empty span is filled on the client by deletePublisherShow, so the server never inserts
      // the publisher name.
      out.write(" <b><span id=\"deletePublisherName\"></span></b>?</p>\n" +
              "\t\t\t\t\t\t\t<p class=\"text-warning\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f2(pageContext)) return;
      out.write("</p>\n" +
              "\t\t\t\t\t  </div>\n" +
              "\t\t\t\t\t  <div class=\"modal-footer\">\n" +
              "\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttoncancel_005f0(pageContext)) return;
      out.write("\n" +
              "\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttonok_005f0(pageContext)) return;
      // The script relies on a page-level deletePublisherName variable. doDelete binds a one-time
      // hidden.bs.modal handler and then closes the dialog, so the delete request to
      // server/publisher/delete.htm is sent only after the modal has fully hidden, and repeated
      // deletes do not stack handlers.
      out.write("\n" +
              "\t\t\t\t\t  </div>\n" +
              "\t\t\t\t</fieldset>\n" +
              "\t\t\t</form>\n" +
              "\t\t</div>\n" +
              "\t</div>\t\n" +
              "</div>\n" +
              "\n" +
              "<script>\n" +
              "\n" +
              "function deletePublisherShow() {\n" +
              "\t$('#deletePublisherName').text(deletePublisherName);\n" +
              "\t$('#deletePublisherModal').on(\"shown.bs.modal\", function() {\n" +
              "\t});\n" +
              "\t$('#deletePublisherModal').modal('show');\t\n" +
              "}\n" +
              "\n" +
              "function deletePublisherClose() {\n" +
              "\t$('#deletePublisherModal').modal('hide');\n" +
              "}\n" +
              "\n" +
              "function doDelete() {\n" +
              "\t$('#deletePublisherModal').one('hidden.bs.modal', function() {\n" +
              "\t\tloadAjaxMainContent('server/publisher/delete.htm','publisherName='+deletePublisherName);\n" +
              "\t});\n" +
              "\tdeletePublisherClose();\n" +
              "\treturn;\n" +
              "}\n" +
              "\n" +
              "</script>");

    } catch (java.lang.Throwable t) {
      // Known exception types pass through unchanged; any other Throwable is wrapped in a
      // JspException so doTag keeps its declared signature.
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
      // The same lazy Class lookup as above is needed here, because the finally block also runs
      // when the earlier lookup has thrown.
      javax.el.ELContext elContext1 = jspContext.getELContext();
      Class c1 = jspContextClass;
      if (c1 == null) {
        try {
          c1 = Class.forName("javax.servlet.jsp.JspContext");
        } catch (ClassNotFoundException cnfe) {
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
        jspContextClass = c1;
      }
      // Restores the caller's own context as the EL JspContext, undoing the swap made before
      // rendering.
      elContext1.putContext(c1, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }

  }

  /**
   * Creates a fresh locale-string tag, attaches it to this tag's wrapped context with this tag as
   * parent, gives it the page value and the message key, runs it and then releases it. It always
   * returns false.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    // TagAdapter lets this simple tag serve as the parent that the child's setParent expects.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    Class c = stringClass;
    if (c == null) {
      try {
        c = Class.forName("java.lang.String");
      } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
      stringClass = c;
    }
    // The expression is evaluated against the wrapper, so if setPage("publishers") was called the
    // child receives "publishers"; the key "deletePublisherDialog.title" is fixed.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", c, (javax.servlet.jsp.PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("deletePublisherDialog.title");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    // Reached only when the child's doTag returns normally; an exception skips this and goes to
    // doTag's catch.
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Same sequence as the title lookup, with the key for the question text that comes before the
   * publisher-name span.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    Class c = stringClass;
    if (c == null) {
      try {
        c = Class.forName("java.lang.String");
      } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
      stringClass = c;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", c, (javax.servlet.jsp.PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("deletePublisherDialog.message");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Same sequence again, with the key for the warning paragraph shown under the question.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    Class c = stringClass;
    if (c == null) {
      try {
        c = Class.forName("java.lang.String");
      } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
      stringClass = c;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", c, (javax.servlet.jsp.PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("deletePublisherDialog.warning");
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * Cancel only hides the modal through deletePublisherClose; no request is sent.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // Must match the function name defined in the script written by doTag.
    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("javascript:deletePublisherClose()");
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * The OK button calls doDelete, which hides the modal and then loads the delete URL with the
   * publisher name.
   */
  private boolean _jspx_meth_wmsform_005fbuttonok_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonok
    org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_005fbuttonok_005f0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    _jspx_th_wmsform_005fbuttonok_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonok_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // Renaming doDelete in the script without changing this string would leave the OK button
    // calling an undefined function.
    _jspx_th_wmsform_005fbuttonok_005f0.setOnClick("javascript:doDelete()");
    _jspx_th_wmsform_005fbuttonok_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    return false;
  }

}
