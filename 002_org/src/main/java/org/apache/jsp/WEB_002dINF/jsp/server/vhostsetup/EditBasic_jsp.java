/*
 * Renders the HTML form fragment for editing a virtual host's basic settings. The markup includes
 * two hidden fields, a hidden warnings box, save and cancel buttons above and below the fields,
 * and editors for the name, description, config directory, two limit checkbox-and-number pairs and
 * a host-port table. _jspService writes the static markup and calls one private helper per tag, in
 * page order, passing each the same page context. A helper returns true only when its tag asks to
 * skip the rest of the page, and _jspService then returns at once. _jspInit must run before any
 * request, because the helpers rely on the handler pool and annotation processor it sets up.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.vhostsetup;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.ProtectedFunctionMapper;

public final class EditBasic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to a static urlEncode(String) method. Both cancel
   * buttons pass this mapper when they evaluate their onClick expression, so the vhost value is
   * run through that method before it lands in the query string.
   */
  private static ProtectedFunctionMapper urlEncodeFunctionMapper;
  static {
      urlEncodeFunctionMapper = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});
  }

  /**
   * Supplies the page context at the start of each request and takes it back in the finally block
   * of _jspService.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Lists the included page and the tag files this page depends on, exposed through getDependants
   * so the container can check them for changes.
   */
  private static java.util.List _jspx_dependants;

  static {
    // The capacity of 22 matches the number of entries added below, so the list never grows.
    _jspx_dependants = new java.util.ArrayList(22);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonsave.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertytextarea.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckboxtextbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmstable/edithostports.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/hostport.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertydropdown.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
  }

  /**
   * Pool of Spring HiddenInputTag handlers shared by both hidden-field helpers. Each call borrows
   * a handler and hands it back in its finally block, so a handler is never held across requests.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_form_hidden_path;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet-context attribute, so it is null when no processor was registered there.
   * It is handed to AnnotationHelper around the life of every tag-file handler this page creates.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Sets up the fields the helpers read; the pool created here is the one _jspDestroy later
   * releases.
   */
  public void _jspInit() {
    _jspx_tagPool_form_hidden_path = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Frees the pooled hidden-input handlers once the page is taken out of service.
   */
  public void _jspDestroy() {
    _jspx_tagPool_form_hidden_path.release();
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
      // The arguments ask for a session, an 8192-character output buffer and automatic flushing,
      // so output beyond the buffer size is sent as it is written rather than failing.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

// edit basic properties of vhost


      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n<p><strong>*</strong> = Required field</p>\n\n<fieldset>\n\t");
      // A true result means the hidden tag's doEndTag returned SKIP_PAGE; returning here drops all
      // remaining markup, and the finally block still releases the page context.
      if (_jspx_meth_form_hidden_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      if (_jspx_meth_form_hidden_1(_jspx_page_context))
        return;
      // The warnings box starts with display:none and holds only a close button, so it shows
      // nothing until its content and visibility are changed outside this page.
      out.write("\n    <div id=\"vhostsetup.generic.warnings\" class=\"alert alert-warning\" style=\"display:none\"><button type=\"button\" class=\"close\" data-dismiss=\"alert\">&times;</button></div>\n    <p>");
      // The buttons, editors and table use tag-file handlers whose helpers always return false, so
      // these checks can stop the page only through a SkipPageException thrown from inside a tag.
      if (_jspx_meth_wmsform_buttonsave_0(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_buttoncancel_0(_jspx_page_context))
        return;
      out.write("</p>\n    ");
      if (_jspx_meth_wmsform_viewproperty_2(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_editpropertytextarea_0(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_editproperty_0(_jspx_page_context))
        return;
      out.write("\n \t");
      if (_jspx_meth_wmsform_editpropertycheckboxtextbox_0(_jspx_page_context))
        return;
      out.write("\n \t");
      if (_jspx_meth_wmsform_editpropertycheckboxtextbox_1(_jspx_page_context))
        return;
      out.write("\n     ");
      if (_jspx_meth_wmstable_edithostports_0(_jspx_page_context))
        return;
      out.write("\n    <br />    \n    <p>");
      if (_jspx_meth_wmsform_buttonsave_1(_jspx_page_context))
        return;
      out.write("\n    ");
      if (_jspx_meth_wmsform_buttoncancel_1(_jspx_page_context))
        return;
      out.write("</p>\n</fieldset>\n\n");
    } catch (Throwable t) {
      // A SkipPageException is the normal signal to stop rendering and is swallowed silently. Any
      // other failure discards whatever is still buffered and goes to handlePageException, so
      // partial form markup is not mixed with the error output.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a helper reports SKIP_PAGE.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the hidden input bound to the vhost path on the form object. It returns true only if
   * doEndTag answers SKIP_PAGE, and false otherwise. If the tag throws, the exception is handed to
   * its doCatch, and doFinally always runs before the handler goes back to the pool.
   */
  private boolean _jspx_meth_form_hidden_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_0 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_form_hidden_0.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_0.setParent(null);
    _jspx_th_form_hidden_0.setPath("vhost");
    // The pushed-body counter stays at zero because this tag has no body, so the unwinding loop in
    // the catch block pops nothing.
    int[] _jspx_push_body_count_form_hidden_0 = new int[] { 0 };
    try {
      // The start result is not used, since there is no body to evaluate whatever it returns.
      int _jspx_eval_form_hidden_0 = _jspx_th_form_hidden_0.doStartTag();
      if (_jspx_th_form_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_hidden_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      // The tag's own doCatch decides what becomes of the exception; nothing is rethrown from
      // here.
      _jspx_th_form_hidden_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_0.doFinally();
      // The handler is returned only after doFinally has reset it, so the next borrower of the
      // pool gets a handler with no state left over from this call.
      _jspx_tagPool_form_hidden_path.reuse(_jspx_th_form_hidden_0);
    }
    return false;
  }

  /**
   * Same steps as the vhost hidden field, but bound to the version path; the two hidden helpers
   * share one pool, one after the other.
   */
  private boolean _jspx_meth_form_hidden_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_1 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_form_hidden_1.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_1.setParent(null);
    _jspx_th_form_hidden_1.setPath("version");
    int[] _jspx_push_body_count_form_hidden_1 = new int[] { 0 };
    try {
      int _jspx_eval_form_hidden_1 = _jspx_th_form_hidden_1.doStartTag();
      if (_jspx_th_form_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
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
   * Renders the top save button. Tag-file handlers are built fresh on each call rather than
   * pooled, get postConstruct before setup and preDestroy after doTag, and always yield false. An
   * exception from doTag skips preDestroy and propagates to _jspService.
   */
  private boolean _jspx_meth_wmsform_buttonsave_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonsave
    org.apache.jsp.tag.web.wmsform.buttonsave_tag _jspx_th_wmsform_buttonsave_0 = new org.apache.jsp.tag.web.wmsform.buttonsave_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonsave_0);
    _jspx_th_wmsform_buttonsave_0.setJspContext(_jspx_page_context);
    // A fixed script string: clicking posts the form to server/vhostsetup/edit.htm with an empty
    // second argument.
    _jspx_th_wmsform_buttonsave_0.setOnClick("javascript:postAJAXForm('server/vhostsetup/edit.htm','')");
    _jspx_th_wmsform_buttonsave_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonsave_0);
    return false;
  }

  /**
   * Renders the top cancel button, whose onClick is built from an EL expression at request time
   * rather than from a fixed string.
   */
  private boolean _jspx_meth_wmsform_buttoncancel_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_buttoncancel_0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
    _jspx_th_wmsform_buttoncancel_0.setJspContext(_jspx_page_context);
    // The expression resolves vhost from the page's scopes, encodes it through
    // urlEncodeFunctionMapper and splices the result into the call that loads
    // server/vhostsetup/view.htm. The final false argument turns off escaping of the evaluated
    // string.
    _jspx_th_wmsform_buttoncancel_0.setOnClick(( java.lang.String ) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/vhostsetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", java.lang.String.class, (PageContext)_jspx_page_context, urlEncodeFunctionMapper, false));
    _jspx_th_wmsform_buttoncancel_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
    return false;
  }

  /**
   * Shows the name property of the vhostsetup page read-only, so the name cannot be edited from
   * this form.
   */
  private boolean _jspx_meth_wmsform_viewproperty_2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_wmsform_viewproperty_2 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_2);
    _jspx_th_wmsform_viewproperty_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewproperty_2.setPage("vhostsetup");
    _jspx_th_wmsform_viewproperty_2.setObj("name");
    _jspx_th_wmsform_viewproperty_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_2);
    return false;
  }

  /**
   * Edits the description property as a textarea styled form-control, with the autocapitalize
   * attribute set to sentences.
   */
  private boolean _jspx_meth_wmsform_editpropertytextarea_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertytextarea
    org.apache.jsp.tag.web.wmsform.editpropertytextarea_tag _jspx_th_wmsform_editpropertytextarea_0 = new org.apache.jsp.tag.web.wmsform.editpropertytextarea_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertytextarea_0);
    _jspx_th_wmsform_editpropertytextarea_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertytextarea_0.setPage("vhostsetup");
    _jspx_th_wmsform_editpropertytextarea_0.setObj("description");
    _jspx_th_wmsform_editpropertytextarea_0.setCssClass("form-control");
    _jspx_th_wmsform_editpropertytextarea_0.setAutocapitalize("sentences");
    _jspx_th_wmsform_editpropertytextarea_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertytextarea_0);
    return false;
  }

  /**
   * Edits configDir with required set to yes; of all the editors on this form, it is the only one
   * marked required, which the starred note at the top refers to.
   */
  private boolean _jspx_meth_wmsform_editproperty_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editproperty
    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_editproperty_0 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_0);
    _jspx_th_wmsform_editproperty_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editproperty_0.setPage("vhostsetup");
    _jspx_th_wmsform_editproperty_0.setObj("configDir");
    _jspx_th_wmsform_editproperty_0.setCssClass("form-control");
    _jspx_th_wmsform_editproperty_0.setRequired("yes");
    _jspx_th_wmsform_editproperty_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_0);
    return false;
  }

  /**
   * Pairs the limitConnections checkbox with the numberOfConnections text box, laid out at
   * col-md-2 width.
   */
  private boolean _jspx_meth_wmsform_editpropertycheckboxtextbox_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertycheckboxtextbox
    org.apache.jsp.tag.web.wmsform.editpropertycheckboxtextbox_tag _jspx_th_wmsform_editpropertycheckboxtextbox_0 = new org.apache.jsp.tag.web.wmsform.editpropertycheckboxtextbox_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertycheckboxtextbox_0);
    _jspx_th_wmsform_editpropertycheckboxtextbox_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertycheckboxtextbox_0.setPage("vhostsetup");
    _jspx_th_wmsform_editpropertycheckboxtextbox_0.setObj("limitConnections");
    _jspx_th_wmsform_editpropertycheckboxtextbox_0.setTxtObj("numberOfConnections");
    _jspx_th_wmsform_editpropertycheckboxtextbox_0.setCssClass("form-control");
    _jspx_th_wmsform_editpropertycheckboxtextbox_0.setCssSize("col-md-2");
    _jspx_th_wmsform_editpropertycheckboxtextbox_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertycheckboxtextbox_0);
    return false;
  }

  /**
   * Same layout as the connection limit, but pairs limitConcurrentTranscodes with
   * numberOfConcurrentTranscodes.
   */
  private boolean _jspx_meth_wmsform_editpropertycheckboxtextbox_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertycheckboxtextbox
    org.apache.jsp.tag.web.wmsform.editpropertycheckboxtextbox_tag _jspx_th_wmsform_editpropertycheckboxtextbox_1 = new org.apache.jsp.tag.web.wmsform.editpropertycheckboxtextbox_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertycheckboxtextbox_1);
    _jspx_th_wmsform_editpropertycheckboxtextbox_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertycheckboxtextbox_1.setPage("vhostsetup");
    _jspx_th_wmsform_editpropertycheckboxtextbox_1.setObj("limitConcurrentTranscodes");
    _jspx_th_wmsform_editpropertycheckboxtextbox_1.setTxtObj("numberOfConcurrentTranscodes");
    _jspx_th_wmsform_editpropertycheckboxtextbox_1.setCssClass("form-control");
    _jspx_th_wmsform_editpropertycheckboxtextbox_1.setCssSize("col-md-2");
    _jspx_th_wmsform_editpropertycheckboxtextbox_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertycheckboxtextbox_1);
    return false;
  }

  /**
   * Renders the editable host-port table for the vhostsetup page; only the page attribute is set,
   * so the tag finds its data on its own.
   */
  private boolean _jspx_meth_wmstable_edithostports_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmstable:edithostports
    org.apache.jsp.tag.web.wmstable.edithostports_tag _jspx_th_wmstable_edithostports_0 = new org.apache.jsp.tag.web.wmstable.edithostports_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_edithostports_0);
    _jspx_th_wmstable_edithostports_0.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_edithostports_0.setPage("vhostsetup");
    _jspx_th_wmstable_edithostports_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_edithostports_0);
    return false;
  }

  /**
   * Bottom save button, set up exactly like the top one, so both post the same form to the same
   * address.
   */
  private boolean _jspx_meth_wmsform_buttonsave_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonsave
    org.apache.jsp.tag.web.wmsform.buttonsave_tag _jspx_th_wmsform_buttonsave_1 = new org.apache.jsp.tag.web.wmsform.buttonsave_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonsave_1);
    _jspx_th_wmsform_buttonsave_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonsave_1.setOnClick("javascript:postAJAXForm('server/vhostsetup/edit.htm','')");
    _jspx_th_wmsform_buttonsave_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonsave_1);
    return false;
  }

  /**
   * Bottom cancel button; it repeats the top one's expression, which is evaluated again here
   * rather than reused.
   */
  private boolean _jspx_meth_wmsform_buttoncancel_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_buttoncancel_1 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_1);
    _jspx_th_wmsform_buttoncancel_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttoncancel_1.setOnClick(( java.lang.String ) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/vhostsetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", java.lang.String.class, (PageContext)_jspx_page_context, urlEncodeFunctionMapper, false));
    _jspx_th_wmsform_buttoncancel_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_1);
    return false;
  }
}
