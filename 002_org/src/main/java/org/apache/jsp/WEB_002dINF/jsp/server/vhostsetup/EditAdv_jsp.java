/*
 * Renders an HTML fieldset for a virtual host's advanced settings. The fieldset holds two Spring
 * hidden inputs bound to the "vhost" and "advSection" paths, then the custom and advanced property
 * tables for page "vhostsetupAdv". The add-advanced dialog follows after the fieldset. _jspService
 * writes this markup in a fixed order and calls one helper per tag, stopping at once if any helper
 * returns true. Hidden-input handlers come from a pool built in _jspInit, while the other three
 * tags are created fresh on each call.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.vhostsetup;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.springframework.web.servlet.tags.form.HiddenInputTag;

public final class EditAdv_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all instances; it supplies each request's page context and the EL expression factory
   * used in _jspInit.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory
      .getDefaultFactory();

  /**
   * Page and tag files this page depends on, returned by getDependants and filled once in the
   * static block; the initial capacity of 20 equals the 20 entries added.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(20);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmstable/editcustom.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonsave.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/addadvanced.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertydropdown.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmstable/editadvanced.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertytruefalse.tag");
  }

  /**
   * Pool of HiddenInputTag handlers shared by both hidden-input helpers; it exists only after
   * _jspInit and is released in _jspDestroy, so requests must fall between those two calls.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_form_hidden_path_nobody;

  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet context attribute, so it is null when that attribute is absent; it is
   * handed to postConstruct and preDestroy around each of the three tags created per call.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    _jspx_tagPool_form_hidden_path_nobody = org.apache.jasper.runtime.TagHandlerPool
        .getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
    _jspx_tagPool_form_hidden_path_nobody.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {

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
      // Arguments mean no error page URL, a session is required, an 8192-character buffer is used,
      // and the buffer flushes automatically when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
          null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n\n");
      out.write("<fieldset>\n\t");
      // A true result means a tag asked to skip the rest of the page, so nothing more is written;
      // the finally block still releases the page context.
      if (_jspx_meth_form_hidden_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');

 	if (_jspx_meth_form_hidden_1(_jspx_page_context))
        return;
      out.write("\t\n\t\n    ");

	if (_jspx_meth_wmstable_editcustom_0(_jspx_page_context))
        return;
      out.write("\n    ");

	if (_jspx_meth_wmstable_editadvanced_0(_jspx_page_context))
        return;
      out.write("\n\n</fieldset>\n");

if (_jspx_meth_wmsdialog_addadvanced_0(_jspx_page_context))
        return;
	
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other throwable first clears unflushed output
      // so the error handler does not follow half-written HTML. Text already auto-flushed past the
      // 8192-character buffer cannot be cleared.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {
          }
        }
        // Null here means getPageContext itself failed, so there is no context through which to
        // report the error.
        if (_jspx_page_context != null)
          _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns after a skip, so the page context is
      // always given back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Emits the hidden input for path "vhost" and returns true only when doEndTag answers SKIP_PAGE.
   */
  private boolean _jspx_meth_form_hidden_0(PageContext _jspx_page_context)
      throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    HiddenInputTag _jspx_th_form_hidden_0 = (HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody
        .get(HiddenInputTag.class);
    _jspx_th_form_hidden_0.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_0.setParent(null);
    _jspx_th_form_hidden_0.setPath("vhost");
    // Counts pushed bodies to unwind on error; the tag has no body, so it stays 0 and the popBody
    // loop below does nothing.
    int _jspx_eval_form_hidden_0 = 0;
    try {
      _jspx_th_form_hidden_0.doStartTag();
      if (_jspx_th_form_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (Throwable _jspx_exception) {
      while (_jspx_eval_form_hidden_0-- > 0)
        out = _jspx_page_context.popBody();
      // The tag's doCatch decides whether the exception is rethrown to _jspService or handled by
      // the tag.
      _jspx_th_form_hidden_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_0.doFinally();
      // Returns the handler to the pool after doFinally; the local reference must not be used
      // after this point.
      _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_0);
    }
    return false;
  }

  /**
   * Same steps as the "vhost" helper, for the "advSection" path and sharing the same pool.
   */
  private boolean _jspx_meth_form_hidden_1(PageContext _jspx_page_context)
      throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    HiddenInputTag _jspx_th_form_hidden_1 = (HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody
        .get(HiddenInputTag.class);
    _jspx_th_form_hidden_1.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_1.setParent(null);
    _jspx_th_form_hidden_1.setPath("advSection");
    int _jspx_eval_form_hidden_1 = 0;
    try {
      _jspx_th_form_hidden_1.doStartTag();
      if (_jspx_th_form_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (Throwable _jspx_exception) {
      while (_jspx_eval_form_hidden_1-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_form_hidden_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_1.doFinally();
      _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_1);
    }
    return false;
  }

  private boolean _jspx_meth_wmstable_editcustom_0(PageContext _jspx_page_context)
      throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmstable:editcustom
    org.apache.jsp.tag.web.wmstable.editcustom_tag _jspx_th_wmstable_editcustom_0 = new org.apache.jsp.tag.web.wmstable.editcustom_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_editcustom_0);
    _jspx_th_wmstable_editcustom_0.setJspContext(_jspx_page_context);
    // The page, appType and appSection values here match those given to the editadvanced tag
    // below, so both tables work on the same page and section.
    _jspx_th_wmstable_editcustom_0.setPage("vhostsetupAdv");
    _jspx_th_wmstable_editcustom_0.setAppType("vhost");
    _jspx_th_wmstable_editcustom_0.setAppSection("main");
    _jspx_th_wmstable_editcustom_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_editcustom_0);
    // Always false, so this tag never stops the page; an exception from doTag skips preDestroy and
    // reaches the catch in _jspService.
    return false;
  }

  private boolean _jspx_meth_wmstable_editadvanced_0(PageContext _jspx_page_context)
      throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmstable:editadvanced
    org.apache.jsp.tag.web.wmstable.editadvanced_tag _jspx_th_wmstable_editadvanced_0 = new org.apache.jsp.tag.web.wmstable.editadvanced_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_editadvanced_0);
    _jspx_th_wmstable_editadvanced_0.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_editadvanced_0.setPage("vhostsetupAdv");
    _jspx_th_wmstable_editadvanced_0.setAppType("vhost");
    _jspx_th_wmstable_editadvanced_0.setAppSection("main");
    _jspx_th_wmstable_editadvanced_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_editadvanced_0);
    return false;
  }

  private boolean _jspx_meth_wmsdialog_addadvanced_0(PageContext _jspx_page_context)
      throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsdialog:addadvanced
    org.apache.jsp.tag.web.wmsdialog.addadvanced_tag _jspx_th_wmsdialog_addadvanced_0 = new org.apache.jsp.tag.web.wmsdialog.addadvanced_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_addadvanced_0);
    _jspx_th_wmsdialog_addadvanced_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsdialog_addadvanced_0.setPage("vhostsetupAdv");
    _jspx_th_wmsdialog_addadvanced_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_addadvanced_0);
    // Always false; this is the last tag written, and _jspService adds only two newlines after it.
    return false;
  }
}
