package org.apache.jsp.tag.web.wmstable;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.webapp.ModelBaseAdv;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.apache.jsp.tag.web.wmsdialog.addadvanced_tag;

/**
 * Tag handler for the custom properties of the page's formDataAdv (its customList). When the
 * custom section is being edited the table is built by script from tblDataProperties, whose rows
 * the add-property dialog extends and the trash icon removes; each row is posted as customList[i].
 */
public final class editcustom_tag extends TagFileSupport {

  private static java.util.List<String> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList<String>(1);
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/addadvanced.tag");
  }

  private String appType;

  public String getAppType() {
    return this.appType;
  }

  public void setAppType(String appType) {
    this.appType = appType;
    jspContext.setAttribute("appType", appType);
  }

  private String appSection;

  public String getAppSection() {
    return this.appSection;
  }

  public void setAppSection(String appSection) {
    this.appSection = appSection;
    jspContext.setAttribute("appSection", appSection);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    String editUrl = TagFileHelper.getEditAdvancedUrl(jspContext, getAppType(), getAppSection());
    Object model = jspContext.getAttribute("formDataAdv", PageContext.REQUEST_SCOPE);
    if (!(model instanceof ModelBaseAdv))
      return;
    ModelBaseAdv adv = (ModelBaseAdv) model;
    boolean edit = ModelBaseAdv.CUSTOM_SECTION.equals(adv.getAdvSection());
    out.write("<div class=\"row advanced-table-title\"><div class=\"col-md-10\"><h4 id=\"customTableAnchor\">" + TagFileHelper.getLocaleString(jspContext, getPage(), "customList", "Custom Properties") + "</h4>");
    if (edit)
      TagFileHelper.writeButton(out, "btn btn-default", "fa fa-plus", TagFileHelper.getLocaleString(jspContext, getPage(), "customList.add", "Add Custom Property"), "javascript:addAdvancedShow()");
    else
      TagFileHelper.writeButton(out, "btn btn-default", "fa fa-pencil", TagFileHelper.getLocaleString(jspContext, "common", "edit", "Edit"), "javascript:loadAjaxMainContent('" + editUrl + "&advSection=" + ModelBaseAdv.CUSTOM_SECTION + "')");
    out.write("</div></div>\n<table class=\"table table-striped\" id=\"propertiesTable\"></table>\n");
    out.write("<script>\nvar tblDataProperties = new Array();\nvar tblIdxProperties = 0;\n");
    for (AdvancedSetting setting : adv.getCustomList())
      out.write("tblDataProperties.push({orgIdx: tblIdxProperties++, added: false, removed: false, enabled: true, documented: false, name: \"" + TagFileHelper.escapeJs(setting.name) + "\", type: \"" + TagFileHelper.escapeJs(setting.type) + "\", value: \"" + TagFileHelper.escapeJs(setting.value) + "\", section: \"" + TagFileHelper.escapeJs(setting.section) + "\", sectionName: \"" + TagFileHelper.escapeJs(setting.sectionName) + "\"});\n");
    out.write("var editProperties = " + edit + ";\n");
    out.write("function escapePropertyHtml(str) {\n\treturn String(str).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');\n}\n\n");
    out.write("function removeProperty(idx) {\n\ttblDataProperties.splice(idx, 1);\n\tupdateTableProperties();\n}\n\n");
    out.write("function updateTableProperties() {\n\tvar rows = '<tr><th>" + TagFileHelper.escapeJs(TagFileHelper.getLocaleString(jspContext, getPage(), "customList.path", "Path")) + "</th><th>" + TagFileHelper.escapeJs(TagFileHelper.getLocaleString(jspContext, getPage(), "customList.name", "Name")) + "</th><th>" + TagFileHelper.escapeJs(TagFileHelper.getLocaleString(jspContext, getPage(), "customList.type", "Type")) + "</th><th>" + TagFileHelper.escapeJs(TagFileHelper.getLocaleString(jspContext, getPage(), "customList.value", "Value")) + "</th><th></th></tr>';\n");
    out.write("\tfor (var i = 0; i < tblDataProperties.length; i++) {\n\t\tvar p = tblDataProperties[i];\n\t\tvar name = 'customList[' + i + ']';\n\t\trows += '<tr><td class=\"breakall\">' + escapePropertyHtml(p.section) + '</td><td class=\"breakall\">' + escapePropertyHtml(p.name) + '</td><td>' + escapePropertyHtml(p.type) + '</td><td class=\"breakall\">' + escapePropertyHtml(p.value);\n");
    out.write("\t\tif (editProperties) {\n\t\t\tvar fields = ['name', 'type', 'value', 'section', 'sectionName'];\n\t\t\tfor (var f = 0; f < fields.length; f++)\n\t\t\t\trows += '<input type=\"hidden\" name=\"' + name + '.' + fields[f] + '\" value=\"' + escapePropertyHtml(p[fields[f]]) + '\">';\n\t\t\trows += '</td><td><a href=\"javascript:removeProperty(' + i + ')\"><i class=\"fa fa-trash-o fa-2x icon-standalone-link\"></i></a></td></tr>';\n\t\t}\n\t\telse\n\t\t\trows += '</td><td></td></tr>';\n\t}\n\t$('#propertiesTable').html(rows);\n}\n\nupdateTableProperties();\n</script>\n");
    if (edit) {
      addadvanced_tag add = new addadvanced_tag();
      add.setJspContext(jspContext);
      add.setParent(new TagAdapter(this));
      add.setPage(getPage());
      add.doTag();
    }
  }
}
