/*
 * Renders the basic view of the server's Java settings as an HTML fragment. The main column holds
 * a hidden warnings box, a localized header, an edit button and two read-only properties, heap
 * size and garbage collection. The right rail includes a help page chosen by the current locale,
 * and a closing script copies the current values from request-scoped formData into help elements.
 * Every custom tag runs through its own helper method, which creates a fresh tag instance around
 * the shared annotation processor set in _jspInit and writes to the page's output in call order.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.performance.javasettings;

import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jsp.tag.web.wmsform.buttonedit_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;

/**
 * Page servlet whose _jspService method writes the whole response, delegating each custom tag to a
 * private helper method.
 */
@SuppressWarnings({"PMD", "all"})
public final class ViewBasic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  // Factory that hands out and takes back the per-request PageContext in _jspService.
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  // Paths of the nine included page and tag files this page is built from, filled once in the
  // static block.
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  static {
    _jspx_dependants = new java.util.ArrayList(9);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
  }

  // Returns the shared static list itself, not a copy.
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  // Looks up the annotation processor under its class name in the servlet context; if that
  // attribute is absent, the field is left null.
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Output is buffered in an 8192-byte buffer with autoflush, and a session is joined or created.
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

    try {
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n<div class=\"col-md-8 main-content\">\n\t");
      // A helper returning true would end the page at that point; the finally block still releases
      // the page context. Every helper shown returns false, so the page always runs to the end.
      if (_jspx_meth_wmsform_005frightrailhideshow_005f0(_jspx_page_context))
        return;
      // Starts hidden via display:none; the id is namespaced by page key so it can be found for
      // this view only.
      out.write("\n    <div id=\"view.serverPerformance.javaSettings.generic.warnings");
      out.write("\" class=\"alert alert-warning with-right-rail\" style=\"display:none\"></div>\n");
      out.write(" \t");
      out.write("<p>");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</p>\n");
      out.write("\t<p>");
      if (_jspx_meth_wmsform_005fbuttonedit_005f0(_jspx_page_context))
        return;
      out.write("</p>\n");
      out.write("\t");
      if (_jspx_meth_wmsform_005fviewproperty_005f0(_jspx_page_context))
        return;
      out.write("\n\t");
      if (_jspx_meth_wmsform_005fviewproperty_005f1(_jspx_page_context))
        return;
      out.write("\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // Builds the included page name from the locale, so currentLocale "de" gives
      // HelpBasic_de.jsp. A missing formData evaluates to an empty string, giving HelpBasic_.jsp.
      // The final true flushes the output buffer before the include runs.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, (String) PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", java.lang.String.class, _jspx_page_context, null, false), out, true);
      out.write("\n</div>\n\n<script>\n$(document).ready(function() {\n\t$('#javaHeapSizeHelp').html(\"");
      // Reads the javaHeapSizeCurrent entry of the request's formData map and writes it inside the
      // script's string literal; a null value comes out as an empty string.
      out.write( (String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['javaHeapSizeCurrent']}", java.lang.String.class, _jspx_page_context, null, false) );
      out.write("\");\n\t$('#javaHeapSizeHelp').show();\n\t$('#javaGarbageCollectionHelp').html(\"");
      // Same pattern for javaGarbageCollectionCurrent, shown in #javaGarbageCollectionHelp once
      // the document is ready.
      out.write( (String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['javaGarbageCollectionCurrent']}", java.lang.String.class, _jspx_page_context, null, false) );
      out.write("\");\n\t$('#javaGarbageCollectionHelp').show();\n});\n</script>");
    } catch (java.lang.Throwable t) {
      // SkipPageException means a tag deliberately stopped the page, so it is neither cleared nor
      // reported.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // Discards partly written buffered output so the error handler starts from a clean
        // response; an IOException here is swallowed so handlePageException still runs.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on normal end, early return and error alike, so the pooled page context is always
      // handed back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Each tag helper follows one order: create the tag, run postConstruct, set the JSP context and
  // any attributes, call doTag, then preDestroy. The tag is not reused after this call.
  private boolean _jspx_meth_wmsform_005frightrailhideshow_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    rightrailhideshow_tag _jspx_th_wmsform_005frightrailhideshow_005f0 = new rightrailhideshow_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    _jspx_th_wmsform_005frightrailhideshow_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005frightrailhideshow_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    // The page key and obj name select the text to show; the single space is passed as the default
    // string.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage("serverPerformance.javaSettings");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("header");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setDefaultStr(" ");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fbuttonedit_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    buttonedit_tag _jspx_th_wmsform_005fbuttonedit_005f0 = new buttonedit_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    _jspx_th_wmsform_005fbuttonedit_005f0.setJspContext(_jspx_page_context);
    // Clicking loads the edit form at server/performance/javasettings/edit.htm into the main
    // content area, with an empty second argument.
    _jspx_th_wmsform_005fbuttonedit_005f0.setOnClick("javascript:loadAjaxMainContent('server/performance/javasettings/edit.htm','')");
    _jspx_th_wmsform_005fbuttonedit_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fviewproperty_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f0 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f0);
    _jspx_th_wmsform_005fviewproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f0.setPage("serverPerformance.javaSettings");
    // Shows the javaHeapSize property under the same page key used for the header.
    _jspx_th_wmsform_005fviewproperty_005f0.setObj("javaHeapSize");
    _jspx_th_wmsform_005fviewproperty_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fviewproperty_005f1(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f1 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f1);
    _jspx_th_wmsform_005fviewproperty_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f1.setPage("serverPerformance.javaSettings");
    // Same as the heap size helper, for the javaGarbageCollection property.
    _jspx_th_wmsform_005fviewproperty_005f1.setObj("javaGarbageCollection");
    _jspx_th_wmsform_005fviewproperty_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f1);
    return false;
  }
}
