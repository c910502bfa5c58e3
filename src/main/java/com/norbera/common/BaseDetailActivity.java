/*
 * Base for detail screens that record a view in the user profile on every resume, keyed by the
 * subclass's table name and uid.
 */
package com.norbera.common;

public abstract class BaseDetailActivity extends NorbeRaActivity{

	public void onResume() {
	  super.onResume();
	  MarkViewed();
	}
	
	public void MarkViewed() {
	  UserProfile up = ApplicationData.GetUserProfile(this);
	  // Nothing is recorded when either value is null or empty.
	  if (GetTable() != null && !GetTable().equals("") &&
		  GetUid() != null && !GetUid().equals("")) {
		  UserProfileHelper.IncrementViewed(this, up, "privt", GetTable(), GetUid());
	  }
	}
	
	protected abstract String GetTable();
	protected abstract String GetUid();
}
