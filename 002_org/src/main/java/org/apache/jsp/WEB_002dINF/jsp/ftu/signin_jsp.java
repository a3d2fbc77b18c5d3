/*
 * Renders the HTML sign-in page, a username and password form that posts to a login-check URL
 * inside the web application. `_jspService` writes the page as fixed text blocks and calls one
 * private helper per custom or JSTL tag, in document order, so each tag's output lands at its
 * place in the markup. Any helper that returns true makes `_jspService` return at once, and the
 * remaining markup is not written. The two JSTL handler pools are created in `_jspInit`, used by
 * the helpers on every request, and released in `_jspDestroy`. The error box appears only when an
 * `error` attribute is set in some scope.
 */
package org.apache.jsp.WEB_002dINF.jsp.ftu;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jsp.tag.web.wmsform.button_tag;
import org.apache.jsp.tag.web.wmsform.buttonprimary_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

public final class signin_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by all instances; it hands out and takes back the per-request PageContext.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Resource paths that the container checks to decide whether the page's sources have changed;
   * the list is filled once and never changed after class loading.
   */
  private static java.util.List<String> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList<String>(5);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
  }

  /**
   * Pools reuse `c:url` and `c:if` handler objects across requests instead of creating them each
   * time; the helpers must return every handler they take.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_url;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_if;
  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request is served, so the pools and factories exist before `_jspService`
   * or a helper reads them.
   */
  public void _jspInit() {
    _jspx_tagPool_c_url = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_if = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // Read from a servlet-context attribute and passed to AnnotationHelper for each simple tag the
    // helpers create.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Returns the pooled handlers when the container takes the page out of service.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_url.release();
    _jspx_tagPool_c_if.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Arguments: no error page, a session is required (created if absent), an 8192-char output
      // buffer, and auto-flush on, so output past 8 KB is sent before the page ends.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!DOCTYPE html>\n");
      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n<html>\n<head>\n<!-- Forces user OUT of IE's compatibility mode and removes \"broken page\" icon --> \n\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n    <meta charset=\"utf-8\">\n    <title>Wowza Streaming Engine Manager</title>\n    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n    <meta name=\"description\" content=\"\">\n    <meta name=\"author\" content=\"\">\n\n\t<!-- Le styles -->\n\t<link href=\"../bootstrap/css/bootstrap.css\" rel=\"stylesheet\">\n\t<link href=\"../bootstrap/css/bootstrap-responsive.css\" rel=\"stylesheet\">\n\t<link href=\"../font-awesome/css/font-awesome.css\" rel=\"stylesheet\" >\n\t<link href=\"../css/wowza.css\" rel=\"stylesheet\">\n\n\t<!-- HTML5 shim, for IE6-8 support of HTML5 elements -->\n\t<!-- [if lt IE 9]>\n\t  <script src=\"http://html5shim.googlecode.com/svn/trunk/html5.js\"></script>\n\t<![endif] -->\n\t<script src=\"../include.js\"></script>\n\t\n\t<!-- Fav and touch icons -->\n\t<link rel=\"shortcut icon\" type=\"../image/x-icon\" href=\"../img/ico/favicon.ico?v=2\">\n\t<link rel=\"apple-touch-icon-precomposed\" sizes=\"144x144\" href=\"../img/ico/apple-touch-icon-144-precomposed.png\">\n");
      out.write("\t<link rel=\"apple-touch-icon-precomposed\" sizes=\"114x114\" href=\"../img/ico/apple-touch-icon-114-precomposed.png\">\n\t<link rel=\"apple-touch-icon-precomposed\" sizes=\"72x72\" href=\"../img/ico/apple-touch-icon-72-precomposed.png\">\n\t<link rel=\"apple-touch-icon-precomposed\" href=\"../img/ico/apple-touch-icon-57-precomposed.png\">\n</head>\n<body>\n\n\t<nav class=\"navbar navbar-inverse navbar-static-top\">\n\t    <div class=\"container-full\">\n\t      \t<a class=\"navbar-brand hidden-sm hidden-xs\" href=\"javascript:loadAjaxSideBar('home/main.htm','')\"><img style=\"height:44px; width:44px;float:left;\" src=\"../img/icon-product_128.png\" /><div style=\"float:left;padding-left:10px;\"><div class=\"navbar-brand-wse\">Wowza\n\t\t\t\t\tStreaming Engine</div><div class=\"navbar-brand-mgr\">Manager</div></div></a>\n\t\t\t<a class=\"navbar-brand visible-sm visible-xs\" href=\"javascript:loadAjaxSideBar('home/main.htm','')\"><img style=\"height:44px; width:44px;\" src=\"../img/icon-product_128.png\" /></a>\n\t  </div>\n\t</nav>\n\n\t<div class=\"container-full\">\n\t\t<ol class=\"breadcrumb\">\n");
      out.write("  \t\t\t<li>Welcome</li>\n  \t\t\t<li>Video Workflow Overview</li>\n  \t\t\t<li class=\"active\" style=\"font-weight:bold;color:#000000;\">Sign In</li>\n  \t\t\t<li style=\"color:#999999;\">Publishing User Name and Password</li>\n\t\t</ol>\t\n\t\t<form class=\"form-signin\" style=\"max-width:600px\" name='f' id=\"loginForm\" action=\"");
      // Each helper returns true only when its tag ends with SKIP_PAGE; returning here stops the
      // rest of the page, and the finally block still releases the context.
      if (_jspx_meth_c_url_0(_jspx_page_context))
        return;
      out.write("\" method='POST'>\n\t\t\t<h2>Please Sign In</h2>\n\t\t\t<p>");
      if (_jspx_meth_wmsform_getlocalestring_0(_jspx_page_context))
        return;
      out.write("<br></p>\n\t\n\t\t\t");
      if (_jspx_meth_c_if_0(_jspx_page_context))
        return;
      // The fields are posted as `j_username`, `j_password`, a hidden `host` with a fixed value
      // and a preselected hidden `authType` of digest; the script's `loginToServer` submits this
      // form by its id `loginForm`.
      out.write("\t\t\n\t\t\t<input type='text' class=\"form-control\" placeholder=\"Username\" name='j_username' value=''>\n\t\t\t<input type='password' class=\"form-control\" placeholder=\"Password\" name='j_password' />\n\t\t\t<input type='hidden'  id=\"host\" name='host' class=\"form-control\" placeholder=\"Server and port\" value='http://localhost:8087' >\n\t\t\t<input type='radio' name='authType' value=\"digest\" checked hidden=\"true\">\n\t\t\t<div class=\"row\">\n\t\t\t\t<div class=\"col-md-12\">\n\t\t\t\t\t<span class=\"pull-right\">\n\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_button_0(_jspx_page_context))
        return;
      out.write("\t\t\t\n\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_buttonprimary_0(_jspx_page_context))
        return;
      // The footer text comes from a second locale-string tag with its own page and key pair.
      out.write("\n\t\t\t\t\t</span>\n\t\t\t\t</div>\n\t\t\t</div>\n\t</form>\n\t<div class=\"row\">\n\t\t<hr>\n        <footer>\n        <!--\n        <div class=\"col-md-8\">\n\t\t\t<p><a href=\"?lang=en\">English</a> \n\t\t\t   | \n\t\t\t   <a href=\"?lang=es\">Espa&ntilde;ol</a>\n\t\t\t   | \n\t\t\t   <a href=\"?lang=zh\">&#20013;&#25991;(&#31616;&#20307;)</a></p>\n        </div>\n -->\n        <div class=\"col-md-2\">\n            <p><img class=\"img-responsive footer-logo\" src=\"../img/wowza-logo.png\"></p>\n        </div>\n        <div class=\"col-md-10\">\n            <p class=\"text-muted\"><small>");
      if (_jspx_meth_wmsform_getlocalestring_1(_jspx_page_context))
        return;
      // The inline script supplies `prev`, which returns to the workflow page, and
      // `loginToServer`, which shows a wait cursor, hides the `loginError` box if it was rendered,
      // then submits the form. The button tags' onClick values call these two functions.
      out.write("</small></p>\n        </div>\n        </footer>\n    </div>\n\t</div>\n\n\t<!-- Placed at the end of the document so the pages load faster -->\n\t<script src=\"../js/jquery.js\"></script>\n\t<script src=\"../bootstrap/js/bootstrap.js\"></script>\n\t<script type=\"text/javascript\" src=\"../js/jquery.js\"></script>\n</body>\n<script>\nfunction prev()\n{\n\twindow.location=\"../ftu/workflow.htm\";\n}\n\nfunction loginToServer()\n{\n\tdocument.body.style.cursor = \"wait\";\n\t//document.getElementById(\"loginButton\").disabled=true;;\n\tif(document.getElementById(\"loginError\")!=null)\n\t{\n\t\tdocument.getElementById(\"loginError\").style.display=\"none\";\n\t}\n\tdocument.forms[\"loginForm\"].submit();  \n}\n</script>\n</html>\n\t      ");
    } catch (Throwable t) {
      // SkipPageException means a tag asked to stop the page, so it is not treated as an error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Discards buffered but unsent HTML so the error handler's output does not follow a
        // half-written page. Anything already flushed past the 8192-char buffer cannot be
        // recalled.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success, error and early return alike, so every PageContext taken at the start is
      // handed back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the form's action URL. A value starting with "/" is context-relative, so `c:url` puts
   * the context path in front and passes the result through the response's URL encoding. For
   * example, under context "/app" it writes "/app/ftu/j_spring_security_check", plus a session id
   * when rewriting applies.
   */
  private boolean _jspx_meth_c_url_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:url
    org.apache.taglibs.standard.tag.rt.core.UrlTag _jspx_th_c_url_0 = (org.apache.taglibs.standard.tag.rt.core.UrlTag) _jspx_tagPool_c_url.get(org.apache.taglibs.standard.tag.rt.core.UrlTag.class);
    _jspx_th_c_url_0.setPageContext(_jspx_page_context);
    _jspx_th_c_url_0.setParent(null);
    _jspx_th_c_url_0.setValue("/ftu/j_spring_security_check");
    _jspx_th_c_url_0.doStartTag();
    // The handler goes back to the pool on both paths; skipping `reuse` would leak a pooled
    // instance.
    if (_jspx_th_c_url_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_url.reuse(_jspx_th_c_url_0);
      return true;
    }
    _jspx_tagPool_c_url.reuse(_jspx_th_c_url_0);
    return false;
  }

  /**
   * Simple tags are not pooled: each call builds a fresh handler, runs the annotation lifecycle
   * around `doTag`, and always returns false, so it can never stop the page. The page name and key
   * chosen here decide which text the tag writes into the description paragraph.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
    _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_0.setPage("ftu.signin");
    _jspx_th_wmsform_getlocalestring_0.setObj("description");
    _jspx_th_wmsform_getlocalestring_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
    return false;
  }

  /**
   * Shows the login error box. The test is evaluated first: `${not empty error}` searches the
   * page, request, session and application scopes for `error`, and is false when it is missing or
   * an empty string or collection.
   */
  private boolean _jspx_meth_c_if_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_0 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_c_if.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_0.setPageContext(_jspx_page_context);
    _jspx_th_c_if_0.setParent(null);
    _jspx_th_c_if_0.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${not empty error}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false)).booleanValue());
    int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
    // When the test is false, `doStartTag` returns SKIP_BODY and nothing is written. When it is
    // true, `doAfterBody` does not ask for EVAL_BODY_AGAIN, so the loop body runs exactly once.
    if (_jspx_eval_c_if_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t<div id=\"loginError\" class=\"alert alert-danger\" style=\"word-wrap:break-word\">\n\t\t\t\t<!-- Your user name or password is incorrect, please try again.\n\t\t\t\t<br /> Caused : -->\n\t\t\t\t");
        // Shows the message of the exception the security layer stored in the session under
        // SPRING_SECURITY_LAST_EXCEPTION. `escapeXml` turns `<`, `>`, `&` and quote characters in
        // it into entities, so message text cannot become markup. A missing attribute evaluates to
        // an empty string.
        out.write( org.apache.taglibs.standard.functions.Functions.escapeXml((String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${sessionScope[\"SPRING_SECURITY_LAST_EXCEPTION\"].message}", String.class, (PageContext)_jspx_page_context, null, false)) );
        out.write("\n\t\t\t\t</div>\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_if.reuse(_jspx_th_c_if_0);
      return true;
    }
    _jspx_tagPool_c_if.reuse(_jspx_th_c_if_0);
    return false;
  }

  /**
   * The "previous" button; its `prev()` handler is defined in the script at the end of the page.
   */
  private boolean _jspx_meth_wmsform_button_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:button
    button_tag _jspx_th_wmsform_button_0 = new button_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_button_0);
    _jspx_th_wmsform_button_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_button_0.setPage("common");
    _jspx_th_wmsform_button_0.setObj("previous");
    _jspx_th_wmsform_button_0.setOnClick( "javascript:prev()");
    _jspx_th_wmsform_button_0.setIcon( "fa fa-arrow-left");
    _jspx_th_wmsform_button_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_button_0);
    return false;
  }

  /**
   * The primary "next" button, with the arrow icon on its right; its onClick names the
   * `loginToServer` function that submits the form.
   */
  private boolean _jspx_meth_wmsform_buttonprimary_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonprimary
    buttonprimary_tag _jspx_th_wmsform_buttonprimary_0 = new buttonprimary_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonprimary_0);
    _jspx_th_wmsform_buttonprimary_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonprimary_0.setPage("common");
    _jspx_th_wmsform_buttonprimary_0.setObj("next");
    _jspx_th_wmsform_buttonprimary_0.setOnClick( "javascipt:loginToServer()");
    _jspx_th_wmsform_buttonprimary_0.setIconRight( "fa fa-arrow-right");
    _jspx_th_wmsform_buttonprimary_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonprimary_0);
    return false;
  }

  /**
   * Same pattern as the description helper, but it fills the footer's small muted text.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
    _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_1.setPage("common");
    _jspx_th_wmsform_getlocalestring_1.setObj("copyright");
    _jspx_th_wmsform_getlocalestring_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
    return false;
  }
}
