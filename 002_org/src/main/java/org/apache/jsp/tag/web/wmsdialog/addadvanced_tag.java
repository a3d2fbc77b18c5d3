/*
 * Renders a Bootstrap modal dialog for adding an advanced property, plus the browser script that
 * validates the entry and stores it as a new table row. doTag writes fixed markup in order and,
 * between fragments, calls helper methods; each helper creates a child tag (localized text, field
 * editor or button) and runs it against the same page context. A true result from any helper would
 * end output early. Two JSTL c:set tags, borrowed from a pool that lives for one doTag call,
 * capture localized error messages into page variables that the emitted script reads through EL.
 * The wrapped JspContext is installed in the EL context for the body and swapped back in finally.
 */
package org.apache.jsp.tag.web.wmsdialog;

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
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsform.buttonadd_tag;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.editproperty_tag;
import org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

/**
 * Simple tag handler driven through setJspContext, then setPage if the attribute is given, then
 * doTag; setPage relies on the context already being set.
 */
public final class addadvanced_tag extends SimpleTagSupport implements JspSourceDependent {
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    /**
     * Paths of the tag files this handler depends on, returned by getDependants so the container
     * can tell which sources it rests on; the twelve entries exactly fill the list's initial
     * capacity.
     */
    private static List _jspx_dependants;

    static {
        (_jspx_dependants = new ArrayList(12)).add("/WEB-INF/tags/wmsform/getlocalestring.tag");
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
     * Wrapper built around the caller's context; getJspContext returns it, so doTag, the helpers
     * and the page attribute all go through the wrapper rather than the caller's context.
     */
    private JspContext jspContext;

    private Writer sout;

    private TagHandlerPool _jspx_tagPool_c_set_var;

    private ExpressionFactory _el_expressionfactory;

    private AnnotationProcessor _jsp_annotationprocessor;

    /**
     * Optional attribute; when it stays null, doTag sets no page attribute.
     */
    private String page;

    /**
     * The caller's context stays in the superclass, where finally fetches it back for the EL
     * context, while all work here uses a new wrapper built on it.
     */
    public void setJspContext(final JspContext ctx) {
        super.setJspContext(ctx);
        this.jspContext = new JspContextWrapper(ctx, null, null, null, null);
    }

    public JspContext getJspContext() {
        return this.jspContext;
    }

    public String getPage() {
        return this.page;
    }

    /**
     * Must be called after setJspContext, because it writes into the wrapper at once; doTag writes
     * the same value again as a page attribute when it is non-null.
     */
    public void setPage(final String page) {
        this.page = page;
        jspContext.setAttribute("page", page);
    }

    /**
     * Returns the shared static list itself, so every instance reports the same twelve paths.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Runs at the start of every doTag. It creates the c:set handler pool from the servlet config
     * and looks up the EL expression factory. It also fetches the annotation processor stored as a
     * servlet-context attribute keyed by the AnnotationProcessor class name; each helper passes
     * that processor to postConstruct and preDestroy around its child tag.
     */
    private void _jspInit(final ServletConfig config) {
        this._jspx_tagPool_c_set_var = TagHandlerPool.getTagHandlerPool(config);
        this._el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
        this._jsp_annotationprocessor = (AnnotationProcessor)config.getServletContext().getAttribute(AnnotationProcessor.class.getName());
    }

    /**
     * Called from doTag's finally block, so the pool made by _jspInit lasts for exactly one doTag
     * call and is released even when rendering throws.
     */
    public void _jspDestroy() {
        this._jspx_tagPool_c_set_var.release();
    }

    /**
     * Writes the dialog markup, the field editors, the buttons and the script in document order.
     * The helper calls sit between the writes so that each child tag's output lands at its place
     * in the stream.
     */
    public void doTag() throws JspException, IOException {
        final PageContext pageContext = (PageContext)this.getJspContext();
        final HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        final HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
        pageContext.getSession();
        pageContext.getServletContext();
        final ServletConfig config = pageContext.getServletConfig();
        JspWriter out = this.getJspContext().getOut();
        this._jspInit(config);
        // Registers the wrapper as the EL context's JspContext so ${...} expressions in this body
        // resolve against it; finally puts the caller's context back.
        this.getJspContext().getELContext().putContext(JspContext.class, this.getJspContext());
        if (this.getPage() != null) {
            pageContext.setAttribute("page", (Object)this.getPage());
        }
        try {
            out.write("\n\n\n\n\n\n\n\n\n<div id=\"addAdvancedModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"addAdvancedModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form id=\"newAdvancedForm\" class=\"form-modal\"> \n\t\t\t\t<fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:addAdvancedClose()\">x</button>\n\t\t\t\t\t<h4 id=\"addAdvancedModalLabel\" class=\"modal-title\">");
            // A true result means the rest of the page must be skipped, so doTag returns without
            // writing the remaining markup; finally still runs on that path.
            if (this.renderHeaderLabel(pageContext)) {
                return;
            }
            out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t\t");
            if (this.renderAdvPathDropdown(pageContext)) {
                return;
            }
            out.write("\n\t\t\t\t\t\t\t");
            if (this.renderAdvNameField(pageContext)) {
                return;
            }
            out.write("\n\t\t\t\t\t\t\t");
            if (this.renderAdvTypeDropdown(pageContext)) {
                return;
            }
            out.write("\n\t\t\t\t\t\t\t");
            if (this.renderAdvValueField(pageContext)) {
                return;
            }
            out.write("\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t<div class=\"row\">\n\t\t\t\t\t\t<div class=\"col-md-8\">\n\t\t\t\t\t\t\t<div id=\"newAdvanced.error\" class=\"alert alert-danger\" style=\"display:none\"></div>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t\t<div class=\"col-md-4\">\n\t\t\t\t\t\t\t");
            if (this.renderCancelButton(pageContext)) {
                return;
            }
            out.write("\n\t\t\t\t\t\t\t");
            if (this.renderAddButton(pageContext)) {
                return;
            }
            out.write("\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\n\t\t\t\t  </div>\n\t\t\t\t</fieldset>\n\t\t\t</form>\n\t\t</div>\n\t</div>\n</div>\n\n");
            // The c:set helpers must run before the script below, because its ${AdvNameError} and
            // ${AdvValueError} expressions read the page variables these helpers set. Evaluated
            // any earlier, those variables would have no value yet.
            if (this.renderAdvNameErrorVar(pageContext)) {
                return;
            }
            out.write('\n');
            if (this.renderAdvValueErrorVar(pageContext)) {
                return;
            }
            // addAdvancedShow clears the fields, error texts and error styling and resets both
            // dropdowns to their first option before showing the modal; addAdvancedClose only
            // hides it. The script finds fields by the ids advName, advValue, advPath and advType,
            // the same strings passed as obj to the field tags. Only an exactly empty name or
            // value fails the check, so a value of spaces passes.
            out.write("\n<script>\nfunction addAdvancedShow() {\n\t$(\"#newAdvanced.error\").html(\"\"); \n\t$(\"#newAdvanced.error\").hide();\n\t$(\"#advName\").val(\"\");\n\t$(\"#advValue\").val(\"\");\n\t$(\"#advPath\").prop(\"selectedIndex\",0);\n\t$(\"#advType\").prop(\"selectedIndex\",0);\n\t$(\"#advNameCtrlGroup\").attr('class', 'form-group');\n\t$(\"#advNameErrorMsg\").html(\"\");\n\t$(\"#advNameErrorMsg\").hide();\n\t$(\"#advValueCtrlGroup\").attr('class', 'form-group');\n\t$(\"#advValueErrorMsg\").html(\"\");\n\t$(\"#advValueErrorMsg\").hide();\n\n\t$('#addAdvancedModal').on('shown.bs.modal', function() {\n\t});\n\t$('#addAdvancedModal').modal('show');\t\n}\n\nfunction addAdvancedClose() {\n\t$('#addAdvancedModal').modal('hide');\n}\n\nfunction doAddAdvanced() {\n\t//need to check values\n\tvar ok=true;\n\t$(\"#advNameCtrlGroup\").attr('class', 'form-group');\n\t$(\"#advNameErrorMsg\").html(\"\");\n\t$(\"#advNameErrorMsg\").hide();\n\t$(\"#advValueCtrlGroup\").attr('class', 'form-group');\n\t$(\"#advValueErrorMsg\").html(\"\");\n\t$(\"#advValueErrorMsg\").hide();\n\n\tif($(\"#advName\").val() == \"\")\n\t{\n\t\t$(\"#advNameCtrlGroup\").attr('class', 'form-group has-error');\n");
            out.write("\t\t$(\"#advNameErrorMsg\").html(\"");
            // Reads the page variable filled by renderAdvNameErrorVar through the wrapper context,
            // with the result coerced to String by proprietaryEvaluate.
            out.write((String)PageContextImpl.proprietaryEvaluate("${AdvNameError}", String.class, (PageContext)this.getJspContext(), null, false));
            out.write("\");\n\t\t$(\"#advNameErrorMsg\").show();\n\t\tok=false;\n\t}\n\tif($(\"#advValue\").val() ==\"\")\n\t{\n\t\t$(\"#advValueCtrlGroup\").attr('class', 'form-group has-error');\n\t\t$(\"#advValueErrorMsg\").html(\"");
            // Same as the name message, but reading the variable that renderAdvValueErrorVar
            // filled.
            out.write((String)PageContextImpl.proprietaryEvaluate("${AdvValueError}", String.class, (PageContext)this.getJspContext(), null, false));
            // On success a row is pushed to tblDataProperties, and orgIdx takes tblIdxProperties
            // before its increment, so rows get distinct indexes; then the dialog closes and
            // updateTableProperties runs. For Boolean, the lowercased first character y, t or 1
            // gives 'true', so "Yes" becomes 'true' while "no" or "on" become 'false'. For
            // Integer, parseInt("42abc") gives 42, and "abc" gives NaN, which is replaced by "0".
            out.write("\");\n\t\t$(\"#advValueErrorMsg\").show();\n\t\tok=false;\n\t}\n\tif(!ok)\n\t{\n\t\treturn;\t\n\t}\n\tvar newItem = new Object();\n\tnewItem.orgIdx = tblIdxProperties++;\n\tnewItem.added=true;\n\tnewItem.removed=false;\n\tnewItem.enabled=true;\n\tnewItem.name=$(\"#advName\").val();\n\tnewItem.type=$(\"#advType\").val();\n\t\n\tnewItem.value=$(\"#advValue\").val();\n\tif (newItem.type ==\"Boolean\")\n\t{\n\t\tboolValue = false;\n\t\tstr = newItem.value.toLowerCase();\n\t\tboolValue |= str.substring(0,1)==\"y\";\n\t\tboolValue |= str.substring(0,1)==\"t\";\n\t\tboolValue |= str.substring(0,1)==\"1\";\n\t\tif(boolValue)\n\t\t{\n\t\t\tnewItem.value='true';\n\t\t\tnewItem.uiBooleanValue=true;\n\t\t}\n\t\telse {\n\t\t\tnewItem.value='false';\n\t\t\tnewItem.uiBooleanValue=false;\n\t\t}\n\t}\n\tif (newItem.type ==\"Integer\")\n\t{\n\t\tnewItem.value = parseInt(newItem.value);\n\t\tif(isNaN(newItem.value))\n\t\t{\n\t\t\tnewItem.value=\"0\";\t\n\t\t}\n\t}\n\tnewItem.section=$(\"#advPath\").val();\n\tnewItem.sectionName=newItem.section;\t\n\tnewItem.documented=false;\n\ttblDataProperties.push(newItem);\n\taddAdvancedClose();\n\tupdateTableProperties();\n}\n\n</script>\n");
        }
        catch (Throwable t) {
            // SkipPageException, IOException, IllegalStateException and JspException are rethrown
            // unchanged, so a page skip requested by a child tag reaches the caller as is.
            if (t instanceof SkipPageException) {
                throw (SkipPageException)t;
            }
            if (t instanceof IOException) {
                throw (IOException)t;
            }
            if (t instanceof IllegalStateException) {
                throw (IllegalStateException)t;
            }
            if (t instanceof JspException) {
                throw (JspException)t;
            }
            // Anything else thrown by the helpers is wrapped, because doTag can only declare
            // JspException and IOException.
            throw new JspException(t);
        }
        finally {
            // Runs on every exit, including the early returns: it restores the caller's context in
            // the EL context, lets the wrapper sync back at the end of the tag, then releases the
            // pool.
            this.getJspContext().getELContext().putContext(JspContext.class, super.getJspContext());
            ((JspContextWrapper)this.jspContext).syncEndTagFile();
            this._jspDestroy();
        }
    }

    /**
     * Writes the dialog title by running a getlocalestring tag with key "header" for page
     * "newPropertyAdv". Helpers of this shape make a new child tag on each call, wrap it in
     * annotation lifecycle callbacks and return false, so doTag keeps going.
     */
    private boolean renderHeaderLabel(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
        _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
        // TagAdapter wraps this simple tag so it can stand as the child's parent, letting ancestor
        // lookups from the child reach this handler.
        _jspx_th_wmsform_getlocalestring_0.setParent(new TagAdapter(this));
        _jspx_th_wmsform_getlocalestring_0.setPage("newPropertyAdv");
        _jspx_th_wmsform_getlocalestring_0.setObj("header");
        _jspx_th_wmsform_getlocalestring_0.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
        return false;
    }

    /**
     * Path selector for obj "advPath"; unlike renderAdvTypeDropdown, no options attribute is set
     * here.
     */
    private boolean renderAdvPathDropdown(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final editpropertydropdown_tag _jspx_th_wmsform_editpropertydropdown_0 = new editpropertydropdown_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_editpropertydropdown_0);
        _jspx_th_wmsform_editpropertydropdown_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editpropertydropdown_0.setParent(new TagAdapter(this));
        _jspx_th_wmsform_editpropertydropdown_0.setPage("newPropertyAdv");
        _jspx_th_wmsform_editpropertydropdown_0.setObj("advPath");
        _jspx_th_wmsform_editpropertydropdown_0.setCssClassTitle("control-label");
        _jspx_th_wmsform_editpropertydropdown_0.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_editpropertydropdown_0);
        return false;
    }

    /**
     * Name field, marked required with binding set to "false"; the emitted script rejects an empty
     * name before adding a row.
     */
    private boolean renderAdvNameField(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final editproperty_tag _jspx_th_wmsform_editproperty_0 = new editproperty_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_editproperty_0);
        _jspx_th_wmsform_editproperty_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editproperty_0.setParent(new TagAdapter(this));
        _jspx_th_wmsform_editproperty_0.setPage("newPropertyAdv");
        _jspx_th_wmsform_editproperty_0.setObj("advName");
        _jspx_th_wmsform_editproperty_0.setCssClassTitle("control-label");
        _jspx_th_wmsform_editproperty_0.setRequired("yes");
        _jspx_th_wmsform_editproperty_0.setBind("false");
        _jspx_th_wmsform_editproperty_0.setCssClass("form-control");
        _jspx_th_wmsform_editproperty_0.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_editproperty_0);
        return false;
    }

    private boolean renderAdvTypeDropdown(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final editpropertydropdown_tag _jspx_th_wmsform_editpropertydropdown_1 = new editpropertydropdown_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_editpropertydropdown_1);
        _jspx_th_wmsform_editpropertydropdown_1.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editpropertydropdown_1.setParent(new TagAdapter(this));
        _jspx_th_wmsform_editpropertydropdown_1.setPage("newPropertyAdv");
        _jspx_th_wmsform_editpropertydropdown_1.setObj("advType");
        _jspx_th_wmsform_editpropertydropdown_1.setCssClassTitle("control-label");
        // The script compares the chosen type with the strings "Integer" and "Boolean", so
        // renaming an option here without changing the matching check would skip that option's
        // value conversion.
        _jspx_th_wmsform_editpropertydropdown_1.setOptions("String,Integer,Boolean");
        _jspx_th_wmsform_editpropertydropdown_1.setBind("false");
        _jspx_th_wmsform_editpropertydropdown_1.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_editpropertydropdown_1);
        return false;
    }

    /**
     * Value field, marked required; doAddAdvanced converts its text according to the selected
     * type.
     */
    private boolean renderAdvValueField(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final editproperty_tag _jspx_th_wmsform_editproperty_1 = new editproperty_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_editproperty_1);
        _jspx_th_wmsform_editproperty_1.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editproperty_1.setParent(new TagAdapter(this));
        _jspx_th_wmsform_editproperty_1.setPage("newPropertyAdv");
        _jspx_th_wmsform_editproperty_1.setObj("advValue");
        _jspx_th_wmsform_editproperty_1.setCssClassTitle("control-label");
        _jspx_th_wmsform_editproperty_1.setRequired("yes");
        _jspx_th_wmsform_editproperty_1.setBind("no");
        _jspx_th_wmsform_editproperty_1.setCssClass("form-control");
        _jspx_th_wmsform_editproperty_1.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_editproperty_1);
        return false;
    }

    /**
     * Cancel button wired to addAdvancedClose, which hides the modal but leaves the entered values
     * until addAdvancedShow clears them.
     */
    private boolean renderCancelButton(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final buttoncancel_tag _jspx_th_wmsform_buttoncancel_0 = new buttoncancel_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
        _jspx_th_wmsform_buttoncancel_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_buttoncancel_0.setParent(new TagAdapter(this));
        _jspx_th_wmsform_buttoncancel_0.setOnClick("javascript:addAdvancedClose()");
        _jspx_th_wmsform_buttoncancel_0.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
        return false;
    }

    /**
     * Add button wired to doAddAdvanced, which is defined in the script written at the end of
     * doTag.
     */
    private boolean renderAddButton(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final buttonadd_tag _jspx_th_wmsform_buttonadd_0 = new buttonadd_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_buttonadd_0);
        _jspx_th_wmsform_buttonadd_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_buttonadd_0.setParent(new TagAdapter(this));
        _jspx_th_wmsform_buttonadd_0.setOnClick("javascript:doAddAdvanced()");
        _jspx_th_wmsform_buttonadd_0.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_buttonadd_0);
        return false;
    }

    /**
     * Captures a localized message into the page variable AdvNameError with a pooled c:set tag. It
     * follows the classic tag protocol: doStartTag, optional body buffering, the doAfterBody loop
     * and doEndTag, then the handler goes back to the pool.
     */
    private boolean renderAdvNameErrorVar(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final SetTag _jspx_th_c_set_0 = (SetTag)this._jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_0.setPageContext(_jspx_page_context);
        _jspx_th_c_set_0.setParent(new TagAdapter(this));
        _jspx_th_c_set_0.setVar("AdvNameError");
        // In the Tag constants, 0 is SKIP_BODY, 1 is EVAL_BODY_INCLUDE and 2 is
        // EVAL_BODY_BUFFERED; only a buffered body is captured as the variable's value.
        final int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
        if (_jspx_eval_c_set_0 != 0) {
            JspWriter out2 = out;
            if (_jspx_eval_c_set_0 != 1) {
                // pushBody makes the page context's out a BodyContent. The nested getlocalestring
                // writes to _jspx_page_context.getOut(), so its text fills the c:set body instead
                // of the response; popBody below restores the outer writer.
                out2 = _jspx_page_context.pushBody();
                _jspx_th_c_set_0.setBodyContent((BodyContent)out2);
                _jspx_th_c_set_0.doInitBody();
            }
            // The body runs once and repeats only while doAfterBody returns 2, EVAL_BODY_AGAIN.
            do {
                out2.write("\n\t");
                if (this.renderAdvNameEmptyMessage((JspTag)_jspx_th_c_set_0, _jspx_page_context)) {
                    return true;
                }
                // Writes character 10, a newline, after the message.
                out2.write(10);
            } while (_jspx_th_c_set_0.doAfterBody() == 2);
            if (_jspx_eval_c_set_0 != 1) {
                _jspx_page_context.popBody();
            }
        }
        // 5 is SKIP_PAGE: the handler is returned to the pool, and the SkipPageException passes
        // through doTag's catch unchanged.
        if (_jspx_th_c_set_0.doEndTag() == 5) {
            this._jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
            throw new SkipPageException();
        }
        // The normal path returns the handler to the pool after doEndTag so the pool can hand it
        // out again.
        this._jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
        return false;
    }

    /**
     * Body of the AdvNameError c:set, which looks up key "advName.empty" for page
     * "newPropertyAdv". Its parent is the c:set tag, not this handler, matching where it sits in
     * the tag tree.
     */
    private boolean renderAdvNameEmptyMessage(final JspTag _jspx_th_c_set_0, final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
        _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
        // The parent comes from the caller, so ancestor lookups from this child find the c:set tag
        // first.
        _jspx_th_wmsform_getlocalestring_1.setParent((JspTag)_jspx_th_c_set_0);
        _jspx_th_wmsform_getlocalestring_1.setPage("newPropertyAdv");
        _jspx_th_wmsform_getlocalestring_1.setObj("advName.empty");
        _jspx_th_wmsform_getlocalestring_1.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
        return false;
    }

    /**
     * Same protocol as renderAdvNameErrorVar, but it fills AdvValueError, which the script shows
     * when the value field is empty.
     */
    private boolean renderAdvValueErrorVar(final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final SetTag _jspx_th_c_set_1 = (SetTag)this._jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_1.setPageContext(_jspx_page_context);
        _jspx_th_c_set_1.setParent(new TagAdapter(this));
        _jspx_th_c_set_1.setVar("AdvValueError");
        final int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
        if (_jspx_eval_c_set_1 != 0) {
            JspWriter out2 = out;
            if (_jspx_eval_c_set_1 != 1) {
                out2 = _jspx_page_context.pushBody();
                _jspx_th_c_set_1.setBodyContent((BodyContent)out2);
                _jspx_th_c_set_1.doInitBody();
            }
            do {
                out2.write("\n\t");
                if (this.renderAdvValueEmptyMessage((JspTag)_jspx_th_c_set_1, _jspx_page_context)) {
                    return true;
                }
                out2.write(10);
            } while (_jspx_th_c_set_1.doAfterBody() == 2);
            if (_jspx_eval_c_set_1 != 1) {
                _jspx_page_context.popBody();
            }
        }
        // SKIP_PAGE handling is the same as in renderAdvNameErrorVar: return the handler to the
        // pool, then stop the page.
        if (_jspx_th_c_set_1.doEndTag() == 5) {
            this._jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
            throw new SkipPageException();
        }
        this._jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
        return false;
    }

    /**
     * Body of the AdvValueError c:set, which looks up key "advValue.empty" for page
     * "newPropertyAdv" and writes into the buffered body pushed by renderAdvValueErrorVar.
     */
    private boolean renderAdvValueEmptyMessage(final JspTag _jspx_th_c_set_1, final PageContext _jspx_page_context) throws Throwable {
        final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
        final getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
        _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_2.setParent((JspTag)_jspx_th_c_set_1);
        _jspx_th_wmsform_getlocalestring_2.setPage("newPropertyAdv");
        _jspx_th_wmsform_getlocalestring_2.setObj("advValue.empty");
        _jspx_th_wmsform_getlocalestring_2.doTag();
        AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
        return false;
    }
}
