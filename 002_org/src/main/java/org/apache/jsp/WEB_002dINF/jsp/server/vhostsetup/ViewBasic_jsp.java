/*
 * Renders the read-only basic view of a virtual host's setup as an HTML fragment: a main column of
 * properties, a help column, and a short script block. _jspService writes fixed markup in order
 * and calls one private helper per custom tag at its place in the page. Each helper makes a new
 * tag handler, binds it to the shared PageContext, runs it and returns false, so the early-return
 * checks in _jspService never stop rendering. Every helper reads _jsp_annotationprocessor, which
 * _jspInit sets, so _jspInit must run before any request is served.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.vhostsetup;

import com.lanteza.util.TaglibUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jsp.tag.web.wmsform.buttonedit_tag;
import org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag;
import org.apache.jsp.tag.web.wmsform.setpagetitle_tag;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;
import org.apache.jsp.tag.web.wmstable.viewhostports_tag;

public final class ViewBasic_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Binds the EL function name wmsutil:urlEncode to TaglibUtils.urlEncode(String). Only the edit
   * button's onClick expression calls this function, so that is the only evaluation given this
   * map; the other expressions pass null.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0= ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", TaglibUtils.class, "urlEncode", new Class[] {String.class});

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the included page and the tag files this page relies on, returned as-is by
   * getDependants through JspSourceDependent.
   */
  private static List _jspx_dependants;

  static {
    // The initial capacity of 11 equals the number of paths added below, so the list never grows.
    _jspx_dependants = new ArrayList(11);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmstable/viewhostports.tag");
  }

  /**
   * Held for the servlet's lifetime and set once in _jspInit; nothing on this page reads it.
   */
  private ExpressionFactory _el_expressionfactory;
  /**
   * Read as a servlet context attribute keyed by the AnnotationProcessor class name, then passed
   * to AnnotationHelper around each tag handler's life.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Gets the EL expression factory from the JSP application context of this servlet's
    // ServletContext.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Nothing to release: tag handlers are created and ended inside each helper call, so no handler
   * outlives a request.
   */
  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
      response.setContentType("text/html");
      // No error page URL, a session is joined or created, an 8192-byte output buffer is used, and
      // autoflush is on.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      javax.servlet.ServletContext application = pageContext.getServletContext();
      javax.servlet.ServletConfig config = pageContext.getServletConfig();
      javax.servlet.http.HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Blank lines that come from the taglib include and directives at the top of the page still
      // reach the client.
      out.write("\n\n\n\n\n\n\n\n");
      out.write('\n');
      // Each helper would return true to stop the page at this point, but every helper here
      // returns false, so rendering always goes on to the next markup.
      if (_jspx_meth_wmsform_005fsetpagetitle_005f0(_jspx_page_context))
        return;
      out.write("\n\n<div id=\"BasicColumn\" class=\"col-md-8 main-content\">\n\t");
      if (_jspx_meth_wmsform_005frightrailhideshow_005f0(_jspx_page_context))
        return;
      // The warnings container starts hidden with display:none; nothing in this class fills it or
      // shows it.
      out.write("\n    <div id=\"view.vhostsetup.generic.warnings\" class=\"alert alert-warning with-right-rail\" style=\"display:none\"></div>\n\t<p>");
      if (_jspx_meth_wmsform_005fbuttonedit_005f0(_jspx_page_context))
        return;
      out.write("</p>\n\t\n    ");
      if (_jspx_meth_wmsform_005fviewproperty_005f0(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005fviewproperty_005f1(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005fviewproperty_005f2(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005fviewproperty_005f3(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005fviewproperty_005f4(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmstable_005fviewhostports_005f0(_jspx_page_context))
        return;
      out.write("\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 well-help pull-right right-rail\">\n\t");
      // The include path comes from EL string concatenation. For example, a currentLocale of "en"
      // gives HelpBasic_en.jsp, and a null locale becomes an empty string, giving HelpBasic_.jsp.
      // The path is relative to this page. The final true flushes out before the included page
      // writes.
      JspRuntimeLibrary.include(request, response, (String)PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", String.class, (PageContext)_jspx_page_context, null, false), out, true);
      out.write("\n</div>\n\n<script>\ncurrentVhostConnectionIPAddress=\"");
      // EL coerces each value to a String, and a null becomes an empty string. The result is
      // written unchanged between the quotes of a JavaScript string literal.
      out.write((String)PageContextImpl.proprietaryEvaluate("${connectionIPAddress}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\";\ncurrentVhostConnectionPort=\"");
      out.write((String)PageContextImpl.proprietaryEvaluate("${connectionPort}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\";\ncurrentVhostConnectionSSLEnable=\"");
      out.write((String)PageContextImpl.proprietaryEvaluate("${connectionSSLEnable}", String.class, (PageContext)_jspx_page_context, null, false));
      // Closing the literal and appending =="true" turns the SSL flag into a boolean. For example,
      // "true" gives true, while "false", "TRUE" or an empty value gives false.
      out.write("\"==\"true\";\n</script>");
    } catch (Throwable t) {
      // SkipPageException ends the page silently. Any other Throwable first discards the buffered
      // HTML, so a half-rendered page is not mixed with the error output, and is then handed to
      // the page context's handler.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // clearBuffer throws an IOException once the response is committed; that failure is
        // ignored so the original error is still handled.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on normal completion, on an early return and after an error, so the page context is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  private boolean _jspx_meth_wmsform_005fsetpagetitle_005f0(PageContext _jspx_page_context)
          throws Throwable {
    // The writer returned here is discarded; the tag handler writes through the JspContext it
    // receives below.
    _jspx_page_context.getOut();
    //  wmsform:setpagetitle
    setpagetitle_tag _jspx_th_wmsform_005fsetpagetitle_005f0 = new setpagetitle_tag();
    // postConstruct and preDestroy bracket the handler's life. If doTag throws, preDestroy is
    // skipped and the Throwable goes up to the catch in _jspService.
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fsetpagetitle_005f0);
    _jspx_th_wmsform_005fsetpagetitle_005f0.setJspContext(_jspx_page_context);
    // Every tag on this page is given the same page key, "vhostsetup".
    _jspx_th_wmsform_005fsetpagetitle_005f0.setPage("vhostsetup");
    _jspx_th_wmsform_005fsetpagetitle_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fsetpagetitle_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005frightrailhideshow_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:rightrailhideshow
    rightrailhideshow_tag _jspx_th_wmsform_005frightrailhideshow_005f0 = new rightrailhideshow_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    _jspx_th_wmsform_005frightrailhideshow_005f0.setJspContext(_jspx_page_context);
    // This tag takes no attributes, so only its context is set before it runs.
    _jspx_th_wmsform_005frightrailhideshow_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fbuttonedit_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonedit
    buttonedit_tag _jspx_th_wmsform_005fbuttonedit_005f0 = new buttonedit_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    _jspx_th_wmsform_005fbuttonedit_005f0.setJspContext(_jspx_page_context);
    // Within the onClick script text, the vhost value goes through wmsutil:urlEncode before it
    // becomes the value of the vhost parameter sent with server/vhostsetup/edit.htm. Passing
    // _jspx_fnmap_0 is what lets EL resolve that function.
    _jspx_th_wmsform_005fbuttonedit_005f0.setOnClick((String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/vhostsetup/edit.htm','vhost=${wmsutil:urlEncode(vhost)}')", String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
    _jspx_th_wmsform_005fbuttonedit_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fviewproperty_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f0 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f0);
    _jspx_th_wmsform_005fviewproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f0.setPage("vhostsetup");
    // Shows the property keyed "name"; no fallback text is set for this one.
    _jspx_th_wmsform_005fviewproperty_005f0.setObj("name");
    _jspx_th_wmsform_005fviewproperty_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f0);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fviewproperty_005f1(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f1 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f1);
    _jspx_th_wmsform_005fviewproperty_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f1.setPage("vhostsetup");
    _jspx_th_wmsform_005fviewproperty_005f1.setObj("description");
    // "-Not Set-" is given to the tag as the text to use when the description is empty.
    _jspx_th_wmsform_005fviewproperty_005f1.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_005fviewproperty_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f1);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fviewproperty_005f2(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f2 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f2);
    _jspx_th_wmsform_005fviewproperty_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f2.setPage("vhostsetup");
    // configDir is shown with no fallback text, like name.
    _jspx_th_wmsform_005fviewproperty_005f2.setObj("configDir");
    _jspx_th_wmsform_005fviewproperty_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f2);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fviewproperty_005f3(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f3 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f3);
    _jspx_th_wmsform_005fviewproperty_005f3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f3.setPage("vhostsetup");
    _jspx_th_wmsform_005fviewproperty_005f3.setObj("numberOfConnections");
    // An empty connection count is shown as "Not Limited" instead of "-Not Set-".
    _jspx_th_wmsform_005fviewproperty_005f3.setShowEmptyString("Not Limited");
    _jspx_th_wmsform_005fviewproperty_005f3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f3);
    return false;
  }

  private boolean _jspx_meth_wmsform_005fviewproperty_005f4(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f4 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f4);
    _jspx_th_wmsform_005fviewproperty_005f4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f4.setPage("vhostsetup");
    _jspx_th_wmsform_005fviewproperty_005f4.setObj("numberOfConcurrentTranscodes");
    // The transcode limit uses the same "Not Limited" fallback as the connection count.
    _jspx_th_wmsform_005fviewproperty_005f4.setShowEmptyString("Not Limited");
    _jspx_th_wmsform_005fviewproperty_005f4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f4);
    return false;
  }

  private boolean _jspx_meth_wmstable_005fviewhostports_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmstable:viewhostports
    viewhostports_tag _jspx_th_wmstable_005fviewhostports_005f0 = new viewhostports_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_005fviewhostports_005f0);
    _jspx_th_wmstable_005fviewhostports_005f0.setJspContext(_jspx_page_context);
    // The host-ports table gets only the shared page key; all other input comes from the page
    // context.
    _jspx_th_wmstable_005fviewhostports_005f0.setPage("vhostsetup");
    _jspx_th_wmstable_005fviewhostports_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_005fviewhostports_005f0);
    return false;
  }
}
