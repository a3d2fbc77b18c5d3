/*
 * Renders a Bootstrap modal dialog for adding a stream file, followed by the jQuery script that
 * checks the entered name and URI in the browser and posts them to the server. doTag writes the
 * markup in document order and calls one helper per nested tag. The six c:set helpers store
 * localized error messages as page variables, and the script text then reads them through EL, so
 * those helpers have to run before the script is written. Each invocation starts with init, which
 * builds the SetTag pool those helpers borrow from, and doTag's finally block releases that pool.
 * The page attribute and the message variables live in the wrapped context created by
 * setJspContext.
 */
package org.apache.jsp.tag.web.wmsdialog;

import com.lanteza.util.TaglibUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspContextWrapper;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsform.buttonadd_tag;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.editproperty_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

/**
 * Simple tag handler with one String attribute, page. Simple tags get a fresh handler instance for
 * every use, so the instance fields below hold state for a single invocation only.
 */
public final class addstreamfile_tag extends SimpleTagSupport implements JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String). Only the three
   * evaluations that build the POST query pass this mapper; every other evaluation in the class
   * passes null because it calls no function.
   */
  private static ProtectedFunctionMapper urlEncodeFunctions = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", TaglibUtils.class, "urlEncode", new Class[] {String.class});

  /**
   * Shared factory, used only in init to reach the application's EL ExpressionFactory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the nine tag files this tag's output depends on. getDependants returns them so the
   * container can notice when any of them changes. The initial capacity matches the nine entries
   * added below.
   */
  private static List dependants = new ArrayList(9);

  static {
    dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    dependants.add("/WEB-INF/tags/re/mark.tag");
    dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
  }

  /**
   * Wrapper around the context the caller passed in. getJspContext returns this wrapper, so the EL
   * evaluation, the page attribute and the c:set variables in this tag all go to it rather than to
   * the caller's context.
   */
  private JspContext jspContext;
  private Writer _jspx_sout;
  /**
   * Pool of JSTL SetTag handlers. It is created in init at the start of every doTag and released
   * by _jspDestroy in doTag's finally block, so no c:set helper may run before init.
   */
  private TagHandlerPool setTagPool;
  private ExpressionFactory _el_expressionfactory;
  /**
   * Annotation processor read from a servlet context attribute and passed to AnnotationHelper
   * around each nested simple tag. It is null when the context has no attribute under that class
   * name.
   */
  private AnnotationProcessor _jsp_annotationprocessor;


  /**
   * Value of the page attribute, used as the prefix for localized string lookups. The helpers read
   * it back through ${page} rather than through this field.
   */
  private String page;

  /**
   * The container calls this before setPage and doTag. The null arguments give the wrapper no
   * nested, at-begin or at-end variable lists and no alias map, so it declares nothing to copy
   * back to the caller.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    this.jspContext = new JspContextWrapper(ctx, null, null, null, null);
  }

  public JspContext getJspContext() {
    return jspContext;
  }

  public String getPage() {
    return this.page;
  }
  /**
   * Stores the value in the field and also as the page attribute of the wrapper, which is where
   * ${page} is resolved. The wrapper must already exist, so setJspContext has to be called first.
   */
  public void setPage(String page) {
    this.page = page;
    this.jspContext.setAttribute("page", page);
  }


  public Object getDependants() {
    return dependants;
  }


  /**
   * Prepares the resources for this invocation from the servlet configuration: the SetTag pool,
   * the application's EL ExpressionFactory and the annotation processor. doTag calls it before
   * writing anything.
   */
  private void init(ServletConfig config) {
    this.setTagPool = TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) config.getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Releases the SetTag pool. It is called from doTag's finally block, so it runs after a normal
   * finish, after SkipPageException and after any other failure.
   */
  public void _jspDestroy() {
    this.setTagPool.release();
  }

  /**
   * Writes the dialog markup, the nested tags and the script in document order. A helper returning
   * true would stop output at that point; the helpers here return false when done and signal a
   * skipped page by throwing SkipPageException instead.
   */
  public void doTag() throws JspException, IOException {
    // The wrapper from setJspContext is also a PageContext, so it can be handed to nested classic
    // tags and to EL evaluation.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    // This is the writer in effect when doTag starts. The c:set helpers fetch the current writer
    // for themselves because pushBody replaces it while their bodies run.
    JspWriter out = jspContext.getOut();
    // Must run before the first c:set helper, which borrows a handler from setTagPool.
    init(config);
    // Registers the wrapper as the JspContext of the EL context while the body runs; the finally
    // block puts the caller's context back.
    jspContext.getELContext().putContext(JspContext.class,jspContext);
    // Writes page to the same wrapper that setPage already wrote to. When the attribute was never
    // given, nothing is stored and ${page} evaluates to an empty string, so the field prefix below
    // becomes ".addStreamFileDialog".
    if( getPage() != null )
            _jspx_page_context.setAttribute("page", getPage());
    try {
      // Opens the modal. The header close button and the Cancel button both call
      // addStreamFileClose, which only hides the dialog.
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"addStreamFileModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"addStreamFileModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form id=\"addForm\" class=\"form-modal\">\n\t\t\t\t<fieldset>\n\t\t\t\t\t<div class=\"modal-header\">\n\t\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:addStreamFileClose()\">x</button>\n\t\t\t\t\t\t<h4 id=\"addStreamFileModalLabel\" class=\"modal-title\">\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_getLocaleString_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t</h4>\n\t\t\t\t\t</div>\n\t\t\t\t\t<div class=\"modal-body\">\n\t\t\t\t\t\t<p>* = required field</p>\n\t\t\t\t\t\t<p>\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_getLocaleString_1(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t</p>\n\t\t\t\t\t\t");
      // The two input fields. The script finds them through the ids addStreamFileName and
      // addStreamFileURI, the same strings passed as obj in these helpers.
      if (_jspx_meth_wmsform_editProperty_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_editProperty_1(_jspx_page_context))
        return;
      // addStreamFileNameWarnings is hidden again by addStreamFileShow each time the dialog opens.
      out.write("\n\n\t\t\t\t\t</div>\n\t\t\t\t\t<div class=\"modal-footer\">\n\t\t\t\t\t\t<div class=\"row\">\n\t\t\t\t\t\t\t<div class=\"col-md-8\">\n\t\t\t\t\t\t\t\t<div id=\"addStreamFileNameWarnings\" class=\"alert alert-danger\"></div>\n\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t<div class=\"col-md-4\">\n\t\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_buttonCancel_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_buttonAdd_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\n\t\t\t\t</fieldset>\n\t\t\t</form>\n\t\t</div>\n\t</div>\n</div>\n");
      // The six variables set here are page attributes of the wrapper, and the script written
      // after them reads each one through EL. If these calls were moved below the script, those
      // expressions would evaluate to empty strings.
      if (_jspx_meth_c_set_0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_1(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_2(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_3(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_4(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_5(_jspx_page_context))
        return;
      // Pressing Enter in the form runs doAdd and returns false, so the browser does not submit
      // the form itself. addStreamFileShow clears both fields, hides the messages and focuses the
      // name once the modal is shown. doAdd removes a trailing .stream: for "clip.stream" (length
      // 11), indexOf(".stream", 4) finds 4, so fname becomes "clip". The blank check then runs on
      // the stripped name, so ".stream" alone counts as blank.
      out.write("\n\n<script>\n$(document).ready(function() {\n\t$(\"#addForm\").bind(\"keypress\", function(e) {\n         if (e.keyCode == 13) {   \n        \t doAdd();\n             return false;\n        }\n     });\n});\n\nfunction addStreamFileShow() {\n\t//$(\"#addStreamFileName\").text(addStreamFileDisplayName);\n\t$('#addStreamFileNameWarnings').hide();\n\t$('#addStreamFileNameErrorMsg').hide();\n\t$('#addStreamFileURIErrorMsg').hide();\n\n\t$('#addStreamFileName').val(\"\");\n\t$('#addStreamFileURI').val(\"\");\n\t$('#addStreamFileModal').on(\"shown.bs.modal\", function() {\n\t\t$('#addStreamFileName').focus();\n\t});\n\t$('#addStreamFileModal').modal('show');\n}\n\nfunction addStreamFileClose() {\n\t$('#addStreamFileModal').modal('hide');\n}\n\nfunction doAdd()\n{\n\tvar ok=true;\n\t$('#addStreamFileNameErrorMsg').hide();\n\t$('#addStreamFileURIErrorMsg').hide();\n\n\tvar fname= $(\"#addStreamFileName\").val().trim();\n\tif(fname.indexOf(\".stream\", fname.length - 7) != -1)\n\t{\n\t\tfname = fname.substr(0,fname.length-7);\n\t}\n\n\tif(fname==\"\")\n\t{\n\t\t$('#addStreamFileNameErrorMsg').html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${blankNameError}", String.class, (PageContext)getJspContext(), null, false));
      // The duplicate test adds .stream back and compares it with each entry's name in the global
      // tblDataStreamFiles, which the page must define. A match writes into the same element as
      // the blank-name message, replacing it.
      out.write("\");\n\t\t$('#addStreamFileNameErrorMsg').show();\n\t\tok=false;\t\t\t\t\t\n\t}\n\tfor (tblItem in tblDataStreamFiles) {\n\t\tif(tblDataStreamFiles[tblItem].name==fname+\".stream\")\n\t\t{\n\t\t\t$('#addStreamFileNameErrorMsg').html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${dupStreamFileNameError}", String.class, (PageContext)getJspContext(), null, false));
      // The validity check, and the length check after it, run only while ok is still true. So at
      // most one of these two messages appears, and only for a name that passed the earlier
      // checks. isValidFileName and isValidFileNameLength must exist as globals on the page.
      out.write("\");\n\t\t\t$('#addStreamFileNameErrorMsg').show();\n\t\t\tok=false;\t\t\t\n\t\t}\n\t}\n\tif(ok && !isValidFileName(fname))\n\t{\n\t\t$('#addStreamFileNameErrorMsg').html(\"Stream File: ");
      out.write((String) PageContextImpl.proprietaryEvaluate("${invalidNameError}", String.class, (PageContext)getJspContext(), null, false));
      out.write("\");\n\t\t$('#addStreamFileNameErrorMsg').show();\n\t\tok=false;\n\t}\n\tif(ok && !isValidFileNameLength(fname))\n\t{\n\t\t$('#addStreamFileNameErrorMsg').html(\"Stream File: ");
      out.write((String) PageContextImpl.proprietaryEvaluate("${invalidNameLengthError}", String.class, (PageContext)getJspContext(), null, false));
      // The URI is checked even when the name has already failed, so a name error and a URI error
      // can be shown together.
      out.write("\");\n\t\t$('#addStreamFileNameErrorMsg').show();\n\t\tok=false;\n\t}\n\turi = $(\"#addStreamFileURI\").val().trim();\n\tif(uri==\"\")\n\t{\n\t\t$('#addStreamFileURIErrorMsg').html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${blankuriError}", String.class, (PageContext)getJspContext(), null, false));
      out.write("\");\n\t\t$('#addStreamFileURIErrorMsg').show();\n\t\tok=false;\t\t\t\t\t\n\t}\n\telse\n\t{\n\t\t//same validation code as in StreamFileModel.java\n\t\t//keep them syncd\n\t\tif (!(uri.substring(0, 3)==\"udp\" || uri.substring(0, 4)==\"rtsp\" || uri.substring(0, 4)==\"rtmp\" || uri.substring(0, 4)==\"wowz\" || uri.substring(0, 4)==\"http\"))\n\t\t{\n\t\t\t$('#addStreamFileURIErrorMsg').html(\"");
      // createStreamFile runs only when every check left ok true; otherwise the dialog stays open
      // with its error messages visible.
      out.write((String) PageContextImpl.proprietaryEvaluate("${invalidUriPrefixError}", String.class, (PageContext)getJspContext(), null, false));
      // The POST is sent only after the modal has fully hidden, from the hidden.bs.modal handler.
      // Stream name and URI are encoded on the client with encodeURIComponent, while vhost, appType
      // and appName are encoded here on the server through wmsutil:urlEncode.
      out.write("\");\n\t\t\t$('#addStreamFileURIErrorMsg').show();\n\t\t\tok=false;\t\t\t\t\t\t\t\t\n\t\t}\n\t}\n\n\tif(ok)\n\t{\n\t\tcreateStreamFile(fname,uri);\t\t\n\t}\n\t\n}\n\nfunction createStreamFile(streamName,uri) {\n\tstreamName=encodeURIComponent(streamName);\n\turi=encodeURIComponent(uri);\n\t$('#addStreamFileModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('server/vhost/streamfile/new.htm','vhost=");
      // vhost, appType and appName are resolved by name in this tag's EL context and spliced into
      // the string literal. The resulting query has the form
      // vhost=…&appType=…&appName=…&streamName=…&uri=…, and the last two values are appended in
      // the browser.
      out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", String.class, (PageContext)getJspContext(), urlEncodeFunctions, false));
      out.write("&appType=");
      out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", String.class, (PageContext)getJspContext(), urlEncodeFunctions, false));
      out.write("&appName=");
      out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", String.class, (PageContext)getJspContext(), urlEncodeFunctions, false));
      out.write("&streamName='+streamName+'&uri='+uri);\n\t});\n\taddStreamFileClose();\n}\n\n</script>");
    } catch( Throwable t ) {
      // SkipPageException, IOException, IllegalStateException and JspException are rethrown
      // unchanged. Anything else, such as a NullPointerException or an Error, is wrapped in a
      // JspException.
      if( t instanceof SkipPageException )
          throw (SkipPageException) t;
      if( t instanceof IOException )
          throw (IOException) t;
      if( t instanceof IllegalStateException )
          throw (IllegalStateException) t;
      if( t instanceof JspException )
          throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Cleanup runs in this order: restore the caller's context in the EL context, let the
      // wrapper finish through syncEndTagFile, then release the pool. All three steps run whether
      // the body finished, returned early or threw.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((JspContextWrapper) jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }

  /**
   * Writes the localized dialog title, key addStreamFileDialog.title under the page prefix, into
   * the modal header. Each nested simple tag gets a fresh instance bracketed by postConstruct and
   * preDestroy, so annotation-driven setup and teardown apply, and TagAdapter lets this simple tag
   * act as the parent.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_0);
    _jspx_th_wmsform_getLocaleString_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_getLocaleString_0.setPage(
            (String)PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getLocaleString_0.setObj("addStreamFileDialog.title");
    // The nested tag writes through the page context's current writer, which at this point is the
    // dialog output.
    _jspx_th_wmsform_getLocaleString_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_0);
    return false;
  }

  /**
   * Same pattern as the title helper, for the explanatory text with key
   * addStreamFileDialog.message.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_1(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_1);
    _jspx_th_wmsform_getLocaleString_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_1.setParent(new TagAdapter(this));
    _jspx_th_wmsform_getLocaleString_1.setPage(
            (String)PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getLocaleString_1.setObj("addStreamFileDialog.message");
    _jspx_th_wmsform_getLocaleString_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_1);
    return false;
  }

  /**
   * Renders the required name field, obj addStreamFileName, using the page prefix plus
   * .addStreamFileDialog. For example, with page set to "streams" the lookup prefix becomes
   * "streams.addStreamFileDialog". This field carries a fixed tooltip; the URI field below has
   * none.
   */
  private boolean _jspx_meth_wmsform_editProperty_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editProperty
    editproperty_tag _jspx_th_wmsform_editProperty_0 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_0);
    _jspx_th_wmsform_editProperty_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editProperty_0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_editProperty_0.setPage(
            (String)PageContextImpl.proprietaryEvaluate("${page}.addStreamFileDialog", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_editProperty_0.setObj("addStreamFileName");
    _jspx_th_wmsform_editProperty_0.setBind("false");
    _jspx_th_wmsform_editProperty_0.setRequired("true");
    _jspx_th_wmsform_editProperty_0.setTooltip(
            "Enter Stream File Name");
    _jspx_th_wmsform_editProperty_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_0);
    return false;
  }

  /**
   * Renders the required URI field, obj addStreamFileURI, with the same prefix as the name field
   * and no tooltip.
   */
  private boolean _jspx_meth_wmsform_editProperty_1(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:editProperty
    editproperty_tag _jspx_th_wmsform_editProperty_1 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_1);
    _jspx_th_wmsform_editProperty_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editProperty_1.setParent(new TagAdapter(this));
    _jspx_th_wmsform_editProperty_1.setPage(
            (String)PageContextImpl.proprietaryEvaluate("${page}.addStreamFileDialog", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_editProperty_1.setObj("addStreamFileURI");
    _jspx_th_wmsform_editProperty_1.setBind("false");
    _jspx_th_wmsform_editProperty_1.setRequired("true");
    _jspx_th_wmsform_editProperty_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_1);
    return false;
  }

  /**
   * Cancel button. Its handler only hides the dialog, so typed values stay until addStreamFileShow
   * clears them the next time the dialog opens.
   */
  private boolean _jspx_meth_wmsform_buttonCancel_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonCancel
    buttoncancel_tag _jspx_th_wmsform_buttonCancel_0 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_0);
    _jspx_th_wmsform_buttonCancel_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonCancel_0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_buttonCancel_0.setOnClick("javascript:addStreamFileClose()");
    _jspx_th_wmsform_buttonCancel_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_0);
    return false;
  }

  /**
   * Add button. Clicking it runs the same doAdd validation as pressing Enter in the form.
   */
  private boolean _jspx_meth_wmsform_buttonAdd_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonAdd
    buttonadd_tag _jspx_th_wmsform_buttonAdd_0 = new buttonadd_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonAdd_0);
    _jspx_th_wmsform_buttonAdd_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonAdd_0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_buttonAdd_0.setOnClick("javascript:doAdd()");
    _jspx_th_wmsform_buttonAdd_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonAdd_0);
    return false;
  }

  /**
   * Sets the page variable dupStreamFileNameError to the output of the body. The handler is
   * borrowed from setTagPool and returned with reuse on both the normal and the SKIP_PAGE path.
   * When doStartTag asks for buffering, pushBody makes the page context's writer a BodyContent, so
   * the nested getLocaleString writes the message into the variable instead of the page. popBody
   * then restores the previous writer before any later output.
   */
  private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_0 = (SetTag) setTagPool.get(SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(new TagAdapter(this));
    _jspx_th_c_set_0.setVar("dupStreamFileNameError");
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_0.setBodyContent((BodyContent) out);
        _jspx_th_c_set_0.doInitBody();
      }
      do {
        // These characters are written into the body around the message.
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_getLocaleString_2(_jspx_th_c_set_0, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
        // Repeats the body only when doAfterBody asks for another evaluation.
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        _jspx_page_context.popBody();
    }
    int evalDoEnd = _jspx_th_c_set_0.doEndTag();
    // SKIP_PAGE stops the rest of the output. The handler goes back to the pool first, then
    // SkipPageException passes through doTag's catch unchanged.
    if (evalDoEnd == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      setTagPool.reuse(_jspx_th_c_set_0);
      throw new SkipPageException();
    }
    setTagPool.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Writes the duplicate-name message, key StreamFileName.dup under the page prefix, into the
   * enclosing c:set body. The c:set handler itself is passed as parent, not a TagAdapter.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_2(JspTag _jspx_th_c_set_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_2 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_2);
    _jspx_th_wmsform_getLocaleString_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_2.setParent(_jspx_th_c_set_0);
    _jspx_th_wmsform_getLocaleString_2.setPage(
            (String)PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getLocaleString_2.setObj("StreamFileName.dup");
    _jspx_th_wmsform_getLocaleString_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_2);
    return false;
  }

  /**
   * Same flow as the first c:set helper, storing the blank-name message as blankNameError.
   */
  private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_1 = (SetTag) setTagPool.get(SetTag.class);
    _jspx_th_c_set_1.setPageContext(_jspx_page_context);
    _jspx_th_c_set_1.setParent(new TagAdapter(this));
    _jspx_th_c_set_1.setVar("blankNameError");
    int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
    if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_1.setBodyContent((BodyContent) out);
        _jspx_th_c_set_1.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_getLocaleString_3(_jspx_th_c_set_1, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        _jspx_page_context.popBody();
    }
    int evalDoEnd = _jspx_th_c_set_1.doEndTag();
    if (evalDoEnd == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      setTagPool.reuse(_jspx_th_c_set_1);
      throw new SkipPageException();
    }
    setTagPool.reuse(_jspx_th_c_set_1);
    return false;
  }

  /**
   * Message key StreamFileName.empty under the page prefix, captured into blankNameError.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_3(JspTag _jspx_th_c_set_1, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_3 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_3);
    _jspx_th_wmsform_getLocaleString_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_3.setParent(_jspx_th_c_set_1);
    _jspx_th_wmsform_getLocaleString_3.setPage(
            (String)PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getLocaleString_3.setObj("StreamFileName.empty");
    _jspx_th_wmsform_getLocaleString_3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_3);
    return false;
  }

  /**
   * Stores the empty-URI message as blankuriError. The script reads it with the same lower-case
   * uri spelling, so the two names must stay identical.
   */
  private boolean _jspx_meth_c_set_2(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_2 = (SetTag) setTagPool.get(SetTag.class);
    _jspx_th_c_set_2.setPageContext(_jspx_page_context);
    _jspx_th_c_set_2.setParent(new TagAdapter(this));
    _jspx_th_c_set_2.setVar("blankuriError");
    int _jspx_eval_c_set_2 = _jspx_th_c_set_2.doStartTag();
    if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_2.setBodyContent((BodyContent) out);
        _jspx_th_c_set_2.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_getLocaleString_4(_jspx_th_c_set_2, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        _jspx_page_context.popBody();
    }
    int evalDoEnd = _jspx_th_c_set_2.doEndTag();
    if (evalDoEnd == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      setTagPool.reuse(_jspx_th_c_set_2);
      throw new SkipPageException();
    }
    setTagPool.reuse(_jspx_th_c_set_2);
    return false;
  }

  /**
   * Unlike the name messages, this lookup uses the fixed prefix streamFiles.StreamFile rather than
   * the page attribute, so it does not change with page; the key is uri.empty.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_4(JspTag _jspx_th_c_set_2, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_4 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_4);
    _jspx_th_wmsform_getLocaleString_4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_4.setParent(_jspx_th_c_set_2);
    _jspx_th_wmsform_getLocaleString_4.setPage("streamFiles.StreamFile");
    _jspx_th_wmsform_getLocaleString_4.setObj("uri.empty");
    _jspx_th_wmsform_getLocaleString_4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_4);
    return false;
  }

  /**
   * Stores invalidNameError, which the script shows after the text "Stream File: ".
   */
  private boolean _jspx_meth_c_set_3(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_3 = (SetTag) setTagPool.get(SetTag.class);
    _jspx_th_c_set_3.setPageContext(_jspx_page_context);
    _jspx_th_c_set_3.setParent(new TagAdapter(this));
    _jspx_th_c_set_3.setVar("invalidNameError");
    int _jspx_eval_c_set_3 = _jspx_th_c_set_3.doStartTag();
    if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_3.setBodyContent((BodyContent) out);
        _jspx_th_c_set_3.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_getLocaleString_5(_jspx_th_c_set_3, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_3.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        _jspx_page_context.popBody();
    }
    int evalDoEnd = _jspx_th_c_set_3.doEndTag();
    if (evalDoEnd == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      setTagPool.reuse(_jspx_th_c_set_3);
      throw new SkipPageException();
    }
    setTagPool.reuse(_jspx_th_c_set_3);
    return false;
  }

  /**
   * Uses the fixed prefix common with key invalidFileName, independent of page.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_5(JspTag _jspx_th_c_set_3, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_5 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_5);
    _jspx_th_wmsform_getLocaleString_5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_5.setParent(_jspx_th_c_set_3);
    _jspx_th_wmsform_getLocaleString_5.setPage("common");
    _jspx_th_wmsform_getLocaleString_5.setObj("invalidFileName");
    _jspx_th_wmsform_getLocaleString_5.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_5);
    return false;
  }

  /**
   * Stores invalidUriPrefixError, shown when the URI prefix check in doAdd fails.
   */
  private boolean _jspx_meth_c_set_4(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_4 = (SetTag) setTagPool.get(SetTag.class);
    _jspx_th_c_set_4.setPageContext(_jspx_page_context);
    _jspx_th_c_set_4.setParent(new TagAdapter(this));
    _jspx_th_c_set_4.setVar("invalidUriPrefixError");
    int _jspx_eval_c_set_4 = _jspx_th_c_set_4.doStartTag();
    if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_4.setBodyContent((BodyContent) out);
        _jspx_th_c_set_4.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_getLocaleString_6(_jspx_th_c_set_4, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_4.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        _jspx_page_context.popBody();
    }
    int evalDoEnd = _jspx_th_c_set_4.doEndTag();
    if (evalDoEnd == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      setTagPool.reuse(_jspx_th_c_set_4);
      throw new SkipPageException();
    }
    setTagPool.reuse(_jspx_th_c_set_4);
    return false;
  }

  /**
   * Fixed prefix streamFiles.StreamFile with key uri.invalidPrefix.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_6(JspTag _jspx_th_c_set_4, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_6 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_6);
    _jspx_th_wmsform_getLocaleString_6.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_6.setParent(_jspx_th_c_set_4);
    _jspx_th_wmsform_getLocaleString_6.setPage("streamFiles.StreamFile");
    _jspx_th_wmsform_getLocaleString_6.setObj("uri.invalidPrefix");
    _jspx_th_wmsform_getLocaleString_6.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_6);
    return false;
  }

  /**
   * Stores invalidNameLengthError, also shown after "Stream File: ". It is the last variable set
   * before the script is written.
   */
  private boolean _jspx_meth_c_set_5(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_5 = (SetTag) setTagPool.get(SetTag.class);
    _jspx_th_c_set_5.setPageContext(_jspx_page_context);
    _jspx_th_c_set_5.setParent(new TagAdapter(this));
    _jspx_th_c_set_5.setVar("invalidNameLengthError");
    int _jspx_eval_c_set_5 = _jspx_th_c_set_5.doStartTag();
    if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_5.setBodyContent((BodyContent) out);
        _jspx_th_c_set_5.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_getLocaleString_7(_jspx_th_c_set_5, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_5.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        _jspx_page_context.popBody();
    }
    int evalDoEnd = _jspx_th_c_set_5.doEndTag();
    if (evalDoEnd == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      setTagPool.reuse(_jspx_th_c_set_5);
      throw new SkipPageException();
    }
    setTagPool.reuse(_jspx_th_c_set_5);
    return false;
  }

  /**
   * Fixed prefix common with key invalidFileNameLength, captured into invalidNameLengthError.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_7(JspTag _jspx_th_c_set_5, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_7 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_7);
    _jspx_th_wmsform_getLocaleString_7.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_7.setParent(_jspx_th_c_set_5);
    _jspx_th_wmsform_getLocaleString_7.setPage("common");
    _jspx_th_wmsform_getLocaleString_7.setObj("invalidFileNameLength");
    _jspx_th_wmsform_getLocaleString_7.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_7);
    return false;
  }
}
