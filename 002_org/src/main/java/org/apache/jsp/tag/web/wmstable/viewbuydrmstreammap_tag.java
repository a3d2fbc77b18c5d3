/*
 * Renders an HTML section that lists stream map entries as a table, as a JSP simple tag. doTag
 * writes fixed markup and runs the nested tags in a set order: the mark tag with a fixed text
 * body, a c:set that stores a name in "obj", three heading lookups, then a c:forEach over the
 * request's formData entry for that name, which writes three table rows per item. The tag pools
 * and annotation processor are built by initJsp at the start of each doTag and released in its
 * finally block. The "page" attribute reaches the first heading lookup through ${page}.
 */
package org.apache.jsp.tag.web.wmstable;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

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
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.functions.Functions;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

@SuppressWarnings("all")
public final class viewbuydrmstreammap_tag
    extends SimpleTagSupport
    implements JspSourceDependent {

  /**
   * Shared by every instance; initJsp uses it to reach the web application's ExpressionFactory.
   */
  private static final JspFactory jspFactory = JspFactory.getDefaultFactory();

  /**
   * The tag files this handler uses; getDependants returns this list so the container can tell
   * when they change.
   */
  private static java.util.List dependants;

  static {
    dependants = new ArrayList(2);
    dependants.add("/WEB-INF/tags/re/mark.tag");
    dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
  }

  private JspContext jspContext;
  private Writer sout;

  // Implement JspTag

  public void setJspContext(JspContext ctx) {
    // The superclass keeps the caller's context, which doTag's finally block puts back into the EL
    // context.
    super.setJspContext(ctx);
    java.util.ArrayList tagHandlerPoolTags = null;
    java.util.Map methodsToRemoveVar = null;
    java.util.ArrayList atBeginScriptingVars = null;
    java.util.ArrayList atEndScriptingVars = null;
    // The wrapper gives this tag its own page scope, separate from the caller's; every list and
    // map argument is null here.
    ctx = new JspContextWrapper(ctx, tagHandlerPoolTags, atBeginScriptingVars, atEndScriptingVars, methodsToRemoveVar);
    this.jspContext = ctx;
  }

  public JspContext getJspContext() {
    return this.jspContext;
  }

//START Seed initialisation
// add the page attribute
public String getPage() {
	return (String) page;
	}
/**
 * Writes the attribute through jspContext, so setJspContext must already have run or this call
 * fails with a NullPointerException.
 */
public void setPage(String page) {
	this.page = page;
	this.jspContext.setAttribute("page", page);
	}
private String page;
/**
 * This and the next three fields are set by initJsp on every doTag call, and the pools are
 * released again when that call ends.
 */
private TagHandlerPool setVarTagPool;
private TagHandlerPool forEachTagPool;
private ExpressionFactory elExpressionFactory;
private AnnotationProcessor annotationProcessor;
//END Seed initialisation 





public Object getDependants() {
    return dependants;
  }

  /**
   * Both pools come from the same ServletConfig. The annotation processor is read from a servlet
   * context attribute and stays null when that attribute is absent, and null is then what each
   * AnnotationHelper call receives.
   */
  private void initJsp(ServletConfig config) {
		setVarTagPool = TagHandlerPool.getTagHandlerPool(config);
		forEachTagPool = TagHandlerPool.getTagHandlerPool(config);
		elExpressionFactory = jspFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
		ServletContext context = config.getServletContext();
		Object containerObj = context.getAttribute("org.apache.AnnotationProcessor");
		if (containerObj != null) {
			annotationProcessor = (org.apache.AnnotationProcessor)containerObj;
		}
		else {
			annotationProcessor = null;
		}
		

	}

  /**
   * Runs in doTag's finally block, so a pool lives only for one doTag call and is rebuilt by the
   * next.
   */
  public void _jspDestroy() {
    setVarTagPool.release();
    forEachTagPool.release();
  }

  public void doTag()
        throws JspException, IOException {
		// JspContextWrapper is a PageContext, so the wrapper stored by setJspContext passes this
		// cast.
		PageContext _jspx_page_context = (PageContext)jspContext;
		HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
		HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
		_jspx_page_context.getSession();
		ServletContext _jspx_sctx = _jspx_page_context.getServletContext();
		ServletConfig _jspx_page_config = _jspx_page_context.getServletConfig();
		JspWriter out = jspContext.getOut();
		// Must run before any do* helper, because they take tags from the pools and use the
		// annotation processor.
		initJsp(_jspx_page_config);
		// Nested EL sees the wrapper here; the finally block puts the caller's context back.
		jspContext.getELContext().putContext(JspContext.class,jspContext);
            // pass the target page to the context
 if (getPage() != null)
	_jspx_page_context.setAttribute("page", getPage());   
  try {
		out.write("\n\n\n\n\n\n\n\n");
	if (doMarkTag(_jspx_page_context)) 
		return;
		out.write('\n');
		out.write('\n');
	if (doSetTag(_jspx_page_context)) 
		return;
		out.write("\n<h4 id=\"buyDRMStreamMaps\" class=\"control-label\">\n\t");
	if (doLocaleString0(_jspx_page_context)) 
		return;
		out.write("\n</h4>\n<table class=\"table table-striped\">\n\t<tr>\n\t\t<th>");
	if (doLocaleString1(_jspx_page_context)) 
		return;
		out.write("</th>\n\t\t<th colspan=2>");
	if (doLocaleString2(_jspx_page_context)) 
		return;
		out.write("</th>\n\t</tr>\n\t");
	if (doForEachTag(_jspx_page_context)) 
		return;
		out.write("\n</table>\n");
} catch (Throwable e) {
				if (e instanceof SkipPageException)
						throw (SkipPageException) e;
				if (e instanceof IOException)
						throw (IOException) e;
				if (e instanceof IllegalStateException)
						throw (IllegalStateException) e;
				if (e instanceof JspException)
						throw (JspException) e;
				throw new JspException(e);
			}
			finally {
				// Order matters: the outer EL context is restored, then the wrapper syncs its
				// variables back to the caller, then the pools are released.
				jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
				((JspContextWrapper) jspContext).syncEndTagFile();
				_jspDestroy();
			}
  }

  /**
   * The mark tag is created fresh on each call rather than pooled; its body is fragment 0 of
   * Helper, so the fixed text in invoke0 appears wherever the mark tag invokes its body.
   */
  private boolean doMarkTag(PageContext _jspx_page_context)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  re:mark
          org.apache.jsp.tag.web.re.mark_tag _jspx_th_re_mark_0 = new org.apache.jsp.tag.web.re.mark_tag();
		AnnotationHelper.postConstruct(annotationProcessor,_jspx_th_re_mark_0);
          _jspx_th_re_mark_0.setJspContext(_jspx_page_context);
          _jspx_th_re_mark_0.setParent(new TagAdapter(this));
          _jspx_th_re_mark_0.setJspBody(new Helper( 0, _jspx_page_context, _jspx_th_re_mark_0, null ));
          _jspx_th_re_mark_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor,_jspx_th_re_mark_0);
          return false;
        }

  /**
   * Stores the set tag's body text as the page variable "obj", which doForEachTag later uses as
   * the key into formData.
   */
  private boolean doSetTag(PageContext _jspx_page_context)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  c:set
          org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) setVarTagPool.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
          _jspx_th_c_set_0.setPageContext(_jspx_page_context);
          _jspx_th_c_set_0.setParent(new TagAdapter(this));
          _jspx_th_c_set_0.setVar("obj");
          int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
          // When doStartTag asks for neither SKIP_BODY nor EVAL_BODY_INCLUDE, the body is
          // buffered: pushBody redirects writes into a BodyContent that the tag reads as its
          // value, and popBody afterwards restores the previous writer.
          if (_jspx_eval_c_set_0 != SetTag.SKIP_BODY) {
            if (_jspx_eval_c_set_0 != SetTag.EVAL_BODY_INCLUDE) {
              out = _jspx_page_context.pushBody();
              _jspx_th_c_set_0.setBodyContent((BodyContent) out);
              _jspx_th_c_set_0.doInitBody();
            }
            do {
              out.write("\n\tbuyDRMStreamMapList\n");
              int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
              if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                  break;
            } while (true);
            if (_jspx_eval_c_set_0 != SetTag.EVAL_BODY_INCLUDE) {
              out = _jspx_page_context.popBody();
            }
          }
          // The tag goes back to the pool on both branches, including before SkipPageException
          // stops the rest of the output.
          if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
				setVarTagPool.reuse(_jspx_th_c_set_0);
				throw new SkipPageException();
			} else setVarTagPool.reuse(_jspx_th_c_set_0);
      return false;
        }

  /**
   * This heading takes its page name from the "page" attribute, while the other lookups use the
   * fixed "appconfig.drm_buydrm".
   */
  private boolean doLocaleString0(PageContext _jspx_page_context)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  wmsform:getlocalestring
          org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor,_jspx_th_wmsform_getlocalestring_0);
          _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
          _jspx_th_wmsform_getlocalestring_0.setParent(new TagAdapter(this));
          _jspx_th_wmsform_getlocalestring_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
          _jspx_th_wmsform_getlocalestring_0.setObj("buyDRMStreamMaps");
          _jspx_th_wmsform_getlocalestring_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor,_jspx_th_wmsform_getlocalestring_0);
          return false;
        }

  /**
   * Column heading for the stream name column; the next method supplies the heading for the
   * two-column details area.
   */
  private boolean doLocaleString1(PageContext _jspx_page_context)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  wmsform:getlocalestring
          org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor,_jspx_th_wmsform_getlocalestring_1);
          _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
          _jspx_th_wmsform_getlocalestring_1.setParent(new TagAdapter(this));
          _jspx_th_wmsform_getlocalestring_1.setPage("appconfig.drm_buydrm");
          _jspx_th_wmsform_getlocalestring_1.setObj("buyDRMStreamMapList.streamName");
          _jspx_th_wmsform_getlocalestring_1.doTag();
		AnnotationHelper.preDestroy(annotationProcessor,_jspx_th_wmsform_getlocalestring_1);
          return false;
        }

  private boolean doLocaleString2(PageContext _jspx_page_context)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  wmsform:getlocalestring
          org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor,_jspx_th_wmsform_getlocalestring_2);
          _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
          _jspx_th_wmsform_getlocalestring_2.setParent(new TagAdapter(this));
          _jspx_th_wmsform_getlocalestring_2.setPage("appconfig.drm_buydrm");
          _jspx_th_wmsform_getlocalestring_2.setObj("buyDRMStreamMapList.streamNameInfo");
          _jspx_th_wmsform_getlocalestring_2.doTag();
		AnnotationHelper.preDestroy(annotationProcessor,_jspx_th_wmsform_getlocalestring_2);
          return false;
        }

  /**
   * Each item produces three rows whose first cell spans all three with rowspan=3; the other cells
   * pair a localized label with one value of the item.
   */
  private boolean doForEachTag(PageContext _jspx_page_context)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  c:forEach
          org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) forEachTagPool.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
          _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
          _jspx_th_c_forEach_0.setParent(new TagAdapter(this));
          // The items come from the request attribute formData, indexed by the value of "obj" from
          // doSetTag, so doSetTag must run first; for example, obj = "buyDRMStreamMapList" selects
          // requestScope.formData["buyDRMStreamMapList"].
          _jspx_th_c_forEach_0.setItems((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formData[obj]}", java.lang.Object.class, (PageContext)getJspContext(), null, false));
          _jspx_th_c_forEach_0.setVar("item");
          // A one-element array so a callee could raise the count of pushed bodies; the catch
          // block pops that many bodies before handing the exception to the tag.
          int[] _jspx_push_body_count_c_forEach_0 = new int[] { 0 };
          try {
            int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
            if (_jspx_eval_c_forEach_0 != ForEachTag.SKIP_BODY) {
              do {
                out.write("\n\t\t<tr>\n\t\t\t<td rowspan=3>");
                // escapeXml turns characters such as < and & into entities, so item values cannot
                // inject markup into the table.
                out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['streamName']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
                out.write("</td>\n\t\t\t<td><label>");
                if (doLocaleString3((JspTag) _jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                  return true;
                out.write(":</label></td>\n\t\t\t<td>");
                out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['keyID']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
                out.write("</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td><label>");
                if (doLocaleString4((JspTag) _jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                  return true;
                out.write(":</label></td>\n\t\t\t<td>");
                out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['contentID']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
                out.write("</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td><label>");
                if (doLocaleString5((JspTag) _jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                  return true;
                out.write(":</label></td>\n\t\t\t<td>");
                out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['mediaID']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
                out.write("</td>\n\t\t</tr>\n\t");
                // Repeats the body while the loop tag returns EVAL_BODY_AGAIN, once per remaining
                // item.
                int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                  break;
              } while (true);
            }
            if (_jspx_th_c_forEach_0.doEndTag() == Tag.SKIP_PAGE) {
              throw new SkipPageException();
            }
          } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_forEach_0[0]-- > 0)
              out = _jspx_page_context.popBody();
            // ForEachTag takes part in try/catch/finally handling, so the exception is passed to
            // doCatch and doFinally always runs before the tag returns to the pool.
            _jspx_th_c_forEach_0.doCatch(_jspx_exception);
          } finally {
            _jspx_th_c_forEach_0.doFinally();
            forEachTagPool.reuse(_jspx_th_c_forEach_0);
          }
      return false;
        }

  /**
   * The enclosing forEach tag is passed in as the parent, unlike the heading lookups, whose parent
   * is a TagAdapter around this handler.
   */
  private boolean doLocaleString3(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  wmsform:getlocalestring
          org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor,_jspx_th_wmsform_getlocalestring_3);
          _jspx_th_wmsform_getlocalestring_3.setJspContext(_jspx_page_context);
          _jspx_th_wmsform_getlocalestring_3.setParent((JspTag) _jspx_th_c_forEach_0);
          _jspx_th_wmsform_getlocalestring_3.setPage("appconfig.drm_buydrm");
          _jspx_th_wmsform_getlocalestring_3.setObj("buyDRMStreamMapList.keyID");
          _jspx_th_wmsform_getlocalestring_3.doTag();
		AnnotationHelper.preDestroy(annotationProcessor,_jspx_th_wmsform_getlocalestring_3);
          return false;
        }

  private boolean doLocaleString4(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  wmsform:getlocalestring
          org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_4 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor,_jspx_th_wmsform_getlocalestring_4);
          _jspx_th_wmsform_getlocalestring_4.setJspContext(_jspx_page_context);
          _jspx_th_wmsform_getlocalestring_4.setParent((JspTag) _jspx_th_c_forEach_0);
          _jspx_th_wmsform_getlocalestring_4.setPage("appconfig.drm_buydrm");
          _jspx_th_wmsform_getlocalestring_4.setObj("buyDRMStreamMapList.contentID");
          _jspx_th_wmsform_getlocalestring_4.doTag();
		AnnotationHelper.preDestroy(annotationProcessor,_jspx_th_wmsform_getlocalestring_4);
          return false;
        }

  private boolean doLocaleString5(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
              throws Throwable {
          PageContext pageContext = _jspx_page_context;
          JspWriter out = _jspx_page_context.getOut();
          //  wmsform:getlocalestring
          org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_5 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(annotationProcessor,_jspx_th_wmsform_getlocalestring_5);
          _jspx_th_wmsform_getlocalestring_5.setJspContext(_jspx_page_context);
          _jspx_th_wmsform_getlocalestring_5.setParent((JspTag) _jspx_th_c_forEach_0);
          _jspx_th_wmsform_getlocalestring_5.setPage("appconfig.drm_buydrm");
          _jspx_th_wmsform_getlocalestring_5.setObj("buyDRMStreamMapList.mediaID");
          _jspx_th_wmsform_getlocalestring_5.doTag();
		AnnotationHelper.preDestroy(annotationProcessor,_jspx_th_wmsform_getlocalestring_5);
          return false;
        }

  /**
   * Supplies this file's tag bodies as JSP fragments; the discriminator chooses which body invoke
   * writes, and 0 is the only case.
   */
  private class Helper extends JspFragmentHelper
  {
    private JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    public Helper( int discriminator, JspContext jspContext, JspTag _jspx_parent, int[] _jspx_push_body_count ) {
      super( discriminator, jspContext, _jspx_parent );
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }
    /**
     * The mark tag's body; it writes this fixed text to whatever writer invoke selected.
     */
    public boolean invoke0( JspWriter out )
                throws Throwable {
      out.write("Display all buyDRM stream maps tables");
      return false;
    }

    /**
     * With a non-null writer the output goes into that writer through pushBody, and popBody in the
     * finally block restores the previous writer; with null the fragment writes to the current
     * output.
     */
    public void invoke( java.io.Writer writer )
        throws JspException
    {
      JspWriter out = null;
      if( writer != null ) {
        out = this.jspContext.pushBody(writer);
      } else {
        out = this.jspContext.getOut();
      }
      try {
        // Makes this fragment's context the one nested EL sees while the body runs.
        jspContext.getELContext().putContext(JspContext.class,jspContext);
        switch (this.discriminator) {
          case 0:
            invoke0( out );
            break;
        }
      } catch( Throwable e ) {
        if (e instanceof SkipPageException)
            throw (SkipPageException) e;
        // SkipPageException passes through unchanged so the page can stop; any other failure is
        // wrapped in a JspException.
        throw new JspException( e );
      } finally {
        if( writer != null ) {
          this.jspContext.popBody();
        }
      }
    }
  }

}
