/*
 * Reads member lists through SpeakersXml and adds only a constructor that forwards url and name.
 */
package com.norbera.common.Manifest;

public class MembersXml extends SpeakersXml
{
   protected MembersXml(String url, String name)
   {
      super(url, name);
   }
}
