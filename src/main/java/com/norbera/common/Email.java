/*
 * Builds an HTML email body by appending markup fragments to the single string field body,
 * inserting every argument verbatim. InitEmail must be called first because it is the only method
 * that assigns body instead of appending, so it discards anything left from earlier use. After it,
 * InitTable opens a table, the Push methods and the StartColumn/EndColumn pair add rows and cells,
 * and FinishTable closes the table. One of the FinishEmail overloads then adds the footer and
 * closing tags and returns the text, while GetEmail returns it at any point.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Util.EPLocal;

public class Email 
{
	public static final String EMAIL_STAR_CHAR = "&#9733"; // filled star: &#9733, empty star: ☆ &#9734;
	
	// Member vars
	String body = "";
	
	/**
	 * Appends two full-width rows spanning three columns: a colored heading row holding title and
	 * a second row holding subHeader; titleUrl is not written into the markup.
	 */
	void PushTableHeader(String title, String titleUrl, String subHeader)
	{
		body += "<tr>\n";
		body += "  <td colspan=\"3\" bgcolor=\"#3399CC\" class=\"ItemTitle\">\n";
		body += "<h3><color=\"#3399CC\">";
		body += title;
		body += "</color></h3></td>\n";
		body += "</tr>\n";
		body += "<tr>\n";
		body += "  <td colspan=\"3\" class=\"subheader\">\n";
		body += subHeader;
		body += "  <br/>\n";
		body += "  </td>\n";
		body += "</tr>\n";
	}
	
	/**
	 * A null org or title still produces its row, only left empty, while phone, email, url and
	 * note are written into one shared third row only when non-null.
	 */
	void PushTableContact(String org, String title, String email, String phone, String url, String note)
	{
		body += "<tr>\n";
		body += "  <td colspan=\"3\" class=\"subheader\"><b>\n";
		if (org != null)
		{
			body += org;
		}		
		body += "  <br/></td>\n";
		body += "</tr>\n";
		body += "<tr>\n";
		body += "  <td colspan=\"3\" class=\"subheader\"><b>\n";
		if (title != null)
		{
			body += title;
		}		
		body += "  <br/></td>\n";
		body += "</tr>\n";

		body += "<tr>\n";
		body += "  <td colspan=\"3\" class=\"subheader\"><b>\n"; 
		
		if (phone != null)
		{
			// TODO strip out invalid characters
			body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";				
			body += "    <a href=\"";	
			body += "tel://";
			body += phone;				
			body += "\">";	
			body += phone;
			body += "\n";						
			body += "    </a>";
			body += "  </div>";			
		}	

		if (email != null)
		{
			body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";				
			body += "    <a href=\"";	
			body += "mailto:";
			body += email;				
			body += "\">";	
			body += email;
			body += "\n";						
			body += "    </a>";
			body += "  </div>";			
		}	
		if (url != null)
		{
			body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";				
			body += "    <a href=\"";	
			body += "http://";
			body += url;				
			body += "\">";	
			body += url;
			body += "\n";						
			body += "    </a>";
			body += "  </div>";			
		}	
		if (note != null)
		{
			body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";				
			body += note;
			body += "\n";						
			body += "  </div>";			
		}
		
		body += "  </b></td>\n";
		body += "</tr>\n";		
	}
	
	void PushRow(String content)
	{
		body += "<tr colspan=\"3\">\n";
		body += "  <td>";
		body += content;
		body += "  </td>\n";			
		body += "</tr>\n";
	}
	void PushTableRow(String text, String link, String img, String alt, String content, boolean star)
	{
		body += "  <tr>\n";
		body += "  <td width=\"20\" align=\"left\">";
		body += text;
		body += "  </td>\n";
		// link must be non-null because length() is called on it; an empty link skips the link
		// cell entirely.
		if (link.length() > 0)
		{
			body += "  <td width=\"90\"><p><a href=\"";
			body += link;
			body += "\">";
			if (alt != null)
			{
				body += alt;
			}
			body += "</a></p>"; // TODO fix HTML
			body += "  <td >\n";		
		}
		
		// add a star?
		if (star)
		{
			body += "&#9733 \n"; //TODO from resources, check space	
		}
		body += content;
		body += "  </td>\n";
		body += "</tr>\n";		
	}
	
	void Break()
	{
		body += "<br/>\n";	
	}
	void BreakWithLine()
	{
		body += "------------------------------------<br/>"; // TODO resource
	}
	/**
	 * Opens a row that the PushColumn methods fill cell by cell; EndColumn closes it.
	 */
	void StartColumn()
	{
		body += "<tr>\n";	
	}
	void PushColumnString(String text)
	{
		body += "  <td align=\"left\" valign=\"top\">\n";
		body += text;
		body += "  </td>\n";		
	}
	
	/**
	 * The alt text, not img, is what appears as the link text.
	 */
	void PushColumnImg(String link, String img, String alt)
	{
		body += "  <td width=\"90\" valign=\"top\"><a href=\"";
		body += link;
		body += "\">";
		body += alt;	
		body += "</a><br/>";
	}   	
	
	/**
	 * Same 30-wide cell as PushColumnNoThumb but holding a star, so rows with and without a star
	 * keep their columns aligned.
	 */
	void PushColumnThumb()
	{
		body += "  <td width=\"30\" valign=\"top\">\n";
		body += "&#9733 \n"; //TODO from resources, check space	
		body += "  </td>\n";		
	}	
	void PushColumnNoThumb()
	{
		body += "  <td width=\"30\" valign=\"top\">\n";
		body += "  </td>\n";		
	}	
	void PushColumnStar()
	{
		body += "  <td valign=\"top\">\n";
		body += "&#9733 \n"; //TODO from resources, check space	
		body += "  </td>\n";				
	}
	void EndColumn()
	{
		body += "</tr>\n";		
	}
	/**
	 * Assigns rather than appends, resetting any earlier content and starting a new document with
	 * its title heading.
	 */
	void InitEmail(String title)
	{
		body = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		body += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
		body += "<head>\n";
		body += "<style type=\"text/css\">\n";
		body += "</style>\n";
		body += "</head>\n";
		body += "<body>\n";
		body += "<br />\n";	
		body += " <h1 style=\"color:#3399CC;\">"; // TODO put first?
		body += title;
		body += "</h1>\n";
	}
	
	/**
	 * Writes a heading and separator and then opens a table that FinishTable is expected to close.
	 */
	void InitTable(String title)
	{
		body += "<br/><h1 style=\"color:#505050;font-style:italic;\">";
		body += title;
		body += "</h1>\n";
		body += "------------------------------------<br/>"; // TODO use from resources?
		body += "<table width=\"100%\" border=\"0\" cellspacing=\"2\">\n";	
	}
	
	void FinishTable()
	{
		body += "</table>\n";
		body += "<hr style=\"color:#c00;background-color:#c00;height:1px;border:none;\" /><br />\n";
	}
	
	/**
	 * Footer text comes from the EP_USERPROFILE_POWERED_BY define; with EP_DEBUG set, the complete
	 * body is also written to the info log.
	 */
	String FinishEmail(Context context){
		body += "<p align=\"right\"><font color=\"gray\">";
		body += "--------------------<br/>\n";
		body += ApplicationData.GetDefine(context, "EP_USERPROFILE_POWERED_BY"); //TODO resource or conf setting
		body += "</font></p>\n";	
		body += "</body>\n";
		body += "</html>\n";
		// write body to log!
		if (ApplicationData.EP_DEBUG)
		{
			Log.i("Email", body);		
		}
		return body;
	}
	
	/**
	 * Footer and closing body and html tags are added only when both arguments are non-null;
	 * otherwise body is returned unchanged and unclosed.
	 */
	String FinishEmail(String createdBy, String createdByLink)
	{	
		if (createdBy != null && createdByLink != null)
		{
			body += "<p align=\"right\"><font color=\"gray\">";
			body += EPLocal.GetString(96); // TODO resource Powered by:
			body +=  " <a href=\"";
			body +=  createdByLink;
			body +=  "\">";
			body +=  createdBy;
			body +=  "</a></font></p>\n";
			body += "</body>\n";
			body += "</html>\n";
		}
		return body;
	}
	
	/**
	 * Returns the content built so far without adding any closing tags.
	 */
	String GetEmail()
	{
		return body;
	}
}
