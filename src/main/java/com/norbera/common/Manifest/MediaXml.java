/*
 * Reads media items from a "Media" manifest of Item elements, returning attribute values and the
 * Type, Name and Img sub-elements by position. Start, stop and description reads use the inherited
 * bUseIndex flag to choose between a flat index and the index-th child of the first element. Type,
 * name and image reads always use the flat index.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class MediaXml extends NorbeRaXml
{
   /**
    * Returned by the UsesIndex override; because it is static, a change affects every MediaXml.
    */
   protected static boolean useIndex = true;
   private static String elemNameArray = "Item";
 
   @Override
   protected boolean UsesIndex()
   {
      return(useIndex);
   }
   
   protected MediaXml(String url, String name)
   {
      super(url, name, "Media", Arrays.asList(elemNameArray.split(",")), false);
   }
   
   public String GetStart(int index)
   {
      String ret = "";
      
      if(bUseIndex)
         ret = GetElement(index).GetAttribute("start");
      else
         ret = GetElement(0, index).GetAttribute("start");
      
      return(ret);
   }
   
   public String GetStop(int index)
   {
      String ret = "";
      
      if(bUseIndex)
         ret = GetElement(index).GetAttribute("stop");
      else
         ret = GetElement(0, index).GetAttribute("stop");
      
      return(ret);
   }

   public String GetDescriptionFirst(int index)
   {
      NorbeRaElement tmp;
      if(bUseIndex)
         tmp = GetElement(index);
      else
         tmp = GetElement(0, index);
      
      return(tmp.GetAttribute("Desc"));
   }
   
   public String GetType(int index)
   {
      NorbeRaElement tmp = GetElement(index).GetSubElement("Type");
      return(tmp.GetAttribute("s"));
   }
   
   public String GetName(int index)
   {
      NorbeRaElement tmp = GetElement(index).GetSubElement("Name");
      return(tmp.GetAttribute("s"));
   }
   
   /**
    * Unlike GetType and GetName, this tolerates a missing Img sub-element and returns "" in that
    * case.
    */
   public String GetImg(int index)
   {
      String ret = "";
      NorbeRaElement tmp = GetElement(index).GetSubElement("Img");
      if(tmp != null)
         ret = tmp.GetAttribute("s");
      
      return(ret);
   }
   
   public NorbeRaElement GetMediaElem(int index)
   {
      return(GetElement(index));
   }
   
   /**
    * Delegates the uid-to-position lookup to the base class GetElementIndex.
    */
   public int GetMediaIndex(String uid)
   {
      return(GetElementIndex(uid));
   }

   
}
