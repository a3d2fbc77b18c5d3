/*
 * Renders a confirmation dialog for restarting an application as HTML plus a small script, writing
 * everything to the context's output writer. The container hands over the caller's context through
 * setJspContext, may set page, then calls doTag. doTag writes the modal markup in order and places
 * text at fixed spots by running child tags from five private helpers. Each helper builds one
 * child tag, gives it this tag's context, a parent and its settings, then runs it. The restart
 * only happens in the browser: the emitted doRestart script posts to a URL built from appType,
 * appSection, vhost and appName.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonok_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

/**
 * Simple tag with no body. Any state it keeps lives in its fields and in the wrapped context set
 * up by setJspContext, so setJspContext must run before setPage or doTag.
 */
public final class restartapplication_tag extends javax.servlet.jsp.tagext.SimpleTagSupport implements org.apache.jasper.runtime.JspSourceDependent {
  /**
   * Lets EL expressions that call wmsutil:escapeHtml reach TaglibUtils.escapeHtml(String). It is
   * passed only to evaluations that use that function.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0;
  /**
   * Same as the map above, but for wmsutil:urlEncode. Both URL-encoded values in doRestart's post
   * data are evaluated with it.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_1;
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Paths of the tag files this tag depends on. It is filled once in the static block and handed
   * out as is by getDependants.
   */
  private static java.util.List<String> _jspx_dependants;

  static {
    _jspx_fnmap_0 = org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:escapeHtml", com.lanteza.util.TaglibUtils.class, "escapeHtml", new Class[] {java.lang.String.class});
    _jspx_fnmap_1 = org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});
    // The list is sized for exactly the four paths added below.
    _jspx_dependants = new java.util.ArrayList<String>(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * The wrapper built in setJspContext, not the caller's context itself. Every read of
   * getJspContext(), every EL evaluation and every child tag goes through this wrapper. The
   * caller's context stays available through super.getJspContext().
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;
  /**
   * Set on every doTag call by _jspInit, from the servlet context's JSP application context.
   */
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet-context attribute keyed by the AnnotationProcessor class name. The helpers
   * pass it to postConstruct and preDestroy around each child tag.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;
  /**
   * Value of the optional page attribute. It is copied into the wrapper's page scope so that
   * ${page} in the helpers can find it.
   */
  private String page;

  /**
   * Receives the caller's context and wraps it before anything else uses it. The nested, at-begin
   * and at-end variable lists and the alias map are all null, so the wrapper declares no variables
   * to sync back to the caller.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  /**
   * Returns the wrapper instead of the caller's context. That is why the proprietaryEvaluate calls
   * in doTag, which cast getJspContext() to PageContext, resolve names through the wrapper.
   */
  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }
  public String getPage() {
    return this.page;
  }
  /**
   * Must run after setJspContext; until then jspContext is null and the setAttribute call fails.
   * The value is stored both in the field and as the "page" attribute of the wrapper.
   */
  public void setPage(String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }
  /**
   * Reports the four tag-file paths collected in the static block.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs at the start of each doTag call and overwrites both fields each time. The helpers need
   * _jsp_annotationprocessor to be set first, so this call must come before any helper runs.
   */
  private void _jspInit(javax.servlet.ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    // If no attribute is stored under that name, the cast yields null and the field holds null.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Holds nothing to release; doTag's finally block does the per-call cleanup.
   */
  public void _jspDestroy() {
  }

  /**
   * Writes the whole dialog in one pass. Between fixed markup it calls a helper at each dynamic
   * spot: three text lookups, then a cancel button and an OK button. If a helper ever returned
   * true, doTag would return at once and leave the markup unclosed; every shown helper returns
   * false. The finally block restores the EL context even when writing throws.
   */
  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    // The cast works because jspContext holds the wrapper created in setJspContext. Calling doTag
    // before setJspContext would fail here on a null context.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    ServletContext application = _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    // Output written by the child tags also ends up in this stream, because they get the same
    // context. That keeps their text between the surrounding tags written here.
    javax.servlet.jsp.JspWriter out = jspContext.getOut();
    // Sets the annotation processor that the helpers below use.
    _jspInit(config);
    // Makes EL evaluation during this call see the wrapper as the current JspContext, so ${page},
    // ${appName} and the like resolve against the tag's scopes. The finally block puts the
    // caller's context back.
    jspContext.getELContext().putContext(javax.servlet.jsp.JspContext.class,jspContext);

    // Repeats what setPage already did, but only for a non-null value. When page was never set,
    // nothing is added here.
    if (getPage() != null)
      _jspx_page_context.setAttribute("page",getPage());
    try {
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Outer div of the dialog. Its id, restartApplicationModal, is what all three script
      // functions look up. Its aria-labelledby matches the id of the h4 title written further
      // down.
      out.write('<');
      out.write('d');
      out.write('i');
      out.write('v');
      out.write(' ');
      out.write('i');
      out.write('d');
      out.write('=');
      out.write('"');
      out.write('r');
      out.write('e');
      out.write('s');
      out.write('t');
      out.write('a');
      out.write('r');
      out.write('t');
      out.write('A');
      out.write('p');
      out.write('p');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('a');
      out.write('t');
      out.write('i');
      out.write('o');
      out.write('n');
      out.write('M');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('"');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write(' ');
      out.write('f');
      out.write('a');
      out.write('d');
      out.write('e');
      out.write('"');
      out.write(' ');
      out.write('t');
      out.write('a');
      out.write('b');
      out.write('i');
      out.write('n');
      out.write('d');
      out.write('e');
      out.write('x');
      out.write('=');
      out.write('"');
      out.write('-');
      out.write('1');
      out.write('"');
      out.write(' ');
      out.write('r');
      out.write('o');
      out.write('l');
      out.write('e');
      out.write('=');
      out.write('"');
      out.write('d');
      out.write('i');
      out.write('a');
      out.write('l');
      out.write('o');
      out.write('g');
      out.write('"');
      out.write(' ');
      out.write('a');
      out.write('r');
      out.write('i');
      out.write('a');
      out.write('-');
      out.write('l');
      out.write('a');
      out.write('b');
      out.write('e');
      out.write('l');
      out.write('l');
      out.write('e');
      out.write('d');
      out.write('b');
      out.write('y');
      out.write('=');
      out.write('"');
      out.write('r');
      out.write('e');
      out.write('s');
      out.write('t');
      out.write('a');
      out.write('r');
      out.write('t');
      out.write('A');
      out.write('p');
      out.write('p');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('a');
      out.write('t');
      out.write('i');
      out.write('o');
      out.write('n');
      out.write('M');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('L');
      out.write('a');
      out.write('b');
      out.write('e');
      out.write('l');
      out.write('"');
      out.write(' ');
      out.write('a');
      out.write('r');
      out.write('i');
      out.write('a');
      out.write('-');
      out.write('h');
      out.write('i');
      out.write('d');
      out.write('d');
      out.write('e');
      out.write('n');
      out.write('=');
      out.write('"');
      out.write('t');
      out.write('r');
      out.write('u');
      out.write('e');
      out.write('"');
      out.write('>');
      out.write('\n');
      out.write('\t');
      out.write('<');
      out.write('d');
      out.write('i');
      out.write('v');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('-');
      out.write('d');
      out.write('i');
      out.write('a');
      out.write('l');
      out.write('o');
      out.write('g');
      out.write('"');
      out.write('>');
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('<');
      out.write('d');
      out.write('i');
      out.write('v');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('-');
      out.write('c');
      out.write('o');
      out.write('n');
      out.write('t');
      out.write('e');
      out.write('n');
      out.write('t');
      out.write('"');
      out.write('>');
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('<');
      out.write('f');
      out.write('o');
      out.write('r');
      out.write('m');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('f');
      out.write('o');
      out.write('r');
      out.write('m');
      out.write('-');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('"');
      out.write('>');
      out.write('<');
      out.write('f');
      out.write('i');
      out.write('e');
      out.write('l');
      out.write('d');
      out.write('s');
      out.write('e');
      out.write('t');
      out.write('>');
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write(' ');
      out.write(' ');
      out.write('<');
      out.write('d');
      out.write('i');
      out.write('v');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('-');
      out.write('h');
      out.write('e');
      out.write('a');
      out.write('d');
      out.write('e');
      out.write('r');
      out.write('"');
      out.write('>');
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      // Header close button. It calls the same restartApplicationClose function as the cancel
      // button in the footer.
      out.write('<');
      out.write('b');
      out.write('u');
      out.write('t');
      out.write('t');
      out.write('o');
      out.write('n');
      out.write(' ');
      out.write('t');
      out.write('y');
      out.write('p');
      out.write('e');
      out.write('=');
      out.write('"');
      out.write('b');
      out.write('u');
      out.write('t');
      out.write('t');
      out.write('o');
      out.write('n');
      out.write('"');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('c');
      out.write('l');
      out.write('o');
      out.write('s');
      out.write('e');
      out.write('"');
      out.write(' ');
      out.write('o');
      out.write('n');
      out.write('C');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('k');
      out.write('=');
      out.write('"');
      out.write('j');
      out.write('a');
      out.write('v');
      out.write('a');
      out.write('s');
      out.write('c');
      out.write('r');
      out.write('i');
      out.write('p');
      out.write('t');
      out.write(':');
      out.write('r');
      out.write('e');
      out.write('s');
      out.write('t');
      out.write('a');
      out.write('r');
      out.write('t');
      out.write('A');
      out.write('p');
      out.write('p');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('a');
      out.write('t');
      out.write('i');
      out.write('o');
      out.write('n');
      out.write('C');
      out.write('l');
      out.write('o');
      out.write('s');
      out.write('e');
      out.write('(');
      out.write(')');
      out.write('"');
      out.write('>');
      out.write('x');
      out.write('<');
      out.write('/');
      out.write('b');
      out.write('u');
      out.write('t');
      out.write('t');
      out.write('o');
      out.write('n');
      out.write('>');
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('<');
      out.write('h');
      out.write('4');
      out.write(' ');
      out.write('i');
      out.write('d');
      out.write('=');
      out.write('"');
      out.write('r');
      out.write('e');
      out.write('s');
      out.write('t');
      out.write('a');
      out.write('r');
      out.write('t');
      out.write('A');
      out.write('p');
      out.write('p');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('a');
      out.write('t');
      out.write('i');
      out.write('o');
      out.write('n');
      out.write('M');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('L');
      out.write('a');
      out.write('b');
      out.write('e');
      out.write('l');
      out.write('"');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('-');
      out.write('t');
      out.write('i');
      out.write('t');
      out.write('l');
      out.write('e');
      out.write('"');
      out.write('>');
      // The title text is written inside the h4 by the child tag run with key
      // restartApplicationDialog.title.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</h4>");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write(' ');
      out.write(' ');
      out.write("</div>");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write(' ');
      out.write(' ');
      out.write("<div class=\"modal-body\">");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('<');
      out.write('p');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('b');
      out.write('r');
      out.write('e');
      out.write('a');
      out.write('k');
      out.write('a');
      out.write('l');
      out.write('l');
      out.write('"');
      out.write('>');
      // Writes the message text for key restartApplicationDialog.message. The HTML-escaped
      // application name follows in bold, and then a question mark.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_page_context))
        return;
      out.write(" <b>");
      // appName is not an attribute of this tag, so EL looks it up by name through the wrapper's
      // scopes. It is escaped with escapeHtml because it lands inside element content. If no such
      // name exists, the result is coerced to a String in the usual EL way.
      out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(appName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("</b>?</p>");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('<');
      out.write('p');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('t');
      out.write('e');
      out.write('x');
      out.write('t');
      out.write('-');
      out.write('w');
      out.write('a');
      out.write('r');
      out.write('n');
      out.write('i');
      out.write('n');
      out.write('g');
      out.write('"');
      out.write('>');
      // Writes the text for key restartApplicationDialog.warning into the paragraph with class
      // text-warning.
      if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_page_context))
        return;
      out.write("</p>");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write(' ');
      out.write(' ');
      out.write("</div>");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write(' ');
      out.write(' ');
      out.write("<div class=\"modal-footer\">");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
       // Writes the cancel button; its click handler is set to restartApplicationClose().
       if (_jspx_meth_wmsform_005fbuttoncancel_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
       // Writes the OK button; its click handler is set to doRestart(), which is the only path
       // that issues the restart request.
       if (_jspx_meth_wmsform_005fbuttonok_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write(' ');
      out.write(' ');
      out.write("</div>");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write('\t');
      out.write("</fieldset></form>");
      out.write('\n');
      out.write('\t');
      out.write('\t');
      out.write("</div>");
      out.write('\n');
      out.write('\t');
      out.write("</div>");
      out.write('\n');
      out.write("</div>");
      out.write('\n');
      out.write("<script>");
      out.write('\n');
      out.write("$(document).ready(function() ");
      out.write('{');
      out.write('\n');
      out.write('}');
      out.write(')');
      out.write(';');
      out.write('\n');
      out.write('\n');
      // Bootstrap modal call that opens the dialog. Nothing in this tag calls it, so other page
      // script can open the dialog by this name.
      out.write("function restartApplicationShow() ");
      out.write('{');
      out.write('\n');
      out.write('\t');
      out.write('$');
      out.write('(');
      out.write('\'');
      out.write('#');
      out.write('r');
      out.write('e');
      out.write('s');
      out.write('t');
      out.write('a');
      out.write('r');
      out.write('t');
      out.write('A');
      out.write('p');
      out.write('p');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('a');
      out.write('t');
      out.write('i');
      out.write('o');
      out.write('n');
      out.write('M');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('\'');
      out.write(')');
      out.write('.');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('(');
      out.write('\'');
      out.write('s');
      out.write('h');
      out.write('o');
      out.write('w');
      out.write('\'');
      out.write(')');
      out.write(';');
      out.write('\t');
      out.write('\n');
      out.write('}');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Hides the dialog. It is called by both close buttons and by doRestart.
      out.write("function restartApplicationClose() ");
      out.write('{');
      out.write('\n');
      out.write('\t');
      out.write('$');
      out.write('(');
      out.write('\'');
      out.write('#');
      out.write('r');
      out.write('e');
      out.write('s');
      out.write('t');
      out.write('a');
      out.write('r');
      out.write('t');
      out.write('A');
      out.write('p');
      out.write('p');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('a');
      out.write('t');
      out.write('i');
      out.write('o');
      out.write('n');
      out.write('M');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('\'');
      out.write(')');
      out.write('.');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('(');
      out.write('\'');
      out.write('h');
      out.write('i');
      out.write('d');
      out.write('e');
      out.write('\'');
      out.write(')');
      out.write(';');
      out.write('\n');
      out.write('}');
      out.write('\n');
      out.write('\n');
      // Binds a one-time handler to the Bootstrap hidden.bs.modal event first, and only then hides
      // the dialog. The post therefore starts after the dialog has finished closing. If the order
      // were swapped, the handler could miss the event. Because of one(), clicking OK twice does
      // not leave extra handlers behind.
      out.write("function doRestart() ");
      out.write('{');
      out.write('\n');
      out.write('\t');
      out.write('$');
      out.write('(');
      out.write('\'');
      out.write('#');
      out.write('r');
      out.write('e');
      out.write('s');
      out.write('t');
      out.write('a');
      out.write('r');
      out.write('t');
      out.write('A');
      out.write('p');
      out.write('p');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('a');
      out.write('t');
      out.write('i');
      out.write('o');
      out.write('n');
      out.write('M');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('\'');
      out.write(')');
      out.write('.');
      out.write('o');
      out.write('n');
      out.write('e');
      out.write('(');
      out.write('\'');
      out.write('h');
      out.write('i');
      out.write('d');
      out.write('d');
      out.write('e');
      out.write('n');
      out.write('.');
      out.write('b');
      out.write('s');
      out.write('.');
      out.write('m');
      out.write('o');
      out.write('d');
      out.write('a');
      out.write('l');
      out.write('\'');
      out.write(',');
      out.write(' ');
      out.write("function");
      out.write('(');
      out.write(')');
      out.write(' ');
      out.write('{');
      out.write('\n');
      out.write('\t');
      out.write('\t');
      // Posts the form data to the path built below. For example, appType T and appSection S
      // produce applications/T/S/restart.htm.
      out.write('p');
      out.write('o');
      out.write('s');
      out.write('t');
      out.write('A');
      out.write('J');
      out.write('A');
      out.write('X');
      out.write('F');
      out.write('o');
      out.write('r');
      out.write('m');
      out.write('(');
      out.write('\'');
      out.write('a');
      out.write('p');
      out.write('p');
      out.write('l');
      out.write('i');
      out.write('c');
      out.write('a');
      out.write('t');
      out.write('i');
      out.write('o');
      out.write('n');
      out.write('s');
      out.write('/');
      // appType and appSection are looked up by name and written into the URL path as they are,
      // with no function map and no encoding.
      out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write('/');
      out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appSection}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("/restart.htm','vhostName=");
      // vhost and appName are passed through urlEncode before they go into the single-quoted data
      // string vhostName=...&appName=....
      out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_1, false));
      out.write("&appName=");
      out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_1, false));
      out.write("');");
      out.write('\t');
      out.write('\t');
      out.write('\n');
      out.write('\t');
      out.write('}');
      out.write(')');
      out.write(';');
      out.write('\n');
      out.write('\t');
      // This call triggers the hidden handler bound above, which then sends the post.
      out.write("restartApplicationClose();");
      out.write('\n');
      out.write('}');
      out.write('\n');
      out.write('\n');
      out.write("</script>");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is a JspException, so the later check would catch it too; either way it
      // is rethrown unchanged.
      if (t instanceof javax.servlet.jsp.SkipPageException)
          throw (javax.servlet.jsp.SkipPageException) t;
      if (t instanceof java.io.IOException)
          throw (java.io.IOException) t;
      if (t instanceof java.lang.IllegalStateException)
          throw (java.lang.IllegalStateException) t;
      if (t instanceof javax.servlet.jsp.JspException)
          throw (javax.servlet.jsp.JspException) t;
      // Any other Throwable, including the Throwable declared by the helpers, is wrapped so that
      // its cause is kept.
      throw new javax.servlet.jsp.JspException(t);
    } finally {
      // Puts the caller's context back as the EL context's JspContext, undoing the step made
      // before rendering. Without this, EL in the caller would go on resolving through this tag's
      // wrapper. The wrapper's end-of-tag sync follows.
      jspContext.getELContext().putContext(javax.servlet.jsp.JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) this.jspContext).syncEndTagFile();
    }
  }

  /**
   * Runs getlocalestring_tag for the dialog title. Like the four helpers after it, it builds a new
   * child tag each time, sets context, parent and attributes in that order, runs it and returns
   * false. A child's exception goes through doTag's catch block.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    // The writer returned here is not used; the child writes through the context it is given.
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
    // Post-construct processing runs before any setter and is paired with preDestroy after doTag.
    // If doTag throws, preDestroy is skipped.
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    // TagAdapter exposes this simple tag through the classic Tag interface, so the child can find
    // its enclosing tag.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // Passes on the page value stored in the wrapper's page scope by setPage or doTag; if page was
    // never set, this evaluates the same way an unset name does.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("restartApplicationDialog.title");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Same sequence as the title helper, but it passes key restartApplicationDialog.message for the
   * body's first paragraph.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("restartApplicationDialog.message");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Same sequence as the title helper, but it passes key restartApplicationDialog.warning for the
   * text-warning paragraph.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("restartApplicationDialog.warning");
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * Runs buttoncancel_tag. It sets only onClick, with no page value, using the same build, run and
   * return-false steps as the text helpers.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new buttoncancel_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // Points the cancel button at the script function that hides the dialog without posting
    // anything.
    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("javascript:restartApplicationClose()");
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * Runs buttonok_tag, wiring it the same way as the cancel helper.
   */
  private boolean _jspx_meth_wmsform_005fbuttonok_005f0(PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  wmsform:buttonok
    buttonok_tag _jspx_th_wmsform_005fbuttonok_005f0 = new buttonok_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    _jspx_th_wmsform_005fbuttonok_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonok_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // Points the OK button at doRestart, the script function that hides the dialog and then posts
    // the restart request.
    _jspx_th_wmsform_005fbuttonok_005f0.setOnClick("javascript:doRestart()");
    _jspx_th_wmsform_005fbuttonok_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonok_005f0);
    return false;
  }
}
