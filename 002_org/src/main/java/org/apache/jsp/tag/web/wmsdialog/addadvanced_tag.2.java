/*
 * Renders a modal dialog for adding an advanced property. doTag writes fixed HTML and script text,
 * and between those chunks it runs nested wmsform tag handlers for the title, the path, name, type
 * and value fields, and the cancel and add buttons. Two c:set handlers, borrowed from a shared
 * pool, store localized error messages in the page variables AdvNameError and AdvValueError, which
 * the script text then embeds through EL evaluation. _jspInit must run before any helper because
 * it sets the pool and annotation processor they use, and the finally block releases that pool
 * again at the end of every doTag.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jsp.tag.web.wmsform.buttonadd_tag;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.editproperty_tag;
import org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

/**
 * Simple tag handler with one attribute, page; it reports the tag file paths it depends on through
 * getDependants.
 */
public final class addadvanced_tag extends SimpleTagSupport implements JspSourceDependent {
  /**
   * Shared factory, used in _jspInit only to reach the application's EL expression factory.
   */
  private static final JspFactory _jspxFactory
          = JspFactory.getDefaultFactory();

  /**
   * Filled once by the static initializer with twelve tag file paths and returned as is by
   * getDependants.
   */
  private static java.util.List<String> _jspx_dependants;

  /**
   * Wrapper built in setJspContext; every write, attribute set and EL evaluation in this class
   * goes through it rather than through the raw context passed in.
   */
  private JspContext jspContext;
  private java.io.Writer _jspx_sout;
  /**
   * Pool of JSTL SetTag handlers. _jspInit creates it at the start of each doTag, both c:set
   * helpers borrow from it and hand back to it, and _jspDestroy releases it in doTag's finally
   * block.
   */
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fc_005fset_0026_005fvar;
  private ExpressionFactory _el_expressionfactory;
  /**
   * Looked up in _jspInit and passed to postConstruct and preDestroy around every nested wmsform
   * handler.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Wraps the caller's context and passes null for the nested, at-begin and at-end variable lists,
   * so no scripting variables are listed for syncing with the caller.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList<String> _jspx_nested = null;
    java.util.ArrayList<String> _jspx_at_begin = null;
    java.util.ArrayList<String> _jspx_at_end = null;
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  public JspContext getJspContext() {
    return this.jspContext;
  }

  private java.lang.String page;
  public java.lang.String getPage(){ return page; }
  /**
   * Precondition: setJspContext must come first, because jspContext is null until then and the
   * setAttribute call would fail.
   */
  public void setPage(java.lang.String page){
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  static {
    // The initial capacity of 12 equals the number of paths added below.
    _jspx_dependants = new java.util.ArrayList<String>(12);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertydropdown.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
  }

  /**
   * Returns the static list itself, so callers see the same instance on every call.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs at the start of every doTag and sets the handler pool, the expression factory and the
   * annotation processor from the servlet config.
   */
  private void _jspInit(ServletConfig config) {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    ServletContext _servletContext = config.getServletContext();
    // The annotation processor is stored in the servlet context under the fully qualified name of
    // its class.
    _jsp_annotationprocessor = (AnnotationProcessor) _servletContext.getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Counterpart of _jspInit, called from doTag's finally block, so the pool exists only for the
   * length of one doTag.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.release();
  }

  /**
   * Writes the dialog in document order and stops early if any helper reports that the rest of the
   * page should be skipped; errors are rethrown as described in the catch block below.
   */
  public void doTag() throws JspException, java.io.IOException {
    // This cast holds because the wrapper built in setJspContext is a JspContextWrapper, which
    // extends PageContext; the finally block relies on the same type.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // Must come before the first helper call, since the helpers read _jsp_annotationprocessor and
    // the c:set pool that this sets.
    _jspInit(config);
    // Registers the wrapper as the EL context's JspContext, so ${AdvNameError} and
    // ${AdvValueError} below resolve against it; the finally block puts back the caller's context.
    jspContext.getELContext().putContext(JspContext.class,jspContext);

    // Copies the page attribute only when it was supplied; a null page leaves the attribute alone.
    if (getPage() != null) {
      _jspx_page_context.setAttribute("page", getPage());
    }

    try {
      // Opening markup of the modal; the id addAdvancedModal is the same id that the script's show
      // and close functions target.
      out.write("\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"<div id=\"addAdvancedModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"addAdvancedModalLabel\" aria-hidden=\"true\">\n" +
"\t<div class=\"modal-dialog\">\n" +
"\t\t<div class=\"modal-content\">\n" +
"\t\t\t<form id=\"newAdvancedForm\" class=\"form-modal\"> \n" +
"\t\t\t\t<fieldset>\n" +
"\t\t\t\t  <div class=\"modal-header\">\n" +
"\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:addAdvancedClose()\">x</button>\n" +
"\t\t\t\t\t<h4 id=\"addAdvancedModalLabel\" class=\"modal-title\">");
      // Title text comes from getlocalestring with page newPropertyAdv and obj header; a true
      // result ends doTag without writing the rest.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</h4>\n" +
"\t\t\t\t  </div>\n" +
"\t\t\t\t  <div class=\"modal-body\">\n" +
"\t\t\t\t\t\t\t");
      // Path dropdown advPath; addAdvancedShow resets it to its first option, and doAddAdvanced
      // copies its value into section and sectionName.
      if (_jspx_meth_wmsform_005feditpropertydropdown_005f0(_jspx_page_context))
        return;
      out.write("\n" +
"\t\t\t\t\t\t\t");
      // Name field advName, marked required; doAddAdvanced rejects an empty value and shows
      // AdvNameError.
      if (_jspx_meth_wmsform_005feditproperty_005f0(_jspx_page_context))
        return;
      out.write("\n" +
"\t\t\t\t\t\t\t");
      // Type dropdown advType; its value chooses how doAddAdvanced converts the entered value.
      if (_jspx_meth_wmsform_005feditpropertydropdown_005f1(_jspx_page_context))
        return;
      out.write("\n" +
"\t\t\t\t\t\t\t");
      // Value field advValue, marked required; doAddAdvanced rejects an empty value and shows
      // AdvValueError.
      if (_jspx_meth_wmsform_005feditproperty_005f1(_jspx_page_context))
        return;
      // Footer with the dialog's error box, which starts hidden; addAdvancedShow clears it and
      // hides it again.
      out.write("\n" +
"\t\t\t\t  </div>\n" +
"\t\t\t\t  <div class=\"modal-footer\">\n" +
"\t\t\t\t\t<div class=\"row\">\n" +
"\t\t\t\t\t\t<div class=\"col-md-8\">\n" +
"\t\t\t\t\t\t\t<div id=\"newAdvanced.error\" class=\"alert alert-danger\" style=\"display:none\"></div>\n" +
"\t\t\t\t\t\t</div>\n" +
"\t\t\t\t\t\t<div class=\"col-md-4\">\n" +
"\t\t\t\t\t\t\t");
      // The cancel button only closes the dialog through addAdvancedClose, so nothing is added.
      if (_jspx_meth_wmsform_005fbuttoncancel_005f0(_jspx_page_context))
        return;
      out.write("\n" +
"\t\t\t\t\t\t\t");
      // The add button calls doAddAdvanced, which validates the fields and closes the dialog only
      // when they pass.
      if (_jspx_meth_wmsform_005fbuttonadd_005f0(_jspx_page_context))
        return;
      out.write("\n" +
"\t\t\t\t\t\t</div>\n" +
"\t\t\t\t\t</div>\n" +
"\t\t\t\t  </div>\n" +
"\t\t\t\t</fieldset>\n" +
"\t\t\t</form>\n" +
"\t\t</div>\n" +
"\t</div>\n" +
"</div>\n" +
"\n" +
"");
      // Both c:set calls must run before the script text below, because the EL expressions there
      // read AdvNameError and AdvValueError; if either variable is unset, the EL coercion to
      // String yields an empty message.
      if (_jspx_meth_c_005fset_005f0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f1(_jspx_page_context))
        return;
      // The script relies on tblIdxProperties, tblDataProperties and updateTableProperties being
      // defined by the page that includes this tag; doAddAdvanced takes the next index from
      // tblIdxProperties, pushes the new row and refreshes the table.
      out.write("\n" +
"<script>\n" +
"function addAdvancedShow() {\n" +
"\t$(\"#newAdvanced.error\").html(\"\"); \n" +
"\t$(\"#newAdvanced.error\").hide();\n" +
"\t$(\"#advName\").val(\"\");\n" +
"\t$(\"#advValue\").val(\"\");\n" +
"\t$(\"#advPath\").prop(\"selectedIndex\",0);\n" +
"\t$(\"#advType\").prop(\"selectedIndex\",0);\n" +
"\t$(\"#advNameCtrlGroup\").attr('class', 'form-group');\n" +
"\t$(\"#advNameErrorMsg\").html(\"\");\n" +
"\t$(\"#advNameErrorMsg\").hide();\n" +
"\t$(\"#advValueCtrlGroup\").attr('class', 'form-group');\n" +
"\t$(\"#advValueErrorMsg\").html(\"\");\n" +
"\t$(\"#advValueErrorMsg\").hide();\n" +
"\n" +
"\t$('#addAdvancedModal').on('shown.bs.modal', function() {\n" +
"\t});\n" +
"\t$('#addAdvancedModal').modal('show');\t\n" +
"}\n" +
"\n" +
"function addAdvancedClose() {\n" +
"\t$('#addAdvancedModal').modal('hide');\n" +
"}\n" +
"\n" +
"function doAddAdvanced() {\n" +
"\t//need to check values\n" +
"\tvar ok=true;\n" +
"\t$(\"#advNameCtrlGroup\").attr('class', 'form-group');\n" +
"\t$(\"#advNameErrorMsg\").html(\"\");\n" +
"\t$(\"#advNameErrorMsg\").hide();\n" +
"\t$(\"#advValueCtrlGroup\").attr('class', 'form-group');\n" +
"\t$(\"#advValueErrorMsg\").html(\"\");\n" +
"\t$(\"#advValueErrorMsg\").hide();\n" +
"\n" +
"\tif($(\"#advName\").val() == \"\")\n" +
"\t{\n" +
"\t\t$(\"#advNameCtrlGroup\").attr('class', 'form-group has-error');\n" +
"\t\t$(\"#advNameErrorMsg\").html(\"");
      // Evaluates AdvNameError in this tag's context as a String and writes it into the script,
      // inside the argument of .html().
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${AdvNameError}", java.lang.String.class, (PageContext) getJspContext(), null, false));
      // Empty fields are rejected before any conversion, so the value has at least one character
      // when substring(0,1) is read. For Boolean, "Yes" lowercases to "yes" and its first char "y"
      // gives 'true', while "no" gives 'false'; the check uses only the first character, so "1",
      // "t" and "y" count as true.
      out.write("\");\n" +
"\t\t$(\"#advNameErrorMsg\").show();\n" +
"\t\tok=false;\n" +
"\t}\n" +
"\tif($(\"#advValue\").val() ==\"\")\n" +
"\t{\n" +
"\t\t$(\"#advValueCtrlGroup\").attr('class', 'form-group has-error');\n" +
"\t\t$(\"#advValueErrorMsg\").html(\"");
      // Same evaluation as for the name error, for the variable AdvValueError set by the second
      // c:set.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${AdvValueError}", java.lang.String.class, (PageContext) getJspContext(), null, false));
      // For Integer, parseInt("42abc") gives the number 42, while "abc" gives NaN, which is
      // replaced by the string "0". String values are kept exactly as entered.
      out.write("\");\n" +
"\t\t$(\"#advValueErrorMsg\").show();\n" +
"\t\tok=false;\n" +
"\t}\n" +
"\tif(!ok)\n" +
"\t{\n" +
"\t\treturn;\t\n" +
"\t}\n" +
"\tvar newItem = new Object();\n" +
"\tnewItem.orgIdx = tblIdxProperties++;\n" +
"\tnewItem.added=true;\n" +
"\tnewItem.removed=false;\n" +
"\tnewItem.enabled=true;\n" +
"\tnewItem.name=$(\"#advName\").val();\n" +
"\tnewItem.type=$(\"#advType\").val();\n" +
"\t\n" +
"\tnewItem.value=$(\"#advValue\").val();\n" +
"\tif (newItem.type ==\"Boolean\")\n" +
"\t{\n" +
"\t\tboolValue = false;\n" +
"\t\tstr = newItem.value.toLowerCase();\n" +
"\t\tboolValue |= str.substring(0,1)==\"y\";\n" +
"\t\tboolValue |= str.substring(0,1)==\"t\";\n" +
"\t\tboolValue |= str.substring(0,1)==\"1\";\n" +
"\t\tif(boolValue)\n" +
"\t\t{\n" +
"\t\t\tnewItem.value='true';\n" +
"\t\t\tnewItem.uiBooleanValue=true;\n" +
"\t\t}\n" +
"\t\telse {\n" +
"\t\t\tnewItem.value='false';\n" +
"\t\t\tnewItem.uiBooleanValue=false;\n" +
"\t\t}\n" +
"\t}\n" +
"\tif (newItem.type ==\"Integer\")\n" +
"\t{\n" +
"\t\tnewItem.value = parseInt(newItem.value);\n" +
"\t\tif(isNaN(newItem.value))\n" +
"\t\t{\n" +
"\t\t\tnewItem.value=\"0\";\t\n" +
"\t\t}\n" +
"\t}\n" +
"\tnewItem.section=$(\"#advPath\").val();\n" +
"\tnewItem.sectionName=newItem.section;\t\n" +
"\tnewItem.documented=false;\n" +
"\ttblDataProperties.push(newItem);\n" +
"\taddAdvancedClose();\n" +
"\tupdateTableProperties();\n" +
"}\n" +
"\n" +
"</script>\n");
    } catch( Throwable t ) {
      // Re-throws skip-page, I/O, illegal-state and JSP exceptions unchanged, in that order, and
      // wraps any other Throwable in a new JspException.
      if( t instanceof SkipPageException )
          throw (SkipPageException) t;
      if( t instanceof java.io.IOException )
          throw (java.io.IOException) t;
      if( t instanceof IllegalStateException )
          throw (IllegalStateException) t;
      if( t instanceof JspException )
          throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Runs whether or not an exception was thrown: it restores the caller's context in the EL
      // context, then syncs the wrapper at the end of the tag.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();

      // Releases the pool created by this call's _jspInit, so each doTag both creates and releases
      // its own pool.
      _jspDestroy();
    }
  }

  /**
   * Title helper: it creates a fresh getlocalestring handler, runs postConstruct, sets the page
   * context, parent and attributes, runs it, calls preDestroy and returns false, so doTag
   * continues. The other wmsform helpers follow the same steps with different attributes.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new TagAdapter(this));
    // All localized strings in this dialog use the page key newPropertyAdv and differ only in obj.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage("newPropertyAdv");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("header");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Helper for the advPath dropdown; unlike advType it sets no options attribute.
   */
  private boolean _jspx_meth_wmsform_005feditpropertydropdown_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertydropdown
    org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag _jspx_th_wmsform_005feditpropertydropdown_005f0 = new editpropertydropdown_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertydropdown_005f0);
    _jspx_th_wmsform_005feditpropertydropdown_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditpropertydropdown_005f0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005feditpropertydropdown_005f0.setPage("newPropertyAdv");
    _jspx_th_wmsform_005feditpropertydropdown_005f0.setObj("advPath");
    _jspx_th_wmsform_005feditpropertydropdown_005f0.setCssClassTitle("control-label");
    _jspx_th_wmsform_005feditpropertydropdown_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertydropdown_005f0);
    return false;
  }

  /**
   * Helper for the required advName text field, which has the form-control CSS class.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editproperty
    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f0 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f0);
    _jspx_th_wmsform_005feditproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005feditproperty_005f0.setPage("newPropertyAdv");
    _jspx_th_wmsform_005feditproperty_005f0.setObj("advName");
    _jspx_th_wmsform_005feditproperty_005f0.setCssClassTitle("control-label");
    _jspx_th_wmsform_005feditproperty_005f0.setRequired("yes");
    _jspx_th_wmsform_005feditproperty_005f0.setBind("false");
    _jspx_th_wmsform_005feditproperty_005f0.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f0);
    return false;
  }

  /**
   * Helper for the advType dropdown.
   */
  private boolean _jspx_meth_wmsform_005feditpropertydropdown_005f1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertydropdown
    org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag _jspx_th_wmsform_005feditpropertydropdown_005f1 = new editpropertydropdown_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertydropdown_005f1);
    _jspx_th_wmsform_005feditpropertydropdown_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditpropertydropdown_005f1.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005feditpropertydropdown_005f1.setPage("newPropertyAdv");
    _jspx_th_wmsform_005feditpropertydropdown_005f1.setObj("advType");
    _jspx_th_wmsform_005feditpropertydropdown_005f1.setCssClassTitle("control-label");
    // The options String, Integer and Boolean are the exact strings that doAddAdvanced compares
    // the type against, so any change here must be matched in the script.
    _jspx_th_wmsform_005feditpropertydropdown_005f1.setOptions("String,Integer,Boolean");
    _jspx_th_wmsform_005feditpropertydropdown_005f1.setBind("false");
    _jspx_th_wmsform_005feditpropertydropdown_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertydropdown_005f1);
    return false;
  }

  /**
   * Helper for the required advValue text field, with the same CSS classes as advName.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editproperty
    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f1 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f1);
    _jspx_th_wmsform_005feditproperty_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f1.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005feditproperty_005f1.setPage("newPropertyAdv");
    _jspx_th_wmsform_005feditproperty_005f1.setObj("advValue");
    _jspx_th_wmsform_005feditproperty_005f1.setCssClassTitle("control-label");
    _jspx_th_wmsform_005feditproperty_005f1.setRequired("yes");
    _jspx_th_wmsform_005feditproperty_005f1.setBind("no");
    _jspx_th_wmsform_005feditproperty_005f1.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f1);
    return false;
  }

  /**
   * Helper for the cancel button; its onClick is the same close call as the header's x button.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("javascript:addAdvancedClose()");
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * Helper for the add button, wired to doAddAdvanced.
   */
  private boolean _jspx_meth_wmsform_005fbuttonadd_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonadd
    org.apache.jsp.tag.web.wmsform.buttonadd_tag _jspx_th_wmsform_005fbuttonadd_005f0 = new buttonadd_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonadd_005f0);
    _jspx_th_wmsform_005fbuttonadd_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonadd_005f0.setParent(new TagAdapter(this));
    _jspx_th_wmsform_005fbuttonadd_005f0.setOnClick("javascript:doAddAdvanced()");
    _jspx_th_wmsform_005fbuttonadd_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonadd_005f0);
    return false;
  }

  /**
   * Sets AdvNameError from its body. The body is captured in a pushed BodyContent unless
   * doStartTag returns EVAL_BODY_INCLUDE, and it is rerun while doAfterBody returns
   * EVAL_BODY_AGAIN. If doEndTag returns SKIP_PAGE, the handler goes back to the pool and a
   * SkipPageException is thrown, which doTag rethrows unchanged.
   */
  private boolean _jspx_meth_c_005fset_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f0.setParent(new TagAdapter(this));
    _jspx_th_c_005fset_005f0.setVar("AdvNameError");
    int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
    if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // From here on, out is the BodyContent, so the newline, tab and localized text written in
        // the loop become the tag's body instead of page output.
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f0.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        // A true result from the nested call returns true at once and skips popBody and the return
        // to the pool.
        if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_th_c_005fset_005f0, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // Restores the outer writer; it pairs with pushBody above under the same condition.
        out = _jspx_page_context.popBody();
      }
    }
    // On SKIP_PAGE the handler is still returned to the pool before the exception is thrown.
    if (_jspx_th_c_005fset_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
    return false;
  }

  /**
   * Writes the localized text for obj advName.empty into the c:set body; its parent is the SetTag
   * handler, not this tag.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(JspTag _jspx_th_c_set_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(_jspx_th_c_set_0);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage("newPropertyAdv");
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("advName.empty");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Same steps as the first c:set helper, but it stores the body in AdvValueError.
   */
  private boolean _jspx_meth_c_005fset_005f1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f1.setParent(new TagAdapter(this));
    _jspx_th_c_005fset_005f1.setVar("AdvValueError");
    int _jspx_eval_c_005fset_005f1 = _jspx_th_c_005fset_005f1.doStartTag();
    if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f1.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        // The nested call writes the advValue.empty text into the pushed body.
        if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_th_c_005fset_005f1, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // On SKIP_PAGE the handler is returned to the pool before SkipPageException is thrown.
    if (_jspx_th_c_005fset_005f1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f1);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f1);
    return false;
  }

  /**
   * Writes the localized text for obj advValue.empty into the second c:set body, with that SetTag
   * handler as parent.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(JspTag _jspx_th_c_set_1, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(_jspx_th_c_set_1);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage("newPropertyAdv");
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("advValue.empty");
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }
}
