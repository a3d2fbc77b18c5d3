/*
 * Renders the read-only view of a stream name group as an HTML fieldset holding three labelled
 * entries: the group name, the stream name and the member list, all looked up under the same
 * localisation page key. _jspService gets a page context and writes the static markup. It then
 * calls the three helper methods in order, and each helper builds a tag handler on that shared
 * context and runs it. A helper that returns true would end the response early. On any throwable
 * other than SkipPageException, the buffered output is cleared and the page context handles the
 * error; the context is released in the finally block.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.transcoderstreamnamegroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;
import org.apache.jsp.tag.web.wmsform.viewpropertylist_tag;

public final class ViewBasic_jsp extends HttpJspBase
    implements JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Tag files this page depends on, returned by getDependants; the list is filled once in the
   * static block and shared by every instance of the class.
   */
  private static List _jspx_dependants = new ArrayList<>(8);

  static {
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewpropertylist.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
  }

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs before requests are served. It caches the EL expression factory and the annotation
   * processor kept as a servlet-context attribute; each helper passes that processor to
   * AnnotationHelper around its tag handler's lifetime.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The arguments mean no error page, session participation on, and an 8192-character buffer
      // with autoflush; every helper below writes through this context's writer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n");
      out.write("<fieldset class=\"form-modal\">\n\t");
      if (_jspx_meth_web_viewproperty_0(_jspx_page_context))
        return;
      out.write("\n\t");
      if (_jspx_meth_web_viewproperty_1(_jspx_page_context))
        return;
      out.write("\n\t");
      if (_jspx_meth_web_viewpropertylist_0(_jspx_page_context))
        return;
      out.write("\n</fieldset>\n");
    } catch (Throwable t) {
      // A SkipPageException from a tag is dropped without output. Other errors first discard
      // unflushed output, which the buffer makes possible, then go to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs after a normal finish, an early return or an error, so the context obtained above is
      // handed back each time.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the groupName property with a control-label title class. A new handler is made per
   * call, with postConstruct before use and preDestroy after; if doTag throws, preDestroy is
   * skipped and the throwable reaches _jspService's catch. The result is always false, so the
   * caller keeps writing.
   */
  private boolean _jspx_meth_web_viewproperty_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_web_viewproperty_0 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_viewproperty_0);
    _jspx_th_web_viewproperty_0.setJspContext(_jspx_page_context);
    _jspx_th_web_viewproperty_0.setPage("transcoder.template.streamNameGroup");
    _jspx_th_web_viewproperty_0.setObj("groupName");
    _jspx_th_web_viewproperty_0.setCssClassTitle("control-label");
    _jspx_th_web_viewproperty_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_viewproperty_0);
    return false;
  }

  /**
   * Same steps as the groupName helper but for streamName; its output sits between the group name
   * and the member list.
   */
  private boolean _jspx_meth_web_viewproperty_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_web_viewproperty_1 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_viewproperty_1);
    _jspx_th_web_viewproperty_1.setJspContext(_jspx_page_context);
    _jspx_th_web_viewproperty_1.setPage("transcoder.template.streamNameGroup");
    _jspx_th_web_viewproperty_1.setObj("streamName");
    _jspx_th_web_viewproperty_1.setCssClassTitle("control-label");
    _jspx_th_web_viewproperty_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_viewproperty_1);
    return false;
  }

  /**
   * Writes membersStr. Besides the page, object and title class, it passes showEmptyString as
   * "none" and commaList as "true" as plain strings for the list tag to interpret.
   */
  private boolean _jspx_meth_web_viewpropertylist_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewpropertylist
    viewpropertylist_tag _jspx_th_web_viewpropertylist_0 = new viewpropertylist_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_viewpropertylist_0);
    _jspx_th_web_viewpropertylist_0.setJspContext(_jspx_page_context);
    _jspx_th_web_viewpropertylist_0.setPage("transcoder.template.streamNameGroup");
    _jspx_th_web_viewpropertylist_0.setObj("membersStr");
    _jspx_th_web_viewpropertylist_0.setCssClassTitle("control-label");
    _jspx_th_web_viewpropertylist_0.setShowEmptyString("none");
    _jspx_th_web_viewpropertylist_0.setCommaList("true");
    _jspx_th_web_viewpropertylist_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_viewpropertylist_0);
    return false;
  }
}
