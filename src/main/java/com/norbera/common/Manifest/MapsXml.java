/*
 * Answers lookups over a maps manifest whose top-level Map items each hold Loc sub-items. Maps are
 * identified by their "s" attribute and carry "width", "height" and "name"; locations have their
 * own "s" plus "x0" and "y0". Most queries walk every map and every Loc beneath it and stop at the
 * first location whose "s" matches, so if a location name repeats, the earliest map wins. Results
 * come back as a string ("" when nothing matches) or through one-element Integer arrays with a
 * boolean success flag. GetLocationsNearby builds on GetMapLocation and FindMapNameForLocation to
 * rank locations on the same map by distance.
 */
package com.norbera.common.Manifest;

import android.util.Log;

import com.norbera.common.ApplicationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapsXml extends NorbeRaXml
{
	/**
	 * Comma-separated element names handed to the base constructor as a list; "Map,Loc" splits
	 * into the two levels the lookups walk.
	 */
	private static String elemNameArray = "Map,Loc";
	
   protected MapsXml(String url, String name)
   {
      super(url, name, "Maps", Arrays.asList(elemNameArray.split(",")), true);
   }
   
   /**
    * Compares mapname with the file-name part of each map's "s" value, dropping anything after
    * "?", and returns the whole "s" value. For "maps/floor1.png?v=2" the compared name is
    * "floor1.png". Returns "" when no map matches.
    */
   public String GetMapPath(String mapname)
   {
      String ret = "";
      
      String map_name = "";
      int num = GetNumItems();
      for(int idx = 0; idx < num; idx++)
      {
    	 String[] list = GetElement(idx).GetAttribute("s").split("/");
    	 if(list.length > 0)
    	 {
    		String name = list[list.length -1];
    		if(name.length() > 0)
    		{
    		   String[] nameList = name.split("\\?");
    		   // A name holding more than one "?" splits into three or more parts and is not taken
    		   // as a map name.
    		   if( (nameList.length ==1) || (nameList.length == 2) )
    		   {
    			  map_name = nameList[0];
    		   }
    		}
    	}
    	if(map_name.equals(mapname))
    	{
    		ret = GetElement(idx).GetAttribute("s"); 
    		break;
    	}
     }
 
      return(ret);
   }
   
   /**
    * Returns the "s" attribute of the map that contains the first Loc whose "s" equals locName;
    * returns "" for a null name or no match.
    */
   public String FindMapNameForLocation(String locName)
   {
	   String ret = "";
	   
	   if(locName != null)
	   {
		   int mapCount = GetNumItems();
		   for(int mapIdx = 0; mapIdx < mapCount; mapIdx++)
		   {
			   int locCount = GetNumSubItems(mapIdx);
			   for(int locIdx = 0; locIdx < locCount; locIdx++)
			   {
				   NorbeRaElement locElem = GetSubElement("Loc", mapIdx, locIdx);
				   
				   if(locElem != null)
				   {
					   if(locName.equals(locElem.GetAttribute("s")))
					   {
						   ret = GetElement(mapIdx).GetAttribute("s");
						   return(ret);
					   }
				   }
			   }
		   }
	   }
	   
	   return(ret);
   }
   
   /**
    * Fills width[0] and height[0] from the first map whose "s" equals mapName, so both arrays need
    * at least one slot. DOM getAttribute yields "" for a missing attribute, so Integer.parseInt
    * throws NumberFormatException if either attribute is absent or not a number.
    */
   public boolean GetMapSizeFromMapName(String mapName, Integer[] width, Integer[] height)
   {
	   boolean ret = false;
	   
	   if(mapName != null)
	   {
		   int mapCount = GetNumItems();
		   for(int mapIdx = 0; mapIdx < mapCount; mapIdx++)
		   {
			   if(GetElem(mapIdx).getAttribute("s").equals(mapName))
			   {
				   width[0] = Integer.parseInt(GetElem(mapIdx).getAttribute("width"));
			       height[0] = Integer.parseInt(GetElem(mapIdx).getAttribute("height"));
			       ret = true;
			       break;
			   }
		   }
	   }
	   
	   return(ret);
   }
   
   /**
    * Same size lookup as GetMapSizeFromMapName, but it picks the map that contains the named
    * location.
    */
   public boolean GetMapSizeFromLocation(String locName, Integer[] width, Integer[] height)
   {
	   boolean ret = false;
	   
	   if(locName != null)
	   {
		   int mapCount = GetNumItems();
		   for(int mapIdx = 0; mapIdx < mapCount; mapIdx++)
		   {
			   int locCount = GetNumSubItems(mapIdx);
			   for(int locIndex = 0; locIndex < locCount; locIndex++)
			   {
				   NorbeRaElement locElem = GetSubElement("Loc", mapIdx, locIndex);
				   if(locElem != null)
				   {
					   if(locName.equals(locElem.GetAttribute("s")))
					   {
						   width[0] = Integer.parseInt(GetElem(mapIdx).getAttribute("width"));
					       height[0] = Integer.parseInt(GetElem(mapIdx).getAttribute("height"));

				           ret = true;
				           return(ret);
				       }
				   }
			   }

		   }
	   }
	   
	   return(ret);
   }
   
   /**
    * Writes the location's "x0" and "y0" into x[0] and y[0] and returns true; returns false and
    * leaves the arrays untouched when no Loc matches.
    */
   public boolean GetMapLocation(String locName, Integer[] x, Integer[] y)
   {
	   boolean ret = false;
	   
	   if(locName != null)
	   {
		   int mapCount = GetNumItems();
		   for(int mapIdx = 0; mapIdx < mapCount; mapIdx++)
		   {
			   int locCount = GetNumSubItems(mapIdx);
			   for(int locIndex = 0; locIndex < locCount; locIndex++)
			   {
				   NorbeRaElement locElem = GetSubElement("Loc", mapIdx, locIndex);
				   if(locElem != null)
				   {
					   if(locName.equals(locElem.GetAttribute("s")))
					   {
						   x[0] = Integer.parseInt(GetSubElement("Loc", mapIdx, locIndex).GetAttribute("x0"));
						   y[0] = Integer.parseInt(GetSubElement("Loc", mapIdx, locIndex).GetAttribute("y0"));
						   ret = true;
						   return(ret);
					   }
				   }
			   }
		   }
	   }
	   
	   return(ret);
   }

   /**
    * Differs from FindMapNameForLocation only in returning the map's "name" attribute rather than
    * its "s".
    */
   public String GetMapNameFromLocation(String locName)
   {
	   String ret = "";
	   
	   if(locName != null)
	   {
		   int mapCount = GetNumItems();
		   for(int mapIdx = 0; mapIdx < mapCount; mapIdx++)
		   {
			   int locCount = GetNumSubItems(mapIdx);
			   for(int locIndex = 0; locIndex < locCount; locIndex++)
			   {
				   NorbeRaElement locElem = GetSubElement("Loc", mapIdx, locIndex);
				   if(locElem != null)
				   {
					   if(locName.equals(locElem.GetAttribute("s")))
					   {
						   ret = GetElement(mapIdx).GetAttribute("name");
						   return(ret);
					   }
				   }
			   }
		   }
	   }
	   
	   return(ret);
   }
   
   /**
    * Checks only the upper bounds, so a negative index reaches GetSubElement; returns "" when
    * either index is too large.
    */
   public String GetLocName(int mapIndex, int locIndex)
   {
	   String ret = "";
	   
	   int mapCount = GetNumItems();
	   if(mapIndex < mapCount)
	   {
		   int locCount = GetNumSubItems(mapIndex);
		   if(locIndex < locCount)
		   {
			   ret = GetSubElement("Loc", mapIndex, locIndex).GetAttribute("s");
		   }
	   }
	   
	   return(ret);
   }
   
   /**
    * Clears locList and fills it with the names of the other locations on the map that holds
    * resLocStr, nearest first, and returns how many were found. Gives 0 and an empty list when
    * resLocStr is not found.
    */
   public int GetLocationsNearby(String resLocStr, Integer[] mapIndex, List<String> locList)
   {
	   ArrayList<Integer> distList = new ArrayList<Integer>();
	   locList.clear();
	   
	   Integer[] xRes = new Integer[1];
	   Integer[] yRes = new Integer[1];
	
	   Integer x1 = 0;
	   Integer y1 = 0;
	   
	   if(GetMapLocation(resLocStr, xRes, yRes))
	   {
		   String mapName = FindMapNameForLocation(resLocStr);
		   
		   int mapCount = GetNumItems();
		   for(int mapIdx = 0; mapIdx < mapCount; mapIdx++)
		   {
			   int locCount = GetNumSubItems(mapIdx);
			   for(int locIdx = 0; locIdx < locCount; locIdx++)
			   {
				   // The map test sits inside the location loop, so every Loc on other maps is
				   // visited and then skipped.
				   if(mapName.equals(GetElement(mapIdx).GetAttribute("s")))
				   {
					   if(ApplicationData.EP_DEBUG)
						   Log.i("MapsXml", "Map found: " + mapName);

					   Integer curMapIdx = mapIdx;
					   x1 = Integer.parseInt(GetSubElement("Loc", mapIdx, locIdx).GetAttribute("x0"));
					   y1 = Integer.parseInt(GetSubElement("Loc", mapIdx, locIdx).GetAttribute("y0"));
					   
					   // Locations at exactly the reference coordinates, including the reference
					   // location itself, are left out.
					   if( (x1.intValue() != xRes[0].intValue()) || (y1.intValue() != yRes[0].intValue()))
					   {
						   int x2 = (x1 - xRes[0]);
						   x2 *= x2;
						   
						   int y2 = (y1 - yRes[0]);
						   y2 *= y2;
						   
				           // Squared distance, which is enough for ordering: reference (10,20) and
				           // location (13,24) give 9 + 16 = 25. The sum can only be negative if
				           // the squares overflow int.
				           int distance = (x2 + y2);
				           if(distance < 0)
				        	   distance = -distance;
				           
				           if(ApplicationData.EP_DEBUG)
						      Log.i("MapsXml", "Loc(" + GetLocName(curMapIdx, locIdx) + ") distance: " + distance);
				           
				           // insert so that both lists stay sorted by ascending distance
				           boolean done = false;
				           // Equal distances put the newer entry first, because the search stops
				           // at the first stored value greater or equal. With [4, 25], a new 9
				           // lands at index 1, giving [4, 9, 25].
				           for(int dIdx = 0; (dIdx < distList.size()) && (!done); dIdx++)
				           {
				        	   if(distance <= distList.get(dIdx))
				        	   {
				        		   distList.add(dIdx, distance);
				        		   locList.add(dIdx, GetLocName(curMapIdx, locIdx));
				        		   done = true;
				        	   }
				           }
				           // The new distance is larger than every stored one, or the list is
				           // empty, so both lists append at the end.
				           if(!done)
				           {
				        	   distList.add(distList.size(), distance);
				        	   locList.add(locList.size(), GetLocName(curMapIdx, locIdx));
				           }
					   }
				   }
			   }
		   }
	   }
	   
	   return(distList.size());
   }
}
