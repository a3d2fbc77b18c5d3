package com.lanteza.wms.rest.application.smil;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.smil.SMILFileStreamConfig;

import java.lang.reflect.Field;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(value=JsonMethod.NONE)
@XStreamAlias("SMILStream")
@WMSConfig(xmlFilename="")
public class SMILFileStreamAppConfig extends SMILFileStreamConfig
{
    @XStreamOmitField
    protected String appName;

    public SMILFileStreamAppConfig()
    {
    }

    public SMILFileStreamAppConfig(String vhost, String appName, String smilfile, String type, String src, String systemLanguage)
    {
        this.vhost = vhost;
        this.appName = appName;
        this.smilfile = smilfile;
		this.type = type;
		this.src = src;
        this.systemLanguage = systemLanguage;

        addToStringKeyMap(Utils.valueOf("snh{}", 1925), vhost);
        addToStringKeyMap(Severity.toString(3135, "~01\f\") "), appName);
        addToStringKeyMap(Severity.toString(777 / 126, "ujaelb`h"), smilfile);
		addToStringKeyMap(Utils.valueOf("pvf", 433 / 132), src);
		addToStringKeyMap(Utils.valueOf("gmes", 1075), type);
		addToStringKeyMap(Severity.toString(114 - 1, "\"+  0;\u001b97=.=:;"), systemLanguage);

        //fields
		String keyMapKey = Utils.valueOf("5,*53", 1475);
		addFieldForKeyMap(keyMapKey, keyMapKey);

        keyMapKey = Utils.valueOf("vhiTzqx", 567);
        addFieldForKeyMap(keyMapKey, keyMapKey);

        keyMapKey = Severity.toString(353 / 55, "ujaelb`h");
        addFieldForKeyMap(keyMapKey, keyMapKey);

        keyMapKey = Severity.toString(-1-(-52), "`fv");
        addFieldForKeyMap(keyMapKey, keyMapKey);

        keyMapKey = Severity.toString(6 - 28, ">2<(");
        addFieldForKeyMap(keyMapKey, keyMapKey);

        keyMapKey = Severity.toString(17 * 53, "v\u007ft|lgGmcizqvw");
        addFieldForKeyMap(keyMapKey, keyMapKey);

        initUrl();
    }

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();

		addToStringKeyMapFromRequest(Utils.valueOf("nquhh", -32 - 40));
        addToStringKeyMap(Severity.toString(8 - 34, "'78\u0007+&)"), appName);
		addToStringKeyMapFromRequest(Utils.valueOf("4&'\u001687>", 85));
		addToStringKeyMapFromRequest(Utils.valueOf("vkndocgi", 760 / 135));

		setPathMap();
	}
	
    @Override
    protected Field[] getDeclaredFields() {
    	return this.getClass().getSuperclass().getDeclaredFields();
    }

    @Override
    public boolean loadObject()
    {
    	return super.loadObject();
    }
}
