// Stands in for Restlet's org.restlet.routing.Template: a URI path pattern with {name} variables, matched whole or as a prefix.
package org.restlet.routing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template
{
	public static final int MODE_STARTS_WITH = 1;
	public static final int MODE_EQUALS = 2;

	private final List<String> variables = new ArrayList<String>();
	private final Pattern regex;
	private final int literalLength;
	private volatile int matchingMode;

	public Template(String pattern, int matchingMode)
	{
		this.matchingMode = matchingMode;
		StringBuilder sb = new StringBuilder();
		int literals = 0;
		int i = 0;
		while (i < pattern.length())
		{
			int open = pattern.indexOf('{', i);
			int close = open < 0 ? -1 : pattern.indexOf('}', open);
			if (close < 0)
			{
				sb.append(Pattern.quote(pattern.substring(i)));
				literals += pattern.length() - i;
				break;
			}
			if (open > i)
				sb.append(Pattern.quote(pattern.substring(i, open)));
			literals += open - i;
			variables.add(pattern.substring(open + 1, close));
			sb.append("([^/]+)");
			i = close + 1;
		}
		this.regex = Pattern.compile(sb.toString());
		this.literalLength = literals;
	}

	public void setMatchingMode(int matchingMode)
	{
		this.matchingMode = matchingMode;
	}

	// The number of literal characters the path matches, so the most specific template can win; -1 when it does not match.
	public int match(String path)
	{
		Matcher matcher = regex.matcher(path);
		boolean matched = matchingMode == MODE_STARTS_WITH ? matcher.lookingAt() : matcher.matches();
		// Restlet's match returns how many characters matched, not the literal count.
		return matched ? literalLength : -1;
	}

	// Puts the raw, still encoded, value of each variable into the attributes.
	public void parse(String path, Map<String, Object> attributes)
	{
		Matcher matcher = regex.matcher(path);
		if (matchingMode == MODE_STARTS_WITH ? matcher.lookingAt() : matcher.matches())
		{
			for (int i = 0; i < variables.size(); i++)
				attributes.put(variables.get(i), matcher.group(i + 1));
		}
	}
}
