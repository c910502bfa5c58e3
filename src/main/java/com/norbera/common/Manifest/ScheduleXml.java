/*
 * Tracks a set of event uids as Event children of the first element of a "Schedule" document.
 * GetEventIndex finds a uid's position by linear search. AddEvent and RemoveEvent rely on it, so
 * adding an existing uid creates no second Event.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

import org.w3c.dom.Element;

public class ScheduleXml extends NorbeRaXml
{
	private static String elemNameArray = "Event";
	
   protected ScheduleXml(String fileNamePath)
   {
      super(fileNamePath, "Schedule", Arrays.asList(elemNameArray.split(",")), false);
   }
   
   public void SetFilePath(String path)
   {
      fileNamePath=path;
   }
   
   /**
    * Returns the position of the first Event with this uid among the children of element 0, or -1;
    * uid must not be null.
    */
   public int GetEventIndex(String uid)
   {
      int ret = -1;

      int num = GetNumSubItems(0);
      for(int i=0; i<num; i++)
      {
         String tmp = GetElement(0, i).GetAttribute("uid");
         if( (uid.equals(tmp)) )
         {
            ret = i;
            break;
         }
      }
      return(ret);
   }
   
   private NorbeRaElement GetEventElement(int index)
   {
      return(GetElement(0, index));
   }
   
   public String GetUID(int index)
   {
      String ret = "";
      
      NorbeRaElement elem = GetEventElement(index);
      if(elem != null)
      {
         ret = elem.GetAttribute("uid");
      }
      
      return(ret);
   }
   
   /**
    * An existing uid is rewritten with the same value and reported as success, so repeated adds
    * keep one Event per uid.
    */
   public boolean AddEvent(String uid)
   {
      boolean ret = false;
      
      int eventIndex = GetEventIndex(uid);
      if(eventIndex != -1)
      {
         NorbeRaElement elem = GetEventElement(eventIndex);
         if(elem != null)
         {
            elem.elem.setAttribute("uid", uid);
            ret = true;
         }
      }
      else
      {
         Element em = doc.createElement("Event");

         em.setAttribute("uid", uid);
         ret = InsertElement(em);
      }
      
      return(ret);
   }
   
   /**
    * Removes only the first Event with this uid, and returns false when none exists.
    */
   public boolean RemoveEvent(String uid)
   {
      boolean ret = false;
      
      int eventIndex = GetEventIndex(uid);
      if(eventIndex != -1)
      {
         NorbeRaElement elem = GetEventElement(eventIndex);
         if(elem != null)
         {
            RemoveElement(elem.elem);
            ret = true;
         }
      }
      
      return(ret);
   }
}
