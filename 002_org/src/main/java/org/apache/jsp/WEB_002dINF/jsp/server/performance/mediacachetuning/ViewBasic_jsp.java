/*
 * Renders the read-only view of the basic media cache tuning settings as an HTML fragment. The
 * fragment has a main column (a right-rail toggle, a hidden warnings box, a localized header, an
 * edit button and four integer property rows) and a help column that includes a help page chosen
 * by locale. _jspService writes the static markup and calls one private helper per custom tag, in
 * page order. Each helper creates a fresh tag, sets it up, runs it and tears it down. _jspInit
 * must run before any request, because every helper uses the annotation processor it stores.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.performance.mediacachetuning;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.AnnotationHelper;

/**
 * <p>
 * Renderer for view of Basic Media Cache Tuning parameters
 * </p>
 */
public final class ViewBasic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all instances; _jspService uses it to obtain and release each request's page
   * context, and _jspInit uses it to reach the JSP application context.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  static {
    // The initial capacity of 9 matches the nine included page and tag paths added below, so the
    // list never has to grow.
    _jspx_dependants = new java.util.ArrayList(9);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewpropertyint.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
  }

  /**
   * Both fields are set once in _jspInit and then only read while serving requests.
   */
  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns the static dependency list itself, so the container can see which included files and
   * tags this page relies on.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // Looked up under the processor's class name as a servlet-context attribute; every tag helper
    // passes this value to postConstruct and preDestroy.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Nothing to release here: tag instances are created and torn down within each helper call
   * rather than kept in fields.
   */
  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    final Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Requests no error page, takes part in the session, and uses an 8192-byte buffer with
      // autoflush on. Because output is buffered, the catch block can still discard partial markup
      // if rendering fails early.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n<div class=\"col-md-8 main-content\">\n\t");
      // Every helper in this class returns false, so none of these early returns is taken. A true
      // result would end the page here without writing the rest.
      if (_jspx_meth_wmsform_005frightrailhideshow_005f0(_jspx_page_context))
        return;
      // The warnings box starts hidden with display:none; this page never fills or shows it.
      out.write("\n    <div id=\"view.serverPerformance.threadPoolSizes.generic.warnings\" class=\"alert alert-warning with-right-rail\" style=\"display:none\"></div>\n \t<p>");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</p>\n\t<p>");
      // The edit button sits in its own paragraph under the localized header.
      if (_jspx_meth_wmsform_005fbuttonedit_005f0(_jspx_page_context))
        return;
      out.write("</p>\n\t");
      // The four property rows are rendered in a fixed order: writerThreadPool,
      // readAheadThreadPool, maxPendingWriteSize, maxPendingReadAheadSize.
      if (_jspx_meth_wmsform_005fviewpropertyint_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_005fviewpropertyint_005f1(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_005fviewpropertyint_005f2(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_005fviewpropertyint_005f3(_jspx_page_context))
        return;
      out.write("\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // The help page name is built by evaluating formData.currentLocale inside the name, so a
      // locale of "en" yields HelpBasic_en.jsp. The include flushes first, so everything written
      // so far is sent before the help content.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, (String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", String.class, (PageContext)_jspx_page_context, null,false), out, true);
      // The closing script block is written empty.
      out.write("\n</div>\n\n<script>\n</script>");
    } catch (java.lang.Throwable t) {
      // A SkipPageException only stops the page; it bypasses buffer clearing and error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // The buffer is cleared only when output is buffered. Markup already flushed, for example
        // by the help include, cannot be taken back.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on normal completion, early return and exception alike, so the page context is
      // released exactly once per request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Each tag helper follows the same order: create a new tag, run postConstruct, attach the page
   * context, set attributes, call doTag, then run preDestroy. The context must be set before doTag
   * because the tag writes through it.
   */
  private boolean _jspx_meth_wmsform_005frightrailhideshow_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:rightrailhideshow
    org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag _jspx_th_wmsform_005frightrailhideshow_005f0 = new org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag();
    // Lets the annotation processor handle the new tag instance before it is used.
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    _jspx_th_wmsform_005frightrailhideshow_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005frightrailhideshow_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    // The page key and object name together identify which localized text to fetch for the header
    // paragraph.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage("serverPerformance.mediaCacheTuning");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("header");
    // A single space is the fallback when no localized header text is found, so the paragraph is
    // never left with no text at all.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setDefaultStr(" ");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fbuttonedit_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonedit
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_wmsform_005fbuttonedit_005f0 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    _jspx_th_wmsform_005fbuttonedit_005f0.setJspContext(_jspx_page_context);
    // Clicking calls loadAjaxMainContent with the edit URL and an empty second argument, so the
    // edit form is loaded into the page by script rather than by full navigation.
    _jspx_th_wmsform_005fbuttonedit_005f0.setOnClick("javascript:loadAjaxMainContent('server/performance/mediacachetuning/edit.htm','')");
    _jspx_th_wmsform_005fbuttonedit_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    return false;
  }

  /**
   * The first property row, for writerThreadPool, under the same page key as the header.
   */
  private boolean _jspx_meth_wmsform_005fviewpropertyint_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewpropertyint
    org.apache.jsp.tag.web.wmsform.viewpropertyint_tag _jspx_th_wmsform_005fviewpropertyint_005f0 = new org.apache.jsp.tag.web.wmsform.viewpropertyint_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewpropertyint_005f0);
    _jspx_th_wmsform_005fviewpropertyint_005f0.setJspContext(_jspx_page_context);
    // All four rows share the page key serverPerformance.mediaCacheTuning and differ only in the
    // object name passed to setObj.
    _jspx_th_wmsform_005fviewpropertyint_005f0.setPage("serverPerformance.mediaCacheTuning");
    _jspx_th_wmsform_005fviewpropertyint_005f0.setObj("writerThreadPool");
    _jspx_th_wmsform_005fviewpropertyint_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewpropertyint_005f0);
    return false;
  }

  /**
   * The second row, for readAheadThreadPool; it has the same shape as the first.
   */
  private boolean _jspx_meth_wmsform_005fviewpropertyint_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewpropertyint
    org.apache.jsp.tag.web.wmsform.viewpropertyint_tag _jspx_th_wmsform_005fviewpropertyint_005f1 = new org.apache.jsp.tag.web.wmsform.viewpropertyint_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewpropertyint_005f1);
    _jspx_th_wmsform_005fviewpropertyint_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewpropertyint_005f1.setPage("serverPerformance.mediaCacheTuning");
    _jspx_th_wmsform_005fviewpropertyint_005f1.setObj("readAheadThreadPool");
    _jspx_th_wmsform_005fviewpropertyint_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewpropertyint_005f1);
    return false;
  }

  /**
   * The third row, for maxPendingWriteSize.
   */
  private boolean _jspx_meth_wmsform_005fviewpropertyint_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewpropertyint
    org.apache.jsp.tag.web.wmsform.viewpropertyint_tag _jspx_th_wmsform_005fviewpropertyint_005f2 = new org.apache.jsp.tag.web.wmsform.viewpropertyint_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewpropertyint_005f2);
    _jspx_th_wmsform_005fviewpropertyint_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewpropertyint_005f2.setPage("serverPerformance.mediaCacheTuning");
    _jspx_th_wmsform_005fviewpropertyint_005f2.setObj("maxPendingWriteSize");
    _jspx_th_wmsform_005fviewpropertyint_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewpropertyint_005f2);
    return false;
  }

  /**
   * The fourth and last row, for maxPendingReadAheadSize. After it returns, _jspService closes the
   * main column and opens the help column.
   */
  private boolean _jspx_meth_wmsform_005fviewpropertyint_005f3(javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewpropertyint
    org.apache.jsp.tag.web.wmsform.viewpropertyint_tag _jspx_th_wmsform_005fviewpropertyint_005f3 = new org.apache.jsp.tag.web.wmsform.viewpropertyint_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewpropertyint_005f3);
    _jspx_th_wmsform_005fviewpropertyint_005f3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewpropertyint_005f3.setPage("serverPerformance.mediaCacheTuning");
    _jspx_th_wmsform_005fviewpropertyint_005f3.setObj("maxPendingReadAheadSize");
    _jspx_th_wmsform_005fviewpropertyint_005f3.doTag();
    // preDestroy runs only when doTag returns normally. If doTag throws, the throwable goes
    // straight back to _jspService's catch block.
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewpropertyint_005f3);
    return false;
  }
}
