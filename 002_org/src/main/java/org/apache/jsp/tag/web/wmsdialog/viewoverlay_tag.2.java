/*
 * Renders a read-only Bootstrap modal that shows one overlay's settings on two tabs, "Image" and
 * "Image Placement", followed by a jQuery script that fills the dialog on the client. doTag writes
 * fixed HTML fragments, and between them calls one private helper per nested tag; each helper
 * builds or borrows that tag, hands it the "${page}" value and a property key, and runs it. The
 * two c:set helpers capture localized "sameWidth" and "sameHeight" texts into page-scope
 * variables, which doTag then reads through EL and embeds in the script. _jspInit must run before
 * any helper that uses the c:set pool, and _jspDestroy runs in doTag's finally block.
 */
package org.apache.jsp.tag.web.wmsdialog;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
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
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;
import org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag;
import org.apache.jsp.tag.web.wmsform.viewpropertyint_tag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

/**
 * Simple tag handler whose per-call state lives in its instance fields: doTag sets up the c:set
 * pool and EL factory at the start and releases the pool at the end, so these fields are only
 * valid during one doTag call.
 */
public final class viewoverlay_tag extends SimpleTagSupport implements JspSourceDependent {
   /**
    * Shared factory, used in _jspInit to reach the application's expression factory from the
    * servlet context.
    */
   private static final JspFactory _jspFactory=JspFactory.getDefaultFactory();
   /**
    * Paths of the tag files this handler's output depends on, filled once in the static block and
    * handed out by getDependants so the container can check whether those sources changed.
    */
   private static List _jspx_dependants;
   /**
    * Wrapper around the caller's context, built in setJspContext; doTag writes, sets attributes
    * and evaluates EL through it instead of the caller's context.
    */
   private JspContext jspContext;
   private Writer _jspx_sout;
   /**
    * Pool of c:set handlers obtained in _jspInit; both c:set helpers borrow a handler from it and
    * return it with reuse, and _jspDestroy releases it.
    */
   private TagHandlerPool _jspx_tagPool_c_set_var;
   private ExpressionFactory _el_expressionfactory;
   /**
    * Read from a servlet-context attribute in _jspInit and passed to postConstruct and preDestroy
    * around every nested tag that the helpers create with new.
    */
   private AnnotationProcessor _jsp_annotationprocessor;
   /**
    * Value of the tag's page attribute; every nested form tag except the cancel button receives it
    * again through the "${page}" expression.
    */
   private String page;
   /**
    * By the simple-tag call order the container calls this before any attribute setter, so
    * jspContext is already set when setPage writes through it; calling setPage first would hit a
    * null field.
    */
   public void setJspContext(JspContext ctx) {
      super.setJspContext(ctx);
      ArrayList _jspx_nested=null;
      ArrayList _jspx_at_begin=null;
      ArrayList _jspx_at_end=null;
      // Null nested, at-begin and at-end lists mean no tag variables are declared, so
      // syncEndTagFile at the end of doTag has no variables to copy back to the caller.
      jspContext=new JspContextWrapper(ctx,_jspx_nested,_jspx_at_begin,_jspx_at_end,null);
   }

   /**
    * Returns the wrapper rather than the caller's context, so the "${page}", "${sameWidth}" and
    * "${sameHeight}" evaluations below see the attributes written into it.
    */
   public JspContext getJspContext() {
      return jspContext;
   }

   public String getPage() {
      return page;
   }

   /**
    * Writes the value both to the field and to the wrapper's "page" attribute; the nested tags
    * read the attribute through EL, not the field.
    */
   public void setPage(String page) {
      this.page=page;
      jspContext.setAttribute("page",page);
   }

   /**
    * Returns the static list built in the static block; the same list object is shared by every
    * instance.
    */
   public Object getDependants() {
      return _jspx_dependants;
   }

   /**
    * Called at the start of every doTag with the servlet config taken from the page context, so
    * the pool and factory are looked up again on each call.
    */
   private void _jspInit(ServletConfig config) {
      _jspx_tagPool_c_set_var=TagHandlerPool.getTagHandlerPool(config);
      _el_expressionfactory=_jspFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
      _jsp_annotationprocessor=(AnnotationProcessor)config.getServletContext().getAttribute(AnnotationProcessor.class.getName());
   }

   /**
    * Called from doTag's finally block, so the c:set pool is released after every render,
    * including one that ends in an exception.
    */
   public void _jspDestroy() {
      _jspx_tagPool_c_set_var.release();
   }

   /**
    * Writes the whole dialog in document order; any nested tag that throws stops the output at
    * that point, and the exception goes through the catch below.
    */
   public void doTag() throws JspException, IOException {
      // The wrapper built in setJspContext is itself a PageContext, so this cast works and
      // _jspx_page_context is the same object as jspContext.
      PageContext _jspx_page_context=(javax.servlet.jsp.PageContext)jspContext;
      HttpServletRequest request=(HttpServletRequest)_jspx_page_context.getRequest();
      HttpServletResponse response=(HttpServletResponse)_jspx_page_context.getResponse();
      HttpSession session=_jspx_page_context.getSession();
      ServletContext application=_jspx_page_context.getServletContext();
      ServletConfig config=_jspx_page_context.getServletConfig();
      JspWriter out=jspContext.getOut();
      // Must come before the c:set helpers, which take handlers from the pool this sets up.
      _jspInit(config);
      // Makes EL expressions evaluated during this tag resolve against the wrapper; the finally
      // block puts the caller's context back.
      jspContext.getELContext().putContext(JspContext.class,jspContext);
      // A null page value is not written here; setPage has already stored any non-null value on
      // this same object, so this repeats that write.
      if(getPage() != null) {
         _jspx_page_context.setAttribute("page",getPage());
      }

      // Each helper returns false on every shown path; a true result would make doTag return early
      // without writing the rest of the dialog.
      try {
         out.write('\n');
         out.write('\n');
         out.write('\n');
         out.write('\n');
         out.write('\n');
         out.write('\n');
         out.write('\n');
         out.write('\n');
         // Header with a close button that calls overlayClose from the script written at the end.
         out.write("\n<div id=\"overlayModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"overlayModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<fieldset>\n\t\t\t\t<div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:overlayClose()\">x</button>\n\t\t\t\t\t<h4 id=\"overlayModalLabel\" class=\"modal-title\">");
         // Dialog title: the localized text for the key "header".
         if(_jspx_meth_getlocalestring_0(_jspx_page_context)) {
            return;
         }

         // The decodeInfo and encodeInfo spans are shown or hidden by overlayShow according to its
         // decodeOverlay argument.
         out.write("</h4>\n\t\t\t\t</div>\n\t\t\t\t<div class=\"modal-body\">\n\t\t\t\t\t<span class=\"help-block\" id=\"decodeInfo\">");
         if(_jspx_meth_getlocalestring_1(_jspx_page_context)) {
            return;
         }

         out.write("</span>\n\t\t\t\t\t<span class=\"help-block\" id=\"encodeInfo\">");
         if(_jspx_meth_getlocalestring_2(_jspx_page_context)) {
            return;
         }

         // Both tab panes start with display:none; the document-ready handler in the script calls
         // showImageTab, so the Image pane is visible first and its tab marked active.
         out.write("</span>\n\t\t\t  \n\t\t\t\t\t<div class=\"row\">\n\t\t\t\t\t\t<div class=\"col-md-12\">\n\t\t\t\t\t\t\t<ul class=\"nav nav-tabs\" >\n\t\t\t\t\t\t\t\t<li id=\"Image\" >\n\t\t\t\t\t\t\t\t\t<a href=\"javascript:showImageTab()\">Image</a>\n\t\t\t\t\t\t\t\t</li>\n\t\t\t\t\t\t\t\t<li id=\"ImagePlacement\" >\n\t\t\t\t\t\t\t\t\t<a href=\"javascript:showImagePlacementTab()\">Image Placement</a>\n\t\t\t\t\t\t\t\t</li>\n\t\t\t\t\t\t\t</ul>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>    \n\t\t\t\t\t<div class=\"row\" id=\"tabContent\">\n\t\t\t\t\t\t<div class=\"col-md-12\">\n\t\t\t\t\t\t\t<div id=\"ViewMode\">\n\t\t\t\t\t\t\t\t<div id=\"TabImage\" style=\"display:none\">\n\t\t\t\t\t\t\t\t\t");
         // First fields of the Image tab, overlayName and imagePath, each passed bind "false" as a
         // string; overlayShow later sets their "...Value" elements from the selected row.
         if(_jspx_meth_viewproperty_0(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\t\t\t\t\t\t\t");
         if(_jspx_meth_viewproperty_1(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\t\t\t\t\t\t\t<h5 class=\"control-label\">");
         // Localized heading for the image options block, key "imageOptions".
         if(_jspx_meth_getlocalestring_3(_jspx_page_context)) {
            return;
         }

         out.write("</h5>\n\t\t\t\t\t\t\t\t\t");
         // Checkbox for checkForUpdates; overlayShow sets its checked state with prop('checked',
         // ...) rather than text.
         if(_jspx_meth_viewpropertycheckbox_0(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\t\t\t\t\t\t\t");
         // Integer fields overlayWidth, overlayHeight and opacity, in that order.
         if(_jspx_meth_viewpropertyint_0(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\t\t\t\t\t\t\t");
         if(_jspx_meth_viewpropertyint_1(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\t\t\t\t\t\t\t");
         if(_jspx_meth_viewpropertyint_2(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\n\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t<div  id=\"TabImagePlacement\" style=\"display:none\">\n\t\t\n\t\t\t\t\t\t\t\t\t");
         // Image Placement tab: align, then the integer fields xLocation and yLocation.
         if(_jspx_meth_viewproperty_2(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\t\t\t\t\t\t\t");
         if(_jspx_meth_viewpropertyint_3(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\t\t\t\t\t\t\t");
         if(_jspx_meth_viewpropertyint_4(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\n\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\t  \n\t\t\t\t</div>\n\t\t\t\t<div class=\"modal-footer\">\n\t\t\t\t\t<div class=\"modal-error\"><span id=\"hostPortDialog.error\" class=\"alert alert-danger\" style=\"display:none\"></span></div>\n\t\t\t\t\t");
         // Footer cancel button wired to overlayClose(), the same handler as the header close
         // button.
         if(_jspx_meth_buttoncancel_0(_jspx_page_context)) {
            return;
         }

         out.write("\n\t\t\t\t</div>\n\t\t\t</fieldset>\n\t\t</div>\n\t</div>\n</div>\n\n");
         // Both c:set tags must run here, before the "${sameWidth}" and "${sameHeight}"
         // evaluations inside the script below; evaluated earlier, those expressions would find no
         // variable.
         if(_jspx_meth_c_set_0(_jspx_page_context)) {
            return;
         }

         out.write('\n');
         if(_jspx_meth_c_set_1(_jspx_page_context)) {
            return;
         }

         // overlayShow(orgIdx, decodeOverlay) removes any #overlayEditModal, reads row orgIdx of
         // the client-side array tblDataOverlay, copies its fields into the "...Value" elements,
         // and opens the modal. A width equal to the literal text "${ImageWidth}" (built in the
         // script by joining "$" and "{ImageWidth}") means the overlay takes the image's width:
         // the localized sameWidth text is shown and the units label hidden. Any other width, such
         // as 120, is shown as is with the units label.
         out.write("\n\n<script>\n\n$(document).ready(function() {\n\tshowImageTab();\n});\n\nfunction showImageTab() {\n\t$('#TabImage').show();\n\t$('#TabImagePlacement').hide();\n\t$('#Image').addClass('active');\n\t$('#ImagePlacement').removeClass();\n}\n\nfunction showImagePlacementTab() {\n\t$('#TabImage').hide();\n\t$('#TabImagePlacement').show();\n\t$('#Image').removeClass();\n\t$('#ImagePlacement').addClass('active');\t\n}\n\n\nfunction overlayShow(orgIdx,decodeOverlay) {\n\t$('#overlayEditModal').remove();\t\n\n\tif(decodeOverlay)\n\t{\n\t\t$('#decodeInfo').show();\t\t\n\t\t$('#encodeInfo').hide();\n\t}\n\telse \n\t{\n\t\t$('#encodeInfo').show();\n\t\t$('#decodeInfo').hide();\t\t\n\t}\n\t//test to see if we don't want these.  If so, remove the div/span tags\n\t$('#decodeInfo').hide();\t\t\n\t$('#encodeInfo').hide();\n\t\n\t$('#overlayNameValue').text(tblDataOverlay[orgIdx].overlayName);\n\t$('#imagePathValue').text(tblDataOverlay[orgIdx].imagePath);\n\t$('#checkForUpdatesValue').prop('checked', tblDataOverlay[orgIdx].checkForUpdates);\n\t$('#opacityValue').text(tblDataOverlay[orgIdx].opacity);\n\tif(tblDataOverlay[orgIdx].width == \"$\"+\"{ImageWidth}\")\n\t{\n\t\t$('#overlayWidthValue').text(\"");
         // The localized text stored by the first c:set is placed between the double quotes of a
         // script string literal.
         out.write((String)PageContextImpl.proprietaryEvaluate("${sameWidth}",java.lang.String.class,(PageContext)getJspContext(),null,false));
         out.write("\");\n\t\t$('#overlayWidthUnits').hide();\n\t}\n\telse\n\t{\n\t\t$('#overlayWidthValue').text(tblDataOverlay[orgIdx].width);\n\t\t$('#overlayWidthUnits').show();\n\t}\n\tif(tblDataOverlay[orgIdx].height == \"$\"+\"{ImageHeight}\")\n\t{\n\t\t$('#overlayHeightValue').text(\"");
         // Same rule for height: a row height equal to "${ImageHeight}" shows the localized
         // sameHeight text and hides the height units.
         out.write((String)PageContextImpl.proprietaryEvaluate("${sameHeight}",java.lang.String.class,(PageContext)getJspContext(),null,false));
         out.write("\");\n\t\t$('#overlayHeightUnits').hide();\n\t}\n\telse\n\t{\n\t\t$('#overlayHeightValue').text(tblDataOverlay[orgIdx].height);\n\t\t$('#overlayHeightUnits').show();\n\t}\n\t$('#alignValue').text(tblDataOverlay[orgIdx].align);\n\t$('#xLocationValue').text(tblDataOverlay[orgIdx].xLocation);\n\t$('#yLocationValue').text(tblDataOverlay[orgIdx].yLocation);\n\t$('#overlayModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#overlayModal').modal('show');\t\n}\n\n\nfunction overlayClose() {\n\t$('#overlayModal').modal('hide');\n}\n</script>");
      } catch(Throwable t) {
         // Exception types that doTag may throw are rethrown unchanged; anything else, such as a
         // RuntimeException from a nested tag, becomes the cause of a new JspException.
         if(t instanceof javax.servlet.jsp.SkipPageException) throw (javax.servlet.jsp.SkipPageException)t;
         if(t instanceof java.io.IOException) throw (java.io.IOException)t;
         if(t instanceof java.lang.IllegalStateException) throw (java.lang.IllegalStateException)t;
         if(t instanceof JspException) throw (JspException)t;
         throw new JspException(t);
      } finally {
         // Restores the caller's context in the EL context, syncs the wrapper back to the caller,
         // and releases the pool, whether the render finished or failed.
         jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
         ((JspContextWrapper)jspContext).syncEndTagFile();
         _jspDestroy();
      }
   }

   /**
    * Each getlocalestring helper follows one pattern: new handler, postConstruct, the wrapper as
    * context, this tag as parent, page from "${page}", a property key through setObj, doTag, then
    * preDestroy. TagAdapter presents this simple tag as a classic Tag parent. The handler writes
    * to the page context's current writer, here the dialog output; this one uses the key "header".
    */
   private boolean _jspx_meth_getlocalestring_0(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      getlocalestring_tag _jspx_th_getlocalestring_0=new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_getlocalestring_0);
      _jspx_th_getlocalestring_0.setJspContext(_jspx_page_context);
      _jspx_th_getlocalestring_0.setParent(new TagAdapter(this));
      // "${page}" is evaluated against the wrapper on each call, so it resolves the "page"
      // attribute set in setPage and doTag.
      _jspx_th_getlocalestring_0.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_getlocalestring_0.setObj("header");
      _jspx_th_getlocalestring_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_getlocalestring_0);
      return false;
   }

   /**
    * Localized text for the decodeInfo span, key "decodeInfo".
    */
   private boolean _jspx_meth_getlocalestring_1(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      getlocalestring_tag _jspx_th_getlocalestring_1=new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_getlocalestring_1);
      _jspx_th_getlocalestring_1.setJspContext(_jspx_page_context);
      _jspx_th_getlocalestring_1.setParent(new TagAdapter(this));
      _jspx_th_getlocalestring_1.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_getlocalestring_1.setObj("decodeInfo");
      _jspx_th_getlocalestring_1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_getlocalestring_1);
      return false;
   }

   /**
    * Localized text for the encodeInfo span, key "encodeInfo".
    */
   private boolean _jspx_meth_getlocalestring_2(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      getlocalestring_tag _jspx_th_getlocalestring_2=new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_getlocalestring_2);
      _jspx_th_getlocalestring_2.setJspContext(_jspx_page_context);
      _jspx_th_getlocalestring_2.setParent(new TagAdapter(this));
      _jspx_th_getlocalestring_2.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_getlocalestring_2.setObj("encodeInfo");
      _jspx_th_getlocalestring_2.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_getlocalestring_2);
      return false;
   }

   /**
    * Label and value display for overlayName in the Image tab, with the title styled
    * "control-label" and bind given as the string "false".
    */
   private boolean _jspx_meth_viewproperty_0(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewproperty_tag _jspx_th_viewproperty_0=new viewproperty_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewproperty_0);
      _jspx_th_viewproperty_0.setJspContext(_jspx_page_context);
      _jspx_th_viewproperty_0.setParent(new TagAdapter(this));
      _jspx_th_viewproperty_0.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewproperty_0.setObj("overlayName");
      _jspx_th_viewproperty_0.setCssClassTitle("control-label");
      _jspx_th_viewproperty_0.setBind("false");
      _jspx_th_viewproperty_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewproperty_0);
      return false;
   }

   /**
    * Same display as the overlayName helper for the property imagePath.
    */
   private boolean _jspx_meth_viewproperty_1(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewproperty_tag _jspx_th_viewproperty_1=new viewproperty_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewproperty_1);
      _jspx_th_viewproperty_1.setJspContext(_jspx_page_context);
      _jspx_th_viewproperty_1.setParent(new TagAdapter(this));
      _jspx_th_viewproperty_1.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewproperty_1.setObj("imagePath");
      _jspx_th_viewproperty_1.setCssClassTitle("control-label");
      _jspx_th_viewproperty_1.setBind("false");
      _jspx_th_viewproperty_1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewproperty_1);
      return false;
   }

   /**
    * Localized heading text for the options block, key "imageOptions".
    */
   private boolean _jspx_meth_getlocalestring_3(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      getlocalestring_tag _jspx_th_getlocalestring_3=new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_getlocalestring_3);
      _jspx_th_getlocalestring_3.setJspContext(_jspx_page_context);
      _jspx_th_getlocalestring_3.setParent(new TagAdapter(this));
      _jspx_th_getlocalestring_3.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_getlocalestring_3.setObj("imageOptions");
      _jspx_th_getlocalestring_3.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_getlocalestring_3);
      return false;
   }

   /**
    * Checkbox display for checkForUpdates; unlike the viewproperty helpers it sets no title CSS
    * class.
    */
   private boolean _jspx_meth_viewpropertycheckbox_0(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewpropertycheckbox_tag _jspx_th_viewpropertycheckbox_0=new viewpropertycheckbox_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewpropertycheckbox_0);
      _jspx_th_viewpropertycheckbox_0.setJspContext(_jspx_page_context);
      _jspx_th_viewpropertycheckbox_0.setParent(new TagAdapter(this));
      _jspx_th_viewpropertycheckbox_0.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewpropertycheckbox_0.setObj("checkForUpdates");
      _jspx_th_viewpropertycheckbox_0.setBind("false");
      _jspx_th_viewpropertycheckbox_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewpropertycheckbox_0);
      return false;
   }

   /**
    * Integer display for overlayWidth; overlayShow later puts either a number or the sameWidth
    * text in its value element.
    */
   private boolean _jspx_meth_viewpropertyint_0(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewpropertyint_tag _jspx_th_viewpropertyint_0=new viewpropertyint_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewpropertyint_0);
      _jspx_th_viewpropertyint_0.setJspContext(_jspx_page_context);
      _jspx_th_viewpropertyint_0.setParent(new TagAdapter(this));
      _jspx_th_viewpropertyint_0.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewpropertyint_0.setObj("overlayWidth");
      _jspx_th_viewpropertyint_0.setCssClassTitle("control-label");
      _jspx_th_viewpropertyint_0.setBind("false");
      _jspx_th_viewpropertyint_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewpropertyint_0);
      return false;
   }

   /**
    * Integer display for overlayHeight, paired with the sameHeight text in the script.
    */
   private boolean _jspx_meth_viewpropertyint_1(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewpropertyint_tag _jspx_th_viewpropertyint_1=new viewpropertyint_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewpropertyint_1);
      _jspx_th_viewpropertyint_1.setJspContext(_jspx_page_context);
      _jspx_th_viewpropertyint_1.setParent(new TagAdapter(this));
      _jspx_th_viewpropertyint_1.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewpropertyint_1.setObj("overlayHeight");
      _jspx_th_viewpropertyint_1.setCssClassTitle("control-label");
      _jspx_th_viewpropertyint_1.setBind("false");
      _jspx_th_viewpropertyint_1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewpropertyint_1);
      return false;
   }

   /**
    * Integer display for opacity, last field of the Image tab.
    */
   private boolean _jspx_meth_viewpropertyint_2(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewpropertyint_tag _jspx_th_viewpropertyint_2=new viewpropertyint_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewpropertyint_2);
      _jspx_th_viewpropertyint_2.setJspContext(_jspx_page_context);
      _jspx_th_viewpropertyint_2.setParent(new TagAdapter(this));
      _jspx_th_viewpropertyint_2.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewpropertyint_2.setObj("opacity");
      _jspx_th_viewpropertyint_2.setCssClassTitle("control-label");
      _jspx_th_viewpropertyint_2.setBind("false");
      _jspx_th_viewpropertyint_2.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewpropertyint_2);
      return false;
   }

   /**
    * Text display for align, first field of the Image Placement tab.
    */
   private boolean _jspx_meth_viewproperty_2(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewproperty_tag _jspx_th_viewproperty_2=new viewproperty_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewproperty_2);
      _jspx_th_viewproperty_2.setJspContext(_jspx_page_context);
      _jspx_th_viewproperty_2.setParent(new TagAdapter(this));
      _jspx_th_viewproperty_2.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewproperty_2.setObj("align");
      _jspx_th_viewproperty_2.setCssClassTitle("control-label");
      _jspx_th_viewproperty_2.setBind("false");
      _jspx_th_viewproperty_2.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewproperty_2);
      return false;
   }

   /**
    * Integer display for xLocation in the Image Placement tab.
    */
   private boolean _jspx_meth_viewpropertyint_3(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewpropertyint_tag _jspx_th_viewpropertyint_3=new viewpropertyint_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewpropertyint_3);
      _jspx_th_viewpropertyint_3.setJspContext(_jspx_page_context);
      _jspx_th_viewpropertyint_3.setParent(new TagAdapter(this));
      _jspx_th_viewpropertyint_3.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewpropertyint_3.setObj("xLocation");
      _jspx_th_viewpropertyint_3.setCssClassTitle("control-label");
      _jspx_th_viewpropertyint_3.setBind("false");
      _jspx_th_viewpropertyint_3.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewpropertyint_3);
      return false;
   }

   /**
    * Integer display for yLocation, last field of the Image Placement tab.
    */
   private boolean _jspx_meth_viewpropertyint_4(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      viewpropertyint_tag _jspx_th_viewpropertyint_4=new viewpropertyint_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_viewpropertyint_4);
      _jspx_th_viewpropertyint_4.setJspContext(_jspx_page_context);
      _jspx_th_viewpropertyint_4.setParent(new TagAdapter(this));
      _jspx_th_viewpropertyint_4.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_viewpropertyint_4.setObj("yLocation");
      _jspx_th_viewpropertyint_4.setCssClassTitle("control-label");
      _jspx_th_viewpropertyint_4.setBind("false");
      _jspx_th_viewpropertyint_4.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_viewpropertyint_4);
      return false;
   }

   /**
    * The cancel button gets no page value, only its onClick script, and is otherwise built like
    * the other nested tags.
    */
   private boolean _jspx_meth_buttoncancel_0(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      buttoncancel_tag _jspx_th_buttoncancel_0=new buttoncancel_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_buttoncancel_0);
      _jspx_th_buttoncancel_0.setJspContext(_jspx_page_context);
      _jspx_th_buttoncancel_0.setParent(new TagAdapter(this));
      _jspx_th_buttoncancel_0.setOnClick("overlayClose()");
      _jspx_th_buttoncancel_0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_buttoncancel_0);
      return false;
   }

   /**
    * Runs c:set var="sameWidth" through the classic body-tag protocol with a pooled handler.
    * SKIP_BODY skips the body, EVAL_BODY_INCLUDE writes it straight to the current writer, and any
    * other result buffers it in a pushed BodyContent. c:set stores that buffered text as the
    * variable's value in doEndTag, trimmed per JSTL, so a body of "\n\tSame\n" stores "Same".
    */
   private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      SetTag _jspx_th_c_set_0=(SetTag)_jspx_tagPool_c_set_var.get(SetTag.class);
      _jspx_th_c_set_0.setPageContext(_jspx_page_context);
      _jspx_th_c_set_0.setParent(new TagAdapter(this));
      _jspx_th_c_set_0.setVar("sameWidth");
      int _jspx_eval_c_set_0=_jspx_th_c_set_0.doStartTag();
      if(_jspx_eval_c_set_0 != Tag.SKIP_BODY) {
         if(_jspx_eval_c_set_0 != BodyTag.EVAL_BODY_INCLUDE) {
            // pushBody swaps the page context's writer for a buffer, so the nested
            // getlocalestring, which writes through the same page context, writes into this
            // buffer.
            out=_jspx_page_context.pushBody();
            _jspx_th_c_set_0.setBodyContent((BodyContent)out);
            _jspx_th_c_set_0.doInitBody();
         }
         // The body runs again as long as doAfterBody returns EVAL_BODY_AGAIN; any other value
         // ends the loop.
         do {
            out.write('\n');
            out.write('\t');
            if(_jspx_meth_getlocalestring_4((JspTag)_jspx_th_c_set_0,_jspx_page_context)) {
               return true;
            }
            out.write('\n');
            int evalDoAfterBody=_jspx_th_c_set_0.doAfterBody();
            if(evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
               break;
         } while(true);
         // Pops only when a buffer was pushed; without the pop, later dialog output would keep
         // going into the body buffer.
         if(_jspx_eval_c_set_0 != BodyTag.EVAL_BODY_INCLUDE) {
            out=_jspx_page_context.popBody();
         }
      }
      // On SKIP_PAGE the handler still goes back to the pool before the SkipPageException, which
      // doTag's catch rethrows unchanged.
      if(_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
         _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
         throw new SkipPageException();
      }
      // Returns the handler to the pool so the next c:set helper can take it again.
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
      return false;
   }

   /**
    * Writes the localized text for the key "sameWidth" into the c:set body buffer; its parent is
    * the c:set handler itself rather than a TagAdapter of this tag.
    */
   private boolean _jspx_meth_getlocalestring_4(JspTag _jspx_th_c_set_0,PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      getlocalestring_tag _jspx_th_getlocalestring_4=new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_getlocalestring_4);
      _jspx_th_getlocalestring_4.setJspContext(_jspx_page_context);
      _jspx_th_getlocalestring_4.setParent(_jspx_th_c_set_0);
      _jspx_th_getlocalestring_4.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_getlocalestring_4.setObj("sameWidth");
      _jspx_th_getlocalestring_4.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_getlocalestring_4);
      return false;
   }

   /**
    * Same protocol as the sameWidth helper, storing the localized "sameHeight" text into the
    * sameHeight variable read later by the script.
    */
   private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      SetTag _jspx_th_c_set_1=(SetTag)_jspx_tagPool_c_set_var.get(SetTag.class);
      _jspx_th_c_set_1.setPageContext(_jspx_page_context);
      _jspx_th_c_set_1.setParent(new TagAdapter(this));
      _jspx_th_c_set_1.setVar("sameHeight");
      // The same three doStartTag outcomes apply here: skip the body, include it directly, or
      // buffer it for c:set to store.
      int _jspx_eval_c_set_1=_jspx_th_c_set_1.doStartTag();
      if(_jspx_eval_c_set_1 != Tag.SKIP_BODY) {
         if(_jspx_eval_c_set_1 != BodyTag.EVAL_BODY_INCLUDE) {
            out=_jspx_page_context.pushBody();
            _jspx_th_c_set_1.setBodyContent((BodyContent)out);
            _jspx_th_c_set_1.doInitBody();
         }
         do {
            out.write('\n');
            out.write('\t');
            if(_jspx_meth_getlocalestring_5((JspTag)_jspx_th_c_set_1,_jspx_page_context)) {
               return true;
            }
            out.write('\n');
            int evalDoAfterBody=_jspx_th_c_set_1.doAfterBody();
            if(evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
               break;
         } while(true);
         if(_jspx_eval_c_set_1 != BodyTag.EVAL_BODY_INCLUDE) {
            out=_jspx_page_context.popBody();
         }
      }
      // SKIP_PAGE again returns the handler to the pool before the exception ends the render.
      if(_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE) {
         _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
         throw new SkipPageException();
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
      return false;
   }

   /**
    * Writes the localized "sameHeight" text into the second c:set body, with that c:set handler as
    * parent.
    */
   private boolean _jspx_meth_getlocalestring_5(JspTag _jspx_th_c_set_1,PageContext _jspx_page_context) throws Throwable {
      JspWriter out=_jspx_page_context.getOut();

      getlocalestring_tag _jspx_th_getlocalestring_5=new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_getlocalestring_5);
      _jspx_th_getlocalestring_5.setJspContext(_jspx_page_context);
      _jspx_th_getlocalestring_5.setParent(_jspx_th_c_set_1);
      _jspx_th_getlocalestring_5.setPage((String)PageContextImpl.proprietaryEvaluate("${page}",java.lang.String.class,(PageContext)getJspContext(),null,false));
      _jspx_th_getlocalestring_5.setObj("sameHeight");
      _jspx_th_getlocalestring_5.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_getlocalestring_5);
      return false;
   }

   static {
      // Capacity 9 matches the nine tag file paths added below, in this order.
      _jspx_dependants=new ArrayList(9);
      _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
      _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
      _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
      _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
      _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
      _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
      _jspx_dependants.add("/WEB-INF/tags/wmsform/viewpropertycheckbox.tag");
      _jspx_dependants.add("/WEB-INF/tags/wmsform/viewpropertyint.tag");
      _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
   }
}
