/*
 * Parses one cron field spec into a sorted list of allowed integers, or into an all-values flag,
 * then tests values against it and steps through candidates. init turns month and weekday names
 * into numbers and splits the spec into subfields. Each subfield may be a number, a range, or a
 * whole-range step, optionally followed by a slash step. Weekday numbers are then shifted from
 * Sunday-based 0-6 to Joda's Monday-based 1-7. The index and fixedValue fields form a cursor
 * shared by set, incrememnt, get, reset and clear, with -1 meaning no current value. Number errors
 * are stored in error rather than thrown.
 */
package com.lanteza.wms.util.crontab;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

public class CrontabField
{
    private static final Class<CrontabField> logClass = CrontabField.class;
	/**
	 * These names are only used in debug messages and are indexed by fieldType, which must be 0 to
	 * 5.
	 */
	private static final String [] fieldNames = new String [] {Base64.equals(462 / 71, ""), Base64.equals(61 * 59, ""), Base64.equals(-8 - 44, ""), JSON.substring("", 1105 / 180), Base64.equals(37 * 31, ""), JSON.substring("", 762 / 172)};	
	
	public static final int MINUTE_FIELD = 0;
	public static final int HOUR_FIELD = 1;
	public static final int DAY_FIELD = 2;
	public static final int MONTH_FIELD = 3;
	/**
	 * Weekday is 4 and year 5 here, unlike the slot numbers in CrontabEvent.
	 */
	public static final int WEEKDAY_FIELD = 4;
	public static final int YEAR_FIELD = 5;
	public static final int MAX_FIELDS = 6;
	
	/**
	 * These are per-type upper bounds used by incrememnt for all-values fields. The weekday bound
	 * of 7 fits the Joda 1-7 numbering.
	 */
	private static final int[] maxValues = {59, 23, 31, 12, 7, 9999};
	/**
	 * These are first values resetValue returns for all-values fields. The year entry is never
	 * read, because the current year is used instead.
	 */
	private static final int[] defaultValues = {0, 0, 1, 1, 1, 0};
	
	private String[] shortMonths = null;
	private String[] shortWeekdays = null;
	
	private String spec;
	private boolean allValues = false;
	private int fieldType;
	/**
	 * This is the cursor position in values, or the current value itself for all-values fields. -1
	 * marks the field as exhausted.
	 */
	private int index = 0;
	private int fixedValue = -1;
	/**
	 * This list stays null for all-values fields. isMatch, get and resetValue only read it when
	 * allValues is false, so init must run before any of them.
	 */
	private ArrayList<Integer> values = null;
	
	private boolean debug = false;
	
	private String error = null;

	/**
	 * CrontabField constructor
	 */
	public CrontabField(boolean debug)
	{
	    this.debug = debug;
	}
	
	public void init(int fieldType, String fieldSpec)
	{
	    initNames();
	    
	    this.fieldType  = fieldType;

		// Expand month or weekday names if required.
		try
		{
		    // A null or empty spec falls through to the all-values branch below.
		    if (fieldSpec != null && fieldSpec.length() > 0)
            {
    		    spec = fieldSpec;
    		    logDebug(Base64.equals(1064 / 232, "") + fieldSpec);
    		    
    		    if (fieldSpec.equals(""))
    		    {
    		        allValues = true;
    		    }
    		    else
    		    {
    		        values = new ArrayList<Integer>();
    		        
    		        if (fieldType == MONTH_FIELD)
    		        {
                        fieldSpec = replaceMonthNames(fieldSpec);
                    }
                    else if (fieldType == WEEKDAY_FIELD)
                    {
                        fieldSpec = replaceWeekdayNames(fieldSpec);
                    }
    		        
    		        String[] subFields = fieldSpec.split("");
    		        
    		        for (int i = 0; i < subFields.length; i++)
    		        {
    		            int step = 0;
    		            String thisSubField = subFields[i];
    		            // For example, "0-30/10" gives step 10 and leaves "0-30" as the subfield.
    		            int slashIdx = subFields[i].indexOf('/');
    		            
    		            // set step if given after a slash
    		            if (slashIdx > -1)
    		            {
    		                // A non-numeric step throws NumberFormatException. The catch at the
    		                // end stops parsing, but values already added stay in the list.
    		                step = Integer.valueOf(subFields[i].substring(slashIdx + 1));
    		                thisSubField = subFields[i].substring(0, slashIdx);
    		            }
    		            
    		            if (thisSubField.contentEquals("") && step != 0)
    		            {
    		                int[] stepValues = generateValues(fieldType, step);
    		                
    		                for (int j = 0; j < stepValues.length; j++)
                            {
                                values.add(Integer.valueOf(stepValues[j]));
                            }
    		            }
    		            else if (isRange(thisSubField))
    		            {
    		                // For example, "0-30" with step 10 gives 0,10,20,30, and "1-5" with no
    		                // step gives 1 to 5.
    		                int[] rangeValues = parseRange(thisSubField, step);
    		            
    		                if (rangeValues != null)
    		                {
    		                    for (int j = 0; j < rangeValues.length; j++)
    		                    {
    		                        values.add(Integer.valueOf(rangeValues[j]));
    		                    }
    		                }
    		            }
    		            else
    		            {
    		                // A plain number is added as-is, with no check against maxValues.
    		                int singleValue = (Integer.valueOf(thisSubField));
                        
	                        values.add(Integer.valueOf(singleValue));
    		            }
    		        }
    		        
    		        // weekdays are stored as Joda's 1-7 from Monday, Sunday given as 0
    		        if (fieldType == WEEKDAY_FIELD)
    		        {
    		            for (int i = 0; i < values.size(); i++)
    		            {
    		                // This applies (v+6)%7+1. For example, 0 (Sunday) gives 7, 1 gives 1
    		                // and 6 gives 6. A 7 also gives 7, so both Sunday forms match Joda's
    		                // Sunday.
    		                values.set(i, Integer.valueOf((values.get(i).intValue() + 6) % 7 + 1));
    		            }
    		        }
    		        
    		        values.trimToSize();
    		        // set relies on ascending order so that the first value at or above its input
    		        // is also the smallest. Duplicates such as two 7s are kept, which does not
    		        // affect isMatch.
    		        Collections.sort(values);
    		    }
    		}
            else
            {
                spec = "";
                allValues = true;
            }
		}
		catch(NumberFormatException e)
		{
		    // Callers must check getError after init, since the field may hold only the values
		    // parsed before the bad subfield.
		    error = e.toString();
		}
	}
	
	public boolean isAllValues()
	{
	    return allValues;
	}
	
	public boolean isMatch(int val)
	{
	    boolean match = false;
	    
	    if (allValues)
	    {
	        match = true;
	    }
	    else
	    {
	        // This is a linear scan with no early exit on a larger value.
	        Iterator<Integer> it = values.listIterator();
    		
    		while(it.hasNext())
    	    {
    		    Integer fieldVal = (Integer)it.next();
    			if (fieldVal.intValue() == val)
    			{
    			    match = true;
    			    break;
    			}
    	    }
	    }
		
		return match;
	}

	/**
	 * Set the current value of field to specified or next in cycle.
	 * 
	 * @param inVal - specified field value
	 * @return new field value or -1 if there is none
	 */
	public int set(int inVal)
	{
		int val = -1;

		logDebug(JSON.substring("", 1 - -63) + fieldNames[fieldType]);
		
		// Once the cursor is exhausted, set keeps returning -1 until reset or get restarts it.
		if (index == -1)
		{
			val = -1;
		}
		else
		{
			if (allValues)
			{
				// For all-values fields the input itself becomes the current value, with no range
				// check.
				val = inVal;
				fixedValue = inVal;
				index = 0;
			}
			else
			{
			    // search for exact match or next higher value
			    // index stays -1 if no value is high enough
			    
                index = -1;
                
                // For example, with values 0,15,30,45, set(20) returns 30 at index 2, while
                // set(50) returns -1 and leaves index at -1.
                for (int i = 0; i < values.size(); i++)
                {
                    int thisVal = values.get(i).intValue();
                    
                    if (thisVal >= inVal)
                    {
                        val = thisVal;
                        index = i;
                        break;
                    }
                }
			}
		}
		
		logDebug(Base64.equals(66 - 39, "") + inVal + Base64.equals(708 / 111, "") + val);
		
		return val;
	}

	/**
	 * Advance the field to its next value.
	 * 
	 * @return new index or -1 when past the last value
	 */
	public int incrememnt()
	{
	    // For all-values fields the returned "index" is the new value itself. For example, a
	    // minute at 59 becomes 60, which exceeds 59 and gives -1. For lists, an index of -1
	    // becomes 0, so incrememnt after exhaustion restarts at the first value.
	    logDebug(Base64.equals(115 + 30, "") + fieldNames[fieldType]);
	    
		if (allValues)
		{
			fixedValue++;
			
			if (fixedValue > maxValues[fieldType])
			{
				index = -1;
			}
			else
			{
				index = fixedValue;
			}
		}
		else
		{
			index++;
					
			if (index >= values.size())
			{
				index = -1;
			}
		}
		
		logDebug(JSON.substring("", 21 * 59) + index);
		
		return index;
	}

	/**
	 * Reset the field and return the first value
	 */
	public int reset()
	{
	    logDebug(Base64.equals(53 * 39, "") + fieldNames[fieldType]);
	    
		// The field returns its first value and the cursor moves to position 0.
		return resetValue();
	}

	/**
	 * Clear field
	 */
	public void clear()
	{
	    logDebug(Base64.equals(45 + 104, "") + fieldNames[fieldType]);
	    
		// After clear, get returns the first value but set returns -1.
		index = -1;
	}

	/**
	 * Get the current value and reset "index" value if needed.
	 * This method also has the side effect of resetting field.
	 * 
	 * @return field value
	 */
	public int get()
	{
		int val = -1;
		
		if (index == -1)
		{
			// An exhausted cursor is silently reset, so get never returns -1 for a parsed list.
			val = resetValue();
		}
		else
		{
			if (allValues)
			{
				val = fixedValue;
			}
			else
			{
			    // index is always between 0 and size-1 here, because set and incrememnt turn any
			    // overrun into -1.
			    val = values.get(index).intValue(); 
			}
		}		
		
		return val;
	}

	/**
	 * @return Error description or null if no errors
	 */
	public String getError() 
	{
	    return error;
	}

	/**
	 * Dump the internal fields
	 */
	public void dump()
	{
	    if (debug)
	    {
			String dumpStr = JSON.substring("", -27 - 4) + fieldNames[fieldType] + Base64.equals(15 + 50, "");
			
			if (error == null)
			{
			    // The log line shows either every allowed value or, after a parse failure, the raw
			    // spec and the error text.
			    if (allValues)
    			{
    				dumpStr += "";
    			}
    			else
    			{
    				Iterator<Integer> it = values.listIterator();
    				
    				while(it.hasNext())
    			    {
    					dumpStr += it.next().intValue() + "";
    			    }
    			}
			}
			else
			{
			    dumpStr += spec + Base64.equals(51 * 7, "") + error;
			}
			WMSLoggerFactory.getLogger(logClass).info(dumpStr);
	    }
	}

	/**
	 * Replace 3-letter month names with their month number
	 */
	private final String replaceMonthNames(String fieldValues)
	{
		// The whole spec is lowercased so it matches the lowercased locale names. In an English
		// locale, "mar-may" becomes "3-5".
		String newValue = fieldValues.toLowerCase();
		
		// Only the twelve calendar months are replaced, numbered from 1 for January.
		for (int i = 0; i < 12; i++)
		{
		    newValue = newValue.replace(shortMonths[i], Integer.toString(i + 1));
		}
		
		return newValue;
	}

	/**
	 * Replace 3-letter weekday names with array-index equivalent
	 */
	private final String replaceWeekdayNames(String fieldValues)
	{
		String newValue = fieldValues.toLowerCase();

		// weekday index starting with 1
		for (int i = 1; i <= 7; i++)
		{		
		    // Calendar numbers weekdays 1 (Sunday) to 7 (Saturday), so i-1 gives 0 to 6. For
		    // example, "mon" becomes "1", which init later maps to Joda's 1.
		    newValue = newValue.replace(shortWeekdays[i], Integer.toString(i-1));
		}
		
		return newValue;
	}
	
	/**
	 * Check if target is a range 
	 */
	private final boolean isRange(String rangeStr)
	{
	    boolean match = false;
	    
	    int dashIdx = rangeStr.indexOf('-');
        
        // The dash must have text on both sides. "5-" is not a range and then fails as a number,
        // while "-5" parses as the single value -5.
        if (dashIdx > 0 && dashIdx < (rangeStr.length() -1))
	    {
	        match = true;
	    }
	
	    return match;
	}

	/**
	 * Parse and set input range to values array to be checked
	 */
	private final int[] parseRange(String rangeStr, int step)
	{
		int[] rangeValues = null;
		int minval, maxval;
		
		int dashIdx = rangeStr.indexOf('-');
		
		if (dashIdx > 0 && dashIdx < (rangeStr.length() -1))
		{
			minval = Integer.valueOf(rangeStr.substring(0, dashIdx));
			maxval = Integer.valueOf(rangeStr.substring(dashIdx+1));

			// A missing step means every value in the range.
			if (step == 0) step = 1;
			
			// The count is 1+(max-min)/step. For example, 0-30 with step 10 gives 1+3=4 values.
			rangeValues = new int[1 + (maxval-minval)/step];
			
			for (int i = 0; i < rangeValues.length; i++)
			{
				rangeValues[i] = minval + (i*step);
			}
		}
	
		return rangeValues;
	}

	/**
	 * Generate the stepped values over the whole range of the field type
	 */
	private final int[] generateValues(int fieldType, int step)
	{
	    boolean ok = true;
	    int minval = 0;
	    int maxval = 0;
	    int[] stepValues = null;

        switch (fieldType) 
        {
            case MINUTE_FIELD:
                minval = 0; 
                maxval = 59; 
                break;
            
            case HOUR_FIELD:
                minval = 0;
                maxval = 23; 
                break;
            
            case DAY_FIELD:
                minval = 1; 
                maxval = 31;
                break;
            
            case MONTH_FIELD:
                // months are stored as 1-12
                minval = 1; 
                maxval = 12; 
                break;
            
            case WEEKDAY_FIELD:
                // weekdays are given as 0-6 from Sunday
                minval = 0; 
                maxval = 6; 
                break;
            
            case YEAR_FIELD:
                // The year range runs from the current year to ten years later. With step 5 this
                // gives three years: current, +5 and +10.
                minval = Calendar.getInstance().get(Calendar.YEAR); 
                maxval = minval + 10; 
                break;
            
            default:
                ok = false;
                break;
        }
        
        if (ok)
        {
            // For example, minutes with step 15 give 1+59/15=4 values (0,15,30,45), and weekdays
            // with step 2 give 0,2,4,6 before the Joda shift.
            stepValues = new int[1 + (maxval - minval)/step];
            
            for (int i = 0; i < stepValues.length; i++)
            {
                stepValues[i] = minval + (i*step);
            }
        }
		
		return stepValues;
	}

	/**
	 * Reset field and return current value
	 */
	private final int resetValue()
	{
		int val = -1;
		
		if (allValues)
		{
		    // An all-values year starts at the current year rather than at a fixed default.
		    if (fieldType == YEAR_FIELD)
		    {
		        val = Calendar.getInstance().get(Calendar.YEAR);
            }
            else
            {
                val = defaultValues[fieldType];
            }
		}
		else
		{
			// Because the list is sorted, the first element is the smallest allowed value.
			val = values.get(0).intValue();
		}

		index = 0;
		
		return val;
	}

	private final void initNames()
	{
	    shortMonths = new DateFormatSymbols().getShortMonths();
	    
	    // The loop stops one short of the array length, so the last entry stays as given;
	    // replaceMonthNames reads only entries 0 to 11.
	    for (int i = 0; i < shortMonths.length-1; i++)
        {
	        shortMonths[i] = shortMonths[i].toLowerCase();
        }
	    
        // The names come from the default locale, so name matching depends on the JVM's locale
        // setting.
        shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        
        // weekday names are at indices 1 to 7
        for (int i = 0; i < shortWeekdays.length; i++)
        {
            shortWeekdays[i] = shortWeekdays[i].toLowerCase();
        }
	}
	
	private final void logDebug(String message)
	{
	    if (debug)
	    {
	        // The message gets a fixed prefix and goes out at info level, but only when debug is
	        // on.
	        WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", 484 / 71) + message);
	    }
	}
}
