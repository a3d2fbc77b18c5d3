/*
 * Renders a server-setup edit form as an HTML fragment. It writes a required-field note, then a
 * fieldset with hidden vhost and version inputs, save and cancel buttons above and below, and
 * editors for the name, description, licenseFile, defaultStreamPrefix, statsEnabled,
 * rtpDataPortSharing and rtpDataPortSharingPort properties. A dialog tag follows the fieldset.
 * _jspInit fills the instance fields once, and _jspService then writes static markup in a fixed
 * order, calling one private helper per tag, each of which can end the page early by returning
 * true. _jspDestroy releases the tag pool that the hidden-input helpers borrow from.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.serversetup;

import com.lanteza.util.TaglibUtils;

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

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsdialog.disablestats_tag;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonsave_tag;
import org.apache.jsp.tag.web.wmsform.editproperty_tag;
import org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag;
import org.apache.jsp.tag.web.wmsform.editpropertytextarea_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.springframework.web.servlet.tags.form.HiddenInputTag;

/**
 * One instance serves every request to this page. The three instance fields are written once in
 * _jspInit and only read afterwards, while all per-request state lives in locals and the
 * PageContext passed to each helper.
 */
public final class EditBasic_jsp extends HttpJspBase implements JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String). Both cancel buttons
   * pass this mapper when evaluating their onClick expression, so without it the
   * ${wmsutil:urlEncode(vhost)} call could not be resolved. It is static, so it is built once per
   * class load.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0 =
    ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", TaglibUtils.class, "urlEncode", new Class[] {String.class});

  /**
   * Shared JspFactory that hands out and takes back a PageContext for each request and supplies
   * the application context used in _jspInit.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the included page and tag files this page relies on, returned by getDependants so the
   * container can tell when any of them has changed.
   */
  private static List _jspx_dependants;

  static {
    // The initial capacity of 15 equals the number of paths added below, so the list never grows.
    _jspx_dependants = new ArrayList<String>(15);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonsave.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertytextarea.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/disablestats.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * Pool of Spring HiddenInputTag handlers, shared by both hidden-field helpers. Each helper takes
   * a handler with get and hands it back with reuse in a finally block, so a handler returns to
   * the pool even when the tag throws. The pool is created in _jspInit and released in
   * _jspDestroy.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fform_005fhidden_0026_005fpath_005fnobody;
  /**
   * Expression factory taken from the JSP application context of this servlet's ServletContext
   * during _jspInit.
   */
  private ExpressionFactory _el_expressionfactory;
  /**
   * Processor read from the ServletContext attribute keyed by the AnnotationProcessor class name.
   * Every simple-tag helper passes it to AnnotationHelper before and after running its tag.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Must run before the first _jspService call, because the helpers read the pool and the
   * annotation processor without checking them.
   */
  public void _jspInit() {
    _005fjspx_005ftagPool_005fform_005fhidden_0026_005fpath_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Releases the handlers still held by the hidden-input pool; no helper may run after this.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fform_005fhidden_0026_005fpath_005fnobody.release();
  }

  /**
   * Writes the whole fragment in document order. Static HTML is written directly, and each tag is
   * delegated to a helper. If a helper returns true, the method stops at once, and the finally
   * block still releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The arguments request no error-page URL (null), session participation (true), an
      // 8192-character output buffer, and auto-flush (true). Output stays in that buffer until it
      // fills, which is what lets the catch block below throw away a partly written page.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n<p><strong>*</strong> = Required field</p>\n\n<fieldset>\n\t");
      // Only the two hidden-input helpers can return true, which they do when their tag's doEndTag
      // answers SKIP_PAGE. Every other helper always returns false, but each result is checked the
      // same way.
      if (_jspx_meth_form_005fhidden_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_form_005fhidden_005f1(_jspx_page_context))
        return;
      // The warnings box starts hidden through display:none and carries its own close button. The
      // vhost and version hidden inputs written just above sit inside the same fieldset.
      out.write("\n    <div id=\"serversetup.generic.warnings\" class=\"alert alert-warning\" style=\"display:none\"><button type=\"button\" class=\"close\" data-dismiss=\"alert\">&times;</button></div>\n    <p>");
      if (_jspx_meth_wmsform_005fbuttonsave_005f0(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005fbuttoncancel_005f0(_jspx_page_context))
        return;
      out.write("</p>\n    ");
      if (_jspx_meth_wmsform_005feditproperty_005f0(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005feditpropertytextarea_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_005feditpropertytextarea_005f1(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_005feditproperty_005f1(_jspx_page_context))
        return;
      out.write("\n    <label class=\"control-label\">");
      // The localized text for the options key becomes the label placed over the two checkboxes
      // that follow.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</label>\n    ");
      if (_jspx_meth_wmsform_005feditpropertycheckbox_005f0(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005feditpropertycheckbox_005f1(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005feditproperty_005f2(_jspx_page_context))
        return;
      out.write("\n\n    <p>");
      if (_jspx_meth_wmsform_005fbuttonsave_005f1(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_005fbuttoncancel_005f1(_jspx_page_context))
        return;
      out.write("</p>\n</fieldset>\n\n");
      // The dialog is written after the closing fieldset, so it lies outside the form controls. It
      // is the last output of the page.
      if (_jspx_meth_wmsdialog_005fdisablestats_005f0(_jspx_page_context))
        return;
    } catch (Throwable t) {
      // A SkipPageException is dropped silently, because it only means a tag ended the page on
      // purpose. Any other Throwable is passed to the page context's exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // The buffer is cleared only when there is one (size not 0), so the error output does not
        // follow half a form. An IOException from clearBuffer, for example when the buffer was
        // already flushed, is swallowed so that the original Throwable still reaches
        // handlePageException.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on normal completion, on early return and after errors alike, so each PageContext
      // obtained above goes back to the factory exactly once.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes a hidden input bound to the vhost property through Spring's form:hidden tag. The
   * handler comes from the shared pool, so every attribute is set again on each call. The parent
   * is null because the tag is not nested in another classic tag handler on this page.
   */
  private boolean _jspx_meth_form_005fhidden_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    HiddenInputTag _jspx_th_form_005fhidden_005f0 = (HiddenInputTag) _005fjspx_005ftagPool_005fform_005fhidden_0026_005fpath_005fnobody.get(HiddenInputTag.class);
    _jspx_th_form_005fhidden_005f0.setPageContext(_jspx_page_context);
    _jspx_th_form_005fhidden_005f0.setParent(null);
    _jspx_th_form_005fhidden_005f0.setPath("vhost");
    // The counter of pushed bodies stays 0, because this tag has no body. The unwinding loop in
    // the catch block therefore pops nothing, and out is left as it was.
    int[] _jspx_push_body_count_form_005fhidden_005f0 = new int[] { 0 };
    try {
      _jspx_th_form_005fhidden_005f0.doStartTag();
      if (_jspx_th_form_005fhidden_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_005fhidden_005f0[0]-- > 0)
        out = _jspx_page_context.popBody();
      // Lets the handler deal with the Throwable through its TryCatchFinally hooks. If doCatch
      // rethrows, the exception travels up to _jspService's catch block.
      _jspx_th_form_005fhidden_005f0.doCatch(_jspx_exception);
    } finally {
      // doFinally runs before reuse so the handler can reset its own state before the next
      // borrower gets it.
      _jspx_th_form_005fhidden_005f0.doFinally();
      _005fjspx_005ftagPool_005fform_005fhidden_0026_005fpath_005fnobody.reuse(_jspx_th_form_005fhidden_005f0);
    }
    return false;
  }

  /**
   * Same steps as the vhost helper, but binds the hidden input to the version property. It also
   * returns true only if doEndTag answers SKIP_PAGE.
   */
  private boolean _jspx_meth_form_005fhidden_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    HiddenInputTag _jspx_th_form_005fhidden_005f1 = (HiddenInputTag) _005fjspx_005ftagPool_005fform_005fhidden_0026_005fpath_005fnobody.get(HiddenInputTag.class);
    _jspx_th_form_005fhidden_005f1.setPageContext(_jspx_page_context);
    _jspx_th_form_005fhidden_005f1.setParent(null);
    _jspx_th_form_005fhidden_005f1.setPath("version");
    int[] _jspx_push_body_count_form_005fhidden_005f1 = new int[] { 0 };
    try {
      _jspx_th_form_005fhidden_005f1.doStartTag();
      if (_jspx_th_form_005fhidden_005f1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_005fhidden_005f1[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_form_005fhidden_005f1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_005fhidden_005f1.doFinally();
      _005fjspx_005ftagPool_005fform_005fhidden_0026_005fpath_005fnobody.reuse(_jspx_th_form_005fhidden_005f1);
    }
    return false;
  }

  /**
   * Simple tags are not pooled: each call builds a fresh buttonsave_tag, runs postConstruct, sets
   * the context and attribute, calls doTag, then preDestroy. preDestroy is not inside a finally
   * block, so if doTag throws, it is skipped for that instance and the Throwable goes on to
   * _jspService.
   */
  private boolean _jspx_meth_wmsform_005fbuttonsave_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonsave
    buttonsave_tag _jspx_th_wmsform_005fbuttonsave_005f0 = new buttonsave_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonsave_005f0);
    _jspx_th_wmsform_005fbuttonsave_005f0.setJspContext(_jspx_page_context);
    // A fixed script string: the button posts the form by AJAX to server/serversetup/edit.htm with
    // an empty second argument. The second save button uses the identical string.
    _jspx_th_wmsform_005fbuttonsave_005f0.setOnClick("javascript:postAJAXForm('server/serversetup/edit.htm','')");
    _jspx_th_wmsform_005fbuttonsave_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonsave_005f0);
    return false;
  }

  /**
   * Builds the cancel button. Unlike the save button, its onClick is an EL expression resolved at
   * request time against the current page context.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    // ${wmsutil:urlEncode(vhost)} is looked up in the page context's scopes, passed through
    // TaglibUtils.urlEncode via _jspx_fnmap_0, and spliced into the script text. The cancel action
    // then reloads server/serversetup/view.htm for the same vhost rather than saving.
    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick((String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/serversetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * Renders the editor for the name property with the form-control class inside a col-md-6 sized
   * column, the widest field on this form.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editproperty
    editproperty_tag _jspx_th_wmsform_005feditproperty_005f0 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f0);
    _jspx_th_wmsform_005feditproperty_005f0.setJspContext(_jspx_page_context);
    // Every property tag on this page passes the same page key, serversetup, and differs only in
    // obj and the styling attributes.
    _jspx_th_wmsform_005feditproperty_005f0.setPage("serversetup");
    _jspx_th_wmsform_005feditproperty_005f0.setObj("name");
    _jspx_th_wmsform_005feditproperty_005f0.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f0.setCssSize("col-md-6");
    _jspx_th_wmsform_005feditproperty_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f0);
    return false;
  }

  /**
   * Renders a textarea for the description property. It is the only field given an autocapitalize
   * setting ("sentences").
   */
  private boolean _jspx_meth_wmsform_005feditpropertytextarea_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertytextarea
    editpropertytextarea_tag _jspx_th_wmsform_005feditpropertytextarea_005f0 = new editpropertytextarea_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertytextarea_005f0);
    _jspx_th_wmsform_005feditpropertytextarea_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditpropertytextarea_005f0.setPage("serversetup");
    _jspx_th_wmsform_005feditpropertytextarea_005f0.setObj("description");
    _jspx_th_wmsform_005feditpropertytextarea_005f0.setCssClass("form-control");
    _jspx_th_wmsform_005feditpropertytextarea_005f0.setAutocapitalize("sentences");
    _jspx_th_wmsform_005feditpropertytextarea_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertytextarea_005f0);
    return false;
  }

  /**
   * Renders a textarea for the licenseFile property with the form-control class and no other
   * options.
   */
  private boolean _jspx_meth_wmsform_005feditpropertytextarea_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertytextarea
    editpropertytextarea_tag _jspx_th_wmsform_005feditpropertytextarea_005f1 = new editpropertytextarea_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertytextarea_005f1);
    _jspx_th_wmsform_005feditpropertytextarea_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditpropertytextarea_005f1.setPage("serversetup");
    _jspx_th_wmsform_005feditpropertytextarea_005f1.setObj("licenseFile");
    _jspx_th_wmsform_005feditpropertytextarea_005f1.setCssClass("form-control");
    _jspx_th_wmsform_005feditpropertytextarea_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertytextarea_005f1);
    return false;
  }

  /**
   * Renders the defaultStreamPrefix editor in a narrow col-md-2 column. No cssClass is set here,
   * unlike the name field.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editproperty
    editproperty_tag _jspx_th_wmsform_005feditproperty_005f1 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f1);
    _jspx_th_wmsform_005feditproperty_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f1.setPage("serversetup");
    _jspx_th_wmsform_005feditproperty_005f1.setObj("defaultStreamPrefix");
    // Required is passed as the string "true", not a boolean. Of all the fields on this form, only
    // this one sets it, which ties it to the asterisk note written at the top of the page.
    _jspx_th_wmsform_005feditproperty_005f1.setRequired("true");
    _jspx_th_wmsform_005feditproperty_005f1.setCssSize("col-md-2");
    _jspx_th_wmsform_005feditproperty_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f1);
    return false;
  }

  /**
   * Writes only a localized string for the options key, placed by _jspService inside the label
   * element. It renders no input.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage("serversetup");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("options");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Renders the statsEnabled checkbox. On every change it calls the client-side disableStatsShow
   * function; the disablestats dialog for the same page key is rendered at the end of the page.
   */
  private boolean _jspx_meth_wmsform_005feditpropertycheckbox_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertycheckbox
    editpropertycheckbox_tag _jspx_th_wmsform_005feditpropertycheckbox_005f0 = new editpropertycheckbox_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertycheckbox_005f0);
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setPage("serversetup");
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setObj("statsEnabled");
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setOnChange("javascript:disableStatsShow()");
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertycheckbox_005f0);
    return false;
  }

  /**
   * Renders the rtpDataPortSharing checkbox with no change handler and no styling attributes.
   */
  private boolean _jspx_meth_wmsform_005feditpropertycheckbox_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertycheckbox
    editpropertycheckbox_tag _jspx_th_wmsform_005feditpropertycheckbox_005f1 = new editpropertycheckbox_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertycheckbox_005f1);
    _jspx_th_wmsform_005feditpropertycheckbox_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditpropertycheckbox_005f1.setPage("serversetup");
    _jspx_th_wmsform_005feditpropertycheckbox_005f1.setObj("rtpDataPortSharing");
    _jspx_th_wmsform_005feditpropertycheckbox_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertycheckbox_005f1);
    return false;
  }

  /**
   * Renders the rtpDataPortSharingPort editor in a col-md-2 column. It is written directly after
   * the rtpDataPortSharing checkbox in the output.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editproperty
    editproperty_tag _jspx_th_wmsform_005feditproperty_005f2 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f2);
    _jspx_th_wmsform_005feditproperty_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f2.setPage("serversetup");
    _jspx_th_wmsform_005feditproperty_005f2.setObj("rtpDataPortSharingPort");
    _jspx_th_wmsform_005feditproperty_005f2.setCssSize("col-md-2");
    _jspx_th_wmsform_005feditproperty_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f2);
    return false;
  }

  /**
   * Repeats the first save button below the fields, with the same edit.htm post, so the form can
   * be saved from either end.
   */
  private boolean _jspx_meth_wmsform_005fbuttonsave_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonsave
    buttonsave_tag _jspx_th_wmsform_005fbuttonsave_005f1 = new buttonsave_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonsave_005f1);
    _jspx_th_wmsform_005fbuttonsave_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonsave_005f1.setOnClick("javascript:postAJAXForm('server/serversetup/edit.htm','')");
    _jspx_th_wmsform_005fbuttonsave_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonsave_005f1);
    return false;
  }

  /**
   * Second cancel button. Its EL is evaluated again here, at this point in the page, with the same
   * function mapper.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f1 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f1);
    _jspx_th_wmsform_005fbuttoncancel_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f1.setOnClick((String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/serversetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
    _jspx_th_wmsform_005fbuttoncancel_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f1);
    return false;
  }

  /**
   * Renders the disablestats dialog for the serversetup page key after the fieldset. Like the
   * other simple-tag helpers, it always returns false.
   */
  private boolean _jspx_meth_wmsdialog_005fdisablestats_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsdialog:disablestats
    disablestats_tag _jspx_th_wmsdialog_005fdisablestats_005f0 = new disablestats_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_005fdisablestats_005f0);
    _jspx_th_wmsdialog_005fdisablestats_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsdialog_005fdisablestats_005f0.setPage("serversetup");
    _jspx_th_wmsdialog_005fdisablestats_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_005fdisablestats_005f0);
    return false;
  }
}
