/*
 * Renders an editable host-port section of a form: a heading with a localized title and an add
 * button, an empty HTML table, field errors for the hostPorts path, a host-port dialog, and a
 * script that fills and redraws the table in the browser. doTag writes the static markup in order
 * and calls one private method per nested tag, and a true result from any of them ends rendering
 * early. c:set tags first store obj and six column labels in page scope. A c:forEach over
 * requestScope.formData[obj] then writes one JavaScript object per item, with spring:bind adding
 * per-field error text and a page variable count tracking the list index. Handler pools are
 * created by _jspInit at the start of each doTag call and released by _jspDestroy in its finally
 * block, so pooled handlers live only for that call.
 */
package org.apache.jsp.tag.web.wmstable;

import javax.el.ELContext;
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
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspFragmentHelper;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.springframework.web.servlet.support.BindStatus;
import org.springframework.web.servlet.tags.BindTag;
import org.springframework.web.servlet.tags.form.ErrorsTag;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

/**
 * Simple tag handler whose one rendering entry point is doTag. The container must call
 * setJspContext, and setPage if it is used, before doTag, since both doTag and setPage work
 * through the wrapped context that setJspContext creates.
 */
public final class edithostports_tag
        extends SimpleTagSupport
        implements JspSourceDependent {

    /**
     * Shared static factory, used only in _jspInit to reach the application's EL
     * ExpressionFactory.
     */
    private static final JspFactory _jspxFactory =
            JspFactory.getDefaultFactory();

    /**
     * Wrapper around the caller's context, created in setJspContext. Every write, attribute and EL
     * lookup in this class goes through it, and doTag casts it to PageContext.
     */
    private JspContext jspContext;
    private java.io.Writer _jspx_sout;
    /**
     * Pool of c:set handlers that take only var and a body. A handler is taken with get and handed
     * back with reuse once doEndTag has run, so the next c:set call can take it again.
     */
    private TagHandlerPool _jspx_tagPool_c_set_var;
    private TagHandlerPool _jspx_tagPool_form_errors_path;
    private TagHandlerPool _jspx_tagPool_c_forEach_var_items;
    /**
     * Separate pool for c:set handlers that take var and value with no body, used for the count
     * variable; it is kept apart from the body form because its attribute set differs.
     */
    private TagHandlerPool _jspx_tagPool_c_set_var_value_nobody;
    /**
     * Pool of spring:bind handlers. One is taken per bound field of each host-port item and
     * returned in the finally block of its method.
     */
    private TagHandlerPool _jspx_tagPool_spring_bind_path;
    private ExpressionFactory _el_expressionfactory;
    /**
     * Looked up from a servlet-context attribute in _jspInit and passed to AnnotationHelper before
     * and after each nested tag-file handler runs; getAttribute yields null when the attribute is
     * absent.
     */
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;
    /**
     * Value of the page attribute. It is also copied into the context under the name page, and the
     * nested tags read it from there through ${page}.
     */
    private String page;

    public edithostports_tag() {
        super();
    }

    /**
     * Receives the caller's context and keeps a wrapper around it rather than the context itself.
     * It must run before setPage and doTag, because both dereference jspContext.
     */
    public void setJspContext(JspContext ctx) {
        super.setJspContext(ctx);
        // All three variable lists are null, so the wrapper has no nested, at-begin or at-end
        // scripting variables to copy between this tag and its caller.
        java.util.ArrayList _jspx_nested = null;
        java.util.ArrayList _jspx_at_begin = null;
        java.util.ArrayList _jspx_at_end = null;
        // Attributes set through the wrapper, such as page, land in this tag's own page scope
        // rather than in the caller's, and EL expressions evaluated through it see that scope.
        this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
    }

    /**
     * Returns the wrapper, not the context passed in. The EL calls in this class cast the result
     * to PageContext, which works because the wrapper is a PageContext.
     */
    public JspContext getJspContext() {
        return this.jspContext;
    }

    public String getPage() {
        return this.page;
    }

    /**
     * Stores page in both the field and the wrapper's page scope. It must run after setJspContext,
     * because before that jspContext is null and the setAttribute call throws
     * NullPointerException. A null value removes the attribute, as PageContext.setAttribute does
     * for null.
     */
    public void setPage(String page) {
        this.page = page;
        jspContext.setAttribute("page", page);
    }

    /**
     * Paths of the tag files this handler depends on. They are exposed through getDependants so
     * the container can tell when any of them has changed.
     */
    private static java.util.List _jspx_dependants;

    static {
        // Initial capacity 17 matches the seventeen paths added below, so the list does not grow
        // while being filled.
        _jspx_dependants = new java.util.ArrayList(17);
        _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsdialog/hostport.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertydropdown.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
    }

    /**
     * Returns the shared static list itself, not a copy, so every caller sees the same instance.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Prepares per-call state: one handler pool per tag and attribute combination, the EL
     * expression factory and the annotation processor. doTag calls it at the start of every
     * invocation, so each call works with new pools.
     */
    private void _jspInit(ServletConfig config) {
        _jspx_tagPool_c_set_var = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_form_errors_path = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_c_forEach_var_items = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_c_set_var_value_nobody = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_spring_bind_path = TagHandlerPool.getTagHandlerPool(config);
        // Fetches the application's JspApplicationContext to get its ExpressionFactory. config
        // must be non-null here, since both this step and the next dereference it.
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
        ServletContext _servletContext = config.getServletContext();
        // The cast also succeeds for a null attribute, leaving the field null.
        _jsp_annotationprocessor = (org.apache.AnnotationProcessor) _servletContext.getAttribute(org.apache.AnnotationProcessor.class.getName());
    }

    /**
     * Releases every pool created by _jspInit. It is called from doTag's finally block, so it runs
     * whether rendering finished, stopped early or threw.
     */
    public void _jspDestroy() {
        _jspx_tagPool_c_set_var.release();
        _jspx_tagPool_form_errors_path.release();
        _jspx_tagPool_c_forEach_var_items.release();
        _jspx_tagPool_c_set_var_value_nobody.release();
        _jspx_tagPool_spring_bind_path.release();
    }

    /**
     * Writes the whole section to the wrapper's writer. Control runs top to bottom: static markup,
     * then each nested-tag method in page order; if a method returns true, doTag returns at once
     * and the rest is not written. Any Throwable is sorted in the catch block. The finally block
     * restores the EL context, syncs variables and releases the pools on every exit.
     */
    public void doTag() throws JspException, java.io.IOException {
        // The wrapper is a PageContext, so the cast gives access to the request, the response and
        // the servlet config.
        PageContext _jspx_page_context = (PageContext) jspContext;
        HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
        HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
        _jspx_page_context.getSession();
        _jspx_page_context.getServletContext();
        // The servlet config supplies the servlet context that _jspInit needs for the pools, the
        // expression factory and the annotation processor.
        ServletConfig config = _jspx_page_context.getServletConfig();
        JspWriter out = jspContext.getOut();

        // Must run before the first nested-tag method, since those methods take handlers from the
        // pools it creates.
        _jspInit(config);
        ELContext _jspx_el_context = jspContext.getELContext();
        // Registers the wrapper in the EL context, so ${...} expressions evaluated during
        // rendering resolve against this tag's page scope. The finally block puts the caller's
        // context back.
        _jspx_el_context.putContext(JspContext.class, jspContext);

        // Copies page into the page scope again. A null page is skipped, and ${page} then
        // evaluates to an empty string for the nested tags.
        if (getPage() != null) _jspx_page_context.setAttribute("page", getPage());
        try {
            // Static markup goes straight to the writer between the nested tags, and its
            // whitespace is part of the output.
            out.write("\n\n\n\n\n\n\n\n\n\n\n");
            // re:mark runs first and gets the Helper fragment with discriminator 0 as its body.
            if (_jspx_meth_re_005fmark_005f0(_jspx_page_context))
                return;
            out.write('\n');
            out.write('\n');
            // Defines obj before anything else reads ${obj}. The heading's label keys, the input
            // names, the bind paths and the form-data lookup all depend on it.
            if (_jspx_meth_c_005fset_005f0(_jspx_page_context))
                return;
            out.write("\n\n<div class=\"advanced-table-title\">\n\t<h4 id=\"hostPorts\">");
            // Writes the localized heading text for the key hostPorts inside the h4.
            if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
                return;
            out.write("\n\t<small></small></h4>\n\t");
            // Add button whose click handler is hostPortShow(-1).
            if (_jspx_meth_wmsform_005fbutton_005f0(_jspx_page_context))
                return;
            // The table is written empty; updateTableHostPorts in the script below fills it on the
            // client.
            out.write("\n</div>\n\n<table class=\"table table-striped\" id=\"hostPortTable\">\n</table>\n");
            // Writes server-side errors bound to hostPorts itself, as opposed to the per-field
            // errors that the script shows inside table cells.
            if (_jspx_meth_form_005ferrors_005f0(_jspx_page_context))
                return;
            out.write('\n');
            out.write('\n');
            // Renders the host-port dialog tag with the current page value.
            if (_jspx_meth_wmsdialog_005fhostport_005f0(_jspx_page_context))
                return;
            out.write('\n');
            out.write('\n');
            // The six label variables are set here, before the script. Their values are written
            // into the header cells further down, and an unset label would evaluate to an empty
            // string there, leaving that header blank.
            if (_jspx_meth_c_005fset_005f1(_jspx_page_context))
                return;
            out.write('\n');
            if (_jspx_meth_c_005fset_005f2(_jspx_page_context))
                return;
            out.write('\n');
            if (_jspx_meth_c_005fset_005f3(_jspx_page_context))
                return;
            out.write('\n');
            if (_jspx_meth_c_005fset_005f4(_jspx_page_context))
                return;
            out.write('\n');
            if (_jspx_meth_c_005fset_005f5(_jspx_page_context))
                return;
            out.write('\n');
            if (_jspx_meth_c_005fset_005f6(_jspx_page_context))
                return;
            // Opens the script. It declares the data array and an index counter, then calls
            // initTableDataHostPorts and updateTableHostPorts before their declarations, which
            // works because JavaScript function declarations are hoisted. The body of
            // initTableDataHostPorts continues with the code written by the calls that follow.
            out.write("\n\n<script>\nvar tblDataHostPorts = new Array();\nvar tblIdxHostPorts=0;\n\ninitTableDataHostPorts();\nupdateTableHostPorts();\n\nfunction initTableDataHostPorts()\n{\n\tvar idx=0;\n\t");
            // Resets count to 0 right before the item loop, so the first item's bind paths use
            // index 0.
            if (_jspx_meth_c_005fset_005f7(_jspx_page_context))
                return;
            out.write('\n');
            out.write('\t');
            // Emits one block of JavaScript per form-data item inside initTableDataHostPorts. The
            // closing brace of that function is written right after this call returns.
            if (_jspx_meth_c_005fforEach_005f1(_jspx_page_context))
                return;
            // Client-side redraw: it clears every child of the table, then builds the header row
            // from the label variables set above.
            out.write("\n}\n\nfunction updateTableHostPorts()\n{\n\tvar tbl = document.getElementById('hostPortTable');\n\tif(tbl==null)\n\t\treturn;\n\twhile (tbl.firstChild) {\n\t\ttbl.removeChild(tbl.firstChild);\n\t}\n\tvar tblString=\"\";\n\ttblString+=\"<tr>\";\n\ttblString+=\"<th>");
            // Each header cell takes the text of a page variable set by the c:set calls earlier,
            // written into the JavaScript string literal as it stands.
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${nameLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("</th>\";\n\ttblString+=\"<th>");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${typeLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("</th>\";\n\ttblString+=\"<th>");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${ipAddressLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("</th>\";\n\ttblString+=\"<th>");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${portLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("</th>\";\n\ttblString+=\"<th>");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${sslEnableLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("</th>\";\n\ttblString+=\"<th>");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${actionLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // Removed entries still get a hidden row holding hidden inputs, so their removed flag
            // and keystore values are posted with the form. goodItems and displayed count the
            // entries that are not removed.
            out.write("</th>\";\n\n\ttblString+=\"</tr>\";\n\n\tvar goodItems=0;\n\tfor (tblItem in tblDataHostPorts) {\n\t\tif(!tblDataHostPorts[tblItem].removed)\n\t\t{\n\t\t\tgoodItems++;\n\t\t}\n\t}\n\tvar displayed=0;\n\tfor (tblItem in tblDataHostPorts) {\n\t\tif(tblDataHostPorts[tblItem].removed)\n\t\t{\n\t\t\ttblString+=\"<tr style='display:none'><td>\";\n\t\t}\n\t\telse {\n\t\t\ttblString+=\"<tr>\";\n\t\t}\n\t\t\n\t\ttblString+=\"<input id='");
            // Input ids and names are built from obj and the array key. With obj equal to
            // hostPorts and key 2, the name becomes hostPorts[2].removed, the indexed form that
            // Spring data binding reads into a list element.
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".removed' name='");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].removed' type='hidden' value='\"+tblDataHostPorts[tblItem].removed+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".sslKeyStorePath' name='");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].sslKeyStorePath' type='hidden' value='\"+escapeHostPortHtml(tblDataHostPorts[tblItem].sslKeyStorePath)+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".sslKeyStorePassword' name='");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // A removed entry closes its single cell and row and adds one extra empty hidden row.
            // Any other entry gets five cells, each built by showInput from the field value and
            // its error text.
            out.write("[\"+tblItem+\"].sslKeyStorePassword' type='hidden' value='\"+escapeHostPortHtml(tblDataHostPorts[tblItem].sslKeyStorePassword)+\"'>\";\t\t\t\n\n\t\tif(tblDataHostPorts[tblItem].removed)\n\t\t{\n\t\t\ttblString+=\"</td></tr>\";\n\t\t\ttblString+=\"<tr style='display:none'></tr>\";\n\t\t}\n\t\telse \n\t\t{\t\n\t\t\ttblString+=\"<td class=\\\"breakall\\\">\";\n\t\t\ttblString+=showInput(tblItem,\"name\",tblDataHostPorts[tblItem].name,tblDataHostPorts[tblItem].nameError);\n\t\t\ttblString+=\"</td>\";\n\t\t\ttblString+=\"<td>\";\n\t\t\ttblString+=showInput(tblItem,\"type\",tblDataHostPorts[tblItem].type,tblDataHostPorts[tblItem].typeError);\n\t\t\ttblString+=\"</td>\";\n\t\t\ttblString+=\"<td>\";\n\t\t\ttblString+=showInput(tblItem,\"ipAddress\",tblDataHostPorts[tblItem].ipAddress,tblDataHostPorts[tblItem].ipAddressError);\n\t\t\ttblString+=\"</td>\";\n\t\t\ttblString+=\"<td>\";\n\t\t\ttblString+=showInput(tblItem,\"port\",tblDataHostPorts[tblItem].port,tblDataHostPorts[tblItem].portError);\n\t\t\ttblString+=\"</td>\";\n\t\t\ttblString+=\"<td>\";\n\t\t\ttblString+=showInput(tblItem,\"sslEnable\",tblDataHostPorts[tblItem].sslEnable,tblDataHostPorts[tblItem].sslEnableError);\n");
            // Edit and delete links pass the array key to hostPortShow and removeHostPort.
            // showInput picks the error style only when errorStr is defined, which happens only
            // for fields whose spring:bind loop wrote an error property. Each field gets a hidden
            // input that carries the value when the form is posted, and the same value shown as
            // escaped text.
            out.write("\t\t\ttblString+=\"</td>\";\n\t\t\ttblString+=\"<td class='action-icons'><div class='row'>\";\n\t\t\t\n\t\t\ttblString+=\"<div class='col-md-6'><a href='javascript:hostPortShow(\"+tblItem+\")'><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='top' data-toggle='tooltip' data-delay='250' data-original-title='Edit this host port'></i></a></div>\";\t\t\t\t\n\t\t\ttblString+=\"<div class='col-md-6'><a href='javascript:removeHostPort(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this host port'></i></a></div>\";\t\t\t\t\n\n\t\t\ttblString+=\"</div></td>\";\n\t\t\ttblString+=\"</tr>\";\n\t\t\tdisplayed++;\n\t\t}\n\t}\n\t$('#hostPortTable').html(tblString);\n}\n\nfunction showInput(tblItem,field,valueStr,errorStr)\n{\n\tif(errorStr != undefined)\n\t{\n\t\tretVal=\"<div class='form-group error' id='");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("CtrlGroup'>\";\n\t}\n\telse {\n\t\tretVal=\"<div class='form-group' id='");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("CtrlGroup'>\";\t\t\n\t}\n\tretVal+=\"<input id='");
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".\"+field+\"' name='");
            // removeHostPort marks the entry removed and disabled. An entry flagged added is then
            // spliced out, which shifts later entries down: removing key 1 from three entries
            // leaves two, and the former key 2 is drawn and posted as key 1 on the next redraw.
            out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // escapeHostPortHtml replaces & first, so the entities produced by later replacements
            // are not escaped again. For example, "<a&b>" becomes "&lt;a&amp;b&gt;". String(str)
            // turns undefined or null into the literal text "undefined" or "null" rather than an
            // empty string.
            out.write("[\"+tblItem+\"].\"+field+\"' value='\"+escapeHostPortHtml(valueStr)+\"' type='hidden' >\";\n\tretVal+=escapeHostPortHtml(valueStr);\n\tif(errorStr != undefined)\n\t{\n\t\tretVal+=\"<span class='help-block-has-error'>\"+escapeHostPortHtml(errorStr)+\"</span>\";\n\t}\n\tretVal+=\"</div>\";\n\treturn retVal;\n}\nfunction escapeHostPortHtml(str)\n{\n\treturn String(str).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');\n}\nfunction removeHostPort(orgIdx)\n{\n\ttblDataHostPorts[orgIdx].removed=true;\n\ttblDataHostPorts[orgIdx].enabled=false;\n\tif(tblDataHostPorts[orgIdx].added) //value did not exsits before and was just added\n\t{\n\t\ttblDataHostPorts.splice(orgIdx,1); //remove it\n\t}\n\tupdateTableHostPorts();\n}\n\n</script>\n<script type=\"text/javascript\">\n    $(function () {\n        $(\"[data-toggle='tooltip']\").tooltip();\n    });\n</script>");
        } catch (Throwable t) {
            // Page-skip, I/O, illegal-state and JSP exceptions are rethrown with their own type,
            // checked in that order.
            if (t instanceof SkipPageException)
                throw (SkipPageException) t;
            if (t instanceof java.io.IOException)
                throw (java.io.IOException) t;
            if (t instanceof IllegalStateException)
                throw (IllegalStateException) t;
            if (t instanceof JspException)
                throw (JspException) t;
            // Any other Throwable, including runtime errors from the nested handlers, is wrapped
            // in a JspException so doTag keeps its declared throws list.
            throw new JspException(t);
        } finally {
            // Gives the EL context back the caller's context, undoing the registration made before
            // rendering, so expressions evaluated after this tag resolve against the caller again.
            jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
            ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
            // Releases the pools on every exit path, including the early returns inside the try.
            _jspDestroy();
        }
    }

    /**
     * Creates a fresh re:mark tag-file handler, runs it with a fragment body and returns false.
     * Tag-file handlers are not pooled here: each call constructs one and brackets its run with
     * postConstruct and preDestroy.
     */
    private boolean _jspx_meth_re_005fmark_005f0(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  re:mark
        org.apache.jsp.tag.web.re.mark_tag _jspx_th_re_005fmark_005f0 = (org.apache.jsp.tag.web.re.mark_tag) new org.apache.jsp.tag.web.re.mark_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
        _jspx_th_re_005fmark_005f0.setJspContext(_jspx_page_context);
        // TagAdapter wraps this simple tag so it can act as the parent of a nested handler. The
        // classic c: and spring: handlers below get their Tag parent the same way.
        _jspx_th_re_005fmark_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        // The Helper with discriminator 0 writes its fixed body text when re:mark invokes the
        // fragment. No push-body counter is passed because no body is pushed around this call.
        _jspx_th_re_005fmark_005f0.setJspBody(new Helper(0, _jspx_page_context, _jspx_th_re_005fmark_005f0, null));
        _jspx_th_re_005fmark_005f0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
        return false;
    }

    /**
     * Sets obj from the tag body through a pooled c:set handler. c:set asks for a buffered body,
     * the body text is written into it, and doEndTag stores the trimmed text, so the value is
     * hostPorts without the surrounding newline and tab.
     */
    private boolean _jspx_meth_c_005fset_005f0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_c_005fset_005f0.setVar("obj");
        int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
        // SKIP_BODY leaves the body out, and EVAL_BODY_INCLUDE writes it to the current writer.
        // Any other result gets a pushed BodyContent, which the handler reads in doEndTag.
        if (_jspx_eval_c_005fset_005f0 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_005fset_005f0 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_005fset_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                _jspx_th_c_005fset_005f0.doInitBody();
            }
            // The body is written once, and again for each EVAL_BODY_AGAIN from doAfterBody.
            do {
                out.write("\n\thostPorts\n");
                int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            // Pops the BodyContent pushed above, so out and the page context's writer point at the
            // enclosing writer again.
            if (_jspx_eval_c_005fset_005f0 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        // On SKIP_PAGE the handler goes back to its pool before SkipPageException is thrown, and
        // doTag rethrows that exception unchanged.
        if (_jspx_th_c_005fset_005f0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f0);
            throw new SkipPageException();
        }
        // Normal exit: the handler goes back to its pool, and false tells doTag to go on.
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f0);
        return false;
    }

    /**
     * Writes the localized string for the key hostPorts. page comes from the ${page} attribute,
     * which is an empty string when no page was set.
     */
    private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = (org.apache.jsp.tag.web.wmsform.getlocalestring_tag) new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
        _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        // page is read through EL at each call, so every nested tag sees the value stored by
        // setPage or doTag.
        _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("hostPorts");
        _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
        return false;
    }

    /**
     * Renders the add-button tag with key addHostPort, a plus icon, default button styling and
     * hostPortShow(-1) as its click handler.
     */
    private boolean _jspx_meth_wmsform_005fbutton_005f0(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:button
        org.apache.jsp.tag.web.wmsform.button_tag _jspx_th_wmsform_005fbutton_005f0 = (org.apache.jsp.tag.web.wmsform.button_tag) new org.apache.jsp.tag.web.wmsform.button_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbutton_005f0);
        _jspx_th_wmsform_005fbutton_005f0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_005fbutton_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_wmsform_005fbutton_005f0.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fbutton_005f0.setObj("addHostPort");
        _jspx_th_wmsform_005fbutton_005f0.setOnClick("javascript:hostPortShow(-1)");
        _jspx_th_wmsform_005fbutton_005f0.setIcon("fa fa-plus");
        _jspx_th_wmsform_005fbutton_005f0.setCssClass("btn btn-default");
        _jspx_th_wmsform_005fbutton_005f0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbutton_005f0);
        return false;
    }

    /**
     * Runs Spring's form:errors for the path hostPorts. Inside its body the handler exposes the
     * messages attribute, which the nested forEach writes out as one div per message. A counter
     * array tracks pushed bodies, so the catch block can unwind exactly those.
     */
    private boolean _jspx_meth_form_005ferrors_005f0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  form:errors
        ErrorsTag _jspx_th_form_005ferrors_005f0 = (ErrorsTag) _jspx_tagPool_form_errors_path.get(ErrorsTag.class);
        _jspx_th_form_005ferrors_005f0.setPageContext(_jspx_page_context);
        _jspx_th_form_005ferrors_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_form_005ferrors_005f0.setPath("hostPorts");
        // A single-element array lets nested methods share and update the count; it starts at 0
        // because nothing has been pushed yet.
        int[] _jspx_push_body_count_form_005ferrors_005f0 = new int[] {0};
        try {
            int _jspx_eval_form_005ferrors_005f0 = _jspx_th_form_005ferrors_005f0.doStartTag();
            if (_jspx_eval_form_005ferrors_005f0 != Tag.SKIP_BODY) {
                // Only a result other than EVAL_BODY_INCLUDE gets a pushed body; with
                // EVAL_BODY_INCLUDE the messages are written straight to the current writer.
                if (_jspx_eval_form_005ferrors_005f0 != Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.pushBody();
                    // Counted right after pushBody, and decremented after the matching popBody, so
                    // the count always equals the bodies still on the stack.
                    _jspx_push_body_count_form_005ferrors_005f0[0]++;
                    _jspx_th_form_005ferrors_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                    _jspx_th_form_005ferrors_005f0.doInitBody();
                }
                java.util.List messages = (java.util.List) _jspx_page_context.findAttribute("messages");
                do {
                    out.write('\n');
                    out.write('\t');
                    // A true result from the nested loop is passed up, so doTag stops at once.
                    if (_jspx_meth_c_005fforEach_005f0(_jspx_th_form_005ferrors_005f0, _jspx_page_context, _jspx_push_body_count_form_005ferrors_005f0))
                        return true;
                    out.write('\n');
                    int evalDoAfterBody = _jspx_th_form_005ferrors_005f0.doAfterBody();
                    // messages is read again after doAfterBody, since the handler may expose a new
                    // value for the next pass.
                    messages = (java.util.List) _jspx_page_context.findAttribute("messages");
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
                // Mirrors the push condition above, so the push and the pop happen together or not
                // at all.
                if (_jspx_eval_form_005ferrors_005f0 != Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.popBody();
                    _jspx_push_body_count_form_005ferrors_005f0[0]--;
                }
            }
            // SKIP_PAGE is thrown inside the try, so doCatch sees it and the finally block still
            // returns the handler to its pool.
            if (_jspx_th_form_005ferrors_005f0.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            // Pops each body still pushed, using the counter, so the writer is back at the
            // enclosing level before doCatch runs; a count of 1 means one popBody.
            while (_jspx_push_body_count_form_005ferrors_005f0[0]-- > 0)
                out = _jspx_page_context.popBody();
            // The tag's doCatch decides what happens to the Throwable; doFinally and reuse below
            // run either way.
            _jspx_th_form_005ferrors_005f0.doCatch(_jspx_exception);
        } finally {
            _jspx_th_form_005ferrors_005f0.doFinally();
            _jspx_tagPool_form_errors_path.reuse(_jspx_th_form_005ferrors_005f0);
        }
        return false;
    }

    /**
     * Writes each form:errors message as a div, HTML-escaped with Spring's HtmlUtils. Its parent
     * is the errors handler passed in, and it takes its handler from the same pool as the other
     * c:forEach calls.
     */
    private boolean _jspx_meth_c_005fforEach_005f0(JspTag _jspx_th_form_005ferrors_005f0, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_005ferrors_005f0)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:forEach
        org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
        _jspx_th_c_005fforEach_005f0.setPageContext(_jspx_page_context);
        _jspx_th_c_005fforEach_005f0.setParent((Tag) _jspx_th_form_005ferrors_005f0);
        // Items are the messages attribute exposed by the enclosing form:errors handler; each
        // element is bound to the page variable message.
        _jspx_th_c_005fforEach_005f0.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${messages}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
        _jspx_th_c_005fforEach_005f0.setVar("message");
        int[] _jspx_push_body_count_c_005fforEach_005f0 = new int[] {0};
        try {
            int _jspx_eval_c_005fforEach_005f0 = _jspx_th_c_005fforEach_005f0.doStartTag();
            if (_jspx_eval_c_005fforEach_005f0 != Tag.SKIP_BODY) {
                do {
                    out.write("\n\t\t<div class=\"help-block-has-error\">");
                    // Escaping turns characters such as < and & into entities, so a message is
                    // shown as text and cannot add markup to the page.
                    out.write(HtmlUtils.htmlEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${message}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("</div>\n\t");
                    int evalDoAfterBody = _jspx_th_c_005fforEach_005f0.doAfterBody();
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            // SKIP_PAGE from the loop's doEndTag is thrown here and handed to doCatch in the block
            // below.
            if (_jspx_th_c_005fforEach_005f0.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_005fforEach_005f0[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_c_005fforEach_005f0.doCatch(_jspx_exception);
        } finally {
            _jspx_th_c_005fforEach_005f0.doFinally();
            // Returns the handler to the shared c:forEach pool. The pool serves every c:forEach in
            // this class, nested ones included, since each call takes its own handler.
            _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f0);
        }
        return false;
    }

    /**
     * Renders the host-port dialog tag file with the current page value and returns false.
     */
    private boolean _jspx_meth_wmsdialog_005fhostport_005f0(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsdialog:hostport
        org.apache.jsp.tag.web.wmsdialog.hostport_tag _jspx_th_wmsdialog_005fhostport_005f0 = (org.apache.jsp.tag.web.wmsdialog.hostport_tag) new org.apache.jsp.tag.web.wmsdialog.hostport_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_005fhostport_005f0);
        _jspx_th_wmsdialog_005fhostport_005f0.setJspContext(_jspx_page_context);
        _jspx_th_wmsdialog_005fhostport_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_wmsdialog_005fhostport_005f0.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsdialog_005fhostport_005f0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_005fhostport_005f0);
        return false;
    }

    /**
     * Sets nameLabel to the text its nested getlocalestring writes. The body is buffered, so that
     * output becomes the value instead of going to the page, and c:set trims the surrounding
     * whitespace.
     */
    private boolean _jspx_meth_c_005fset_005f1(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f1.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_c_005fset_005f1.setVar("nameLabel");
        int _jspx_eval_c_005fset_005f1 = _jspx_th_c_005fset_005f1.doStartTag();
        if (_jspx_eval_c_005fset_005f1 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_005fset_005f1 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_005fset_005f1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                _jspx_th_c_005fset_005f1.doInitBody();
            }
            do {
                out.write('\n');
                out.write('\t');
                // The nested call receives this c:set handler as its parent, and a true result
                // from it is passed straight up.
                if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_th_c_005fset_005f1, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_005fset_005f1.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_005fset_005f1 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_005fset_005f1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f1);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f1);
        return false;
    }

    /**
     * Writes the localized string for the key ${obj}.name. Text outside ${} is kept as it is, so
     * with obj equal to hostPorts the key is hostPorts.name.
     */
    private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(JspTag _jspx_th_c_005fset_005f1, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = (org.apache.jsp.tag.web.wmsform.getlocalestring_tag) new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
        _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(_jspx_th_c_005fset_005f1);
        _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f1.setObj((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.name", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
        return false;
    }

    /**
     * Same steps as the name label, for ipAddressLabel, which fills the third header cell.
     */
    private boolean _jspx_meth_c_005fset_005f2(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f2.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_c_005fset_005f2.setVar("ipAddressLabel");
        int _jspx_eval_c_005fset_005f2 = _jspx_th_c_005fset_005f2.doStartTag();
        if (_jspx_eval_c_005fset_005f2 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_005fset_005f2 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_005fset_005f2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                _jspx_th_c_005fset_005f2.doInitBody();
            }
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_th_c_005fset_005f2, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_005fset_005f2.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_005fset_005f2 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_005fset_005f2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f2);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f2);
        return false;
    }

    /**
     * The key is ${obj}.ipAddress, e.g. hostPorts.ipAddress; its output becomes the body of the
     * ipAddressLabel c:set.
     */
    private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(JspTag _jspx_th_c_005fset_005f2, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = (org.apache.jsp.tag.web.wmsform.getlocalestring_tag) new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
        _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(_jspx_th_c_005fset_005f2);
        _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f2.setObj((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.ipAddress", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
        return false;
    }

    /**
     * Fills portLabel, shown in the fourth header cell.
     */
    private boolean _jspx_meth_c_005fset_005f3(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f3.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f3.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_c_005fset_005f3.setVar("portLabel");
        int _jspx_eval_c_005fset_005f3 = _jspx_th_c_005fset_005f3.doStartTag();
        if (_jspx_eval_c_005fset_005f3 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_005fset_005f3 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_005fset_005f3.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                _jspx_th_c_005fset_005f3.doInitBody();
            }
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_wmsform_005fgetlocalestring_005f3(_jspx_th_c_005fset_005f3, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_005fset_005f3.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_005fset_005f3 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_005fset_005f3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f3);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f3);
        return false;
    }

    /**
     * The key is ${obj}.port, e.g. hostPorts.port.
     */
    private boolean _jspx_meth_wmsform_005fgetlocalestring_005f3(JspTag _jspx_th_c_005fset_005f3, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f3 = (org.apache.jsp.tag.web.wmsform.getlocalestring_tag) new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f3);
        _jspx_th_wmsform_005fgetlocalestring_005f3.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_005fgetlocalestring_005f3.setParent(_jspx_th_c_005fset_005f3);
        _jspx_th_wmsform_005fgetlocalestring_005f3.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f3.setObj((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.port", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f3.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f3);
        return false;
    }

    /**
     * Fills typeLabel. Although it is set fourth, its value appears in the second header cell,
     * because the script orders the columns on its own.
     */
    private boolean _jspx_meth_c_005fset_005f4(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f4 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f4.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f4.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_c_005fset_005f4.setVar("typeLabel");
        int _jspx_eval_c_005fset_005f4 = _jspx_th_c_005fset_005f4.doStartTag();
        if (_jspx_eval_c_005fset_005f4 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_005fset_005f4 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_005fset_005f4.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                _jspx_th_c_005fset_005f4.doInitBody();
            }
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_wmsform_005fgetlocalestring_005f4(_jspx_th_c_005fset_005f4, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_005fset_005f4.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_005fset_005f4 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_005fset_005f4.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f4);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f4);
        return false;
    }

    /**
     * The key is ${obj}.type, e.g. hostPorts.type.
     */
    private boolean _jspx_meth_wmsform_005fgetlocalestring_005f4(JspTag _jspx_th_c_005fset_005f4, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f4 = (org.apache.jsp.tag.web.wmsform.getlocalestring_tag) new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f4);
        _jspx_th_wmsform_005fgetlocalestring_005f4.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_005fgetlocalestring_005f4.setParent(_jspx_th_c_005fset_005f4);
        _jspx_th_wmsform_005fgetlocalestring_005f4.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f4.setObj((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.type", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f4.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f4);
        return false;
    }

    /**
     * Fills sslEnableLabel for the fifth header cell.
     */
    private boolean _jspx_meth_c_005fset_005f5(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f5 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f5.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f5.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_c_005fset_005f5.setVar("sslEnableLabel");
        int _jspx_eval_c_005fset_005f5 = _jspx_th_c_005fset_005f5.doStartTag();
        if (_jspx_eval_c_005fset_005f5 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_005fset_005f5 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_005fset_005f5.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                _jspx_th_c_005fset_005f5.doInitBody();
            }
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_wmsform_005fgetlocalestring_005f5(_jspx_th_c_005fset_005f5, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_005fset_005f5.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_005fset_005f5 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_005fset_005f5.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f5);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f5);
        return false;
    }

    /**
     * The key is ${obj}.sslEnable, e.g. hostPorts.sslEnable.
     */
    private boolean _jspx_meth_wmsform_005fgetlocalestring_005f5(JspTag _jspx_th_c_005fset_005f5, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f5 = (org.apache.jsp.tag.web.wmsform.getlocalestring_tag) new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f5);
        _jspx_th_wmsform_005fgetlocalestring_005f5.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_005fgetlocalestring_005f5.setParent(_jspx_th_c_005fset_005f5);
        _jspx_th_wmsform_005fgetlocalestring_005f5.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f5.setObj((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.sslEnable", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f5.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f5);
        return false;
    }

    /**
     * Fills actionLabel for the last header cell, above the edit and delete icons.
     */
    private boolean _jspx_meth_c_005fset_005f6(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f6 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f6.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f6.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_c_005fset_005f6.setVar("actionLabel");
        int _jspx_eval_c_005fset_005f6 = _jspx_th_c_005fset_005f6.doStartTag();
        if (_jspx_eval_c_005fset_005f6 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_005fset_005f6 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_005fset_005f6.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                _jspx_th_c_005fset_005f6.doInitBody();
            }
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_wmsform_005fgetlocalestring_005f6(_jspx_th_c_005fset_005f6, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_005fset_005f6.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_005fset_005f6 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_005fset_005f6.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f6);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f6);
        return false;
    }

    /**
     * The key is ${obj}.action. It labels a header only; no item field of that name is read.
     */
    private boolean _jspx_meth_wmsform_005fgetlocalestring_005f6(JspTag _jspx_th_c_005fset_005f6, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f6 = (org.apache.jsp.tag.web.wmsform.getlocalestring_tag) new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f6);
        _jspx_th_wmsform_005fgetlocalestring_005f6.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_005fgetlocalestring_005f6.setParent(_jspx_th_c_005fset_005f6);
        _jspx_th_wmsform_005fgetlocalestring_005f6.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f6.setObj((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.action", java.lang.String.class, (PageContext) getJspContext(), null, false));
        _jspx_th_wmsform_005fgetlocalestring_005f6.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f6);
        return false;
    }

    /**
     * Sets count to the string 0 in page scope, using the body-less c:set form. It has to run
     * before the item loop, because every bind path in that loop is built from count.
     */
    private boolean _jspx_meth_c_005fset_005f7(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f7 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var_value_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f7.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f7.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        _jspx_th_c_005fset_005f7.setVar("count");
        // The value is a String; the first ${count + 1} converts it to a number, so from then on
        // count holds numbers.
        _jspx_th_c_005fset_005f7.setValue(new String("0")
        );
        _jspx_th_c_005fset_005f7.doStartTag();
        if (_jspx_th_c_005fset_005f7.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_005fset_005f7);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_005fset_005f7);
        return false;
    }

    /**
     * Turns each form-data item into a JavaScript object pushed onto tblDataHostPorts. Values go
     * into double-quoted string literals after Spring's JavaScriptUtils escaping. After each bound
     * field, the matching spring:bind method may add an error property, and count then moves on to
     * the next index.
     */
    private boolean _jspx_meth_c_005fforEach_005f1(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:forEach
        org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f1 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
        _jspx_th_c_005fforEach_005f1.setPageContext(_jspx_page_context);
        _jspx_th_c_005fforEach_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this));
        // Items come from the request attribute formData, indexed by obj (hostPorts). If that
        // lookup yields null, c:forEach treats it as empty, runs its body zero times, and the
        // script function stays empty.
        _jspx_th_c_005fforEach_005f1.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formData[obj]}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
        _jspx_th_c_005fforEach_005f1.setVar("item");
        int[] _jspx_push_body_count_c_005fforEach_005f1 = new int[] {0};
        try {
            int _jspx_eval_c_005fforEach_005f1 = _jspx_th_c_005fforEach_005f1.doStartTag();
            if (_jspx_eval_c_005fforEach_005f1 != Tag.SKIP_BODY) {
                do {
                    // orgIdx and order both start at 0 and rise by one per item, taken from
                    // tblIdxHostPorts and idx respectively.
                    out.write("\n\t\tvar newItem = new Object();\n\t\tnewItem.orgIdx = tblIdxHostPorts++;\n\t\tnewItem.removed = \"");
                    // The escaped text is compared with "true" in the browser, so removed becomes
                    // a real boolean: true only for the exact text true, and false for an empty or
                    // missing value.
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['removed']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\"===\"true\";\n\t\tnewItem.order = idx++;\n\t\tnewItem.name = \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['name']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t");
                    // Error text for the name field is attached right after name is set and before
                    // the item is pushed.
                    if (_jspx_meth_spring_005fbind_005f0(_jspx_th_c_005fforEach_005f1, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f1))
                        return true;
                    out.write("\n\t\tnewItem.ipAddress = \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['ipAddress']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t");
                    if (_jspx_meth_spring_005fbind_005f1(_jspx_th_c_005fforEach_005f1, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f1))
                        return true;
                    out.write("\n\t\tnewItem.port = \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['port']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t");
                    if (_jspx_meth_spring_005fbind_005f2(_jspx_th_c_005fforEach_005f1, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f1))
                        return true;
                    out.write("\n\t\tnewItem.type = \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['type']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t");
                    if (_jspx_meth_spring_005fbind_005f3(_jspx_th_c_005fforEach_005f1, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f1))
                        return true;
                    out.write("\n\t\tnewItem.sslEnable = \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['sslEnable']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    // Like removed, sslEnable becomes a boolean by comparing its text with true.
                    out.write("\"==\"true\";\n\t\t");
                    if (_jspx_meth_spring_005fbind_005f4(_jspx_th_c_005fforEach_005f1, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f1))
                        return true;
                    out.write("\n\t\tnewItem.sslKeyStorePath = \"");
                    // The keystore path and password are copied only as values; no spring:bind
                    // call collects errors for them, so no error property is set for either.
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['sslKeyStorePath']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\tnewItem.sslKeyStorePassword = \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['sslKeyStorePassword']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    // Pushing only after all fields and errors are set means each object is
                    // complete before the next item's code starts.
                    out.write("\";\n\t\ttblDataHostPorts.push(newItem);\n\t\t");
                    // Advances count after the push: item 0 uses hostPorts[0] paths, then count
                    // becomes 1 for item 1.
                    if (_jspx_meth_c_005fset_005f8(_jspx_th_c_005fforEach_005f1, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f1))
                        return true;
                    out.write('\n');
                    out.write('\t');
                    // doAfterBody returns EVAL_BODY_AGAIN while items remain, which repeats the
                    // body for the next element.
                    int evalDoAfterBody = _jspx_th_c_005fforEach_005f1.doAfterBody();
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_c_005fforEach_005f1.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            // Unwinds any bodies recorded in the counter before doCatch gets the Throwable.
            while (_jspx_push_body_count_c_005fforEach_005f1[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_c_005fforEach_005f1.doCatch(_jspx_exception);
        } finally {
            _jspx_th_c_005fforEach_005f1.doFinally();
            _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f1);
        }
        return false;
    }

    /**
     * Binds ${obj}[${count}].name and, through the nested loop, writes a nameError assignment for
     * each error message of that field. The handler exposes the field's BindStatus as status while
     * the body runs.
     */
    private boolean _jspx_meth_spring_005fbind_005f0(JspTag _jspx_th_c_005fforEach_005f1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f1)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  spring:bind
        BindTag _jspx_th_spring_005fbind_005f0 = (BindTag) _jspx_tagPool_spring_bind_path.get(BindTag.class);
        _jspx_th_spring_005fbind_005f0.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fbind_005f0.setParent((Tag) _jspx_th_c_005fforEach_005f1);
        // Two expressions plus literal text form the path; with obj equal to hostPorts and count
        // equal to 0 it is hostPorts[0].name.
        _jspx_th_spring_005fbind_005f0.setPath((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}[${count}].name", java.lang.String.class, (PageContext) getJspContext(), null, false));
        int[] _jspx_push_body_count_spring_005fbind_005f0 = new int[] {0};
        try {
            int _jspx_eval_spring_005fbind_005f0 = _jspx_th_spring_005fbind_005f0.doStartTag();
            if (_jspx_eval_spring_005fbind_005f0 != Tag.SKIP_BODY) {
                // status is read here and again after each doAfterBody, matching the variable the
                // handler exposes.
                BindStatus status = (BindStatus) _jspx_page_context.findAttribute("status");
                do {
                    out.write("\n\t\t  ");
                    if (_jspx_meth_c_005fforEach_005f2(_jspx_th_spring_005fbind_005f0, _jspx_page_context, _jspx_push_body_count_spring_005fbind_005f0))
                        return true;
                    out.write('\n');
                    out.write('\t');
                    out.write('\t');
                    int evalDoAfterBody = _jspx_th_spring_005fbind_005f0.doAfterBody();
                    status = (BindStatus) _jspx_page_context.findAttribute("status");
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_spring_005fbind_005f0.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fbind_005f0[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_spring_005fbind_005f0.doCatch(_jspx_exception);
        } finally {
            // doFinally and reuse run on every exit, including the early return true above, so the
            // bind handler always goes back to its pool.
            _jspx_th_spring_005fbind_005f0.doFinally();
            _jspx_tagPool_spring_bind_path.reuse(_jspx_th_spring_005fbind_005f0);
        }
        return false;
    }

    /**
     * Writes newItem.nameError for each error of the bound field. With several errors each
     * assignment replaces the previous one, so the last message remains.
     */
    private boolean _jspx_meth_c_005fforEach_005f2(JspTag _jspx_th_spring_005fbind_005f0, PageContext _jspx_page_context, int[] _jspx_push_body_count_spring_005fbind_005f0)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:forEach
        org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f2 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
        _jspx_th_c_005fforEach_005f2.setPageContext(_jspx_page_context);
        _jspx_th_c_005fforEach_005f2.setParent((Tag) _jspx_th_spring_005fbind_005f0);
        // ${status.errorMessages} is the message array of the BindStatus exposed by the enclosing
        // spring:bind.
        _jspx_th_c_005fforEach_005f2.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${status.errorMessages}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
        _jspx_th_c_005fforEach_005f2.setVar("error");
        int[] _jspx_push_body_count_c_005fforEach_005f2 = new int[] {0};
        try {
            int _jspx_eval_c_005fforEach_005f2 = _jspx_th_c_005fforEach_005f2.doStartTag();
            if (_jspx_eval_c_005fforEach_005f2 != Tag.SKIP_BODY) {
                do {
                    out.write("\n\t\t\tnewItem.nameError= \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${error}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t  ");
                    int evalDoAfterBody = _jspx_th_c_005fforEach_005f2.doAfterBody();
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_c_005fforEach_005f2.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_005fforEach_005f2[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_c_005fforEach_005f2.doCatch(_jspx_exception);
        } finally {
            _jspx_th_c_005fforEach_005f2.doFinally();
            _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f2);
        }
        return false;
    }

    /**
     * Same binding steps as the name field, for ipAddress; the path is hostPorts[n].ipAddress for
     * item n.
     */
    private boolean _jspx_meth_spring_005fbind_005f1(JspTag _jspx_th_c_005fforEach_005f1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f1)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  spring:bind
        BindTag _jspx_th_spring_005fbind_005f1 = (BindTag) _jspx_tagPool_spring_bind_path.get(BindTag.class);
        _jspx_th_spring_005fbind_005f1.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fbind_005f1.setParent((Tag) _jspx_th_c_005fforEach_005f1);
        _jspx_th_spring_005fbind_005f1.setPath((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}[${count}].ipAddress", java.lang.String.class, (PageContext) getJspContext(), null, false));
        int[] _jspx_push_body_count_spring_005fbind_005f1 = new int[] {0};
        try {
            int _jspx_eval_spring_005fbind_005f1 = _jspx_th_spring_005fbind_005f1.doStartTag();
            if (_jspx_eval_spring_005fbind_005f1 != Tag.SKIP_BODY) {
                BindStatus status = (BindStatus) _jspx_page_context.findAttribute("status");
                do {
                    out.write("\n\t\t  ");
                    if (_jspx_meth_c_005fforEach_005f3(_jspx_th_spring_005fbind_005f1, _jspx_page_context, _jspx_push_body_count_spring_005fbind_005f1))
                        return true;
                    out.write('\n');
                    out.write('\t');
                    out.write('\t');
                    int evalDoAfterBody = _jspx_th_spring_005fbind_005f1.doAfterBody();
                    status = (BindStatus) _jspx_page_context.findAttribute("status");
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_spring_005fbind_005f1.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fbind_005f1[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_spring_005fbind_005f1.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fbind_005f1.doFinally();
            _jspx_tagPool_spring_bind_path.reuse(_jspx_th_spring_005fbind_005f1);
        }
        return false;
    }

    /**
     * Writes newItem.ipAddressError, escaped for a JavaScript string; with several errors the last
     * one remains.
     */
    private boolean _jspx_meth_c_005fforEach_005f3(JspTag _jspx_th_spring_005fbind_005f1, PageContext _jspx_page_context, int[] _jspx_push_body_count_spring_005fbind_005f1)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:forEach
        org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f3 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
        _jspx_th_c_005fforEach_005f3.setPageContext(_jspx_page_context);
        _jspx_th_c_005fforEach_005f3.setParent((Tag) _jspx_th_spring_005fbind_005f1);
        _jspx_th_c_005fforEach_005f3.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${status.errorMessages}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
        _jspx_th_c_005fforEach_005f3.setVar("error");
        int[] _jspx_push_body_count_c_005fforEach_005f3 = new int[] {0};
        try {
            int _jspx_eval_c_005fforEach_005f3 = _jspx_th_c_005fforEach_005f3.doStartTag();
            if (_jspx_eval_c_005fforEach_005f3 != Tag.SKIP_BODY) {
                do {
                    out.write("\n\t\t\tnewItem.ipAddressError= \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${error}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t  ");
                    int evalDoAfterBody = _jspx_th_c_005fforEach_005f3.doAfterBody();
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_c_005fforEach_005f3.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_005fforEach_005f3[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_c_005fforEach_005f3.doCatch(_jspx_exception);
        } finally {
            _jspx_th_c_005fforEach_005f3.doFinally();
            _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f3);
        }
        return false;
    }

    /**
     * Binds hostPorts[n].port for item n and passes its status to the loop that writes portError.
     */
    private boolean _jspx_meth_spring_005fbind_005f2(JspTag _jspx_th_c_005fforEach_005f1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f1)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  spring:bind
        BindTag _jspx_th_spring_005fbind_005f2 = (BindTag) _jspx_tagPool_spring_bind_path.get(BindTag.class);
        _jspx_th_spring_005fbind_005f2.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fbind_005f2.setParent((Tag) _jspx_th_c_005fforEach_005f1);
        _jspx_th_spring_005fbind_005f2.setPath((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}[${count}].port", java.lang.String.class, (PageContext) getJspContext(), null, false));
        int[] _jspx_push_body_count_spring_005fbind_005f2 = new int[] {0};
        try {
            int _jspx_eval_spring_005fbind_005f2 = _jspx_th_spring_005fbind_005f2.doStartTag();
            if (_jspx_eval_spring_005fbind_005f2 != Tag.SKIP_BODY) {
                BindStatus status = (BindStatus) _jspx_page_context.findAttribute("status");
                do {
                    out.write("\n\t\t  ");
                    if (_jspx_meth_c_005fforEach_005f4(_jspx_th_spring_005fbind_005f2, _jspx_page_context, _jspx_push_body_count_spring_005fbind_005f2))
                        return true;
                    out.write('\n');
                    out.write('\t');
                    out.write('\t');
                    int evalDoAfterBody = _jspx_th_spring_005fbind_005f2.doAfterBody();
                    status = (BindStatus) _jspx_page_context.findAttribute("status");
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_spring_005fbind_005f2.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fbind_005f2[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_spring_005fbind_005f2.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fbind_005f2.doFinally();
            _jspx_tagPool_spring_bind_path.reuse(_jspx_th_spring_005fbind_005f2);
        }
        return false;
    }

    /**
     * Writes newItem.portError. The escaping keeps quotes and line breaks in a message from ending
     * the string literal.
     */
    private boolean _jspx_meth_c_005fforEach_005f4(JspTag _jspx_th_spring_005fbind_005f2, PageContext _jspx_page_context, int[] _jspx_push_body_count_spring_005fbind_005f2)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:forEach
        org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f4 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
        _jspx_th_c_005fforEach_005f4.setPageContext(_jspx_page_context);
        _jspx_th_c_005fforEach_005f4.setParent((Tag) _jspx_th_spring_005fbind_005f2);
        _jspx_th_c_005fforEach_005f4.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${status.errorMessages}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
        _jspx_th_c_005fforEach_005f4.setVar("error");
        int[] _jspx_push_body_count_c_005fforEach_005f4 = new int[] {0};
        try {
            int _jspx_eval_c_005fforEach_005f4 = _jspx_th_c_005fforEach_005f4.doStartTag();
            if (_jspx_eval_c_005fforEach_005f4 != Tag.SKIP_BODY) {
                do {
                    out.write("\n\t\t\tnewItem.portError= \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${error}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t  ");
                    int evalDoAfterBody = _jspx_th_c_005fforEach_005f4.doAfterBody();
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_c_005fforEach_005f4.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_005fforEach_005f4[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_c_005fforEach_005f4.doCatch(_jspx_exception);
        } finally {
            _jspx_th_c_005fforEach_005f4.doFinally();
            _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f4);
        }
        return false;
    }

    /**
     * Binds the type field; its errors land in typeError, which showInput uses to style the type
     * cell.
     */
    private boolean _jspx_meth_spring_005fbind_005f3(JspTag _jspx_th_c_005fforEach_005f1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f1)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  spring:bind
        BindTag _jspx_th_spring_005fbind_005f3 = (BindTag) _jspx_tagPool_spring_bind_path.get(BindTag.class);
        _jspx_th_spring_005fbind_005f3.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fbind_005f3.setParent((Tag) _jspx_th_c_005fforEach_005f1);
        _jspx_th_spring_005fbind_005f3.setPath((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}[${count}].type", java.lang.String.class, (PageContext) getJspContext(), null, false));
        int[] _jspx_push_body_count_spring_005fbind_005f3 = new int[] {0};
        try {
            int _jspx_eval_spring_005fbind_005f3 = _jspx_th_spring_005fbind_005f3.doStartTag();
            if (_jspx_eval_spring_005fbind_005f3 != Tag.SKIP_BODY) {
                BindStatus status = (BindStatus) _jspx_page_context.findAttribute("status");
                do {
                    out.write("\n\t\t  ");
                    if (_jspx_meth_c_005fforEach_005f5(_jspx_th_spring_005fbind_005f3, _jspx_page_context, _jspx_push_body_count_spring_005fbind_005f3))
                        return true;
                    out.write('\n');
                    out.write('\t');
                    out.write('\t');
                    int evalDoAfterBody = _jspx_th_spring_005fbind_005f3.doAfterBody();
                    status = (BindStatus) _jspx_page_context.findAttribute("status");
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_spring_005fbind_005f3.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fbind_005f3[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_spring_005fbind_005f3.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fbind_005f3.doFinally();
            _jspx_tagPool_spring_bind_path.reuse(_jspx_th_spring_005fbind_005f3);
        }
        return false;
    }

    /**
     * Writes newItem.typeError for each error message of the type field.
     */
    private boolean _jspx_meth_c_005fforEach_005f5(JspTag _jspx_th_spring_005fbind_005f3, PageContext _jspx_page_context, int[] _jspx_push_body_count_spring_005fbind_005f3)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:forEach
        org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f5 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
        _jspx_th_c_005fforEach_005f5.setPageContext(_jspx_page_context);
        _jspx_th_c_005fforEach_005f5.setParent((Tag) _jspx_th_spring_005fbind_005f3);
        _jspx_th_c_005fforEach_005f5.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${status.errorMessages}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
        _jspx_th_c_005fforEach_005f5.setVar("error");
        int[] _jspx_push_body_count_c_005fforEach_005f5 = new int[] {0};
        try {
            int _jspx_eval_c_005fforEach_005f5 = _jspx_th_c_005fforEach_005f5.doStartTag();
            if (_jspx_eval_c_005fforEach_005f5 != Tag.SKIP_BODY) {
                do {
                    out.write("\n\t\t\tnewItem.typeError= \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${error}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t  ");
                    int evalDoAfterBody = _jspx_th_c_005fforEach_005f5.doAfterBody();
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_c_005fforEach_005f5.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_005fforEach_005f5[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_c_005fforEach_005f5.doCatch(_jspx_exception);
        } finally {
            _jspx_th_c_005fforEach_005f5.doFinally();
            _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f5);
        }
        return false;
    }

    /**
     * Binds sslEnable; its errors become sslEnableError.
     */
    private boolean _jspx_meth_spring_005fbind_005f4(JspTag _jspx_th_c_005fforEach_005f1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f1)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  spring:bind
        BindTag _jspx_th_spring_005fbind_005f4 = (BindTag) _jspx_tagPool_spring_bind_path.get(BindTag.class);
        _jspx_th_spring_005fbind_005f4.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fbind_005f4.setParent((Tag) _jspx_th_c_005fforEach_005f1);
        _jspx_th_spring_005fbind_005f4.setPath((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}[${count}].sslEnable", java.lang.String.class, (PageContext) getJspContext(), null, false));
        int[] _jspx_push_body_count_spring_005fbind_005f4 = new int[] {0};
        try {
            int _jspx_eval_spring_005fbind_005f4 = _jspx_th_spring_005fbind_005f4.doStartTag();
            if (_jspx_eval_spring_005fbind_005f4 != Tag.SKIP_BODY) {
                BindStatus status = (BindStatus) _jspx_page_context.findAttribute("status");
                do {
                    out.write("\n\t\t  ");
                    if (_jspx_meth_c_005fforEach_005f6(_jspx_th_spring_005fbind_005f4, _jspx_page_context, _jspx_push_body_count_spring_005fbind_005f4))
                        return true;
                    out.write('\n');
                    out.write('\t');
                    out.write('\t');
                    int evalDoAfterBody = _jspx_th_spring_005fbind_005f4.doAfterBody();
                    status = (BindStatus) _jspx_page_context.findAttribute("status");
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_spring_005fbind_005f4.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fbind_005f4[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_spring_005fbind_005f4.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fbind_005f4.doFinally();
            _jspx_tagPool_spring_bind_path.reuse(_jspx_th_spring_005fbind_005f4);
        }
        return false;
    }

    /**
     * Writes newItem.sslEnableError for each error message of the sslEnable field.
     */
    private boolean _jspx_meth_c_005fforEach_005f6(JspTag _jspx_th_spring_005fbind_005f4, PageContext _jspx_page_context, int[] _jspx_push_body_count_spring_005fbind_005f4)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:forEach
        org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f6 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
        _jspx_th_c_005fforEach_005f6.setPageContext(_jspx_page_context);
        _jspx_th_c_005fforEach_005f6.setParent((Tag) _jspx_th_spring_005fbind_005f4);
        _jspx_th_c_005fforEach_005f6.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${status.errorMessages}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
        _jspx_th_c_005fforEach_005f6.setVar("error");
        int[] _jspx_push_body_count_c_005fforEach_005f6 = new int[] {0};
        try {
            int _jspx_eval_c_005fforEach_005f6 = _jspx_th_c_005fforEach_005f6.doStartTag();
            if (_jspx_eval_c_005fforEach_005f6 != Tag.SKIP_BODY) {
                do {
                    out.write("\n\t\t\tnewItem.sslEnableError= \"");
                    out.write(JavaScriptUtils.javaScriptEscape((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${error}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
                    out.write("\";\n\t\t  ");
                    int evalDoAfterBody = _jspx_th_c_005fforEach_005f6.doAfterBody();
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (_jspx_th_c_005fforEach_005f6.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_005fforEach_005f6[0]-- > 0)
                out = _jspx_page_context.popBody();
            _jspx_th_c_005fforEach_005f6.doCatch(_jspx_exception);
        } finally {
            _jspx_th_c_005fforEach_005f6.doFinally();
            _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f6);
        }
        return false;
    }

    /**
     * Raises count by one, using the body-less c:set form. Its parent is the item loop, and it
     * runs once per item, after that item's object is pushed.
     */
    private boolean _jspx_meth_c_005fset_005f8(JspTag _jspx_th_c_005fforEach_005f1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f1)
            throws Throwable {
        _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f8 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var_value_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_005fset_005f8.setPageContext(_jspx_page_context);
        _jspx_th_c_005fset_005f8.setParent((Tag) _jspx_th_c_005fforEach_005f1);
        _jspx_th_c_005fset_005f8.setVar("count");
        // EL arithmetic turns count into a number: the String 0 plus 1 gives 1, then 1 plus 1
        // gives 2, and so on, one step per item.
        _jspx_th_c_005fset_005f8.setValue((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${count + 1}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
        _jspx_th_c_005fset_005f8.doStartTag();
        if (_jspx_th_c_005fset_005f8.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_005fset_005f8);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_005fset_005f8);
        return false;
    }

    /**
     * Fragment body for the nested tag-file call; the discriminator selects which invoke method
     * runs.
     */
    private class Helper
            extends JspFragmentHelper {
        private JspTag _jspx_parent;
        private int[] _jspx_push_body_count;

        /**
         * Stores the parent tag and the push-body counter for the fragment; doTag's re:mark call
         * passes null for the counter.
         */
        public Helper(int discriminator, JspContext jspContext, JspTag _jspx_parent, int[] _jspx_push_body_count) {
            super(discriminator, jspContext, _jspx_parent);
            this._jspx_parent = _jspx_parent;
            this._jspx_push_body_count = _jspx_push_body_count;
        }

        /**
         * Body 0 writes a fixed text to the given writer and returns false.
         */
        public boolean invoke0(JspWriter out)
                throws Throwable {
            out.write("edit host port tables");
            return false;
        }

        /**
         * Runs the fragment body. With a writer, output is redirected into it through pushBody and
         * the body is popped in finally; with null, output goes to the context's current writer
         * and nothing is pushed.
         */
        public void invoke(java.io.Writer writer)
                throws JspException {
            JspWriter out = null;
            if (writer != null) {
                out = this.jspContext.pushBody(writer);
            } else {
                out = this.jspContext.getOut();
            }
            try {
                // Registers the fragment's context in the EL context before the body runs, so
                // expressions in the body resolve against it.
                this.jspContext.getELContext().putContext(JspContext.class, this.jspContext);
                // Only discriminator 0 has a body; any other value writes nothing.
                switch (this.discriminator) {
                    case 0:
                        invoke0(out);
                        break;
                }
            }
            catch (Throwable t) {
                // SkipPageException is rethrown as it is; any other Throwable is wrapped in a
                // JspException.
                if (t instanceof SkipPageException)
                    throw (SkipPageException) t;
                throw new JspException(t);
            } finally {
                // Pops only when a body was pushed above, so the writer stack is balanced on every
                // path.
                if (writer != null) {
                    this.jspContext.popBody();
                }
            }
        }
    }
}
