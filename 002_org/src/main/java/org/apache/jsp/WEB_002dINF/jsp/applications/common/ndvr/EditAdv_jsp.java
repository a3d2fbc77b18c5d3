/*
 * Renders an HTML fieldset with five hidden inputs bound to the form paths vhost, uiAppName,
 * appType, section and advSection, followed by the editcustom and editadvanced tag files for page
 * "appconfigAdv", app type "live" and section "ndvr". Before the fieldset it stores a query string
 * in the page variable queryParam, built from the URL-encoded EL values appName and vhost.
 * _jspService calls one helper per tag in that fixed order, writing literal markup between them. A
 * helper returning true means its tag asked to skip the rest of the page, and _jspService then
 * returns at once. The two tag handler pools are created in _jspInit and released in _jspDestroy.
 */
package org.apache.jsp.WEB_002dINF.jsp.applications.common.ndvr;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * One servlet instance serves every request for the page, so the pools and factories in its fields
 * are shared across requests, while all per-request state lives in the PageContext passed to each
 * helper.
 */
public final class EditAdv_jsp extends HttpJspBase
        implements org.apache.jasper.runtime.JspSourceDependent {


    /**
     * Binds the EL function name wmsutil:urlEncode to TaglibUtils.urlEncode(String), so the two
     * expressions in the c:set body can call it; without this mapper those expressions could not
     * resolve the function.
     */
    private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0 = org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[]{String.class});


    private static final javax.servlet.jsp.JspFactory jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

    private javax.el.ExpressionFactory _el_expressionfactory;
    /**
     * Read from the servlet context in _jspInit and passed to postConstruct and preDestroy around
     * each tag file instance; it may be null if the context holds no such attribute.
     */
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;

    /**
     * Paths of the included page and tag files this page depends on, handed to the container
     * through getDependants so it can tell when the page is out of date; the initial capacity of
     * 20 matches the 20 entries added below.
     */
    private static java.util.List _jspx_dependants = new java.util.ArrayList(20);

    static {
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
     * Pool of JSTL SetTag handlers; the name records the one attribute (var) that pooled instances
     * are configured with, so only tags set up that way share it.
     */
    private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;

    /**
     * Pool of Spring HiddenInputTag handlers used by all five hidden-input helpers; each helper
     * takes an instance, sets its path and returns it to the pool in a finally block.
     */
    private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_spring_hidden_path;


    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Must run before any request: _jspService relies on both pools and on the annotation
     * processor being set here.
     */
    public void _jspInit() {
        _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_spring_hidden_path = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
        _el_expressionfactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
    }

    /**
     * Releases the pooled tag instances; after this the pools must not be used again.
     */
    public void _jspDestroy() {
        _jspx_tagPool_c_set_var.release();
        _jspx_tagPool_spring_hidden_path.release();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        Object page = this;
        JspWriter _jspx_out = null;
        PageContext _jspx_page_context = null;


        try {
            response.setContentType("text/html");
            // Arguments: no error page URL, a session is required, an 8192-character output buffer
            // and auto-flush on; the buffer is what lets the catch block below discard partial
            // output.
            PageContext pageContext = _jspx_page_context = jspFactory.getPageContext(this, request, response, null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            JspWriter out = pageContext.getOut();
            _jspx_out = out;

            out.write("\n\n\n\n\n\n\n\n");
            out.write('\n');
            // Each helper returns true only when its tag's doEndTag returned SKIP_PAGE, and in
            // that case the rest of the page, including the closing fieldset markup, is not
            // written.
            if (_jspx_meth_c_set_0(_jspx_page_context))
                return;
            out.write("\n\n<fieldset>\t\n    ");
            if (_jspx_meth_spring_hidden_0(_jspx_page_context))
                return;
            out.write("\t\n    ");
            if (_jspx_meth_spring_hidden_1(_jspx_page_context))
                return;
            out.write("\t\n    ");
            if (_jspx_meth_spring_hidden_2(_jspx_page_context))
                return;
            out.write("\n    ");
            if (_jspx_meth_spring_hidden_3(_jspx_page_context))
                return;
            out.write("\t\n\t");
            if (_jspx_meth_spring_hidden_4(_jspx_page_context))
                return;
            out.write("\n\n    ");
            // The tag files run after the hidden inputs, inside the same fieldset, so their output
            // follows the five inputs in the HTML.
            if (_jspx_meth_web_editCustom_0(_jspx_page_context))
                return;
            out.write("\n    ");
            if (_jspx_meth_web_editAdvanced_0(_jspx_page_context))
                return;
            out.write("\t\n</fieldset>\n\n\n");
        } catch (Throwable t) {
            // SkipPageException is the normal way for a tag to stop the page, so it is swallowed
            // silently; any other failure is reported.
            if (!(t instanceof SkipPageException)) {
                JspWriter out = _jspx_out;
                // Discards whatever is still buffered so the error output does not follow half a
                // fieldset; an IOException while clearing is ignored so handlePageException still
                // runs.
                if (out != null && out.getBufferSize() != 0)
                    try {
                        out.clearBuffer();
                    } catch (java.io.IOException e) {
                    }
                if (_jspx_page_context != null)
                    _jspx_page_context.handlePageException(t);
            }
        } finally {
            // Runs on success, skip and failure alike, returning the page context to the factory.
            jspFactory.releasePageContext(_jspx_page_context);
        }
    }

    /**
     * Sets the page variable queryParam from the tag body; returns true only if the tag's doEndTag
     * asks to skip the page.
     */
    private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
            throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_0.setPageContext(_jspx_page_context);
        _jspx_th_c_set_0.setParent(null);
        _jspx_th_c_set_0.setVar("queryParam");
        int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
        if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            // Unless the tag asks to include its body directly, a body buffer is pushed so the
            // written text is captured by the tag as the variable's value instead of going to the
            // response.
            if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                _jspx_th_c_set_0.doInitBody();
            }
            // Repeats the body while doAfterBody returns EVAL_BODY_AGAIN; with appName "a" and
            // vhost "b", and assuming urlEncode returns such strings unchanged, one pass captures
            // appName=a&vhost=b between a leading newline and tab and a trailing newline.
            do {
                out.write("\n\tappName=");
                // The final false means the EL result is written without XML escaping, so the text
                // is exactly what urlEncode returned.
                out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext) _jspx_page_context, _jspx_fnmap_0, false));
                out.write("&vhost=");
                out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext) _jspx_page_context, _jspx_fnmap_0, false));
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            // Pops the buffer pushed above so out points to the page writer again before doEndTag
            // runs; skipping this would leave later output captured in the body buffer.
            if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
                out = _jspx_page_context.popBody();
        }
        if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            // The handler goes back to the pool on both return paths so that it can be used again.
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
            return true;
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
        return false;
    }

    /**
     * Writes a hidden input bound to the form path vhost; returns true only when doEndTag yields
     * SKIP_PAGE.
     */
    private boolean _jspx_meth_spring_hidden_0(PageContext _jspx_page_context)
            throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        //  form:hidden
        org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_0 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
        _jspx_th_spring_hidden_0.setPageContext(_jspx_page_context);
        _jspx_th_spring_hidden_0.setParent(null);
        _jspx_th_spring_hidden_0.setPath("vhost");
        // Counter of bodies pushed for this tag, held in an array so it can be updated in place;
        // the catch pops exactly that many to restore the writer stack.
        int[] _jspx_push_body_count_spring_hidden_0 = new int[]{0};
        try {
            _jspx_th_spring_hidden_0.doStartTag();
            // The result of doStartTag is not checked because this tag has no body; only doEndTag
            // decides whether the page stops.
            return _jspx_th_spring_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE;
        } catch (Throwable parent) {
            while (_jspx_push_body_count_spring_hidden_0[0]-- > 0)
                _jspx_page_context.popBody();
            // The failure is handed to the tag's doCatch; if that returns without throwing,
            // control falls through to return false and the page keeps rendering.
            _jspx_th_spring_hidden_0.doCatch(parent);
        } finally {
            // doFinally runs whether the tag succeeded or failed, and only then is the instance
            // returned to the shared pool.
            _jspx_th_spring_hidden_0.doFinally();
            _jspx_tagPool_spring_hidden_path.reuse(_jspx_th_spring_hidden_0);
        }
        return false;
    }

    /**
     * Same steps as _jspx_meth_spring_hidden_0, but the input is bound to the form path uiAppName.
     */
    private boolean _jspx_meth_spring_hidden_1(PageContext _jspx_page_context)
            throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        //  form:hidden
        org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_1 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
        _jspx_th_spring_hidden_1.setPageContext(_jspx_page_context);
        _jspx_th_spring_hidden_1.setParent(null);
        _jspx_th_spring_hidden_1.setPath("uiAppName");
        int[] _jspx_push_body_count_spring_hidden_1 = new int[]{0};
        try {
            _jspx_th_spring_hidden_1.doStartTag();
            return _jspx_th_spring_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE;
        } catch (Throwable parent) {
            while (_jspx_push_body_count_spring_hidden_1[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_hidden_1.doCatch(parent);
        } finally {
            _jspx_th_spring_hidden_1.doFinally();
            _jspx_tagPool_spring_hidden_path.reuse(_jspx_th_spring_hidden_1);
        }
        return false;
    }

    /**
     * Same steps as _jspx_meth_spring_hidden_0, but the input is bound to the form path appType.
     */
    private boolean _jspx_meth_spring_hidden_2(PageContext _jspx_page_context)
            throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        //  form:hidden
        org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_2 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
        _jspx_th_spring_hidden_2.setPageContext(_jspx_page_context);
        _jspx_th_spring_hidden_2.setParent(null);
        _jspx_th_spring_hidden_2.setPath("appType");
        int[] _jspx_push_body_count_spring_hidden_2 = new int[]{0};
        try {
            _jspx_th_spring_hidden_2.doStartTag();
            return _jspx_th_spring_hidden_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE;
        } catch (Throwable parent) {
            while (_jspx_push_body_count_spring_hidden_2[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_hidden_2.doCatch(parent);
        } finally {
            _jspx_th_spring_hidden_2.doFinally();
            _jspx_tagPool_spring_hidden_path.reuse(_jspx_th_spring_hidden_2);
        }
        return false;
    }

    /**
     * Same steps as _jspx_meth_spring_hidden_0, but the input is bound to the form path section.
     */
    private boolean _jspx_meth_spring_hidden_3(PageContext _jspx_page_context)
            throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        //  form:hidden
        org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_3 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
        _jspx_th_spring_hidden_3.setPageContext(_jspx_page_context);
        _jspx_th_spring_hidden_3.setParent(null);
        _jspx_th_spring_hidden_3.setPath("section");
        int[] _jspx_push_body_count_spring_hidden_3 = new int[]{0};
        try {
            _jspx_th_spring_hidden_3.doStartTag();
            return _jspx_th_spring_hidden_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE;
        } catch (Throwable parent) {
            while (_jspx_push_body_count_spring_hidden_3[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_hidden_3.doCatch(parent);
        } finally {
            _jspx_th_spring_hidden_3.doFinally();
            _jspx_tagPool_spring_hidden_path.reuse(_jspx_th_spring_hidden_3);
        }
        return false;
    }

    /**
     * Same steps as _jspx_meth_spring_hidden_0, bound to advSection; this is the last hidden input
     * before the tag files run.
     */
    private boolean _jspx_meth_spring_hidden_4(PageContext _jspx_page_context)
            throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        //  form:hidden
        org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_4 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
        _jspx_th_spring_hidden_4.setPageContext(_jspx_page_context);
        _jspx_th_spring_hidden_4.setParent(null);
        _jspx_th_spring_hidden_4.setPath("advSection");
        int[] _jspx_push_body_count_spring_hidden_4 = new int[]{0};
        try {
            _jspx_th_spring_hidden_4.doStartTag();
            return _jspx_th_spring_hidden_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE;
        } catch (Throwable parent) {
            while (_jspx_push_body_count_spring_hidden_4[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_hidden_4.doCatch(parent);
        } finally {
            _jspx_th_spring_hidden_4.doFinally();
            _jspx_tagPool_spring_hidden_path.reuse(_jspx_th_spring_hidden_4);
        }
        return false;
    }

    /**
     * Runs the editcustom tag file with fixed attributes; a new instance is made on each call
     * rather than taken from a pool.
     */
    private boolean _jspx_meth_web_editCustom_0(PageContext _jspx_page_context)
            throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        //  wmstable:editcustom
        org.apache.jsp.tag.web.wmstable.editcustom_tag _jspx_th_web_editCustom_0 = new org.apache.jsp.tag.web.wmstable.editcustom_tag();
        // postConstruct runs before the JSP context and attributes are set, and preDestroy only
        // after doTag returns normally; an exception from doTag propagates to _jspService's catch.
        org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_editCustom_0);
        _jspx_th_web_editCustom_0.setJspContext(_jspx_page_context);
        _jspx_th_web_editCustom_0.setPage("appconfigAdv");
        _jspx_th_web_editCustom_0.setAppType("live");
        _jspx_th_web_editCustom_0.setAppSection("ndvr");
        _jspx_th_web_editCustom_0.doTag();
        org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_editCustom_0);
        // Always returns false, so this tag never stops the page; a SkipPageException thrown from
        // doTag is instead caught in _jspService.
        return false;
    }

    /**
     * Runs the editadvanced tag file with the same page, app type and section values as
     * editcustom, following the same create, postConstruct, doTag, preDestroy order and always
     * returning false.
     */
    private boolean _jspx_meth_web_editAdvanced_0(PageContext _jspx_page_context)
            throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        //  wmstable:editadvanced
        org.apache.jsp.tag.web.wmstable.editadvanced_tag _jspx_th_web_editAdvanced_0 = new org.apache.jsp.tag.web.wmstable.editadvanced_tag();
        org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_editAdvanced_0);
        _jspx_th_web_editAdvanced_0.setJspContext(_jspx_page_context);
        _jspx_th_web_editAdvanced_0.setPage("appconfigAdv");
        _jspx_th_web_editAdvanced_0.setAppType("live");
        _jspx_th_web_editAdvanced_0.setAppSection("ndvr");
        _jspx_th_web_editAdvanced_0.doTag();
        org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_editAdvanced_0);
        return false;
    }
}
