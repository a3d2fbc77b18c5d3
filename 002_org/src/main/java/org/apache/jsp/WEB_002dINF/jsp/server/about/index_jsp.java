/*
 * Serves one HTTP request by writing a fixed HTML page as text/html. Literal markup is interleaved
 * with calls to private helper methods. Each helper builds a tag handler, gives it a page name and
 * usually an object key, and runs it against the request's shared page context, so helper output
 * lands exactly between the surrounding literals. _jspInit must run before any request, because
 * the helpers read the tag pool and annotation processor it sets, and _jspDestroy releases that
 * pool. A helper returning true ends the response early, and errors are routed to the page
 * context's error handling before the context is released.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.about;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsdialog.licenseinfo_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.jsp.tag.web.wmsform.setpagetitle_tag;
import org.apache.jsp.tag.web.wmsform.updateavailable_tag;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;

/**
 * Implementing JspSourceDependent lets the JSP runtime learn, through getDependants, which
 * included pages and tag files this page relies on.
 */
public final class index_jsp extends HttpJspBase
                 implements JspSourceDependent {

  /**
   * One factory is shared by every instance and request; it hands out page contexts in
   * _jspService, takes them back in the finally block, and supplies the application-wide JSP
   * context in _jspInit.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Eleven paths are added in the static block below, matching the initial capacity of 11, so the
   * list never grows past its first array; the static block fills it once, when the class is
   * initialized.
   */
  private static List<String> _jspx_dependants = new ArrayList<>(11);

  static {
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/updateavailable.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/licenseinfo.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
  }

  /**
   * Only c:if handlers are pooled; every other tag in this page gets a fresh handler per use. The
   * pool is filled lazily from get() and handed back with reuse() in _jspx_meth_c_if_0.
   */
  private TagHandlerPool _jspx_tagPool_c_if_test;

  private ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet-context attribute keyed by the AnnotationProcessor class name, so it is
   * null when that attribute was never set. It is passed to AnnotationHelper before and after each
   * non-pooled tag handler is used.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns the static list itself rather than a copy, so every caller sees the same eleven
   * entries.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Must complete before the first _jspService call: the c:if helper dereferences the pool, and
   * every tag helper passes the annotation processor along.
   */
  public void _jspInit() {
    _jspx_tagPool_c_if_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Releases all pooled IfTag handlers; after this the c:if helper must not run again on this
   * instance.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_if_test.release();
  }

  /**
   * Writes the page top to bottom; each helper call sits where its tag appears in the markup, so
   * reordering calls or literals reorders the HTML.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These locals are declared outside the try so the catch and finally blocks can reach the
    // writer and page context even when setup fails part-way.
    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Arguments are: no error page URL, a session is required, an 8192-character output buffer,
      // and autoflush on. The buffer is what lets the catch block discard a partly written page,
      // but only while fewer than 8192 characters have been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      // Kept in a separate variable so the finally block can pass it along even if a later setup
      // step throws; it stays null if getPageContext itself fails.
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Among the helpers, only _jspx_meth_c_if_0 can return true (all others end in return
      // false). A SkipPageException thrown by a tag reaches the catch block instead and is
      // deliberately ignored.
      if (_jspx_meth_wmsform_setpagetitle_0(_jspx_page_context))
        return;
      // Opens the outer div, a title row, and a second row whose col-md-12 column holds every
      // property entry written below until the closing literals before the license dialog.
      out.write("\n\n<div>\n\t<div class=\"row\">\n        <div class=\"col-md-12\">\n\t\t\t<happ>About Wowza Streaming Engine</happ><br>\n\t      \t<small class=\"text-muted\"></small>\n        </div>\n\t</div>\n\t<div class=\"row\">\n\t\t<div class=\"col-md-12\">\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_1(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_updateavailable_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_2(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      // The restrictions entry appears only when the request attribute formData holds a non-empty
      // value under the key wmsRestrictions; see _jspx_meth_c_if_0.
      if (_jspx_meth_c_if_0(_jspx_page_context))
        return;
      // Both links use relative hrefs, so they resolve against the URL this page was requested
      // from.
      out.write("\n\t\t\t<p>\n\t\t\t\t<a class=\"btn btn-default\" href=\"legal/WowzaMediaSoftware-4_LicenseAgreement.txt\" target=\"_blank\"><i class=\"fa fa-external-link\"></i> End User License Agreement</a>\n\t\t\t\t<a class=\"btn btn-default\" href=\"legal/NOTICE.txt\" target=\"_blank\"><i class=\"fa fa-external-link\"></i> Legal Notice</a>\n\t\t\t</p>\n\t\t\t<!--<p><a class=\"btn btn-default btn-sm\" href=\"javascript:licenseInfoShow()\">End User License Agreement</a>\n\t\t\t<a class=\"btn btn-default btn-sm\" href=\"javascript:licenseInfoShow()\">Notice</a></p>-->\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_4(_jspx_page_context))
        return;
      // The horizontal rule and h4 start a second section; its heading text comes from the
      // getlocalestring tag written between the h4 literals.
      out.write("\n\t\t\t<hr>\n\t\t\t<h4>");
      if (_jspx_meth_wmsform_getlocalestring_0(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_5(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_6(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_7(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_8(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_9(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_10(_jspx_page_context))
        return;
      out.write("\n\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_11(_jspx_page_context))
        return;
      out.write("\n\t\t\t<!--<hr>\n\t\t\t<h4>");
      if (_jspx_meth_wmsform_getlocalestring_1(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t<div class=\"form-group\"><h5 class=\"propertygroup\">\n\t\t\t\t");
      if (_jspx_meth_wmsform_getlocalestring_2(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t</h5><div class=\"controls\"><div class=\"value\">\n\t\t\t\t");
      if (_jspx_meth_wmsform_getlocalestring_3(_jspx_page_context))
        return;
      out.write("\t\t\t\t\t\n\t\t\t</div></div></div>\n\t\t\t<div class=\"form-group\"><h5 class=\"propertygroup\">\n\t\t\t\t");
      if (_jspx_meth_wmsform_getlocalestring_4(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t</h5><div class=\"controls\"><div class=\"value\">\n\t\t\t\t");
      if (_jspx_meth_wmsform_getlocalestring_5(_jspx_page_context))
        return;
      out.write("\t\t\t\t\t\n\t\t\t</div></div></div>\n\t\t\t<div class=\"form-group\"><h5 class=\"propertygroup\">\n\t\t\t\t");
      if (_jspx_meth_wmsform_getlocalestring_6(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t</h5><div class=\"controls\"><div class=\"value\">\n\t\t\t\t");
      if (_jspx_meth_wmsform_getlocalestring_7(_jspx_page_context))
        return;
      out.write("\t\t-->\t\t\t\n\t\t\t</div></div></div>\n\t\t</div>\n\t</div>\n</div>\n");
      // Runs after the main layout divs are closed, so whatever this tag writes follows the page
      // content rather than sitting inside the column.
      if (_jspx_meth_wmsdialog_licenseinfo_0(_jspx_page_context))
        return;
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException signals an intentional early stop by a tag, so it is swallowed without
      // clearing output or invoking error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // With a zero buffer size there is nothing to discard. If the buffer was already flushed,
        // clearBuffer throws IOException, which is ignored so that the original Throwable still
        // reaches handlePageException.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (IOException e) {}
        // Error handling is skipped only when no page context was obtained, that is, when
        // getPageContext itself threw.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a helper reports true, so the page
      // context is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Sets the title tag for "serverAbout", not "about" like every other helper. Like the other
   * non-pooled helpers, it creates a fresh handler, lets the annotation processor act on it, binds
   * the page context before setting attributes and calling doTag, and then calls preDestroy. Any
   * exception from doTag skips preDestroy and propagates to the catch in _jspService.
   */
  private boolean _jspx_meth_wmsform_setpagetitle_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:setpagetitle
    setpagetitle_tag _jspx_th_wmsform_setpagetitle_0 = new setpagetitle_tag();
    // postConstruct runs before the handler is given its context or attributes, so any injected
    // state is in place before doTag.
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_setpagetitle_0);
    _jspx_th_wmsform_setpagetitle_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_setpagetitle_0.setPage("serverAbout");
    _jspx_th_wmsform_setpagetitle_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_setpagetitle_0);
    return false;
  }

  /**
   * First entry inside the col-md-12 column, passing object key versionInfo; it uses the same
   * create, configure, doTag and preDestroy sequence as the title helper.
   */
  private boolean _jspx_meth_wmsform_viewproperty_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_0 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_0);
    _jspx_th_wmsform_viewproperty_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_0.setPage("about");
    _jspx_th_wmsform_viewproperty_0.setObj("versionInfo");
    _jspx_th_wmsform_viewproperty_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_0);
    return false;
  }

  /**
   * Second version entry, written right after versionInfo and separated from it only by a newline
   * and tabs.
   */
  private boolean _jspx_meth_wmsform_viewproperty_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_1 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_1);
    _jspx_th_wmsform_viewproperty_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_1.setPage("about");
    _jspx_th_wmsform_viewproperty_1.setObj("managerVersionInfo");
    _jspx_th_wmsform_viewproperty_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_1);
    return false;
  }

  /**
   * Uses the updateavailable tag rather than viewproperty, with object key serverVersion, and sits
   * between the manager version entry and wmsInfo.
   */
  private boolean _jspx_meth_wmsform_updateavailable_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:updateavailable
    updateavailable_tag _jspx_th_wmsform_updateavailable_0 = new updateavailable_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_updateavailable_0);
    _jspx_th_wmsform_updateavailable_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_updateavailable_0.setPage("about");
    _jspx_th_wmsform_updateavailable_0.setObj("serverVersion");
    _jspx_th_wmsform_updateavailable_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_updateavailable_0);
    return false;
  }

  /**
   * Entry for key wmsInfo. It is the last unconditional entry before the optional restrictions
   * block.
   */
  private boolean _jspx_meth_wmsform_viewproperty_2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_2 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_2);
    _jspx_th_wmsform_viewproperty_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_2.setPage("about");
    _jspx_th_wmsform_viewproperty_2.setObj("wmsInfo");
    _jspx_th_wmsform_viewproperty_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_2);
    return false;
  }

  /**
   * Runs a pooled JSTL IfTag. setParent(null) marks it as a top-level tag. The test comes from EL:
   * "not empty" is true only when formData exists and its wmsRestrictions value is non-null and
   * not an empty string, collection, map or array. For example, a missing formData attribute makes
   * the test false, so doStartTag returns SKIP_BODY and nothing is written.
   */
  private boolean _jspx_meth_c_if_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    IfTag _jspx_th_c_if_0 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
    _jspx_th_c_if_0.setPageContext(_jspx_page_context);
    _jspx_th_c_if_0.setParent(null);
    // proprietaryEvaluate coerces the EL result to Boolean, and booleanValue unboxes it for
    // setTest.
    _jspx_th_c_if_0.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${not empty requestScope.formData['wmsRestrictions'] }", Boolean.class, _jspx_page_context, null, false)).booleanValue());
    int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
    if (_jspx_eval_c_if_0 != Tag.SKIP_BODY) {
      // IfTag's doAfterBody does not ask for EVAL_BODY_AGAIN, so this loop writes the body exactly
      // once when the test is true.
      do {
        out.write("\n\t\t\t\t");
        // A true result from the nested tag would mean skip the rest of the page, so it is
        // propagated upward at once; the nested helper as written always returns false.
        if (_jspx_meth_wmsform_viewproperty_3(_jspx_th_c_if_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // SKIP_PAGE from doEndTag makes _jspService stop writing. The handler is returned to the pool
    // on this path and on the normal path below.
    if (_jspx_th_c_if_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
      return true;
    }
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
    return false;
  }

  /**
   * Receives the enclosing c:if handler so the nested tag can find its parent; it is called only
   * from inside the body loop of _jspx_meth_c_if_0, and so only when the test is true.
   */
  private boolean _jspx_meth_wmsform_viewproperty_3(JspTag _jspx_th_c_if_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_3 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_3);
    _jspx_th_wmsform_viewproperty_3.setJspContext(_jspx_page_context);
    // The parent link is set after the JSP context and before the attributes, so the handler has
    // both before doTag runs.
    _jspx_th_wmsform_viewproperty_3.setParent(_jspx_th_c_if_0);
    _jspx_th_wmsform_viewproperty_3.setPage("about");
    _jspx_th_wmsform_viewproperty_3.setObj("wmsRestrictions");
    _jspx_th_wmsform_viewproperty_3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_3);
    return false;
  }

  /**
   * Entry for key osInfo, written after the two legal-notice links and just before the horizontal
   * rule that starts the second section.
   */
  private boolean _jspx_meth_wmsform_viewproperty_4(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_4 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_4);
    _jspx_th_wmsform_viewproperty_4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_4.setPage("about");
    _jspx_th_wmsform_viewproperty_4.setObj("osInfo");
    _jspx_th_wmsform_viewproperty_4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_4);
    return false;
  }

  /**
   * Uses getlocalestring with key javaInfo; its output is the only content between the <h4> and
   * </h4> literals, so it forms the second section's heading.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
    _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_0.setPage("about");
    _jspx_th_wmsform_getlocalestring_0.setObj("javaInfo");
    _jspx_th_wmsform_getlocalestring_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
    return false;
  }

  /**
   * The first of seven consecutive viewproperty entries under the second heading, each separated
   * by a newline and tabs; this one passes javaVersion.
   */
  private boolean _jspx_meth_wmsform_viewproperty_5(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_5 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_5);
    _jspx_th_wmsform_viewproperty_5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_5.setPage("about");
    _jspx_th_wmsform_viewproperty_5.setObj("javaVersion");
    _jspx_th_wmsform_viewproperty_5.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_5);
    return false;
  }

  /**
   * Entry for key javaVMVersion, second in the run under the second heading.
   */
  private boolean _jspx_meth_wmsform_viewproperty_6(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_6 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_6);
    _jspx_th_wmsform_viewproperty_6.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_6.setPage("about");
    _jspx_th_wmsform_viewproperty_6.setObj("javaVMVersion");
    _jspx_th_wmsform_viewproperty_6.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_6);
    return false;
  }

  /**
   * Entry for key javaBitness, third in the run under the second heading.
   */
  private boolean _jspx_meth_wmsform_viewproperty_7(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_7 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_7);
    _jspx_th_wmsform_viewproperty_7.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_7.setPage("about");
    _jspx_th_wmsform_viewproperty_7.setObj("javaBitness");
    _jspx_th_wmsform_viewproperty_7.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_7);
    return false;
  }

  /**
   * Entry for key javaName, fourth in the run under the second heading.
   */
  private boolean _jspx_meth_wmsform_viewproperty_8(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_8 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_8);
    _jspx_th_wmsform_viewproperty_8.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_8.setPage("about");
    _jspx_th_wmsform_viewproperty_8.setObj("javaName");
    _jspx_th_wmsform_viewproperty_8.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_8);
    return false;
  }

  /**
   * Entry for key javaVendor, fifth in the run under the second heading.
   */
  private boolean _jspx_meth_wmsform_viewproperty_9(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_9 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_9);
    _jspx_th_wmsform_viewproperty_9.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_9.setPage("about");
    _jspx_th_wmsform_viewproperty_9.setObj("javaVendor");
    _jspx_th_wmsform_viewproperty_9.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_9);
    return false;
  }

  /**
   * Entry for key javaHome, sixth in the run under the second heading.
   */
  private boolean _jspx_meth_wmsform_viewproperty_10(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_10 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_10);
    _jspx_th_wmsform_viewproperty_10.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_10.setPage("about");
    _jspx_th_wmsform_viewproperty_10.setObj("javaHome");
    _jspx_th_wmsform_viewproperty_10.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_10);
    return false;
  }

  /**
   * Entry for key javaMaxHeapSize, last in the run; the next literal written by _jspService begins
   * with an HTML comment opener.
   */
  private boolean _jspx_meth_wmsform_viewproperty_11(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_viewproperty_11 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_11);
    _jspx_th_wmsform_viewproperty_11.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_11.setPage("about");
    _jspx_th_wmsform_viewproperty_11.setObj("javaMaxHeapSize");
    _jspx_th_wmsform_viewproperty_11.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_11);
    return false;
  }

  /**
   * This and the next six getlocalestring helpers run between the "<!--" literal and the "-->"
   * literal written by _jspService, so whatever they output falls inside an HTML comment in the
   * response. They still execute on every request.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
    _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_1.setPage("about");
    _jspx_th_wmsform_getlocalestring_1.setObj("thirdPartyDeclarations");
    _jspx_th_wmsform_getlocalestring_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
    return false;
  }

  /**
   * Key bootstrap; its output goes inside the h5 element of the first form-group block.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
    _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_2.setPage("about");
    _jspx_th_wmsform_getlocalestring_2.setObj("bootstrap");
    _jspx_th_wmsform_getlocalestring_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
    return false;
  }

  /**
   * Key bootstrap.info; its output goes inside the value div that follows the bootstrap heading.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_3(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_3 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
    _jspx_th_wmsform_getlocalestring_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_3.setPage("about");
    _jspx_th_wmsform_getlocalestring_3.setObj("bootstrap.info");
    _jspx_th_wmsform_getlocalestring_3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
    return false;
  }

  /**
   * Key flotCharts, written inside the second form-group's h5 element.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_4(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_4 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
    _jspx_th_wmsform_getlocalestring_4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_4.setPage("about");
    _jspx_th_wmsform_getlocalestring_4.setObj("flotCharts");
    _jspx_th_wmsform_getlocalestring_4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
    return false;
  }

  /**
   * Key flotCharts.info, written inside the value div of the second form-group.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_5(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_5 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_5);
    _jspx_th_wmsform_getlocalestring_5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_5.setPage("about");
    _jspx_th_wmsform_getlocalestring_5.setObj("flotCharts.info");
    _jspx_th_wmsform_getlocalestring_5.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_5);
    return false;
  }

  /**
   * Key fontAwesome, written inside the third form-group's h5 element.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_6(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_6 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_6);
    _jspx_th_wmsform_getlocalestring_6.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_6.setPage("about");
    _jspx_th_wmsform_getlocalestring_6.setObj("fontAwesome");
    _jspx_th_wmsform_getlocalestring_6.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_6);
    return false;
  }

  /**
   * Key fontAwesome.info. The literal written right after it closes the HTML comment opened before
   * getlocalestring_1.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_7(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_7 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_7);
    _jspx_th_wmsform_getlocalestring_7.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_7.setPage("about");
    _jspx_th_wmsform_getlocalestring_7.setObj("fontAwesome.info");
    _jspx_th_wmsform_getlocalestring_7.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_7);
    return false;
  }

  /**
   * The only tag helper with a page name but no object key; it runs last, after every layout div
   * is closed.
   */
  private boolean _jspx_meth_wmsdialog_licenseinfo_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsdialog:licenseinfo
    licenseinfo_tag _jspx_th_wmsdialog_licenseinfo_0 = new licenseinfo_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_licenseinfo_0);
    _jspx_th_wmsdialog_licenseinfo_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsdialog_licenseinfo_0.setPage("about");
    _jspx_th_wmsdialog_licenseinfo_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_licenseinfo_0);
    return false;
  }
}
