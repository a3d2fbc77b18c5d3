/*
 * Renders the read-only basic view of an application's playback security settings as an HTML
 * fragment. It first captures a URL query string built from the URL-encoded appName and vhost into
 * the page variable queryParam. It then writes the page title, a header, and an edit button whose
 * click handler loads the edit form by Ajax with that query string. Live application types also
 * get a secure RTMP checkbox. The shared secret and the restricted IP list follow, and the list is
 * shown with a prefix captured into ipPrefix just before it. A help page chosen by the current
 * locale closes the page. Pooled c:set and c:if handlers come from pools created in _jspInit and
 * released in _jspDestroy, while every custom tag gets a new handler each time it runs.
 */
package org.apache.jsp.WEB_002dINF.jsp.applications.common.securityplayback;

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
import javax.servlet.jsp.tagext.BodyContent;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsform.buttonedit_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.jsp.tag.web.wmsform.objvalue_tag;
import org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag;
import org.apache.jsp.tag.web.wmsform.setpagetitle_tag;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;
import org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

public final class ViewBasic_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String). Only the two
   * queryParam expressions in _jspService use this mapper; every other expression is evaluated
   * with a null mapper, so it cannot call that function.
   */
  private static ProtectedFunctionMapper urlEncodeFunctionMapper = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode",
      TaglibUtils.class, "urlEncode", new Class[]{String.class});

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Holds the page and tag files this page is built from, reported through getDependants. The
   * capacity of 11 matches the eleven paths added in the static block.
   */
  private static List _jspx_dependants = new ArrayList<>(11);

  /**
   * Shared across requests; both c:set uses in _jspService borrow from and return to this pool.
   */
  private TagHandlerPool _jstl_set_value_var;
  /**
   * Supplies the single c:if handler, which is returned after each request.
   */
  private TagHandlerPool _jstl_if_test;

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  static {
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Must run before any request, because _jspService dereferences both pools and passes the
   * annotation processor to every custom tag's postConstruct and preDestroy. The processor is read
   * as a servlet-context attribute keyed by the AnnotationProcessor class name.
   */
  public void _jspInit() {
    _jstl_set_value_var = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jstl_if_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Releases pooled handlers held by both pools; it relies on _jspInit having created them.
   */
  public void _jspDestroy() {
    _jstl_set_value_var.release();
    _jstl_if_test.release();
  }

  /**
   * Writes markup and tag output in document order through one page context. Later steps read page
   * variables set by earlier ones, so the order of the blocks cannot be rearranged freely.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    setpagetitle_tag _jspx_th_wmsform_setPageTitle_0 = null;
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_0 = null;
    rightrailhideshow_tag _jspx_th_wmsform_rightRailHideShow_0 = null;
    buttonedit_tag _jspx_th_wmsform_buttonedit_0 = null;
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_1 = null;
    viewpropertycheckbox_tag _jspx_th_wmsform_viewPropertyCheckbox_0 = null;
    objvalue_tag _jspx_th_wmsform_objValue_0 = null;
    viewproperty_tag _jspx_th_wmsform_viewProperty_1 = null;
    final PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final java.lang.Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
      response.setContentType("text/html");
      // Arguments are: no error page URL, a session is joined or created, an 8192-character
      // buffer, and auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      // Whitespace output that precedes the first tag.
      out.write("\n\n\n\n\n\n\n\n");
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_0 = (SetTag) _jstl_set_value_var.get(SetTag.class);
      _jspx_th_c_set_0.setPageContext(_jspx_page_context);
      _jspx_th_c_set_0.setParent(null);
      // No value attribute is set, so the body text written below becomes the value of queryParam.
      _jspx_th_c_set_0.setVar("queryParam");
      int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        // Unless the tag includes its body directly, out is swapped for a BodyContent, so the body
        // goes into the variable instead of the response.
        if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_0.setBodyContent((BodyContent) out);
          _jspx_th_c_set_0.doInitBody();
        }
        do {
          out.write("\n\t\tappName=");
          // Example trace: the body becomes a newline and tab, then appName=<encoded
          // appName>&vhost=<encoded vhost>, then a newline. Any whitespace stripping is left to
          // the set tag.
          out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", String.class, _jspx_page_context, urlEncodeFunctionMapper, false));
          out.write("&vhost=");
          out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", String.class, _jspx_page_context, urlEncodeFunctionMapper, false));
          out.write('\n');
          int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
          // The body repeats only while the tag asks for EVAL_BODY_AGAIN.
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // Restores the writer pushed above; skipping this would leave all later page output
          // captured in the body buffer.
          out = _jspx_page_context.popBody();
        }
      }
      // SKIP_PAGE abandons the rest of the page, but the handler is still returned to the pool
      // first. The finally block then releases the page context.
      if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jstl_set_value_var.reuse(_jspx_th_c_set_0);
        return;
      }
      _jstl_set_value_var.reuse(_jspx_th_c_set_0);
      out.write('\n');
      //  wmsform:setPageTitle
      setpagetitle_tag _jspx_th_wmsform_setPageTitle_0_nested = new setpagetitle_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_setPageTitle_0_nested);
      _jspx_th_wmsform_setPageTitle_0_nested.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_setPageTitle_0 = _jspx_th_wmsform_setPageTitle_0_nested;
      // Most property tags below share the key appconfig.securityplayback. The options label is
      // the exception and uses appconfig.
      _jspx_th_wmsform_setPageTitle_0.setPage("appconfig.securityplayback");
      _jspx_th_wmsform_setPageTitle_0.setAppName((String) PageContextImpl.proprietaryEvaluate("${appName}", String.class, _jspx_page_context, null, false));
      _jspx_th_wmsform_setPageTitle_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_setPageTitle_0);
      out.write("\n\n<div class=\"col-md-8 main-content\">\n\t");
      //  wmsform:rightRailHideShow
      rightrailhideshow_tag _jspx_th_wmsform_rightRailHideShow_0_nested = new rightrailhideshow_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_rightRailHideShow_0_nested);
      _jspx_th_wmsform_rightRailHideShow_0_nested.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_rightRailHideShow_0 = _jspx_th_wmsform_rightRailHideShow_0_nested;
      _jspx_th_wmsform_rightRailHideShow_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_rightRailHideShow_0);
      out.write("\n\t<p>");
      //  wmsform:getLocaleString
      getlocalestring_tag _jspx_th_wmsform_getLocaleString_0_nested = new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_0_nested);
      _jspx_th_wmsform_getLocaleString_0_nested.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_getLocaleString_0 = _jspx_th_wmsform_getLocaleString_0_nested;
      _jspx_th_wmsform_getLocaleString_0.setPage("appconfig.securityplayback");
      _jspx_th_wmsform_getLocaleString_0.setObj("header");
      _jspx_th_wmsform_getLocaleString_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_0);
      out.write("</p>\n    <p>");
      //  wmsform:buttonedit
      buttonedit_tag _jspx_th_wmsform_buttonedit_0_nested = new buttonedit_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonedit_0_nested);
      _jspx_th_wmsform_buttonedit_0_nested.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_buttonedit_0 = _jspx_th_wmsform_buttonedit_0_nested;
      // Depends on queryParam from the c:set above. For example, with appType live this yields
      // javascript:loadAjaxMainContent('applications/live/securityplayback/edit.htm','<queryParam>').
      // If the c:set block moved below this line, the second argument would be empty.
      _jspx_th_wmsform_buttonedit_0.setOnClick((String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('applications/${appType}/securityplayback/edit.htm','${queryParam}')", String.class, _jspx_page_context, null, false));
      _jspx_th_wmsform_buttonedit_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonedit_0);
      out.write("</p>\n    \n\t");
      //  c:if
      IfTag _jspx_th_c_if_0 = (IfTag) _jstl_if_test.get(IfTag.class);
      _jspx_th_c_if_0.setPageContext(_jspx_page_context);
      _jspx_th_c_if_0.setParent(null);
      // Evaluates to true only when appType is live, liveedge or livehttporigin. The Boolean
      // result is unboxed for setTest.
      _jspx_th_c_if_0.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${appType =='live' or appType=='liveedge' or appType=='livehttporigin'}", Boolean.class, _jspx_page_context, null, false)).booleanValue());
      int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
      if (_jspx_eval_c_if_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t<label class=\"control-label\">");
          //  wmsform:getLocaleString
          getlocalestring_tag _jspx_th_wmsform_getLocaleString_1_nested = new getlocalestring_tag();
          AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_1_nested);
          _jspx_th_wmsform_getLocaleString_1_nested.setJspContext(_jspx_page_context);
          // Parents are set to the enclosing c:if handler so these tags can locate their enclosing
          // tag.
          _jspx_th_wmsform_getLocaleString_1_nested.setParent(_jspx_th_c_if_0);
          _jspx_th_wmsform_getLocaleString_1 = _jspx_th_wmsform_getLocaleString_1_nested;
          _jspx_th_wmsform_getLocaleString_1.setPage("appconfig");
          _jspx_th_wmsform_getLocaleString_1.setObj("options");
          _jspx_th_wmsform_getLocaleString_1.doTag();
          AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_1);
          out.write("</label>\n\t\t");
          //  wmsform:viewPropertyCheckbox
          viewpropertycheckbox_tag _jspx_th_wmsform_viewPropertyCheckbox_0_nested = new viewpropertycheckbox_tag();
          AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewPropertyCheckbox_0_nested);
          _jspx_th_wmsform_viewPropertyCheckbox_0_nested.setJspContext(_jspx_page_context);
          _jspx_th_wmsform_viewPropertyCheckbox_0_nested.setParent(_jspx_th_c_if_0);
          _jspx_th_wmsform_viewPropertyCheckbox_0 = _jspx_th_wmsform_viewPropertyCheckbox_0_nested;
          _jspx_th_wmsform_viewPropertyCheckbox_0.setPage("appconfig.securityplayback");
          _jspx_th_wmsform_viewPropertyCheckbox_0.setObj("requireSecureRTMPConnection");
          _jspx_th_wmsform_viewPropertyCheckbox_0.doTag();
          AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewPropertyCheckbox_0);
          out.write('\n');
          out.write('\t');
          // The conditional body runs once unless doAfterBody returns EVAL_BODY_AGAIN.
          int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // Same SKIP_PAGE handling as the c:set blocks: return the handler to the pool, then stop
      // rendering.
      if (_jspx_th_c_if_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jstl_if_test.reuse(_jspx_th_c_if_0);
        return;
      }
      _jstl_if_test.reuse(_jspx_th_c_if_0);
      out.write('\n');
      out.write('\t');
      //  wmsform:viewProperty
      viewproperty_tag _jspx_th_wmsform_viewProperty_0_nested = new viewproperty_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_0_nested);
      _jspx_th_wmsform_viewProperty_0_nested.setJspContext(_jspx_page_context);
      // This local is shared by both viewProperty uses, but each use assigns a freshly constructed
      // handler.
      _jspx_th_wmsform_viewProperty_1 = _jspx_th_wmsform_viewProperty_0_nested;
      _jspx_th_wmsform_viewProperty_1.setPage("appconfig.securityplayback");
      _jspx_th_wmsform_viewProperty_1.setObj("sharedSecret");
      // Not enabled is handed to the tag as its text for an empty value.
      _jspx_th_wmsform_viewProperty_1.setShowEmptyString("Not enabled");
      _jspx_th_wmsform_viewProperty_1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_1);
      out.write("\n   \t");
      //  c:set
      SetTag _jspx_th_c_set_1 = (SetTag) _jstl_set_value_var.get(SetTag.class);
      _jspx_th_c_set_1.setPageContext(_jspx_page_context);
      _jspx_th_c_set_1.setParent(null);
      // Captures ipPrefix from the output of the objValue tag in the body. While the body is
      // pushed, the page context's writer is the BodyContent, so that output lands in the variable
      // and not in the response.
      _jspx_th_c_set_1.setVar("ipPrefix");
      int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
      if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_1.setBodyContent((BodyContent) out);
          _jspx_th_c_set_1.doInitBody();
        }
        do {
          out.write("\n   \t\t");
          //  wmsform:objValue
          objvalue_tag _jspx_th_wmsform_objValue_0_nested = new objvalue_tag();
          AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_objValue_0_nested);
          _jspx_th_wmsform_objValue_0_nested.setJspContext(_jspx_page_context);
          // Parent is the c:set handler that is capturing this tag's output.
          _jspx_th_wmsform_objValue_0_nested.setParent(_jspx_th_c_set_1);
          _jspx_th_wmsform_objValue_0 = _jspx_th_wmsform_objValue_0_nested;
          _jspx_th_wmsform_objValue_0.setPage("appconfig.securityplayback");
          _jspx_th_wmsform_objValue_0.setObj("restrictedPlaybackIpPrefix");
          _jspx_th_wmsform_objValue_0.doTag();
          AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_objValue_0);
          out.write("\n   \t");
          int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // Must restore the response writer before the IP list is rendered. Otherwise the list
          // would be swallowed into the body buffer.
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jstl_set_value_var.reuse(_jspx_th_c_set_1);
        return;
      }
      _jstl_set_value_var.reuse(_jspx_th_c_set_1);
      out.write(" \n  \t");
      //  wmsform:viewProperty
      viewproperty_tag _jspx_th_wmsform_viewProperty_2_nested = new viewproperty_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_2_nested);
      _jspx_th_wmsform_viewProperty_2_nested.setJspContext(_jspx_page_context);
      _jspx_th_wmsform_viewProperty_1 = _jspx_th_wmsform_viewProperty_2_nested;
      _jspx_th_wmsform_viewProperty_1.setPage("appconfig.securityplayback");
      _jspx_th_wmsform_viewProperty_1.setObj("restrictedPlaybackIpList");
      _jspx_th_wmsform_viewProperty_1.setShowEmptyString("Not enabled");
      // Reads ipPrefix set just above; evaluating it before that block would give an empty prefix.
      _jspx_th_wmsform_viewProperty_1.setPrefix((String) PageContextImpl.proprietaryEvaluate("${ipPrefix}", String.class, _jspx_page_context, null, false));
      _jspx_th_wmsform_viewProperty_1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_1);
      out.write("\n\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // Includes the help page for the current locale
      JspRuntimeLibrary.include(request, response, (String) PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", String.class, _jspx_page_context, null, false), out, true);
      out.write("\n</div>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other throwable discards unflushed output and
      // is passed to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        // out may still point at a pushed BodyContent if a body was being captured when the
        // failure happened, so the original writer is restored first.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            out.clearBuffer();
          } catch (IOException e) {}
        }
        // The page context is null when getPageContext itself failed, and then there is nothing to
        // hand the error to.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns after SKIP_PAGE, so the page context is
      // always given back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
