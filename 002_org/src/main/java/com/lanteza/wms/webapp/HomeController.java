package com.lanteza.wms.webapp;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.RESTInfoConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.restlet.resource.ResourceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.HandlerMapping;

@Controller
public class HomeController extends ControllerBase
{
    /**
     * Injected by Spring; showStaticFile loads the legal resources through it.
     */
    @Autowired
    ServletContext servletContext;
    
    private ObjectMapper om = new ObjectMapper();
    private ObjectWriter writer = om.writer();

	/**
	 * ConfigBase.alreadyInit is static, so building this controller resets the flag for every user
	 * of ConfigBase.
	 */
	public HomeController()
	{
		ConfigBase.alreadyInit = false;
	}
	
	/**
	 * The checks run in a fixed order. An API version other than 1 shows the wrong-version view
	 * with the version in the model, so version 2 gives apiVersion=2. Next, central configuration
	 * shows its own error page. Only after both does the license decide between Home and the
	 * invalid-license forward. Any ResourceException still returns Home.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/Home.htm")
	public String initializeForm(ModelMap model) 
	{
		try
		{
			RESTInfoConfig rInfo = new RESTInfoConfig();
			rInfo = RESTInfoConfig.getObjectFromREST(getClientSecurity());

			if (rInfo.getApiVersion()!=1)
			{
				model.put("apiVersion", rInfo.getApiVersion());
				return "error/wrongAPIVersion";
			}
			
			if (rInfo.isCentralConfig())
				return "error/centralConfig";
			
			if (rInfo.isLicenseValid())
				return "Home";
			return "forward:server/serversetup/invalidLicense.htm";
		}
		catch (ResourceException re)
		{
			// A 401 from the REST server means the stored credentials were rejected, so the
			// current Authentication is marked not authenticated.
			if (re.getStatus()!=null && re.getStatus().getCode()==401)
			{
				SecurityContextHolder.getContext().getAuthentication().setAuthenticated(false);
			}
			return "Home";
		}
	}
	
	/**
	 * The sign-in page; after a refused sign-in it shows why.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/ftu/signin.htm")
	public String signIn(@RequestParam(required = false) String error, ModelMap model)
	{
		if (error != null)
			model.put("error", error);
		return "ftu/signin";
	}

	@RequestMapping(method = RequestMethod.GET, value = "/nojavascript.htm")
	public String noJavascript(ModelMap model)
	{
		return "error/nojavascript";
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/upgradeBrowser.htm")
	public String oldBrowserVersion(ModelMap model)
	{
		return "error/upgradeBrowser";
	}

	/**
	 * Any exception while loading the model replaces the "home/main" view with the view chosen by
	 * GetErrorMsg.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/home/main.htm")
	public String initializeMainForm(
			ModelMap model) {
		String retVal = "home/main";
		
		HomeModel homeData= new HomeModel();
		try
		{
			homeData.loadUIData();
			homeData.hasWarnings();
			model.put("formData", homeData);
			model.put("mode", "view");
		}
		
		catch (Exception ex)
		{
			retVal=GetErrorMsg(ex, model);
		}
		return retVal;
	}

    /**
     * The resource path comes from the request attribute Spring sets for the path matched under
     * the handler mapping. If it is absent, a FileNotFoundException naming the request URI goes to
     * GetErrorMsg. Any exception while reading is handled the same way.
     */
    @RequestMapping(method = RequestMethod.GET, value="/legal/**")
    public String showStaticFile(HttpServletRequest request, ModelMap model)
    {
    	String retval = "home/static";
    	
    	try
    	{
    		if (request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE)!=null)
	    	{
	    		InputStream is = servletContext.getResourceAsStream(request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE).toString());
	    		
	    		StringBuffer sb = new StringBuffer();
	    		
        	    // The first two bytes are read to detect a byte-order mark before the charset is
        	    // chosen.
        	    byte[] bom = new byte[2];
        	    is.read(bom);

        	    String charset = "US-ASCII";
        	    // A file starting with FF FE is UTF-16 little-endian. The stream is opened again
        	    // so the UTF-16 decoder reads the mark itself and picks the byte order from it.
        	    if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE))
        	    {
        	        charset = "UTF-16";
        	        is=servletContext.getResourceAsStream(request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE).toString());
        	    }
        	    else
        	    {
        	    	// Without a mark, the two bytes are already consumed from the stream, so they
        	    	// are kept as text before the rest is decoded as US-ASCII.
        	    	sb.append(new String(bom));
        	    }
        	    
        	    InputStreamReader reader = new InputStreamReader(new BufferedInputStream(is), charset);
        	    BufferedReader br = new BufferedReader(reader);
        	    String line = "";
        	    // readLine drops line terminators, so each line gets an explicit <br/> to keep the
        	    // line breaks in the page.
        	    while ((line=br.readLine())!=null)
        	    {
        	    	sb.append(line.replaceAll("\n", "<br/>"));
        	    	sb.append("<br/>");
        	    }

        	    model.put("text", sb.toString());
	    	}
	    	else
	    	{
	    		retval=GetErrorMsg(new FileNotFoundException("Unable to locate: "+request.getRequestURI()), model);
	    	}
    	}
    	catch (Exception e)
    	{
    		retval=GetErrorMsg(e, model);
    	}
    	
    	return retval;
    }
}
