/*
 * Keeps per-user notes and likes as Note children of the first element of a "Notes" document, each
 * keyed by "type", "uid" and a numeric "index". Lookups scan those children in order through
 * GetNoteElement and return "" when nothing matches. AddNote and AddLike update the matching Note
 * in place, or create one through InsertElement with the other field left empty. The shorter
 * overloads pass 0 as the index.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

import org.w3c.dom.Element;

public class NotesXml extends NorbeRaXml
{
	private static String elemNameArray = "Note";
	
   public NotesXml(String fileNamePath)
   {
      super(fileNamePath, "Notes", Arrays.asList(elemNameArray.split(",")), false);
   }
   
   /**
    * Overwrites the inherited fileNamePath without reloading anything.
    */
   public void SetFilePath(String path)
   {
      fileNamePath=path;
   }
   
   /**
    * Counts Notes for uid across every type and index; uid must not be null, since equals is
    * called on it.
    */
   public int GetNumOfUID(String uid)
   {
      int cnt=0;
      
      int num = GetNumSubItems(0);
      for(int i=0; i<num; i++)
      {
         String tmp = GetElement(0, i).GetAttribute("uid");
         if( (uid.equals(tmp)) )
         {
            cnt++;
         }
      }
      return(cnt);
   }
   
   public NorbeRaElement GetNoteElement(String type, String uid)
   {
      return(GetNoteElement(type, uid, 0));
   }
   
   /**
    * Returns the first Note whose type, uid and index all match, or null. Integer.parseInt runs on
    * the "index" of each note that matches on type and uid, so such a note without a numeric index
    * throws NumberFormatException.
    */
   public NorbeRaElement GetNoteElement(String type, String uid, int index)
   {
      NorbeRaElement ret = null;
      
      int num = GetNumSubItems(0);
      for(int i=0; i<num; i++)
      {
         String tmp = GetElement(0, i).GetAttribute("uid");
         String typeVal = GetElement(0, i).GetAttribute("type");
         
         if( (type.equals(typeVal)) && (uid.equals(tmp)) )
         {
            String val = GetElement(0, i).GetAttribute("index");
            int tmpIndex = Integer.parseInt(val);            
            
            if(tmpIndex == index)
            {
               ret = GetElement(0, i);
               break;
            }
         }
      }
      
      return(ret);
   }
   
   public String GetNote(String type, String uid)
   {
      return(GetNote(type, uid, 0));
   }
   
   public String GetNote(String type, String uid, int index)
   {
      String ret = "";
      
      NorbeRaElement elem = GetNoteElement(type, uid, index);
      if(elem != null)
         ret = elem.GetAttribute("note");
      
      return(ret);
   }
   
   public String GetLike(String type, String uid)
   {
      return(GetLike(type, uid, 0));
   }
   
   public String GetLike(String type, String uid, int index)
   {
      String ret = "";
      
      NorbeRaElement elem = GetNoteElement(type, uid, index);
      if(elem != null)
         ret = elem.GetAttribute("like");
      
      return(ret);
   }
   
   
   /**
    * Takes uid before type, the reverse of the GetNote and GetLike order.
    */
   public boolean AddNote(String uid, String type, String note)
   {
      boolean ret = false;
      
      ret = AddNote(uid, 0, type, note);
      return(ret);
   }
   
   public boolean AddNote(String uid, int index, String type, String note)
   {
      boolean ret = false;
      
      // Updating an existing note leaves its "like" untouched. A new note starts with "like"
      // empty, so one Note holds both values for its key.
      NorbeRaElement elem = GetNoteElement(type, uid, index);
      if(elem != null)
      {
         elem.elem.setAttribute("note", note);
         ret = true;
      }
      else
      {
         Element em = doc.createElement("Note");

         em.setAttribute("uid", uid);
         em.setAttribute("type", type);
         em.setAttribute("note", note);
         
         em.setAttribute("index", String.valueOf(index));
         em.setAttribute("like", "");
         
         ret = InsertElement(em);
      }
      return(ret);
   }
   
   public boolean AddLike(String uid, String type, String like)
   {
      boolean ret = false;
      
      ret = AddLike(uid, 0, type, like);
      return(ret);
   }
   
   /**
    * Mirror of AddNote for the "like" attribute: an existing note keeps its text, and a new one
    * gets "note" set to empty.
    */
   public boolean AddLike(String uid, int index, String type, String like)
   {
      boolean ret = false;
      
      NorbeRaElement elem = GetNoteElement(type, uid, index);
      if(elem != null)
      {
         elem.elem.setAttribute("like", like);
         ret = true;
      }
      else
      {
         Element em = doc.createElement("Note");

         em.setAttribute("uid", uid);
         em.setAttribute("type", type);
         em.setAttribute("note", "");
         em.setAttribute("index", String.valueOf(index));
         em.setAttribute("like", like);
         
         ret = InsertElement(em);
      }
      return(ret);
   }
}
