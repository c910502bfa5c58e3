/*
 * Lists projects as item children of the first element of a "projects" document and reads their
 * attributes by position. Every getter checks idx against GetNumSubItems(0), fetches item idx
 * under element 0 and returns the attribute. It returns "" when the index is too large or the item
 * is null. GetIndexSearch uses the org, app_name and name getters to turn a search word into a
 * list of matching positions.
 */
package com.norbera.common.Manifest;

import java.util.ArrayList;
import java.util.Arrays;

public class ProjectsXml extends NorbeRaXml
{
   /**
    * Returned by the UsesIndex override.
    */
   private static boolean useIndex = false;
   private static String elemNameArray = "item";
   
   @Override
   public boolean UsesIndex()
   {
      return(useIndex);
   }
   
   public ProjectsXml(String url, String name)
   {
      super(url, name, "projects", Arrays.asList(elemNameArray.split(",")), false);
   }
   
   protected ProjectsXml(String fileNamePath)
   {
      super(fileNamePath, "projects", Arrays.asList(elemNameArray.split(",")), false);
   }
   
   /**
    * Adds to confidList every project whose org equals the search word, ignoring case through
    * toLowerCase on both sides. Only if the list is still empty does it fall back to the first
    * project whose app_name or name matches, adding that one position and stopping. Returns false
    * only when both passes add nothing. The list is not cleared first, so a non-empty list skips
    * the fallback and the result is true.
    */
   public boolean GetIndexSearch(String search_word, ArrayList<Integer> confidList)
   {
      boolean ret = true;
      // A null search_word throws here.
      String searchTerm = search_word.toLowerCase();
      
      for(int i=0; i<GetNumSubItems(0); i++)
      {
         String org = GetProjectOrg(i).toLowerCase();
         if(org.equals(searchTerm))
            confidList.add(Integer.valueOf(i));
      }
      
      if(confidList.size() <= 0)
      {
         for(int i=0; i<GetNumSubItems(0); i++)
         {
            String app_name = GetProjectAppName(i).toLowerCase();
            if(app_name.equals(searchTerm))
            {
               confidList.add(Integer.valueOf(i));
               break;
            }
            else
            {
               // The project's "name" attribute, read through GetProjectConfid, is the fallback
               // key checked after app_name for the same project.
               String name = GetProjectConfid(i).toLowerCase();
               if(name.equals(searchTerm))
               {
                  confidList.add(Integer.valueOf(i));
                  break;
               }
            }
         }
         
         if(confidList.size()<=0)
         {
            ret = false;
         }
      }
      
      return(ret);
   }
   
   /**
    * Returns the "name" attribute; GetIndexSearch compares it against the search word.
    */
   public String GetProjectConfid(int idx)
   {
      String ret = "";
      
      // Only the upper bound is checked, so a negative idx is passed on to GetElement; the same
      // holds for every getter below.
      if(idx < GetNumSubItems(0))
      {
         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("name");
      }
      return(ret);
   }
   
   public String GetProjectAppName(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {
         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("app_name");
      }
      return(ret);
   }
   
   public String GetProjectMasterState(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("master_state");
      }
      return(ret);
   }
   
   /**
    * Package-private, unlike the other getters.
    */
   String GetProjectState(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {
         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("state");
      }
      return(ret);
   }
   
   public String GetProjectVersion(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("version");
      }
      return(ret);
   }
   
   public String GetProjectOrg(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("org");
      }
      return(ret);
   }
   
   public String GetProjectPath(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("path");
      }
      return(ret);
   }
   
   public String GetProjectStart(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("start");
      }
      return(ret);
   }
   
   public String GetProjectStop(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("stop");
      }
      return(ret);
   }
   
   public String GetProjectActive(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("active");
      }
      return(ret);
   }
   
   public String GetProjectHidden(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("hidden");
      }
      return(ret);
   }
   
   public String GetProjectExpress(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("express");
      }
      return(ret);
   }

   
   public String GetProjectEvent(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret = elem.GetAttribute("event");
      }
      return(ret);
   } 
   
   /**
    * Returns the item's text content through GetText rather than an attribute.
    */
   public String GetProjectDescription(int idx)
   {
      String ret = "";
      
      if(idx < GetNumSubItems(0))
      {

         NorbeRaElement elem = GetElement(0, idx);
         if(elem != null)
            ret =elem.GetText();
      }
      return(ret);
   } 
   
}
