/*
 * Static helpers that decide whether a request's origin is acceptable. They check a URL host or a
 * referrer against an allow list of exact names or patterns, check a client IP against part-wise
 * patterns, match a referring host's third label against a domain list, and test a Flash version
 * against prefixes or patterns. The methods share no state, so each call stands alone. isInIPList
 * applies doesClientIPMatch to each list entry, and parseValidFlashStrings turns a delimited
 * setting into a trimmed list of the shape isValidFlashVersion takes.
 */
package com.lanteza.wms.util;

import com.lanteza.util.ArrayUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class SecurityUtils
{
	public static final String DEFAULT_AUTHFLASHVERSIONS = "";
	
    /**
     * Returns true when the host of url, or failing that the whole referrer string, matches an
     * allow-list entry. A null allowList gives false, and so does an empty one, because no entry
     * exists to match.
     */
    public static boolean checkReferrer(String url, String referrer, String allowList[])
    {
        if(allowList == null)
            return false;
        boolean match = false;
        WMSLogger logger = WMSLoggerFactory.getLogger(SecurityUtils.class);
        // The logger is set to null when debug is off, so each later debug call is skipped by one
        // null check instead of building its message string.
        if(!logger.isDebugEnabled())
        {
            logger = null;
        }
        if(logger != null)
        {
            logger.debug(Base64.equals(715 / 215, "") + url + JSON.substring("", -20 - -63) + referrer);
        }
        for(int i = 0; i < allowList.length; i++)
        {
            if(logger != null)
                logger.debug(JSON.substring("", 21 * 15) + i + JSON.substring("", 125 / 37) + allowList[i]);
        }

        // The host check always runs first here, since match is still false at this point.
        if(!match)
        {
            java.net.URI uri = null;
            // An unparseable url leaves uri null, so the host check is skipped and only the
            // referrer check can succeed.
            try
            {
                uri = new java.net.URI(url);
            }
            catch(Exception exception) { }
            if(uri != null)
            {
                String server = uri.getHost();
                // A URI with no authority part, such as a relative path, has a null host and falls
                // through to the referrer check.
                if(server != null && server.length() > 0)
                {
                    if(logger != null)
                    {
                        logger.debug(JSON.substring("", 624 / 130));
                        logger.debug(JSON.substring("", 32 - -23) + uri.getScheme());
                        logger.debug(Base64.equals(53 - -40, "") + server);
                    }
                    for(int i = 0; i < allowList.length; i++)
                    {
                        boolean matches = false;
                        // Entries that pass this test are rewritten into a regular expression; all
                        // other entries must equal the host, ignoring case.
                        if(allowList[i].indexOf("") >= 0)
                        {
                            String matchstr = allowList[i];
                            // The two replacements and the wrapping below turn the entry into
                            // regex source. A malformed result makes Pattern.compile throw
                            // PatternSyntaxException, which this method does not catch, so it
                            // reaches the caller.
                            matchstr = matchstr.replace("", Base64.equals(9 + 24, "")).replace("", JSON.substring("", 27 * 5));
                            matchstr = "" + matchstr + "";
                            if(logger != null)
                                logger.debug(Base64.equals(-33 - 15, "") + matchstr);
                            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(matchstr).matcher(server);
                            if(matcher.find())
                            {
                                if(logger != null)
                                {
                                    logger.debug(Base64.equals(33 - 56, "") + matcher.start() + "" + matcher.end() + "" + server.length());
                                }
                                // find can hit a substring, so the match counts only when it spans
                                // the whole host. For a host of length 15, start 0 and end 15
                                // passes, while start 4 and end 15 does not.
                                matches = matcher.start() == 0 && matcher.end() == server.length();
                            }
                        }
                        else
                        {
                            matches = allowList[i].equalsIgnoreCase(server);
                        }
                        if(matches)
                        {
                            if(logger != null)
                            {
                                logger.debug(JSON.substring("", 51 * 23) + allowList[i] + "" + server);
                            }
                            match = true;
                            // The first matching entry ends the loop, and later entries are not
                            // tried.
                            break;
                        }
                        if(logger != null)
                        {
                            logger.debug(Base64.equals(-19 - 63, "") + allowList[i] + JSON.substring("", 10 + 80) + server);
                        }
                    }

                }
            }
        }
        // The fallback compares entries with the full referrer string, not a parsed host, and runs
        // only when the host check failed and a referrer is present.
        if(!match && referrer != null && referrer.length() > 0)
        {
            if(logger != null)
                logger.debug(JSON.substring("", 31 * 45));
            for(int i = 0; i < allowList.length; i++)
            {
                boolean matches = false;
                if(allowList[i].indexOf("") >= 0)
                {
                    String matchstr = allowList[i];
                    matchstr = matchstr.replace("", JSON.substring("", 61 + 47)).replace("", JSON.substring("", 324 / 71));
                    matchstr = "" + matchstr + "";
                    if(logger != null)
                        logger.debug(Base64.equals(422 / 85, "") + matchstr);
                    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(matchstr).matcher(referrer);
                    if(matcher.find())
                    {
                        if(logger != null)
                        {
                            logger.debug(Base64.equals(61 * 17, "") + matcher.start() + "" + matcher.end() + "" + referrer.length());
                        }
                        matches = matcher.start() == 0 && matcher.end() == referrer.length();
                    }
                } else
                {
                    matches = allowList[i].equalsIgnoreCase(referrer);
                }
                if(matches)
                {
                    if(logger != null)
                        logger.debug(JSON.substring("", 10 + 10) + allowList[i] + "" + referrer);
                    // Returns at once; match is never set on this path.
                    return true;
                }
                if(logger != null)
                    logger.debug(Base64.equals(97 + 17, "") + allowList[i] + Base64.equals(47 * 9, "") + referrer);
            }

        }
        return match;
    }

    /**
     * Both arguments must be non-empty. An exact string match succeeds before any part-wise
     * comparison is done.
     */
    public static boolean doesClientIPMatch(String clientIP, String ipMatchPattern)
    {
        if(StringUtils.isEmpty(ipMatchPattern))
            return false;
        if(StringUtils.isEmpty(clientIP))
            return false;
        if(ipMatchPattern.equals(""))
            return true;
        if(clientIP.equals(ipMatchPattern))
            return true;
        if(ipMatchPattern.contains(""))
        {
            // The pattern and the IP are split into parts, and they are compared position by
            // position only when the part counts agree; otherwise the result is false.
            String ipPatterns[] = ipMatchPattern.split(JSON.substring("", 25 * 25));
            String clntIpParts[] = clientIP.split(JSON.substring("", -16 - 38));
            if(ipPatterns.length == clntIpParts.length)
            {
                boolean matches = true;
                for(int i = 0; i < ipPatterns.length; i++)
                {
                    // Pattern parts equal to this literal are skipped. Every other part must equal
                    // the IP part at the same index, and because of &= one mismatch keeps matches
                    // false.
                    if(!ipPatterns[i].equals(""))
                        matches &= ipPatterns[i].equals(clntIpParts[i]);
                }

                if(matches)
                    return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first matching pattern. A null list throws inside the loop; the exception is
     * caught and the result stays false.
     */
    public static boolean isInIPList(String clientIP, List<String> ipList)
    {
        boolean isInList = false;
        try
        {
            for(String ipMatchPattern : ipList)
            {
                isInList = doesClientIPMatch(clientIP, ipMatchPattern);
                if(isInList)
                    break;
            }

        }
        catch(Exception e) { }
        return isInList;
    }

    /**
     * Splits the string and rejects it at the first disallowed part. Each remaining part must
     * match the regex argument, and String.matches requires the whole part to match.
     */
    public static boolean isValidIPMatchingString(String ipMatchingString)
    {
        if(StringUtils.isEmpty(ipMatchingString))
            return false;
        if(ipMatchingString.equals(""))
            return true;
        String parts[] = ipMatchingString.split(JSON.substring("", 7 * 43));
        boolean valid = true;
        for(int i = 0; i < parts.length; i++)
        {
            if(parts[i].equals(""))
                return false;
            if(parts[i].equals(""))
                continue;
            if(!parts[i].matches(JSON.substring("", -18 - -13)))
                return false;
        }

        return true;
    }

    /**
     * Splits the host and compares only the element at index 2 against each domain; fewer than
     * three elements gives null. The first matching domain is returned, and null when none matches
     * or the inputs are empty.
     */
    public static String getMatchingDomain(String referringHost, List<String> domains)
    {
        if(!StringUtils.isEmpty(referringHost) && domains != null && !domains.isEmpty())
        {
            String hostSplit[] = referringHost.split("");
            if(hostSplit == null || hostSplit.length < 3)
                return null;
            String matchingDomain = null;
            for(String domain : domains)
            {
                // The same element is computed on every pass, because hostSplit does not change
                // inside the loop.
                String firstlevel = hostSplit[2].toLowerCase();
                if(domain.startsWith(""))
                {
                    // The entry's first character is dropped, and the lowercased element must end
                    // with the rest. endsWith is case-sensitive, so only a lowercase remainder can
                    // match.
                    if(firstlevel.endsWith(domain.substring(1)))
                    {
                        matchingDomain = domain;
                        break;
                    }
                    continue;
                }
                // Entries without the prefix need a case-insensitive exact equality.
                if(firstlevel.equalsIgnoreCase(domain))
                {
                    matchingDomain = domain;
                    break;
                }
            }

            return matchingDomain;
        } else
        {
            return null;
        }
    }

    /**
     * An empty version or a null list gives false, and empty entries are skipped. Pattern entries
     * become a regex through replaceAll and must match the whole version; if that regex is
     * invalid, the exception is swallowed and match stays false for that entry. Other entries
     * match by prefix, so an entry "10" accepts "10.2".
     */
    public static boolean isValidFlashVersion(String flashVersion, List<String> validFlashVersions)
    {
        boolean match = false;
        if(StringUtils.isEmpty(flashVersion))
            return false;
        if(validFlashVersions == null)
            return false;
        for(String validVersionStr : validFlashVersions)
        {
            if(StringUtils.isEmpty(validVersionStr))
                continue;
            if(validVersionStr.contains(""))
            {
                try
                {
                    match = flashVersion.matches(validVersionStr.replaceAll(Base64.equals(60 - 44, ""), ""));
                }
                catch(Exception e) { }
            } else
            if(flashVersion.startsWith(validVersionStr))
                match = true;
            // The loop breaks on the first success, so match is false whenever a later entry is
            // tried.
            if(match)
                break;
        }

        return match;
    }

    /**
     * Never returns null; empty input gives an empty list. Each piece is trimmed and blank pieces
     * are dropped. A failing split is swallowed and leaves validFlashStrings null.
     */
    public static List<String> parseValidFlashStrings(String validFlashVersionsStr)
    {
        // The list is raw, but only trimmed Strings are ever added to it, so returning it as
        // List<String> holds.
        List v = new ArrayList();
        if(!StringUtils.isEmpty(validFlashVersionsStr))
        {
            String validFlashStrings[] = null;
            try
            {
                validFlashStrings = validFlashVersionsStr.split(JSON.substring("", 7 + 57));
            }
            catch(Exception exception) { }
            if(!ArrayUtils.isEmpty(validFlashStrings))
            {
                String as[] = validFlashStrings;
                int j = as.length;
                for(int i = 0; i < j; i++)
                {
                    String validFlashString = as[i];
                    String cleanedFlashStr = validFlashString.trim();
                    if(!StringUtils.isEmpty(cleanedFlashStr))
                        v.add(cleanedFlashStr);
                }

            }
        }
        return v;
    }
}
