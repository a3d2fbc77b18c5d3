/*
 * Renders the application detail page as HTML: a header with the escaped application name and page
 * title, success messages, action buttons, a tab strip, and either a read-only or an editable body
 * chosen by the mode attribute, followed by a script that shows the last selected tab. _jspService
 * writes the markup in order and hands each tag to a private helper; every helper returns true
 * when its tag asks to skip the rest of the page, and _jspService then returns at once. Classic
 * tag handlers are borrowed from the pools built in _jspInit and handed back after use, while
 * simple tags are created fresh for each call. Values placed inside inline JavaScript string
 * literals pass through escapeJsString, and the HTML header and query strings use the escapeHtml
 * and urlEncode EL functions.
 */
package org.apache.jsp.WEB_002dINF.jsp.applications.common.main;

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
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsform.applicationbuttons_tag;
import org.apache.jsp.tag.web.wmsform.errors_tag;
import org.apache.jsp.tag.web.wmsform.objvalue_tag;
import org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag;
import org.apache.jsp.tag.web.wmsform.setwarnings_tag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.ImportTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.springframework.security.taglibs.authz.JspAuthorizeTag;
import org.springframework.web.servlet.tags.form.FormTag;
import org.springframework.web.servlet.tags.form.HiddenInputTag;

/**
 * Servlet for the page; JspSourceDependent lets the container ask which included page and tag
 * files this page relies on, through getDependants.
 */
public final class index_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Binds the EL name wmsutil:urlEncode to TaglibUtils.urlEncode(String); it is passed only to
   * evaluations that call that function, while evaluations that call no function pass null instead
   * of a mapper.
   */
  private static final ProtectedFunctionMapper _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", TaglibUtils.class, "urlEncode", new Class[] {String.class});
  /**
   * Binds wmsutil:escapeHtml to TaglibUtils.escapeHtml(String); the header uses it so the
   * application name is escaped before it is placed inside the happ element.
   */
  private static final ProtectedFunctionMapper _jspx_fnmap_1 = ProtectedFunctionMapper.getMapForFunction("wmsutil:escapeHtml", TaglibUtils.class, "escapeHtml", new Class[] {String.class});

  /**
   * Shared by all requests: supplies a PageContext per request, takes it back in the finally block
   * of _jspService, and provides the application's EL ExpressionFactory in _jspInit.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Paths of the included page and of the tag files this page uses, filled once when the class
   * loads and returned unchanged by getDependants.
   */
  private static List _jspx_dependants;

  static {
    // Capacity 18 matches the number of paths added below, so the list never grows.
    _jspx_dependants = new ArrayList(18);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/jsp/applications/common/main/../../MainAppView.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/applicationbuttons.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttontest.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncopy.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonrestart.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttondelete.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/copyapplication.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/restartapplication.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/deleteapplication.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/setwarnings.tag");
  }

  /**
   * One pool per tag type and attribute combination; each pool stays null until _jspInit runs, so
   * _jspInit must come before any request reaches _jspService. The handlers inside are reused
   * across requests.
   */
  private TagHandlerPool _setVar_var_nobody;
  private TagHandlerPool _jspx_tagPool_c_forEach_var_items_nobody;
  private TagHandlerPool _jspx_tagPool_sec_authorize_access;
  private TagHandlerPool _jspx_tagPool_c_choose;
  private TagHandlerPool _jspx_tagPool_c_when_test;
  private TagHandlerPool _jspx_tagPool_c_import_url;
  private TagHandlerPool _jspx_tagPool_c_otherwise;
  private TagHandlerPool _jspx_tagPool_form_form_method_id_commandName;
  private TagHandlerPool _jspx_tagPool_form_hidden_path;
  private TagHandlerPool _jspx_tagPool_c_if_test;

  /**
   * Set in _jspInit; no method shown here reads it.
   */
  private ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet-context attribute in _jspInit and passed to AnnotationHelper around every
   * simple-tag call, so that each fresh handler gets its postConstruct and preDestroy calls.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Gives the container the same list object each time, so it can check those files for changes.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  private static String escapeJsString(String s) {
    if (s == null)
      return "";
    // The input length is only the starting capacity; each escaped character adds five extra
    // characters and the builder grows as needed.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Escaping the slash and the angle brackets stops a value from closing the script element,
      // because the HTML parser reads the page before JavaScript sees the string; the separator
      // characters at 0x2028 and 0x2029 can end a line in older JavaScript engines.
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/' || c < 0x20 || c == 0x2028 || c == 0x2029)
        sb.append(String.format("\\u%04x", (int) c));
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Runs once before the first request. Each getTagHandlerPool call creates a separate pool, which
   * keeps the handlers of different tag types and attribute sets apart.
   */
  public void _jspInit() {
    _setVar_var_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_forEach_var_items_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_sec_authorize_access = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_import_url = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_form_form_method_id_commandName = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_form_hidden_path = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_if_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // Reads the processor that the servlet context publishes under the class name; every
    // simple-tag helper below passes this value on to AnnotationHelper.
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Runs once when the servlet is taken out of service; releasing each pool releases the handlers
   * it holds, so no request may still be running.
   */
  public void _jspDestroy() {
    _setVar_var_nobody.release();
    _jspx_tagPool_c_forEach_var_items_nobody.release();
    _jspx_tagPool_sec_authorize_access.release();
    _jspx_tagPool_c_choose.release();
    _jspx_tagPool_c_when_test.release();
    _jspx_tagPool_c_import_url.release();
    _jspx_tagPool_c_otherwise.release();
    _jspx_tagPool_form_form_method_id_commandName.release();
    _jspx_tagPool_form_hidden_path.release();
    _jspx_tagPool_c_if_test.release();
  }

  /**
   * Handles one request by writing the page top to bottom. Each helper call may end the response
   * early, and the finally block still gives the PageContext back to the factory on those early
   * returns.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

    PageContext pageContext = null;
    PageContext _jspx_page_context = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      response.setContentType("text/html");
      // Arguments are: no error page URL, take part in the session, an 8192-byte output buffer,
      // and automatic flushing when the buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
              null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      // _jspx_out keeps the top-level writer so that the catch block can clear its buffer even if
      // a nested helper changed out.
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      // Stores the URL-encoded appName=... text in the page variable queryParam before any visible
      // markup is written; a true result means a tag asked to skip the rest of the page.
      if (_jspx_meth_setVar_queryParam_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n<div>\n\t<div id=\"generic.warnings\" class=\"alert alert-warning\" style=\"display:none\"></div>\n\t");
      // Writes one green alert per entry of formData.genericMessages, inside the outer div and
      // above the header row.
      if (_jspx_meth_c_forEach_0(_jspx_page_context))
        return;
      out.write("\n\t<div class=\"row\">\n\t\t<div class=\"col-md-5\">\n\t\t\t<happ>");
      // The application name is HTML-escaped by the escapeHtml EL function before it is written;
      // the page name on the next call is written exactly as evaluated.
      out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(appName)}", String.class, _jspx_page_context, _jspx_fnmap_1, false));
      out.write(' ');
      out.write((String) PageContextImpl.proprietaryEvaluate("${pagename}", String.class, _jspx_page_context, null, false));
      out.write("</happ><br>\n\t\t\t<small class=\"text-muted\">");
      // Writes the value chosen by the objvalue tag's page and obj attributes into the muted small
      // element under the title.
      if (_jspx_meth_w_objvalue_0(_jspx_page_context))
        return;
      out.write("</small><br>\n\t\t</div>\n\t\t");
      // The button bar is given the value of the page attribute, which is a different attribute
      // from pagename above.
      if (_jspx_meth_w_applicationbuttons_0(_jspx_page_context))
        return;
      // The tab links call showBasicTab, showAdvTab and showModTab, which are defined in the
      // script written later in this response; that works because they run only when a link is
      // clicked, after the whole page has loaded. There is no Status tab in this strip, so
      // showStatusTab is reached only through lastTab.
      out.write("\n\t</div>\n\t<div class=\"row col-md-12\">\n\t\t<p id=\"pageText\"></p>\n\t</div>\n\n    <div id='applicationsTabs'class=\"row\">\n\t\t<div class=\"col-md-12\">\n\t\t\t<ul class=\"nav nav-tabs\" >\n\t\t\t\t<li id=\"AppBasic\" >\n\t\t\t\t\t<a href=\"javascript:showBasicTab()\">Setup</a>\n\t\t\t\t</li>\n\t\t\t\t<li id=\"AppAdvanced\" >\n\t\t\t\t\t<a href=\"javascript:showAdvTab()\">Properties</a>\n\t\t\t\t</li>\n\t\t\t\t<li id=\"AppModules\" >\n\t\t\t\t\t<a href=\"javascript:showModTab()\">Modules</a>\n\t\t\t\t</li>\n\t\t\t</ul>\n\t\t</div>\n\t</div>\n\t<div id=\"applicationsNoTabs\" class=\"notabs\">\n\t\t<hr>\n\t</div>\n\t");
      // The two authorize checks use expressions that negate each other, so exactly one of them
      // writes its small script: users with the advUser role lose the plain rule and keep the
      // tabs, while all other users lose the tabs.
      if (_jspx_meth_sec_authorize_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_sec_authorize_1(_jspx_page_context))
        return;
      out.write("\n\t<div class=\"row\" id=\"tabContent\">\n        <div class=\"col-md-12\">        \n            <div class=\"row\">\n            \t");
      // Writes the view markup when mode is view and the edit markup in every other case; each tab
      // body starts hidden and the script below shows one of them.
      if (_jspx_meth_c_choose_0(_jspx_page_context))
        return;
      out.write("\n            </div>\n\t\t</div>\n    </div>\n   \t");
      // The warnings tag runs after all tab content, so anything it writes follows the forms that
      // the warnings belong to.
      if (_jspx_meth_w_setwarnings_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      out.write('\t');
      // Outside the script block the reload check writes its own script element; the matching
      // check inside the ready handler writes only the bare call.
      if (_jspx_meth_c_if_0(_jspx_page_context))
        return;
      out.write("\n</div>\n\n<script>\n$(document).ready(function() {\n\t");
      // Its output goes straight into the ready handler's body, so the body must be valid
      // JavaScript on its own.
      if (_jspx_meth_c_if_1(_jspx_page_context))
        return;
      // lastTab is a global; when no earlier script has defined it, the ready handler starts from
      // Basic.
      out.write("\n\tif(typeof(lastTab) === 'undefined') {\n\t\tlastTab=\"Basic\";\n\t}\n\t\t\n\tif(\"");
      // mode is escaped before it goes between the double quotes. Example: mode edit is written
      // unchanged and the edit-mode branch runs, while a null mode is written as an empty string
      // and the view branch runs.
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${mode}", String.class, _jspx_page_context, null, false)));
      // In edit mode the ready handler hides the view containers and shows the edit ones;
      // otherwise it does the reverse. It then opens the tab named by lastTab, and any value other
      // than Status, Advanced or Modules falls back to Basic.
      out.write("\"==\"edit\")\n\t{\n\t\t$('#ViewMode').hide();\t\n\t\t$('#ViewModeButtons').hide();\t\n\t\t$('#AppButtons').hide();\n\t\t$('#EditMode').show();\t\t\t\t\n\t\t$('#EditModeButtons').show();\t\t\t\t\n\t}\n\telse \n\t{\n\t\t$('#ViewMode').show();\t\t\n\t\t$('#ViewModeButtons').show();\t\t\n\t\t$('#AppButtons').show();\n\t\t$('#EditMode').hide();\t\t\n\t\t$('#EditModeButtons').hide();\t\t\n\t}\n\tif(lastTab==\"Status\")\n\t{\n\t\tshowStatusTab();\n\t}\n\telse if(lastTab==\"Advanced\")\n\t{\n\t\tshowAdvTab();\n\t}\n\telse if(lastTab==\"Modules\")\n\t{\n\t\tshowModTab();\n\t}\n\telse {\n\t\tshowBasicTab();\t\t\n\t}\n});\n\nfunction showBasicTab() {\n\tif(\"");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${mode}", String.class, _jspx_page_context, null, false)));
      // In edit mode, switching to a tab other than the current one records the new lastTab and
      // reloads the application with its name, type and section, then returns without toggling any
      // divs; the reloaded page then opens that tab from lastTab.
      out.write("\"==\"edit\" && lastTab!='Basic')\n\t{\n\t\tlastTab='Basic';\n\t\tloadApplicationWithCollapse('");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appName}", String.class, _jspx_page_context, null, false)));
      out.write("','");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appType}", String.class, _jspx_page_context, null, false)));
      out.write("','");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appSection}", String.class, _jspx_page_context, null, false)));
      // When the page is not in edit mode, or the tab is already current, showBasicTab saves the
      // choice in the lastTab cookie, shows both Basic containers, hides the Status, Advanced and
      // Modules containers, and moves the active class to the Basic item.
      out.write("');\n\t\treturn;\n\t}\n\tlastTab='Basic';\n\tcreateCookie(\"lastTab\",lastTab);\n\t$('#TabBasic').show();\n\t$('#TabEditBasic').show();\n\n\t$('#TabStatus').hide();\n\t$('#TabEditStatus').hide();\n\t$('#HelpStatus').hide();\n\t\n\t$('#TabAdv').hide();\n\t$('#TabEditAdv').hide();\n\t\n\t$('#TabMod').hide();\n\t$('#TabEditMod').hide();\n\t\n\t$('#AppBasic').addClass('active');\n\t$('#AppStatus').removeClass();\n\t$('#AppAdvanced').removeClass();\n\t$('#AppModules').removeClass();\n}\n\nfunction showStatusTab() {\n\tif(\"");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${mode}", String.class, _jspx_page_context, null, false)));
      out.write("\"==\"edit\" && lastTab!='Status')\n\t{\n\t\tlastTab='Status';\n\t\tloadApplicationWithCollapse('");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appName}", String.class, _jspx_page_context, null, false)));
      out.write("','");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appType}", String.class, _jspx_page_context, null, false)));
      out.write("','");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appSection}", String.class, _jspx_page_context, null, false)));
      // The Status tab also fetches its content by AJAX from the monitoring URL; the query string
      // is built from vhost and appName, which are URL-encoded here rather than escaped for
      // JavaScript.
      out.write("');\n\t\treturn;\n\t}\n\tlastTab='Status';\n\tcreateCookie(\"lastTab\",lastTab);\n\n\t$('#TabBasic').hide();\n\t$('#TabEditBasic').hide();\n\t\n\t$('#TabStatus').show();\n\t$('#TabEditStatus').show();\n\t$('#HelpStatus').show();\n\n\t$('#TabAdv').hide();\n\t$('#TabEditAdv').hide();\n\t\n\t$('#TabMod').hide();\n\t$('#TabEditMod').hide();\n\n\t$('#AppBasic').removeClass();\n\t$('#AppStatus').addClass('active');\n\t$('#AppAdvanced').removeClass();\n\t$('#AppModules').removeClass();\n\t\n\tloadAjaxContent(\"#TabStatus\", \"application/monitoring/monitor.htm\",'vhost=");
      out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", String.class, _jspx_page_context, _jspx_fnmap_0, false));
      out.write("&appName=");
      out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", String.class, _jspx_page_context, _jspx_fnmap_0, false));
      // The Advanced and Modules functions follow the same pattern as Basic: an edit-mode reload
      // on a tab change, then cookie, show and hide calls, and a move of the active class.
      out.write("');\n}\n\nfunction showAdvTab() {\n\tif(\"");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${mode}", String.class, _jspx_page_context, null, false)));
      out.write("\"==\"edit\" && lastTab!='Advanced')\n\t{\n\t\tlastTab='Advanced';\n\t\tloadApplicationWithCollapse('");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appName}", String.class, _jspx_page_context, null, false)));
      out.write("','");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appType}", String.class, _jspx_page_context, null, false)));
      out.write("','");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appSection}", String.class, _jspx_page_context, null, false)));
      out.write("');\n\t\treturn;\n\t}\n\tlastTab='Advanced';\n\tcreateCookie(\"lastTab\",lastTab);\n\n\t$('#TabBasic').hide();\n\t$('#TabEditBasic').hide();\n\t\n\t$('#TabStatus').hide();\n\t$('#TabEditStatus').hide();\n\t$('#HelpStatus').hide();\n\n\t$('#TabAdv').show();\n\t$('#TabEditAdv').show();\n\n\t$('#TabMod').hide();\n\t$('#TabEditMod').hide();\n\n\t$('#AppBasic').removeClass();\n\t$('#AppStatus').removeClass();\n\t$('#AppAdvanced').addClass('active');\t\n\t$('#AppModules').removeClass();\n}\n\nfunction showModTab() {\n\tif(\"");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${mode}", String.class, _jspx_page_context, null, false)));
      out.write("\"==\"edit\" && lastTab!='Modules')\n\t{\n\t\tlastTab='Modules';\n\t\tloadApplicationWithCollapse('");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appName}", String.class, _jspx_page_context, null, false)));
      out.write("','");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appType}", String.class, _jspx_page_context, null, false)));
      out.write("','");
      out.write(escapeJsString((String) PageContextImpl.proprietaryEvaluate("${appSection}", String.class, _jspx_page_context, null, false)));
      // The closing script turns on Bootstrap tooltips for every element marked with data-toggle
      // tooltip once the page is ready.
      out.write("');\n\t\treturn;\n\t}\n\tlastTab='Modules';\n\tcreateCookie(\"lastTab\",lastTab);\n\n\t$('#TabBasic').hide();\n\t$('#TabEditBasic').hide();\n\t\n\t$('#TabStatus').hide();\n\t$('#TabEditStatus').hide();\n\t$('#HelpStatus').hide();\n\n\t$('#TabAdv').hide();\n\t$('#TabEditAdv').hide();\n\n\t$('#TabMod').show();\n\t$('#TabEditMod').show();\n\n\t$('#AppBasic').removeClass();\n\t$('#AppStatus').removeClass();\n\t$('#AppAdvanced').removeClass();\n\t$('#AppModules').addClass('active');\n}\n\n</script>\n<script type=\"text/javascript\">\n    $(function () {\n        $(\"[data-toggle='tooltip']\").tooltip();\n    });\n\n\n</script>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException means a tag chose to stop the page, so its output is kept and nothing
      // more is done; any other Throwable goes to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing the unflushed buffer keeps partial page markup out of the error output; output
        // already flushed by an include with flush=true cannot be taken back. A failure to clear
        // is ignored so that the original error is still handled.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns from the helper calls, so each PageContext
      // obtained from the factory is released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Sets the page variable queryParam to the text produced by its body: appName= followed by the
   * URL-encoded application name, with the surrounding line breaks. Returns true only when
   * doEndTag asks to skip the page.
   */
  private boolean _jspx_meth_setVar_queryParam_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_setVar_0 = (SetTag) _setVar_var_nobody.get(SetTag.class);
    _jspx_th_c_setVar_0.setPageContext(_jspx_page_context);
    _jspx_th_c_setVar_0.setParent(null);
    _jspx_th_c_setVar_0.setVar("queryParam");
    int _jspx_eval_c_setVar_0 = _jspx_th_c_setVar_0.doStartTag();
    // SKIP_BODY means the body is not evaluated at all; any result other than SKIP_BODY or
    // EVAL_BODY_INCLUDE asks for buffering, so a BodyContent is pushed and the body text is
    // captured for the tag instead of reaching the page.
    if (_jspx_eval_c_setVar_0 != Tag.SKIP_BODY) {
      if (_jspx_eval_c_setVar_0 != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_setVar_0.setBodyContent((BodyContent) out);
        _jspx_th_c_setVar_0.doInitBody();
      }
      // The loop repeats the body only while doAfterBody returns EVAL_BODY_AGAIN.
      do {
        out.write("\n\tappName=");
        out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", String.class, _jspx_page_context, _jspx_fnmap_0, false));
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_setVar_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // Popping restores the page writer that was in use before pushBody; if it were left out, all
      // later output of this request would go into the tag's buffer.
      if (_jspx_eval_c_setVar_0 != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // On both normal exits the handler goes back to its pool before the method returns.
    if (_jspx_th_c_setVar_0.doEndTag() == Tag.SKIP_PAGE)  {
      _setVar_var_nobody.reuse(_jspx_th_c_setVar_0);
      return true;
    }
    _setVar_var_nobody.reuse(_jspx_th_c_setVar_0);
    return false;
  }

  /**
   * Loops over formData.genericMessages with each item exposed as msg, writing one success alert
   * per item; an empty collection writes nothing. Returns true only when doEndTag asks to skip the
   * page.
   */
  private boolean _jspx_meth_c_forEach_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    ForEachTag _jspx_th_c_forEach_0 = (ForEachTag) _jspx_tagPool_c_forEach_var_items_nobody.get(ForEachTag.class);
    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_0.setParent(null);
    _jspx_th_c_forEach_0.setVar("msg");
    _jspx_th_c_forEach_0.setItems(PageContextImpl.proprietaryEvaluate("${formData.genericMessages}", Object.class, _jspx_page_context, null, false));
    // A one-element array counts how many body writers were pushed while this tag ran, so the
    // catch block can pop exactly that many; nothing in this body pushes one, so it stays at 0.
    int[] _jspx_push_body_count_c_forEach_0 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
      if (_jspx_eval_c_forEach_0 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t<div class=\"row\">\n\t\t\t<div class=\"col-md-12\">\n\t\t\t\t<div class=\"alert alert-success\">\n\t\t\t\t\t");
          // Each message is written exactly as evaluated, without the escapeHtml function used for
          // the header.
          out.write((String) PageContextImpl.proprietaryEvaluate("${msg}", String.class, _jspx_page_context, null, false));
          out.write("\n\t\t\t\t</div> \n\t\t\t</div>\n\t\t</div>\n\t");
          int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_forEach_0.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_c_forEach_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_forEach_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_forEach_0.doFinally();
      _jspx_tagPool_c_forEach_var_items_nobody.reuse(_jspx_th_c_forEach_0);
    }
    return false;
  }

  /**
   * Simple tag with the fixed attributes page=appConfig and obj=uiAppType, built new for each call
   * and wrapped in postConstruct and preDestroy. It always returns false, because a simple tag
   * ends the page by throwing SkipPageException, which reaches the catch in _jspService.
   */
  private boolean _jspx_meth_w_objvalue_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:objvalue
    objvalue_tag _jspx_th_w_objvalue_0 = new objvalue_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_w_objvalue_0);
    _jspx_th_w_objvalue_0.setJspContext(_jspx_page_context);
    _jspx_th_w_objvalue_0.setPage("appConfig");
    _jspx_th_w_objvalue_0.setObj("uiAppType");
    _jspx_th_w_objvalue_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_w_objvalue_0);
    return false;
  }

  /**
   * Simple tag that renders the application button bar; its page attribute is evaluated per
   * request from ${page}, so a missing attribute gives an empty string.
   */
  private boolean _jspx_meth_w_applicationbuttons_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:applicationbuttons
    applicationbuttons_tag _jspx_th_w_applicationbuttons_0 = new applicationbuttons_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_w_applicationbuttons_0);
    _jspx_th_w_applicationbuttons_0.setJspContext(_jspx_page_context);
    _jspx_th_w_applicationbuttons_0.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, _jspx_page_context, null, false));
    _jspx_th_w_applicationbuttons_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_w_applicationbuttons_0);
    return false;
  }

  /**
   * Writes a script that hides the plain-rule container when the current user has the advUser
   * role. The body is static and written at most once, so there is no repeat loop.
   */
  private boolean _jspx_meth_sec_authorize_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  sec:authorize
    JspAuthorizeTag _jspx_th_sec_authorize_0 = (JspAuthorizeTag) _jspx_tagPool_sec_authorize_access.get(JspAuthorizeTag.class);
    _jspx_th_sec_authorize_0.setPageContext(_jspx_page_context);
    _jspx_th_sec_authorize_0.setParent(null);
    _jspx_th_sec_authorize_0.setAccess("hasAnyRole('advUser')");
    int _jspx_eval_sec_authorize_0 = _jspx_th_sec_authorize_0.doStartTag();
    if (_jspx_eval_sec_authorize_0 != Tag.SKIP_BODY) {
      out.write("\n\t\t<script>\n\t\t\t$('#applicationsNoTabs').hide();\n\t\t</script>\n\t");
    }
    if (_jspx_th_sec_authorize_0.doEndTag() == Tag.SKIP_PAGE)  {
      _jspx_tagPool_sec_authorize_access.reuse(_jspx_th_sec_authorize_0);
      return true;
    }
    _jspx_tagPool_sec_authorize_access.reuse(_jspx_th_sec_authorize_0);
    return false;
  }

  /**
   * Writes a script that hides the tab strip when the user lacks the advUser role; because this
   * check is the negation of the one above, the two scripts never both appear in one response.
   */
  private boolean _jspx_meth_sec_authorize_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  sec:authorize
    JspAuthorizeTag _jspx_th_sec_authorize_1 = (JspAuthorizeTag) _jspx_tagPool_sec_authorize_access.get(JspAuthorizeTag.class);
    _jspx_th_sec_authorize_1.setPageContext(_jspx_page_context);
    _jspx_th_sec_authorize_1.setParent(null);
    _jspx_th_sec_authorize_1.setAccess("!hasAnyRole('advUser')");
    int _jspx_eval_sec_authorize_1 = _jspx_th_sec_authorize_1.doStartTag();
    if (_jspx_eval_sec_authorize_1 != Tag.SKIP_BODY) {
      out.write("\n\t\t<script>\n\t\t\t$('#applicationsTabs').hide();\n\t\t</script>\n\t");
    }
    if (_jspx_th_sec_authorize_1.doEndTag() == Tag.SKIP_PAGE)  {
      _jspx_tagPool_sec_authorize_access.reuse(_jspx_th_sec_authorize_1);
      return true;
    }
    _jspx_tagPool_sec_authorize_access.reuse(_jspx_th_sec_authorize_1);
    return false;
  }

  /**
   * Runs the when child and then the otherwise child. The choose handler lets only the first child
   * whose condition holds write its body, so exactly one of the view markup or the edit markup
   * appears. A true result from either child is returned at once, without returning this handler
   * to its pool.
   */
  private boolean _jspx_meth_c_choose_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    //  c:choose
    ChooseTag _jspx_th_c_choose_0 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
    _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_0.setParent(null);
    int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
    if (_jspx_eval_c_choose_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t            \t");
        if (_jspx_meth_c_when_0((JspTag) _jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t                 ");
        if (_jspx_meth_c_otherwise_0((JspTag) _jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n                ");
        int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_0.doEndTag() == Tag.SKIP_PAGE)  {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
    return false;
  }

  /**
   * Condition ${mode=='view'}: only the exact string view selects this branch, while null, an
   * empty value or edit fall through to the otherwise branch. The branch writes the three view
   * containers with their contents.
   */
  private boolean _jspx_meth_c_when_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    //  c:when
    WhenTag _jspx_th_c_when_0 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
    _jspx_th_c_when_0.setPageContext(_jspx_page_context);
    _jspx_th_c_when_0.setParent((Tag) _jspx_th_c_choose_0);
    _jspx_th_c_when_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${mode=='view'}", Boolean.class, _jspx_page_context, null, false));
    int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
    if (_jspx_eval_c_when_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t                <div id=\"ViewMode\">\n\t\t                    <div  id=\"TabBasic\" style=\"display:none\">\n\t\t                        ");
        // The include is resolved against this page's own path and, with flush set to true, first
        // writes out everything buffered so far, which commits the response.
        JspRuntimeLibrary.include(request, response, "ViewBasic.jsp", out, true);
        out.write("\n\t\t                    </div>\n\t\t                    <div id=\"TabAdv\" style=\"display:none\">\n\t\t                        ");
        JspRuntimeLibrary.include(request, response, "ViewAdv.jsp", out, true);
        out.write("\n\t\t                    </div>\n\t\t                    <div id=\"TabMod\" style=\"display:none\">\n\t\t\t                    ");
        // The Modules view is brought in through the import tag instead of an include; the import
        // handler is parented to this when handler.
        if (_jspx_meth_c_import_0((JspTag) _jspx_th_c_when_0, _jspx_page_context))
          return true;
        out.write("\n\t\t                    </div>\n\t\t                 </div>\n\t                 ");
        int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_0.doEndTag() == Tag.SKIP_PAGE)  {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
    return false;
  }

  /**
   * Imports ViewMod.jsp, a relative URL resolved against this page's path. The tag has no body, so
   * the value returned by doStartTag is not needed; the catch and finally logic matches the loop
   * tag above.
   */
  private boolean _jspx_meth_c_import_0(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:import
    ImportTag _jspx_th_c_import_0 = (ImportTag) _jspx_tagPool_c_import_url.get(ImportTag.class);
    _jspx_th_c_import_0.setPageContext(_jspx_page_context);
    _jspx_th_c_import_0.setParent((Tag) _jspx_th_c_when_0);
    _jspx_th_c_import_0.setUrl("ViewMod.jsp");
    int[] _jspx_push_body_count_c_import_0 = new int[] { 0 };
    try {
      _jspx_th_c_import_0.doStartTag();
      if (_jspx_th_c_import_0.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_c_import_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_import_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_import_0.doFinally();
      _jspx_tagPool_c_import_url.reuse(_jspx_th_c_import_0);
    }
    return false;
  }

  /**
   * Edit-mode markup: the Basic form with its help column, the Status include, and the Advanced
   * and Modules forms, each inside its own hidden container.
   */
  private boolean _jspx_meth_c_otherwise_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_0.setParent((Tag) _jspx_th_c_choose_0);
    int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
    if (_jspx_eval_c_otherwise_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t                 <div id=\"EditMode\">\n\t\t                    <div  id=\"TabEditBasic\" style=\"display:none\">\n\t\t                        <div class=\"col-md-8 main-content\">\n\t\t                            ");
        if (_jspx_meth_form_form_0((JspTag) _jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("\n\t\t                         </div>\n\t\t                         <div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n\t\t                            ");
        // The help page name is built from the form's locale; for example a currentLocale of en
        // gives HelpBasic_en.jsp, so each supported locale needs a matching page next to this one.
        JspRuntimeLibrary.include(request, response, (String) PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", String.class, _jspx_page_context, null, false), out, true);
        out.write("\n\t\t                        </div>\n\t\t                    </div>\n\t\t                    <div id=\"TabEditStatus\" style=\"display:none\">\n\t\t                        ");
        JspRuntimeLibrary.include(request, response, "EditStatus.jsp", out, true);
        out.write("\n\t\t                    </div>\n\t\t                    <div id=\"TabEditAdv\" style=\"display:none\">\n\t\t                        <div class=\"col-md-12\">\n\t\t                            ");
        if (_jspx_meth_form_form_1((JspTag) _jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("\n\t\t                        </div>\n\t\t                    </div>\n\t\t                    <div id=\"TabEditMod\" style=\"display:none\">\n\t\t                        <div class=\"col-md-12\">\n\t\t                            ");
        if (_jspx_meth_form_form_2((JspTag) _jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("\n\t\t                        </div>\n\t\t                    </div>\n\t\t                </div>\n\t                ");
        int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_0.doEndTag() == Tag.SKIP_PAGE)  {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
    return false;
  }

  /**
   * Spring form posting the model attribute formData with element id defaultForm. Its body writes
   * the error block, the right-rail toggle, the EditBasic fields and the hidden ignoreWarnings
   * field, in that order.
   */
  private boolean _jspx_meth_form_form_0(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    //  form:form
    FormTag _jspx_th_form_form_0 = (FormTag) _jspx_tagPool_form_form_method_id_commandName.get(FormTag.class);
    _jspx_th_form_form_0.setPageContext(_jspx_page_context);
    _jspx_th_form_form_0.setParent((Tag) _jspx_th_c_otherwise_0);
    _jspx_th_form_form_0.setMethod("post");
    _jspx_th_form_form_0.setCommandName("formData");
    _jspx_th_form_form_0.setId("defaultForm");
    // The push count array is handed to each nested helper together with the form handler, so a
    // writer pushed by a child can be popped if the form body throws.
    int[] _jspx_push_body_count_form_form_0 = new int[] { 0 };
    try {
      int _jspx_eval_form_form_0 = _jspx_th_form_form_0.doStartTag();
      if (_jspx_eval_form_form_0 != Tag.SKIP_BODY) {
        do {
          out.write(" \n\t\t                                ");
          if (_jspx_meth_w_errors_0((JspTag) _jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
            return true;
          out.write("\n\t\t                                ");
          if (_jspx_meth_w_rightrailhideshow_0((JspTag) _jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
            return true;
          out.write("\n\t\t                                ");
          // Uses the request and response taken from the page context above; the include flushes
          // the output first, as the other includes do.
          JspRuntimeLibrary.include(request, response, "EditBasic.jsp", out, true);
          out.write("\n\t\t                                ");
          if (_jspx_meth_form_hidden_0((JspTag) _jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
            return true;
          out.write("\t\n\t\t                            ");
          int evalDoAfterBody = _jspx_th_form_form_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_form_form_0.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_form_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_form_form_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_form_0.doFinally();
      _jspx_tagPool_form_form_method_id_commandName.reuse(_jspx_th_form_form_0);
    }
    return false;
  }

  /**
   * Error block for the errorMessage path of the enclosing form's object, styled as a red alert;
   * the enclosing form handler is its parent. As with every simple tag here, a page skip shows up
   * as an exception, so the method returns false.
   */
  private boolean _jspx_meth_w_errors_0(JspTag _jspx_th_form_form_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:errors
    errors_tag _jspx_th_w_errors_0 = new errors_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_w_errors_0);
    _jspx_th_w_errors_0.setJspContext(_jspx_page_context);
    _jspx_th_w_errors_0.setParent(_jspx_th_form_form_0);
    _jspx_th_w_errors_0.setPath("errorMessage");
    _jspx_th_w_errors_0.setCssClass("alert alert-danger");
    _jspx_th_w_errors_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_w_errors_0);
    return false;
  }

  /**
   * Simple tag with no attributes placed inside the Basic form; only its parent, the form handler,
   * is set.
   */
  private boolean _jspx_meth_w_rightrailhideshow_0(JspTag _jspx_th_form_form_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:rightrailhideshow
    rightrailhideshow_tag _jspx_th_w_rightrailhideshow_0 = new rightrailhideshow_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_w_rightrailhideshow_0);
    _jspx_th_w_rightrailhideshow_0.setJspContext(_jspx_page_context);
    _jspx_th_w_rightrailhideshow_0.setParent(_jspx_th_form_form_0);
    _jspx_th_w_rightrailhideshow_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_w_rightrailhideshow_0);
    return false;
  }

  /**
   * Hidden input bound to the ignoreWarnings property of the enclosing form's object. Each of the
   * three forms writes its own copy, so whichever form is posted carries its own value.
   */
  private boolean _jspx_meth_form_hidden_0(JspTag _jspx_th_form_form_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    HiddenInputTag _jspx_th_form_hidden_0 = (HiddenInputTag) _jspx_tagPool_form_hidden_path.get(HiddenInputTag.class);
    _jspx_th_form_hidden_0.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_0.setParent((Tag) _jspx_th_form_form_0);
    _jspx_th_form_hidden_0.setPath("ignoreWarnings");
    int[] _jspx_push_body_count_form_hidden_0 = new int[] { 0 };
    try {
      _jspx_th_form_hidden_0.doStartTag();
      if (_jspx_th_form_hidden_0.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_hidden_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_form_hidden_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_0.doFinally();
      _jspx_tagPool_form_hidden_path.reuse(_jspx_th_form_hidden_0);
    }
    return false;
  }

  /**
   * Same layout as the Basic form, but bound to formDataAdv with id defaultFormAdv, and it
   * includes the EditAdv fields with no right-rail toggle.
   */
  private boolean _jspx_meth_form_form_1(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    //  form:form
    FormTag _jspx_th_form_form_1 = (FormTag) _jspx_tagPool_form_form_method_id_commandName.get(FormTag.class);
    _jspx_th_form_form_1.setPageContext(_jspx_page_context);
    _jspx_th_form_form_1.setParent((Tag) _jspx_th_c_otherwise_0);
    _jspx_th_form_form_1.setMethod("post");
    _jspx_th_form_form_1.setCommandName("formDataAdv");
    _jspx_th_form_form_1.setId("defaultFormAdv");
    int[] _jspx_push_body_count_form_form_1 = new int[] { 0 };
    try {
      int _jspx_eval_form_form_1 = _jspx_th_form_form_1.doStartTag();
      if (_jspx_eval_form_form_1 != Tag.SKIP_BODY) {
        do {
          out.write(" \n\t\t                                ");
          if (_jspx_meth_w_errors_1((JspTag) _jspx_th_form_form_1, _jspx_page_context, _jspx_push_body_count_form_form_1))
            return true;
          out.write("\n\t\t                                ");
          JspRuntimeLibrary.include(request, response, "EditAdv.jsp", out, true);
          out.write("\n\t\t                                ");
          if (_jspx_meth_form_hidden_1((JspTag) _jspx_th_form_form_1, _jspx_page_context, _jspx_push_body_count_form_form_1))
            return true;
          out.write("\t\n\t\t                            ");
          int evalDoAfterBody = _jspx_th_form_form_1.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_form_form_1.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_form_1[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_form_form_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_form_1.doFinally();
      _jspx_tagPool_form_form_method_id_commandName.reuse(_jspx_th_form_form_1);
    }
    return false;
  }

  /**
   * Error block for the Advanced form, with the same path and CSS class as the Basic one.
   */
  private boolean _jspx_meth_w_errors_1(JspTag _jspx_th_form_form_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_1)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:errors
    errors_tag _jspx_th_w_errors_1 = new errors_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_w_errors_1);
    _jspx_th_w_errors_1.setJspContext(_jspx_page_context);
    _jspx_th_w_errors_1.setParent(_jspx_th_form_form_1);
    _jspx_th_w_errors_1.setPath("errorMessage");
    _jspx_th_w_errors_1.setCssClass("alert alert-danger");
    _jspx_th_w_errors_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_w_errors_1);
    return false;
  }

  /**
   * ignoreWarnings hidden field of the Advanced form.
   */
  private boolean _jspx_meth_form_hidden_1(JspTag _jspx_th_form_form_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_1)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    HiddenInputTag _jspx_th_form_hidden_1 = (HiddenInputTag) _jspx_tagPool_form_hidden_path.get(HiddenInputTag.class);
    _jspx_th_form_hidden_1.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_1.setParent((Tag) _jspx_th_form_form_1);
    _jspx_th_form_hidden_1.setPath("ignoreWarnings");
    int[] _jspx_push_body_count_form_hidden_1 = new int[] { 0 };
    try {
      _jspx_th_form_hidden_1.doStartTag();
      if (_jspx_th_form_hidden_1.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_hidden_1[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_form_hidden_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_1.doFinally();
      _jspx_tagPool_form_hidden_path.reuse(_jspx_th_form_hidden_1);
    }
    return false;
  }

  /**
   * Form for the Modules tab, bound to formDataMod with id defaultFormMod. It reads no request or
   * response because its fields come from the import tag rather than an include.
   */
  private boolean _jspx_meth_form_form_2(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  form:form
    FormTag _jspx_th_form_form_2 = (FormTag) _jspx_tagPool_form_form_method_id_commandName.get(FormTag.class);
    _jspx_th_form_form_2.setPageContext(_jspx_page_context);
    _jspx_th_form_form_2.setParent((Tag) _jspx_th_c_otherwise_0);
    _jspx_th_form_form_2.setMethod("post");
    _jspx_th_form_form_2.setCommandName("formDataMod");
    _jspx_th_form_form_2.setId("defaultFormMod");
    int[] _jspx_push_body_count_form_form_2 = new int[] { 0 };
    try {
      int _jspx_eval_form_form_2 = _jspx_th_form_form_2.doStartTag();
      if (_jspx_eval_form_form_2 != Tag.SKIP_BODY) {
        do {
          out.write(" \n\t\t                                ");
          if (_jspx_meth_w_errors_2((JspTag) _jspx_th_form_form_2, _jspx_page_context, _jspx_push_body_count_form_form_2))
            return true;
          out.write("\n\t\t                                ");
          if (_jspx_meth_c_import_1((JspTag) _jspx_th_form_form_2, _jspx_page_context, _jspx_push_body_count_form_form_2))
            return true;
          out.write("\n\t\t                                ");
          if (_jspx_meth_form_hidden_2((JspTag) _jspx_th_form_form_2, _jspx_page_context, _jspx_push_body_count_form_form_2))
            return true;
          out.write("\t\n\t\t                            ");
          int evalDoAfterBody = _jspx_th_form_form_2.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_form_form_2.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_form_2[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_form_form_2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_form_2.doFinally();
      _jspx_tagPool_form_form_method_id_commandName.reuse(_jspx_th_form_form_2);
    }
    return false;
  }

  /**
   * Error block for the Modules form, with the same path and CSS class as the other forms.
   */
  private boolean _jspx_meth_w_errors_2(JspTag _jspx_th_form_form_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_2)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:errors
    errors_tag _jspx_th_w_errors_2 = new errors_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_w_errors_2);
    _jspx_th_w_errors_2.setJspContext(_jspx_page_context);
    _jspx_th_w_errors_2.setParent(_jspx_th_form_form_2);
    _jspx_th_w_errors_2.setPath("errorMessage");
    _jspx_th_w_errors_2.setCssClass("alert alert-danger");
    _jspx_th_w_errors_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_w_errors_2);
    return false;
  }

  /**
   * Imports EditMod.jsp inside the Modules form, relative to this page's path; the import
   * handler's parent is the form handler.
   */
  private boolean _jspx_meth_c_import_1(JspTag _jspx_th_form_form_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_2)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:import
    ImportTag _jspx_th_c_import_1 = (ImportTag) _jspx_tagPool_c_import_url.get(ImportTag.class);
    _jspx_th_c_import_1.setPageContext(_jspx_page_context);
    _jspx_th_c_import_1.setParent((Tag) _jspx_th_form_form_2);
    _jspx_th_c_import_1.setUrl("EditMod.jsp");
    int[] _jspx_push_body_count_c_import_1 = new int[] { 0 };
    try {
      _jspx_th_c_import_1.doStartTag();
      if (_jspx_th_c_import_1.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_c_import_1[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_import_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_import_1.doFinally();
      _jspx_tagPool_c_import_url.reuse(_jspx_th_c_import_1);
    }
    return false;
  }

  /**
   * ignoreWarnings hidden field of the Modules form.
   */
  private boolean _jspx_meth_form_hidden_2(JspTag _jspx_th_form_form_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_2)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    HiddenInputTag _jspx_th_form_hidden_2 = (HiddenInputTag) _jspx_tagPool_form_hidden_path.get(HiddenInputTag.class);
    _jspx_th_form_hidden_2.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_2.setParent((Tag) _jspx_th_form_form_2);
    _jspx_th_form_hidden_2.setPath("ignoreWarnings");
    int[] _jspx_push_body_count_form_hidden_2 = new int[] { 0 };
    try {
      _jspx_th_form_hidden_2.doStartTag();
      if (_jspx_th_form_hidden_2.doEndTag() == Tag.SKIP_PAGE)  {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_hidden_2[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_form_hidden_2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_2.doFinally();
      _jspx_tagPool_form_hidden_path.reuse(_jspx_th_form_hidden_2);
    }
    return false;
  }

  /**
   * Simple tag with no attributes, called once after the tab content; like the other simple tags
   * it returns false.
   */
  private boolean _jspx_meth_w_setwarnings_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:setwarnings
    setwarnings_tag _jspx_th_w_setwarnings_0 = new setwarnings_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_w_setwarnings_0);
    _jspx_th_w_setwarnings_0.setJspContext(_jspx_page_context);
    _jspx_th_w_setwarnings_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_w_setwarnings_0);
    return false;
  }

  /**
   * When ${reloadApplications} is true, writes a script element that calls
   * loadCurrentApplications; EL turns a missing attribute into false, so nothing is written then.
   */
  private boolean _jspx_meth_c_if_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    IfTag _jspx_th_c_if_0 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
    _jspx_th_c_if_0.setPageContext(_jspx_page_context);
    _jspx_th_c_if_0.setParent(null);
    _jspx_th_c_if_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${reloadApplications}", Boolean.class, _jspx_page_context, null, false));
    int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
    if (_jspx_eval_c_if_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t<script>\n\t\t\tloadCurrentApplications();\n\t\t</script>\n\t");
        int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_0.doEndTag() == Tag.SKIP_PAGE)  {
      _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
      return true;
    }
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
    return false;
  }

  /**
   * Written inside the ready handler: when its test attribute is true, it adds a bare
   * loadCurrentApplications call before the lastTab logic runs.
   */
  private boolean _jspx_meth_c_if_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    IfTag _jspx_th_c_if_1 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
    _jspx_th_c_if_1.setPageContext(_jspx_page_context);
    _jspx_th_c_if_1.setParent(null);
    _jspx_th_c_if_1.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${reloadApplciations}", Boolean.class, _jspx_page_context, null, false));
    int _jspx_eval_c_if_1 = _jspx_th_c_if_1.doStartTag();
    if (_jspx_eval_c_if_1 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\tloadCurrentApplications();\n\t");
        int evalDoAfterBody = _jspx_th_c_if_1.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_1.doEndTag() == Tag.SKIP_PAGE)  {
      _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
      return true;
    }
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
    return false;
  }
}
