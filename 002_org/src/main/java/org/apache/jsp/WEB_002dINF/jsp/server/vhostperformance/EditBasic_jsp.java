/*
 * Renders an HTML form fragment for editing a virtual host's performance settings. The fragment
 * holds a required-field note and a fieldset with two Spring hidden inputs bound to "vhost" and
 * "version", a hidden warnings alert, save/cancel button pairs above and below, seven auto-tune
 * property editors and two plain property editors. _jspService writes the static markup and calls
 * one private helper per tag in page order; whenever a helper returns true, the service method
 * returns at once. The hidden-input helpers borrow handlers from a pool built in _jspInit and
 * released in _jspDestroy, while every other helper builds a fresh tag object per call.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.vhostperformance;

import com.lanteza.util.TaglibUtils;

import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonsave_tag;
import org.apache.jsp.tag.web.wmsform.editproperty_tag;
import org.apache.jsp.tag.web.wmsform.editpropertyautotune_tag;

public final class EditBasic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL function "wmsutil:urlEncode" to TaglibUtils.urlEncode(String) so both cancel
   * buttons can evaluate ${wmsutil:urlEncode(vhost)} inside their onClick text; without this
   * mapping the expression could not be resolved. It is static because it does not depend on any
   * request.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0 =
          org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode",
                  TaglibUtils.class, "urlEncode", new Class[]{String.class});

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Lists the included page and the tag files this page relies on, as returned by getDependants;
   * the container uses it to know which files this page depends on.
   */
  private static java.util.List<String> _jspx_dependants;

  static {
    // The initial capacity of 11 matches the eleven paths added below, so adding a path only grows
    // the list beyond that size.
    _jspx_dependants = new java.util.ArrayList<String>(11);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonsave.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertyautotune.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
  }

  /**
   * Set once in _jspInit from the application's JSP context and kept for the servlet's lifetime.
   */
  private javax.el.ExpressionFactory _el_expressionfactory;

  /**
   * Read in _jspInit from the servlet context attribute keyed by the AnnotationProcessor class
   * name, then handed to AnnotationHelper.postConstruct and preDestroy around each simple tag
   * instance the helpers create.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Pool of Spring HiddenInputTag handlers shared by both hidden-input helpers: each call takes an
   * instance with get and hands it back with reuse in its finally block, so a handler is never
   * held across requests.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_form_hidden_0026_005finput_005fpath_005fnobody;

  /**
   * Must run before any request is served, because the helpers dereference the pool and the
   * annotation processor set here. The pool is built from the servlet config, the expression
   * factory from the servlet context's JSP application context.
   */
  public void _jspInit() {
    _jspx_th_form_hidden_0026_005finput_005fpath_005fnobody = org.apache.jasper.runtime.TagHandlerPool
            .getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory
            .getJspApplicationContext(getServletConfig().getServletContext())
            .getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(
            org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Releases every pooled hidden-input handler; after this the pool must not be used by
   * _jspService.
   */
  public void _jspDestroy() {
    _jspx_th_form_hidden_0026_005finput_005fpath_005fnobody.release();
  }

  /**
   * Builds the page context, streams the markup in page order through the helpers, and turns any
   * failure other than SkipPageException into a page exception. The context is released on every
   * path, including early returns.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request,
      final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException,
      javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

    try {
      // Set before the page context and writer exist, so the header is in place before any body
      // bytes are buffered.
      response.setContentType("text/html");
      // Arguments: no error page URL, a session is required, an 8192-character buffer and
      // autoflush on. The non-zero buffer is what lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
              null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the top-level writer so the catch block can restore it before clearing the buffer.
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n\n   \t\n<p><strong>*</strong> = Required field</p>\n<fieldset>\t   \n\t");
      // A true result means the tag's doEndTag returned SKIP_PAGE; returning here stops all
      // further output, and the finally block still releases the page context.
      if (_jspx_meth_form_hidden_0(_jspx_page_context)) {
        return;
      }
      out.write("\n\t");
      if (_jspx_meth_form_hidden_1(_jspx_page_context)) {
        return;
      }
      out.write("\n\t");
      // The warnings alert starts hidden via display:none and carries only a dismiss button; its
      // id is the hook for filling it in and showing it.
      out.write("<div id=\"vhostsetup.generic.warnings\" class=\"alert alert-warning\" style=\"display:none\"><button type=\"button\" class=\"close\" data-dismiss=\"alert\">&times;</button></div>\n");
      out.write("    <p>");
      // Top save/cancel pair; the same pair is rendered again after the property editors so both
      // ends of the form offer the actions.
      if (_jspx_meth_wmsform_buttonsave_0(_jspx_page_context)) {
        return;
      }
      out.write("\n    ");
      if (_jspx_meth_wmsform_buttoncancel_0(_jspx_page_context)) {
        return;
      }
      out.write("</p>\n");
      out.write("    ");
      // First of seven auto-tune editors, each rendered by its own helper with the same page key
      // and styling and differing only in the property name.
      if (_jspx_meth_wmsform_editpropertyautotune_0(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("    ");
      if (_jspx_meth_wmsform_editpropertyautotune_1(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_wmsform_editpropertyautotune_2(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_wmsform_editpropertyautotune_3(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_wmsform_editpropertyautotune_4(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_wmsform_editpropertyautotune_5(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_wmsform_editpropertyautotune_6(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("\t");
      // Two plain property editors follow the auto-tune block and use a narrower column class.
      if (_jspx_meth_wmsform_editproperty_0(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_wmsform_editproperty_1(_jspx_page_context)) {
        return;
      }
      out.write("\n");
      out.write("    <p>");
      if (_jspx_meth_wmsform_buttonsave_1(_jspx_page_context)) {
        return;
      }
      out.write("\n    ");
      if (_jspx_meth_wmsform_buttoncancel_1(_jspx_page_context)) {
        return;
      }
      out.write("</p>\n");
      // Closes the fieldset and emits an empty script element.
      out.write("</fieldset>\n\n<script>\n\n</script>");
    } catch (final Throwable t) {
      // SkipPageException is the normal way for a tag to end the page early, so it is swallowed
      // without clearing output or reporting an error.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)) {
        out = _jspx_out;
        // Clearing only when a buffer exists discards the half-written fragment so the error
        // handling does not append to it.
        if (out != null && out.getBufferSize() != 0) {
          try {
            // An IOException here is ignored so that the original throwable still reaches
            // handlePageException below.
            out.clearBuffer();
          } catch (final java.io.IOException ignored) {
          }
        }
        // The context is null only if getPageContext itself failed; in that case there is nothing
        // to report the error through.
        if (_jspx_page_context != null) {
          _jspx_page_context.handlePageException(t);
        }
      }
    } finally {
      // Runs on success, early return and failure alike, returning the page context to the
      // factory; a null context from a failed getPageContext is also passed here.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Renders the hidden input for path "vhost" with a pooled Spring HiddenInputTag and returns true
   * only when doEndTag asks to skip the rest of the page. Parent is null because the tag is not
   * nested inside another tag handler in this page.
   */
  private boolean _jspx_meth_form_hidden_0(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_005f0 = (org.springframework.web.servlet.tags.form.HiddenInputTag) this._jspx_th_form_hidden_0026_005finput_005fpath_005fnobody
            .get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_form_hidden_005f0.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_005f0.setParent(null);
    _jspx_th_form_hidden_005f0.setPath("vhost");
    // Counts body writers pushed for this tag so the catch block knows how many to pop before
    // handing the exception to doCatch.
    final int[] _jspx_push_body_count_form_hidden_005f0 = new int[]{0};
    try {
      _jspx_th_form_hidden_005f0.doStartTag();
      // Any other end-tag result lets rendering continue, so the method falls through and returns
      // false.
      if (_jspx_th_form_hidden_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (final Throwable _jspx_exception) {
      // Pops as many bodies as the counter records, restoring the page's writer before the tag
      // handles the exception; the post-decrement leaves the counter negative once done, which is
      // harmless because it is not read again.
      while (_jspx_push_body_count_form_hidden_005f0[0]-- > 0) {
        _jspx_page_context.popBody();
      }
      _jspx_th_form_hidden_005f0.doCatch(_jspx_exception);
    } finally {
      // doFinally and reuse run even after an exception, so the handler's state is reset and the
      // instance goes back to the pool for the next call.
      _jspx_th_form_hidden_005f0.doFinally();
      this._jspx_th_form_hidden_0026_005finput_005fpath_005fnobody
              .reuse(_jspx_th_form_hidden_005f0);
    }
    return false;
  }

  /**
   * Same pooled-handler sequence as the "vhost" helper, binding the hidden input to path "version"
   * so it is submitted with the form.
   */
  private boolean _jspx_meth_form_hidden_1(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_005f1 = (org.springframework.web.servlet.tags.form.HiddenInputTag) this._jspx_th_form_hidden_0026_005finput_005fpath_005fnobody
            .get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_form_hidden_005f1.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_005f1.setParent(null);
    _jspx_th_form_hidden_005f1.setPath("version");
    final int[] _jspx_push_body_count_form_hidden_005f1 = new int[]{0};
    try {
      _jspx_th_form_hidden_005f1.doStartTag();
      if (_jspx_th_form_hidden_005f1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (final Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_hidden_005f1[0]-- > 0) {
        _jspx_page_context.popBody();
      }
      _jspx_th_form_hidden_005f1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_005f1.doFinally();
      this._jspx_th_form_hidden_0026_005finput_005fpath_005fnobody
              .reuse(_jspx_th_form_hidden_005f1);
    }
    return false;
  }

  /**
   * Creates a new save-button tag for each call, runs post-construct processing, sets the JSP
   * context before any attribute, then renders it. The onClick is a fixed string posting the form
   * to server/vhostperformance/edit.htm. It always returns false; a SkipPageException thrown from
   * doTag propagates instead and is swallowed by _jspService.
   */
  private boolean _jspx_meth_wmsform_buttonsave_0(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonsave
    buttonsave_tag _jspx_th_wmsform_buttonsave_005f0 = new buttonsave_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonsave_005f0);
    _jspx_th_wmsform_buttonsave_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonsave_005f0.setOnClick("javascript:postAJAXForm('server/vhostperformance/edit.htm','')");
    _jspx_th_wmsform_buttonsave_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonsave_005f0);
    return false;
  }

  /**
   * Cancel button whose onClick is evaluated at request time: proprietaryEvaluate resolves the
   * vhost variable through the page context's scopes and passes it through urlEncode via the
   * static function map, producing a call that reloads server/vhostperformance/view.htm for that
   * host.
   */
  private boolean _jspx_meth_wmsform_buttoncancel_0(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    buttoncancel_tag _jspx_th_wmsform_buttoncancel_005f0 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_005f0);
    _jspx_th_wmsform_buttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttoncancel_005f0.setOnClick((java.lang.String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/vhostperformance/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", java.lang.String.class, (PageContext) _jspx_page_context, _jspx_fnmap_0, false));
    _jspx_th_wmsform_buttoncancel_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_005f0);
    return false;
  }

  /**
   * Auto-tune editor for netConnectionsProcessorCount. The tag receives the page key
   * "vhostPerformance", the property name, the input class "form-control" and the wrapper class
   * "col-md-3 field-radioinput". Like the other simple-tag helpers it returns false, so it never
   * stops the page through its return value.
   */
  private boolean _jspx_meth_wmsform_editpropertyautotune_0(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editpropertyautotune
    editpropertyautotune_tag _jspx_th_wmsform_editpropertyautotune_005f0 = new editpropertyautotune_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f0);
    _jspx_th_wmsform_editpropertyautotune_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertyautotune_005f0.setPage("vhostPerformance");
    _jspx_th_wmsform_editpropertyautotune_005f0.setObj("netConnectionsProcessorCount");
    _jspx_th_wmsform_editpropertyautotune_005f0.setCssClass("form-control");
    _jspx_th_wmsform_editpropertyautotune_005f0.setCssSize("col-md-3 field-radioinput");
    _jspx_th_wmsform_editpropertyautotune_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f0);
    return false;
  }

  /**
   * Same auto-tune editor setup, for the mediaCasterProcessorCount property.
   */
  private boolean _jspx_meth_wmsform_editpropertyautotune_1(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editpropertyautotune
    editpropertyautotune_tag _jspx_th_wmsform_editpropertyautotune_005f1 = new editpropertyautotune_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f1);
    _jspx_th_wmsform_editpropertyautotune_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertyautotune_005f1.setPage("vhostPerformance");
    _jspx_th_wmsform_editpropertyautotune_005f1.setObj("mediaCasterProcessorCount");
    _jspx_th_wmsform_editpropertyautotune_005f1.setCssClass("form-control");
    _jspx_th_wmsform_editpropertyautotune_005f1.setCssSize("col-md-3 field-radioinput");
    _jspx_th_wmsform_editpropertyautotune_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f1);
    return false;
  }

  /**
   * Same auto-tune editor setup, for the idleWorkerCount property.
   */
  private boolean _jspx_meth_wmsform_editpropertyautotune_2(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editpropertyautotune
    editpropertyautotune_tag _jspx_th_wmsform_editpropertyautotune_005f2 = new editpropertyautotune_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f2);
    _jspx_th_wmsform_editpropertyautotune_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertyautotune_005f2.setPage("vhostPerformance");
    _jspx_th_wmsform_editpropertyautotune_005f2.setObj("idleWorkerCount");
    _jspx_th_wmsform_editpropertyautotune_005f2.setCssClass("form-control");
    _jspx_th_wmsform_editpropertyautotune_005f2.setCssSize("col-md-3 field-radioinput");
    _jspx_th_wmsform_editpropertyautotune_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f2);
    return false;
  }

  /**
   * Same auto-tune editor setup, for the unicastIncomingProcessorCount property.
   */
  private boolean _jspx_meth_wmsform_editpropertyautotune_3(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editpropertyautotune
    editpropertyautotune_tag _jspx_th_wmsform_editpropertyautotune_005f3 = new editpropertyautotune_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f3);
    _jspx_th_wmsform_editpropertyautotune_005f3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertyautotune_005f3.setPage("vhostPerformance");
    _jspx_th_wmsform_editpropertyautotune_005f3.setObj("unicastIncomingProcessorCount");
    _jspx_th_wmsform_editpropertyautotune_005f3.setCssClass("form-control");
    _jspx_th_wmsform_editpropertyautotune_005f3.setCssSize("col-md-3 field-radioinput");
    _jspx_th_wmsform_editpropertyautotune_005f3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f3);
    return false;
  }

  /**
   * Same auto-tune editor setup, for the unicastOutgoingProcessorCount property.
   */
  private boolean _jspx_meth_wmsform_editpropertyautotune_4(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editpropertyautotune
    editpropertyautotune_tag _jspx_th_wmsform_editpropertyautotune_005f4 = new editpropertyautotune_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f4);
    _jspx_th_wmsform_editpropertyautotune_005f4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertyautotune_005f4.setPage("vhostPerformance");
    _jspx_th_wmsform_editpropertyautotune_005f4.setObj("unicastOutgoingProcessorCount");
    _jspx_th_wmsform_editpropertyautotune_005f4.setCssClass("form-control");
    _jspx_th_wmsform_editpropertyautotune_005f4.setCssSize("col-md-3 field-radioinput");
    _jspx_th_wmsform_editpropertyautotune_005f4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f4);
    return false;
  }

  /**
   * Same auto-tune editor setup, for the multicastIncomingProcessorCount property.
   */
  private boolean _jspx_meth_wmsform_editpropertyautotune_5(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editpropertyautotune
    editpropertyautotune_tag _jspx_th_wmsform_editpropertyautotune_005f5 = new editpropertyautotune_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f5);
    _jspx_th_wmsform_editpropertyautotune_005f5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertyautotune_005f5.setPage("vhostPerformance");
    _jspx_th_wmsform_editpropertyautotune_005f5.setObj("multicastIncomingProcessorCount");
    _jspx_th_wmsform_editpropertyautotune_005f5.setCssClass("form-control");
    _jspx_th_wmsform_editpropertyautotune_005f5.setCssSize("col-md-3 field-radioinput");
    _jspx_th_wmsform_editpropertyautotune_005f5.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f5);
    return false;
  }

  /**
   * Same auto-tune editor setup, for the multicastOutgoingProcessorCount property, the last of the
   * seven.
   */
  private boolean _jspx_meth_wmsform_editpropertyautotune_6(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editpropertyautotune
    editpropertyautotune_tag _jspx_th_wmsform_editpropertyautotune_005f6 = new editpropertyautotune_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f6);
    _jspx_th_wmsform_editpropertyautotune_005f6.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertyautotune_005f6.setPage("vhostPerformance");
    _jspx_th_wmsform_editpropertyautotune_005f6.setObj("multicastOutgoingProcessorCount");
    _jspx_th_wmsform_editpropertyautotune_005f6.setCssClass("form-control");
    _jspx_th_wmsform_editpropertyautotune_005f6.setCssSize("col-md-3 field-radioinput");
    _jspx_th_wmsform_editpropertyautotune_005f6.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertyautotune_005f6);
    return false;
  }

  /**
   * Plain property editor for clientIdleFrequency, using the editproperty tag instead of the
   * auto-tune variant. It has the same page key and input class but the narrower "col-md-2"
   * wrapper and no radio-input class.
   */
  private boolean _jspx_meth_wmsform_editproperty_0(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editproperty
    editproperty_tag _jspx_th_wmsform_editproperty_005f0 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_005f0);
    _jspx_th_wmsform_editproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editproperty_005f0.setPage("vhostPerformance");
    _jspx_th_wmsform_editproperty_005f0.setObj("clientIdleFrequency");
    _jspx_th_wmsform_editproperty_005f0.setCssClass("form-control");
    _jspx_th_wmsform_editproperty_005f0.setCssSize("col-md-2");
    _jspx_th_wmsform_editproperty_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_005f0);
    return false;
  }

  /**
   * Plain property editor for rtpIdleFrequency, configured exactly like the clientIdleFrequency
   * editor apart from the property name.
   */
  private boolean _jspx_meth_wmsform_editproperty_1(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editproperty
    editproperty_tag _jspx_th_wmsform_editproperty_005f1 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_005f1);
    _jspx_th_wmsform_editproperty_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editproperty_005f1.setPage("vhostPerformance");
    _jspx_th_wmsform_editproperty_005f1.setObj("rtpIdleFrequency");
    _jspx_th_wmsform_editproperty_005f1.setCssClass("form-control");
    _jspx_th_wmsform_editproperty_005f1.setCssSize("col-md-2");
    _jspx_th_wmsform_editproperty_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_005f1);
    return false;
  }

  /**
   * Bottom save button, identical to the top one; both post the form to the same edit URL.
   */
  private boolean _jspx_meth_wmsform_buttonsave_1(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonsave
    buttonsave_tag _jspx_th_wmsform_buttonsave_005f1 = new buttonsave_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonsave_005f1);
    _jspx_th_wmsform_buttonsave_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonsave_005f1.setOnClick("javascript:postAJAXForm('server/vhostperformance/edit.htm','')");
    _jspx_th_wmsform_buttonsave_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonsave_005f1);
    return false;
  }

  /**
   * Bottom cancel button, identical to the top one. Its onClick expression is evaluated again, so
   * both buttons reflect the vhost value visible at the moment each is rendered.
   */
  private boolean _jspx_meth_wmsform_buttoncancel_1(final PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    buttoncancel_tag _jspx_th_wmsform_buttoncancel_005f1 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_005f1);
    _jspx_th_wmsform_buttoncancel_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttoncancel_005f1.setOnClick((java.lang.String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/vhostperformance/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", java.lang.String.class, (PageContext) _jspx_page_context, _jspx_fnmap_0, false));
    _jspx_th_wmsform_buttoncancel_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_005f1);
    return false;
  }
}
