/*
 * Renders a form control group for picking a storage directory: a label, when bind is 'true' three
 * radio options valued 1 to 3 checked from requestScope.formData[pick], a Spring input bound to
 * obj, units and help text, errors, warnings and a script that disables the input for the first
 * two radios. Setters store attributes in fields and in the wrapped JspContext; doTag copies
 * non-null ones into page scope, then runs one private method per nested tag in fixed order.
 * _jspInit builds the handler pools when doTag starts; its finally block releases them. Later
 * expressions read variables that earlier c:set tags set, so order matters.
 */
package org.apache.jsp.tag.web.wmsform;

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
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspContextWrapper;
import org.apache.jasper.runtime.JspFragmentHelper;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.re.mark_tag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.springframework.web.servlet.tags.form.InputTag;

public final class editpropertydirectory_tag extends SimpleTagSupport implements JspSourceDependent {

	/**
	 * Wrapper built in setJspContext around the caller's context. Every EL evaluation and every
	 * setter's setAttribute goes through it. The setters dereference it, so the container must
	 * call setJspContext before any attribute setter; otherwise they throw NullPointerException.
	 */
	private JspContext jspContext;
    

    private Writer _jspx_sout;
    /**
     * Each pool lends and takes back handler instances for one tag usage shape: c:set with a body,
     * c:if, c:set with var and value, c:choose, c:when, c:otherwise and form:input. They stay null
     * until _jspInit runs and are released by _jspDestroy, so they live only for one doTag call.
     */
    private TagHandlerPool _jspx_tagPool_c_set_var;
    private TagHandlerPool _jspx_tagPool_c_if_test;
    private TagHandlerPool _jspx_tagPool_c_set_var_value_nobody;
    private TagHandlerPool _jspx_tagPool_c_choose;
    private TagHandlerPool _jspx_tagPool_c_when_test;
    private TagHandlerPool _jspx_tagPool_c_otherwise;
    private TagHandlerPool _jspx_tagPool_form_input_title_readonly_path_class_nobody;
    private ExpressionFactory _el_expressionfactory;
    /**
     * Looked up as a servlet context attribute keyed by the AnnotationProcessor class name, so it
     * is null when no such attribute is registered. It is handed to AnnotationHelper before and
     * after each tag handler that is created with new rather than taken from a pool.
     */
    private AnnotationProcessor _jsp_annotationprocessor;

    /**
     * Paths of the six tag files this handler depends on. The static initializer fills the list
     * once, and getDependants returns it.
     */
    private static List _jspx_dependants;

    /**
     * EL function mappers: _jspx_fnmap_0 binds fn:endsWith to the two-String endsWith of the JSTL
     * Functions class, and _jspx_fnmap_1 binds fn:trim to its one-String trim. Only expressions
     * that call one of those functions pass a mapper; all others pass null.
     */
    private static ProtectedFunctionMapper _jspx_fnmap_0;
    private static ProtectedFunctionMapper _jspx_fnmap_1;

    static {
        // Loads the JSTL Functions class by name. A ClassNotFoundException becomes
        // NoClassDefFoundError, so static initialization, and with it loading of this tag class,
        // fails when that library is absent.
        Class t = null;
        try {
            t = Class.forName("org.apache.taglibs.standard.functions.Functions");
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        _jspx_fnmap_0= ProtectedFunctionMapper.getMapForFunction("fn:endsWith", t, "endsWith", 
				new Class[] {
					String.class, String.class
				});
        // Repeats the same class lookup for the trim mapper; it resolves the same class as above.
        try {
            t = Class.forName("org.apache.taglibs.standard.functions.Functions");
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        _jspx_fnmap_1= ProtectedFunctionMapper.getMapForFunction("fn:trim", t, "trim", 
				new Class[] {
					String.class
				});
        // The initial capacity of 6 matches the six paths added below.
        _jspx_dependants = new ArrayList(6);
        _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    }

	/**
	 * Raw attribute values as given to the setters. Null means the attribute was not supplied;
	 * doTag then leaves the matching page attribute unset, so the `empty` tests below treat it as
	 * empty.
	 */
	private String page;
	private String obj;
	private String pick;
	private String cssClass;
	private String tooltip;
	private String readonly;
	private String required;
	private String showTitle;
	private String bind;
	
	/**
	 * Keeps the caller's context in SimpleTagSupport, where doTag's finally block reads it back
	 * through super.getJspContext. It then wraps that context in a JspContextWrapper with no
	 * nested, at-begin or at-end variable lists. The wrapper gives this tag its own page scope, so
	 * the attributes and c:set variables written below are kept apart from the caller's page
	 * attributes.
	 */
	public void setJspContext(JspContext ctx) {
		super.setJspContext(ctx);
		ArrayList _jspx_nested = null;
		ArrayList _jspx_at_begin = null;
		ArrayList _jspx_at_end = null;
		this.jspContext = new JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
	}
	
	/**
	 * Returns the wrapper, not the caller's context. Every proprietaryEvaluate call below casts
	 * this result to PageContext, so names such as ${obj} resolve against the wrapper's scope.
	 */
	public JspContext getJspContext() {
		return this.jspContext;
	}
	

	public String getPage() {
		return this.page;
	}
	

	/**
	 * Mirrors the value as a page attribute of the same name so that ${page} resolves during
	 * rendering. Every setter below follows this pattern. Under the PageContext contract, a null
	 * value passed to setAttribute removes the attribute instead of storing null.
	 */
	public void setPage(String page) {		
		this.page = page;
		jspContext.setAttribute("page", page);
	}
	

	public String getObj() {
		return this.obj;
	}
	

	/**
	 * obj serves as the Spring binding path of the text input and the label's for target. It is
	 * also the id prefix of the group div, the id the script selects, the path for errors and
	 * warnings, and the base of the message keys obj.units and obj.help.
	 */
	public void setObj(String obj) {		
		this.obj = obj;
		jspContext.setAttribute("obj", obj);
	}
	

	public String getPick() {
		return this.pick;
	}
	

	/**
	 * pick names the radio group and is each radio's id. It is also the key looked up in
	 * requestScope.formData to decide which radio is rendered checked.
	 */
	public void setPick(String pick) {		
		this.pick = pick;
		jspContext.setAttribute("pick", pick);
	}
	

	public String getCssClass() {
		return this.cssClass;
	}
	

	/**
	 * cssClass reaches the text input as its class attribute through setDynamicAttribute.
	 */
	public void setCssClass(String cssClass) {		
		this.cssClass = cssClass;
		jspContext.setAttribute("cssClass", cssClass);
	}
	

	public String getTooltip() {
		return this.tooltip;
	}
	

	/**
	 * tooltip is passed on to getlocaletooltip. That tag's output becomes tooltip_msg, which then
	 * becomes the text input's title.
	 */
	public void setTooltip(String tooltip) {		
		this.tooltip = tooltip;
		jspContext.setAttribute("tooltip", tooltip);
	}
	

	public String getReadonly() {
		return this.readonly;
	}
	

	/**
	 * An empty or absent readonly is replaced by "false" in _jspx_meth_c_set_2, before the text
	 * input reads it.
	 */
	public void setReadonly(String readonly) {		
		this.readonly = readonly;
		jspContext.setAttribute("readonly", readonly);
	}
	

	public String getRequired() {
		return this.required;
	}
	

	/**
	 * Any non-empty required value adds an asterisk inside the label; the value itself is never
	 * inspected.
	 */
	public void setRequired(String required) {		
		this.required = required;
		jspContext.setAttribute("required", required);
	}
	

	public String getShowTitle() {
		return this.showTitle;
	}
	

	/**
	 * The label is rendered only while showTitle is empty; any non-empty value suppresses it.
	 */
	public void setShowTitle(String showTitle) {		
		this.showTitle = showTitle;
		jspContext.setAttribute("showTitle", showTitle);
	}
	

	public String getBind() {
		return this.bind;
	}
	

	/**
	 * An empty or absent bind is replaced by "true". Only the exact string 'true' renders the
	 * radio block and the errors and warnings; any other value skips both.
	 */
	public void setBind(String bind) {		
		this.bind = bind;
		jspContext.setAttribute("bind", bind);
	}

    /**
     * Exposes the six tag-file paths through the JspSourceDependent contract.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * The container's default JspFactory. It is used only in _jspInit, to reach the JSP
     * application context and its expression factory.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    public editpropertydirectory_tag() {
        super();
    }

    /**
     * Creates one handler pool per tag shape from the servlet config, then fetches the expression
     * factory and the annotation processor. doTag calls it on every invocation, before any
     * _jspx_meth method takes a handler from a pool.
     */
    private void _jspInit(ServletConfig config) {
        _jspx_tagPool_c_set_var = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_c_if_test = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_c_set_var_value_nobody = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(config);
        _jspx_tagPool_form_input_title_readonly_path_class_nobody = TagHandlerPool.getTagHandlerPool(config);
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
        _jsp_annotationprocessor = (AnnotationProcessor) config.getServletContext().getAttribute(AnnotationProcessor.class.getName());
    }

    /**
     * Releases all seven pools. doTag calls it from its finally block, so it runs even when
     * rendering throws. Calling it before _jspInit would throw NullPointerException, because the
     * pools would still be null.
     */
    public void _jspDestroy() {
        _jspx_tagPool_c_set_var.release();
        _jspx_tagPool_c_if_test.release();
        _jspx_tagPool_c_set_var_value_nobody.release();
        _jspx_tagPool_c_choose.release();
        _jspx_tagPool_c_when_test.release();
        _jspx_tagPool_c_otherwise.release();
        _jspx_tagPool_form_input_title_readonly_path_class_nobody.release();
    }

    /**
     * Renders the control group in steps. It sets up the page context and pools, registers the
     * wrapper with EL and publishes the non-null attributes. It then writes static text and runs
     * the nested-tag methods in document order, returning early if any returns true. The finally
     * block restores the caller's EL context, syncs the wrapper and releases the pools, whatever
     * the outcome.
     */
    public void doTag() throws JspException, IOException {

        // This works because setJspContext stored a JspContextWrapper, which is a PageContext. If
        // doTag ran before setJspContext, the field would be null and the next line would throw
        // NullPointerException.
        PageContext _jspx_page_context = (PageContext)jspContext;

        HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
        HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
        // Both results are discarded; of these context lookups, only the servlet config and the
        // writer are kept.
        _jspx_page_context.getSession();
        _jspx_page_context.getServletContext();
        ServletConfig config = _jspx_page_context.getServletConfig();
        JspWriter out = jspContext.getOut();
        // Must precede every _jspx_meth call, because those methods take handlers from the pools
        // it creates.
        _jspInit(config);

        // Registers the wrapper as the EL context's JspContext, so expressions evaluated during
        // this tag see the wrapper's scope. The finally block puts the caller's context back.
        jspContext.getELContext().putContext(JspContext.class,jspContext);
        // Re-publishes each supplied attribute in the wrapper's page scope. Attributes never set
        // stay absent, which is what lets the `empty readonly`, `empty bind` and `empty showTitle`
        // tests below fire.
        if( getPage() != null )
        _jspx_page_context.setAttribute("page", getPage());
        if( getObj() != null )
        _jspx_page_context.setAttribute("obj", getObj());
        if( getPick() != null )
        _jspx_page_context.setAttribute("pick", getPick());
        if( getCssClass() != null )
        _jspx_page_context.setAttribute("cssClass", getCssClass());
        if( getTooltip() != null )
        _jspx_page_context.setAttribute("tooltip", getTooltip());
        if( getReadonly() != null )
        _jspx_page_context.setAttribute("readonly", getReadonly());
        if( getRequired() != null )
        _jspx_page_context.setAttribute("required", getRequired());
        if( getShowTitle() != null )
        _jspx_page_context.setAttribute("showTitle", getShowTitle());
        if( getBind() != null )
        _jspx_page_context.setAttribute("bind", getBind());

        try {
            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
   // Each re:mark call hands mark_tag a fixed-text fragment, one of Helper's discriminators 0 to
   // 4. Each of these calls returns false, so rendering always continues past it.
   if (_jspx_meth_re_mark_0(_jspx_page_context))
        return;
            out.write("\n\n");
   if (_jspx_meth_re_mark_1(_jspx_page_context))
        return;
            out.write('\n');
   // tooltip_msg and ctrlGroupClass must be set here. The div below reads ${ctrlGroupClass}, and
   // the form input later reads ${tooltip_msg}.
   if (_jspx_meth_c_set_0(_jspx_page_context))
        return;
            out.write('\n');
   if (_jspx_meth_c_set_1(_jspx_page_context))
        return;
            out.write("\n\n");
   // The defaults must be applied before anything reads readonly or bind. Example: with bind never
   // set, ${empty bind} is true and c:set stores "true". The later ${bind=='true'} tests in
   // _jspx_meth_c_when_0 and _jspx_meth_c_if_4 then succeed, so the radio block and the errors
   // render.
   if (_jspx_meth_c_if_0(_jspx_page_context))
        return;
            out.write('\n');
   if (_jspx_meth_c_if_1(_jspx_page_context))
        return;
            // Opens the group div, with its class taken from ctrlGroupClass and its id formed as
            // obj plus "CtrlGroup". For obj "storageDir" the id is "storageDirCtrlGroup".
            out.write("\n<div class=\"");
            out.write((String) PageContextImpl.proprietaryEvaluate("${ctrlGroupClass}", String.class, (PageContext)getJspContext(), null, false));
            out.write("\" id=\"");
            out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
            out.write("CtrlGroup\">\n\t");
   if (_jspx_meth_re_mark_2(_jspx_page_context))
        return;
            out.write("\n\t\t");
   // Writes the label block only when showTitle is empty.
   if (_jspx_meth_c_if_2(_jspx_page_context))
        return;
            out.write("\n\t\n\t<div class=\"controls\">\n\t\t");
   if (_jspx_meth_re_mark_3(_jspx_page_context))
        return;
            out.write("\n\t\t");
   // Writes the radio options and text input when bind is 'true'; otherwise only the otherwise
   // branch's output appears.
   if (_jspx_meth_c_choose_0(_jspx_page_context))
        return;
            out.write("\n\n\t\t");
   // objunits must be set before _jspx_meth_c_choose_4 tests it, just as objhelp must be set
   // before _jspx_meth_c_choose_5 tests it.
   if (_jspx_meth_c_set_4(_jspx_page_context))
        return;
            out.write("\n\t\t");
   if (_jspx_meth_c_choose_4(_jspx_page_context))
        return;
            out.write("\n\t\t\n\t\t");
   if (_jspx_meth_re_mark_4(_jspx_page_context))
        return;
            out.write("\n\t\t");
   // Writes errors and warnings for obj, only when bind is 'true'.
   if (_jspx_meth_c_if_4(_jspx_page_context))
        return;
            out.write("\n\t\t");
            if (_jspx_meth_c_set_5(_jspx_page_context))
        return;
            out.write("\n\t\t");
   if (_jspx_meth_c_choose_5(_jspx_page_context))
        return;
            // The script runs setStorageDirOptionDisabled once on load and again on each click of
            // any radio named pick. The call before the function's declaration works because
            // JavaScript hoists function declarations. The function disables and empties the
            // element whose id is obj when the first or second radio is checked. Otherwise it
            // enables that element and, if it is empty, writes a default path into it. For a
            // simple path, the '#'+obj selector reaches the Spring input because form:input takes
            // its id from its path.
            out.write("\n\t</div>\n</div>\n\n<script>\nsetStorageDirOptionDisabled();\n\nvar radios = document.getElementsByName('");
            out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
            out.write("');\nfor(var i=0; i< radios.length; i++) {\n    radios[i].onclick = setStorageDirOptionDisabled;\n}\n\nfunction setStorageDirOptionDisabled()\n{\n\tvar radios = document.getElementsByName('");
            out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
            out.write("');\n\tif(radios.length>0)\n\t{\n\t\tif(radios[0].checked || radios[1].checked)\n\t\t{\n\t\t\t$('#");
            out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
            out.write("').prop('disabled', true);\n\t\t\t$('#");
            out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
            out.write("').val(\"\");\n\t\t}\n\t\telse {\n\t\t\t$('#");
            out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
            out.write("').prop('disabled', false);\n\t\t\tif($('#");
            out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
            out.write("').val()==\"\")\n\t\t\t{\n\t\t\t\t$('#");
            out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
            out.write("').val(\"");
            out.write("${com.lanteza.wms.context.VHostConfigHome}");
            out.write("/content\");\n\t\t\t}\n\t\t}\n\t}\n}\n</script>\n");
        } catch( Throwable t ) {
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
            // Runs on every exit, including the early returns. It puts the caller's context back
            // into the EL context and lets the wrapper synchronize with the caller at the end of
            // the tag. It also releases the pools built by _jspInit.
            jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
            ((JspContextWrapper) jspContext).syncEndTagFile();
            _jspDestroy();
        }
    }

    /**
     * The re:mark handler is created with new rather than taken from a pool, and the annotation
     * hooks wrap it. Its parent is a TagAdapter because this SimpleTag is not a classic Tag. Its
     * body is Helper discriminator 0, which writes "Display a text box". The method always returns
     * false.
     */
    private boolean _jspx_meth_re_mark_0(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  re:mark
        mark_tag _jspx_th_re_mark_0 = new mark_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_mark_0);
        _jspx_th_re_mark_0.setJspContext(_jspx_page_context);
        _jspx_th_re_mark_0.setParent(new TagAdapter(this));
        _jspx_th_re_mark_0.setJspBody(new Helper( 0, _jspx_page_context, _jspx_th_re_mark_0, null ));
        _jspx_th_re_mark_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_mark_0);
        return false;
    }

    /**
     * One fragment class serves all five re:mark bodies. The discriminator passed to the
     * constructor selects which invokeN writes its fixed text when mark_tag invokes the body.
     */
    private class Helper
        extends JspFragmentHelper
    {
        private JspTag _jspx_parent;
        private int[] _jspx_push_body_count;

        /**
         * The discriminator and context go to JspFragmentHelper, which holds the discriminator and
         * jspContext fields that invoke reads.
         */
        public Helper( int discriminator, JspContext jspContext, JspTag _jspx_parent, int[] _jspx_push_body_count ) {
            super( discriminator, jspContext, _jspx_parent );
            this._jspx_parent = _jspx_parent;
            this._jspx_push_body_count = _jspx_push_body_count;
        }
        public boolean invoke0( JspWriter out )
            throws Throwable
        {
            out.write("Display a text box");
            return false;
        }
        public boolean invoke1( JspWriter out )
            throws Throwable
        {
            out.write("Get the tooltip based on page and obj");
            return false;
        }
        public boolean invoke2( JspWriter out )
            throws Throwable
        {
            out.write("Title");
            return false;
        }
        public boolean invoke3( JspWriter out )
            throws Throwable
        {
            out.write("Text box");
            return false;
        }
        public boolean invoke4( JspWriter out )
            throws Throwable
        {
            out.write("Errors and warnings");
            return false;
        }
        /**
         * Routes the fragment's output. With a writer, pushBody redirects output into it, and
         * popBody in finally restores the previous writer even on failure. With null, output goes
         * to the context's current writer. It also registers the fragment's context with EL.
         * Discriminators outside 0 to 4 write nothing. Any throwable other than SkipPageException
         * is wrapped in a JspException.
         */
        public void invoke( Writer writer )
            throws JspException
        {
            JspWriter out = null;
            if( writer != null ) {
                out = this.jspContext.pushBody(writer);
            } else {
                out = this.jspContext.getOut();
            }
            try {
                this.jspContext.getELContext().putContext(JspContext.class,this.jspContext);
                switch( this.discriminator ) {
                    case 0:
                        invoke0( out );
                        break;
                    case 1:
                        invoke1( out );
                        break;
                    case 2:
                        invoke2( out );
                        break;
                    case 3:
                        invoke3( out );
                        break;
                    case 4:
                        invoke4( out );
                        break;
                }
            }
            catch( Throwable e ) {
                if (e instanceof SkipPageException)
                    throw (SkipPageException) e;
                throw new JspException( e );
            }
            finally {
                if( writer != null ) {
                    this.jspContext.popBody();
                }
            }
        }
    }

    private boolean _jspx_meth_re_mark_1(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  re:mark
        mark_tag _jspx_th_re_mark_1 = new mark_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_mark_1);
        _jspx_th_re_mark_1.setJspContext(_jspx_page_context);
        _jspx_th_re_mark_1.setParent(new TagAdapter(this));
        _jspx_th_re_mark_1.setJspBody(new Helper( 1, _jspx_page_context, _jspx_th_re_mark_1, null ));
        _jspx_th_re_mark_1.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_mark_1);
        return false;
    }

    /**
     * Captures getlocaletooltip's output into the page variable tooltip_msg. When doStartTag asks
     * for a buffered body, pushBody swaps out for a BodyContent that collects the body text.
     * popBody restores the writer before doEndTag, where SetTag stores the collected text under
     * var. The body repeats only while doAfterBody returns EVAL_BODY_AGAIN. On SKIP_PAGE the
     * handler still goes back to the pool before SkipPageException is thrown. The other c:set
     * methods with a body follow this pattern.
     */
    private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_0.setPageContext(_jspx_page_context);
        _jspx_th_c_set_0.setParent(new TagAdapter(this));
        _jspx_th_c_set_0.setVar("tooltip_msg");
        int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
        if (_jspx_eval_c_set_0 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_0 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_0.setBodyContent((BodyContent) out);
                _jspx_th_c_set_0.doInitBody();
            }
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_wmsform_getlocaletooltip_0(_jspx_th_c_set_0, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_0 != Tag.EVAL_BODY_INCLUDE)
                _jspx_page_context.popBody();
        }
        if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
        return false;
    }

    /**
     * Evaluates page, obj and tooltip against this tag's wrapper. The parent is the enclosing
     * SetTag. The tag writes to the current out, which is the c:set BodyContent, so its output
     * ends up in tooltip_msg.
     */
    private boolean _jspx_meth_wmsform_getlocaletooltip_0(JspTag _jspx_th_c_set_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocaletooltip
        getlocaletooltip_tag _jspx_th_wmsform_getlocaletooltip_0 = new getlocaletooltip_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocaletooltip_0);
        _jspx_th_wmsform_getlocaletooltip_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocaletooltip_0.setParent(_jspx_th_c_set_0);
        _jspx_th_wmsform_getlocaletooltip_0.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocaletooltip_0.setObj((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocaletooltip_0.setTooltip((String) PageContextImpl.proprietaryEvaluate("${tooltip}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocaletooltip_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocaletooltip_0);
        return false;
    }

    /**
     * Uses the same body-capture pattern as _jspx_meth_c_set_0, storing getctrlgroupclass's output
     * as ctrlGroupClass for the group div's class.
     */
    private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        SetTag _jspx_th_c_set_1 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_1.setPageContext(_jspx_page_context);
        _jspx_th_c_set_1.setParent(new TagAdapter(this));
        _jspx_th_c_set_1.setVar("ctrlGroupClass");
        int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
        if (_jspx_eval_c_set_1 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_1 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_1.setBodyContent((BodyContent) out);
                _jspx_th_c_set_1.doInitBody();
            }
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_wmsform_getctrlgroupclass_0(_jspx_th_c_set_1, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_1 != Tag.EVAL_BODY_INCLUDE)
                _jspx_page_context.popBody();
        }
        if (_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
        return false;
    }

    /**
     * Only obj is passed; the class string written into ctrlGroupClass comes from
     * getctrlgroupclass_tag.
     */
    private boolean _jspx_meth_wmsform_getctrlgroupclass_0(JspTag _jspx_th_c_set_1, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getctrlgroupclass
        getctrlgroupclass_tag _jspx_th_wmsform_getctrlgroupclass_0 = new getctrlgroupclass_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getctrlgroupclass_0);
        _jspx_th_wmsform_getctrlgroupclass_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getctrlgroupclass_0.setParent(_jspx_th_c_set_1);
        _jspx_th_wmsform_getctrlgroupclass_0.setObj((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getctrlgroupclass_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getctrlgroupclass_0);
        return false;
    }

    /**
     * ${empty readonly} is true for an absent or empty readonly. No body is pushed for c:if, so
     * its body writes directly to out, and the do/while loop only honours EVAL_BODY_AGAIN.
     */
    private boolean _jspx_meth_c_if_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:if
        IfTag _jspx_th_c_if_0 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
        _jspx_th_c_if_0.setPageContext(_jspx_page_context);
        _jspx_th_c_if_0.setParent(new TagAdapter(this));
        _jspx_th_c_if_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${ empty readonly}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
        if (_jspx_eval_c_if_0 != Tag.SKIP_BODY) {
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_c_set_2(_jspx_th_c_if_0, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_if_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
        return false;
    }

    /**
     * Sets readonly to "false" in the default page scope, which here is the wrapper's, so the
     * later ${readonly} of the input reads "false". The tag is bodyless, so only doStartTag and
     * doEndTag run. On SKIP_PAGE the handler returns to its pool before SkipPageException is
     * thrown.
     */
    private boolean _jspx_meth_c_set_2(JspTag _jspx_th_c_if_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  c:set
        SetTag _jspx_th_c_set_2 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_2.setPageContext(_jspx_page_context);
        _jspx_th_c_set_2.setParent((Tag) _jspx_th_c_if_0);
        _jspx_th_c_set_2.setVar("readonly");
        _jspx_th_c_set_2.setValue(new String("false") );
        _jspx_th_c_set_2.doStartTag();
        if (_jspx_th_c_set_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_2);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_2);
        return false;
    }

    /**
     * Defaults bind only when ${empty bind} holds. Example: bind "" makes the test true, so "true"
     * is stored. bind "false" makes the test false, so the value stays and bind=='true' fails
     * later.
     */
    private boolean _jspx_meth_c_if_1(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:if
        IfTag _jspx_th_c_if_1 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
        _jspx_th_c_if_1.setPageContext(_jspx_page_context);
        _jspx_th_c_if_1.setParent(new TagAdapter(this));
        _jspx_th_c_if_1.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${ empty bind}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_if_1 = _jspx_th_c_if_1.doStartTag();
        if (_jspx_eval_c_if_1 != Tag.SKIP_BODY) {
            do {
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_c_set_3(_jspx_th_c_if_1, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_if_1.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_if_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
        return false;
    }

    /**
     * Uses the same bodyless pattern as _jspx_meth_c_set_2, with var bind and value "true".
     */
    private boolean _jspx_meth_c_set_3(JspTag _jspx_th_c_if_1, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  c:set
        SetTag _jspx_th_c_set_3 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_3.setPageContext(_jspx_page_context);
        _jspx_th_c_set_3.setParent((Tag) _jspx_th_c_if_1);
        _jspx_th_c_set_3.setVar("bind");
        _jspx_th_c_set_3.setValue(new String("true") );
        _jspx_th_c_set_3.doStartTag();
        if (_jspx_th_c_set_3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_3);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_3);
        return false;
    }

    /**
     * Body is Helper discriminator 2, whose fixed text is "Title".
     */
    private boolean _jspx_meth_re_mark_2(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  re:mark
        mark_tag _jspx_th_re_mark_2 = new mark_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_mark_2);
        _jspx_th_re_mark_2.setJspContext(_jspx_page_context);
        _jspx_th_re_mark_2.setParent(new TagAdapter(this));
        _jspx_th_re_mark_2.setJspBody(new Helper( 2, _jspx_page_context, _jspx_th_re_mark_2, null ));
        _jspx_th_re_mark_2.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_mark_2);
        return false;
    }

    /**
     * Writes the label for the input, whose for attribute is obj. Inside it come the localized
     * text for page and obj and, when required is non-empty, an asterisk. The block is skipped
     * whenever showTitle is non-empty.
     */
    private boolean _jspx_meth_c_if_2(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:if
        IfTag _jspx_th_c_if_2 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
        _jspx_th_c_if_2.setPageContext(_jspx_page_context);
        _jspx_th_c_if_2.setParent(new TagAdapter(this));
        _jspx_th_c_if_2.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${ empty showTitle}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_if_2 = _jspx_th_c_if_2.doStartTag();
        if (_jspx_eval_c_if_2 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t<label class=\"control-label\" for=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\">\n\t\t\t");
                if (_jspx_meth_wmsform_getlocalestring_0(_jspx_th_c_if_2, _jspx_page_context))
                    return true;
                out.write("\t\n\t\t\t");
                if (_jspx_meth_c_if_3(_jspx_th_c_if_2, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t</label>\n\t\t");
                int evalDoAfterBody = _jspx_th_c_if_2.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_if_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_2);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_2);
        return false;
    }

    /**
     * Looks up the localized string by page and obj. Its output goes straight into the label,
     * because c:if does not buffer its body.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_0(JspTag _jspx_th_c_if_2, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
        _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_0.setParent(_jspx_th_c_if_2);
        _jspx_th_wmsform_getlocalestring_0.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocalestring_0.setObj((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocalestring_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
        return false;
    }

    /**
     * ${! empty required} is true for any non-empty string. For example, required "false" still
     * prints the asterisk.
     */
    private boolean _jspx_meth_c_if_3(JspTag _jspx_th_c_if_2, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:if
        IfTag _jspx_th_c_if_3 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
        _jspx_th_c_if_3.setPageContext(_jspx_page_context);
        _jspx_th_c_if_3.setParent((Tag) _jspx_th_c_if_2);
        _jspx_th_c_if_3.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${! empty required}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_if_3 = _jspx_th_c_if_3.doStartTag();
        if (_jspx_eval_c_if_3 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t*\n\t\t\t");
                int evalDoAfterBody = _jspx_th_c_if_3.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_if_3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_3);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_3);
        return false;
    }

    /**
     * Body is Helper discriminator 3, whose fixed text is "Text box".
     */
    private boolean _jspx_meth_re_mark_3(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  re:mark
        mark_tag _jspx_th_re_mark_3 = new mark_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_mark_3);
        _jspx_th_re_mark_3.setJspContext(_jspx_page_context);
        _jspx_th_re_mark_3.setParent(new TagAdapter(this));
        _jspx_th_re_mark_3.setJspBody(new Helper( 3, _jspx_page_context, _jspx_th_re_mark_3, null ));
        _jspx_th_re_mark_3.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_mark_3);
        return false;
    }

    /**
     * JSTL choose runs at most one child: _jspx_meth_c_when_0 when bind is 'true', and
     * _jspx_meth_c_otherwise_3 otherwise. The whitespace written between the two calls goes out
     * whichever branch runs.
     */
    private boolean _jspx_meth_c_choose_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:choose
        ChooseTag _jspx_th_c_choose_0 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_0.setParent(new TagAdapter(this));
        int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
        if (_jspx_eval_c_choose_0 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t");
                if (_jspx_meth_c_when_0(_jspx_th_c_choose_0, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t");
                if (_jspx_meth_c_otherwise_3(_jspx_th_c_choose_0, _jspx_page_context))
                    return true;
                out.write('\n');
                out.write('\t');
                out.write('\t');
                int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_choose_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
        return false;
    }

    /**
     * With bind 'true', writes three radio divs. Each holds a choose that picks the checked or
     * unchecked radio, plus a localized label from page "appconfig". The first two also carry a
     * help block with a path. The bound text input follows inside an indent1 div. The script
     * checks radios[0] and radios[1], which are the first two radios in this document order.
     */
    private boolean _jspx_meth_c_when_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:when
        WhenTag _jspx_th_c_when_0 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_0.setPageContext(_jspx_page_context);
        _jspx_th_c_when_0.setParent((Tag) _jspx_th_c_choose_0);
        _jspx_th_c_when_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${bind=='true'}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
        if (_jspx_eval_c_when_0 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\n\t\t\t\t<div class=\"radio\">\n\t\t\t\t\t");
                if (_jspx_meth_c_choose_1(_jspx_th_c_when_0, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t\t\t");
                if (_jspx_meth_wmsform_getlocalestring_1(_jspx_th_c_when_0, _jspx_page_context))
                    return true;
                out.write("<br>\n\t\t\t\t\t<div class=\"help-block\">\n\t\t\t\t\t\t");
                out.write("${com.lanteza.wms.context.VHostConfigHome}");
                out.write("/content\n\t\t\t\t\t</div>\n\t\t\t\t</div>\n\t\t\t\t<div class=\"radio\">\n\t\t\t\t\t");
                if (_jspx_meth_c_choose_2(_jspx_th_c_when_0, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t\t\t");
                if (_jspx_meth_wmsform_getlocalestring_2(_jspx_th_c_when_0, _jspx_page_context))
                    return true;
                out.write("<br>\n\t\t\t\t\t<div class=\"help-block\">\n\t\t\t\t\t\t");
                out.write("${com.lanteza.wms.context.VHostConfigHome}");
                out.write('/');
                out.write("content/");
                // appName is resolved through the wrapper's scope lookup; this tag never sets it.
                out.write((String) PageContextImpl.proprietaryEvaluate("${appName}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\n\t\t\t\t\t</div>\n\t\t\t\t</div>\n\t\t\t\t<div class=\"radio\">\n\t\t\t\t\t");
                if (_jspx_meth_c_choose_3(_jspx_th_c_when_0, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t\t\t");
                if (_jspx_meth_wmsform_getlocalestring_3(_jspx_th_c_when_0, _jspx_page_context))
                    return true;
                out.write("<br>\n\t\t\t\t</div>\n\n\t\t\t    <div class=\"indent1\">\n\t\t\t    \t");
                if (_jspx_meth_form_input_0(_jspx_th_c_when_0, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t    </div>\n\t\t\t");
                int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_when_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
        return false;
    }

    /**
     * Picks the checked or unchecked radio for value 1. EL == coerces both sides to numbers when
     * one side is a number. formData[pick] "1" makes _jspx_meth_c_when_1 write the checked radio,
     * while "2" leads to _jspx_meth_c_otherwise_0. A missing formData entry compares null with 1,
     * which is false, so all three radios come out unchecked.
     */
    private boolean _jspx_meth_c_choose_1(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:choose
        ChooseTag _jspx_th_c_choose_1 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_1.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_1.setParent((Tag) _jspx_th_c_when_0);
        int _jspx_eval_c_choose_1 = _jspx_th_c_choose_1.doStartTag();
        if (_jspx_eval_c_choose_1 != Tag.SKIP_BODY) {
            do {
                out.write("\t\n\t\t\t     \t\t");
                if (_jspx_meth_c_when_1(_jspx_th_c_choose_1, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t     \t\t");
                if (_jspx_meth_c_otherwise_0(_jspx_th_c_choose_1, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t\t\t");
                int evalDoAfterBody = _jspx_th_c_choose_1.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_choose_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
        return false;
    }

    /**
     * Writes the checked radio with value 1, using pick for both its name and its id.
     */
    private boolean _jspx_meth_c_when_1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:when
        WhenTag _jspx_th_c_when_1 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_1.setPageContext(_jspx_page_context);
        _jspx_th_c_when_1.setParent((Tag) _jspx_th_c_choose_1);
        _jspx_th_c_when_1.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${requestScope.formData[pick] == 1}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
        if (_jspx_eval_c_when_1 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t\t\t \t<input type=\"radio\" name=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" id=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" value=\"1\" checked>\n\t\t\t     \t\t");
                int evalDoAfterBody = _jspx_th_c_when_1.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_when_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
        return false;
    }

    /**
     * Unchecked twin of _jspx_meth_c_when_1, with the same name, id and value 1, so the radio
     * group is identical whichever branch runs.
     */
    private boolean _jspx_meth_c_otherwise_0(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:otherwise
        OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
        _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
        _jspx_th_c_otherwise_0.setParent((Tag) _jspx_th_c_choose_1);
        int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
        if (_jspx_eval_c_otherwise_0 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" id=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" value=\"1\">\n\t\t\t     \t\t");
                int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_otherwise_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
        return false;
    }

    /**
     * Uses a fixed page and key, not derived from page or obj, so this label is the same on every
     * form that uses the tag.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_1(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
        _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_1.setParent(_jspx_th_c_when_0);
        _jspx_th_wmsform_getlocalestring_1.setPage("appconfig");
        _jspx_th_wmsform_getlocalestring_1.setObj("storageDirOption.default");
        _jspx_th_wmsform_getlocalestring_1.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
        return false;
    }

    /**
     * Spring form:input bound to path obj and titled with tooltip_msg; cssClass is passed as a
     * dynamic class attribute. The handler takes part in try/catch/finally: any throwable from
     * doStartTag or doEndTag goes to doCatch, including the SkipPageException raised on SKIP_PAGE.
     * Bodies pushed inside the tag are popped before doCatch runs. doFinally and the return to the
     * pool run either way.
     */
    private boolean _jspx_meth_form_input_0(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  form:input
        InputTag _jspx_th_form_input_0 = (InputTag) _jspx_tagPool_form_input_title_readonly_path_class_nobody.get(InputTag.class);
        _jspx_th_form_input_0.setPageContext(_jspx_page_context);
        _jspx_th_form_input_0.setParent((Tag) _jspx_th_c_when_0);
        _jspx_th_form_input_0.setPath((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_form_input_0.setTitle((String) PageContextImpl.proprietaryEvaluate("${tooltip_msg}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_form_input_0.setDynamicAttribute(null, "class", PageContextImpl.proprietaryEvaluate("${cssClass}", Object.class, (PageContext)getJspContext(), null, false));
        _jspx_th_form_input_0.setReadonly((String) PageContextImpl.proprietaryEvaluate("${readonly}", String.class, (PageContext)getJspContext(), null, false));
        // Counts the bodies pushed inside the tag so the catch can pop exactly that many. Nothing
        // here increments it, so it stays 0 and the loop pops nothing.
        int[] _jspx_push_body_count_form_input_0 = new int[] { 0 };
        try {
            _jspx_th_form_input_0.doStartTag();
            if (_jspx_th_form_input_0.doEndTag() == Tag.SKIP_PAGE) {
                throw new SkipPageException();
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_form_input_0[0]-- > 0)
                _jspx_page_context.popBody();
            // If doCatch returns normally, the method returns false and rendering continues. If
            // doCatch rethrows, the finally block still runs.
            _jspx_th_form_input_0.doCatch(_jspx_exception);
            return false;
        } finally {
            _jspx_th_form_input_0.doFinally();
            _jspx_tagPool_form_input_title_readonly_path_class_nobody.reuse(_jspx_th_form_input_0);
        }
        return false;
    }

    /**
     * Label for the second radio, using key storageDirOption.application on page appconfig.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_2(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
        _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_2.setParent(_jspx_th_c_when_0);
        _jspx_th_wmsform_getlocalestring_2.setPage("appconfig");
        _jspx_th_wmsform_getlocalestring_2.setObj("storageDirOption.application");
        _jspx_th_wmsform_getlocalestring_2.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
        return false;
    }

    /**
     * Same choose as _jspx_meth_c_choose_1, here for value 2.
     */
    private boolean _jspx_meth_c_choose_2(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:choose
        ChooseTag _jspx_th_c_choose_2 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_2.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_2.setParent((Tag) _jspx_th_c_when_0);
        int _jspx_eval_c_choose_2 = _jspx_th_c_choose_2.doStartTag();
        if (_jspx_eval_c_choose_2 != Tag.SKIP_BODY) {
            do {
                out.write("\t\n\t\t\t     \t\t");
                if (_jspx_meth_c_when_2(_jspx_th_c_choose_2, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t     \t\t");
                if (_jspx_meth_c_otherwise_1(_jspx_th_c_choose_2, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t\t\t");
                int evalDoAfterBody = _jspx_th_c_choose_2.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_choose_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
        return false;
    }

    /**
     * Writes the checked radio with value 2 when formData[pick] equals 2 after numeric coercion,
     * for example "2" or 2.
     */
    private boolean _jspx_meth_c_when_2(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:when
        WhenTag _jspx_th_c_when_2 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_2.setPageContext(_jspx_page_context);
        _jspx_th_c_when_2.setParent((Tag) _jspx_th_c_choose_2);
        _jspx_th_c_when_2.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${requestScope.formData[pick] == 2}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_when_2 = _jspx_th_c_when_2.doStartTag();
        if (_jspx_eval_c_when_2 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" id=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" value=\"2\" checked>\n\t\t\t     \t\t");
                int evalDoAfterBody = _jspx_th_c_when_2.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_when_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
        return false;
    }

    /**
     * Writes the unchecked radio with value 2, with the same name and id as its checked twin.
     */
    private boolean _jspx_meth_c_otherwise_1(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:otherwise
        OtherwiseTag _jspx_th_c_otherwise_1 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
        _jspx_th_c_otherwise_1.setPageContext(_jspx_page_context);
        _jspx_th_c_otherwise_1.setParent((Tag) _jspx_th_c_choose_2);
        int _jspx_eval_c_otherwise_1 = _jspx_th_c_otherwise_1.doStartTag();
        if (_jspx_eval_c_otherwise_1 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" id=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" value=\"2\">\n\t\t\t     \t\t");
                int evalDoAfterBody = _jspx_th_c_otherwise_1.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_otherwise_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
        return false;
    }

    /**
     * Label for the third radio, using key storageDirOption.custom on page appconfig.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_3(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        getlocalestring_tag _jspx_th_wmsform_getlocalestring_3 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
        _jspx_th_wmsform_getlocalestring_3.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_3.setParent(_jspx_th_c_when_0);
        _jspx_th_wmsform_getlocalestring_3.setPage("appconfig");
        _jspx_th_wmsform_getlocalestring_3.setObj("storageDirOption.custom");
        _jspx_th_wmsform_getlocalestring_3.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
        return false;
    }

    /**
     * Choose for value 3. Selecting this radio leaves radios[0] and radios[1] unchecked, so the
     * script enables the text input.
     */
    private boolean _jspx_meth_c_choose_3(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:choose
        ChooseTag _jspx_th_c_choose_3 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_3.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_3.setParent((Tag) _jspx_th_c_when_0);
        int _jspx_eval_c_choose_3 = _jspx_th_c_choose_3.doStartTag();
        if (_jspx_eval_c_choose_3 != Tag.SKIP_BODY) {
            do {
                out.write("\t\n\t\t\t     \t\t");
                if (_jspx_meth_c_when_3(_jspx_th_c_choose_3, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t     \t\t");
                if (_jspx_meth_c_otherwise_2(_jspx_th_c_choose_3, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t\t\t");
                int evalDoAfterBody = _jspx_th_c_choose_3.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_choose_3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_3);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_3);
        return false;
    }

    /**
     * Writes the checked radio with value 3 when formData[pick] equals 3 after numeric coercion.
     */
    private boolean _jspx_meth_c_when_3(JspTag _jspx_th_c_choose_3, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:when
        WhenTag _jspx_th_c_when_3 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_3.setPageContext(_jspx_page_context);
        _jspx_th_c_when_3.setParent((Tag) _jspx_th_c_choose_3);
        _jspx_th_c_when_3.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${requestScope.formData[pick] == 3}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_when_3 = _jspx_th_c_when_3.doStartTag();
        if (_jspx_eval_c_when_3 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" id=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" value=\"3\" checked>\n\t\t\t     \t\t");
                int evalDoAfterBody = _jspx_th_c_when_3.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_when_3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_3);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_3);
        return false;
    }

    /**
     * Writes the unchecked radio with value 3.
     */
    private boolean _jspx_meth_c_otherwise_2(JspTag _jspx_th_c_choose_3, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:otherwise
        OtherwiseTag _jspx_th_c_otherwise_2 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
        _jspx_th_c_otherwise_2.setPageContext(_jspx_page_context);
        _jspx_th_c_otherwise_2.setParent((Tag) _jspx_th_c_choose_3);
        int _jspx_eval_c_otherwise_2 = _jspx_th_c_otherwise_2.doStartTag();
        if (_jspx_eval_c_otherwise_2 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" id=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${pick}", String.class, (PageContext)getJspContext(), null, false));
                out.write("\" value=\"3\">\n\t\t\t     \t\t");
                int evalDoAfterBody = _jspx_th_c_otherwise_2.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_otherwise_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_2);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_2);
        return false;
    }

    /**
     * Runs when bind is anything other than 'true' and writes only a fixed HTML comment, so
     * neither radios nor the text input appear. The script's getElementsByName then returns no
     * elements, and its length check skips all changes.
     */
    private boolean _jspx_meth_c_otherwise_3(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:otherwise
        OtherwiseTag _jspx_th_c_otherwise_3 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
        _jspx_th_c_otherwise_3.setPageContext(_jspx_page_context);
        _jspx_th_c_otherwise_3.setParent((Tag) _jspx_th_c_choose_0);
        int _jspx_eval_c_otherwise_3 = _jspx_th_c_otherwise_3.doStartTag();
        if (_jspx_eval_c_otherwise_3 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t<!-- TODO add unbound directory options -->\n\t\t\t");
                int evalDoAfterBody = _jspx_th_c_otherwise_3.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_otherwise_3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_3);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_3);
        return false;
    }

    /**
     * Captures the localized string for key obj + ".units" into objunits, using the body-capture
     * pattern of _jspx_meth_c_set_0.
     */
    private boolean _jspx_meth_c_set_4(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        SetTag _jspx_th_c_set_4 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_4.setPageContext(_jspx_page_context);
        _jspx_th_c_set_4.setParent(new TagAdapter(this));
        _jspx_th_c_set_4.setVar("objunits");
        int _jspx_eval_c_set_4 = _jspx_th_c_set_4.doStartTag();
        if (_jspx_eval_c_set_4 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_4 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_4.setBodyContent((BodyContent) out);
                _jspx_th_c_set_4.doInitBody();
            }
            do {
                out.write("\n\t\t\t");
                if (_jspx_meth_wmsform_getlocalestring_4(_jspx_th_c_set_4, _jspx_page_context))
                    return true;
                out.write('\n');
                out.write('\t');
                out.write('\t');
                int evalDoAfterBody = _jspx_th_c_set_4.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_4 != Tag.EVAL_BODY_INCLUDE)
                _jspx_page_context.popBody();
        }
        if (_jspx_th_c_set_4.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_4);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_4);
        return false;
    }

    private boolean _jspx_meth_wmsform_getlocalestring_4(JspTag _jspx_th_c_set_4, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        getlocalestring_tag _jspx_th_wmsform_getlocalestring_4 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
        _jspx_th_wmsform_getlocalestring_4.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_4.setParent(_jspx_th_c_set_4);
        _jspx_th_wmsform_getlocalestring_4.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
        // "${obj}.units" is a composite expression that evaluates obj and appends ".units". For
        // obj "storageDir" the key is "storageDir.units".
        _jspx_th_wmsform_getlocalestring_4.setObj((String) PageContextImpl.proprietaryEvaluate("${obj}.units", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocalestring_4.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
        return false;
    }

    /**
     * This choose has a single when and no otherwise, so nothing is written when the test fails.
     */
    private boolean _jspx_meth_c_choose_4(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:choose
        ChooseTag _jspx_th_c_choose_4 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_4.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_4.setParent(new TagAdapter(this));
        int _jspx_eval_c_choose_4 = _jspx_th_c_choose_4.doStartTag();
        if (_jspx_eval_c_choose_4 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t");
                if (_jspx_meth_c_when_4(_jspx_th_c_choose_4, _jspx_page_context))
                    return true;
                out.write('\n');
                out.write('\t');
                out.write('\t');
                int evalDoAfterBody = _jspx_th_c_choose_4.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_choose_4.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_4);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_4);
        return false;
    }

    private boolean _jspx_meth_c_when_4(JspTag _jspx_th_c_choose_4, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:when
        WhenTag _jspx_th_c_when_4 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_4.setPageContext(_jspx_page_context);
        _jspx_th_c_when_4.setParent((Tag) _jspx_th_c_choose_4);
        // Shows the units only when objunits does not end with "units". For example,
        // "storageDir.units" is suppressed and "MB" passes. fn:endsWith resolves through
        // _jspx_fnmap_0.
        _jspx_th_c_when_4.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${ not (fn:endsWith(objunits,\"units\"))}", Boolean.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
        int _jspx_eval_c_when_4 = _jspx_th_c_when_4.doStartTag();
        if (_jspx_eval_c_when_4 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t<div class=\"help-block\">\n\t\t\t\t\t");
                // fn:trim, resolved through _jspx_fnmap_1, strips surrounding whitespace before
                // objunits is written.
                out.write((String) PageContextImpl.proprietaryEvaluate("${fn:trim(objunits)}",String.class, (PageContext)getJspContext(), _jspx_fnmap_1, false));
                out.write("\n\t\t\t\t</div>\n\t\t\t");
                int evalDoAfterBody = _jspx_th_c_when_4.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_when_4.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_4);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_4);
        return false;
    }

    /**
     * Body is Helper discriminator 4, whose fixed text is "Errors and warnings".
     */
    private boolean _jspx_meth_re_mark_4(PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  re:mark
        mark_tag _jspx_th_re_mark_4 = new mark_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_mark_4);
        _jspx_th_re_mark_4.setJspContext(_jspx_page_context);
        _jspx_th_re_mark_4.setParent(new TagAdapter(this));
        _jspx_th_re_mark_4.setJspBody(new Helper( 4, _jspx_page_context, _jspx_th_re_mark_4, null ));
        _jspx_th_re_mark_4.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_mark_4);
        return false;
    }

    /**
     * Runs only when bind is 'true' after the defaulting above, writing the errors first and then
     * the warnings for obj.
     */
    private boolean _jspx_meth_c_if_4(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:if
        IfTag _jspx_th_c_if_4 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
        _jspx_th_c_if_4.setPageContext(_jspx_page_context);
        _jspx_th_c_if_4.setParent(new TagAdapter(this));
        _jspx_th_c_if_4.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${bind=='true'}", Boolean.class, (PageContext)getJspContext(), null, false));
        int _jspx_eval_c_if_4 = _jspx_th_c_if_4.doStartTag();
        if (_jspx_eval_c_if_4 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t");
                if (_jspx_meth_wmsform_errors_0(_jspx_th_c_if_4, _jspx_page_context))
                    return true;
                out.write("\n\t\t\t");
                if (_jspx_meth_wmsform_warnings_0(_jspx_th_c_if_4, _jspx_page_context))
                    return true;
                out.write('\n');
                out.write('\t');
                out.write('\t');
                int evalDoAfterBody = _jspx_th_c_if_4.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_if_4.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_4);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_4);
        return false;
    }

    /**
     * errors_tag receives obj as its path. Its output goes straight to out, because c:if does not
     * buffer its body.
     */
    private boolean _jspx_meth_wmsform_errors_0(JspTag _jspx_th_c_if_4, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:errors
        errors_tag _jspx_th_wmsform_errors_0 = new errors_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_errors_0);
        _jspx_th_wmsform_errors_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_errors_0.setParent(_jspx_th_c_if_4);
        _jspx_th_wmsform_errors_0.setPath((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_errors_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_errors_0);
        return false;
    }

    /**
     * warnings_tag receives the same obj path as the errors tag.
     */
    private boolean _jspx_meth_wmsform_warnings_0(JspTag _jspx_th_c_if_4, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:warnings
        warnings_tag _jspx_th_wmsform_warnings_0 = new warnings_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_warnings_0);
        _jspx_th_wmsform_warnings_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_warnings_0.setParent(_jspx_th_c_if_4);
        _jspx_th_wmsform_warnings_0.setPath((String) PageContextImpl.proprietaryEvaluate("${obj}", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_warnings_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_warnings_0);
        return false;
    }

    /**
     * Captures the localized string for key obj + ".help" into objhelp, using the same
     * body-capture pattern as _jspx_meth_c_set_0.
     */
    private boolean _jspx_meth_c_set_5(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        SetTag _jspx_th_c_set_5 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_5.setPageContext(_jspx_page_context);
        _jspx_th_c_set_5.setParent(new TagAdapter(this));
        _jspx_th_c_set_5.setVar("objhelp");
        int _jspx_eval_c_set_5 = _jspx_th_c_set_5.doStartTag();
        if (_jspx_eval_c_set_5 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_5 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_5.setBodyContent((BodyContent) out);
                _jspx_th_c_set_5.doInitBody();
            }
            do {
                out.write("\n\t\t\t");
                if (_jspx_meth_wmsform_getlocalestring_5(_jspx_th_c_set_5, _jspx_page_context))
                    return true;
                out.write('\n');
                out.write('\t');
                out.write('\t');
                int evalDoAfterBody = _jspx_th_c_set_5.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_5 != Tag.EVAL_BODY_INCLUDE)
                _jspx_page_context.popBody();
        }
        if (_jspx_th_c_set_5.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_5);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_5);
        return false;
    }

    private boolean _jspx_meth_wmsform_getlocalestring_5(JspTag _jspx_th_c_set_5, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        getlocalestring_tag _jspx_th_wmsform_getlocalestring_5 = new getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_5);
        _jspx_th_wmsform_getlocalestring_5.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_5.setParent(_jspx_th_c_set_5);
        _jspx_th_wmsform_getlocalestring_5.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext)getJspContext(), null, false));
        // "${obj}.help" appends ".help" to the evaluated obj; for obj "storageDir" the key is
        // "storageDir.help".
        _jspx_th_wmsform_getlocalestring_5.setObj((String) PageContextImpl.proprietaryEvaluate("${obj}.help", String.class, (PageContext)getJspContext(), null, false));
        _jspx_th_wmsform_getlocalestring_5.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_5);
        return false;
    }

    /**
     * This choose has a single when and no otherwise, so no help span appears when the test fails.
     */
    private boolean _jspx_meth_c_choose_5(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:choose
        ChooseTag _jspx_th_c_choose_5 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_5.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_5.setParent(new TagAdapter(this));
        int _jspx_eval_c_choose_5 = _jspx_th_c_choose_5.doStartTag();
        if (_jspx_eval_c_choose_5 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t");
                if (_jspx_meth_c_when_5(_jspx_th_c_choose_5, _jspx_page_context))
                    return true;
                out.write('\n');
                out.write('\t');
                out.write('\t');
                int evalDoAfterBody = _jspx_th_c_choose_5.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_choose_5.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_5);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_5);
        return false;
    }

    private boolean _jspx_meth_c_when_5(JspTag _jspx_th_c_choose_5, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:when
        WhenTag _jspx_th_c_when_5 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_5.setPageContext(_jspx_page_context);
        _jspx_th_c_when_5.setParent((Tag) _jspx_th_c_choose_5);
        // Shows the help only when objhelp does not end with "help". For example,
        // "storageDir.help" is suppressed and any other text passes.
        _jspx_th_c_when_5.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${ not (fn:endsWith(objhelp,\"help\"))}", Boolean.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
        int _jspx_eval_c_when_5 = _jspx_th_c_when_5.doStartTag();
        if (_jspx_eval_c_when_5 != Tag.SKIP_BODY) {
            do {
                out.write("\n\t\t\t\t<span class=\"help-block\">");
                // Writes objhelp trimmed through _jspx_fnmap_1 inside the help span.
                out.write((String) PageContextImpl.proprietaryEvaluate("${fn:trim(objhelp)}",String.class, (PageContext)getJspContext(), _jspx_fnmap_1, false));
                out.write("</span>\n\t\t\t");
                int evalDoAfterBody = _jspx_th_c_when_5.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
        }
        if (_jspx_th_c_when_5.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_5);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_5);
        return false;
    }
}
