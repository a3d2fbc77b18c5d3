/*
 * Renders the server home dashboard as one HTML page with embedded JavaScript. _jspService writes
 * fixed markup in order and, at each dynamic spot, calls a private helper that runs one custom or
 * JSTL tag; it continues only while that helper returns false. Data comes from the request
 * attribute formData, which is read by EL straight into script literals and by forEach loops into
 * list items. The three tag handler pools are shared by all requests: _jspInit must create them
 * before any request, and _jspDestroy releases them. Each pooled handler goes back to the pool it
 * came from.
 */
package org.apache.jsp.WEB_002dINF.jsp.home;

import com.lanteza.util.TaglibUtils;

import java.util.ArrayList;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jsp.tag.web.wmsdialog.viewaddonsapplications_tag;
import org.apache.jsp.tag.web.wmsform.buttontest_tag;
import org.apache.jsp.tag.web.wmsform.objvalue_tag;
import org.apache.jsp.tag.web.wmsform.objvaluearray_tag;
import org.apache.jsp.tag.web.wmsform.updateavailable_tag;

/**
 * The container calls _jspInit once, then _jspService once per request, then _jspDestroy once when
 * the page is taken out of service. JspSourceDependent exposes the included page and tag files
 * through getDependants, so the runtime can check those files for changes.
 */
public final class main_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

/**
 * Default JSP factory, shared by every instance of this page. It hands out a PageContext per
 * request and, at init, the application's JSP context from which the EL factory is taken.
 */
private static final javax.servlet.jsp.JspFactory _jspxFactory =
        javax.servlet.jsp.JspFactory.getDefaultFactory();

   /**
    * Holds the included taglib page and the eight tag files this page depends on. The initial
    * capacity of 9 matches the nine add calls below, so the list does not grow.
    */
   private static java.util.List _jspx_dependants = new ArrayList<>(9);

  static {
    // Runs once at class load, before _jspInit or any request. Each path is relative to the web
    // application root.
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttontest.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/updateavailable.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/viewaddonsapplications.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
  }

  /**
   * Pool of c:set handlers for tags that have a var attribute and a body. All three are used by
   * the helpers that capture the add-on application lists into transcoderApps, drmApps and
   * dvrApps.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;
  /**
   * Pool of c:set handlers for tags that have value and var and no body. Used for appType and
   * appName; handlers from this pool are never mixed with those from the pool above.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_value_var_nobody;
  /**
   * Pool of c:forEach handlers with var and items. It serves the three loops that emit the add-on
   * application lists into the script.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_forEach_var_items;

 
  /**
   * EL expression factory for this web application, fetched from the application's JSP context in
   * _jspInit.
   */
  private javax.el.ExpressionFactory _el_expressionfactory;
 
 
  /**
   * Annotation processor stored as a servlet context attribute under its own class name.
   * AnnotationHelper uses it around the life of every simple tag created in the helpers.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;
 
 


  /**
   * Returns the shared static list itself, so a caller that changes it changes what every instance
   * reports.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Must run before the first _jspService call, because every helper that takes a handler from a
   * pool reads these fields. The order of the five assignments does not matter, since none reads
   * another.
   */
  public void _jspInit() {
    _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_set_value_var_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_forEach_var_items = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
     // Looks up the application-wide JSP context through the servlet context of this page's config
     // and takes its expression factory.
     _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
      // getAttribute returns null when no processor was stored under that name; the value is kept
      // as is and passed on to AnnotationHelper.
      _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
       }

  /**
   * Releases the handlers held by all three pools. After this no helper may run, because each one
   * calls get on a pool. The EL factory and annotation processor are left alone.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_set_var.release();
    _jspx_tagPool_c_set_value_var_nobody.release();
    _jspx_tagPool_c_forEach_var_items.release();
  }

  /**
   * Writes the whole page in one pass. Fixed text goes straight to out, and every dynamic part is
   * delegated to a helper whose true result means a tag asked to skip the rest of the page. In
   * that case the method returns at once and the remaining markup and script are never written.
   * The finally block still releases the page context on that path, on an exception, and on normal
   * completion.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    // Kept outside the try so the catch block can restore the page's own writer even after a
    // helper has left out pointing at pushed body content.
    javax.servlet.jsp.JspWriter _jspx_out = null;
    // Stays null if getPageContext throws. The catch then skips handlePageException, and the
    // finally passes null to releasePageContext.
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // Set before the writer is obtained, so the content type is in place before any output is
      // buffered.
      response.setContentType("text/html");
      // Arguments are the servlet, request and response, no error page URL, needsSession true (a
      // session is created if missing), an 8192-character buffer, and autoFlush true, so a full
      // buffer is flushed rather than raising an overflow.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      // Leading blank lines come before the first real markup and show up at the top of the HTML.
      out.write("\n\n\n\n\n\n\n\n");
      // Loads the client libraries and opens the left column. It writes four license-expired
      // alerts, all hidden with display none; the ready handler later shows at most some of them,
      // depending on words found in licType.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"applications/test/swfobject.js\"></script>\r\n<script type=\"text/javascript\" src=\"applications/test/Silverlight.js\"></script>\r\n<script type=\"text/javascript\" src=\"js/wowza-utils.js\"></script>\r\n<script type=\"text/javascript\" src=\"js/moment.min.js\"></script>\r\n\r\n<div>\r\n\t<div class=\"col-md-7\">\r\n\t\t<div id=\"trialExpired\" class=\"alert alert-danger alert-block lead\"\r\n\t\t\tstyle=\"display: none;\">\r\n\t\t\t<i class=\"fa fa-exclamation-triangle fa-lg pull-left\"></i> <strong>License\r\n\t\t\t\tExpired.</strong> Your trial license has expired. Click <a href=\"#\">Buy\r\n\t\t\t\tNow</a> to purchase a license key for Acme Media Server.\r\n\t\t</div>\r\n\t\t<div id=\"devExpired\" class=\"alert alert-danger alert-block lead\"\r\n\t\t\tstyle=\"display: none;\">\r\n\t\t\t<i class=\"fa fa-exclamation-triangle fa-lg pull-left\"></i> <strong>License\r\n\t\t\t\tExpired.</strong> Your developer license has expired. Click <a href=\"#\">Buy\r\n\t\t\t\tNow</a> to purchase a license key for Acme Media Server or <a\r\n\t\t\t\thref=\"mailto:billing@acme.example\">email our billing department</a> if\r\n");
      out.write("\t\t\tyou need a developer license extension.\r\n\t\t</div>\r\n\t\t<div id=\"previewExpired\" class=\"alert alert-danger alert-block lead\"\r\n\t\t\tstyle=\"display: none;\">\r\n\t\t\t<i class=\"fa fa-exclamation-triangle fa-lg pull-left\"></i> <strong>License\r\n\t\t\t\tExpired.</strong> Your preview license has expired. Click <a href=\"#\">Buy\r\n\t\t\t\tNow</a> to purchase a license key for Acme Media Server or <a\r\n\t\t\t\thref=\"mailto:billing@acme.example\">email our billing department</a> if\r\n\t\t\tyou need a preview license extension.\r\n\t\t</div>\r\n\t\t<div id=\"subExpired\" class=\"alert alert-danger alert-block lead\"\r\n\t\t\tstyle=\"display: none;\">\r\n\t\t\t<i class=\"fa fa-exclamation-triangle fa-lg pull-left\"></i> <strong>License\r\n\t\t\t\tExpired.</strong> Your <em>monthly/daily</em> subscription has expired.\r\n\t\t\tPlease <a href=\"mailto:billing@acme.example\">email our billing\r\n\t\t\t\tdepartment</a> to correct the problem with your license.\r\n\t\t</div>\r\n\t\t<h1>Welcome to Acme Media Server!</h1>\r\n\t\t<p class=\"lead\">\r\n\t\t\t");
      // Writes the licenseType value into the lead paragraph under the heading. The if/return
      // pattern repeats for every helper, and a true result stops the page here.
      if (_jspx_meth_wmsform_005fobjvalue_005f0(_jspx_page_context))
        return;
      // The connections and usage containers start with a busy image that the monitoring AJAX
      // calls later replace with charts. The uptime block keeps the hideStatsUntilLoaded class, so
      // it stays hidden until one of those calls returns data.
      out.write("\r\n\t\t</p>\r\n\t\t<h3>Status</h3>\r\n\t\t<div class=\"row-fluid\">\r\n\t\t\t<div class=\"col-md-6\" style=\"height: 250px;\">\r\n\t\t\t\t<h4>\r\n\t\t\t\t\tConnections&nbsp;<small>Incoming and outgoing</small>\r\n\t\t\t\t</h4>\r\n\t\t\t\t<div id=\"connections\" style=\"min-height: 150px;\">\r\n\t\t\t\t\t<img id=\"busyPreloader\" class=\"img-responsive center-block\" style=\"height:45px;width:45px;\" src=\"img/busy.gif\" />\r\n\t\t\t\t</div>\r\n\t\t\t</div>\r\n\t\t\t<div id=\"usageCharts\" class=\"col-md-6\" style=\"height: 250px;\">\r\n\t\t\t\t<h4>Usage&nbsp;<small>CPU, Memory, Heap and Disk</small></h4>\r\n\t\t\t\t<div id=\"piecharts\" style=\"min-height: 150px;\">\r\n\t\t\t\t\t<img id=\"busyPreloader\" style=\"height:45px;width:45px;margin: auto auto;\" src=\"img/busy.gif\" />\r\n\t\t\t\t</div>\r\n\t\t\t</div>\r\n\t\t</div>\r\n\r\n\t\t<div class=\"row-fluid\">\r\n\t\t\t<div class=\"col-md-6\">\r\n\t\t\t\t<div style=\"display: none;\" class=\"hideStatsUntilLoaded\">\r\n\t\t\t\t\t<h5>Server Uptime</h5>\r\n\t\t\t\t\t<p>\r\n\t\t\t\t\t\tSince <span id=\"serverSince\"> (<span id=\"serverUptime\"></span>)</span>\r\n\t\t\t\t\t</p>\r\n\t\t\t\t</div>\r\n\t\t\t</div>\r\n\t\t\t<div class=\"col-md-6\">\r\n\t\t\t\t<h5>AddOns</h5>\r\n");
      out.write("\t\t\t\t<p>\r\n\t\t\t\t\tTranscoder: \r\n\t\t\t\t\t<span id=\"transcoderStatus\">\r\n\t\t\t\t\t\t<strong>");
      // Writes the transcoder status text inside the strong element. The same formData key is read
      // again by EL in the script to pick the colour class and which link to show.
      if (_jspx_meth_wmsform_005fobjvalue_005f1(_jspx_page_context))
        return;
      // Both the Learn more and see applications links start hidden; only the script decides which
      // one appears.
      out.write("</strong>\r\n\t\t\t\t\t\t<a id=\"buyTranscoderAddon\" href=\"http://www.acme.example/docredirect.php?doc=addOnsTranscoderHome\" style=\"display: none\" target=\"blank\">\r\n\t\t\t\t\t\t\t<i class=\"fa fa-external-link\"></i> Learn more\r\n\t\t\t\t\t\t</a>\r\n\t\t\t\t\t\t");
      // Captures the transcoder application list into the page variable transcoderApps without
      // writing it to the response, because c:set takes its body as the value.
      if (_jspx_meth_c_set_005f0(_jspx_page_context))
        return;
      out.write("\r\n\t\t\t\t\t\t<small><a id=\"viewTranscoderApplications\" href=\"javascript:showTranscoderApplications()\" style=\"display: none\">see applications</a></small>\r\n   \t\t\t\t\t</span>\r\n\t\t\t\t\t<br>\r\n\t\t\t\t\t<!-- <span class=\"text-success\"><strong>Running</strong></span>-->\r\n\t\t\t\t\tDRM: \r\n\t\t\t\t\t<span id=\"drmStatus\">\r\n\t\t\t\t\t\t<strong>");
      // Same as the transcoder status, for the drmStatus key.
      if (_jspx_meth_wmsform_005fobjvalue_005f2(_jspx_page_context))
        return;
      out.write("</strong>\r\n\t\t\t\t\t\t<a id=\"buyDRMAddon\" href=\"http://www.acme.example/docredirect.php?doc=addOnsDRMHome\" style=\"display: none\" target=\"blank\">\r\n\t\t\t\t\t\t\t<i class=\"fa fa-external-link\"></i> Learn more\r\n\t\t\t\t\t\t</a>\r\n\t\t\t\t\t\t");
      // Captures the DRM application list into drmApps, as done for transcoderApps.
      if (_jspx_meth_c_set_005f1(_jspx_page_context))
        return;
      out.write("\r\n\t\t\t\t\t\t<small>\r\n\t\t\t\t\t\t\t<a id=\"viewDRMApplications\" href=\"javascript:showDRMApplications()\" style=\"display: none\">see applications</a>\r\n\t\t\t\t\t\t</small>\r\n\t\t\t\t\t</span>\r\n\t\t\t\t\t<br>\r\n\t\t\t\t\tnDVR:\r\n\t\t\t\t\t<span id=\"dvrStatus\">\r\n\t\t\t\t\t\t<strong>");
      // Same as the transcoder status, for the dvrStatus key.
      if (_jspx_meth_wmsform_005fobjvalue_005f3(_jspx_page_context))
        return;
      out.write("</strong>\r\n\t\t\t\t\t\t<a id=\"buyDVRAddon\" href=\"http://www.acme.example/docredirect.php?doc=addOnsNDVRHome\" style=\"display: none\" target=\"blank\">\r\n\t\t\t\t\t\t\t<i class=\"fa fa-external-link\"></i> Learn more\r\n\t\t\t\t\t\t</a>\r\n\t\t\t\t\t\t");
      // Captures the DVR application list into dvrApps, as done for transcoderApps.
      if (_jspx_meth_c_set_005f2(_jspx_page_context))
        return;
      out.write("\r\n\t\t\t\t\t\t<small><a id=\"viewDVRApplications\" href=\"javascript:showDVRApplications()\" style=\"display: none\">see applications</a></small>\r\n\t\t\t\t\t</span>\r\n\t\t\t\t\t<br>\r\n\t\t\t\t</p>\r\n\t\t\t</div>\r\n\t\t</div>\r\n\t\t<hr/>\r\n\t\t<div class=\"hidden-sm hidden-xs\">\r\n\t\t\t<h3>Test Video</h3>\r\n\t\t\t<div class=\"col-md-10 well\">\r\n\t\t\t\t<div class=\"col-md-8 \">\r\n\t\t\t\t\t\tTo play a video on demand test video, click the Test Players button.\r\n\t\t\t\t</div>\r\n\t\t\t\t<div class=\"col-md-2 \">\r\n\t\t\t\t\t");
      // Renders the test player button; its click handler calls testApplicationShow, defined near
      // the end of the script below.
      if (_jspx_meth_wmsform_005fbuttontest_005f0(_jspx_page_context))
        return;
      // The performance warning starts hidden; the ready handler shows it only when serverMode is
      // exactly Development.
      out.write("\r\n\t\t\t\t</div>\r\n\t\t\t</div>\r\n\t\t</div>\r\n\t</div>\r\n\t<div class=\"col-md-5\">\r\n\t\t<div id=\"prefWarning\" class=\"alert alert-warning\"\r\n\t\t\tstyle=\"display: none\">\r\n\t\t\t<strong>Performance Warning</strong>! You are currently using <em>Developer</em>\r\n\t\t\tperformance settings. If this server is running in a production\r\n\t\t\tenvironment, go to the <a\r\n\t\t\t\thref=\"javascript:lastServerMC='javaSettings';loadAjaxSideBar('SB_Server.html','')\">Performance\r\n\t\t\t\tTuning &gt; Java Settings</a> page to switch to <em>Production</em>\r\n\t\t\tperformance settings.\r\n\t\t</div>\r\n\t\t");
      // Renders the update-available block from the serverVersion value of the about page, just
      // above the right-hand well.
      if (_jspx_meth_wmsform_005fupdateavailable_005f0(_jspx_page_context))
        return;
      // buyNow is visible until the ready handler runs, which then hides or shows it from licType.
      // The commonActions block is inside an HTML comment, so it is never part of the DOM.
      out.write("\r\n\t\t<div class=\"well\">\r\n\t\t\t<!--        \t<div id=\"commonActions\">\r\n\t            <h4>Common Actions</h4>\r\n\t            <p><a href='javascript:loadServerSetup2(\"Basic\")'>Enter License Key</a></p>\r\n\t            <p><a href=\"javascript:loadNewApplicationAndSB()\">Add Application</a></p>\r\n\t            <p><a href=\"#\" class=\"not-implemented\" data-toggle=\"tooltip\" title=\"Coming Soon! This feature has not yet been implemented.\" data-animation=\"true\" data-placement=\"right\" data-delay=\"150\">Manage Users</a></p>\r\n\t            <p><a href=\"javascript:loadAjaxSideBar('SB_Documentation.html','')\">Read Documentation</a></p>\r\n\t            <hr>\r\n            </div>\r\n-->\r\n\t\t\t<div id=\"buyNow\">\r\n\t\t\t\t<h4>Ready to Purchase?</h4>\r\n\t\t\t\t<p>\r\n\t\t\t\t\t<a class=\"btn btn-primary\" href=\"http://www.acme.example/docredirect.php?doc=pricingHome\">Buy\r\n\t\t\t\t\t\tNow</a>\r\n\t\t\t\t</p>\r\n\t\t\t\t<hr>\r\n\t\t\t</div>\r\n\t\t\t<div id=\"encoderSettings\">\r\n\t\t\t\t<h4>Connection Settings</h4>\r\n\t\t\t\t<p>Use the following settings to publish a stream to Acme Media Server:</p>\r\n\t\t\t\t<table class=\"table table-striped table-condensed\">\r\n");
      out.write("\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<b>Server IP</b>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<div id=\"homePageServerIP\"></div>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t</tr>\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<b>Port</b>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<div id=\"homePageServerPort\"></div>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t</tr>\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<b>Application</b>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<i>A live application name on this server</i>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t</tr>\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<b>Stream Name</b>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<i>The stream name you want to use</i>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t</tr>\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<b>Login</b>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t<td>\r\n\t\t\t\t\t\t\t<i>A valid Publisher user name and password</i>\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t</tr>\r\n\t\t\t\t</table>\r\n\t\t\t</div>\r\n\t\t\t<hr>\r\n\t\t\t<h4>Getting Started With Applications</h4>\r\n\t\t\t<p>\r\n\t\t\t\tAcme Media Server uses <strong>applications</strong> to deliver streaming content. An application is a set of settings for live or video on demand (VOD) streaming. Either use the preinstalled default applications or go to the <a href=\"javascript:loadNewApplicationAndSB()\">Add Application</a> \tpage to easily create and configure new applications.\r\n");
      out.write("\t\t\t</p>\r\n\t\t\t<h5>Live Applications</h5>\r\n\t\t\t<p>\r\n\t\t\t\tA <a href=\"javascript:loadApplicationAndSB('live', 'live', 'main')\"><strong>live</strong></a> streaming application is preinstalled to allow you to easily publish video directly from a video encoder or IP camera to Acme Media Server. Visit the <a href=\"http://www.acme.example/docredirect.php?doc=encodingTechnologiesHome\" target=\"_blank\"><i class=\"fa fa-external-link\"></i>&nbsp;Acme Forums</a> for instructions about how to work with common encoders and cameras.\r\n\t\t\t</p>\r\n\t\t\t<h5>VOD Applications</h5>\r\n\t\t\t<p>\r\n\t\t\t\tA <a href=\"javascript:loadApplicationAndSB('vod', 'vod', 'main')\"><strong>vod</strong></a> \tstreaming application is also preinstalled with Acme Media Server. Simply copy video files to the Acme Media Server <strong>content</strong> directory to stream out via a <strong>VOD</strong> application.\r\n\t\t\t</p>\r\n\t\t\t<h5>Testing Playback</h5>\r\n\t\t\t<p>\r\n\t\t\t\tTest players are available for every application to help troubleshoot potential issues. Go to the <a href=\"javascript:loadAjaxSideBar('SB_Applications.html','')\">Applications</a> page, click the application name in the contents pane, and look for the <strong>Test Players</strong> button.\r\n");
      out.write("\t\t\t</p>\r\n\t\t\t<hr />\r\n\t\t\t<h4>Server Setup and Monitoring</h4>\r\n\t\t\t<p>\r\n\t\t\t\tAcme Media Server's default settings can be used for many streaming scenarios. Go to the <a href=\"javascript:loadAjaxSideBar('SB_Server.html','')\">Server</a> page to change settings, manage user accounts, manage publishing accounts, and to access statistics.\r\n\t\t\t</p>\r\n\t\t\t<hr />\r\n\t\t\t<h4>Players</h4>\r\n\t\t\t<p>\r\n\t\t\t\tA 3rd-party player is needed to playback video on a website, device, or set-top box. Visit the <a href=\"http://www.acme.example/docredirect.php?doc=playerTechnologiesHome\" target=\"_blank\"><i class=\"fa fa-external-link\"></i>&nbsp;Acme Forums</a> for more information about playback.\r\n\t\t\t</p>\r\n\t\t\t<hr />\r\n\t\t\t<h4>Support</h4>\r\n\t\t\t<p>Support is available in the following ways:</p>\r\n\t\t\t<ul>\r\n\t\t\t\t<li><a href=\"http://www.acme.example/docredirect.php?doc=wowzaSupport\"\r\ntarget=\"_blank\"><i class=\"fa fa-external-link\"></i>&nbsp;Acme\r\nSupport</a><br />Learn about the Acme Support Policy and how to get help for Acme Media Server.</li>\r\n\t\t\t\t<li><a href=\"http://www.acme.example/docredirect.php?doc=WowzaStreamingEngineForumsHome\"\r\n");
      out.write("target=\"_blank\"><i class=\"fa fa-external-link\"></i>&nbsp;Acme\r\nForums</a><br />Get help from Acme Media Server experts around the world.</li>\t\r\n\t\t\t\t<li><a href=\"http://www.acme.example/docredirect.php?doc=allArticlesHome\"\r\ntarget=\"_blank\"><i class=\"fa fa-external-link\"></i>&nbsp;Acme\r\nArticles</a><br />Find articles to help you get up-and-running and to resolve many common issues.</li>\r\n\t\t\t</ul>\r\n\t\t</div>\r\n\t\t<!--   <p class=\"text-success\">License Key Warning</p>\r\n    <p class=\"text-warning\">Developer Mode Warning</p>-->\r\n\t</div>\r\n</div>\r\n");
      // Emits the add-on applications dialog. The three show...Applications script functions fill
      // #addonType and #addonapps and then call addonAppsShow.
      if (_jspx_meth_wmsdialog_005fviewaddonsapplications_005f0(_jspx_page_context))
        return;
      // Written as two single chars, a carriage return then a line feed, to separate the dialog
      // markup from what follows.
      out.write('\r');
      out.write('\n');
      // Stores appType as vod in page scope before the script is written.
      if (_jspx_meth_c_set_005f4(_jspx_page_context))
        return;
      out.write("\r\n");
      // Stores appName as vod in page scope in the same way.
      if (_jspx_meth_c_set_005f5(_jspx_page_context))
        return;
      // Opens the script. The vhostChanged handler and the ready handler both copy the current
      // host's connection address and port into the settings table, so the table follows a host
      // switch without a reload.
      out.write("\r\n<script>\r\n$(document).on(\"vhostChanged\", function(e) {\r\n\t\t$('#homePageServerIP').text(currentVhostConnectionIPAddress);\r\n\t\t$('#homePageServerPort').text(currentVhostConnectionPort);\r\n});\r\n\r\n$(document).ready(function() {\t\t\r\n\r\n\t$('#homePageServerIP').text(currentVhostConnectionIPAddress);\r\n\t$('#homePageServerPort').text(currentVhostConnectionPort);\r\n\t\r\n \t\r\n\tsetDocumentLocation();\r\n\t\t\r\n\tif(\"");
      // EL coerces a missing formData or key to an empty string, so the literal becomes "" and
      // none of the three branches match. For example, a status of Running makes the script
      // compare "Running" == "Running", add text-success and show the see-applications link.
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['transcoderStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Running\")\r\n\t{\r\n\t\t$('#transcoderStatus').addClass('text-success');\t\r\n\t\t$('#viewTranscoderApplications').show();\r\n\t}\r\n\telse if(\"");
      // The same expression is evaluated again for each branch because each comparison needs its
      // own literal; Enabled gets the same treatment as Running.
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['transcoderStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Enabled\")\r\n\t{\r\n\t\t$('#transcoderStatus').addClass('text-success');\t\r\n\t\t$('#viewTranscoderApplications').show();\r\n\t}\r\n\telse if(\"");
      // Not Licensed turns the status red and shows the Learn more link instead of the
      // applications link.
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['transcoderStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Not Licensed\")\r\n\t{\r\n\t\t$('#transcoderStatus').addClass('text-danger');\t\r\n\t\t$('#buyTranscoderAddon').show();\r\n\t}\r\n\t\r\n\tif(\"");
      // The DRM branches mirror the transcoder ones, using the drmStatus key and DRM element ids.
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['drmStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Running\")\r\n\t{\r\n\t\t$('#drmStatus').addClass('text-success');\t\r\n\t\t$('#viewDRMApplications').show();\r\n\t}\r\n\telse if(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['drmStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Enabled\")\r\n\t{\r\n\t\t$('#drmStatus').addClass('text-success');\t\r\n\t\t$('#viewDRMApplications').show();\r\n\t}\r\n\telse if(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['drmStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Not Licensed\")\r\n\t{\r\n\t\t$('#drmStatus').addClass('text-danger');\t\r\n\t\t$('#buyDRMAddon').show();\r\n\t}\r\n\t\r\n\tif(\"");
      // The DVR branches mirror the transcoder ones, using the dvrStatus key and DVR element ids.
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['dvrStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Running\")\r\n\t{\r\n\t\t$('#dvrStatus').addClass('text-success');\t\r\n\t\t$('#viewDVRApplications').show();\r\n\t}\r\n\telse if(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['dvrStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Enabled\")\r\n\t{\r\n\t\t$('#dvrStatus').addClass('text-success');\t\r\n\t\t$('#viewDVRApplications').show();\r\n\t}\r\n\telse if(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['dvrStatus']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\" == \"Not Licensed\")\r\n\t{\r\n\t\t$('#dvrStatus').addClass('text-danger');\t\r\n\t\t$('#buyDVRAddon').show();\r\n\t}\r\n\tvar up = parseInt(\"");
      // The uptime is emitted inside quotes and parsed with parseInt in the browser, then
      // multiplied by 1000 to get milliseconds. For example, "3600" becomes 3600000; an empty
      // value gives NaN.
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['uptime']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\");\r\n\tWOWZA.Util.setUptimeSeconds(up*1000, \"#serverUptime\", \"#serverSince\", false);\r\n\r\n\tvar licType=\"");
      // All licType tests are case-insensitive substring checks. Tracing "Trial Expired": there is
      // no "remaining", so buyNow is hidden; "trial" shows it again; "expired" plus "trial" shows
      // #trialExpired. With "Developer Expired", buyNow stays hidden and only #devExpired appears.
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['licenseType']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\";\r\n\tif( licType.toLowerCase().indexOf(\"remaining\")>=0)\r\n\t{\r\n\t\t$('#buyNow').show();\r\n\t\t$('#commonActions').hide();\r\n\t}\r\n\telse \r\n\t{\r\n\t\t$('#buyNow').hide();\r\n\t\t$('#commonActions').show();\t\t\r\n\t}\t\t\r\n\r\n\tif(licType.toLowerCase().indexOf(\"trial\")>=0)\r\n\t{\r\n\t\t$('#buyNow').show();\r\n\t}\r\n\tif( licType.toLowerCase().indexOf(\"expired\")>=0)\r\n\t{\r\n\t\tif(licType.toLowerCase().indexOf(\"trial\")>=0)\r\n\t\t{\r\n\t\t\t$('#trialExpired').show();\r\n\t\t}\r\n\t\tif(licType.toLowerCase().indexOf(\"developer\")>=0)\r\n\t\t{\r\n\t\t\t$('#devExpired').show();\t\t\r\n\t\t}\r\n\t\tif(licType.toLowerCase().indexOf(\"monthly\")>=0)\r\n\t\t{\r\n\t\t\t$('#subExpired').show();\t\t\r\n\t\t}\r\n\t\tif(licType.toLowerCase().indexOf(\"daily\")>=0)\r\n\t\t{\r\n\t\t\t$('#subExpired').show();\t\t\r\n\t\t}\r\n\t\tif(licType.toLowerCase().indexOf(\"preview\")>=0)\r\n\t\t{\r\n\t\t\t$('#previewExpired').show();\t\t\r\n\t\t}\r\n\t\t\r\n\t\t\r\n\t}\r\n\tif(\"");
      // An exact, case-sensitive match on Development is the only way the performance warning
      // becomes visible.
      out.write((String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['serverMode']}", String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\"==\"Development\")\r\n\t{\r\n\t\t$('#prefWarning').show();\r\n\t}\r\n});\r\n\r\nfunction showTranscoderApplications()\r\n{\r\n\tvar str=\"\";\r\n\t");
      // The loop runs on the server while the page is written, so the application names become
      // fixed statements inside showTranscoderApplications. With no items the function body only
      // has str="" and the dialog shows an empty list.
      if (_jspx_meth_c_forEach_005f0(_jspx_page_context))
        return;
      out.write("\r\n\t$(\"#addonType\").text(\" Transcoder Addon\");\r\n\t$(\"#addonapps\").html(str);\r\n\taddonAppsShow();\r\n}\r\n\r\nfunction showDRMApplications()\r\n{\r\n\tvar str=\"\";\r\n\t");
      // Emits the DRM application statements into showDRMApplications in the same way.
      if (_jspx_meth_c_forEach_005f1(_jspx_page_context))
        return;
      out.write("\r\n\t$(\"#addonType\").text(\" DRM Addon\");\r\n\t$(\"#addonapps\").html(str);\r\n\taddonAppsShow();\r\n}\r\n\r\nfunction showDVRApplications()\r\n{\r\n\tvar str=\"\";\r\n\t");
      // Emits the DVR application statements into showDVRApplications in the same way.
      if (_jspx_meth_c_forEach_005f2(_jspx_page_context))
        return;
      // After the DVR function, the script sets the hash location from the current host. It
      // fetches current machine metrics once to draw the four usage bars, and starts updateCharts
      // every 5000 ms. The interval is cleared on the next preContentNavigation event, and the
      // handler removes itself.
      out.write("\r\n\t$(\"#addonType\").text(\" nDVR Addon\");\r\n\t$(\"#addonapps\").html(str);\r\n\taddonAppsShow();\r\n}\r\nfunction setDocumentLocation()\r\n{\r\n\tlastHash = \"#home/\"+encodeURIComponent(currentVhost);\r\n\tdocument.location=lastHash;\r\n}\r\nvar connectionsChart = null;\r\nvar instantMetrics = null;\r\nvar updateRate = 5000;\r\nvar updateIntervalId=0;\r\n\r\n$(document).ready(function(){\r\n\t$.ajax({\r\n\t\turl: 'server/monitoring/server.jsdata',\r\n\t\tcache: false\r\n\t}).fail(function(jqXHR, textStatus) {\r\n\t\talert(\"Unable to retrieve statistics.\");\r\n\t}).done( function(newData) {\r\n\t\tif(!!!(newData && newData[\"machineMetrics\"])) {\r\n\t\t\treturn;\r\n\t\t}\r\n\t\t$(\".hideStatsUntilLoaded\").show();\r\n\t\tinstantMetrics = {\r\n\t\t\t\tcpu:{label: \"Acme CPU\", \r\n\t\t\t\t\tdata: [\r\n\t\t\t\t\t {label:\"Free\", data: newData.machineMetrics.cpuIdle},\r\n\t\t\t\t\t {label:\"Used\", data: newData.machineMetrics.cpuUser},\r\n\t\t\t\t\t ]\r\n\t\t\t\t},\r\n\t\t\t\theap:{label: \"Acme Heap\", \r\n\t\t\t\t\tdata: [{label:\"Free\", data: newData.machineMetrics.heapFree},\r\n\t\t\t\t\t {label:\"Used\", data: newData.machineMetrics.heapUsed}\r\n\t\t\t\t\t ]\r\n\t\t\t\t},\r\n");
      // The historical request draws the connections line chart over the last hour. If it fails,
      // the polling interval is cleared, which stops live updates even if the first metrics call
      // succeeded.
      out.write("\t\t\t\tmemory:{label: \"Total Memory\", \r\n\t\t\t\t\tdata: [{label:\"Free\", data: newData.machineMetrics.memoryFree},\r\n\t\t\t\t\t {label:\"Used\", data: newData.machineMetrics.memoryUsed}\r\n\t\t\t\t\t ]\r\n\t\t\t\t},\r\n\t\t\t\tdisk:{label: \"Total Disk\", \r\n\t\t\t\t\tdata: [{label:\"Free\", data: newData.machineMetrics.diskFree},\r\n\t\t\t\t\t {label:\"Used\", data: newData.machineMetrics.diskUsed}\r\n\t\t\t\t\t ]\r\n\t\t\t\t}\r\n\t\t\t};\r\n\t\tinstantMetrics = WOWZA.Charts.HorizontalBar(\"piecharts\", instantMetrics,{xaxis: {tickFormatter: percent}});\r\n\t\tupdateIntervalId = setInterval(updateCharts, updateRate);\r\n\t\t$(document).on(\"preContentNavigation\", function(e) {\r\n\t\t\tclearInterval(updateIntervalId);\r\n\t\t\t$(document).off(\"preContentNavigation\", arguments.callee);\r\n\t\t});\r\n\t\tWOWZA.Util.setUptimeSeconds(newData.machineMetrics.serverUptime*1000, \"#serverUptime\", \"#serverSince\", false);\r\n\t});\r\n\t$.ajax({\r\n\t\turl: 'server/monitoring/historical.jsdata',\r\n\t\tcache: false\r\n\t}).fail(function(jqXHR, textStatus) {\r\n\t\tclearInterval(updateIntervalId);\r\n\t}).done( function(newData) {\r\n\t\tif(!!!(newData && newData[\"data\"])) {\r\n");
      // updateCharts refreshes uptime, appends the latest connection count to the chart and
      // redraws the usage bars; percent formats bar ticks, for example 42 becomes 42%.
      out.write("\t\t\treturn;\r\n\t\t}\r\n\t\t$(\".hideStatsUntilLoaded\").show();\r\n\t\tconnectionsChart = $.plot(\"#connections\", [newData.data.connections.connections.metrics.actual.series],\r\n\t\t{ \r\n\t\t\tresize: true,\r\n\t\t\tlegend:{\r\n\t\t\t\tshow: true\r\n\t\t\t},\r\n\t\t\tgrid: {\r\n\t\t\t\thoverable: true,\r\n\t\t\t\tclickable: true,\r\n\t\t\t\tborderWidth: 1,\r\n\t\t\t\tbackgroundColor: '#f5f5f5'\r\n\t\t\t},\r\n\t\t\txaxis: {\r\n\t\t\t\tmode: \"time\",\r\n\t\t\t\ttimezone: \"browser\",\r\n\t\t\t\ttwelveHourClock:true,\r\n\t\t\t\tminTickSize: [20, \"minute\"],\r\n\t\t\t\tmin: moment().subtract('hours',1).valueOf(),\r\n\t\t\t\tmax: moment().valueOf()\r\n\t\t\t},\r\n\t\t\tyaxis: {\r\n\t\t\t\ttickFormatter: function(val, axis)\r\n\t\t\t\t{\r\n\t\t\t\t\treturn val;\r\n\t\t\t\t},\r\n\t\t\t\tmin: 0,\r\n\t\t\t\tminTickSize: 1\r\n\t\t\t},\r\n\t\t\tseries: {\r\n\t\t\t\tpoints: {\r\n\t\t\t\t\tradius: 3,\r\n\t\t\t\t\tshow: false\r\n\t\t\t\t},\r\n\t\t\t\tshadowSize: 0\r\n\t\t\t},\r\n\t\t\tcolors: WOWZA.Util.FlotColors\r\n\t\t});\r\n\t});\r\n});\r\n\r\n\r\nfunction loadAboutFromHome()\r\n{\r\n\tlastServerMC=\"about\";\r\n\tloadAjaxSideBar('SB_Server.html','');\r\n}\r\n\r\nfunction percent(val, axis)\r\n{\r\n\treturn val+\"%\";\r\n};\r\nfunction updateCharts() {\r\n\t$.ajax({\r\n\t\turl: 'server/monitoring/server.jsdata',\r\n");
      // The point cap is 60*(60000/5000) = 720. Once the series holds more than 720 points, one
      // oldest point is removed before each push. A series of 721 becomes 720 and then 721 again,
      // which is about an hour of 5-second samples.
      out.write("\t\tcache: false\r\n\t}).fail(function(jqXHR, textStatus) {\r\n\t\tclearInterval(updateIntervalId);\r\n\t}).done( function(newData) {\r\n\t\tif(!!!(newData && newData[\"machineMetrics\"])) {\r\n\t\t\treturn;\r\n\t\t}\r\n\t\tWOWZA.Util.setUptimeSeconds(newData.machineMetrics.serverUptime*1000, \"#serverUptime\", \"#serverSince\", false);\r\n\t\tif(connectionsChart && connectionsChart.getData().length>0) {\r\n\t\t\tvar data = connectionsChart.getData()[0].data.slice(0);\r\n\t\t\tif(data.length > 60*(60000/updateRate)) {\r\n\t\t\t\tdata.splice(0,1);\r\n\t\t\t}\r\n\t\t\tvar now = moment().utc();\r\n\t\t\tdata.push([now.valueOf(), newData.machineMetrics.connectionCount]);\r\n\t\t\tconnectionsChart.getOptions().xaxes[0].min = moment(now).subtract('hours',1); \r\n\t\t\tconnectionsChart.getOptions().xaxes[0].max = now;\r\n\t\t\tconnectionsChart.setData([data]);\r\n\t\t\tconnectionsChart.setupGrid();\r\n\t\t\tconnectionsChart.draw();\r\n\t\t}\r\n\t\tinstantMetrics = {\r\n\t\t\tcpu:{label: \"Acme CPU\", \r\n\t\t\t\tdata: [\r\n\t\t\t\t {label:\"Free\", data: newData.machineMetrics.cpuIdle},\r\n\t\t\t\t {label:\"Used\", data: newData.machineMetrics.cpuUser},\r\n");
      // testApplicationShow opens the test player for the vod application on the default virtual
      // host, matching the button rendered earlier.
      out.write("\t\t\t\t ]\r\n\t\t\t},\r\n\t\t\theap:{label: \"Acme Heap\", \r\n\t\t\t\tdata: [{label:\"Free\", data: newData.machineMetrics.heapFree},\r\n\t\t\t\t {label:\"Used\", data: newData.machineMetrics.heapUsed}\r\n\t\t\t\t ]\r\n\t\t\t},\r\n\t\t\tmemory:{label: \"Total Memory\", \r\n\t\t\t\tdata: [{label:\"Free\", data: newData.machineMetrics.memoryFree},\r\n\t\t\t\t {label:\"Used\", data: newData.machineMetrics.memoryUsed}\r\n\t\t\t\t ]\r\n\t\t\t},\r\n\t\t\tdisk:{label: \"Total Disk\", \r\n\t\t\t\tdata: [{label:\"Free\", data: newData.machineMetrics.diskFree},\r\n\t\t\t\t {label:\"Used\", data: newData.machineMetrics.diskUsed}\r\n\t\t\t\t ]\r\n\t\t\t}\r\n\t\t};\r\n\t\tinstantMetrics = WOWZA.Charts.HorizontalBar(\"piecharts\", instantMetrics,{xaxis: {tickFormatter: percent}});\r\n\t});\r\n};\r\n\r\nfunction testApplicationShow()\r\n{\r\n\tshowTestPlayer(\"_defaultVHost_\",\"vod\",\"vod\",\"main\",\"\");\r\n}\r\n</script>\r\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException is the normal way a tag ends the page early, so it is swallowed without
      // any error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        // Restores the page's own writer, because a helper may have pushed body content and not
        // popped it before throwing.
        out = _jspx_out;
        // Discards buffered output not yet sent. An IOException from clearBuffer, which can happen
        // once the response is committed, is ignored so the original throwable still reaches
        // handlePageException.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a helper returns true.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the licenseType value for the Home page at the current writer. Simple tags are created
   * fresh for each call rather than pooled, and they end the page by throwing SkipPageException
   * instead of returning a code, so this helper always returns false.
   */
  private boolean _jspx_meth_wmsform_005fobjvalue_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:objvalue
    objvalue_tag _jspx_th_wmsform_005fobjvalue_005f0 = new objvalue_tag();
    // The annotation processor is given the new handler before any attribute is set, so injection
    // happens on a fresh object.
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvalue_005f0);
    _jspx_th_wmsform_005fobjvalue_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fobjvalue_005f0.setPage("Home");
    _jspx_th_wmsform_005fobjvalue_005f0.setObj("licenseType");
    _jspx_th_wmsform_005fobjvalue_005f0.doTag();
    // Reached only after doTag returns normally; an exception from doTag propagates to
    // _jspService.
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvalue_005f0);
    return false;
  }

  /**
   * Same steps as the licenseType helper, for transcoderStatus.
   */
  private boolean _jspx_meth_wmsform_005fobjvalue_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:objvalue
    objvalue_tag _jspx_th_wmsform_005fobjvalue_005f1 = new objvalue_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvalue_005f1);
    _jspx_th_wmsform_005fobjvalue_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fobjvalue_005f1.setPage("Home");
    _jspx_th_wmsform_005fobjvalue_005f1.setObj("transcoderStatus");
    _jspx_th_wmsform_005fobjvalue_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvalue_005f1);
    return false;
  }

  /**
   * Runs a pooled c:set whose value is its body. When doStartTag neither skips nor includes the
   * body, pushBody redirects out into a BodyContent that the tag reads at doEndTag. The body
   * repeats while doAfterBody returns EVAL_BODY_AGAIN, then popBody restores the previous writer.
   * The handler is returned to the same pool on both end results.
   */
  private boolean _jspx_meth_c_set_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    // setParent(null) marks this tag as top-level in the page, not nested in another tag.
    _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f0.setParent(null);
    // No scope attribute is set, so the captured text goes into the JSTL default, page scope.
    _jspx_th_c_005fset_005f0.setVar("transcoderApps");
    int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
    // SKIP_BODY would leave the variable without body text, since the whole body block is then
    // bypassed.
    if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      // Only a buffered body needs pushBody; EVAL_BODY_INCLUDE would write the body straight into
      // the enclosing writer.
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f0.doInitBody();
      }
      do {
        // Whitespace around the nested tag becomes part of the captured value.
        out.write("\r\n\t\t\t\t\t\t\t");
        // The nested helper receives this handler as its parent so the inner tag can find the
        // enclosing c:set.
        if (_jspx_meth_wmsform_005fobjvaluearray_005f0(_jspx_th_c_005fset_005f0, _jspx_page_context))
          return true;
        out.write("\r\n\t\t\t\t\t\t");
        int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // Pops exactly the one body pushed above, so out goes back to the writer that was current
      // before the tag.
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // SKIP_PAGE makes _jspService stop writing; the handler still goes back to the pool first.
    if (_jspx_th_c_005fset_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f0);
      return true;
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f0);
     return false;     

  }

  /**
   * Writes the transcoderApplications array from the home page data into the enclosing c:set body.
   * The Java literal "\\n" is two characters, a backslash and n, not a line break. The helper
   * always returns false for the same reason as the objvalue helpers.
   */
  private boolean _jspx_meth_wmsform_005fobjvaluearray_005f0(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:objvaluearray
    objvaluearray_tag _jspx_th_wmsform_005fobjvaluearray_005f0 = new objvaluearray_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvaluearray_005f0);
    _jspx_th_wmsform_005fobjvaluearray_005f0.setJspContext(_jspx_page_context);
    // Links the simple tag to the c:set handler passed in, which the nested tag sees as its
    // parent.
    _jspx_th_wmsform_005fobjvaluearray_005f0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f0);
    _jspx_th_wmsform_005fobjvaluearray_005f0.setPage("home");
    _jspx_th_wmsform_005fobjvaluearray_005f0.setObj("transcoderApplications");
    _jspx_th_wmsform_005fobjvaluearray_005f0.setNewline("\\n");
    _jspx_th_wmsform_005fobjvaluearray_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvaluearray_005f0);
    return false;
  }

  /**
   * Same steps as the licenseType helper, for drmStatus.
   */
  private boolean _jspx_meth_wmsform_005fobjvalue_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:objvalue
    objvalue_tag _jspx_th_wmsform_005fobjvalue_005f2 = new objvalue_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvalue_005f2);
    _jspx_th_wmsform_005fobjvalue_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fobjvalue_005f2.setPage("Home");
    _jspx_th_wmsform_005fobjvalue_005f2.setObj("drmStatus");
    _jspx_th_wmsform_005fobjvalue_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvalue_005f2);
    return false;
  }

  /**
   * Same body capture as the transcoderApps helper, storing the DRM list in drmApps from a handler
   * of the same pool.
   */
  private boolean _jspx_meth_c_set_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f1.setParent(null);
    _jspx_th_c_005fset_005f1.setVar("drmApps");
    int _jspx_eval_c_005fset_005f1 = _jspx_th_c_005fset_005f1.doStartTag();
    if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f1.doInitBody();
      }
      do {
        out.write("\r\n\t\t\t\t\t\t\t");
        if (_jspx_meth_wmsform_005fobjvaluearray_005f1(_jspx_th_c_005fset_005f1, _jspx_page_context))
          return true;
        out.write("\r\n\t\t\t\t\t\t");
        int evalDoAfterBody = _jspx_th_c_005fset_005f1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f1);
      return true;
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f1);
     return false;     

  }

  /**
   * Same as the transcoder array helper, for drmApplications, with the drmApps c:set as parent.
   */
  private boolean _jspx_meth_wmsform_005fobjvaluearray_005f1(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f1, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:objvaluearray
    objvaluearray_tag _jspx_th_wmsform_005fobjvaluearray_005f1 = new objvaluearray_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvaluearray_005f1);
    _jspx_th_wmsform_005fobjvaluearray_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fobjvaluearray_005f1.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f1);
    _jspx_th_wmsform_005fobjvaluearray_005f1.setPage("home");
    _jspx_th_wmsform_005fobjvaluearray_005f1.setObj("drmApplications");
    _jspx_th_wmsform_005fobjvaluearray_005f1.setNewline("\\n");
    _jspx_th_wmsform_005fobjvaluearray_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvaluearray_005f1);
    return false;
  }

  /**
   * Same steps as the licenseType helper, for dvrStatus.
   */
  private boolean _jspx_meth_wmsform_005fobjvalue_005f3(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:objvalue
    objvalue_tag _jspx_th_wmsform_005fobjvalue_005f3 = new objvalue_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvalue_005f3);
    _jspx_th_wmsform_005fobjvalue_005f3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fobjvalue_005f3.setPage("Home");
    _jspx_th_wmsform_005fobjvalue_005f3.setObj("dvrStatus");
    _jspx_th_wmsform_005fobjvalue_005f3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvalue_005f3);
    return false;
  }

  /**
   * Same body capture as the transcoderApps helper, storing the DVR list in dvrApps.
   */
  private boolean _jspx_meth_c_set_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f2.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f2.setParent(null);
    _jspx_th_c_005fset_005f2.setVar("dvrApps");
    int _jspx_eval_c_005fset_005f2 = _jspx_th_c_005fset_005f2.doStartTag();
    if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f2.doInitBody();
      }
      do {
        out.write("\r\n\t\t\t\t\t\t\t");
        if (_jspx_meth_wmsform_005fobjvaluearray_005f2(_jspx_th_c_005fset_005f2, _jspx_page_context))
          return true;
        out.write("\r\n\t\t\t\t\t\t");
        int evalDoAfterBody = _jspx_th_c_005fset_005f2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f2);
      return true;
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_005fset_005f2);
     return false;     

  }

  /**
   * Same as the transcoder array helper, for dvrApplications, with the dvrApps c:set as parent.
   */
  private boolean _jspx_meth_wmsform_005fobjvaluearray_005f2(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f2, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:objvaluearray
    objvaluearray_tag _jspx_th_wmsform_005fobjvaluearray_005f2 = new objvaluearray_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvaluearray_005f2);
    _jspx_th_wmsform_005fobjvaluearray_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fobjvaluearray_005f2.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f2);
    _jspx_th_wmsform_005fobjvaluearray_005f2.setPage("home");
    _jspx_th_wmsform_005fobjvaluearray_005f2.setObj("dvrApplications");
    _jspx_th_wmsform_005fobjvaluearray_005f2.setNewline("\\n");
    _jspx_th_wmsform_005fobjvaluearray_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fobjvaluearray_005f2);
    return false;
  }

  /**
   * Renders the test button; the onClick value is passed through as a javascript URL that calls
   * the script function defined at the end of the page.
   */
  private boolean _jspx_meth_wmsform_005fbuttontest_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttontest
    buttontest_tag _jspx_th_wmsform_005fbuttontest_005f0 = new buttontest_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttontest_005f0);
    _jspx_th_wmsform_005fbuttontest_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttontest_005f0.setOnClick("javascript:testApplicationShow()");
    _jspx_th_wmsform_005fbuttontest_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttontest_005f0);
    return false;
  }

  /**
   * Renders the update notice from serverVersion of the about page rather than the Home page used
   * by the status values.
   */
  private boolean _jspx_meth_wmsform_005fupdateavailable_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:updateavailable
    updateavailable_tag _jspx_th_wmsform_005fupdateavailable_005f0 = new updateavailable_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fupdateavailable_005f0);
    _jspx_th_wmsform_005fupdateavailable_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fupdateavailable_005f0.setPage("about");
    _jspx_th_wmsform_005fupdateavailable_005f0.setObj("serverVersion");
    _jspx_th_wmsform_005fupdateavailable_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fupdateavailable_005f0);
    return false;
  }

  /**
   * Writes the dialog markup used by the add-on application lists, configured for the home page.
   */
  private boolean _jspx_meth_wmsdialog_005fviewaddonsapplications_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsdialog:viewaddonsapplications
    viewaddonsapplications_tag _jspx_th_wmsdialog_005fviewaddonsapplications_005f0 = new viewaddonsapplications_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_005fviewaddonsapplications_005f0);
    _jspx_th_wmsdialog_005fviewaddonsapplications_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsdialog_005fviewaddonsapplications_005f0.setPage("home");
    _jspx_th_wmsdialog_005fviewaddonsapplications_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_005fviewaddonsapplications_005f0);
    return false;
  }

  /**
   * Bodyless c:set taken from the value/var pool. doStartTag's result is ignored because there is
   * no body to evaluate, and doEndTag stores the value.
   */
  private boolean _jspx_meth_c_set_005f4(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f4 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f4.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f4.setParent(null);
    _jspx_th_c_005fset_005f4.setVar("appType");
    _jspx_th_c_005fset_005f4.setValue(new String("vod"));
    _jspx_th_c_005fset_005f4.doStartTag();
    if (_jspx_th_c_005fset_005f4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_005fset_005f4);
      return true;
    }
    _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_005fset_005f4);
     return false;     

  }

  /**
   * Same as the appType helper, storing appName with the same value.
   */
  private boolean _jspx_meth_c_set_005f5(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f5 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f5.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f5.setParent(null);
    _jspx_th_c_005fset_005f5.setVar("appName");
    _jspx_th_c_005fset_005f5.setValue(new String("vod"));
    _jspx_th_c_005fset_005f5.doStartTag();
    if (_jspx_th_c_005fset_005f5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_005fset_005f5);
      return true;
    }
    _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_005fset_005f5);
     return false;     

  }

  /**
   * Iterates the transcoderApplications entry of formData, or no items when that entry is missing,
   * and writes one script statement per item. The push-body counter stays 0 because the body
   * writes straight to out. doFinally and the pool return sit in finally, so the handler is reused
   * on every exit, including the SKIP_PAGE return.
   */
  private boolean _jspx_meth_c_forEach_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_005fforEach_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fforEach_005f0.setParent(null);
    // Items are evaluated as a plain Object, so the JSTL loop accepts whatever collection or array
    // type the request attribute holds.
    _jspx_th_c_005fforEach_005f0.setItems((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formData['transcoderApplications']}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_c_005fforEach_005f0.setVar("item");
    // Exposes the loop status in varStatus, though the body only uses item.
    _jspx_th_c_005fforEach_005f0.setVarStatus("varStatus");
    int[] _jspx_push_body_count_c_forEach_005f0 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_005f0 = _jspx_th_c_005fforEach_005f0.doStartTag();
      if (_jspx_eval_c_forEach_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          // Each pass emits one line of the form str+="<li>NAME"; so the browser builds the list
          // markup when the function runs.
          out.write("\r\n\t\tstr+=\"<li>");
          // The name goes through TaglibUtils.escapeHtml via _jspx_fnmap_0 before being placed
          // inside the double-quoted script literal.
          out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(item)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
          out.write("\";\r\n\t");
          // The loop repeats only while the tag reports another item with EVAL_BODY_AGAIN.
          int evalDoAfterBody = _jspx_th_c_005fforEach_005f0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fforEach_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      // Pops as many bodies as were pushed, none here, so out matches the enclosing writer before
      // the tag handles the exception.
      while (_jspx_push_body_count_c_forEach_005f0[0]-- > 0)
        out = _jspx_page_context.popBody();
      // ForEachTag handles the exception through its TryCatchFinally doCatch; the finally block
      // below runs either way.
      _jspx_th_c_005fforEach_005f0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_005fforEach_005f0.doFinally();
      _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f0);
    }
     return false;     

  }

  /**
   * Same loop as the transcoder one, reading drmApplications and writing into the DRM function
   * body.
   */
  private boolean _jspx_meth_c_forEach_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f1 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_005fforEach_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fforEach_005f1.setParent(null);
    _jspx_th_c_005fforEach_005f1.setItems((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formData['drmApplications']}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_c_005fforEach_005f1.setVar("item");
    _jspx_th_c_005fforEach_005f1.setVarStatus("varStatus");
    int[] _jspx_push_body_count_c_forEach_005f1 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_005f1 = _jspx_th_c_005fforEach_005f1.doStartTag();
      if (_jspx_eval_c_forEach_005f1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\r\n\t\tstr+=\"<li>");
          out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(item)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
          out.write("\";\r\n\t");
          int evalDoAfterBody = _jspx_th_c_005fforEach_005f1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fforEach_005f1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_c_forEach_005f1[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_005fforEach_005f1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_005fforEach_005f1.doFinally();
      _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f1);
    }
     return false;     

  }

  /**
   * Same loop as the transcoder one, reading dvrApplications and writing into the DVR function
   * body.
   */
  private boolean _jspx_meth_c_forEach_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_005fforEach_005f2 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_005fforEach_005f2.setPageContext(_jspx_page_context);
    _jspx_th_c_005fforEach_005f2.setParent(null);
    _jspx_th_c_005fforEach_005f2.setItems((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formData['dvrApplications']}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_c_005fforEach_005f2.setVar("item");
    _jspx_th_c_005fforEach_005f2.setVarStatus("varStatus");
    int[] _jspx_push_body_count_c_forEach_005f2 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_005f2 = _jspx_th_c_005fforEach_005f2.doStartTag();
      if (_jspx_eval_c_forEach_005f2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\r\n\t\tstr+=\"<li>");
          out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(item)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
          out.write("\";\r\n\t");
          int evalDoAfterBody = _jspx_th_c_005fforEach_005f2.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fforEach_005f2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_c_forEach_005f2[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_005fforEach_005f2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_005fforEach_005f2.doFinally();
      _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_005fforEach_005f2);
    }
     return false;     

  }

  /**
   * Maps the EL function wmsutil:escapeHtml to the static TaglibUtils.escapeHtml(String) method.
   * As a static field it is set when the class loads, before _jspService can run the loops that
   * pass it to proprietaryEvaluate.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction(
      "wmsutil:escapeHtml", TaglibUtils.class, "escapeHtml", new Class[] { String.class });
}
