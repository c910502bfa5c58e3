/*
 * Holds one schedule entry, built either from AgendaData or from a stored pschedule user-profile
 * row. A row's value is a JSON array holding one object: JsonString writes that format and the
 * second constructor reads it back. If the value does not parse, the constructor falls back to
 * using the raw value as the title. CreateIdStr joins date, start and stop into the entry's id.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DateTimeItem
{
		private String idStr;
		private String date;
		private String start;
		private String stop;
		private String title;
		private String location;
		private String notes;
		private String subname;
		private String image;
		private String color;
		/**
		 * Stays "false" unless a pschedule row sets it; rows whose value is not JSON get "true".
		 */
		private String personal = "false";
		
		/**
		 * -1 marks a time not yet converted. GetStartInt and GetStopInt compute it on first use
		 * and keep the result.
		 */
		private int startInt = -1;
		private int stopInt = -1;
		
		public String GetId(){return(idStr);}
		public String GetTitle(){return(title);}
		public String GetStart(){return(start);}	
		
		public int GetStartInt()
		{
			if (startInt == -1)
				startInt = EPUtility.TimeSinceMidnight(start);
			return(startInt);
		}

		public String GetStop(){return(stop);}
		
		public int GetStopInt()
		{
			if (stopInt == -1)
				stopInt = EPUtility.TimeSinceMidnight(stop);
			return(stopInt);
		}
		
		public String GetDate(){return(date);}
		public String GetLocation(){return(location);}
		public String GetNotes(){return(notes);}
		public String GetSubName(){return(subname);}
		public String GetPersonal(){return(personal);}
		public String GetColor(){return(color);}
		
		/**
		 * Agenda entries use the category as location and leave notes and subname empty. Color and
		 * image stay null.
		 */
		public DateTimeItem(AgendaData agendaData)
		{
			date 		= agendaData.GetDate();
			start 		= agendaData.GetStart();
			stop 		= agendaData.GetStop();
			title 		= agendaData.GetTitle();
			idStr 		= agendaData.GetId();
			location 	= agendaData.GetCategory();
			notes 		= "";
			subname 	= "";
		}
		
		public DateTimeItem(Context context, UserProfileItem item)
		{
			// Only pschedule rows are read, so for any other table every string field except
			// personal stays null.
			if (item.GetTable().equals("pschedule"))
			{
				// The row's type, tid and idx carry the date, start and stop.
				date  = item.GetType();
				start = item.GetTid();
				stop  = item.GetIdx();
				JSONObject jsonValue = null;
	
				boolean valid = false;
			    try 
			    {
					// A value that is not a JSON array, is empty, or has no object first leaves
					// valid false and takes the fallback.
					JSONArray jsonArray = new JSONArray(item.GetVal());
					jsonValue = jsonArray.getJSONObject(0);
				    valid = true;
			    } 
			    catch (JSONException e) 
			    {
			    }
			
			    if (valid)
			    {
					title	 	=	GetStringFromJson(jsonValue,"title");
					location 	= 	GetStringFromJson(jsonValue,"location");
					notes 		= 	GetStringFromJson(jsonValue,"notes");
					subname 	= 	GetStringFromJson(jsonValue,"subname");
					color		=	GetStringFromJson(jsonValue,"color");
					image 		=	GetStringFromJson(jsonValue,"image");
					personal 	=	GetStringFromJson(jsonValue,"personal");
			    }
			    else
			    {
			    	// The raw value becomes the title, and "#" is put before the banner color
			    	// define.
			    	title = item.GetVal();
					location 	= "";
					notes 		= "";
					subname 	= "";
					String col 	= ApplicationData.GetDefine(context, "BANNER_COLOR");
					color 		= "#"+col;
		    		image 		= "mini_personal.png";
		    		personal	= "true";
			    }
			    
			    idStr = CreateIdStr(date, start, stop);
			}		
		}
		
		/**
		 * Returns an empty string when the key is missing or holds JSON null.
		 */
		public String GetStringFromJson(JSONObject jsonValue, String id)
		{
			String retVal = "";
			try 
			{
				retVal = jsonValue.getString(id);
			} 
		    catch (JSONException e) 
		    {
		    }
		    
		    return(retVal);
		}

		public static String JsonString(	String title,
											String loc,
											String notes,
											String subname,
											String color,
											String img,
											String personal)
		{
		    // A null argument makes put drop that key, which GetStringFromJson later reads as an
		    // empty string.
		    JSONObject value = new JSONObject();
		    try 
		    {
				value.put("title", title);
				value.put("location", loc);
				value.put("notes", notes);
				value.put("subname", subname);
				value.put("color", color);
				value.put("image", img);
				value.put("personal", personal);
		    } 
		    catch (JSONException e) 
		    {
		    }
		    
		    // Wrapped in a one-element array because the reading constructor takes element 0.
		    JSONArray values = new JSONArray();
		    values.put(value);
			return(values.toString());
		}
        
		public static String CreateIdStr(String _date, String _start, String _stop)
        {
        	// No separator is added, so CreateIdStr("a","b","c") gives "PSCHED=abc", and a null
        	// part appears as the text null.
        	String idStr = "PSCHED=";
        	idStr += _date;
        	idStr += _start;
        	idStr += _stop;
        	
        	return(idStr);
        }
}
